/*
 * Holds a user's account, profile, flight and location details as one JSON-mapped bean, read and
 * written through getters and setters. Jackson fills it and ignores unknown properties. The nested
 * s3ObjectInfoData and roleTypes arrive as an object and a list. Some text fields start as "" and
 * one as "pilot", so they read non-null until a setter stores something else; the rest start null.
 * Numbers, coordinates and timestamps are mostly kept as text, so callers parse them.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseModel
{
    private String id;

	private String username;
	private String password;
        
    private String handle;
    private String status;

    private String jobtitle;
    
    /**
     * Unlike jobtitle, this starts as "pilot", so a user read from JSON that lacks the property
     * still has an in-flight title. A JSON null for it goes through the setter and replaces the
     * default.
     */
    private String inflightjobtitle = "pilot";
    
	private String key;
    private String flightnumber;
    /**
     * Starts as "", like session and the name, phone and email fields below, so reads before any
     * set return "" instead of null; setters can still store null.
     */
    private String tail = "";
    private String homebase;
    private String depart;
    private String dest;
    private String departday;
    private String session = "";
    
    /**
     * Primitive ints, so a property missing from the JSON leaves them 0, and a zero period can't
     * be told apart from an unset one.
     */
    private int expirationPeriodHours;
    private int expirationPeriodMinutes;

    private String macaddress;
    
    private String fname = "";
    private String mname = "";
    private String lname = "";
    private String phone = "";
    private String altphone = "";

    private String email = "";
    private String urlpic;

    /**
     * Coordinates and accuracy are text; nothing here checks that they parse as numbers or lie in
     * range.
     */
    private String lon;
    private String lat;
    private String tseta;
    private String accuracy;

    /**
     * Null until set. The getter and setter pass the same list object, so changes made through
     * either reference show up in this user.
     */
    private ArrayList<String> roleTypes;
    private String displayName;
    
    private String tslaston;
    private String privileges;

    private String desttype;
    
    private String pushtype;

    /**
     * Nested metadata object, deserialized under its own ignoreUnknown rule; null when the JSON
     * has no such property.
     */
    private S3ObjectInfoData s3ObjectInfoData;

	public String getAccuracy() 
	{
		return accuracy;
	}

	public String getAltphone() 
	{
		return altphone;
	}

	public String getDepart() 
	{
		return depart;
	}

	public String getDepartday() 
	{
		return departday;
	}

	public String getDest() 
	{
		return dest;
	}

	public String getDesttype() 
	{
		return desttype;
	}

	public String getDisplayName() 
	{
		return displayName;
	}

	public String getEmail() 
	{
		return email;
	}

	/**
	 * Returns 0 when never set or absent from the JSON.
	 */
	public int getExpirationPeriodHours() 
	{
		return expirationPeriodHours;
	}

	public int getExpirationPeriodMinutes() 
	{
		return expirationPeriodMinutes;
	}

	public String getFlightnumber() 
	{
		return flightnumber;
	}

	public String getFname() 
	{
		return fname;
	}

	public String getHandle() 
	{
		return handle;
	}

	public String getHomebase() 
	{
		return homebase;
	}

	public String getId() 
	{
		return id;
	}

	/**
	 * Returns "pilot" until a setter changes it.
	 */
	public String getInflightjobtitle() 
	{
		return inflightjobtitle;
	}

	public String getJobtitle() 
	{
		return jobtitle;
	}

	public String getKey() 
	{
		return key;
	}

	public String getLat() 
	{
		return lat;
	}

	public String getLname() 
	{
		return lname;
	}

	public String getLon() 
	{
		return lon;
	}

	public String getMacaddress() 
	{
		return macaddress;
	}

	public String getMname() 
	{
		return mname;
	}

	public String getPassword() 
	{
		return password;
	}

	public String getPhone() 
	{
		return phone;
	}

	public String getPrivileges() 
	{
		return privileges;
	}

	public String getPushtype() 
	{
		return pushtype;
	}

	/**
	 * Returns the stored list itself, not a copy, and null if roles were never set.
	 */
	public ArrayList<String> getRoleTypes() 
	{
		return roleTypes;
	}

	public S3ObjectInfoData getS3ObjectInfoData() 
	{
		return s3ObjectInfoData;
	}

	/**
	 * Returns "" rather than null for a user that never received a session.
	 */
	public String getSession() 
	{
		return session;
	}

	public String getStatus() 
	{
		return status;
	}

	public String getTail() 
	{
		return tail;
	}

	public String getTseta() 
	{
		return tseta;
	}

	public String getTslaston() 
	{
		return tslaston;
	}

	public String getUrlpic() 
	{
		return urlpic;
	}

	public String getUsername() 
	{
		return username;
	}

	/**
	 * @param accuracy the accuracy to set
	 */
	public void setAccuracy(String accuracy) 
	{
		this.accuracy = accuracy;
	}

	/**
	 * @param altphone the altphone to set
	 */
	public void setAltphone(String altphone) 
	{
		this.altphone = altphone;
	}

	/**
	 * @param depart the depart to set
	 */
	public void setDepart(String depart) 
	{
		this.depart = depart;
	}

	/**
	 * @param departday the departday to set
	 */
	public void setDepartday(String departday) 
	{
		this.departday = departday;
	}

	/**
	 * @param dest the dest to set
	 */
	public void setDest(String dest) 
	{
		this.dest = dest;
	}

	/**
	 * @param desttype the desttype to set
	 */
	public void setDesttype(String desttype) 
	{
		this.desttype = desttype;
	}

	/**
	 * @param displayname the displayname to set
	 */
	public void setDisplayName(String displayname) 
	{
		// The parameter is lower-case, but the field and the JSON property derived from the method
		// name are displayName.
		this.displayName = displayname;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) 
	{
		this.email = email;
	}

	/**
	 * @param expirationPeriodHours the expirationPeriodHours to set
	 */
	public void setExpirationPeriodHours(int expirationPeriodHours) 
	{
		// No range check; negative or very large hours are stored as given.
		this.expirationPeriodHours = expirationPeriodHours;
	}

	/**
	 * @param expirationPeriodMinutes the expirationPeriodMinutes to set
	 */
	public void setExpirationPeriodMinutes(int expirationPeriodMinutes) 
	{
		this.expirationPeriodMinutes = expirationPeriodMinutes;
	}

	/**
	 * @param flightnumber the flightnumber to set
	 */
	public void setFlightnumber(String flightnumber) 
	{
		this.flightnumber = flightnumber;
	}

	/**
	 * @param fname the fname to set
	 */
	public void setFname(String fname) 
	{
		this.fname = fname;
	}

	/**
	 * @param handle the handle to set
	 */
	public void setHandle(String handle) 
	{
		this.handle = handle;
	}

	/**
	 * @param homebase the homebase to set
	 */
	public void setHomebase(String homebase) 
	{
		this.homebase = homebase;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) 
	{
		this.id = id;
	}

	/**
	 * @param inflightjobtitle the inflightjobtitle to set
	 */
	public void setInflightjobtitle(String inflightjobtitle) 
	{
		// Setting null here removes the "pilot" default for good on this instance.
		this.inflightjobtitle = inflightjobtitle;
	}

	/**
	 * @param jobtitle the jobtitle to set
	 */
	public void setJobtitle(String jobtitle) 
	{
		this.jobtitle = jobtitle;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) 
	{
		this.key = key;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(String lat) 
	{
		this.lat = lat;
	}

	/**
	 * @param lname the lname to set
	 */
	public void setLname(String lname) 
	{
		this.lname = lname;
	}

	/**
	 * @param lon the lon to set
	 */
	public void setLon(String lon) 
	{
		this.lon = lon;
	}

	/**
	 * @param macaddress the macaddress to set
	 */
	public void setMacaddress(String macaddress) 
	{
		this.macaddress = macaddress;
	}

	/**
	 * @param mname the mname to set
	 */
	public void setMname(String mname) 
	{
		this.mname = mname;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) 
	{
		this.password = password;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) 
	{
		this.phone = phone;
	}

	/**
	 * @param privileges the privileges to set
	 */
	public void setPrivileges(String privileges) 
	{
		this.privileges = privileges;
	}

	/**
	 * @param pushtype the pushtype to set
	 */
	public void setPushtype(String pushtype) 
	{
		this.pushtype = pushtype;
	}

	/**
	 * @param roleTypes the roleTypes to set
	 */
	public void setRoleTypes(ArrayList<String> roleTypes) 
	{
		// Keeps the caller's list reference, so later edits to that list change this user's roles.
		this.roleTypes = roleTypes;
	}

	/**
	 * @param s3ObjectInfoData the s3ObjectInfoData to set
	 */
	public void setS3ObjectInfoData(S3ObjectInfoData s3ObjectInfoData) 
	{
		// Stores the reference as given; null clears the nested metadata.
		this.s3ObjectInfoData = s3ObjectInfoData;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(String session) 
	{
		this.session = session;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) 
	{
		this.status = status;
	}

	/**
	 * @param tail the tail to set
	 */
	public void setTail(String tail) 
	{
		// Accepts null, which replaces the "" default.
		this.tail = tail;
	}

	/**
	 * @param tseta the tseta to set
	 */
	public void setTseta(String tseta) 
	{
		this.tseta = tseta;
	}

	/**
	 * @param tslaston the tslaston to set
	 */
	public void setTslaston(String tslaston) 
	{
		this.tslaston = tslaston;
	}

	/**
	 * @param urlpic the urlpic to set
	 */
	public void setUrlpic(String urlpic) 
	{
		this.urlpic = urlpic;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) 
	{
		// Stores the value as given, with no trimming or case change.
		this.username = username;
	}
}
