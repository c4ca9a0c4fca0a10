/*
 * Mutable holder for a product's send settings (template, delay, PDF processing, send method,
 * batch flag), plus a set of report type ids checked for membership.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

import java.util.ArrayList;
import java.util.List;

public class ProductSendConfig {
	private int id = 0;
	private int templateId = 0;
	private int delay = 0;
	private int needPdfProcess = 0;
	private int sendmethod = 0;
	private int batchsend = 0;
	/**
	 * Starts empty, so containReportId returns false until ids are added. Duplicates are kept.
	 */
	private List<Integer> reportTypeIds = new ArrayList<Integer>();
	
	
	public ProductSendConfig() {
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getTemplateId() {
		return templateId;
	}


	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}


	public int getDelay() {
		return delay;
	}


	public void setDelay(int delay) {
		this.delay = delay;
	}


	public int getNeedPdfProcess() {
		return needPdfProcess;
	}


	public void setNeedPdfProcess(int needPdfProcess) {
		this.needPdfProcess = needPdfProcess;
	}


	public int getSendmethod() {
		return sendmethod;
	}


	public void setSendmethod(int sendmethod) {
		this.sendmethod = sendmethod;
	}


	public int getBatchsend() {
		return batchsend;
	}


	public void setBatchsend(int batchsend) {
		this.batchsend = batchsend;
	}
	
	/**
	 * The int is boxed to Integer, so the match is by value. For example, after addReportId(5),
	 * containReportId(5) is true.
	 */
	public boolean containReportId(int reportId){
		return reportTypeIds.contains(reportId);
	}
	public void addReportId(int reportId){
		reportTypeIds.add(reportId);
	}
}
