package com.valneria.app.model2;

/**
 * Values come from the constructor; only the active flag can change afterwards.
 */
public class Conversation {
	
	private String address;
	private String phone;
	private int count;
	private long createdAt;
	private String label;
	private boolean active;
		
	public Conversation(String address, String phone, int count, long createdAt, String label, boolean active)
	{
		this.address = address;
		this.phone = phone;
		this.count = count;
		this.createdAt = createdAt;
		this.label = label; 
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
	
	public String getLabel()
	{
		return label;
	}

	public String getPhone()
	{
		return phone;
	}
	
	public long getCreatedAt()
	{
		return createdAt;
	}
}
