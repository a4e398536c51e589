/*
 * Reads the push connection's socket on its own daemon thread, parsing each response with
 * HttpResponseParser. Simple packets count as heartbeats and only refresh lastReceiveTime; others
 * go through PacketParser and are queued on a single notify thread, which hands each packet to
 * every registered consumer whose filter accepts it. The constructor prepares both threads through
 * initialize, and start launches reading. A read failure while the reader is still open marks it
 * closed, shuts the connection down and reports onError. An explicit shutdown reports onClosed
 * instead, unless an error has already closed the reader.
 */
package com.iflytek.pushclient.connection;

import com.iflytek.pushclient.http.HttpResponseParser;
import com.iflytek.pushclient.http.RawHttpResponse;
import com.iflytek.pushclient.packet.Packet;
import com.iflytek.pushclient.packet.PacketConsumer;
import com.iflytek.pushclient.packet.PacketFilter;
import com.iflytek.pushclient.packet.PacketParser;
import com.iflytek.pushclient.util.PushLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class PacketReader
{
    private final String tag = "PacketReader";

    private PushConnection connection;
    private Thread readerThread;
    private ExecutorService notifyExecutor;

    private final int bufferSize = 4096;

    private ConnectionListener connectionListener;
    /**
     * Keyed by consumer, so adding the same consumer again replaces its filter rather than
     * delivering twice. The concurrent map lets the notify thread iterate while listeners are
     * added or cleared.
     */
    protected final Map<PacketConsumer, ListenerHolder> listeners;
    /**
     * Refreshed on every heartbeat and every non-null packet; volatile so other threads reading it
     * see the latest time.
     */
    protected volatile long lastReceiveTime;

    private volatile boolean closed;

    private static class ListenerHolder
    {
        private PacketConsumer listener;
        private PacketFilter filter;

        public ListenerHolder(PacketConsumer listener, PacketFilter filter)
        {
            this.listener = listener;
            this.filter = filter;
        }

        public void deliver(Packet packet)
        {
            if (filter == null || filter.accept(packet)) {
                listener.dispatch(packet);
            }
        }
    }

    private class NotifyTask implements Runnable
    {
        private Packet packet;

        public NotifyTask(Packet packet)
        {
            this.packet = packet;
        }

        public void run()
        {
            // Runs on the single notify thread, so packets reach consumers one at a time, in the
            // order they were read, and away from the reader thread.
            for (ListenerHolder holder : listeners.values()) {
                holder.deliver(packet);
            }
        }
    }

    public PacketReader(PushConnection connection)
    {
        this.connection = connection;
        listeners = new ConcurrentHashMap<PacketConsumer, ListenerHolder>();
        initialize();
    }

    /**
     * Builds a fresh reader thread and notify executor and resets closed. Shutdown stops the
     * executor and a thread cannot be started twice, so this must run again before start after a
     * shutdown.
     */
    public void initialize()
    {
        closed = false;

        readerThread = new Thread() {
            public void run()
            {
                readPackets();
            }
        };
        readerThread.setName("PushConnection_Reader_Thread");
        readerThread.setDaemon(true);

        notifyExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable,
                        "PushConnection_Notify_Thread");
                thread.setDaemon(true);
                return thread;
            }
        });

        lastReceiveTime = System.currentTimeMillis();
    }

    public void start()
    {
        if (!readerThread.isAlive()) {
            readerThread.start();
        }
    }

    public void addListener(PacketConsumer listener, PacketFilter filter)
    {
        ListenerHolder holder = new ListenerHolder(listener, filter);
        listeners.put(listener, holder);
    }

    public void setConnectionListener(ConnectionListener listener)
    {
        this.connectionListener = listener;
    }

    private void readPackets()
    {
        try {
            while (!connection.isSocketClosed()
                    && !connection.isInputShutdown() && !closed) {
                // Blocks until a whole response is parsed from the socket stream; an exception
                // here, including one from a closed socket, ends the loop.
                RawHttpResponse response = HttpResponseParser
                        .parseResponse(connection.socket.getInputStream());
                if (response != null && response.isSimplePacket()) {
                    PushLog.logWarn(tag,
                            "parserPacket | it is heartbeat message");
                    processHeartbeat();
                    continue;
                }
                Packet packet = PacketParser.parseResponse(response);
                processPacket(packet);
            }
        } catch (Exception e) {
            // A failure after shutdown is expected from closing the socket, so it is dropped
            // without being reported.
            if (!closed) {
                handleException(e);
            }
        }
    }

    protected void handleException(Exception e)
    {
        // closed is set before connection.shutdown so the read loop ends and a later shutdown()
        // sends no onClosed; an error therefore yields onError alone.
        closed = true;
        connection.shutdown();
        PushLog.logErrorThrowable(tag, "", e);
        if (connectionListener != null) {
            try {
                connectionListener.onError(e);
            } catch (Exception ex) {
                PushLog.logErrorThrowable(tag, "", ex);
            }
        }
    }

    protected void notifyReady()
    {
        if (connectionListener != null) {
            try {
                connectionListener.onReady();
            } catch (Exception e) {
                PushLog.logErrorThrowable(tag, "", e);
            }
        }
    }

    private void notifyClosed()
    {
        if (connectionListener != null) {
            try {
                connectionListener.onClosed();
            } catch (Exception e) {
                PushLog.logErrorThrowable(tag, "", e);
            }
        }
    }

    public void shutdown()
    {
        // onClosed fires only on the first close; after an error or on a repeated call it is
        // skipped.
        if (!closed) {
            notifyClosed();
        }
        closed = true;
        notifyExecutor.shutdown();
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }

    private void processHeartbeat()
    {
        lastReceiveTime = System.currentTimeMillis();
        PushLog.logWarn(tag, "processHeartbeatPacket：" + lastReceiveTime);
    }

    private void processPacket(Packet packet)
    {
        if (packet == null) {
            PushLog.logWarn(tag, "processPacket | packet is null");
        } else {
            PushLog.logWarn(tag, "processPacket | nofify packet");
            notifyExecutor.submit(new NotifyTask(packet));
            // The time is taken when the packet is queued for delivery, not when consumers finish
            // with it.
            lastReceiveTime = System.currentTimeMillis();
            PushLog.logWarn(tag, "processPacket | nofify packet done，"
                    + "& lastRecvTime = " + lastReceiveTime);
        }
    }

}
