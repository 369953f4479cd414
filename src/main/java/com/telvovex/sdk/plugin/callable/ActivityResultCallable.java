/*
 * Captures one activity result. On run, it forwards the request code, the result code and the
 * data, unchanged, to the life plugin taken from the context at that moment.
 */
package com.telvovex.sdk.plugin.callable;

import android.content.Intent;

import com.telvovex.sdk.noxpay.NoxPayContext;

/**
 * Hands the game Activity's result to the life plugin.
 */
public class ActivityResultCallable {

	private final NoxPayContext context;
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ActivityResultCallable(NoxPayContext context, int requestCode, int resultCode, Intent data) {
		this.context = context;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public void run() {
		context.getLifePlugin().onActivityResult(requestCode, resultCode, data);
	}
}
