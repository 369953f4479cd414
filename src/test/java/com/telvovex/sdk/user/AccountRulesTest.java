/*
 * Calls the UserManager's SMS-code, register, phone-check and profile requests directly and checks
 * the codes the server answers with. Answer collects any of these callbacks' responses so
 * awaitValue can wait on it, and phone builds the request entity each call takes.
 */
package com.telvovex.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.ProfileCallback;
import com.telvovex.sdk.user.callback.RegisterCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The rules the sign-in jobs rest on: SMS codes, registered phones, expired tokens. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends UserTestSupport {

	/**
	 * One holder serves all three callback types because each hands back an ApiResponse of the
	 * client entity; finish just stores it for awaitValue.
	 */
	private static class Answer extends AtomicReference<ApiResponse<KSUserEntity>> implements RegisterCallback, PhoneCheckCallback, ProfileCallback {
		public void finish(ApiResponse<KSUserEntity> response) {
			set(response);
		}
	}

	/**
	 * Null code or password are passed where a request needs only the telephone.
	 */
	private static KSUserEntity phone(String telephone, String code, String password) {
		KSUserEntity user = new KSUserEntity();
		user.setTelephone(telephone);
		user.setDynamicCode(code);
		user.setPassword(password);
		return user;
	}

	@Test
	public void registerNeedsTheSentCodeAndAFreePhone() throws Exception {
		initSdk();
		Answer sent = new Answer();
		userManager().sendPhoneCode(phone("13800000010", null, null), sent);
		assertEquals(0, awaitValue(sent).getCode());

		Answer wrongCode = new Answer();
		// The wrong code is chosen to differ from the sent one: if the server sent 000000 the test
		// submits 111111, otherwise it submits 000000.
		userManager().submitRegister(phone("13800000010", "000000".equals(smsCode("13800000010")) ? "111111" : "000000", "phonepass1"), wrongCode);
		assertEquals(1304, awaitValue(wrongCode).getCode());
		assertEquals("验证码错误", wrongCode.get().getMessage());

		registerPhone("13800000011", "phonepass1");
		Answer exists = new Answer();
		userManager().checkPhone(phone("13800000011", null, null), exists);
		// checkPhone answers 1490 for the phone registered just above and 1491 for one never
		// registered.
		assertEquals(1490, awaitValue(exists).getCode());
		Answer free = new Answer();
		userManager().checkPhone(phone("13800000012", null, null), free);
		assertEquals(1491, awaitValue(free).getCode());
	}

	@Test
	public void expiredAccessTokenIsRenewedWithTheSavedUserAndTheCallReplayed() throws Exception {
		com.telvovex.sdk.export.entity.KSUserEntity user = login();
		// the server forgets the session (e.g. it expired)
		server.tokens.clear();

		Answer profile = new Answer();
		// fetchProfile meets a token the server no longer knows; the assertions require that it
		// still succeeds for the same uid and that the SDK now holds a different access token,
		// which the server maps back to that uid.
		userManager().fetchProfile(profile);
		assertEquals(0, awaitValue(profile).getCode());
		assertEquals(user.getUid(), profile.get().getData().getUid());
		assertNotEquals(user.getAccessToken(), userManager().getUser().getAccessToken());
		assertEquals(user.getUid(), server.userByToken(userManager().getUser().getAccessToken()).getString("uid"));
	}
}
