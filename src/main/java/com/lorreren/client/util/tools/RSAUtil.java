package com.lorreren.client.util.tools;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers for sending a fresh session key to the back-end under its public key.
 */
public class RSAUtil {

	private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int KEY_LENGTH = 16;
	/**
	 * One shared generator serves every call, and SecureRandom may be used from several threads.
	 */
	private static final SecureRandom sRandom = new SecureRandom();

	/**
	 * A new random 16-character key (an AES-128 key as text), different on every call.
	 */
	public static String getBawoKey() {
		StringBuilder sb = new StringBuilder(KEY_LENGTH);
		for (int i = 0; i < KEY_LENGTH; i++) {
			// Each character is one of 62, about 5.95 bits, so 16 characters carry about 95 bits
			// of randomness.
			sb.append(KEY_CHARS.charAt(sRandom.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Builds the public key from Base64 text of its X.509 (SubjectPublicKeyInfo) encoding; line
	 * breaks in the text are allowed. Throws when the text is not such a key.
	 */
	public static PublicKey getPublicKey(String key) throws Exception {
		// Whitespace is stripped first so that key text wrapped over several lines still decodes.
		byte[] encoded = Base64.decode(key.replaceAll("\\s", ""), Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding and returns them as one line of
	 * Base64.
	 */
	public static String encrypt(PublicKey publicKey, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 v1.5 padding costs 11 bytes, so a 2048-bit key holds at most 245 data bytes. A
		// 16-character key is 16 bytes. NO_WRAP keeps the output on one line.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
