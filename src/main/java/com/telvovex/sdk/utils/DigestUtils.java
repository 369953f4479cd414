package com.telvovex.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex characters: {@link #digest} (request entity signatures take
 * chars 8..24 of it), {@link #sign} (response list signatures, cipher keys) and the file digests
 * compared with the server's md5 of a download.
 */
public final class DigestUtils {

	private DigestUtils() {
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static String md5(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String digest(String content) {
		return md5(String.valueOf(content).getBytes(java.nio.charset.Charset.forName("UTF-8")));
	}

	public static String sign(String content) {
		return digest(content);
	}

	/** MD5 of the file's bytes; null when it can't be read. */
	public static String md5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			Logger.warn("DigestUtils", "md5 " + file + ": " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	public static String fileDigest(File file) {
		return md5(file);
	}
}
