/*
 * Holds the identity and card fields of a purchase request as plain strings with getters and
 * setters, for JSON exchange through Jackson, which ignores unknown keys on input.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unlike the other payment model, this class does not extend BaseModel, so toString is Object's
 * default and there is no logJson. With no JsonProperty annotations, each key is the name Jackson
 * derives from the getter or setter, such as creditCardNumber.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfoVna {
	private String cardType;
	private String countryOfResidence;
	private String creditCardNumber;
	/**
	 * Dates and expiry parts are stored as unparsed text; expiryDate, expiryMonth and expiryYear
	 * are independent and never derived from one another here.
	 */
	private String dateOfBirth;
	private String email;
	private String expiryDate;
	private String expiryMonth;
	private String expiryYear;
	private String familyName;
	private String givenName;
	private String idPlaceOfIssuance;
	private String idDateOfIssuance;
	private String middleName;
	private String passportId;
	/**
	 * Stored like any other field; nothing in this class fills it from the device.
	 */
	private String userAgent;
	/**
	 * For the upper-case field CVV, Jackson derives the property name cvv from getCVV and setCVV,
	 * so the JSON key is in lower case.
	 */
	private String CVV;
	
	public String getCardType() {
		return cardType;
	}
	public String getCountryOfResidence() {
		return countryOfResidence;
	}
	public String getCreditCardNumber() {
		return creditCardNumber;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public String getEmail() {
		return email;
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
	public String getFamilyName() {
		return familyName;
	}
	public String getGivenName() {
		return givenName;
	}
	public String getIdPlaceOfIssuance() {
		return idPlaceOfIssuance;
	}
	public String getIdDateOfIssuance() {
		return idDateOfIssuance;
	}
	public String getMiddleName() {
		return middleName;
	}
	public String getPassportId() {
		return passportId;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public String getCVV() {
		return CVV;
	}
	
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setCountryOfResidence(String countryOfResidence) {
		this.countryOfResidence = countryOfResidence;
	}
	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}
	
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public void setEmail(String email) {
		this.email = email;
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
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	public void setIdPlaceOfIssuance(String idPlaceOfIssuance) {
		this.idPlaceOfIssuance = idPlaceOfIssuance;
	}
	public void setIdDateOfIssuance(String idDateOfIssuance) {
		this.idDateOfIssuance = idDateOfIssuance;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	/**
	 * The parameter cVV differs in case from the field CVV, so the assignment reaches the field
	 * without this.
	 */
	public void setCVV(String cVV) {
		CVV = cVV;
	}
	
}
