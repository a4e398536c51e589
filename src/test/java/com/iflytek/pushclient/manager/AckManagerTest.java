package com.iflytek.pushclient.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.protobuf.ByteString;
import com.iflytek.pushclient.InternalConstant;
import com.iflytek.pushclient.PushTestSupport;
import com.iflytek.pushclient.internal.item.ClientItem;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.packet.PushProtos.Heartbeat;
import com.iflytek.pushclient.packet.PushProtos.Message2;
import com.iflytek.pushclient.util.PushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AckManagerTest {

    /**
     * Wired as PushController wires them: the connection is made to the port the payload server
     * names, a push's sync id is acked, the pass-through message reaches the bound app through the
     * dispatcher, and the state goes to the app as 1000 when connected and 1001 when closed.
     */
    @Test
    public void pushIsAckedAndReachesTheDispatcher() throws Exception {
        PushTestSupport.resetSingletons();
        final Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        PushSettings settings = PushSettings.getInstance(app);
        settings.setString("appId", "app1");
        settings.setString(InternalConstant.SETTING_CLIENTS, "[" + new ClientItem(pkg, "app1", "d100").toJson() + "]");
        settings.setString(InternalConstant.SETTING_IP, loopback.getHostAddress());
        ServerSocket tcp = new ServerSocket(0, 1, loopback);
        tcp.setSoTimeout(10000);
        PushTestSupport.useWifi(app);
        PushTestSupport.Http http = new PushTestSupport.Http();
        http.answer("/pushnode.do", 200, "{\"addr\":\"push:" + tcp.getLocalPort() + "\"}");

        final ConnectManager connect = new ConnectManager(app, http.url("/pushnode.do"));
        AckManager ack = new AckManager(app, connect);
        connect.setConnection(ack);
        connect.addListener(new MessageDispatcher(app, ClientManager.getInstance(app)));
        connect.setDeviceId("d100");
        try {
            connect.connect();
            Socket socket = tcp.accept();
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            assertEquals("d100", Command.parseFrom(PushTestSupport.readFrame(in)).getToken());
            PushTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return null != find(app, "com.iflytek.pushclient.action.RECEIVE", "method_state", "1000");
                }
            });

            byte[] push = Command.newBuilder().setType(Command.CommandType.PUSHMSG)
                    .addMessages(Message2.newBuilder().setTitle("m-ack").setContent("app1")
                            .setMessageType(Message2.MessageType.MESSAGE).setSignature(ByteString.copyFromUtf8("hello")).build())
                    .addHeartbeats(Heartbeat.newBuilder().setTimestamp(300L).build()).build().toByteArray();
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + push.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(push);
            out.flush();

            Command acked = Command.parseFrom(PushTestSupport.readFrame(in));
            assertEquals(Command.CommandType.PUSHACK, acked.getType());
            assertEquals(300L, acked.getHeartbeats(0).getTimestamp());
            PushTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return null != find(app, "com.iflytek.pushclient.action.MESSAGE", "msgId", "m-ack");
                }
            });
            Intent message = find(app, "com.iflytek.pushclient.action.MESSAGE", "msgId", "m-ack");
            assertEquals(pkg, message.getPackage());
            assertEquals("hello", new String(message.getByteArrayExtra("msgContent"), "UTF-8"));

            connect.disconnect();
            PushTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return null != find(app, "com.iflytek.pushclient.action.RECEIVE", "method_state", "1001");
                }
            });
            socket.close();
        } finally {
            connect.disconnect();
            tcp.close();
            http.stop();
        }
    }

    private static Intent find(Application app, String action, String key, String value) {
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            Object extra = null == intent.getExtras() ? null : intent.getExtras().get(key);
            if (action.equals(intent.getAction()) && value.equals(String.valueOf(extra))) {
                return intent;
            }
        }
        return null;
    }
}
