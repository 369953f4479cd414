/*
 * Carries one consume order, from goods details and amounts through status and payment to the
 * discount, voucher and exclusive-coin keys applied; the class only stores these values and
 * computes nothing from them.
 */
package com.nox.client.entity;

/** A consume order: goods, coins and the discount/voucher/exclusive coins applied. */
public class KSConsumeEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The base toString lists all twenty fields sorted by name, from consumeStatus, disKey,
	 * disRate and exKey through voucherKey and voucherPrice, so adding or renaming a field changes
	 * that text.
	 */
	private String orderId;
	private String goodsId;
	private String goodsTitle;
	private String goodsDesc;
	/**
	 * Money and coin amounts are nullable Long values; unboxing a null in arithmetic throws
	 * NullPointerException, and nothing here checks that goodsPrice, orderCoin, voucherPrice and
	 * rebateExCoin agree.
	 */
	private Long goodsPrice;
	private Long orderCoin;
	private Long payedMoney;
	/**
	 * consumeStatus and payedType are bare Integer codes with no constants in this class.
	 */
	private Integer consumeStatus;
	/**
	 * orderTime is a Long, so it prints as digits, unlike the Date in the deal log entity.
	 */
	private Long orderTime;
	private String uid;
	private String privateInfo;
	private String notifyUrl;
	private String exKey;
	private String disKey;
	/**
	 * Text, like the discount entity's discountRate, so the value is carried with no parsing or
	 * rounding.
	 */
	private String disRate;
	private String voucherKey;
	private Long voucherPrice;
	private Long rebateExCoin;
	private Integer payedType;
	private String rechargeOrderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public Long getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(Long goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public Long getOrderCoin() {
		return orderCoin;
	}

	public void setOrderCoin(Long orderCoin) {
		this.orderCoin = orderCoin;
	}

	public Long getPayedMoney() {
		return payedMoney;
	}

	public void setPayedMoney(Long payedMoney) {
		this.payedMoney = payedMoney;
	}

	public Integer getConsumeStatus() {
		return consumeStatus;
	}

	public void setConsumeStatus(Integer consumeStatus) {
		this.consumeStatus = consumeStatus;
	}

	public Long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Long orderTime) {
		this.orderTime = orderTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPrivateInfo() {
		return privateInfo;
	}

	public void setPrivateInfo(String privateInfo) {
		this.privateInfo = privateInfo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getExKey() {
		return exKey;
	}

	public void setExKey(String exKey) {
		this.exKey = exKey;
	}

	public String getDisKey() {
		return disKey;
	}

	public void setDisKey(String disKey) {
		this.disKey = disKey;
	}

	public String getDisRate() {
		return disRate;
	}

	public void setDisRate(String disRate) {
		this.disRate = disRate;
	}

	public String getVoucherKey() {
		return voucherKey;
	}

	public void setVoucherKey(String voucherKey) {
		this.voucherKey = voucherKey;
	}

	public Long getVoucherPrice() {
		return voucherPrice;
	}

	public void setVoucherPrice(Long voucherPrice) {
		this.voucherPrice = voucherPrice;
	}

	public Long getRebateExCoin() {
		return rebateExCoin;
	}

	public void setRebateExCoin(Long rebateExCoin) {
		this.rebateExCoin = rebateExCoin;
	}

	public Integer getPayedType() {
		return payedType;
	}

	public void setPayedType(Integer payedType) {
		this.payedType = payedType;
	}

	public String getRechargeOrderId() {
		return rechargeOrderId;
	}

	public void setRechargeOrderId(String rechargeOrderId) {
		this.rechargeOrderId = rechargeOrderId;
	}

}
