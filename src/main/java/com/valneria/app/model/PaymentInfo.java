/*
 * Builds the body of a card purchase request whose JSON keys are mostly capitalized, as set by the
 * JsonProperty annotation on each field. The caller sets the card, billing address and flight
 * details. Product code, currency, locale, quantity, price and four flags are final constants with
 * getters and no setters, so every serialized instance carries the same values. Unknown keys in
 * incoming JSON are ignored, and the toString from BaseModel renders the whole object as JSON.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfo extends BaseModel {
	
	/**
	 * Annotating the private field both exposes it to Jackson and names its key, so addressLine1
	 * is written as AddressLine1; each field below follows the same pattern.
	 */
	@JsonProperty("AddressLine1")
	private String addressLine1;
	@JsonProperty("AddressLine2")
	private String addressLine2;
	@JsonProperty("Airline")
	private String airline;
	@JsonProperty("CardNumber")
	private String cardNumber;
	@JsonProperty("CardType")
	private String cardType;
	@JsonProperty("City")
	private String city;
	@JsonProperty("Country")
	private String country;
	@JsonProperty("CvvNumber")
	private String cvvNumber;
	@JsonProperty("DepartureAirport")
	private String departureAirport;
	@JsonProperty("DestinationAirport")
	private String destinationAirport;
	@JsonProperty("EmailAddress")
	private String emailAddress;
	/**
	 * Expiry date, month and year are three independent fields; none is derived from another here,
	 * so the caller sets whichever ones it needs.
	 */
	@JsonProperty("ExpiryDate")
	private String expiryDate;
	@JsonProperty("ExpiryMonth")
	private String expiryMonth;
	@JsonProperty("ExpiryYear")
	private String expiryYear;
	@JsonProperty("FlightNumber")
	private String flightNumber;
	@JsonProperty("NameOnCard")
	private String nameOnCard;
	@JsonProperty("State")
	private String state;
	@JsonProperty("TRI")
	private String TRI;
	@JsonProperty("TailNumber")
	private String tailNumber;
    /**
     * The product code is sent unchanged with every purchase; using a different product means
     * editing this literal.
     */
    @JsonProperty("ProductCode")
    private final String	productCode		=	"APSPMA5900";
    // Market: USA
    @JsonProperty("Currency")
    private final String	currency		=	"USD";
    // Language: English
    @JsonProperty("Locale")
    private final String	locale			=	"en_US";
    
    /**
     * Quantity and price are strings, not numbers, so they serialize as quoted JSON text such as
     * "1.99".
     */
    @JsonProperty("Quantity")
    private final String quantity = "1";
    @JsonProperty("Price")
    private final String price	="1.99";
    /**
     * The flags are strings too, so they go out in quotes as "true", "false" and "Y" rather than
     * as JSON booleans.
     */
    @JsonProperty("ActivateFlag")
    private final String activateFlag = "true";
    @JsonProperty("StoreCard")
    private final String storeCard = "false";
    @JsonProperty("DeviceType")
    private final String deviceType = "MOBILE";
    @JsonProperty("GuestPurchase")
    private final String guestPurchase = "Y";
    /**
     * Unlike the other keys, this one starts in lower case: zipCode.
     */
    @JsonProperty("zipCode")
    private String zipCode;
	
	/**
	 * Getters for the fixed fields return the constant; there is no way to change these values on
	 * one instance.
	 */
	public String getActivateFlag() {
		return activateFlag;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAirline() {
		return airline;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCvvNumber() {
		return cvvNumber;
	}

	public String getDepartureAirport() {
		return departureAirport;
	}

	public String getDestinationAirport() {
		return destinationAirport;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getExpiryMonth() {
		return expiryMonth;
	}

	public String getExpiryYear() {
		return expiryYear;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public String getGuestPurchase() {
		return guestPurchase;
	}

	public String getLocale() {
		return locale;
	}

	public String getNameOnCard() {
		return nameOnCard;
	}

	public String getPrice() {
		return price;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getState() {
		return state;
	}
	
	public String getStoreCard() {
		return storeCard;
	}

	public String getTRI() {
		return TRI;
	}
	
	public String getTailNumber() {
		return tailNumber;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCvvNumber(String cvvNumber) {
		this.cvvNumber = cvvNumber;
	}

	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}

	public void setDestinationAirport(String destinationAirport) {
		this.destinationAirport = destinationAirport;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setExpiryMonth(String expiryMonth) {
		this.expiryMonth = expiryMonth;
	}

	public void setExpiryYear(String expiryYear) {
		this.expiryYear = expiryYear;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The parameter differs in case from the field, so the assignment reaches the field without a
	 * this qualifier.
	 */
	public void setTRI(String tRI) {
		TRI = tRI;
	}

	public void setTailNumber(String tailNumber) {
		this.tailNumber = tailNumber;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

}
