/*
 * The life callables call into this contract. createRole and enterGame take the client role
 * entity, exit answers through its callback, and onActivityResult receives an activity result's
 * three values as captured.
 */
package com.telvovex.sdk.plugin.common.life;

import android.content.Intent;

import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.user.callback.CreateRoleCallback;
import com.telvovex.sdk.user.callback.EnterGameCallback;
import com.telvovex.sdk.user.callback.ExitGameCallback;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * The game's life events: role created, game entered, exit, and activity results.
 */
public interface ILifePlugin {

	void setContextProxy(IPluginContextProxy proxy);

	void createRole(KSUserRoleEntity role, CreateRoleCallback callback);

	void enterGame(KSUserRoleEntity role, EnterGameCallback callback);

	void exit(ExitGameCallback callback);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
