package com.telvovex.sdk.noxpay.model;

import com.nox.client.entity.KSBaseEntity;

/**
 * The pay side's settings for the app: config is a JSON object in text (for example
 * {"cloudPhoneLogin":1}) that UserManager reads.
 */
public class PayInitInfo extends KSBaseEntity {

	private String appId;
	private String config;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
