package com.telvovex.sdk.config.entity;

import com.nox.client.entity.KSAppProEntity;

import org.json.JSONObject;

/**
 * The app's config as the SDK uses it: customer-service contacts, whether the download entry is
 * shown, the pay channels offered (payedType ids, comma separated) and other settings as a JSON
 * object. The no-argument config is the default: no contacts, download shown, no channel list.
 */
public class NoxConfigEntity {

	private String contacts;
	private boolean downloadEnabled = true;
	private String payTypes;
	private String params;

	public NoxConfigEntity() {
	}

	public NoxConfigEntity(KSAppProEntity pro) {
		this.contacts = pro.getContacts();
		if (pro.getDownloadEnabled() != null) {
			this.downloadEnabled = pro.getDownloadEnabled() != 0;
		}
		this.payTypes = pro.getPayTypes();
		this.params = pro.getParams();
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public boolean isDownloadEnabled() {
		return downloadEnabled;
	}

	public void setDownloadEnabled(boolean downloadEnabled) {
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

	/** One setting from params, or null when params is absent or has no such key. */
	public String getParams(String key) {
		if (params == null || params.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(params);
			return json.has(key) ? json.optString(key) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
