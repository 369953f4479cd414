/*
 * Holds one event line as ten plain strings with getters and setters; status and codes are text,
 * so nothing here checks or converts them.
 */
package com.nox.client.entity;

/** One event line sent to the event log (bcode = event code). */
public class KSLogEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String module;
	private String lanip;
	/**
	 * mac and version repeat values the device entity and the envelope also hold, and nothing here
	 * copies them across.
	 */
	private String mac;
	private String uid;
	private String tfile;
	private String version;
	private String status;
	private String action;
	private String message;
	/**
	 * The base toString lists these as action, bcode, lanip, mac, message, module, status, tfile,
	 * uid, version, so the line text does not follow declaration order.
	 */
	private String bcode;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getLanip() {
		return lanip;
	}

	public void setLanip(String lanip) {
		this.lanip = lanip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTfile() {
		return tfile;
	}

	public void setTfile(String tfile) {
		this.tfile = tfile;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBcode() {
		return bcode;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}

}
