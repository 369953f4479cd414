/*
 * Holds who an ApiTask speaks for. The Android context and the app are fixed at construction,
 * while the user can be swapped later through setUser, so a single config can follow a change of
 * login.
 */
package com.telvovex.lib.common.config;

import android.content.Context;

import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;

/** Who an ApiTask speaks for: the Android context, the app and the user. */
public class ClientConfig {

	private final Context context;
	private final KSAppEntity app;
	/**
	 * The only mutable field. It may be null, as when PropertiesLibrary finds no registered SDK
	 * context and builds the config without a user.
	 */
	private KSUserEntity user;

	public ClientConfig(Context context, KSAppEntity app, KSUserEntity user) {
		this.context = context;
		this.app = app;
		this.user = user;
	}

	public Context getContext() {
		return context;
	}

	public KSAppEntity getApp() {
		return app;
	}

	public KSUserEntity getUser() {
		return user;
	}

	public void setUser(KSUserEntity user) {
		this.user = user;
	}
}
