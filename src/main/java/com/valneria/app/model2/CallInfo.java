/*
 * Holds one message or call entry with its raw from and to addresses, body, caller name, time,
 * type and ids. The digit getters derive plain numbers from those addresses on every call instead
 * of storing them.
 */
package com.valneria.app.model2;

public class CallInfo {
	
	public static final String[] NO_VOICEMAIL_MESSAGES = {"You have no voicemail"};

	private String id;
	private String fromNumber;
	private String toNumber;
	private String body;
	private String threadId;
	private String callerName;
	private long time;
	private int type;
	private String callId;

	public CallInfo(String id, String fromNumber, String toNumber, String callerId, String body, String callerName, long time, int type, String callId) {
		this.id = id;
		this.fromNumber = fromNumber;
		this.toNumber = toNumber;
		this.body = body;
		this.callerName = callerName;
		this.time = time;
		this.type = type;
		this.callId = callId;
	}

	/**
	 * Drops "sip:", keeps the part before the first "@" and then only its digits, so
	 * "sip:+1-555-0100@host" gives "15550100".
	 */
	private String stripSipNumber(String sipNumber) {
		String result = sipNumber.replace("sip:", "");
		String[] temp = result.split("@");
		return temp[0].replaceAll("[^0-9]", "");
	}

	public String getFromNumber() {
		return fromNumber;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFromDigits() {
		return stripSipNumber(fromNumber);
	}

	public String getBody() {
		return body;
	}

	public String getToDigits() {
		return stripSipNumber(toNumber);
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
