/*
 * Holds device identifiers, screen density, model and version values as plain strings behind
 * getters and setters; the request envelope holds it as its device field.
 */
package com.nox.client.entity;

/** The device the SDK runs on; travels with every request. */
public class KSDeviceEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String mac;
	private String imei;
	private String imsi;
	private String dpi;
	private String model;
	private String deviceVersion;
	/**
	 * A String here, although the loader and upgrade entities use Integer, so values pass through
	 * unparsed and a non-numeric code is kept as given.
	 */
	private String versionCode;
	private String versionName;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
