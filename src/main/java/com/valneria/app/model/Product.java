/*
 * Describes a product for an order, with the price held as a BigDecimal and the quantity as an
 * int. String-based accessors let the same values travel as text: productPrice and productQuantity
 * convert to and from price and quantity, so both pairs of keys appear in the serialized JSON.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product extends BaseModel {

	private String currency;
	private String discount;
	private String locale;
	private BigDecimal price;
	private String productActivate;
	private String productCode;
	private int quantity;
	private String tax;

	@Override
	public Object clone() throws CloneNotSupportedException{  
	    return super.clone();  
		}
	
	public String getCurrency() {
		return currency;
	}
	public String getDiscount() {
		return discount;
	}
	public String getLocale() {
		return locale;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public String getProductActivate() {
		return productActivate;
	}
	public String getProductCode() {
		return productCode;
	}
	/**
	 * Needs price to be set first; for a price of 1.99 this returns "1.99".
	 */
	public String getProductPrice() {
		return price.toString();
	}
	
	/**
	 * An unset quantity is 0, which gives "0".
	 */
	public String getProductQuantity() {
		return Integer.toString(quantity);
	}
	
	

	public int getQuantity() {
		return quantity;
	}
	public String getTax() {
		return tax;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public void setProductActivate(String productActivate) {
		this.productActivate = productActivate;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	/**
	 * Parses text into price, for example "1.99" into 1.99. Text that is not a number throws
	 * NumberFormatException and leaves price unchanged.
	 */
	public void setProductPrice(String productPrice) {
		this.price = new BigDecimal(productPrice);
	}
	
	/**
	 * "3" sets quantity to 3; non-numeric text, or a value beyond int range, throws
	 * NumberFormatException.
	 */
	public void setProductQuantity(String productQuantity) {
		this.quantity = Integer.parseInt(productQuantity);
	}
	
	

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	
}
