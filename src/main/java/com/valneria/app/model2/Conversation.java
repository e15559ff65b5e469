/*
 * Holds one message thread's summary for list display: its id, latest snippet, recipients label
 * and date as a long.
 */
package com.valneria.app.model2;

/**
 * Values come from the constructor; only the read flag can change afterwards.
 */
public class Conversation {
	
	private String id;
	private String snippet;
	private int messageCount;
	private long date;
	/**
	 * A comma-separated label; ConversationListAdapter splits it on commas and looks up each part
	 * as a contact.
	 */
	private String recipients;
	private boolean read;
		
	public Conversation(String id, String snippet, int messageCount, long date, String recipients, boolean read)
	{
		this.id = id;
		this.snippet = snippet;
		this.messageCount = messageCount;
		this.date = date;
		this.recipients = recipients; 
		this.read = read;
	}
	
	public String getId()
	{
		return id;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
	
	public String getRecipients()
	{
		return recipients;
	}

	public String getSnippet()
	{
		return snippet;
	}
	
	public long getDate()
	{
		return date;
	}
}
