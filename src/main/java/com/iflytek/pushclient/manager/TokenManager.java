package com.iflytek.pushclient.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.pushclient.InternalConstant;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.http.HttpUtil;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers the device at the token server and keeps its did and sid in PushSettings, so every
 * instance sees the same registration.
 * <p>
 * Request: {@code GET <token_server>?appid=<appKey>&deviceinfo=<DeviceInfo.getInfo()>[&vdid=<id>]},
 * vdid being the id the app set with PushManager.setDeviceId (the did is then kept as the vdid).<br>
 * Answer: HTTP 200 with {@code {"errorCode":0,"did":"d1234567890","sid":"s1"}}; the did is a letter
 * and digits (LogReporter reads the digits as a number). Any other answer is a token error.
 */
public class TokenManager {

    private final String tag = "TokenManager";

    private Context context;

    private String tokenUrl;

    public TokenManager(Context context, String tokenUrl) {
        this.context = context;
        this.tokenUrl = tokenUrl;
    }

    private String didKey() {
        // With an app-set device id, the did lives under SETTING_VDID, apart from the one
        // registered without it.
        return TextUtils.isEmpty(PushConstants.deviceId) ? InternalConstant.SETTING_DID : InternalConstant.SETTING_VDID;
    }

    public boolean isRegistered() {
        // Registered means a non-empty did under the key in use now.
        return !TextUtils.isEmpty(getDid());
    }

    public String getDid() {
        return PushSettings.getInstance(context).getString(didKey(), "");
    }

    /**
     * Runs on the caller's thread. Requests made at the same time are served one after another,
     * and once one has registered the others report that did without asking again.
     */
    public synchronized void requestToken(String appKey, TokenListener listener) {
        PushSettings settings = PushSettings.getInstance(context);
        // Already registered: the listener hears the stored did and sid without a request, and the
        // sid may be "".
        if (isRegistered()) {
            listener.onRegistered(getDid(), settings.getString(InternalConstant.SETTING_SID, ""));
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appid", appKey);
            params.put("deviceinfo", DeviceInfo.getInstance(context).getInfo());
            if (!TextUtils.isEmpty(PushConstants.deviceId)) {
                params.put("vdid", PushConstants.deviceId);
            }
            JSONObject answer = new JSONObject(HttpUtil.httpGet(tokenUrl, params));
            String did = answer.optString("did");
            // Both are needed: errorCode 0 (a missing one counts as -1) and a non-empty did.
            if (answer.optInt("errorCode", -1) == 0 && !TextUtils.isEmpty(did)) {
                String sid = answer.optString("sid");
                // Saved before the listener hears it, so calls waiting on the lock find the device
                // registered.
                settings.setString(didKey(), did);
                settings.setString(InternalConstant.SETTING_SID, sid);
                listener.onRegistered(did, sid);
                return;
            }
            PushLog.logWarn(tag, "requestToken | answer = " + answer);
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, "requestToken | error", e);
        }
        // Every failed path ends here, so the listener hears exactly one of onRegistered and
        // onTokenError.
        listener.onTokenError();
    }

    public void resetDidAndSid() {
        PushSettings settings = PushSettings.getInstance(context);
        // Both did slots are cleared, whichever one is in use.
        settings.setString(InternalConstant.SETTING_DID, "");
        settings.setString(InternalConstant.SETTING_VDID, "");
        settings.setString(InternalConstant.SETTING_SID, "");
    }

    public interface TokenListener {
        void onRegistered(String did, String sid);

        void onTokenError();
    }
}
