/*
 * Describes one mail of the send pool: the queue id, title, content and content type, the
 * receiver, blind-copy addresses, the detail ids the mail covers, and attachment paths. The list
 * setters replace the list that is held, and addBcc and addQueueDetail append to whichever list is
 * held at the time. A list passed to setBcc or setQueueDetail is therefore changed by later adds,
 * and passing null to those setters makes the add methods throw.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One mail waiting in the send pool, written to and read from a JSON file: every text starts empty and
 * every list empty, so that each key is present in the file.
 */
public class ProductSendMailInfo {
	private int queueId = 0;
	private String title = "";
	private String content = "";
	private String contentType = "";
	private String receiver = "";
	private List<String> bcc = new ArrayList<String>();
	/**
	 * Ids of the queue-detail rows this one mail stands for.
	 */
	private List<Integer> queueDetail = new ArrayList<Integer>();
	/**
	 * Attachment paths kept as strings, not File objects.
	 */
	private List<String> files = new ArrayList<String>();

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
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

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * Returns the held list itself, so changes the caller makes show up in this object and in its
	 * file.
	 */
	public List<String> getBcc() {
		return bcc;
	}

	public void setBcc(List<String> bcc) {
		this.bcc = bcc;
	}

	public List<Integer> getQueueDetail() {
		return queueDetail;
	}

	public void setQueueDetail(List<Integer> queueDetail) {
		this.queueDetail = queueDetail;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public void addBcc(String address) {
		bcc.add(address);
	}

	public void addQueueDetail(Integer detailId) {
		queueDetail.add(detailId);
	}
}
