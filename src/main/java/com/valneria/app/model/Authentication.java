/*
 * Holds the privileges string and the user object of an authentication result, with JSON output
 * inherited from BaseModel.
 */
package com.valneria.app.model;

public class Authentication extends BaseModel{
	
	private String privileges;
	private User user;
	
	public String getPrivileges() {
		return privileges;
	}
	public User getUser() {
		return user;
	}
	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}
	public void setUser(User user) {
		this.user = user;
	}
	

}
