/*
 * Holds one recharge order and the payment channel's answer for it as a plain bean; its getters
 * and setters pass values through unchanged, with no checks or derived values.
 */
package com.nox.client.entity;

/** A recharge (payment) order and its channel state; payedStatus 2 = paid. */
public class KSRechargeEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String orderId;
	/**
	 * payedOrder is a separate String from orderId, and nothing here ties the two together.
	 */
	private String payedOrder;
	private String note;
	/**
	 * payedType and payedStatus are boxed Integers, so a null status is distinct from any code;
	 * unboxing a null throws NullPointerException.
	 */
	private Integer payedType;
	private String extraA;
	private String extraB;
	private Integer payedStatus;
	/**
	 * payedTime and rechargeMoney are Long, and this class fixes no unit for either.
	 */
	private Long payedTime;
	private Long rechargeMoney;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayedOrder() {
		return payedOrder;
	}

	public void setPayedOrder(String payedOrder) {
		this.payedOrder = payedOrder;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getPayedType() {
		return payedType;
	}

	public void setPayedType(Integer payedType) {
		this.payedType = payedType;
	}

	public String getExtraA() {
		return extraA;
	}

	public void setExtraA(String extraA) {
		this.extraA = extraA;
	}

	public String getExtraB() {
		return extraB;
	}

	public void setExtraB(String extraB) {
		this.extraB = extraB;
	}

	public Integer getPayedStatus() {
		return payedStatus;
	}

	public void setPayedStatus(Integer payedStatus) {
		this.payedStatus = payedStatus;
	}

	public Long getPayedTime() {
		return payedTime;
	}

	public void setPayedTime(Long payedTime) {
		this.payedTime = payedTime;
	}

	public Long getRechargeMoney() {
		return rechargeMoney;
	}

	public void setRechargeMoney(Long rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}

}
