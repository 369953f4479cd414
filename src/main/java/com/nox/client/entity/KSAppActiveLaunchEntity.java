/*
 * Two text fields with plain accessors; with position set to top and actUrl unset, the base
 * toString gives KSAppActiveLaunchEntity [actUrl=null, position=top].
 */
package com.nox.client.entity;

/** An activity page shown after login. */
public class KSAppActiveLaunchEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String position;
	private String actUrl;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

}
