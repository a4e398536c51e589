/*
 * Runs a command array as a separate process and returns its standard output, or null if starting
 * or reading it fails.
 */
package com.iflytek.statssdk.device;

import com.iflytek.statssdk.fileio.IoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Shell 执行工具类
 */

public final  class ShellExecutor {

    public static String execCommand(String... commands) {
        String output = null;
        BufferedReader br = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(commands);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder builder = new StringBuilder();
            String str = "";
            while ((str = br.readLine()) != null) {
                // Each line gets a trailing newline, so non-empty output always ends with one. A
                // command that prints nothing yields an empty string.
                builder.append(str).append('\n');
            }
            output = builder.toString();
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return output;
    }
}
