/*
 * Holds four configuration values with plain accessors and parses none of them; payTypes and
 * params stay raw strings.
 */
package com.nox.client.entity;

/** Merchant (app) configuration: contacts, download switch, pay types, extra params (JSON text). */
public class KSAppProEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String contacts;
	/**
	 * An Integer, not a boolean, so null, zero and any other number are possible, and none is
	 * interpreted here.
	 */
	private Integer downloadEnabled;
	private String payTypes;
	private String params;

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public Integer getDownloadEnabled() {
		return downloadEnabled;
	}

	public void setDownloadEnabled(Integer downloadEnabled) {
		this.downloadEnabled = downloadEnabled;
	}

	public String getPayTypes() {
		return payTypes;
	}

	public void setPayTypes(String payTypes) {
		this.payTypes = payTypes;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

}
