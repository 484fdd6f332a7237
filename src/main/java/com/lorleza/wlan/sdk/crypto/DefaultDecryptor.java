/*
 * Ignores all its arguments and returns CryptoUtils.defaultValue().
 */
package com.lorleza.wlan.sdk.crypto;

final class DefaultDecryptor
        implements Decryptor {
    @Override
    public final String decrypt(byte[] data, int index1, int index2, int index3) {
        return CryptoUtils.defaultValue();
    }
}
