package com.telvovex.sdk.plugin.third;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.common.init.IInitPlugin;
import com.telvovex.sdk.plugin.common.life.ILifePlugin;
import com.telvovex.sdk.plugin.common.log.IGameLogPlugin;
import com.telvovex.sdk.plugin.common.payment.IPaymentPlugin;
import com.telvovex.sdk.plugin.common.user.IUserPlugin;
import com.telvovex.sdk.utils.Logger;

/**
 * Puts a third party's plugins in place of the defaults. A game names them in its manifest's
 * application meta-data (nox_plugin_init, nox_plugin_user, nox_plugin_life, nox_plugin_payment,
 * nox_plugin_gamelog = class name with a public no-argument constructor). A slot without an entry,
 * or whose class can't be made, keeps its default.
 */
public class PluginInjector {

	public static void doInjector(NoxPayContext context) {
		Bundle meta = readMetaData(context.getHostContext());
		if (meta == null) {
			return;
		}
		IInitPlugin init = create(meta, "nox_plugin_init", IInitPlugin.class);
		if (init != null) context.setInitPlugin(init);
		IUserPlugin user = create(meta, "nox_plugin_user", IUserPlugin.class);
		if (user != null) context.setUserPlugin(user);
		ILifePlugin life = create(meta, "nox_plugin_life", ILifePlugin.class);
		if (life != null) context.setLifePlugin(life);
		IPaymentPlugin payment = create(meta, "nox_plugin_payment", IPaymentPlugin.class);
		if (payment != null) context.setPaymentPlugin(payment);
		IGameLogPlugin gameLog = create(meta, "nox_plugin_gamelog", IGameLogPlugin.class);
		if (gameLog != null) context.setGameLogPlugin(gameLog);
	}

	private static Bundle readMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> T create(Bundle meta, String key, Class<T> type) {
		String className = meta.getString(key);
		if (className == null || className.length() == 0) {
			return null;
		}
		try {
			Object plugin = Class.forName(className).newInstance();
			return type.isInstance(plugin) ? type.cast(plugin) : null;
		} catch (Exception e) {
			Logger.warn("PluginInjector", "plugin " + className + " not loaded: " + e);
			return null;
		}
	}
}
