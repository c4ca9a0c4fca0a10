/*
 * Send setup: which server row sends, the from user, the method, batching, the delay and whether
 * PDFs are processed.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 发送配置(CRM_SENDCONFIG).
 */
public interface ISendConfig extends IMetaObjectImpl {

    public Integer getSendServerId();

    public String getFromUser();

    public Integer getSendMethod();

    public Integer getBatchSend();

    public Integer getDelay();

    public Integer getNeedPdfProcess();
}
