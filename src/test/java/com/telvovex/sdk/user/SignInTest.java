/*
 * Drives noxLogin through the SDK's login dialog, the guest fast-play button and the saved-user
 * prompt, and checks what the listener and the server record. The screen tests start the SDK, ask
 * for login so the SDK starts its activity, then bring that activity up with openScreen before
 * touching its views.
 */
package com.telvovex.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.user.callback.LoginCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Job "SDK sign-in" 1: noxLogin through the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends UserTestSupport {

	@Test
	public void loginDialogLogsInRegisteredUserAndRefusesWrongPassword() throws Exception {
		initSdk();
		String name = registerUser();
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();

		// Clicking with empty fields shows a form error and leaves the listener unanswered.
		click("btn_login");
		assertTrue("the form's error for an empty name", shownError().length() > 0);
		assertNull(answer.get());

		type("edit_user_name", name);
		type("edit_password", "wrong-password");
		click("btn_login");
		// Waits for the login request to come back, since the server's error text is only shown
		// after its answer.
		idle(1500);
		assertEquals("密码错误", shownError());
		assertNull(answer.get());
		assertTrue(!userManager().hasAccessToken());

		// The name field still holds the name typed above, so only the password is replaced.
		type("edit_password", PASSWORD);
		click("btn_login");
		NoxEvent<KSUserEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		assertNotNull(event.getObject().getUid());
		assertEquals(server.userByToken(event.getObject().getAccessToken()).getString("userName"), name);
	}

	@Test
	public void fastPlayCreatesAndLogsInGuest() throws Exception {
		initSdk();
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();
		click("btn_fast_play");
		NoxEvent<KSUserEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		JSONObject guest = server.userByToken(event.getObject().getAccessToken());
		// The server records the fast-play user with userType 12, and the event's uid matches that
		// record.
		assertEquals(12, guest.getInt("userType"));
		assertEquals(guest.getString("uid"), event.getObject().getUid());
	}

	@Test
	public void guestAutoLoginAnswersARefusedGuestCreation() {
		initSdk();
		// With a request token the server refuses, the guest creation fails; the callback must
		// still be answered, with 100203, and no access token kept.
		userManager().getUser().setRequestToken("rt_expired");
		final AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>> answer = new AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>>();
		userManager().autoLoginWithGuest(new LoginCallback() {
			public void finish(ApiResponse<com.nox.client.entity.KSUserEntity> result) {
				answer.set(result);
			}
		});
		assertEquals(100203, awaitValue(answer).getCode());
		assertTrue(!userManager().hasAccessToken());
	}

	@Test
	public void savedUserIsLoggedInByThePromptAndSwitchShowsTheDialog() throws Exception {
		// a login saves the user for auto login
		KSUserEntity first = login();

		// a new game start: the prompt logs the saved user in after its delay
		initSdk();
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();
		assertNotNull(find("tv_switch"));
		assertNull(answer.get());
		// Advances the main looper's clock by 3000 ms so the prompt's delayed login runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		NoxEvent<KSUserEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		assertEquals(first.getUid(), event.getObject().getUid());

		// "switch" on the prompt shows the login dialog instead
		initSdk();
		answer = noxLogin();
		openScreen();
		click("tv_switch");
		assertNotNull(find("edit_user_name"));
		// The same 3000 ms plus a further idle with no answer shows that clicking switch stopped
		// the delayed login.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		idle(500);
		assertNull(answer.get());
	}
}
