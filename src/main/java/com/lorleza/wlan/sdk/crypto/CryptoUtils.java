/*
 * Wraps JCE AES, SHA-256 key folding, MD5 and HMAC-MD5 hex signing and RSA key building behind
 * static helpers, so callers pass text, Base64 and key material instead of Cipher objects. Every
 * symmetric path meets in encryptBytes to encrypt and in cipher to decrypt, both with the one AES
 * transformation, and every AES key comes from toKey. Checked JCE exceptions reach callers, except
 * in encrypt(byte[]) and decodeString, which return a fallback, and in sign and digest, which
 * rethrow as IllegalStateException.
 */
package com.lorleza.wlan.sdk.crypto;

import android.util.Base64;

import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.report.HttpUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's cryptography. Bodies to and from the server are AES (ECB, PKCS5 padding) in Base64:
 * under the session key from generateKey, which travels wrapped in the app's key 0 (encodeKey),
 * or under the app's numbered keys (getKey), which the server derives from the same app key.
 * Signatures are MD5, or HMAC-MD5 with a partner's key, in hex.
 *
 * The SDK's hidden strings (decode, decodeString) go through a Decryptor; their cipher keys
 * (KEY_TABLE) are not shipped, so every hidden string is defaultValue().
 */
public final class CryptoUtils {
	/** Cipher keys of the hidden strings, picked by KeyedDecryptor; not shipped. */
	static final String[] KEY_TABLE = {};
	/**
	 * The one decryptor behind every hidden string; decodeString catches whatever it throws.
	 */
	private static final Decryptor HIDDEN_STRINGS = new DefaultDecryptor();
	/**
	 * Shared by encryptBytes and cipher, so text encrypted by one decrypts with the other under
	 * the same key.
	 */
	private static final String AES = "AES/ECB/PKCS5Padding";
	/** The app's key that wraps the session key. */
	private static final int WRAP_KEY = 0;

	private CryptoUtils() {
	}

	/** What a hidden string stands as. */
	static String defaultValue() {
		return "";
	}

	public static String decodeString(byte[] data) {
		// Any Throwable, not only checked exceptions, falls back to defaultValue().
		try {
			return HIDDEN_STRINGS.decrypt(data, 0, 0, 0);
		} catch (Throwable t) {
			return defaultValue();
		}
	}

	public static String decode(byte[] data) {
		return decodeString(data);
	}

	/** A file name the SDK keeps as bytes (Constants); an empty array gives defaultValue(). */
	public static String decrypt(byte[] name) {
		// Non-empty bytes are read as UTF-8 text as they stand, with no decryption.
		return name.length == 0 ? defaultValue() : new String(name, StandardCharsets.UTF_8);
	}

	/** The text of Base64 data encrypted under key. */
	public static String decrypt(byte[] data, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// cipher Base64-decodes and decrypts; toText then reads the plaintext as UTF-8.
		return toText(cipher(data, key));
	}

	public static String encryptBytes(byte[] data, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the Base64 on one line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}

	public static String encryptPayload(byte[] data, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return encryptBytes(data, key);
	}

	public static String encrypt(byte[] data, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return encryptBytes(data, key);
	}

	/** text under a partner's key. */
	public static String encrypt(String text, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The partner's key text goes through toKey, so a key of any length works: a 5-character
		// key becomes the first 16 bytes of its SHA-256.
		return encryptBytes(text.getBytes(StandardCharsets.UTF_8), toKey(key.getBytes(StandardCharsets.UTF_8)));
	}

	/** data under the app's key 0; "" if that fails. */
	public static String encrypt(byte[] data) {
		try {
			// Any failure, including an unset app key, gives "" rather than an exception.
			return encryptBytes(data, getKey(WRAP_KEY));
		} catch (Throwable t) {
			return "";
		}
	}

	/** Base64 data decrypted under key. */
	static byte[] cipher(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
	}

	static String toText(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** An AES key made from any key material. */
	static SecretKey toKey(byte[] material) {
		// SHA-256 yields 32 bytes; copyOf keeps the first 16, which is an AES-128 key whatever the
		// material's length.
		return new SecretKeySpec(Arrays.copyOf(digest("SHA-256", material), 16), "AES");
	}

	/** A key table entry is the key text itself. */
	static String resolveKey(String entry) {
		return entry;
	}

	public static SecretKey getKey(byte[] material) {
		return toKey(material);
	}

	/** The app's key number n, which the server derives from the same app key. */
	public static SecretKey getKey(int n) {
		// The material is the app key, "#" and n in decimal, so n=0 and n=1 hash to different
		// keys.
		return toKey((SdkManager.getAppKey() + "#" + n).getBytes(StandardCharsets.UTF_8));
	}

	public static SecretKey deriveKey(int n) {
		return getKey(n);
	}

	/** A new session key. */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		// 128 bits matches toKey's 16-byte keys, so session keys and derived keys are the same AES
		// size.
		generator.init(128);
		return generator.generateKey();
	}

	/** A session key wrapped for the server. */
	public static String encodeKey(byte[] rawKey) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// rawKey is encrypted like any other payload, under key number 0, which the server can
		// derive too.
		return encryptBytes(rawKey, getKey(WRAP_KEY));
	}

	public static String getKeyField() {
		return "Key";
	}

	public static String getPayloadField() {
		return "Payload";
	}

	public static String getDataField() {
		return "Data";
	}

	/** A null text signs as "". */
	public static String sign(String text) {
		if (text == null) {
			text = "";
		}
		// MD5 gives 16 bytes, so the signature is 32 lowercase hex characters.
		return HttpUtils.encodeHex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String sign(String text, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			return HttpUtils.encodeHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// A missing algorithm or a bad key surfaces unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	public static String sign(byte[] data, String key) {
		return sign(new String(data, StandardCharsets.UTF_8), key);
	}

	/** The name a setting is stored under. */
	public static String transformKey(String key) {
		// The same setting always maps to the same name: "k" plus 33 characters in all, and the
		// raw key text never appears in storage.
		return "k" + sign(key);
	}

	/** A message for a carrier's portal server, in URL-safe Base64. */
	public static String encodeMessage(String text) {
		// URL_SAFE writes - and _ in place of + and /; NO_WRAP keeps it on one line.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	/** The portals' RSA transformation, one of the hidden strings. */
	public static String getTransformation(byte[] padding) {
		return decodeString(padding);
	}

	/** modulus and exponent in decimal. */
	public static RSAPublicKey createPublicKey(String modulus, String exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// BigInteger parses decimal; non-digit text throws NumberFormatException, which is
		// unchecked and not in the throws clause.
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	public static RSAPrivateKey createPrivateKey(String modulus, String exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Built from the modulus and private exponent alone, with no CRT factors.
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			// A new MessageDigest per call, so no digest state is shared between threads.
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 and MD5 are required of every Java platform, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
