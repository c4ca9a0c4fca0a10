/*
 * One queued mailing of a product: the product and its type, the rendered title and content, a
 * status, a PDF-processing flag, and enter, process and send times. Queue building leaves a new
 * row at status 20, with the template macros already expanded; for example, the subject "New:
 * ##title##" becomes "New: Report 4100".
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

import java.util.Date;

/**
 * 产品发送队列(CRM_PRODUCTSENDQUEUE).
 */
public interface IProductSendQueue extends IMetaObjectImpl {

    public Integer getId();

    public Integer getConfigId();

    public Integer getProductId();

    public Integer getProductTypeId();

    public String getTitle();

    public String getContent();

    public Integer getStatus();

    public Integer getNeedPdfProcess();

    public Date getEnterTime();

    public Date getProcessTime();

    public Date getSendTime();

    public void setConfigId(Integer configId);

    public void setProductId(Integer productId);

    public void setProductTypeId(Integer productTypeId);

    public void setTitle(String title);

    public void setContent(String content);

    public void setStatus(Integer status);

    public void setNeedPdfProcess(Integer needPdfProcess);

    public void setEnterTime(Date enterTime);

    public void setProcessTime(Date processTime);

    public void setSendTime(Date sendTime);
}
