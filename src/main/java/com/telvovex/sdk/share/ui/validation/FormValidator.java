/*
 * Every check has the same shape. A missing value yields the field's empty message, a failed
 * length or pattern test yields its length or format message, and a valid value yields null.
 * Messages are looked up by string resource name in the given Context. validatePassword and
 * checkTelephone simply delegate to checkPassword and checkPhone.
 */
package com.telvovex.sdk.share.ui.validation;

import android.content.Context;

import com.telvovex.sdk.utils.ResourceUtils;

import java.util.regex.Pattern;

/**
 * 表单校验：每个方法在输入有效时返回null，否则返回错误提示。
 */
public class FormValidator {

    /** 密码最短长度 */
    public static final int PASSWORD_MIN = 6;
    /** 密码最长长度 */
    public static final int PASSWORD_MAX = 16;

    /**
     * Eleven digits starting with 1: 12345678901 passes, while the ten-digit 1234567890 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * 123 fails and 1234 passes; any letter fails.
     */
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    /**
     * One letter plus 3 to 19 more, so 4 to 20 characters in all: abc fails, abc_1 passes, 1abc
     * fails.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Only tests for whitespace; length is checked separately, before this pattern runs.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S+$");

    private FormValidator() {
    }

    private static String message(Context context, String name) {
        return context.getResources().getString(ResourceUtils.getStringId(context, name));
    }

    /**
     * Whitespace does not count as empty here. A value made only of spaces skips the empty message
     * and fails the format test instead.
     */
    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** 短信验证码：4-6位数字 */
    public static String checkCode(Context context, String code) {
        if (isEmpty(code)) {
            return message(context, "nox_error_code_empty");
        }
        if (!CODE.matcher(code).matches()) {
            return message(context, "nox_error_code_format");
        }
        return null;
    }

    /** 邮箱 */
    public static String checkEmail(Context context, String email) {
        if (isEmpty(email)) {
            return message(context, "nox_error_email_empty");
        }
        if (!EMAIL.matcher(email).matches()) {
            return message(context, "nox_error_email_format");
        }
        return null;
    }

    /** 密码：6-16位，不含空白 */
    public static String checkPassword(Context context, String password) {
        if (isEmpty(password)) {
            return message(context, "nox_error_password_empty");
        }
        // Length is tested before format. So abc de, six characters with a space, gets the format
        // message, while abc gets the length message.
        if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            return message(context, "nox_error_password_length");
        }
        if (!PASSWORD.matcher(password).matches()) {
            return message(context, "nox_error_password_format");
        }
        return null;
    }

    /** 同 checkPassword */
    public static String validatePassword(Context context, String password) {
        return checkPassword(context, password);
    }

    /** 手机号：1开头的11位数字 */
    public static String checkPhone(Context context, String phone) {
        if (isEmpty(phone)) {
            return message(context, "nox_error_phone_empty");
        }
        if (!PHONE.matcher(phone).matches()) {
            return message(context, "nox_error_phone_format");
        }
        return null;
    }

    /** 同 checkPhone */
    public static String checkTelephone(Context context, String telephone) {
        return checkPhone(context, telephone);
    }

    /** 用户名：字母开头，4-20位字母、数字或下划线 */
    public static String checkUserName(Context context, String userName) {
        if (isEmpty(userName)) {
            return message(context, "nox_error_user_name_empty");
        }
        if (!USER_NAME.matcher(userName).matches()) {
            return message(context, "nox_error_user_name_format");
        }
        return null;
    }
}
