/*
 * Encrypts text to Base64 and decrypts Base64 back to text with DESede in ECB mode. Both
 * directions build a fresh Cipher through the same private helper, so each side must use the same
 * key bytes and charset. Checked cryptographic and encoding exceptions pass straight to the
 * caller.
 */
package com.mellerex.libs.security.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/** 请求与返回体的3DES加解密：DESede/ECB/PKCS5Padding，24字节密钥，密文为Base64 */
public final class TripleDESUtils {

	public static String encrypt(byte[] key, String text, String charset) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(charset));
		// NO_WRAP keeps the ciphertext on one line, with no newlines inside a request field.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(byte[] key, String text, String charset) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		// DEFAULT decoding also accepts Base64 input that has line breaks.
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(data, charset);
	}

	private static Cipher cipher(int mode, byte[] key) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// Key bytes of a length DESede rejects make init throw InvalidKeyException.
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}
}
