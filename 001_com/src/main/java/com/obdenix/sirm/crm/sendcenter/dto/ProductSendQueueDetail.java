/*
 * Plain copy of a send-queue detail for the pipeline, with the contact's customerId added, which
 * ISendQueueDetail does not carry. The ints start at 0 and the address and process time start at
 * null.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

import java.util.Date;

/**
 * One contact of a send queue (CRM_SENDQUEUEDETAIL); id 0 is a detail not yet saved.
 */
public class ProductSendQueueDetail {
	private int id = 0;
	private int queueId = 0;
	private int contactId = 0;
	/**
	 * Not on the detail entity; it has to be filled from the contact row.
	 */
	private int customerId = 0;
	private String sendAddress = null;
	/**
	 * Queue building gives a new detail status 5.
	 */
	private int status = 0;
	/**
	 * The number of sends tried so far, 0 for a fresh detail; as an int it cannot hold the
	 * entity's null.
	 */
	private int tryTimes = 0;
	private Date processTime = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTryTimes() {
		return tryTimes;
	}

	public void setTryTimes(int tryTimes) {
		this.tryTimes = tryTimes;
	}

	public Date getProcessTime() {
		return processTime;
	}

	public void setProcessTime(Date processTime) {
		this.processTime = processTime;
	}
}
