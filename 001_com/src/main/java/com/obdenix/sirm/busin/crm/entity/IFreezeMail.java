/*
 * Freeze record for a bounced address: the bounce check fills in the contact, customer, address,
 * bounced product title and time, and reads the address and status to handle rows that already
 * exist.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

import java.util.Date;

/**
 * 冻结的邮箱(CRM_FREEZEMAIL).
 */
public interface IFreezeMail extends IMetaObjectImpl {

    public String getSendAddress();

    public Integer getStatus();

    public void setContactId(Integer contactId);

    public void setCustomerId(Integer customerId);

    public void setProductTitle(String productTitle);

    public void setSendAddress(String sendAddress);

    public void setSendTime(Date sendTime);

    public void setStatus(Integer status);
}
