/*
 * Maps a purchase reply with a code, a message and a nested purchaseResponse object; keys beyond
 * these three are skipped.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Does not extend BaseModel, so it has no JSON toString or logJson of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResponseVna {
	
	@JsonProperty("code")
	private String code;

	@JsonProperty("message")
	private String message;

	@JsonProperty("purchaseResponse")
	private PurchaseResponse purchaseResponse;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public PurchaseResponse getPurchaseResponse() {
		return purchaseResponse;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPurchaseResponse(PurchaseResponse purchaseResponse) {
		this.purchaseResponse = purchaseResponse;
	}

}
