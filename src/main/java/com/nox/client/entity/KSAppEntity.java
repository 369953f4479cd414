/*
 * Identifies the game app by id, key, name, channel, package name and signature plus a monitor
 * token, each a plain string with a getter and setter; the request envelope holds it as its app
 * field.
 */
package com.nox.client.entity;

/** The game app as the SDK knows it: ids, key, channel and package signature. */
public class KSAppEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String appId;
	/**
	 * appKey is an ordinary field, so the base toString prints it between appId and appName like
	 * any other value.
	 */
	private String appKey;
	private String appName;
	private String channelNum;
	private String packageName;
	private String packageSign;
	private String monitorToken;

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

	public String getMonitorToken() {
		return monitorToken;
	}

	public void setMonitorToken(String monitorToken) {
		this.monitorToken = monitorToken;
	}

}
