package com.nox.client.entity;

/** Upgrade check request/answer: the version the server offers and whether it is forced. */
public class KSAppForceUpgradeEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/** forceUpgrade values: no upgrade, optional upgrade, forced upgrade (no skipping). */
	public static final Integer TYPE_NO_UPGRADE = 0;
	public static final Integer TYPE_NORMAL_UPGRADE = 1;
	public static final Integer TYPE_FORCE_UPGRADE = 2;
	/** gameType of a game published on the Nox platform. */
	public static final Integer GAME_TYPE_NOX = 1;

	private Integer forceUpgrade;
	private Integer versionCode;
	private String upgradeUrl;
	private String packageMD5;
	private String appId;
	private String channelNum;
	private Integer gameType;

	public Integer getForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(Integer forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getPackageMD5() {
		return packageMD5;
	}

	public void setPackageMD5(String packageMD5) {
		this.packageMD5 = packageMD5;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public Integer getGameType() {
		return gameType;
	}

	public void setGameType(Integer gameType) {
		this.gameType = gameType;
	}

}
