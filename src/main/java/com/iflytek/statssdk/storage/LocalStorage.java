/*
 * Persists single string settings in two stores, each value wrapped as a one-entry JSON object and
 * XORed with a key. getSetting and saveSetting use SettingsStore with a fixed key string and
 * Base64 text. readFromSdcard and saveToSdcard keep raw XORed bytes in up to four files under
 * external storage, each keyed by its directory name. getSettingFiles derives those paths, and the
 * JSON helpers build and parse the wrapper. The sdcard methods are synchronized and return early
 * without the external storage write permission.
 */
package com.iflytek.statssdk.storage;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.statssdk.control.SettingsStore;
import com.iflytek.statssdk.device.PermissionUtils;
import com.iflytek.statssdk.device.PathUtil;
import com.iflytek.statssdk.digest.Base64Codec;
import com.iflytek.statssdk.digest.Md5Utils;
import com.iflytek.statssdk.digest.XorUtils;
import com.iflytek.statssdk.fileio.FileUtils;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalStorage {
    /**
     * Computed once at class load; all candidate directories sit under it.
     */
    private static final String baseDir = PathUtil.getExternalStoragePath();
    /**
     * Order matters: readFromSdcard returns the first file that yields a non-empty value, so
     * earlier directories win.
     */
    private static final String[] dirNames = new String[]{
            "/iFly/",
            "/.iFly/",
            "/Android/",
            "/.Android/"
    };
    private static final String TAG = "SettingsPersistHelper";


    /**
     * Returns null for a blank key, a missing entry, a null XOR result or unparsable JSON; stored
     * JSON lacking the key gives an empty string instead.
     */
    public static String getSetting(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        String value;
        value = SettingsStore.getString(key, null);
        if (value == null) {
            return null;
        }

        //Base64解码
        byte[] valueBS = Base64Codec.decode(value);

        //再进行解密
        byte[] decodeData = XorUtils.xor(valueBS, "ify_settings".getBytes());
        // Uses the same key string as saveSetting; a null result is treated as no value.
        if (decodeData == null) {
            return null;
        }

        //此处生成JSON串
        String json = new String(decodeData);
        return parseJsonValue(key, json);
    }


    /**
     * Pairs a file path with the directory name that serves as that file's XOR key.
     */
    private static final class SettingFile {
        String path;
        String key;
    }

    /**
     * Only the two iFly directories are created when missing; the Android ones are used only if
     * they already exist. A failed mkdirs or a blank MD5 drops that directory, so the list may
     * hold zero to four entries.
     */
    private static List<SettingFile> getSettingFiles(String key) {
        List<SettingFile> files = new ArrayList<>();

        for (String dirName : dirNames) {
            String tempPath = baseDir + dirName;
            File tempDir = new File(tempPath);
            if (!tempDir.exists()) {
                if ("/iFly/".equals(dirName) || "/.iFly/".equals(dirName)) {
                    //尝试创建路径
                    if (!tempDir.mkdirs()) {
                        tempPath = null;
                    }
                } else {
                    tempPath = null;
                }
            }
            if (null != tempPath) {
                // Hashing the directory name together with the key gives the same key a different
                // file name in each directory.
                String dstMD5 = Md5Utils.getMd5(dirName + key);
                if (StringUtils.isBlank(dstMD5)) {
                    tempPath = null;
                } else {
                    //md5截取后6位
                    tempPath = tempPath + dstMD5.substring(dstMD5.length() - 6);
                }
            }

            if (null != tempPath) {
                SettingFile settingFile = new SettingFile();
                settingFile.path = tempPath;
                settingFile.key = dirName;
                files.add(settingFile);
            }
        }
        return files;
    }


    /**
     * Returns null for a blank key, missing permission, or when no file yields a non-empty value.
     */
    public static synchronized String readFromSdcard(Context context, String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }

        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info(TAG, "readValueFromFile | has no permission of sdcard");
            }
            return null;
        }

        for (SettingFile file : getSettingFiles(key)) {
            //读取或解密失败时继续尝试下一个文件
            byte[] decodeData = XorUtils.xor(FileUtils.readFileBytesWithLock(file.path), file.key.getBytes());
            // A null XOR result means the file could not be read or decoded, so the next candidate
            // is tried.
            if (decodeData == null) {
                continue;
            }
            //此处生成JSON串
            String json = new String(decodeData);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info(TAG, "read settings from file " + file.path + ":" + json);
            }
            String value = parseJsonValue(key, json);
            // An empty string, from a file whose JSON lacks the key, counts as a miss, so later
            // directories are still tried.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }


    /**
     * Blank keys and values are ignored, so a setting cannot be cleared by saving an empty string.
     */
    public static void saveSetting(String key, String value) {
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return;
        }

        String json = buildJsonString(key, value);
        if (json == null) {
            return;
        }

        byte[] encodeData = XorUtils.xor(json.getBytes(), "ify_settings".getBytes());

        //再进行BASE64的编码
        String encode = Base64Codec.encode(encodeData);
        // Stored under the plain key; the JSON inside repeats the key so parseJsonValue can pull
        // it out.
        SettingsStore.putString(key, encode);
    }

    public static synchronized void saveToSdcard(Context context, String key, String value) {
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return;
        }

        boolean permission = PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permission) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info(TAG, "saveValueToFile | has no permission of sdcard");
            }
            return;
        }
        // The same JSON goes to every available file, each XORed with its own directory name, so
        // readFromSdcard can recover it from any one of them.
        List<SettingFile> files = getSettingFiles(key);
        String json = buildJsonValue(key, value);

        if (null == json) {
            return;
        }

        for (SettingFile file : files) {
            //加密处理
            byte[] encodeData = XorUtils.xor(json.getBytes(), file.key.getBytes());
            // A null XOR result skips only that file; the others are still written.
            if (encodeData == null) {
                continue;
            }
            FileUtils.writeFileBytesWithLock(file.path, encodeData);
        }
    }

    /**
     * Builds the same JSON as buildJsonValue, but logs the failing pair when debug logging is on.
     */
    private static String buildJsonString(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            return json.toString();
        } catch (JSONException e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info(TAG, "buildJsonString fail, key = " + key + ", value = " + value);
            }
        }
        return null;
    }

    /**
     * Returns null only when the text does not parse; a missing key yields an empty string from
     * optString.
     */
    private static String parseJsonValue(String key, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            return jobj.optString(key);
        } catch (JSONException e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info(TAG, "getValueFromJson fail, key = " + key + ", json = " + json);
            }
        }
        return null;
    }

    /**
     * Returns null if JSONObject.put rejects the pair, which makes saveToSdcard write nothing.
     */
    private static String buildJsonValue(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            return json.toString();
        } catch (JSONException ignored) {

        }
        return null;
    }

}
