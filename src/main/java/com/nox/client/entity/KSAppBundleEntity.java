/*
 * Describes one bundle by address, checksum, local path and name, all plain strings; nothing here
 * downloads, checks or installs it.
 */
package com.nox.client.entity;

/** A resource bundle to download and install. */
public class KSAppBundleEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String bundleUrl;
	/**
	 * The base toString compares field names by character code, so bundleMD5 comes before
	 * bundleName, then bundlePath and bundleUrl.
	 */
	private String bundleMD5;
	private String bundlePath;
	private String bundleName;

	public String getBundleUrl() {
		return bundleUrl;
	}

	public void setBundleUrl(String bundleUrl) {
		this.bundleUrl = bundleUrl;
	}

	public String getBundleMD5() {
		return bundleMD5;
	}

	public void setBundleMD5(String bundleMD5) {
		this.bundleMD5 = bundleMD5;
	}

	public String getBundlePath() {
		return bundlePath;
	}

	public void setBundlePath(String bundlePath) {
		this.bundlePath = bundlePath;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

}
