/*
 * Checks the exit confirmation's paths that do not exit. showExit calls noxExit with a callback
 * that stores the NoxEvent, idles so the "nox_exit" DialogFragment is added, and returns that
 * dialog. The cancel button and the back key each answer code 1 and close the dialog, and the
 * user's access token stays in place.
 */
package com.telvovex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.view.KeyEvent;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The exit confirm left without exiting (confirm = 0 is in PlatformTest): cancel and back answer 1, the user stays. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest extends SdkTestSupport {

	private DialogFragment showExit(AtomicReference<NoxEvent<KSAppEntity>> answer) {
		platform.noxExit(answer::set);
		// idle(100) lets the posted fragment transaction commit before the lookup by tag.
		idle(100);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nox_exit");
		assertNotNull("exit dialog shown", dialog);
		return dialog;
	}

	@Test
	public void cancelAndBackAnswer1AndKeepTheUser() throws Exception {
		login();
		AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<>();
		showExit(answer).getDialog().findViewById(ResourceUtils.getId(activity, "btn_cancel")).performClick();
		assertEquals(1, awaitValue(answer).getCode());
		assertNull("dialog closed", activity.getFragmentManager().findFragmentByTag("nox_exit"));

		// The holder is cleared so awaitValue waits for the back key's answer rather than
		// rereading the cancel one.
		answer.set(null);
		showExit(answer).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, awaitValue(answer).getCode());
		assertNotNull("still signed in", platform.getPayContext().getUser().getAccessToken());
	}
}
