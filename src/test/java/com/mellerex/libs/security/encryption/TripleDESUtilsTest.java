/*
 * Checks TripleDESUtils against a fixed vector: the JSON text encrypted under the 24-byte key with
 * UTF-8 must equal the stored Base64, which must decrypt back to the text.
 */
package com.mellerex.libs.security.encryption;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripleDESUtilsTest {
    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();
    /**
     * The non-ASCII character makes the charset argument matter to the bytes that get encrypted.
     */
    private static final String TEXT = "{\"rcd\":0,\"msg\":\"好\"}";
    // printf '{"rcd":0,"msg":"好"}' | openssl enc -des-ede3 -K <KEY in hex> -nosalt | base64
    private static final String CIPHER_TEXT = "Tha/8QGYRr85bU+iSsJJQK2ZnNbK260w";

    @Test
    public void encryptsAsDesEde3EcbInBase64AndDecryptsBack() throws Exception {
        assertEquals(CIPHER_TEXT, TripleDESUtils.encrypt(KEY, TEXT, "UTF-8"));
        assertEquals(TEXT, TripleDESUtils.decrypt(KEY, CIPHER_TEXT, "UTF-8"));
    }
}
