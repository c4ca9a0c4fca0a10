/*
 * Attachment lookups: all attachments of one record of an entity, one attachment by id, or one
 * attachment's content read as a stream.
 */
package com.obdenix.sirm.common.attachment.service;

import com.obdenix.sirm.common.attachment.entity.IAttachment;

import java.io.InputStream;
import java.util.List;

/**
 * 附件服务.
 */
public interface IAttachmentService {

    /**
     * 某实体(如"REPORT")的某条记录的全部附件.
     */
    public List<IAttachment> findAttachmentList(String entityName, int entityId);

    public IAttachment getAttachmentById(int id);

    /**
     * Throws IOException because opening the content stream can fail.
     */
    public InputStream getAttachmentAsInputStreamById(int id) throws java.io.IOException;
}
