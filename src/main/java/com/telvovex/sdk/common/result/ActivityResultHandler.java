package com.telvovex.sdk.common.result;

import android.content.Intent;

/** Receives the host Activity's onActivityResult (pay channels that open another app). */
public interface ActivityResultHandler {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
