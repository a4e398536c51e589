/*
 * Null-tolerant string helpers plus an MD5 hex digest; for emptiness, null and zero length count
 * the same, and null equals only null.
 */
package com.iflytek.pushclient.util;

import java.security.MessageDigest;

public class StringUtils {

    /**
     * Returns the lowercase hex MD5 of the string's bytes, or an empty string on failure.
     */
    public static final String md5(String sourceStr) {
        String s = "";
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // Uses the platform default charset; a null sourceStr throws here, and the catch
            // leaves s as the empty string.
            byte[] strTemp = sourceStr.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");

            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();

            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int, so the mask keeps only the high nibble:
                // byte 0xAB (-85) gives 0xA here and 0xB below, writing "ab". The 16 digest bytes
                // yield 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);

        } catch (Exception e) {

        }
        return s;
    }

    public static boolean isEmpty(CharSequence str)
    {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isNotEmpty(CharSequence str)
    {
        return (isEmpty(str) == false);
    }

    public static boolean equals(CharSequence str1, CharSequence str2)
    {
        if (str1 == null)
            return str2 == null;
        // Delegates to str1's own equals, so a String and a StringBuilder with the same text
        // compare false.
        return str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(CharSequence str1, CharSequence str2)
    {
        if (str1 == null || str2 == null)
        {
            return str1 == str2;
        }
        else
        {
            return CharSequenceUtils.regionMatches(str1, true, 0, str2, 0,
                    Math.max(str1.length(), str2.length()));
        }
    }
}
