/*
 * Holds one deal with its row id, user and app, order, deal and recharge type codes and names,
 * amounts and creation time, using plain accessors only.
 */
package com.nox.client.entity;

/** One coin deal of the user (also kept in the local history table). */
public class KSDealLogEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * A nullable Integer, so an unset id is null, not 0.
	 */
	private Integer id;
	private String uid;
	private Long changeCoin;
	private String orderId;
	private Integer dealType;
	private String note;
	private String appId;
	/**
	 * The only Date field among these entities; the base toString formats it in Asia/Shanghai, so
	 * one instant gives the same text in any device zone, while the other entities' Long times
	 * print as raw digits.
	 */
	private java.util.Date createTime;
	private Long rechargeMoney;
	private String appName;
	private Integer rechargeType;
	private String rechargeTypeName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Long getChangeCoin() {
		return changeCoin;
	}

	public void setChangeCoin(Long changeCoin) {
		this.changeCoin = changeCoin;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getDealType() {
		return dealType;
	}

	public void setDealType(Integer dealType) {
		this.dealType = dealType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public java.util.Date getCreateTime() {
		return createTime;
	}

	/**
	 * The setter keeps the caller's Date object, so later changes to that object show up here.
	 */
	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public Long getRechargeMoney() {
		return rechargeMoney;
	}

	public void setRechargeMoney(Long rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Integer getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(Integer rechargeType) {
		this.rechargeType = rechargeType;
	}

	public String getRechargeTypeName() {
		return rechargeTypeName;
	}

	public void setRechargeTypeName(String rechargeTypeName) {
		this.rechargeTypeName = rechargeTypeName;
	}

}
