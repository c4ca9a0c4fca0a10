/*
 * Holds one CRM_FREEZEMAIL row in a MetaObject: each getter reads and each setter writes a single
 * lower-case column key, so each key string must match the column name that other code queries by.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.support.MetaObject;

import java.util.Date;

public class FreezeMailImpl extends MetaObject implements IFreezeMail {

    public String getSendAddress() {
        return value("sendaddress", String.class);
    }

    public Integer getStatus() {
        return value("status", Integer.class);
    }

    public void setContactId(Integer contactId) {
        put("contactid", contactId);
    }

    public void setCustomerId(Integer customerId) {
        put("customerid", customerId);
    }

    public void setProductTitle(String productTitle) {
        put("producttitle", productTitle);
    }

    public void setSendAddress(String sendAddress) {
        put("sendaddress", sendAddress);
    }

    public void setSendTime(Date sendTime) {
        put("sendtime", sendTime);
    }

    /**
     * Status 0 marks the address as frozen and 1 as released; the queue and bounce tests use both
     * values.
     */
    public void setStatus(Integer status) {
        put("status", status);
    }
}
