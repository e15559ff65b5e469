/*
 * Extends StatusResult with a boxed timestamp, set through its setter, which may be null.
 */
package com.valneria.app;

public class TimedResult extends StatusResult {
	
	private Long timestamp;
	
	public TimedResult(int code, String status, String description, Long timestamp) {
		super(code, status, description);
		this.setTimestamp(timestamp);
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
