/*
 * Drives the SDK's modify-password dialog and QR download page through Robolectric. Each test
 * calls an SDK entry point, takes the activity intent it queued, builds that NoxActivity, and then
 * clicks views it finds by resource name. It then checks the screen, the latest toast and the
 * records the server object holds. The nox field is set by startedActivity and read by submit and
 * openModifyPass, so an activity must be started before either helper runs. Password form errors
 * are read from the error-prompt fragment, and a change is confirmed by logging in again with each
 * password.
 */
package com.telvovex.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.share.ui.session.QrSession;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.share.ui.view.QrDownloadFragment;
import com.telvovex.sdk.share.ui.widget.prompt.WeakErrorPrompt;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Modify password (the user centre's rl_pass -> ShareLauncher.share) and the QR download page (QrSession). */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndQrTest extends SdkTestSupport {

	/**
	 * Activity built by the latest startedActivity call; it stays null until then.
	 */
	private NoxActivity nox;

	/**
	 * Tests find SDK views by string name, so every lookup resolves the id through ResourceUtils
	 * against the support class's activity.
	 */
	private int id(String name) {
		return ResourceUtils.getId(activity, name);
	}

	private NoxActivity startedActivity() {
		// Takes the next intent queued on the application and consumes it, so a second call sees
		// the following launch or fails the assertion.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("SDK activity started", intent);
		// setup() creates, starts and resumes the activity, so its fragment and views exist before
		// the caller looks for them.
		return nox = Robolectric.buildActivity(NoxActivity.class, intent).setup().get();
	}

	/** Fills the form, submits, and returns the error prompt shown (or null). */
	private String submit(ModifyPassDialog dialog, String oldPass, String newPass) {
		View v = dialog.getView();
		((EditText) v.findViewById(id("et_old_pass"))).setText(oldPass);
		((EditText) v.findViewById(id("et_new_pass"))).setText(newPass);
		// The finish click starts validation; the await below polls until the validator reports it
		// can submit again before the prompt is read.
		v.findViewById(id("btn_finish")).performClick();
		await(() -> dialog.getValidator().canSubmit());
		// A missing prompt fragment, or one without a view, counts as no error, which is what a
		// successful submit returns.
		WeakErrorPrompt prompt = (WeakErrorPrompt) nox.getFragmentManager().findFragmentByTag("nox_error_prompt");
		if (prompt == null || prompt.getView() == null) return null;
		String error = ((TextView) prompt.getView().findViewById(id("tv_error"))).getText().toString();
		// The prompt is dismissed, and the tag is awaited until it clears, so the next submit
		// cannot read this same prompt again.
		prompt.dismissAllowingStateLoss();
		await(() -> nox.getFragmentManager().findFragmentByTag("nox_error_prompt") == null);
		return error;
	}

	/** Opens the user centre, waits for the profile, clicks rl_pass and returns the dialog. */
	private ModifyPassDialog openModifyPass() {
		// noxUserCenter queues the activity intent that startedActivity then picks up.
		platform.noxUserCenter();
		UserCenterFragment page = (UserCenterFragment) startedActivity().getFragmentManager().findFragmentById(id("fragment_root"));
		// Waits until the profile's user type has loaded before rl_pass is clicked, since the
		// dialog's fields differ for guests.
		assertTrue(await(() -> page.getModel().getUser().getUserType() != null));
		nox.findViewById(id("rl_pass")).performClick();
		// The dialog is added under its class name as its fragment tag.
		String tag = ModifyPassDialog.class.getName();
		assertTrue(await(() -> nox.getFragmentManager().findFragmentByTag(tag) != null));
		return (ModifyPassDialog) nox.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void modifyPasswordChecksTheFormThenChangesItOnTheServer() throws Exception {
		KSUserEntity user = login();
		ModifyPassDialog dialog = openModifyPass();
		// A regular logged-in user is shown the old-password field.
		assertEquals(View.VISIBLE, dialog.getView().findViewById(id("et_old_pass")).getVisibility());

		// The form is refused for an empty new password, a three-letter one under the length rule,
		// and a wrong old password; the dialog stays open after each refusal.
		assertEquals("请输入密码", submit(dialog, PASSWORD, ""));
		assertEquals("密码长度为6-16位", submit(dialog, PASSWORD, "abc"));
		assertEquals("原密码错误", submit(dialog, "wrong123", "newpass99"));
		assertTrue(dialog.isAdded());
		// A valid pair returns no prompt, the dialog closes and a success toast shows.
		submit(dialog, PASSWORD, "newpass99");
		assertTrue("dialog closed", await(() -> !dialog.isAdded()));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Reads the account name from the server's stored record, then logs in with each password:
		// the old one now gives a nonzero code and the new one gives 0.
		String name = server.users.get(user.getUid()).getString("userName");
		assertNotEquals(0, login(name, PASSWORD).getCode());
		assertEquals(0, login(name, "newpass99").getCode());
	}

	@Test
	public void guestSetsAPasswordWithoutTheOldOne() throws Exception {
		initSdk();
		// authorize returns a request_token, which the experience endpoint uses to generate a
		// guest account whose name, password and uid come back under transdata.
		JSONObject auth = new JSONObject(get("/sso/o2/authorize?client_id=" + APP_ID));
		JSONObject guest = new JSONObject(get("/sso/o2/experience?method=generate_user&request_token="
				+ auth.getString("request_token"))).getJSONObject("transdata");
		assertEquals(0, login(guest.getString("userName"), guest.getString("password")).getCode());
		ModifyPassDialog dialog = openModifyPass();
		// For a guest the old-password field is GONE, so an empty old password is accepted and the
		// server's stored password becomes the new one.
		assertEquals(View.GONE, dialog.getView().findViewById(id("et_old_pass")).getVisibility());
		assertEquals(null, submit(dialog, "", "guestpass1"));
		assertTrue("dialog closed", await(() -> !dialog.isAdded()));
		assertEquals("guestpass1", server.users.get(guest.getString("uid")).getString("password"));
	}

	@Test
	public void qrDownloadPageShowsTheServersCodeAndBackCloses() throws Exception {
		initSdk();
		// QrSession.start launches the SDK activity, which startedActivity then builds.
		QrSession.start(activity);
		startedActivity();
		// The fragment root holds QrDownloadFragment once the session has set it up.
		assertTrue(await(() -> nox.getFragmentManager().findFragmentById(id("fragment_root")) instanceof QrDownloadFragment));
		ImageView qr = (ImageView) nox.findViewById(id("iv_qrcode"));
		// A bitmap in the image, together with the /games/qr entry in the server's call log, shows
		// the code was fetched from the server.
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		assertTrue(server.calls.toString().contains("/games/qr"));
		assertEquals("扫码下载游戏", nox.getTitleView().getText().toString());
		// Back on this page finishes the activity.
		nox.findViewById(id("icon_back")).performClick();
		assertTrue(nox.isFinishing());
	}

	@Test
	public void qrPageTellsAndClosesWhenTheCodeCannotBeHad() throws Exception {
		initSdk();
		// The base URL is kept before the stop so the property can point the SDK at an address
		// that now refuses connections.
		String url = server.baseUrl();
		server.stop(); // requests are refused
		System.setProperty("telvovex.server.url", url);
		try {
			QrSession.start(activity);
			startedActivity();
			// With no code to show, the activity finishes itself and the load-failure toast is the
			// latest one.
			assertTrue(await(() -> nox.isFinishing()));
			assertEquals("二维码加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clearing the property in finally keeps the dead address from leaking into later
			// tests.
			System.clearProperty("telvovex.server.url");
		}
	}
}
