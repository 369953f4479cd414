/*
 * Carries one held discount plus paging numbers and an order id, each a nullable boxed value or
 * String behind plain accessors; the base toString prints any null as the text null.
 */
package com.nox.client.entity;

/** A discount the user holds (discountRate "8.5" = 85%). */
public class KSAppActiveDiscountUserEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer pageNum;
	private Integer pageSize;
	private String orderId;
	/**
	 * Kept as text, so nothing is parsed or rounded here; the base toString puts it after disRule,
	 * because the capitals in disKey, disName and disRule sort before the lowercase c.
	 */
	private String discountRate;
	private String disKey;
	private String disName;
	/**
	 * Long, not Date, so the base toString prints the raw number, not a formatted time.
	 */
	private Long startTime;
	private Long endTime;
	private String disRule;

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

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getDisKey() {
		return disKey;
	}

	public void setDisKey(String disKey) {
		this.disKey = disKey;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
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

	public String getDisRule() {
		return disRule;
	}

	public void setDisRule(String disRule) {
		this.disRule = disRule;
	}

}
