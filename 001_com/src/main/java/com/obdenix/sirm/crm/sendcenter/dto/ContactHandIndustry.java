/*
 * Plain holder linking a contact id to an industry mode and code. The numbers default to 0 and the
 * code defaults to null until they are set.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

public class ContactHandIndustry {
	private int contactId = 0;
	private int indMode = 0;
	private String indCode = null;
	
	public ContactHandIndustry() {
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getIndMode() {
		return indMode;
	}

	public void setIndMode(int indMode) {
		this.indMode = indMode;
	}

	public String getIndCode() {
		return indCode;
	}

	public void setIndCode(String indCode) {
		this.indCode = indCode;
	}
	
}
