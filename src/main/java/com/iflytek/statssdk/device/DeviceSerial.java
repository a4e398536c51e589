/*
 * Looks up a device serial number from several sources and returns the first non-empty one, or
 * null. getDeviceSerial tries Build.getSerial by reflection, then Build.SERIAL, then the USB
 * iSerial node. readCpuinfoSerial and readMmcCidSerial read other sources, and the last runs a
 * shell command through ShellExecutor. The public methods are static synchronized, so they share
 * the class lock and never run at the same time.
 */
package com.iflytek.statssdk.device;

import android.os.Build;
import android.text.TextUtils;

import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.fileio.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

/**
 * 获取设备序列号
 */
public final class DeviceSerial {
    /**
     * 获取当前设备序列号
     *
     * @return 设备序列号; 获取失败返回null
     */
    public static synchronized String getDeviceSerial() {
        String serial = null;

        // Build.getSerial exists only on API levels above 25, so it is looked up by reflection. On
        // older levels serial stays null and the next source is tried.
        if (Build.VERSION.SDK_INT > 25)
            serial = readSerialViaReflection();

        if (StringUtils.isEmpty(serial)) {
            try {
                serial = Build.SERIAL;
            } catch (Throwable ignore) {
            }
        }

        if (TextUtils.isEmpty(serial))
            serial = readUsbSerial();

        return serial;
    }

    private static String readSerialViaReflection() {
        String iSerial = null;
        try {
            // Any throwable from the lookup or the invocation is swallowed, which leaves null.
            iSerial = (String) Class.forName("android.os.Build")
                    .getMethod("getSerial", new Class[0])
                    .invoke(null, new Object[0]);
        } catch (Throwable ignore) {
        }
        return iSerial;
    }

    /**
     * 读取 USB 接口的 iSerial 节点
     *
     * @return 序列号; 读取失败返回null
     */
    private static String readUsbSerial() {
        String iSerial = null;

        FileReader fr = null;
        BufferedReader br = null;
        try {
            File file = new File("/sys/class/android_usb/android0/iSerial");
            fr = new FileReader(file);
            br = new BufferedReader(fr, 8 * 1024);
            LineNumberReader lnr = new LineNumberReader(br);
            // Only the first line of the node is read and trimmed. A missing or unreadable node
            // ends in the catch, and null is returned.
            String line = lnr.readLine();
            if (line != null)
                iSerial = line.trim();
        } catch (Throwable ignore) {
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(fr);
        }

        return iSerial;
    }

    public static synchronized String readCpuinfoSerial() {
        String iSerial = null;

        FileReader fr = null;
        BufferedReader br = null;
        try {
            File file = new File("/proc/cpuinfo");
            fr = new FileReader(file);
            br = new BufferedReader(fr, 8 * 1024);
            LineNumberReader lnr = new LineNumberReader(br);
            // At most 99 lines are scanned, and the first line containing "Serial" wins. The value
            // is the trimmed text after its first colon, so "Serial : ab12" gives "ab12".
            for (int limit = 1; limit < 100; limit++) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("Serial")) {
                    iSerial = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
            }
        } catch (Throwable ignore) {
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(fr);
        }
        return iSerial;
    }

    public static synchronized String readMmcCidSerial() {
        String cid = ShellExecutor.execCommand(new String[]{"sh", "-c", "cat /sys/class/mmc_host/mmc*/mmc*:*/cid"});
        if (cid != null) {
            // ShellExecutor ends every line with a newline, so output such as "\nxyz\n" is split
            // and the first non-blank trimmed line, "xyz", is returned. If every line is blank,
            // the raw output is kept.
            if (cid.contains("\n")) {
                String cids[] = cid.split("\n");
                for (String s : cids) {
                    s = s.trim();
                    if (!TextUtils.isEmpty(s)) {
                        cid = s;
                        break;
                    }
                }
            }
        }

        return cid;
    }
}
