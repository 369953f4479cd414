/*
 * Holds the user id, access token and app id that identify who is reporting, plus the sign
 * inherited from KSBaseEntity.
 */
package com.nox.client.entity;

/** Online report (heartbeat) of a signed-in user. */
public class KSUserHeartBeatEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The inherited toString lists these sorted by name, so uid u, token t and app a sign as
	 * KSUserHeartBeatEntity [accessToken=t, appId=a, uid=u]; an unset field reads null.
	 */
	private String uid;
	private String accessToken;
	private String appId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
