/*
 * Holds one row of the user's order list as a plain bean: each getter returns its field unchanged
 * and each setter replaces it, with no validation or derived values. The paging fields sit on the
 * same type as the order data, so one instance can carry both a page request and an order's
 * details.
 */
package com.nox.client.entity;

/** One order of the user's order list. */
public class KSMyOrderEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * pageNum and pageSize are boxed, so null marks them unset; unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer pageNum;
	private Integer pageSize;
	private String uid;
	private String appIcon;
	private String appName;
	/**
	 * orderTime and goodsPrice are Long and orderStatus is an Integer; this class fixes no unit or
	 * code table for them.
	 */
	private Long orderTime;
	private String goodsTitle;
	private Long goodsPrice;
	private String orderId;
	private String orderNote;
	private Integer orderStatus;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Long orderTime) {
		this.orderTime = orderTime;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public Long getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(Long goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

}
