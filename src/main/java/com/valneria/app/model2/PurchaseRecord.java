/*
 * A read-only record of one purchase: receipt id, product code, purchase time, expiry, currency,
 * locale and quantity. All are boxed types, so any of them can be null.
 */
package com.valneria.app.model2;

public class PurchaseRecord {
	
	private String receiptId;
	private String productCode;
	private Long purchaseTime;
	private Long expiry;
	private String currency;
	private String locale;
	private Integer quantity;
	
	/**
	 * Every field starts null, and with no setters such a record stays empty.
	 */
	public PurchaseRecord() {
		this.receiptId = null;
		this.productCode = null;
		this.purchaseTime = null;
		this.expiry = null;
		this.currency = null;
		this.locale = null;
		this.quantity = null;
	}
	
	/**
	 * Quantity is not given here and stays null.
	 */
	public PurchaseRecord(String receiptId, String productCode, Long purchaseTime, Long expiry, String currency, String locale) {
		this.receiptId = receiptId;
		this.productCode = productCode;
		this.purchaseTime = purchaseTime;
		this.expiry = expiry;
		this.currency = currency;
		this.locale = locale;
	}
	
	/**
	 * The int quantity is autoboxed into the Integer field.
	 */
	public PurchaseRecord(int quantity, String receiptId, String productCode, Long purchaseTime, Long expiry, String currency, String locale) {
		this.quantity = quantity;
		this.receiptId = receiptId;
		this.productCode = productCode;
		this.purchaseTime = purchaseTime;
		this.expiry = expiry;
		this.currency = currency;
		this.locale = locale;
	}

	public String getProductCode() {
		return productCode;
	}

	public Long getPurchaseTime() {
		return purchaseTime;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public Long getExpiry() {
		return expiry;
	}

	public String getCurrency() {
		return currency;
	}

	public String getLocale() {
		return locale;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
}
