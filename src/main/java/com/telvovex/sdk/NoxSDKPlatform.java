/*
 * Groups the game-facing calls into setup (init, getStatus, getLogAgent), account (login, switch,
 * logout, phone binding, user center), payment (consume), role (create, entry, game info) and the
 * Activity's lifecycle hooks. The calls that answer asynchronously take a listener. noxPause,
 * noxResume, noxDestroy and noxActivityResult are forwarding hooks that have no answer.
 */
package com.telvovex.sdk;

import android.content.Context;
import android.content.Intent;

import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.OnBindTelListener;
import com.telvovex.sdk.export.listener.OnConsumeListener;
import com.telvovex.sdk.export.listener.OnCreateRoleListener;
import com.telvovex.sdk.export.listener.OnEntryListener;
import com.telvovex.sdk.export.listener.OnExitListener;
import com.telvovex.sdk.export.listener.OnInitListener;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.sdk.export.listener.OnLogoutListener;

/**
 * The SDK's public API, as a game calls it. init must run first (with an Activity); every answer
 * comes back through the given listener.
 */
public interface NoxSDKPlatform {

	/**
	 * Takes a plain Context, but the contract above requires an Activity to be passed.
	 */
	void init(KSAppEntity entity, Context context, OnInitListener listener);

	int getStatus();

	INoxLogAgent getLogAgent();

	void noxLogin(OnLoginListener listener);

	/**
	 * Overload with a user entity the game supplies; the other login takes no user.
	 */
	void noxLogin(KSUserEntity userEntity, OnLoginListener listener);

	void noxSwitchAccount(KSUserEntity userEntity, OnLoginListener listener);

	void noxLogout(OnLogoutListener listener);

	void noxDirectLogout(OnLogoutListener listener);

	boolean noxCheckLogin();

	void noxBindTel(String phoneNumber, OnBindTelListener listener);

	void registerLogoutListener(OnLogoutListener listener);

	void noxUserCenter();

	void noxConsume(KSConsumeEntity entity, OnConsumeListener listener);

	/**
	 * Consume overload that also carries the role the purchase is made for.
	 */
	void noxConsume(KSConsumeEntity entity, KSUserRoleEntity roleInfoEntity, OnConsumeListener listener);

	void noxCreateRole(KSUserRoleEntity entity, OnCreateRoleListener listener);

	void noxEntryGame(KSUserRoleEntity entity, OnEntryListener listener);

	/**
	 * Every value is passed as a String, including grade, server id and game coins.
	 */
	void noxSendGameInfo(String roleId, String roleName, String roleGrade, String serverId, String serverName,
			String corporationName, String gameCoins);

	void noxExit(OnExitListener listener);

	void noxPause();

	void noxResume();

	void noxDestroy();

	/**
	 * Takes the same three arguments as Activity.onActivityResult, so the game can hand them on
	 * unchanged.
	 */
	void noxActivityResult(int requestCode, int resultCode, Intent data);
}
