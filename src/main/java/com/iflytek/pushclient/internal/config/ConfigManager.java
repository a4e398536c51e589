/*
 * Loads the push client settings once per process from the pushconfig.xml asset into a PushConfig
 * that callers read through getConfig. getInstance creates the single instance on its first call.
 * Its constructor reads the asset and parses it, or, when the text is empty, falls back to
 * built-in server addresses, an interval of 600000 and version 1.0. peekInstance returns the
 * instance without creating it, so it gives null before any getInstance call.
 */
package com.iflytek.pushclient.internal.config;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.pushclient.util.AssetUtils;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.json.XmlElement;
import com.iflytek.pushclient.util.json.XmlParser;

import java.util.List;

/**
 * 读取assets文件夹中的pushconfig.xml（配置文件）信息。
 */
public class ConfigManager {
    private final String TAG = "ConfigManager";
    private final String configFileName = "pushconfig.xml";

    /**
     * XML element names; each one is looked up among the direct children of the element above it.
     */
    private final String urlListKey = "url_list";
    private final String tokenServerKey = "token_server";
    private final String clientServerKey = "client_server";
    private final String payloadServerKey = "payload_server";
    private final String tagServerKey = "tag_server";

    private final String pushParamsKey = "push_params";
    private final String pushIntervalKey = "push_interval";
    private final String clientParamsKey = "client_params";
    private final String versionKey = "version";

    /**
     * Read from inside client_params, not from the root.
     */
    private final String daemonKey = "daemon";

    /**
     * Assigned only in initConfig, so a changed asset is not seen until a new instance is created.
     */
    private PushConfig config;
    private Context context;

    //单例
    private static volatile ConfigManager instance;

    /**
     * Reads and parses the asset synchronously on the calling thread, while getInstance holds its
     * lock.
     */
    private ConfigManager(Context context) {
        this.context = context;
        initConfig();
    }

    private void initConfig() {
        String configStr = AssetUtils.readAssetFile(context, configFileName);
        // TextUtils.isEmpty sends both null and empty text to the defaults.
        if (TextUtils.isEmpty(configStr)) {
            this.config = defaultConfig();
            PushLog.logWarn(TAG, "initConfig | read from assets: " + configFileName + "---> is empty");
        } else {
            config = parseConfig(configStr);
        }
    }

    private PushConfig defaultConfig() {
        PushConfig.ServerUrls serverUrls = new PushConfig.ServerUrls(
                "http://push-server.example/login.do",
                "http://push-server.example/app.do",
                "http://push-server.example/pushnode.do",
                "http://push-server.example/v1/tags/sdk/tags.do");
        // Only the interval and version are set; daemon stays 0, so isDaemon is false.
        PushConfig.IntervalConfig intervalConfig = new PushConfig.IntervalConfig();
        intervalConfig.setPushInterval(10 * 60 * 1000);
        PushConfig.ClientParams clientParams = new PushConfig.ClientParams();
        clientParams.setVersion("1.0");
        return new PushConfig(serverUrls, intervalConfig, clientParams);
    }

    /**
     * 解析配置信息
     *
     * @param configStr
     * @return
     */
    private PushConfig parseConfig(String configStr) {
        PushConfig pushConfig;

        // Guards direct callers; initConfig already routes empty text to defaultConfig.
        if (TextUtils.isEmpty(configStr)) {
            pushConfig = defaultConfig();
        } else {
            XmlElement root = XmlParser.parse(configStr).getRoot();

            //url_list
            PushConfig.ServerUrls serverUrls = new PushConfig.ServerUrls();
            // Any missing address element leaves that field null. There is no per-field fallback
            // to the defaults used when the file is empty.
            List<XmlElement> urlListNode = root.getSubElements(urlListKey);
            if (urlListNode != null && !urlListNode.isEmpty()) {
                // Only the first element of each name is used; any later duplicate is ignored.
                XmlElement urlListItem = urlListNode.get(0);
                List<XmlElement> tokenServerNode = urlListItem.getSubElements(tokenServerKey);
                if (tokenServerNode != null && !tokenServerNode.isEmpty()) {
                    serverUrls.setTokenServer(tokenServerNode.get(0).getValue());
                }

                List<XmlElement> clientServerNode = urlListItem.getSubElements(clientServerKey);
                if (clientServerNode != null && !clientServerNode.isEmpty()) {
                    serverUrls.setClientServer(clientServerNode.get(0).getValue());
                }

                List<XmlElement> payloadServerNode = urlListItem.getSubElements(payloadServerKey);
                if (payloadServerNode != null && !payloadServerNode.isEmpty()) {
                    serverUrls.setPayloadServer(payloadServerNode.get(0).getValue());
                }

                List<XmlElement> tagServerNode = urlListItem.getSubElements(tagServerKey);
                if (tagServerNode != null && !tagServerNode.isEmpty()) {
                    serverUrls.setTagServer(tagServerNode.get(0).getValue());
                }
            }

            //push_params
            PushConfig.IntervalConfig intervalConfig = new PushConfig.IntervalConfig();
            // A file without push_interval, or with a value Integer.valueOf rejects such as "10m",
            // leaves the interval at 0 rather than 600000. The parse failure is only logged.
            List<XmlElement> pushParamsNode = root.getSubElements(pushParamsKey);
            if (pushParamsNode != null && !pushParamsNode.isEmpty()) {
                XmlElement pushParamsItem = pushParamsNode.get(0);
                if (pushParamsItem.getSubElements(pushIntervalKey) != null && !pushParamsItem.getSubElements(pushIntervalKey).isEmpty()) {
                    String pushIntervalStr = pushParamsItem.getSubElements(pushIntervalKey).get(0).getValue();
                    try {
                        intervalConfig.setPushInterval(Integer.valueOf(pushIntervalStr));
                    } catch (Exception e) {
                        PushLog.logWarnThrowable(TAG, "", e);
                    }
                }
            }
            //client_params
            PushConfig.ClientParams clientParams = new PushConfig.ClientParams();
            List<XmlElement> clientParamsNode = root.getSubElements(clientParamsKey);
            if (clientParamsNode != null && !clientParamsNode.isEmpty()) {
                XmlElement clientParamsItem = clientParamsNode.get(0);

                // A missing version leaves it null.
                if (clientParamsItem.getSubElements(versionKey) != null && !clientParamsItem.getSubElements(versionKey).isEmpty()) {
                    String versionStr = clientParamsItem.getSubElements(versionKey).get(0).getValue();
                    clientParams.setVersion(versionStr);
                }

                //daemon
                if (clientParamsItem.getSubElements(daemonKey) != null && !clientParamsItem.getSubElements(daemonKey).isEmpty()) {
                    // isDaemon treats only 1 as true, so "2" parses but still means off, and a
                    // non-numeric value keeps 0.
                    String daemonStr = clientParamsItem.getSubElements(daemonKey).get(0).getValue();
                    try {
                        clientParams.setDaemon(Integer.valueOf(daemonStr));
                    } catch (Exception e) {
                        PushLog.logWarnThrowable(TAG, "parserConfig daemon error", e);
                    }
                }
            }
            // All three groups are non-null here even when the file has none of the sections.
            pushConfig = new PushConfig(serverUrls, intervalConfig, clientParams);
        }

        return pushConfig;
    }

    public static ConfigManager getInstance(Context context) {
        // Double-checked locking on the volatile field. The Context from the first call is kept
        // and contexts passed later are ignored.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public static ConfigManager peekInstance() {
        return instance;
    }

    public PushConfig getConfig() {
        return config;
    }
}
