/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding. A fresh random 16-byte IV is written in
 * front of the ciphertext, so decrypt reads it back from the same array. Keys come from Base64
 * text through parseKey, and both Base64 helpers use NO_WRAP, so encoded values carry no line
 * breaks.
 */
package com.mellerex.network.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** netstat.db各列的加密：AES/CBC，随机IV放在密文前 */
public final class CipherUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/** Base64的密钥 */
	public static Key parseKey(String key) {
		return new SecretKeySpec(decodeBase64(key), "AES");
	}

	public static byte[] encrypt(Key key, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on every call means the same plaintext encrypts to different bytes each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// The output is 16 bytes plus the padded length. Example: 20 bytes of data pad to 32,
		// giving 48 bytes.
		byte[] result = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(body, 0, result, IV_LENGTH, body.length);
		return result;
	}

	/** 空值（ActionStatDao把null存为""）解密为空 */
	public static byte[] decrypt(Key key, byte[] data) throws GeneralSecurityException {
		if (0 == data.length) {
			// Returns the same empty array it was given.
			return data;
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 bytes are the IV and the rest is the ciphertext, so input shorter than 16
		// bytes fails here.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
