/*
 * Collects one analytics record as flat String fields that describe the device, the game and its
 * version, the player's role, the SDK and the action being logged. Five nested enums each wrap one
 * lowercase text value. Enum-typed setter overloads store that text in the same String field the
 * String setter fills, so both routes end in one value that the plain getter reads back. Apart
 * from that mapping, every getter returns its field unchanged and every setter replaces it.
 */
package com.nox.client.entity;

/** A point log (analytics action) with device, game, role and action fields. */
public class KSPointLogEntity extends KSBaseEntity {

	/**
	 * Pinned to 1L rather than computed from the class shape, so Java serialization keeps the same
	 * identifier when fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant carries the text stored in actionStatus; for example, setActionStatus(SUCCESS)
	 * leaves getActionStatus() returning "success".
	 */
	public enum NoxActionStatus {
		START("start"), SUCCESS("success"), FAILURE("failure"), CANCEL("cancel");
		/**
		 * Final and assigned once by the enum constructor, so the text for a constant cannot
		 * change at run time.
		 */
		private final String value;
		NoxActionStatus(String value) { this.value = value; }
		public String getActionStatus() { return value; }
	}

	/**
	 * Its single constant's text goes into actionType; the accessor is named getLogType, and
	 * setActionType(NoxActionType) reads it.
	 */
	public enum NoxActionType {
		SDK("sdk");
		private final String value;
		NoxActionType(String value) { this.value = value; }
		public String getLogType() { return value; }
	}

	/**
	 * Its single constant's text goes into logType through getLogAction, which
	 * setLogType(NoxLogType) calls.
	 */
	public enum NoxLogType {
		SDK("sdk");
		private final String value;
		NoxLogType(String value) { this.value = value; }
		public String getLogAction() { return value; }
	}

	/**
	 * Only Android is defined, and setPlatform(NoxPlatform.Android) stores "android"; other
	 * platforms can still be stored as text through setPlatform(String).
	 */
	public enum NoxPlatform {
		Android("android");
		private final String value;
		NoxPlatform(String value) { this.value = value; }
		public String getPlatform() { return value; }
	}

	/**
	 * Only Nox is defined; setSdkType(NoxSdkType) stores it as "nox" in sdkType.
	 */
	public enum NoxSdkType {
		Nox("nox");
		private final String value;
		NoxSdkType(String value) { this.value = value; }
		public String getSdkType() { return value; }
	}

	/**
	 * A null argument clears the field to null instead of throwing, because the ternary tests for
	 * null before it calls the accessor. A literal null passed to setActionStatus does not
	 * compile, since both this overload and the String overload accept it and neither is more
	 * specific; cast the null to pick one.
	 */
	public void setActionStatus(NoxActionStatus status) {
		this.actionStatus = status == null ? null : status.getActionStatus();
	}

	/**
	 * Stores the constant's getLogType text, so setActionType(NoxActionType.SDK) yields "sdk";
	 * null clears the field.
	 */
	public void setActionType(NoxActionType type) {
		this.actionType = type == null ? null : type.getLogType();
	}

	/**
	 * Same pattern: NoxLogType.SDK becomes "sdk" in logType, and null clears it.
	 */
	public void setLogType(NoxLogType type) {
		this.logType = type == null ? null : type.getLogAction();
	}

	/**
	 * Shares the platform field with setPlatform(String), so whichever is called last wins.
	 */
	public void setPlatform(NoxPlatform platform) {
		this.platform = platform == null ? null : platform.getPlatform();
	}

	/**
	 * Null-safe like the others; a later setSdkType(String) call overwrites what this stored.
	 */
	public void setSdkType(NoxSdkType type) {
		this.sdkType = type == null ? null : type.getSdkType();
	}

