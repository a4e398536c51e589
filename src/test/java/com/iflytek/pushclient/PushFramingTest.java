/*
 * Tests the push client's framing against a ServerSocket on the loopback address that plays the
 * server. The test reads the client's frames with PushServer.readFrame and writes HTTP-style
 * responses whose body is a serialized Command. One test sends a login, a push and an ack both
 * ways, one gives HttpResponseParser a body cut short, and one fills the connection's send queue
 * while it holds the output-stream lock. The last test reads private fields by name (sender,
 * queue, outputStream, socket), so renaming them breaks it.
 */
package com.iflytek.pushclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.protobuf.ByteString;
import com.iflytek.pushclient.connection.PushConnection;
import com.iflytek.pushclient.http.HttpResponseParser;
import com.iflytek.pushclient.packet.EmptyPacket;
import com.iflytek.pushclient.packet.Packet;
import com.iflytek.pushclient.packet.PacketConsumer;
import com.iflytek.pushclient.packet.ProtoPacket;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.packet.PushProtos.Heartbeat;
import com.iflytek.pushclient.packet.PushProtos.Message2;
import com.iflytek.pushclient.packet.PushProtos.Relogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushFramingTest {

    /**
     * Over a real socket: the LOGIN frame carries the did, a PUSHMSG Command with messages,
     * relogins and a sync id reaches the consumer whole, and the ack of a sync id of 128 or more
     * goes out as raw bytes that Content-Length counts.
     */
    @Test
    public void commandsSurviveTheFrameBothWays() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the OS pick a free port, and a backlog of 1 is enough for the one client.
        ServerSocket server = new ServerSocket(0, 1, loopback);
        PushConnection connection = new PushConnection(loopback.getHostAddress(), server.getLocalPort(), "d1234567890");
        try {
            connection.connect();
            // accept comes after connect; the backlog holds the pending connection until then.
            Socket socket = server.accept();
            // With a read timeout, a frame that never comes fails readFrame after 5 s and does not
            // hang the test.
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();

            // LOGIN is the first frame the client writes after connecting; its token is the id
            // given to the constructor.
            Command login = Command.parseFrom(PushServer.readFrame(in));
            assertEquals(Command.CommandType.LOGIN, login.getType());
            assertEquals("d1234567890", login.getToken());

            final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();
            // The consumer hands each dispatched packet to a queue, so the test thread can wait
            // for it with a timeout.
            connection.sendRequest(new PacketConsumer() {
                @Override
                public void dispatch(Packet packet) {
                    received.add(packet);
                }
            }, null);
            Command push = Command.newBuilder().setType(Command.CommandType.PUSHMSG)
                    .addMessages(Message2.newBuilder().setTitle("m1").setContent("app1")
                            .setIcon(ByteString.copyFromUtf8("新片上映"))
                            .setSignature(ByteString.copyFrom(new byte[] { (byte) 0x80, (byte) 0xff })).build())
                    .addRelogins(Relogin.newBuilder().setType(Relogin.ReloginType.ReLogin).setDeviceId("d2").build())
                    .addHeartbeats(Heartbeat.newBuilder().setTimestamp(1700000000000L).build()).build();
            // The body holds the UTF-8 bytes of the icon text, so its byte count differs from its
            // character count.
            byte[] body = push.toByteArray();
            OutputStream out = socket.getOutputStream();
            // Content-Length must count bytes, so body.length of the serialized array is used,
            // never a string's length.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
            // poll returns null after 5 s; the cast then passes and the next line fails the test.
            ProtoPacket got = (ProtoPacket) received.poll(5, TimeUnit.SECONDS);
            // A byte-for-byte compare proves the parser kept the whole body, including the raw
            // signature bytes.
            assertArrayEquals(body, got.getProto().toByteArray());
            assertEquals("新片上映", got.getProto().getMessages(0).getIcon().toStringUtf8());

            // The value passed to sendAck has to come back as the timestamp of the ack's first
            // heartbeat.
            connection.sendAck(1700000000000L);
            Command ack = Command.parseFrom(PushServer.readFrame(in));
            assertEquals(Command.CommandType.PUSHACK, ack.getType());
            assertEquals(1700000000000L, ack.getHeartbeats(0).getTimestamp());
            socket.close();
        } finally {
            // In finally, so the client's threads and the listening socket are released even when
            // an assert fails.
            connection.disconnect();
            server.close();
        }
    }

    /** A body cut short of its Content-Length is an error, not a whole response. */
    @Test(expected = IOException.class)
    public void aBodyCutShortIsAnError() throws Exception {
        // The header promises 10 body bytes but only 3 follow before the stream ends.
        HttpResponseParser.parseResponse(new ByteArrayInputStream("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes("ISO-8859-1")));
    }

    /** A failed write frees the senders that wait for room in the full queue. */
    @Test
    public void aFailedWriteFreesWaitingSenders() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket server = new ServerSocket(0, 1, loopback);
        final PushConnection connection = new PushConnection(loopback.getHostAddress(), server.getLocalPort(), "d1234567890");
        try {
            connection.connect();
            server.accept();
            // The send queue is reached through reflection, first the connection's sender field,
            // then that object's queue.
            BlockingQueue<?> queue = ReflectionHelpers.getField(ReflectionHelpers.getField(connection, "sender"), "queue");
            Thread sender = new Thread() {
                @Override
                public void run() {
                    // The loop at 416 can only end if these 60 sends fill the queue and leave this
                    // thread blocked.
                    for (int i = 0; i < 60; i++) {
                        connection.sendPacket(new EmptyPacket());
                    }
                }
            };
            // A daemon thread cannot keep the JVM alive if the sender stays blocked and the test
            // fails.
            sender.setDaemon(true);
            // The writer waits for the stream while the queue fills and the sender waits for room.
            synchronized (ReflectionHelpers.getField(connection, "outputStream")) {
                sender.start();
                // The test waits until the queue has no room left and the sender is parked, so the
                // write failure happens while a sender is waiting.
                while (queue.remainingCapacity() > 0 || Thread.State.WAITING != sender.getState()) {
                    Thread.sleep(10);
                }
                ((Socket) ReflectionHelpers.getField(connection, "socket")).shutdownOutput();
            }
            // Once the lock is released, the writer's next write hits the shut-down output; the
            // sender must then return within 5 s, or 422 fails.
            sender.join(5000);
            assertFalse(sender.isAlive());
        } finally {
            connection.disconnect();
            server.close();
        }
    }
}
