package com.iflytek.pushclient.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * The whole of assets/name as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String name) {
        InputStream in = null;
        // Stays null when open throws; IoUtils.close accepts null, so the finally block is still
        // fine.
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Ends on -1 at end of stream. A read into a non-empty buffer never returns 0, so
            // testing > 0 loses no data.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            PushLog.logWarn("AssetUtils", "readAssetFile | " + name + " not read");
            return null;
        } finally {
            IoUtils.close(in);
        }
    }
}