	/**
	 * stime is kept as text, unlike roleCreateTime, which is a Long; no format is enforced for it
	 * here.
	 */
	private String stime;
	/**
	 * Takes either enum text or any string; nothing checks that the value matches a NoxPlatform
	 * constant.
	 */
	private String platform;
	/**
	 * The device description fields from here through brand are free text with no format checks.
	 */
	private String mac;
	private String model;
	private String deviceVersion;
	private String imsi;
	private String imei;
	private String dpi;
	private String ip;
	private String product;
	private String device;
	private String board;
	private String manufacture;
	private String brand;
	/**
	 * Game package and version fields; versionCode is a String here, so numeric ordering needs
	 * parsing first.
	 */
	private String gameName;
	private String packageName;
	private String versionName;
	private String versionCode;
	/**
	 * Every field of KSUserRoleEntity, from userId through balance3 and roleCreateTime, appears
	 * here with the same name and type, so a role can be copied in field by field.
	 */
	private String userId;
	private String serverId;
	private String serverName;
	private String zoneId;
	private String zoneName;
	private String roleId;
	private String roleName;
	/**
	 * roleGrade, vip and power are Strings, so comparing them as numbers needs parsing first.
	 */
	private String roleGrade;
	private String gender;
	private String vip;
	/**
	 * Boxed Long: null means not set, and unboxing it into a long throws NullPointerException.
	 */
	private Long roleCreateTime;
	private String power;
	private String professionId;
	private String professionName;
	private String professionRoleId;
	private String professionRoleName;
	private String partyId;
	private String partyName;
	private String partyRoleId;
	private String partyRoleName;
	/**
	 * Each list is held as one String; any separator or encoding is up to whoever fills it.
	 */
	private String friendList;
	private String rankingList;
	/**
	 * Three currency slots, each made of an id, a name and an amount; the amount is stored as the
	 * given text, with no numeric parsing.
	 */
	private String balanceId;
	private String balanceName;
	private String balance;
	private String balanceId2;
	private String balanceName2;
	private String balance2;
	private String balanceId3;
	private String balanceName3;
	private String balance3;
	/**
	 * App and SDK identity fields, all plain text.
	 */
	private String appId;
	private String sdkVersionCode;
	private String sdkVersionName;
	private String channelNum;
	private String sdkUid;
	/**
	 * sdkType, logType, actionType and actionStatus can each be filled through either setter
	 * overload.
	 */
	private String sdkType;
	private String logType;
	private String actionType;
	/**
	 * Action group, action and sub-action each pair an id with a name; nothing enforces that both
	 * halves are set.
	 */
	private String actionGroup;
	private String actionGroupName;
	private String actionId;
	private String action;
	private String subActionId;
	private String subAction;
	private String actionStatus;
	/**
	 * actionMessage through actionAfter hold free-form details of the action; actionBefore and
	 * actionAfter are separate Strings, and no link between them is checked.
	 */
	private String actionMessage;
	private String actionCategory;
	private String actionKey;
	private String actionValue;
	private String actionResult;
	private String actionBefore;
	private String actionAfter;

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	/**
	 * Returns the stored text whichever setter filled it, so a value set through
	 * NoxPlatform.Android reads back as "android".
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * Accepts any text, including values that NoxPlatform does not define.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getManufacture() {
		return manufacture;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleGrade() {
		return roleGrade;
	}

	public void setRoleGrade(String roleGrade) {
		this.roleGrade = roleGrade;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * May return null when no creation time was set.
	 */
	public Long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(Long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getProfessionId() {
		return professionId;
	}

	public void setProfessionId(String professionId) {
		this.professionId = professionId;
	}

	public String getProfessionName() {
		return professionName;
	}

	public void setProfessionName(String professionName) {
		this.professionName = professionName;
	}

	public String getProfessionRoleId() {
		return professionRoleId;
	}

	public void setProfessionRoleId(String professionRoleId) {
		this.professionRoleId = professionRoleId;
	}

	public String getProfessionRoleName() {
		return professionRoleName;
	}

	public void setProfessionRoleName(String professionRoleName) {
		this.professionRoleName = professionRoleName;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getPartyRoleId() {
		return partyRoleId;
	}

	public void setPartyRoleId(String partyRoleId) {
		this.partyRoleId = partyRoleId;
	}

	public String getPartyRoleName() {
		return partyRoleName;
	}

	public void setPartyRoleName(String partyRoleName) {
		this.partyRoleName = partyRoleName;
	}

	public String getFriendList() {
		return friendList;
	}

	public void setFriendList(String friendList) {
		this.friendList = friendList;
	}

	public String getRankingList() {
		return rankingList;
	}

	public void setRankingList(String rankingList) {
		this.rankingList = rankingList;
	}

	public String getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
	}

	public String getBalanceName() {
		return balanceName;
	}

	public void setBalanceName(String balanceName) {
		this.balanceName = balanceName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalanceId2() {
		return balanceId2;
	}

	public void setBalanceId2(String balanceId2) {
		this.balanceId2 = balanceId2;
	}

	public String getBalanceName2() {
		return balanceName2;
	}

	public void setBalanceName2(String balanceName2) {
		this.balanceName2 = balanceName2;
	}

	public String getBalance2() {
		return balance2;
	}

	public void setBalance2(String balance2) {
		this.balance2 = balance2;
	}

	public String getBalanceId3() {
		return balanceId3;
	}

	public void setBalanceId3(String balanceId3) {
		this.balanceId3 = balanceId3;
	}

	public String getBalanceName3() {
		return balanceName3;
	}

	public void setBalanceName3(String balanceName3) {
		this.balanceName3 = balanceName3;
	}

	public String getBalance3() {
		return balance3;
	}

	public void setBalance3(String balance3) {
		this.balance3 = balance3;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSdkVersionCode() {
		return sdkVersionCode;
	}

	public void setSdkVersionCode(String sdkVersionCode) {
		this.sdkVersionCode = sdkVersionCode;
	}

	public String getSdkVersionName() {
		return sdkVersionName;
	}

	public void setSdkVersionName(String sdkVersionName) {
		this.sdkVersionName = sdkVersionName;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getSdkUid() {
		return sdkUid;
	}

	public void setSdkUid(String sdkUid) {
		this.sdkUid = sdkUid;
	}

	/**
	 * Returns "nox" after setSdkType(NoxSdkType.Nox), or whatever text setSdkType(String) stored
	 * last.
	 */
	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	/**
	 * Returns the text set through either setLogType overload; it is never converted back into a
	 * NoxLogType.
	 */
	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionGroup() {
		return actionGroup;
	}

	public void setActionGroup(String actionGroup) {
		this.actionGroup = actionGroup;
	}

	public String getActionGroupName() {
		return actionGroupName;
	}

	public void setActionGroupName(String actionGroupName) {
		this.actionGroupName = actionGroupName;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSubActionId() {
		return subActionId;
	}

	public void setSubActionId(String subActionId) {
		this.subActionId = subActionId;
	}

	public String getSubAction() {
		return subAction;
	}

	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}

	/**
	 * Returns the stored text, not a NoxActionStatus; mapping it back means comparing it against
	 * each constant's getActionStatus().
	 */
	public String getActionStatus() {
		return actionStatus;
	}

	/**
	 * Stores any text as given, so a value such as "Success", which differs in case from the enum
	 * text, is kept exactly as passed.
	 */
	public void setActionStatus(String actionStatus) {
		this.actionStatus = actionStatus;
	}

	public String getActionMessage() {
		return actionMessage;
	}

	public void setActionMessage(String actionMessage) {
		this.actionMessage = actionMessage;
	}

	public String getActionCategory() {
		return actionCategory;
	}

	public void setActionCategory(String actionCategory) {
		this.actionCategory = actionCategory;
	}

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public String getActionValue() {
		return actionValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public String getActionResult() {
		return actionResult;
	}

	public void setActionResult(String actionResult) {
		this.actionResult = actionResult;
	}

	public String getActionBefore() {
		return actionBefore;
	}

	public void setActionBefore(String actionBefore) {
		this.actionBefore = actionBefore;
	}

	public String getActionAfter() {
		return actionAfter;
	}

	public void setActionAfter(String actionAfter) {
		this.actionAfter = actionAfter;
	}

}
