package com.nox.client.entity;

/** A counter of the user centre (e.g. unread messages). */
public class KSAppMsgUcEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/** businessType of the message box counter (unread news). */
	public static final Integer BUSINESS_TYPE_MSG_BOX = 4;

	private Integer businessType;
	private Integer msgCount;

	public Integer getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}

	public Integer getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(Integer msgCount) {
		this.msgCount = msgCount;
	}

}
