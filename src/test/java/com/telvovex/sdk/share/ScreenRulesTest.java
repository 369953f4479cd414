/*
 * Checks the static rules the SDK screens call, without starting any activity. FormValidator
 * returns a message string for bad password, phone and code input and null for good input, and the
 * messages come from the application context's resources. TimeFormatter counts and clears unread
 * red-dot entries by business type, tells phone binding and guest status from a user entity, and
 * judges whether a string is a usable web URL.
 */
package com.telvovex.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.validation.FormValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The form and display rules the SDK screens rest on (modify password, bind phone, user centre). */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

	/**
	 * The application context supplies the string resources that the validators return.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void passwordRuleTellsWhyItRefuses() {
		// Five characters are too short and seventeen too long, giving the accepted range of 6 to
		// 16; a space is refused, and "abc123" (6 characters) passes with null.
		assertEquals("请输入密码", FormValidator.validatePassword(ctx, ""));
		assertEquals("密码长度为6-16位", FormValidator.validatePassword(ctx, "12345"));
		assertEquals("密码长度为6-16位", FormValidator.validatePassword(ctx, "12345678901234567"));
		assertEquals("密码不能包含空格", FormValidator.validatePassword(ctx, "abc 123"));
		assertNull(FormValidator.validatePassword(ctx, "abc123"));
	}

	@Test
	public void phoneAndCodeRules() {
		// A null phone gives the empty-input message and the ten-digit number starting with 2 is
		// refused, while checkTelephone accepts the eleven-digit number.
		assertEquals("请输入手机号", FormValidator.checkPhone(ctx, null));
		assertEquals("手机号格式不正确", FormValidator.checkPhone(ctx, "2380013800"));
		assertNull(FormValidator.checkTelephone(ctx, "13800138000"));
		// Three digits fail the code rule and four pass.
		assertEquals("验证码为4-6位数字", FormValidator.checkCode(ctx, "123"));
		assertNull(FormValidator.checkCode(ctx, "1234"));
	}

	/**
	 * Builds a red-dot entry with a business type and a count that may be null.
	 */
	private static KSAppMsgUcEntity dot(int type, Integer count) {
		KSAppMsgUcEntity e = new KSAppMsgUcEntity();
		e.setBusinessType(type);
		e.setMsgCount(count);
		return e;
	}

	@Test
	public void redDotsCountOnlyTheirTypeAndClearOnlyIt() {
		// Type 5 holds counts 2 and 1, so countUnread gives 3; type 4's null and -1 add nothing
		// and give 0; a null list gives 0.
		List<KSAppMsgUcEntity> dots = Arrays.asList(dot(5, 2), dot(5, 1), dot(2, 3), dot(4, null), dot(4, -1));
		assertEquals(3, TimeFormatter.countUnread(dots, 5));
		assertEquals(0, TimeFormatter.countUnread(dots, 4));
		assertEquals(0, TimeFormatter.countUnread(null, 5));
		// clearUnread returns a list in which type 5 counts 0 while type 2 keeps its 3.
		List<KSAppMsgUcEntity> cleared = TimeFormatter.clearUnread(dots, 5);
		assertEquals(0, TimeFormatter.countUnread(cleared, 5));
		assertEquals(3, TimeFormatter.countUnread(cleared, 2));
	}

	@Test
	public void userStateAndUrlRules() {
		// A new user has no telephone, and a blank telephone also reads as unbound.
		KSUserEntity user = new KSUserEntity();
		assertFalse(TimeFormatter.isPhoneBound(user));
		user.setTelephone(" ");
		assertFalse(TimeFormatter.isPhoneBound(user));
		user.setTelephone("13800138000");
		assertTrue(TimeFormatter.isPhoneBound(user));
		assertFalse(TimeFormatter.isGuest(user));
		// User type 12 reads as guest, while 11 and the unset default do not.
		user.setUserType(12);
		assertTrue(TimeFormatter.isGuest(user));
		user.setUserType(11);
		assertFalse(TimeFormatter.isGuest(user));

		// An https URL with a host passes; http with no host and an ftp URL fail.
		assertTrue(TimeFormatter.isValidUrl("https://a.example/x"));
		assertFalse(TimeFormatter.isValidUrl("http://"));
		assertFalse(TimeFormatter.isValidUrl("ftp://a.example"));
	}
}
