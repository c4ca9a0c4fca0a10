/*
 * Mutable holder for a report product: title, summary, classification codes and names, rating and
 * bond fields, status, dates, and the attachments that belong to it. Ints start at 0, and strings
 * and dates start at null. Attachments are kept in an internal list that grows only through
 * addAttachment, and getAttachments exposes that list itself.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportProduct {
	/**
	 * The numeric codes below default to 0, so 0 cannot be told apart from an unset value.
	 */
	private int id = 0;
	private String title = null;
	private String summary = null;
	private int sendflag = 0;
	private int reporttypeid = 0;
	private int bigtype = 0;
	/**
	 * Code and name pairs, such as indcode with indname and scode with scodename, are set
	 * independently, and nothing keeps them consistent.
	 */
	private String indcode = null;
	private String indname = null;
	private String scode = null;
	private String scodename = null;
	private int mktcode = 0;
	private int stype = 0;
	private int ratingtype = 0;
	private int bondtype = 0;
	private int ratingvalue = 0;
	private String keyword = null;
	private int status = 0;
	private int secret = 0;
	private int importance = 0;
	private String typename = null;
	/**
	 * The getters return these Date objects themselves, so changing a returned Date changes the
	 * stored value.
	 */
	private Date submittime = null;
	private Date archivetime = null;
	private Date writeTime2 = null;
	/**
	 * Starts empty rather than null, so callers can iterate it without a null check.
	 */
	private List<ReportAttachment> attachments = new ArrayList<ReportAttachment>();
	
	public ReportProduct() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public int getReporttypeid() {
		return reporttypeid;
	}

	public void setReporttypeid(int reporttypeid) {
		this.reporttypeid = reporttypeid;
	}

	public int getBigtype() {
		return bigtype;
	}

	public void setBigtype(int bigtype) {
		this.bigtype = bigtype;
	}

	public String getIndcode() {
		return indcode;
	}

	public void setIndcode(String indcode) {
		this.indcode = indcode;
	}

	public String getIndname() {
		return indname;
	}

	public void setIndname(String indname) {
		this.indname = indname;
	}

	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getScodename() {
		return scodename;
	}

	public void setScodename(String scodename) {
		this.scodename = scodename;
	}

	public int getMktcode() {
		return mktcode;
	}

	public void setMktcode(int mktcode) {
		this.mktcode = mktcode;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public int getRatingtype() {
		return ratingtype;
	}

	public void setRatingtype(int ratingtype) {
		this.ratingtype = ratingtype;
	}

	public int getBondtype() {
		return bondtype;
	}

	public void setBondtype(int bondtype) {
		this.bondtype = bondtype;
	}

	public int getRatingvalue() {
		return ratingvalue;
	}

	public void setRatingvalue(int ratingvalue) {
		this.ratingvalue = ratingvalue;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public Date getSubmittime() {
		return submittime;
	}

	public void setSubmittime(Date submittime) {
		this.submittime = submittime;
	}

	public Date getArchivetime() {
		return archivetime;
	}

	public void setArchivetime(Date archivetime) {
		this.archivetime = archivetime;
	}

	public Date getWriteTime2() {
		return writeTime2;
	}

	public void setWriteTime2(Date writeTime2) {
		this.writeTime2 = writeTime2;
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove entries change this
	 * product's attachments.
	 */
	public List<ReportAttachment> getAttachments() {
		return attachments;
	}
	/**
	 * Appends in call order. A null or repeated attachment is stored as given.
	 */
	public void addAttachment(ReportAttachment attachment) {
		this.attachments.add(attachment);
	}
}
