/*
 * One recipient of a queued mailing: its queue, contact and address, a status, a try counter and
 * the last process time. Queue building creates each detail at status 5 and adds no second detail
 * for a contact or an address already in the same queue.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

import java.util.Date;

/**
 * 发送队列明细(CRM_SENDQUEUEDETAIL): 一个联系人一条.
 */
public interface ISendQueueDetail extends IMetaObjectImpl {

    public Integer getId();

    public Integer getQueueId();

    public Integer getContactId();

    public String getSendAddress();

    public Integer getStatus();

    public Integer getTryTimes();

    public Date getProcessTime();

    public void setQueueId(Integer queueId);

    public void setContactId(Integer contactId);

    public void setSendAddress(String sendAddress);

    public void setStatus(Integer status);

    public void setTryTimes(Integer tryTimes);

    public void setProcessTime(Date processTime);
}
