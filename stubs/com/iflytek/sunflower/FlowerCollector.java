// Stand-in for the maker's analytics library (com.iflytek.sunflower), which no registry serves. It
// keeps what it is given: the parameters, the events logged (until a "send" flushes them to the
// sent list) and the pages resumed and paused, so that a run can read them.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowerCollector {

    private static final Map<String, String> parameters = new HashMap<String, String>();
    private static final List<JSONObject> stored = new ArrayList<JSONObject>();
    private static final List<JSONObject> sent = new ArrayList<JSONObject>();
    private static final List<String> pages = new ArrayList<String>();
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * Keeps the event; extras "send"="true" sends all that is kept.
     */
    public static synchronized void onLog(Context context, JSONObject event, String logType,
            HashMap<String, String> extras) {
        if (null != event) {
            stored.add(event);
            if (debugMode) {
                Log.d("FlowerCollector", logType + " " + event);
            }
        }
        if (null != extras && "true".equals(extras.get("send"))) {
            sent.addAll(stored);
            stored.clear();
        }
    }

    public static synchronized void onResume(Context context) {
        pages.add("resume:" + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        pages.add("pause:" + context.getClass().getName());
    }

    public static synchronized String getParameter(String key) {
        return parameters.get(key);
    }

    /** The events kept and not sent yet. */
    public static synchronized List<JSONObject> getStoredLogs() {
        return new ArrayList<JSONObject>(stored);
    }

    public static synchronized List<JSONObject> getSentLogs() {
        return new ArrayList<JSONObject>(sent);
    }

    public static synchronized List<String> getPages() {
        return new ArrayList<String>(pages);
    }
}
