/*
 * A serializable command message made of a type, a numeric command code, free text and an untyped
 * data map. Every code and flag constant is a distinct power of two, so each one occupies its own
 * bit.
 */
package com.obdenix.sirm.crm.sendcenter;

import java.io.Serializable;
import java.util.Map;

public class Command implements Serializable {
	
	/**
	 * Command codes use one bit each, from 0x1 up to 0x80.
	 */
	public static final int CMD_START_QUEUE = 0x1;
	public static final int CMD_STOP_QUEUE = 0x2;
	public static final int CMD_START_SEND = 0x4;
	public static final int CMD_STOP_SEND = 0x8;
	public static final int CMD_UPDATE_PARAM = 0x10;
	public static final int CMD_SERVER_STATUS = 0x20;
	public static final int CMD_START_CHECK = 0x40;
	public static final int CMD_STOP_CHECK = 0x80;
	
	/**
	 * Command types are kept apart from the command codes in the type field.
	 */
	public static final int TYPE_SYSTEM = 0x1;
	public static final int TYPE_APPLICATION = 0x2;
	
	/**
	 * These flags reuse bits 0x1 to 0x10 of the command codes, so a bare value does not show which
	 * set it belongs to.
	 */
	public static final int CHECK_DOC_CAN_SEND = 0x1;
	public static final int CHECK_SEND_REPEAT = 0x2;
	public static final int MAN_SEND_DOC = 0x4;
	public static final int BATCH_SEND_REPEAT = 0x8;
	public static final int UPDATE_ADDRESS_REPEAT = 0x10;
	
	private Integer type;
	private Integer cmd;
	private String content;
	/**
	 * The map is a raw type, so its keys and values carry no type checks.
	 */
	private Map data;
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getCmd() {
		return cmd;
	}
	public void setCmd(Integer cmd) {
		this.cmd = cmd;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Map getData() {
		return data;
	}
	public void setData(Map data) {
		this.data = data;
	}
	
	
	
}
