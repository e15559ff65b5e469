/*
 * Holds a numeric code, a status word and a description for a finished request. The constructor
 * sets each value through its setter, and status has no getter here.
 */
package com.valneria.app;

public class StatusResult {
	
	private int code;
	private String status;
	private String description;

	public StatusResult(int code, String status, String description) {
		setCode(code);
		setStatus(status);
		setDescription(description);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
