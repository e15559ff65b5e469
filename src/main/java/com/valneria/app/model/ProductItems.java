/*
 * Bound by Jackson: the JSON key "ProductItem" fills the field, unknown keys are skipped, and an
 * absent key leaves getProductItem returning null.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "ProductItems" object of a PaymentResponse, holding one "ProductItem".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductItems {

	@JsonProperty("ProductItem")
	private ProductItem productItem;

	public ProductItem getProductItem() {
		return productItem;
	}

	public void setProductItem(ProductItem productItem) {
		this.productItem = productItem;
	}

}
