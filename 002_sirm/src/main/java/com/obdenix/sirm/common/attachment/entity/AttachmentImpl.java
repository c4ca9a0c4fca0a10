/*
 * Reads an attachment row through the metadata database layer. Each getter reads one column by
 * name through the inherited value lookup, asking for the type it returns. getContent wraps the
 * Blob in the content column as a Spring InputStreamSource.
 */
package com.obdenix.sirm.common.attachment.entity;

import com.obdenix.base.metadb.support.MetaObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import org.springframework.core.io.InputStreamSource;

public class AttachmentImpl extends MetaObject implements IAttachment {

    public Integer getId() {
        return value("objid", Integer.class);
    }

    public String getName() {
        return value("name", String.class);
    }

    public int getType() {
        return value("type", int.class);
    }

    public int getConvertStatus() {
        return value("convertstatus", int.class);
    }

    public String getFileType() {
        return value("filetype", String.class);
    }

    public Integer getConvertId() {
        return value("convertid", Integer.class);
    }

    public Integer getSendFlag() {
        return value("sendflag", Integer.class);
    }

    public Integer getConvertFlag() {
        return value("convertflag", Integer.class);
    }

    public int getConvertResult() {
        return value("convertresult", int.class);
    }

    /**
     * 附件内容; 没有内容时读到空流.
     */
    public InputStreamSource getContent() {
        // The Blob is fetched once, when getContent is called. Each later getInputStream call
        // opens a new binary stream on that same Blob, or an empty stream if the column held null.
        final Blob content = (Blob) get("content");
        return new InputStreamSource() {
            public InputStream getInputStream() throws IOException {
                try {
                    return content != null ? content.getBinaryStream() : new ByteArrayInputStream(new byte[0]);
                } catch (SQLException e) {
                    // InputStreamSource.getInputStream may throw only IOException, so the
                    // SQLException is wrapped and kept as the cause.
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }
}
