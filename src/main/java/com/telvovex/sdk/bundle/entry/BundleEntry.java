package com.telvovex.sdk.bundle.entry;

/**
 * A bundle the SDK knows of: its md5 (the key), where its file was downloaded, and whether it was
 * handed to the installer.
 */
public class BundleEntry {

	private String md5;
	private String path;
	private boolean installed;

	public BundleEntry(String md5, String path, boolean installed) {
		this.md5 = md5;
		this.path = path;
		this.installed = installed;
	}

	public String getMd5() {
		return md5;
	}

	public String getPath() {
		return path;
	}

	public boolean isInstalled() {
		return installed;
	}
}
