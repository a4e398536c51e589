package com.iflytek.pushclient.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.pushclient.connection.PushConnection;
import com.iflytek.pushclient.connection.ServerAddressResolver;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.ThreadPoolManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the long connection: finds the server with ServerAddressResolver (the HTTPDNS resolver for
 * the IP, the payload server for the port), opens a PushConnection with the did off the main thread,
 * hands received packets and connection events to the AckManager, and sends heartbeats and acks.
 */
public class ConnectManager {

    private final String tag = "ConnectManager";

    private Context context;

    private ServerAddressResolver resolver;

    private volatile PushConnection connection;

    private AckManager ackManager;

    /**
     * Copy-on-write: AckManager iterates on the connection's thread while listeners may be added,
     * and each loop sees a snapshot.
     */
    private List<MessageCallback> listeners = new CopyOnWriteArrayList<MessageCallback>();

    private String did;

    private int heartbeatInterval;

    public ConnectManager(Context context, String connectUrl) {
        this.context = context;
        PushSettings.getInstance(context);
        resolver = new ServerAddressResolver(connectUrl);
    }

    /**
     * The heartbeat interval in milliseconds, for this connection and later ones.
     */
    public void setHeartbeatInterval(int heartRate) {
        // Stored as well, so connections made later by connectNow get the same interval.
        heartbeatInterval = heartRate;
        if (null != connection) {
            connection.setHeartbeatInterval(heartRate);
        }
    }

    public void addListener(MessageCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    List<MessageCallback> getListeners() {
        return listeners;
    }

    public void setAckManager(AckManager ackManager) {
        this.ackManager = ackManager;
    }

    public void setDeviceId(String did) {
        // The same did again closes nothing; it is only handed to the open connection.
        boolean changed = !TextUtils.equals(this.did, did);
        this.did = did;
        // The open connection is logged in under the old did: close it, so the next connect logs in anew.
        if (changed) {
            disconnect();
        }
        // After a change, disconnect has already nulled the connection, so only an unchanged did
        // reaches an open one here.
        if (null != connection) {
            connection.setDeviceId(did);
        }
    }

    /**
     * Connects on a pool thread, unless a connection is up already.
     */
    public void connect() {
        ThreadPoolManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                connectNow();
            }
        });
    }

    /**
     * Synchronized: connects queued together run one after another, and the later one finds the
     * first connection up and returns.
     */
    private synchronized void connectNow() {
        if (isConnected()) {
            return;
        }
        int result = resolver.fetchAddress(context);
        String ip = resolver.getIp();
        int port = resolver.getPort();
        PushLog.logWarn(tag, "connect | result = " + result + ", address = " + ip + ":" + port);
        // Without an address no connection is tried; listeners hear state 1 through onFailure.
        if (TextUtils.isEmpty(ip) || port <= 0) {
            ackManager.onFailure(new IllegalStateException("no push server address"));
            return;
        }
        // An earlier connection that is no longer connected is closed before it is replaced.
        if (null != connection) {
            connection.disconnect();
        }
        PushConnection conn = new PushConnection(ip, port, did);
        conn.setHeartbeatInterval(heartbeatInterval);
        conn.addListener(ackManager);
        try {
            conn.connect();
            conn.sendRequest(ackManager, null);
            // Published only after connect and the login request succeed, so isConnected never
            // sees a half-open connection.
            connection = conn;
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, "connect | error", e);
            connection = null;
            ackManager.onFailure(e);
        }
    }

    public boolean isConnected() {
        return null != connection && connection.isConnected();
    }

    /**
     * Connects when there is no connection; otherwise sends a heartbeat, which also reconnects a
     * connection that went down.
     */
    public void ensureConnected() {
        ThreadPoolManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, because another thread may null the volatile field
                // between the check and the use.
                PushConnection conn = connection;
                if (null == conn) {
                    connectNow();
                } else {
                    conn.sendHeartbeat();
                }
            }
        });
    }

    public synchronized void disconnect() {
        if (null != connection) {
            connection.disconnect();
            connection = null;
        }
    }

    void sendAck(long syncId) {
        PushConnection conn = connection;
        if (null != conn) {
            conn.sendAck(syncId);
        }
    }

    String getAddress() {
        PushConnection conn = connection;
        // Without a connection this is the resolver's last address, as ip:port.
        return null == conn ? resolver.getIp() + ":" + resolver.getPort() : conn.getAddress();
    }
}
