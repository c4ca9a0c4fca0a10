/*
 * Keeps one send-queue row in a MetaObject: every getter reads and every setter writes one
 * lower-case column key, and the two sides must use the same key for a field. The accessors do no
 * conversion, so they return whatever MetaObject.value gives back for that key.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.support.MetaObject;

import java.util.Date;

public class ProductSendQueueImpl extends MetaObject implements IProductSendQueue {

    /**
     * Reads the objid key, not id, and there is no setter for it here.
     */
    public Integer getId() {
        return value("objid", Integer.class);
    }

    public Integer getConfigId() {
        return value("configid", Integer.class);
    }

    public Integer getProductId() {
        return value("productid", Integer.class);
    }

    public Integer getProductTypeId() {
        return value("producttypeid", Integer.class);
    }

    public String getTitle() {
        return value("title", String.class);
    }

    public String getContent() {
        return value("content", String.class);
    }

    /**
     * Queue building leaves a new queue row at 20.
     */
    public Integer getStatus() {
        return value("status", Integer.class);
    }

    /**
     * Stored as an Integer flag under needpdfprocess, the same key as the setter below.
     */
    public Integer getNeedPdfProcess() {
        return value("needpdfprocess", Integer.class);
    }

    public Date getEnterTime() {
        return value("entertime", Date.class);
    }

    public Date getProcessTime() {
        return value("processtime", Date.class);
    }

    public Date getSendTime() {
        return value("sendtime", Date.class);
    }

    /**
     * Each setter only puts the value under its key; nothing is checked or converted, so a null is
     * stored as given.
     */
    public void setConfigId(Integer configId) {
        put("configid", configId);
    }

    public void setProductId(Integer productId) {
        put("productid", productId);
    }

    public void setProductTypeId(Integer productTypeId) {
        put("producttypeid", productTypeId);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setContent(String content) {
        put("content", content);
    }

    public void setStatus(Integer status) {
        put("status", status);
    }

    public void setNeedPdfProcess(Integer needPdfProcess) {
        put("needpdfprocess", needPdfProcess);
    }

    public void setEnterTime(Date enterTime) {
        put("entertime", enterTime);
    }

    public void setProcessTime(Date processTime) {
        put("processtime", processTime);
    }

    public void setSendTime(Date sendTime) {
        put("sendtime", sendTime);
    }
}
