/*
 * Carries one held voucher with paging numbers and an order id, each a nullable boxed value or
 * string behind plain accessors; no check here ties the amounts or times together.
 */
package com.nox.client.entity;

/** A voucher the user holds (vcPrice coins off, minCoin least order). */
public class KSAppActiveVoucherUserEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer pageNum;
	private Integer pageSize;
	private String orderId;
	/**
	 * Amounts are Long and may be null; unboxing a null in arithmetic throws NullPointerException,
	 * so test before comparing an order with minCoin.
	 */
	private Long vcPrice;
	private String vcKey;
	private String vcName;
	private Long minCoin;
	/**
	 * Times are raw Long values printed as digits; the base toString orders the fields endTime,
	 * minCoin, orderId, pageNum, pageSize, startTime, vcKey, vcName, vcPrice, vcRule.
	 */
	private Long startTime;
	private Long endTime;
	private String vcRule;

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getVcPrice() {
		return vcPrice;
	}

	public void setVcPrice(Long vcPrice) {
		this.vcPrice = vcPrice;
	}

	public String getVcKey() {
		return vcKey;
	}

	public void setVcKey(String vcKey) {
		this.vcKey = vcKey;
	}

	public String getVcName() {
		return vcName;
	}

	public void setVcName(String vcName) {
		this.vcName = vcName;
	}

	public Long getMinCoin() {
		return minCoin;
	}

	public void setMinCoin(Long minCoin) {
		this.minCoin = minCoin;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getVcRule() {
		return vcRule;
	}

	public void setVcRule(String vcRule) {
		this.vcRule = vcRule;
	}

}
