/*
 * Holds six string fields behind plain getters and setters and a toString. Nothing is checked,
 * trimmed or derived, so a value reads back exactly as the game set it.
 */
package com.telvovex.sdk.export.entity;

/**
 * The game's app data as the game passes it to init: appId and appKey are given by the platform.
 */
public class KSAppEntity {

	/**
	 * No field has a default, so an entity whose setters were never called has every field null.
	 */
	private String appId;
	private String appKey;
	private String appName;
	private String channelNum;
	private String packageName;
	private String packageSign;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageSign() {
		return packageSign;
	}

	public void setPackageSign(String packageSign) {
		this.packageSign = packageSign;
	}

	/**
	 * Joins each field as name=value in declaration order, and a null field prints as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "KSAppEntity{" + "appId=" + appId + ", " + "appKey=" + appKey + ", " + "appName=" + appName + ", " + "channelNum=" + channelNum + ", " + "packageName=" + packageName + ", " + "packageSign=" + packageSign + "}";
	}
}
