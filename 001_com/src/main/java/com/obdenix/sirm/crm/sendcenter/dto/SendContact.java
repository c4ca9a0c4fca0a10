/*
 * Mutable holder for a recipient contact: id, first mobile number, first email, a product send
 * switch and a dimission flag. Identity rests on id alone: equals and hashCode ignore every other
 * field.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

public class SendContact {
	private int id = 0;
	private String mobile_1 = null;
	private String email_1 = null;
	private int pdtSendSwitch = 0;
	private int hasDimission = 0;
	
	public SendContact() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile_1() {
		return mobile_1;
	}

	public void setMobile_1(String mobile_1) {
		this.mobile_1 = mobile_1;
	}

	public String getEmail_1() {
		return email_1;
	}

	public void setEmail_1(String email_1) {
		this.email_1 = email_1;
	}

	public int getPdtSendSwitch() {
		return pdtSendSwitch;
	}

	public void setPdtSendSwitch(int pdtSendSwitch) {
		this.pdtSendSwitch = pdtSendSwitch;
	}

	public int getHasDimission() {
		return hasDimission;
	}

	public void setHasDimission(int hasDimission) {
		this.hasDimission = hasDimission;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// getClass is used instead of instanceof, so an instance of a subclass never equals a
		// plain SendContact.
		if (o == null || getClass() != o.getClass())
			return false;

		SendContact that = (SendContact) o;

		// For example, two contacts with id 7 but different emails are equal and collapse to one
		// entry in a HashSet.
		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Returns id so that equal contacts always share a hash.
		return id;
	}
}
