package com.telvovex.sdk.payment.core.security.cipher;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a secret (the login password) with the RSA public key the server handed out, so only
 * the server can read it. The key is Base64 of its X.509 encoding; the result is Base64 of the
 * RSA/ECB/PKCS1Padding cipher text, which the caller URL-encodes.
 */
public class PublicKeyCipher {

    public static String encrypt(String plain, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
