package com.iflytek.pushclient.manager;

import android.content.Context;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.http.HttpUtil;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sets, appends and deletes an app's tags at the tag server.
 * <p>
 * Request: {@code GET <tag_server>?cmd=1|2|3&type=USER_DEFINED|PRESET|BASIC_PRESET&tags=<tags>&did=<did>&appid=<appId>&pkg=<package>},
 * cmd 1 set, 2 delete, 3 append; the tags are a comma list for USER_DEFINED and a JSON object for the
 * preset types (an empty set clears them).<br>
 * Answer: HTTP 200 with {@code {"errorCode":0}}; another errorCode is the request's error, and no
 * answer is the network error -9000.
 */
public class TagRequest {

    /** One to forty letters, digits, '_' or Chinese characters a tag, tags joined by ','. */
    public static final String TAG_REGEX = "[a-zA-Z0-9_\u4e00-\u9fa5]{1,40}(,[a-zA-Z0-9_\u4e00-\u9fa5]{1,40})*";

    private final String tag = "TagRequest";

    private String tagUrl;

    public TagRequest(Context context, String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public void requestTagsAsync(final String pkgName, final String appId, final String did, final int operation,
            final String tags, final TagType type, final TagCallback callback) {
        ThreadPoolManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as the network error, so an exception and a missing errorCode both report
                // -9000.
                int errorCode = PushConstants.NETWORK_ERROR;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Sent as a number: 1 set, 2 delete, 3 append; the value is not checked here.
                    params.put("cmd", String.valueOf(operation));
                    // The type goes out by enum name, e.g. "BASIC_PRESET".
                    params.put("type", type.name());
                    params.put("tags", tags);
                    params.put("did", did);
                    params.put("appid", appId);
                    params.put("pkg", pkgName);
                    errorCode = new JSONObject(HttpUtil.httpGet(tagUrl, params)).optInt("errorCode", errorCode);
                } catch (Exception e) {
                    PushLog.logWarnThrowable(tag, "requestTags | error", e);
                }
                // Called exactly once on the pool thread, on failure too; the callback must not be
                // null.
                callback.onTagResponse(pkgName, appId, operation, tags, type, errorCode);
            }
        });
    }

    /**
     * The basic preset tags: the device's model, maker, Android version, screen, network and the
     * app's version, always in this order.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        DeviceInfo device = DeviceInfo.getInstance(context);
        JSONObject info = new JSONObject();
        try {
            info.put("model", device.getModel());
            info.put("manufacturer", device.getManufacturer());
            info.put("osVersion", device.getOsVersion());
            info.put("screen", device.getScreenSize());
            info.put("netType", device.getNetworkType());
            // A failure stops the filling: keys already put stay and later ones are missing. The
            // object returned is never null.
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            PushLog.logWarnThrowable("TagRequest", "buildDeviceInfo", e);
        }
        return info;
    }

    public enum TagType {
        USER_DEFINED, PRESET, BASIC_PRESET
    }

    public interface TagCallback {
        void onTagResponse(String pkgName, String appId, int operation, String tags, TagType tagType, int errorCode);
    }
}
