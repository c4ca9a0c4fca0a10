/*
 * Plain copy of a send-queue row for the pipeline, with int fields where the entity has Integers
 * and with the Dates left null until set. Because each int starts at 0, a zero config, product or
 * type id cannot be told apart from one that was never set.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

import java.util.Date;

/**
 * A send queue (CRM_PRODUCTSENDQUEUE) as the in-web send pipeline carries it; id 0 is a queue not yet saved.
 */
public class ProductSendQueue {
	/**
	 * Setting this from a null entity Integer throws a NullPointerException on unboxing, so map
	 * null to 0 first; the same holds for every int setter here.
	 */
	private int id = 0;
	private int configId = 0;
	private int productId = 0;
	private int productTypeId = 0;
	private String title = null;
	private String content = null;
	/**
	 * Uses the same codes as the queue row, for example 20 after queue building.
	 */
	private int status = 0;
	private int needPdfProcess = 0;
	/**
	 * The three times stay null until a stage sets them, so readers must allow for null.
	 */
	private Date enterTime = null;
	private Date processTime = null;
	private Date sendTime = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(int productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNeedPdfProcess() {
		return needPdfProcess;
	}

	public void setNeedPdfProcess(int needPdfProcess) {
		this.needPdfProcess = needPdfProcess;
	}

	public Date getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(Date enterTime) {
		this.enterTime = enterTime;
	}

	public Date getProcessTime() {
		return processTime;
	}

	public void setProcessTime(Date processTime) {
		this.processTime = processTime;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
}
