package com.iflytek.statssdk.digest;

import java.security.MessageDigest;

/**
 * MD5摘要，小写十六进制
 */
public final class Md5Utils {

    public static String getMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // & 0xff makes the byte unsigned, so %02x always gives two digits; for example, -1
                // becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable t) {
            // Null input or any failure gives null.
            return null;
        }
    }
}
