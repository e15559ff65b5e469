/*
 * Maps one product entry of a purchase reply, reading the service id and product code from their
 * capitalized JSON keys.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductItem  extends BaseModel{
	
	/**
	 * A Long rather than a long, so the id stays null when the key is absent instead of becoming
	 * 0.
	 */
	@JsonProperty("GogoServiceId")
	private Long gogoServiceId;
	
	@JsonProperty("ProductCode")
	private String productCode;

	public Long getGogoServiceId() {
		return gogoServiceId;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setGogoServiceId(Long gogoServiceId) {
		this.gogoServiceId = gogoServiceId;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

}
