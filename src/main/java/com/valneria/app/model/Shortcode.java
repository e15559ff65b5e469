/*
 * Carries a small JSON reply of three text values, error, gdid and shortcode, read by Jackson with
 * unknown properties ignored; any value absent from the reply stays null.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shortcode extends BaseModel
{
	/**
	 * Null when the reply carries no error property.
	 */
	private String error;
	private String gdid;
	private String shortcode;

	public String getError() {
		return error;
	}

	public String getGdid() {
		return gdid;
	}

	public String getShortcode() {
		return shortcode;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * @param gdid the gdid to set
	 */
	public void setGdid(String gdid) {
		this.gdid = gdid;
	}

	/**
	 * @param shortcode the shortcode to set
	 */
	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}
}
