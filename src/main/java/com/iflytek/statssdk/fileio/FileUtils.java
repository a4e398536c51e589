/*
 * Reads and writes whole files as byte arrays, buffering everything in memory. The locked variants
 * first take a non-blocking exclusive FileChannel lock. When the lock cannot be had they give up
 * at once and return null or false, so a second caller using them is turned away instead of
 * waiting.
 */
package com.iflytek.statssdk.fileio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * 文件操作相关工具
 */
public final class FileUtils {

    /**
     * 读取指定文件内容，数据量巨大时可能会OOM
     *
     * @param file 待读取的文件
     * @return 文件内容; 读取失败返回null
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        // A missing file yields null. Read errors are swallowed and also yield null, and the
        // stream is closed in every case.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                bytes = FileUtils.readStreamBytes(fis);
            } catch (Exception ignore) {
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }

        return bytes;
    }

    /**
     * 读取指定文件内容，数据量巨大时可能会OOM; 需要注意的是，本方法有重量级锁
     *
     * @param pathname 待读取的文件完整路径
     * @return 文件内容; 读取失败返回null
     */
    public static byte[] readFileBytesWithLock(String pathname) {
        byte[] bytes = null;

        File file = new File(pathname);
        if (file.exists()) {
            RandomAccessFile raFile = null;
            ByteArrayOutputStream baos = null;
            FileLock lock = null;
            try {
                // The file is opened read-write because an exclusive lock needs a writable
                // channel.
                raFile = new RandomAccessFile(file, "rw");
                // tryLock returns null when another program holds the lock. An overlapping lock
                // within this process throws and is caught, so both cases return null.
                lock = raFile.getChannel().tryLock();
                if (lock == null)
                    return null;

                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int length = -1;
                while ((length = raFile.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                bytes = baos.toByteArray();
            } catch (Exception ignore) {
            } finally {
                // The lock is released before the file is closed, since it belongs to that file's
                // channel.
                IoUtils.releaseQuietly(lock);
                IoUtils.closeQuietly(raFile);
                IoUtils.closeQuietly(baos);
            }
        }
        return bytes;
    }

    private static byte[] readStreamBytes(InputStream inputStream) {
        byte[] bytes = null;

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length = -1;
            // Reads until the end of the stream in 8 KB chunks. The input stream is left open for
            // the caller to close.
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            bytes = baos.toByteArray();
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(baos);
        }

        return bytes;
    }

    /**
     * 将指定数据写入到文件, 注意，本方法有重量级锁
     *
     * @param pathname 写入的文件完整路径
     * @param data     待写入的数据
     * @return 写入成功返回true，否则返回false
     */
    public static boolean writeFileBytesWithLock(String pathname, byte[] data) {
        boolean isSuccess = false;

        File file = new File(pathname);
        RandomAccessFile raFile = null;
        FileLock lock = null;
        try {
            // A missing file is created first so it can be opened and locked. A failure here is
            // caught, and false is returned.
            if (!file.exists())
                file.createNewFile();

            raFile = new RandomAccessFile(file, "rw");
            lock = raFile.getChannel().tryLock();
            // Returns false without writing when the lock is held elsewhere.
            if (lock == null)
                return false;

            // Writing starts at offset 0; the file is cut to the new data's length.
            raFile.write(data);
            raFile.setLength(data.length);
            isSuccess = true;
        } catch (Exception ignore) {
        } finally {
            IoUtils.releaseQuietly(lock);
            IoUtils.closeQuietly(raFile);
        }

        return isSuccess;
    }
}
