/*
 * Carries the state of one registration as plain private fields. Each field has a getter that
 * returns the stored reference and a setter that overwrites it without any check, so every field
 * stays null until some caller sets it. RegistrationSession keeps one final instance, and every
 * task of a registration reads and writes that same object. The order in which the tasks run
 * therefore decides which fields are filled when a later task reads them.
 */
package com.valneria.registration;

import java.security.KeyPair;

/**
 * What the device sends to the registration server and what it gets back: the request data filled
 * in before the tasks run, then the tokens' hash, the SMS to send, the MSISDN, the signed
 * certificate with its key pair, and the result code of the last task.
 */
public class RegistrationInfo
{
	/**
	 * Request data: these fields are read by the tasks after being set, and nothing here gives
	 * them defaults.
	 */
	private String subscriberIdentity;
	private String carrierName;
	private String isoCountryCode;
	private String mobileCountryCode;
	private String mobileNetworkCode;
	private String imsi;
	private String registrationUrl;
	/**
	 * Reply data, filled in as tasks complete; reading any of these before the matching task has
	 * run gives null.
	 */
	private String tokenHash;
	private String phoneNumber;
	private String registrationMessage;
	private String msisdn;
	private String signedCert;
	private KeyPair keyPair;
	/**
	 * Boxed so that null can mean no result yet; unboxing getResult() into a long before setResult
	 * has been called throws NullPointerException.
	 */
	private Long result;

	public String getSubscriberIdentity()
	{
		return subscriberIdentity;
	}

	public void setSubscriberIdentity(String subscriberIdentity)
	{
		this.subscriberIdentity = subscriberIdentity;
	}

	public String getCarrierName()
	{
		return carrierName;
	}

	public void setCarrierName(String carrierName)
	{
		this.carrierName = carrierName;
	}

	public String getIsoCountryCode()
	{
		return isoCountryCode;
	}

	public void setIsoCountryCode(String isoCountryCode)
	{
		this.isoCountryCode = isoCountryCode;
	}

	public String getMobileCountryCode()
	{
		return mobileCountryCode;
	}

	public void setMobileCountryCode(String mobileCountryCode)
	{
		this.mobileCountryCode = mobileCountryCode;
	}

	public String getMobileNetworkCode()
	{
		return mobileNetworkCode;
	}

	public void setMobileNetworkCode(String mobileNetworkCode)
	{
		this.mobileNetworkCode = mobileNetworkCode;
	}

	public String getImsi()
	{
		return imsi;
	}

	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}

	public String getRegistrationUrl()
	{
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl)
	{
		this.registrationUrl = registrationUrl;
	}

	public String getTokenHash()
	{
		return tokenHash;
	}

	public void setTokenHash(String tokenHash)
	{
		this.tokenHash = tokenHash;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getRegistrationMessage()
	{
		return registrationMessage;
	}

	public void setRegistrationMessage(String registrationMessage)
	{
		this.registrationMessage = registrationMessage;
	}

	public String getMsisdn()
	{
		return msisdn;
	}

	public void setMsisdn(String msisdn)
	{
		this.msisdn = msisdn;
	}

	public String getSignedCert()
	{
		return signedCert;
	}

	public void setSignedCert(String signedCert)
	{
		this.signedCert = signedCert;
	}

	public KeyPair getKeyPair()
	{
		return keyPair;
	}

	public void setKeyPair(KeyPair keyPair)
	{
		this.keyPair = keyPair;
	}

	public Long getResult()
	{
		return result;
	}

	public void setResult(Long result)
	{
		this.result = result;
	}
}
