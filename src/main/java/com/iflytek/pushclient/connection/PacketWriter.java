/*
 * Sends packets to the connection's output stream from its own daemon thread. sendPacket runs the
 * send handlers on the caller's thread and then places the packet in a bounded fair queue. The
 * writer thread takes packets in order, turns each into wire text with PacketParser, writes and
 * flushes it, records the write time and then tells the sent-packet consumers. stop and a write
 * failure both mark the writer closed and empty the queue; a failure is also passed to the
 * connection through notifyError. initialize has already run after construction, and start
 * launches the thread.
 */
package com.iflytek.pushclient.connection;

import com.iflytek.pushclient.packet.Packet;
import com.iflytek.pushclient.packet.PacketConsumer;
import com.iflytek.pushclient.packet.PacketFilter;
import com.iflytek.pushclient.packet.PacketHandler;
import com.iflytek.pushclient.packet.PacketParser;
import com.iflytek.pushclient.util.PushLog;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

class PacketWriter
{

    private final String tag = "PacketWriter";

    private PushConnection connection;
    private Thread writerThread;

    private final BlockingQueue<Packet> queue;

    private volatile boolean closed;
    private volatile long lastWriteTime;

    private OutputStream output;

    /**
     * Consumers told after a packet has been written, on the writer thread.
     */
    private final Map<PacketConsumer, SentPacketListenerEntry> packetListeners;

    /**
     * Handlers told before a packet is queued, on the thread calling sendPacket.
     */
    private final Map<PacketHandler, PacketListenerEntry> sendListeners;

    private static class PacketListenerEntry
    {
        private PacketHandler handler;
        private PacketFilter filter;

        public boolean equals(Object obj)
        {
            boolean ret = false;
            if (obj != null) {
                if (obj instanceof PacketListenerEntry) {
                    ret = ((PacketListenerEntry) obj).handler
                            .equals(handler);
                } else if (obj instanceof PacketHandler) {
                    // Lets an entry compare equal to its bare handler as well as to another entry
                    // with the same handler.
                    ret = obj.equals(this.handler);
                }
            }
            return ret;
        }

        public void notifyListener(Packet packet)
        {
            if (filter == null || filter.accept(packet)) {
                handler.handle(packet);
            }
        }
    }

    private static class SentPacketListenerEntry
    {
        private PacketConsumer packetListener;
        private PacketFilter filter;

        public void deliver(Packet packet)
        {
            if (filter == null || filter.accept(packet)) {
                packetListener.dispatch(packet);
            }
        }
    }

    public PacketWriter(PushConnection connection)
    {
        this.lastWriteTime = System.currentTimeMillis();
        this.sendListeners = new ConcurrentHashMap<PacketHandler, PacketListenerEntry>();
        this.packetListeners = new ConcurrentHashMap<PacketConsumer, SentPacketListenerEntry>();
        // Holds at most 50 packets; when it is full, sendPacket blocks, and fairness serves
        // blocked senders in arrival order.
        queue = new ArrayBlockingQueue<Packet>(50, true);
        this.connection = connection;
        initialize();
    }

    public void initialize()
    {
        // The stream is captured now, so if the connection gets a new output stream, initialize
        // must run again to write to it.
        output = connection.outputStream;
        closed = false;
        writerThread = new Thread() {
            public void run()
            {
                writePackets();
            }
        };
        writerThread.setName("PushConnection_Writer_Thread");
        writerThread.setDaemon(true);
        // Overrides the time set in the constructor, so getLastWriteTime returns 0 until the first
        // packet is written.
        lastWriteTime = 0;
    }

    private void writePackets()
    {
        try {
            while (!closed) {
                // Returns null only once closed is set, which ends the loop.
                Packet packet = takePacket();
                if (packet != null) {
                    // Locking the stream keeps each packet's bytes together against any other code
                    // that writes while holding the same lock.
                    synchronized (output) {
                        String packetText = PacketParser.toWireText(packet);
                        PushLog.logWarn(tag, "writePackets | packet = "
                                + packetText);
                        // One byte per char, so a protobuf body goes out as its raw bytes.
                        output.write(packetText.getBytes(Charset.forName("ISO-8859-1")));
                        output.flush();
                        lastWriteTime = System.currentTimeMillis();
                    }
                    // Consumers run after the flush, outside the stream lock, on the writer
                    // thread.
                    notifyPacketListeners(packet);
                }
            }
        } catch (IOException ioe) {
            PushLog.logError(tag, "writePackets | write exception");
            // After stop the error is expected and is not reported to the connection.
            if (!closed) {
                handleError(ioe);
            }
        }
    }

    public void sendPacket(Packet packet)
    {
        // Once closed, packets are dropped without running the send handlers.
        if (!closed) {
            notifySending(packet);
            try {
                queue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag. The packet is not queued, though the send handlers
                // have already seen it.
                Thread.currentThread().interrupt();
                return;
            }
            synchronized (queue) {
                // Wakes a writer waiting in takePacket for a packet.
                queue.notifyAll();
            }

        }
    }

    private void notifyPacketListeners(Packet packet)
    {
        for (SentPacketListenerEntry listener : packetListeners.values()) {
            listener.deliver(packet);
        }
    }

    private void notifySending(Packet packet)
    {
        if (packet != null) {
            for (PacketListenerEntry listener : sendListeners.values()) {
                listener.notifyListener(packet);
            }
        }
    }

    private Packet takePacket()
    {
        Packet packet = null;
        // The queue and closed are checked again under the monitor that sendPacket and stop notify
        // under, so a packet put or a stop between poll and wait is not missed.
        while (!closed && (packet = queue.poll()) == null) {
            // An interrupt is ignored and the loop polls again, so only stop or a new packet ends
            // the wait.
            try {
                synchronized (queue) {
                    if (!closed && queue.isEmpty()) {
                        queue.wait();
                    }
                }
            } catch (InterruptedException ie) {
            }
        }
        return packet;
    }

    public void start()
    {
        if (!writerThread.isAlive()) {
            writerThread.start();
        }
    }

    private void handleError(Exception e)
    {
        closed = true;
        // Clearing the queue frees senders blocked on a full queue.
        queue.clear();
        connection.notifyError(e);
    }

    /**
     * Packets still queued are dropped, which frees callers blocked in sendPacket. The notify wakes
     * a writer blocked in takePacket so it sees closed.
     */
    public void stop()
    {

        closed = true;
        queue.clear();

        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void clearListeners()
    {
        sendListeners.clear();
        packetListeners.clear();
    }

    public long getLastWriteTime()
    {
        return lastWriteTime;
    }

}
