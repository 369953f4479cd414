/*
 * Holds a title, a target address and two image addresses as plain strings with getters and
 * setters, and adds no logic.
 */
package com.nox.client.entity;

/** An advert slot of the user centre. */
public class KSAppActiveUcAdEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String adTitle;
	private String adUrl;
	/**
	 * Both image fields are set independently and nothing here picks one; the base toString orders
	 * the fields adTitle, adUrl, horizontalImageUrl, verticalImageUrl.
	 */
	private String horizontalImageUrl;
	private String verticalImageUrl;

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getHorizontalImageUrl() {
		return horizontalImageUrl;
	}

	public void setHorizontalImageUrl(String horizontalImageUrl) {
		this.horizontalImageUrl = horizontalImageUrl;
	}

	public String getVerticalImageUrl() {
		return verticalImageUrl;
	}

	public void setVerticalImageUrl(String verticalImageUrl) {
		this.verticalImageUrl = verticalImageUrl;
	}

}
