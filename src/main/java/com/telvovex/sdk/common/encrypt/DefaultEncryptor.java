/*
 * Derives keys by hashing, through DigestUtils, strings built from device values and fixed salts,
 * and supplies a fixed IV.
 */
package com.telvovex.sdk.common.encrypt;

import com.telvovex.sdk.utils.DigestUtils;

public class DefaultEncryptor extends BaseEncryptor implements Encryptor {

	@Override
	public String createLocalKey(String mac, String imei, String model) {
		String[] params = new String[7];
		params[0] = mac;
		params[1] = "model";
		params[2] = "deviceVersion";
		params[3] = "imei";
		params[4] = imei;
		params[5] = "dpi";
		params[6] = model;
		String str = "LOCAL_KEY_SALT_PLACEHOLDER";
		final int keyLen = 8;
		StringBuffer sKey = new StringBuffer();
		// Each of the seven entries is followed by an eight-character slice of str starting at i %
		// 8; e.g. i = 3 appends str.substring(3, 11). The three arguments sit at positions 0, 4
		// and 6 among fixed labels.
		for (int i = 0; i < params.length; i++) {
			final int kPos = i % keyLen;
			sKey.append(params[i]);
			sKey.append(str.substring(kPos, kPos + keyLen));
		}
		return DigestUtils.digest(sKey.toString());
	}

	@Override
	public String getIV() {
		return "4F1F16E3D440EB14";
	}

	@Override
	public String getKey(String deviceId, String key) {
		// A null or empty key yields null instead of a derived key.
		if(key == null || key.equals(""))
			return null;
		return DigestUtils.sign(deviceId + "KEY_SALT_PLACEHOLDER"+ DigestUtils.sign(key));
	}
}
