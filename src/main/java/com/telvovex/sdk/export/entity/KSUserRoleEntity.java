package com.telvovex.sdk.export.entity;

/**
 * A game role (server, zone, role, grade...). PluginUtils copies it to the SDK's role entity by field name.
 */
public class KSUserRoleEntity {

	private String userId;
	private String serverId;
	private String serverName;
	private String zoneId;
	private String zoneName;
	private String roleId;
	private String roleName;
	private String roleGrade;
	private String gender;
	private String vip;
	private String professionId;
	private String professionName;
	private String partyId;
	private String partyName;
	private Long roleCreateTime;
	private String power;
	private String balanceId;
	private String balanceName;
	private String balance;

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

	@Override
	public String toString() {
		return "KSUserRoleEntity{" + "userId=" + userId + ", " + "serverId=" + serverId + ", " + "serverName=" + serverName + ", " + "zoneId=" + zoneId + ", " + "zoneName=" + zoneName + ", " + "roleId=" + roleId + ", " + "roleName=" + roleName + ", " + "roleGrade=" + roleGrade + ", " + "gender=" + gender + ", " + "vip=" + vip + ", " + "professionId=" + professionId + ", " + "professionName=" + professionName + ", " + "partyId=" + partyId + ", " + "partyName=" + partyName + ", " + "roleCreateTime=" + roleCreateTime + ", " + "power=" + power + ", " + "balanceId=" + balanceId + ", " + "balanceName=" + balanceName + ", " + "balance=" + balance + "}";
	}
}
