/*
 * Holds the product details inside a purchase reply: duration in hours and minutes, product code
 * and type, and the service id. The numeric fields are primitives, so a key missing from the JSON
 * leaves the value at 0 rather than null. This class does not extend BaseModel, so it has no JSON
 * toString.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResponse {
	
	@JsonProperty("durationHour")
	private int durationHour;
	
	@JsonProperty("durationMin")
	private int durationMin;
	
	@JsonProperty("productCode")
	private String productCode;
	
	@JsonProperty("productType")
	private String productType;
	
	/**
	 * A long, so ids beyond the int range still fit.
	 */
	@JsonProperty("serviceId")
	private long serviceId;

	public int getDurationHour() {
		return durationHour;
	}

	public int getDurationMin() {
		return durationMin;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductType() {
		return productType;
	}

	public long getServiceId() {
		return serviceId;
	}

	public void setDurationHour(int durationHour) {
		this.durationHour = durationHour;
	}

	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

}
