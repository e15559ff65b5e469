/*
 * Holds one stored object's metadata as plain text fields, filled by Jackson from JSON and read
 * back through getters. Every value, including lengths and times, stays a String, so any parsing
 * into numbers or dates happens in callers. Properties the JSON carries but this class lacks are
 * dropped instead of failing the read. Fields the JSON omits stay null. A User can carry one of
 * these as a nested object.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Lets the mapper skip unknown JSON properties, so extra fields in the payload don't break
 * deserialization of this type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class S3ObjectInfoData extends BaseModel{
	private String bucketName;
	private String contentDisposition;
	private String contentEncoding;
	/**
	 * Kept as text, not a number: a value such as "1024" must be parsed by the reader, and a
	 * missing length is null rather than 0.
	 */
	private String contentLength;
	private String contentMD5;
	private String contentType;
	/**
	 * Like lastModified and restoreExpirationTime, this holds the raw text received; no time
	 * format is checked or converted here.
	 */
	private String expirationTime;
	private String expirationTimeRuleId;
	/**
	 * The JSON property matched here is "geteTag", taken from the getGeteTag/setGeteTag pair, so
	 * the payload must use that exact spelling.
	 */
	private String geteTag;
	private String instanceLength;
	private String key;
	private String lastModified;
	private String location;
	private String restoreExpirationTime;
	/**
	 * Stored and returned unchanged; nothing here builds or checks the link.
	 */
	private String shareObjectPreSignedUrl;
	private String versionId;

	public String getBucketName() {
		return bucketName;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public String getContentLength() {
		return contentLength;
	}

	/**
	 * Jackson's default naming turns this getter into the property "contentMD5", lowering only the
	 * leading capital.
	 */
	public String getContentMD5() {
		return contentMD5;
	}

	public String getContentType() {
		return contentType;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public String getExpirationTimeRuleId() {
		return expirationTimeRuleId;
	}

	public String getGeteTag() {
		return geteTag;
	}

	public String getInstanceLength() {
		return instanceLength;
	}

	public String getKey() {
		return key;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLocation() {
		return location;
	}

	public String getRestoreExpirationTime() {
		return restoreExpirationTime;
	}

	public String getShareObjectPreSignedUrl() {
		return shareObjectPreSignedUrl;
	}

	public String getVersionId() {
		return versionId;
	}

	/**
	 * @param bucketName the bucketName to set
	 */
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * @param contentDisposition the contentDisposition to set
	 */
	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	/**
	 * @param contentEncoding the contentEncoding to set
	 */
	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	/**
	 * @param contentLength the contentLength to set
	 */
	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * @param contentMD5 the contentMD5 to set
	 */
	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param expirationTime the expirationTime to set
	 */
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	/**
	 * @param expirationTimeRuleId the expirationTimeRuleId to set
	 */
	public void setExpirationTimeRuleId(String expirationTimeRuleId) {
		this.expirationTimeRuleId = expirationTimeRuleId;
	}

	/**
	 * @param geteTag the geteTag to set
	 */
	public void setGeteTag(String geteTag) {
		this.geteTag = geteTag;
	}

	/**
	 * @param instanceLength the instanceLength to set
	 */
	public void setInstanceLength(String instanceLength) {
		this.instanceLength = instanceLength;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param restoreExpirationTime the restoreExpirationTime to set
	 */
	public void setRestoreExpirationTime(String restoreExpirationTime) {
		this.restoreExpirationTime = restoreExpirationTime;
	}

	/**
	 * @param shareObjectPreSignedUrl the shareObjectPreSignedUrl to set
	 */
	public void setShareObjectPreSignedUrl(String shareObjectPreSignedUrl) {
		this.shareObjectPreSignedUrl = shareObjectPreSignedUrl;
	}

	/**
	 * @param versionId the versionId to set
	 */
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
