package com.iflytek.statssdk.fileio;

import java.io.Closeable;
import java.nio.channels.FileLock;

/**
 * 静默关闭流与释放文件锁
 */
public final class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void releaseQuietly(FileLock lock) {
        if (lock != null) {
            try {
                // Release errors, such as a channel that is already closed, are ignored the same
                // way.
                lock.release();
            } catch (Exception ignore) {
            }
        }
    }
}
