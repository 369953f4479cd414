package com.telvovex.sdk.common.encrypt;

/**
 * Encrypts a request's contentBody and decrypts a response's, under a key made from the app key and
 * the signed-in user's access token.
 */
public interface Encryptor {

	String encrypt(String plain, String appKey, String token) throws Exception;

	String decrypt(String cipherText, String appKey, String token) throws Exception;

	String createLocalKey(String mac, String imei, String model);

	String getIV();

	String getKey(String deviceId, String key);
}
