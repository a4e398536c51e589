package com.iflytek.statssdk.digest;

import android.util.Base64;

/**
 * Base64编解码；无法解码时返回null
 */
public final class Base64Codec {

    public static String encode(byte[] data) {
        // NO_WRAP gives a single line with no line breaks; null data gives null.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        try {
            // Malformed or null input throws and is turned into null.
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (Throwable t) {
            return null;
        }
    }
}
