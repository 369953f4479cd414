/*
 * Holds the app id, app name, channel number and user id of a consume as four Strings; each is
 * null until set and is returned and replaced unchanged by its getter and setter.
 */
package com.nox.client.entity;

/** A consume made through a third-party channel. */
public class KSThirdConsumeEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String appName;
	private String channelNum;
	private String uid;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
