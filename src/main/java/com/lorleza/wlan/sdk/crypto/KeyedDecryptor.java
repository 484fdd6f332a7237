/*
 * Holds a fixed key string. The sum of the three selected bytes of data, modulo the KEY_TABLE
 * length, picks a table entry, which resolveKey turns into key text. That key is applied through
 * CryptoUtils.cipher to the stored string's bytes, taken in the platform default charset, and
 * toText returns the result.
 */
package com.lorleza.wlan.sdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

final class KeyedDecryptor
	implements Decryptor
{
	private final String key;

	KeyedDecryptor(String key)
	{
		this.key = key;
	}

	@Override
	public final String decrypt(byte[] data, int index1, int index2, int index3) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// the three selected bytes pick the entry of the key table
		String keyText = CryptoUtils.resolveKey(CryptoUtils.KEY_TABLE[((data[index1] + data[index2] + data[index3]) % CryptoUtils.KEY_TABLE.length)]);
		return CryptoUtils.toText(CryptoUtils.cipher(this.key.getBytes(), CryptoUtils.toKey(keyText.getBytes())));
	}
}
