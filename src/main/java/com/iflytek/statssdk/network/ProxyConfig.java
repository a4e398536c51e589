package com.iflytek.statssdk.network;

/**
 * 代理服务器配置；authorization非空时作为Proxy-Authorization头发送
 */
public final class ProxyConfig {

    public String host;
    /**
     * No range check; the port is used exactly as given.
     */
    public int port;
    public String authorization;

    public ProxyConfig(String host, int port, String authorization) {
        this.host = host;
        this.port = port;
        this.authorization = authorization;
    }
}
