package com.telvovex.sdk.common.encrypt;

/** Makes the Encryptor of a kind; JAVA is the in-process AES one ({@link DefaultEncryptor}). */
public final class EncryptFactory {

	public enum EncryptType {
		JAVA
	}

	private EncryptFactory() {
	}

	public static Encryptor create(EncryptType type) {
		switch (type) {
			case JAVA:
			default:
				return new DefaultEncryptor();
		}
	}
}
