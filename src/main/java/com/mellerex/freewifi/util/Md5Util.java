/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.mellerex.freewifi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.util.EncodingUtils;

public final class Md5Util
{

    /**
     * md5加密
     * @param str 源字符串
     * @return 加密的字符串
     */
    public static String md5(final String str)
    {
        String jiaMiKey = null;

        try
        {
            String strObj = new String(str);
            // 摘要算法不可用时返回源字符串
            jiaMiKey = strObj;

            MessageDigest s = MessageDigest.getInstance("MD5");

            byte[] byteStr = EncodingUtils.getBytes(strObj, "UTF-8");
            byte[] bresult = s.digest(byteStr);

            jiaMiKey = toHex(bresult);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return jiaMiKey;
    }

    private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f" };

    private static String toHex(byte[] b)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < b.length; i++)
        {
            int v = b[i];
            // Java bytes are signed, so negative values are shifted into 0 to 255: -1 becomes 255.
            if (v < 0)
            {
                v += 256;
            }
            int d1 = v / 16;
            int d2 = v % 16;
            // Each byte gives exactly two digits, high nibble first, so leading zeros are kept: 10
            // gives 0a and 255 gives ff.
            result.append(HEX_DIGITS[d1] + HEX_DIGITS[d2]);
        }

        return result.toString();
    }
}
