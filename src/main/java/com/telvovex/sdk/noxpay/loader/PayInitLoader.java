package com.telvovex.sdk.noxpay.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvovex.sdk.noxpay.model.PayInitInfo;

/**
 * Keeps the last pay init config the server gave (SharedPreferences "nox_pay_init").
 */
public class PayInitLoader {

	private final SharedPreferences prefs;

	public PayInitLoader(Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences("nox_pay_init", Context.MODE_PRIVATE);
	}

	public void save(PayInitInfo info) {
		prefs.edit().putString("config", info.getConfig()).apply();
	}

	/** The last config kept, or null. */
	public String getConfig() {
		return prefs.getString("config", null);
	}
}
