package com.iflytek.pushclient.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.pushclient.InternalConstant;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.http.HttpUtil;
import com.iflytek.pushclient.internal.device.ErrorCallback;
import com.iflytek.pushclient.internal.device.PushCallback;
import com.iflytek.pushclient.internal.item.ClientItem;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps bound to push: one ClientItem (package, appId, did, push-time and silent-time settings)
 * for each package, kept as a JSON array under SETTING_CLIENTS.
 * <p>
 * Request: {@code GET <client_server>?cmd=bind|unbind&did=<did>&appid=<appId>&pkg=<package>&force=0|1}
 * (force only with bind).<br>
 * Answer: HTTP 200 with {@code {"errorCode":0}}; another errorCode is the bind's error. No answer, or
 * one that is not HTTP 200 with that JSON, is the network error -9000 (the bind is tried again after
 * the next registration).
 */
public class ClientManager {

    private final String tag = "ClientManager";

    private static ClientManager instance;

    private Context context;

    private String url;

    private ClientManager(Context context) {
        this.context = context;
    }

    /**
     * Only the application context is kept, so an Activity passed in is not held by the singleton.
     */
    public static synchronized ClientManager getInstance(Context context) {
        if (null == instance) {
            instance = new ClientManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setUrl(String bindUrl) {
        this.url = bindUrl;
    }

    /**
     * Callers always get a list, never null, so they can add and remove without checks.
     */
    private synchronized List<ClientItem> load() {
        List<ClientItem> items = ClientItem.parseList(PushSettings.getInstance(context).getString(InternalConstant.SETTING_CLIENTS, ""));
        return null == items ? new ArrayList<ClientItem>() : items;
    }

    /**
     * Rewrites the whole list. Writers load, change and save under this object's lock, so two
     * writers cannot lose each other's change.
     */
    private synchronized void save(List<ClientItem> items) {
        JSONArray array = new JSONArray();
        for (ClientItem item : items) {
            array.put(item.toJson());
        }
        PushSettings.getInstance(context).setString(InternalConstant.SETTING_CLIENTS, array.toString());
    }

    /**
     * The bindings keyed by package name.
     */
    public Map<String, ClientItem> getClients() {
        // LinkedHashMap keeps the stored order; if two items share a package, the later one wins.
        Map<String, ClientItem> map = new LinkedHashMap<String, ClientItem>();
        for (ClientItem item : load()) {
            map.put(item.getPkgName(), item);
        }
        return map;
    }

    public ClientItem findClient(String pkgName) {
        return getClients().get(pkgName);
    }

    public ClientItem getClient(String appId) {
        for (ClientItem item : load()) {
            if (TextUtils.equals(appId, item.getAppid())) {
                return item;
            }
        }
        return null;
    }

    public String getPackageName(String appId) {
        ClientItem item = getClient(appId);
        return null == item ? null : item.getPkgName();
    }

    /**
     * Whether the package is bound to the appId with the current did.
     */
    public boolean isBound(String pkgName, String appId) {
        // A fresh TokenManager only reads the shared did from PushSettings; its null URL is never
        // used because no request is made.
        return load().contains(new ClientItem(pkgName, appId, new TokenManager(context, null).getDid()));
    }

    /**
     * Binds on a pool thread; on success the package's item takes the appId and did (keeping its
     * settings when the appId is the same) and the callback hears onBindSuccess, else onPushResult.
     */
    public void bindAsync(final String pkgName, final String appId, final String did, final PushCallback callback,
            final boolean force) {
        ThreadPoolManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Force goes to the server as "1" or "0".
                int errorCode = request("bind", pkgName, appId, did, force ? "1" : "0");
                if (errorCode != 0) {
                    callback.onPushResult(errorCode, "bind failed", pkgName, appId, force);
                    return;
                }
                // Load, change and save hold the same lock as setPushTime and setSilentTime, so
                // none of their writes is lost.
                synchronized (ClientManager.this) {
                    List<ClientItem> items = load();
                    ClientItem item = new ClientItem(pkgName, appId, did);
                    ClientItem old = findClient(pkgName);
                    // Same appId: the old item's push-time and silent-time settings are kept and
                    // only the did is replaced. A different appId starts from a new item.
                    if (null != old && TextUtils.equals(appId, old.getAppid())) {
                        JSONObject json = old.toJson();
                        try {
                            json.put("did", did);
                        } catch (Exception e) {
                            PushLog.logWarnThrowable(tag, "bindAsync", e);
                        }
                        item = ClientItem.fromJsonObject(json);
                    }
                    // With no old item this removes nothing.
                    items.remove(old);
                    items.add(item);
                    save(items);
                }
                // Called after the lock is released.
                callback.onBindSuccess(pkgName, appId, did);
            }
        });
    }

    /**
     * Unbinds on a pool thread. A null appId is the one the package is bound to. The package's
     * push-time alarm is cancelled and its item dropped, then the callback (if any) hears onNotify.
     */
    public void unbind(final String pkgName, final String appId, final String did, final ErrorCallback callback) {
        ThreadPoolManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                ClientItem item = findClient(pkgName);
                // An explicit appId wins; otherwise the stored binding's appId is used. With
                // neither, no server request is made.
                String boundAppId = null != appId ? appId : null == item ? null : item.getAppid();
                if (!TextUtils.isEmpty(boundAppId)) {
                    // The server's answer is ignored; the local item is dropped whatever it says.
                    request("unbind", pkgName, boundAppId, did, null);
                }
                // An appId that differs from the stored binding leaves the local item and its
                // alarms alone.
                if (null != item && TextUtils.equals(boundAppId, item.getAppid())) {
                    PushTimeAlarmManager.getInstance(context).cancelPushTimeAlarms(pkgName);
                    synchronized (ClientManager.this) {
                        List<ClientItem> items = load();
                        items.remove(item);
                        save(items);
                    }
                }
                if (null != callback) {
                    callback.onNotify(pkgName, boundAppId);
                }
            }
        });
    }

    /**
     * The app's appId changed: its binding to the old one is dropped on the server and here.
     */
    public void onAppIdChanged(String oldAppId) {
        if (!TextUtils.isEmpty(oldAppId)) {
            // No callback: nobody is told when the unbind ends.
            unbind(context.getPackageName(), oldAppId, new TokenManager(context, null).getDid(), null);
        }
    }

    /**
     * Drops every stored binding at once, with no server request.
     */
    public void reset() {
        PushSettings.getInstance(context).setString(InternalConstant.SETTING_CLIENTS, "");
    }

    /**
     * Does nothing but log a warning unless both package and appId match a binding. The alarms are
     * reconfigured after the save, so they see the new sets.
     */
    public synchronized void setPushTime(String pkgName, String appId, String timeSetJson, int msgCacheNum) {
        List<ClientItem> items = load();
        ClientItem item = find(items, pkgName, appId);
        if (null != item) {
            item.replacePushTimeSetsJson(timeSetJson);
            item.setMsgCacheNum(msgCacheNum);
            save(items);
            PushTimeAlarmManager.getInstance(context).configureForPackage(pkgName);
        }
    }

    public synchronized void setSilentTime(String pkgName, String appId, String json) {
        List<ClientItem> items = load();
        ClientItem item = find(items, pkgName, appId);
        if (null != item) {
            item.setSlientTimeJson(json);
            save(items);
        }
    }

    /**
     * Both package and appId must match; a miss is logged.
     */
    private ClientItem find(List<ClientItem> items, String pkgName, String appId) {
        for (ClientItem item : items) {
            if (TextUtils.equals(pkgName, item.getPkgName()) && TextUtils.equals(appId, item.getAppid())) {
                return item;
            }
        }
        PushLog.logWarn(tag, "no binding for " + pkgName + " / " + appId);
        return null;
    }

    /**
     * The server's errorCode, or PushConstants.NETWORK_ERROR when there is no answer.
     */
    private int request(String cmd, String pkgName, String appId, String did, String force) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", cmd);
            params.put("did", did);
            params.put("appid", appId);
            params.put("pkg", pkgName);
            // Unbind passes null, so force is sent only with bind.
            if (null != force) {
                params.put("force", force);
            }
            // A missing errorCode counts as the network error; non-JSON throws and ends up there
            // too.
            return new JSONObject(HttpUtil.httpGet(url, params)).optInt("errorCode", PushConstants.NETWORK_ERROR);
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, cmd + " | error", e);
            return PushConstants.NETWORK_ERROR;
        }
    }
}
