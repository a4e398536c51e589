package com.iflytek.pushclient.connection;

/**
 * Host and port of the push server plus the device id to log in with. serviceName is always null
 * through the public constructor.
 */
public class ConnectionConfig
{
    private final String name = "ConnectionConfiguration";

    private String host;
    private int port;
    private String deviceId;
    private String serviceName;

    public ConnectionConfig(String host, int port)
    {
        configure(host, port, null);
    }

    private void configure(String host, int port, String serviceName)
    {
        this.host = host;
        this.port = port;
        // Set the serviceName
        this.serviceName = serviceName;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Stored only; this class does not log in itself.
     */
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }
}
