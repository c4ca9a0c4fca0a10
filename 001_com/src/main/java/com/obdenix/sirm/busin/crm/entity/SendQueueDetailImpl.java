/*
 * Keeps one send-queue detail row in a MetaObject and maps each accessor to one lower-case column
 * key; getId reads objid and has no setter.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.support.MetaObject;

import java.util.Date;

public class SendQueueDetailImpl extends MetaObject implements ISendQueueDetail {

    public Integer getId() {
        return value("objid", Integer.class);
    }

    public Integer getQueueId() {
        // Holds the objid of the queue row this detail belongs to.
        return value("queueid", Integer.class);
    }

    public Integer getContactId() {
        return value("contactid", Integer.class);
    }

    public String getSendAddress() {
        return value("sendaddress", String.class);
    }

    /**
     * Queue building writes status 5 on a new detail.
     */
    public Integer getStatus() {
        return value("status", Integer.class);
    }

    /**
     * Reading the count with this getter and writing it back with setTryTimes is the only way to
     * raise it; nothing here increments it.
     */
    public Integer getTryTimes() {
        return value("trytimes", Integer.class);
    }

    public Date getProcessTime() {
        return value("processtime", Date.class);
    }

    public void setQueueId(Integer queueId) {
        put("queueid", queueId);
    }

    public void setContactId(Integer contactId) {
        put("contactid", contactId);
    }

    public void setSendAddress(String sendAddress) {
        put("sendaddress", sendAddress);
    }

    public void setStatus(Integer status) {
        put("status", status);
    }

    public void setTryTimes(Integer tryTimes) {
        put("trytimes", tryTimes);
    }

    public void setProcessTime(Date processTime) {
        put("processtime", processTime);
    }
}
