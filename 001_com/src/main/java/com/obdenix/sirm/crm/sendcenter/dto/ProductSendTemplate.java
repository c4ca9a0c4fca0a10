package com.obdenix.sirm.crm.sendcenter.dto;

/**
 * A send template (CRM_PRODUCTSENDTEMPLATE): the mail subject and content with ##macro## names.
 */
public class ProductSendTemplate {
	private int id = 0;
	private String subject = null;
	private String content = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
