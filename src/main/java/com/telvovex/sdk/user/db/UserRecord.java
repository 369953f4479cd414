package com.telvovex.sdk.user.db;

import com.nox.client.entity.KSUserEntity;

/**
 * One saved account row: the user and whether it may log in automatically (1) or not (0).
 */
public class UserRecord {

	private KSUserEntity user;
	private int autoLoginFlag;

	public UserRecord(KSUserEntity user, int autoLoginFlag) {
		this.user = user;
		this.autoLoginFlag = autoLoginFlag;
	}

	public KSUserEntity getUser() {
		return user;
	}

	public int getAutoLoginFlag() {
		return autoLoginFlag;
	}
}
