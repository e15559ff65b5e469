/*
 * Describes one analytics event as a set of fields that Jackson turns into JSON.
 * getDefaultAnalyticsData fills the fields that describe the install, device, flight and carrier,
 * reading app-wide singletons and the telephony service. The caller then sets event fields such as
 * action, category, label and value before the object is used, and its JSON text comes from the
 * toString inherited from BaseModel.
 */
package com.valneria.app.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.valneria.app.AppController;
import com.valneria.sip.Receipt;
import com.valneria.sip.SipManager;

/**
 * Unknown keys in incoming JSON are skipped rather than failing. On output, any field that is null
 * or an empty string is omitted, so fields the caller never set do not appear.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AnalyticsData extends BaseModel{

	private String action;
	private String appversion;
	private String carrier;
	private String category;
	private String createdTs;
	private String destination;
	private String device;
	private String email;
	/**
	 * Kept as an Integer rather than an int so it can stay null and be left out of the JSON when
	 * no count is set.
	 */
	private Integer failedattemptcount;
	private String flight;
	private String  gdid;
	private String id;
	private String label;
	private String origin;
	private String platform;
	private String product;
	private String tail;
	private String ts;
	private String username;
	private String value;

	

	/**
	 * Needs a Context only to reach the application-wide telephony service; every other value
	 * comes from static build info or singletons. Each call returns a new instance with the event
	 * fields unset.
	 */
	public static AnalyticsData getDefaultAnalyticsData (Context context){
		AnalyticsData analyticsData = new AnalyticsData();
		
	    analyticsData.setGdid(SipManager.getInstance().getGdid());
	    // The version string is a literal, not read from the installed package at run time.
	    analyticsData.setAppversion("com.valneria.app|release|20000");
	    // Manufacturer and device code are joined by a single space.
	    analyticsData.setDevice(Build.MANUFACTURER + " " + Build.DEVICE);
	    // A device on OS release 9 reports the platform as Android 9.
	    analyticsData.setPlatform("Android " + Build.VERSION.RELEASE);
	    // Flight fields are copied only while a receipt is held; without one they stay null and
	    // drop out of the JSON.
	    if (AppController.getInstance().getReceipt() != null) {
	    	Receipt receipt = AppController.getInstance().getReceipt();
	        analyticsData.setTail(receipt.getTailNumber());
	        analyticsData.setFlight(receipt.getFlightNumber());
	        analyticsData.setOrigin(receipt.getDepartureIcao());
	        analyticsData.setDestination(receipt.getDestinationIcao());

	    }
	    // Carrier prefers the SIM operator's display name. When that name is empty, it falls back
	    // to the numeric operator code from getSimOperator, which mapCarrierName turns into the
	    // reported value.
	    final TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm.getSimOperatorName().isEmpty()) {
	          analyticsData.setCarrier(AppController.getInstance().mapCarrierName(tm.getSimOperator()));
	    } else {
	          analyticsData.setCarrier(tm.getSimOperatorName());
	    }
	    return analyticsData;
	}
	
	public String getAction() {
		return action;
	}

	public String getAppversion() {
		return appversion;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getCategory() {
		return category;
	}

	public String getCreatedTs() {
		return createdTs;
	}

	public String getDestination() {
		return destination;
	}

	public String getDevice() {
		return device;
	}

	public String getEmail() {
		return email;
	}

	public Integer getFailedattemptcount() {
		return failedattemptcount;
	}

	public String getFlight() {
		return flight;
	}

	public String getGdid() {
		return gdid;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getOrigin() {
		return origin;
	}

	public String getPlatform() {
		return platform;
	}

	public String getProduct() {
		return product;
	}

	public String getTail() {
		return tail;
	}

	public String getTs() {
		return ts;
	}

	public String getUsername() {
		return username;
	}

	public String getValue() {
		return value;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCreatedTs(String createdTs) {
		this.createdTs = createdTs;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFailedattemptcount(Integer failedattemptcount) {
		this.failedattemptcount = failedattemptcount;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public void setGdid(String gdid) {
		this.gdid = gdid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
