/*
 * Holds an app's id, name and package name as three Strings, each null until set and passed
 * through its getter and setter unchanged, with no checks.
 */
package com.nox.client.entity;

/** Another app of the platform queried by package. */
public class KSThirdAppEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String appName;
	private String packageName;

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

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
