package com.obdenix.sirm.crm.sendcenter;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer of the control server to one Command: a CommandStatus code, a reason text, and for
 * some commands a number (type) or a data map.
 */
public class CommandResult implements Serializable {

	private int code;
	private String reason;
	private int type;
	private Map data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}
}
