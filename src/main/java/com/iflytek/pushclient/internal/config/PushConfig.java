/*
 * Holds parsed push settings in three nested groups: server addresses, an interval, and client
 * parameters with a version and a daemon flag. ConfigManager fills it from the config file or from
 * its defaults. The top-level fields have no setters, so after construction only the nested
 * objects can change.
 */
package com.iflytek.pushclient.internal.config;

/**
 * 读取pushconfig.xml（配置文件）信息存放在该实体中.
 */
public class PushConfig {
    /**
     * 配置信息实体类
     *
     * @param serverUrls     server url
     * @param intervalConfig 间隔配置信息
     * @param clientParams   app 配置
     */
    public PushConfig(ServerUrls serverUrls, IntervalConfig intervalConfig, ClientParams clientParams) {
        // Stores the arguments as given, so a null group passed here comes back as null from its
        // getter.
        this.serverUrls = serverUrls;
        this.intervalConfig = intervalConfig;
        this.clientParams = clientParams;
    }

    /**
     * Builds empty groups so no getter returns null; their strings stay null and their numbers 0.
     */
    public PushConfig() {
        serverUrls = new ServerUrls();
        intervalConfig = new IntervalConfig();
        clientParams = new ClientParams();
    }

    private ServerUrls serverUrls;// 服务器地址

    private IntervalConfig intervalConfig;// 间隔配置

    private ClientParams clientParams;// 客户端版本信息

    public ServerUrls getServerUrls() {
        return serverUrls;
    }

    public IntervalConfig getIntervalConfig() {
        return intervalConfig;
    }

    public ClientParams getClientParams() {
        return clientParams;
    }

    /**
     * Four endpoint addresses, all null until set.
     */
    public static class ServerUrls {
        private String tokenServer; //获取token url
        private String clientServer; //客户端推送url
        private String payloadServer; //推送消息url
        private String tagServer;

        public ServerUrls() {
        }

        public ServerUrls(String tokenServer, String clientServer, String payloadServer, String tagServer) {
            this.tokenServer = tokenServer;
            this.clientServer = clientServer;
            this.payloadServer = payloadServer;
            this.tagServer = tagServer;
        }

        public String getTokenServer() {
            return tokenServer;
        }

        public void setTokenServer(String tokenServer) {
            this.tokenServer = tokenServer;
        }

        public String getClientServer() {
            return clientServer;
        }

        public void setClientServer(String clientServer) {
            this.clientServer = clientServer;
        }

        public String getPayloadServer() {
            return payloadServer;
        }

        public void setPayloadServer(String payloadServer) {
            this.payloadServer = payloadServer;
        }

        public String getTagServer() {
            return tagServer;
        }

        public void setTagServer(String tagServer) {
            this.tagServer = tagServer;
        }


    }

    public static class IntervalConfig {
        /**
         * Stays 0 unless set; ConfigManager's built-in value is 600000.
         */
        private int pushInterval;

        public int getPushInterval() {
            return pushInterval;
        }

        public void setPushInterval(int pushInterval) {
            this.pushInterval = pushInterval;
        }

    }

    public static class ClientParams {
        private String version;

        /**
         * Kept as the raw parsed integer; only isDaemon interprets it.
         */
        private int daemon;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setDaemon(int daemon) {
            this.daemon = daemon;
        }

        public boolean isDaemon() {
            // Only exactly 1 counts as enabled; 0, 2 or negative values are false.
            return daemon == 1;
        }
    }
}
