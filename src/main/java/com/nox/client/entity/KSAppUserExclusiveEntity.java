/*
 * Pairs an app id and name with a key and a Long coin amount, using plain accessors only.
 */
package com.nox.client.entity;

/** Exclusive coins the user holds for one app. */
public class KSAppUserExclusiveEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String appName;
	private String exKey;
	/**
	 * A nullable Long; the base toString lists exCoin before exKey because C sorts before K.
	 */
	private Long exCoin;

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

	public String getExKey() {
		return exKey;
	}

	public void setExKey(String exKey) {
		this.exKey = exKey;
	}

	public Long getExCoin() {
		return exCoin;
	}

	public void setExCoin(Long exCoin) {
		this.exCoin = exCoin;
	}

}
