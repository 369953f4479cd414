/*
 * Bundles the app, device, user and role entities with sign method, version, channel and a content
 * string in one object; it only holds references and does no encryption itself.
 */
package com.nox.client.entity;

/** The envelope of every request: app, device, user, role and the (encrypted) content. */
public class KSBodyEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer signMethod;
	/**
	 * Nested entities print through their own toString, so this envelope's text embeds
	 * app=KSAppEntity [...], and like the outer object each nested one leaves out its sign.
	 */
	private KSAppEntity app;
	private KSDeviceEntity device;
	private String version;
	/**
	 * This channelNum is separate from app.channelNum, and nothing copies one to the other.
	 */
	private String channelNum;
	private KSUserEntity user;
	private KSUserRoleEntity userRole;
	private String contentBody;

	public Integer getSignMethod() {
		return signMethod;
	}

	public void setSignMethod(Integer signMethod) {
		this.signMethod = signMethod;
	}

	public KSAppEntity getApp() {
		return app;
	}

	public void setApp(KSAppEntity app) {
		this.app = app;
	}

	public KSDeviceEntity getDevice() {
		return device;
	}

	public void setDevice(KSDeviceEntity device) {
		this.device = device;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public KSUserEntity getUser() {
		return user;
	}

	public void setUser(KSUserEntity user) {
		this.user = user;
	}

	public KSUserRoleEntity getUserRole() {
		return userRole;
	}

	public void setUserRole(KSUserRoleEntity userRole) {
		this.userRole = userRole;
	}

	public String getContentBody() {
		return contentBody;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}

}
