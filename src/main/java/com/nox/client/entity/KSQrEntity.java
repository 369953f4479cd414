/*
 * Carries whether QR activation is on, plus its description text; getIsActive and isActive both
 * read the same boolean, which is false until set.
 */
package com.nox.client.entity;

/** QR activation state of the user centre. */
public class KSQrEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private boolean isActive;
	private String actDesc;

	public boolean getIsActive() {
		return isActive;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

}
