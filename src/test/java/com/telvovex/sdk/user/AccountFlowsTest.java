/*
 * Drives the register, find-password and bind-phone flows through the SDK's screens and checks
 * each outcome against the test server's records. Each screen test follows the same order:
 * initSdk, then noxLogin so the SDK starts its activity, then openScreen before any click or type,
 * because the view helpers search the current screen. SMS codes are read back from the server with
 * smsCode after btn_code or btn_next asks for one. The bind test calls the UserManager requests
 * that the guide's bind page would send.
 */
package com.telvovex.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnBindTelListener;
import com.telvovex.sdk.user.callback.BindCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs "SDK sign-in" 2-4: register (phone + SMS code, user name), find password, bind phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends UserTestSupport {

	@Test
	public void registerByPhoneWithSmsCodeLogsIn() throws Exception {
		initSdk();
		// noxLogin comes before openScreen because the login request is what makes the SDK start
		// the activity that openScreen waits for and brings up; the listener's event lands in
		// answer.
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();
		click("btn_register");
		type("et_tel", "13800000001");
		click("btn_code");
		// smsCode waits until the server has recorded a code for this phone, so the click on
		// btn_code must come first.
		type("et_code", smsCode("13800000001"));
		type("et_pass", "phonepass1");
		click("btn_finish");
		NoxEvent<KSUserEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		// The server is asked for the user behind the SDK's current access token, which ties the
		// session to the newly registered phone rather than relying on the event alone.
		JSONObject user = server.userByToken(userManager().getUser().getAccessToken());
		assertEquals("13800000001", user.getString("telephone"));
		assertEquals(user.getString("uid"), event.getObject().getUid());
	}

	@Test
	public void registerByUserNameLogsInAndSavesTheNameAccountWithoutAPhone() throws Exception {
		// The phone is registered on the server before initSdk so that the screen's registration
		// of the same phone is refused.
		registerPhone("13800000009", "takenpass1");
		initSdk();
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();
		click("btn_register");
		// a phone registration refused for a taken phone leaves its phone to no other account
		type("et_tel", "13800000009");
		click("btn_code");
		type("et_code", smsCode("13800000009"));
		type("et_pass", "phonepass1");
		click("btn_finish");
		assertEquals("该手机号已注册", shownError());
		// After the refusal the form stays open, so the user-name tab is used on the same register
		// screen.
		click("tb_name");
		type("et_name", "swordsman01");
		type("et_pass", "namepass1");
		click("btn_finish");
		NoxEvent<KSUserEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		assertEquals("swordsman01", server.userByToken(userManager().getUser().getAccessToken()).getString("userName"));
		// The cached user is written after the login answers, so await polls until it carries the
		// name; the null telephone shows the refused phone was not attached to it.
		assertTrue("saved under its name for auto-login", await(() -> userManager().getCachedUser() != null
				&& "swordsman01".equals(userManager().getCachedUser().getUserName())));
		assertNull(userManager().getCachedUser().getTelephone());
	}

	@Test
	public void findPasswordSetsTheNewPassword() throws Exception {
		registerPhone("13800000002", "oldpass12");
		initSdk();
		noxLogin();
		openScreen();
		click("btn_find_password");
		type("et_tel", "13800000002");
		click("btn_next");
		type("et_code", smsCode("13800000002"));
		type("et_pass", "newpass34");
		click("btn_finish");
		// Lets the reset request finish before the two logins are tried.
		idle(1500);
		// The old password now fails with 1115 and the new one logs in with 0.
		assertEquals(1115, login("13800000002", "oldpass12").getCode());
		assertEquals(0, login("13800000002", "newpass34").getCode());
	}

	@Test
	public void bindTelGuidesAUserWithoutPhoneAndRefusesOneWithPhone() throws Exception {
		login();
		// The bind guide is shown over the host activity, not a newly started SDK activity, so
		// find must search activity.
		screen = activity;
		final AtomicReference<NoxEvent<KSUserEntity>> answer = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxBindTel("绑定手机可找回密码", new OnBindTelListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				answer.set(event);
			}
		});
		assertNotNull("the bind guide", find("btn_bind"));
		// Showing the guide alone has not called the listener.
		assertNull(answer.get());

		// what the guide's bind page submits: an SMS code for the phone, then the bind
		final AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>> sent = new AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>>();
		// The same entity goes through both requests: first with only the telephone to get a code,
		// then with the code added for the bind.
		com.nox.client.entity.KSUserEntity phone = new com.nox.client.entity.KSUserEntity();
		phone.setTelephone("13800000003");
		userManager().sendPhoneCode(phone, new PhoneCheckCallback() {
			public void finish(ApiResponse<com.nox.client.entity.KSUserEntity> r) {
				sent.set(r);
			}
		});
		assertEquals(0, awaitValue(sent).getCode());
		phone.setDynamicCode(smsCode("13800000003"));
		final AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>> bound = new AtomicReference<ApiResponse<com.nox.client.entity.KSUserEntity>>();
		userManager().submitTelephoneBind(phone, new BindCallback() {
			public void finish(ApiResponse<com.nox.client.entity.KSUserEntity> r) {
				bound.set(r);
			}
		});
		assertEquals(0, awaitValue(bound).getCode());
		// Both the SDK's in-memory user and the server's record now carry the phone.
		assertEquals("13800000003", userManager().getUser().getTelephone());
		assertEquals("13800000003", server.userByToken(userManager().getUser().getAccessToken()).getString("telephone"));

		final AtomicReference<NoxEvent<KSUserEntity>> again = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxBindTel("绑定手机可找回密码", new OnBindTelListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				again.set(event);
			}
		});
		// A second noxBindTel, now for a user who has a phone, answers with 1142 and that user's
		// telephone without any screen steps from the test.
		assertEquals(1142, awaitValue(again).getCode());
		assertEquals("13800000003", again.get().getObject().getTelephone());
	}
}
