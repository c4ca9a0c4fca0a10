/*
 * Mutable holder for one report attachment's id, name, type, file type and conversion and send
 * fields. Every int defaults to 0 and every string to null. The fields convertstatus, sendflag and
 * convertflag use the same names as the map keys QueueSendAction tests when choosing which
 * attachments to mail, and name plus filetype give the file name there.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

public class ReportAttachment {
	private int id  = 0;
	private String name  = null;
	private int type  = 0;
	/**
	 * Ints default to 0, so an unset value reads the same as an explicit 0 wherever these fields
	 * are tested.
	 */
	private int convertstatus  = 0;
	private String filetype  = null;
	private int convertid  = 0;
	private int sendflag  = 0;
	private int convertflag  = 0;
	private int convertresult  = 0;
	
	public ReportAttachment() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getConvertstatus() {
		return convertstatus;
	}
	public void setConvertstatus(int convertstatus) {
		this.convertstatus = convertstatus;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public int getConvertid() {
		return convertid;
	}
	public void setConvertid(int convertid) {
		this.convertid = convertid;
	}
	public int getSendflag() {
		return sendflag;
	}
	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}
	public int getConvertflag() {
		return convertflag;
	}
	public void setConvertflag(int convertflag) {
		this.convertflag = convertflag;
	}
	public int getConvertresult() {
		return convertresult;
	}
	public void setConvertresult(int convertresult) {
		this.convertresult = convertresult;
	}
	
	
	
}
