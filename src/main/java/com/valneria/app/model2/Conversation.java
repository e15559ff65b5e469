package com.valneria.app.model2;

/**
 * Values come from the constructor; only the active flag can change afterwards.
 */
public class Conversation {
	
	private String address;
	private String snippet;
	private int count;
	private long createdAt;
	private String recipients;
	private boolean active;
		
	public Conversation(String address, String snippet, int count, long createdAt, String recipients, boolean active)
	{
		this.address = address;
		this.snippet = snippet;
		this.count = count;
		this.createdAt = createdAt;
		this.recipients = recipients; 
		this.active = active;
	}
	
	public String getAddress()
	{
		return address;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public String getRecipients()
	{
		return recipients;
	}

	public String getSnippet()
	{
		return snippet;
	}
	
	public long getCreatedAt()
	{
		return createdAt;
	}
}
