/*
 * Holds one message with its id, title, content, link, time, type and read flag, plus paging
 * numbers, all as boxed or string values behind plain accessors.
 */
package com.nox.client.entity;

/** A news/message of the user centre. */
public class KSAppMsgEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer pageNum;
	private Integer pageSize;
	private String msgId;
	private String msgTitle;
	private String msgContent;
	private String msgUrl;
	/**
	 * A Long, not a Date, so the base toString prints the number itself with no time-zone
	 * formatting.
	 */
	private Long createTime;
	/**
	 * msgType and isRead are Integer codes with no values defined here; the base toString sorts
	 * msgTitle before msgType because i comes before y.
	 */
	private Integer msgType;
	private Integer isRead;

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

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

}
