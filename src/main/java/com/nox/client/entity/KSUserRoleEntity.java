/*
 * Describes the game role in use as a plain bean of Strings plus a Long creation time; each field
 * is read and replaced unchanged by its getter and setter. Its field names and types match the
 * role part of KSPointLogEntity, so a role can be copied into a log record one field at a time. No
 * field is derived or validated here, and every field stays null until set.
 */
package com.nox.client.entity;

/** The game role the player is using (server, zone, grade, party...). */
public class KSUserRoleEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * userId is a String, and no format is checked.
	 */
	private String userId;
	/**
	 * Server and zone each pair an id with a display name; because the id and the name are set
	 * separately, they can disagree.
	 */
	private String serverId;
	private String serverName;
	private String zoneId;
	private String zoneName;
	/**
	 * roleGrade is text, so comparing grades numerically needs parsing first; for example, "10"
	 * sorts before "9" as a String.
	 */
	private String roleId;
	private String roleName;
	private String roleGrade;
	/**
	 * gender is free text here, with no fixed set of values.
	 */
	private String gender;
	/**
	 * Profession and profession role each come as an id and a name, four Strings in all, with no
	 * check that they belong together.
	 */
	private String professionId;
	private String professionName;
	private String professionRoleId;
	private String professionRoleName;
	/**
	 * vip is a String, so numeric use needs parsing.
	 */
	private String vip;
	/**
	 * Party id, party name, party role id and party role name are four independent Strings.
	 */
	private String partyId;
	private String partyName;
	private String partyRoleId;
	private String partyRoleName;
	/**
	 * power is text, so "900" compares greater than "1000" as a String; parse it before ranking.
	 */
	private String power;
	/**
	 * friendList and rankingList are single Strings; any item separator or encoding belongs to the
	 * code that builds them.
	 */
	private String friendList;
	private String rankingList;
	/**
	 * Up to three balances, each an id, a name and an amount in text; an unused slot simply stays
	 * null.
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
	 * Boxed Long, so null means no creation time, and unboxing it into a long throws
	 * NullPointerException; no epoch unit is fixed here.
	 */
	private Long roleCreateTime;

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

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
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

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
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

	/**
	 * Returns null when setRoleCreateTime was never called or was given null.
	 */
	public Long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(Long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

}
