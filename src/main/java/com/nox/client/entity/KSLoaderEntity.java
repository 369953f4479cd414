package com.nox.client.entity;

/** The loader apk the server offers (url, md5, version, when to load). */
public class KSLoaderEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/** loadType: the loader apk is loaded before the login. */
	public static final Integer LOAD_TYPE_BEFORE_LOGIN = 1;

	private String apkFileMd5;
	private String apkUpgradeUrl;
	private Integer versionCode;
	private Integer loadType;

	public String getApkFileMd5() {
		return apkFileMd5;
	}

	public void setApkFileMd5(String apkFileMd5) {
		this.apkFileMd5 = apkFileMd5;
	}

	public String getApkUpgradeUrl() {
		return apkUpgradeUrl;
	}

	public void setApkUpgradeUrl(String apkUpgradeUrl) {
		this.apkUpgradeUrl = apkUpgradeUrl;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public Integer getLoadType() {
		return loadType;
	}

	public void setLoadType(Integer loadType) {
		this.loadType = loadType;
	}

}
