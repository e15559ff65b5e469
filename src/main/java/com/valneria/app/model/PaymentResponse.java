/*
 * Wraps the ProductItems object returned for a purchase, read from the JSON key ProductItems; any
 * other keys in the response are ignored.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResponse { 
	
	@JsonProperty("ProductItems")
	private ProductItems productitems;
	
	public ProductItems getProductitems() {
		return productitems;
	}

	public void setProductitems(ProductItems productitems) {
		this.productitems = productitems;
	}

}
