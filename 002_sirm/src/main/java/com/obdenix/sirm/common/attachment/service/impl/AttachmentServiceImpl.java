/*
 * Answers attachment lookups through the metadata database context inherited from
 * MetaDBContextSupport. Lists come from a parameterized query on source entity and id, and single
 * attachments from a get by id. The stream method builds on the get by id.
 */
package com.obdenix.sirm.common.attachment.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.common.attachment.entity.IAttachment;
import com.obdenix.sirm.common.attachment.service.IAttachmentService;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AttachmentServiceImpl extends MetaDBContextSupport implements IAttachmentService {

    public List<IAttachment> findAttachmentList(String entityName, int entityId) {
        // The entity and id are bound as named parameters, not spliced into the query text.
        // Ordering by objid returns the attachments in id order.
        IMetaDBQuery<IAttachment> query = getMetaDBContext().createQuery(IAttachment.class,
                " SourceEntity=:entity and SourceId=:id order by objid ");
        query.setParameter("entity", entityName);
        query.setParameter("id", entityId);
        return query.getResult();
    }

    public IAttachment getAttachmentById(int id) {
        return (IAttachment) getMetaDBContext().get(IAttachment.class, id);
    }

    /**
     * 附件内容; 附件不存在时返回null.
     */
    public InputStream getAttachmentAsInputStreamById(int id) throws IOException {
        IAttachment attachment = getAttachmentById(id);
        // A missing attachment gives null here, not an empty stream. For an AttachmentImpl whose
        // content column is null, the stream is empty.
        return attachment != null ? attachment.getContent().getInputStream() : null;
    }
}
