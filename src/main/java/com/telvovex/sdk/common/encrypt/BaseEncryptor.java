package com.telvovex.sdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher: AES/CBC/PKCS5Padding. The key is the bytes of {@code getKey(appKey, token)} (32 hex
 * characters, so AES-256), the IV the bytes of {@code getIV()} (16 characters); cipher text travels
 * as Base64 without line breaks. No token (null key) makes encrypt/decrypt throw.
 */
public abstract class BaseEncryptor implements Encryptor {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private Cipher cipher(int mode, String appKey, String token) throws Exception {
		String key = getKey(appKey, token);
		if (key == null) {
			throw new IllegalStateException("no key: empty access token");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"),
				new IvParameterSpec(getIV().getBytes(UTF8)));
		return cipher;
	}

	@Override
	public String encrypt(String plain, String appKey, String token) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, appKey, token).doFinal(plain.getBytes(UTF8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	@Override
	public String decrypt(String cipherText, String appKey, String token) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		return new String(cipher(Cipher.DECRYPT_MODE, appKey, token).doFinal(in), UTF8);
	}

	public abstract String createLocalKey(String mac, String imei, String model);

	public abstract String getIV();

	public abstract String getKey(String deviceId, String key);
}
