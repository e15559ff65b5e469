/*
 * Carries a buyer's identity, contact and card details as plain strings that Jackson fills from
 * JSON, ignoring keys it does not know. The three date fields stay unparsed strings and use JSON
 * keys without the str prefix. Besides the JSON toString inherited from BaseModel, clone gives a
 * field-by-field copy whose card number has its surrounding whitespace removed.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer extends BaseModel implements Cloneable {

    private String cardType;
    /**
     * Stored separately from email; nothing in this class compares the two.
     */
    private String confirmEmail;
    private String countryOfResidence;
    private String creditCardNumber;
    private String cvvNumber;
    private String email;
    private String familyName;
    private String givenName;
    private String idPlaceOfIssuance;
    private String middleName;
    private String passportID;
    private String signup4GogoNews;

    /**
     * Date and expiry values are kept as text exactly as received; no format is checked here.
     */
    private String strDateOfBirth;
    private String strExpiration;
    private String strIdDateOfIssuance;

    /**
     * Makes a shallow copy: each field of the clone refers to the same String as the original,
     * which is harmless because strings are immutable. Only the card number is replaced, and only
     * on the clone: for example " 1234 5678 " becomes "1234 5678", with the inner space kept. A
     * null card number stays null.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Customer cloned = (Customer) super.clone();
        if (this.creditCardNumber != null) {
            cloned.creditCardNumber =  this.creditCardNumber.trim();
        }
       return cloned;
    }



    public String getCardType() {
        return cardType;
    }
    public String getConfirmEmail() {
        return confirmEmail;
    }
    public String getCountryOfResidence() {
        return countryOfResidence;
    }
    public String getCreditCardNumber() {
        return creditCardNumber;
    }
    public String getCvvNumber() {
        return cvvNumber;
    }
    public String getEmail() {
        return email;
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
    public String getMiddleName() {
        return middleName;
    }
    public String getPassportID() {
        return passportID;
    }
    public String getSignup4GogoNews() {
        return signup4GogoNews;
    }

    public String getStrDateOfBirth() {
        return strDateOfBirth;
    }
    public String getStrExpiration() {
        return strExpiration;
    }
    public String getStrIdDateOfIssuance(){
        return strIdDateOfIssuance;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setConfirmEmail(String confirmEmail) {
        this.confirmEmail = confirmEmail;
    }
    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }
    public void setCvvNumber(String cvvNumber) {
        this.cvvNumber = cvvNumber;
    }
    public void setEmail(String email) {
        this.email = email;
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
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
    public void setPassportID(String passportID) {
        this.passportID = passportID;
    }
    public void setSignup4GogoNews(String signup4GogoNews) {
        this.signup4GogoNews = signup4GogoNews;
    }
    /**
     * The annotation on the setter renames the whole property, so both reading and writing use the
     * key dateOfBirth rather than strDateOfBirth. The two setters below do the same for expiration
     * and idDateOfIssuance.
     */
    @JsonProperty("dateOfBirth")
    public void setStrDateOfBirth(String strDateOfBirth) {
        this.strDateOfBirth = strDateOfBirth;
    }

    @JsonProperty("expiration")
    public void setStrExpiration(String strExpiration) {
        this.strExpiration = strExpiration;
    }
    @JsonProperty("idDateOfIssuance")
    public void setStrIdDateOfIssuance(String strIdDateOfIssuance) {
        this.strIdDateOfIssuance = strIdDateOfIssuance;
    }

}
