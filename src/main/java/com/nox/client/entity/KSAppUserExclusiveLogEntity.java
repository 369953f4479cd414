/*
 * Records one change with app id, key, deal type code and its display name, time and amount, plus
 * paging numbers, all behind plain accessors.
 */
package com.nox.client.entity;

/** One change of exclusive coins. */
public class KSAppUserExclusiveLogEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer pageNum;
	private Integer pageSize;
	private String appId;
	private String exKey;
	private String dealTypeName;
	private Long createTime;
	/**
	 * dealType and dealTypeName are set separately, and nothing here keeps the name in step with
	 * the code.
	 */
	private Integer dealType;
	/**
	 * A boxed Long, so a missing change is null, not 0; the base toString puts dealType before
	 * dealTypeName, the shorter name first.
	 */
	private Long changeExCoin;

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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getExKey() {
		return exKey;
	}

	public void setExKey(String exKey) {
		this.exKey = exKey;
	}

	public String getDealTypeName() {
		return dealTypeName;
	}

	public void setDealTypeName(String dealTypeName) {
		this.dealTypeName = dealTypeName;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getDealType() {
		return dealType;
	}

	public void setDealType(Integer dealType) {
		this.dealType = dealType;
	}

	public Long getChangeExCoin() {
		return changeExCoin;
	}

	public void setChangeExCoin(Long changeExCoin) {
		this.changeExCoin = changeExCoin;
	}

}
