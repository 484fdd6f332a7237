/*
 * Turns a byte array and three indices into a string; an implementation may throw the declared
 * key, algorithm and padding exceptions.
 */
package com.lorleza.wlan.sdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

interface Decryptor {
    String decrypt(byte[] data, int index1, int index2, int index3) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
