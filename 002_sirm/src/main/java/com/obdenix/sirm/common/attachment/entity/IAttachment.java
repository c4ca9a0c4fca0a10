/*
 * Read-only view of an attachment row: its id, name, type and file type, its conversion and
 * sending fields, and its binary content.
 */
package com.obdenix.sirm.common.attachment.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

import org.springframework.core.io.InputStreamSource;

/**
 * 附件(SIRM_ATTACHMENT), 属于 SourceEntity/SourceId 指定的实体, 内容保存在 CONTENT 列.
 */
public interface IAttachment extends IMetaObjectImpl {

    public Integer getId();

    public String getName();

    public int getType();

    public int getConvertStatus();

    public String getFileType();

    public Integer getConvertId();

    public Integer getSendFlag();

    public Integer getConvertFlag();

    public int getConvertResult();

    /**
     * Returns a source rather than an open stream, so each caller opens, and must close, the
     * streams it reads.
     */
    public InputStreamSource getContent();
}
