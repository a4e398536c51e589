package com.iflytek.statssdk.digest;

/**
 * 异或加解密：密钥循环使用，结果与数据等长，再做一次即还原
 */
public final class XorUtils {

    public static byte[] xor(byte[] data, byte[] key) {
        // An empty key would make i % key.length divide by zero, so it gives null like null input
        // does.
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats. With a key of length 3, data index 4 uses key[1].
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
