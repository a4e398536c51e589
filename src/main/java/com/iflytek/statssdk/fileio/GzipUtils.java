/*
 * Compresses and decompresses whole byte arrays with GZIP in memory, returning null for null input
 * or on any exception.
 */
package com.iflytek.statssdk.fileio;

import android.os.Build;

import com.iflytek.statssdk.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩/解压缩工具集
 */
public final class GzipUtils {

    public static byte[] gzipCompress(byte[] bytesData) {
        byte[] bytes = null;
        if (bytesData != null) {
            ByteArrayOutputStream baos = null;
            GZIPOutputStream gzos = null;
            try {
                int dataLen = bytesData.length;
                // The output buffer starts at the input size and grows if the compressed data is
                // larger.
                baos = new ByteArrayOutputStream(dataLen);
                gzos = new GZIPOutputStream(baos);
                gzos.write(bytesData, 0, dataLen);
                // finish writes the remaining deflated data and the GZIP trailer, so the buffer
                // holds a complete stream before toByteArray. An empty input still yields a valid
                // header and trailer.
                gzos.finish();

                // API 19 上不调用 flush
                if (Build.VERSION.SDK_INT != 19) {
                    gzos.flush();
                }

                bytes = baos.toByteArray();
            } catch (Exception e) {
                bytes = null;
            } finally {
                try {
                    if (gzos != null) {
                        gzos.close();
                    }
                } catch (IOException ignore) {
                }
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException ignore) {
                }
            }
        }
        return bytes;
    }

    public static byte[] gzipDecompress(byte[] bytesData) {
        byte[] bytes = null;

        if (bytesData == null)
            return bytes;

        GZIPInputStream gzis = null;
        ByteArrayOutputStream baos = null;
        try {
            gzis = new GZIPInputStream(new ByteArrayInputStream(bytesData));
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int length = -1;
            // Reads until the end of the GZIP stream. Truncated or non-GZIP input throws, which
            // returns null, and the trace is printed only when debug logging is on.
            while ((length = gzis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            bytes = baos.toByteArray();
        } catch (Exception e) {
            bytes = null;
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
            }
        } finally {
            // Both streams are closed and any close error is ignored, so it never replaces the
            // result.
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException ignore) {
            }
            try {
                if (gzis != null)
                    gzis.close();
            } catch (IOException ignore) {
            }
        }

        return bytes;
    }
}
