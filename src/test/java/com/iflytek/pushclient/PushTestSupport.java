package com.iflytek.pushclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.manager.PushTimeAlarmManager;
import com.iflytek.pushclient.util.PushSettings;
import com.sun.net.httpserver.HttpExchange;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Helpers of the pushclient tests: fresh singletons, a loopback HTTP server, waiting. */
public final class PushTestSupport {

    /** The SDK's singletons outlive a Robolectric test; each test starts without them. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] { PushSettings.class, ClientManager.class, ConfigManager.class,
                DeviceInfo.class, PushTimeAlarmManager.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A connected Wi-Fi network, named as a device names it (HttpUtil reads the type name). */
    public static void useWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Answers each path with a set status and body, and keeps the requests ("path?query"). */
    public static final class Http implements HttpHandler {
        public final List<String> requests = new CopyOnWriteArrayList<String>();
        private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
        private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
        private final HttpServer server;

        public Http() throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this);
            server.start();
        }

        public void answer(String path, int status, String body) {
            statuses.put(path, status);
            bodies.put(path, body);
        }

        public String url(String path) {
            return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
        }

        public String last(String path) {
            String found = null;
            for (String request : requests) {
                if (request.startsWith(path + "?")) {
                    found = request;
                }
            }
            return found;
        }

        @Override
        public void handle(HttpExchange exchange) throws java.io.IOException {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            byte[] body = bodies.containsKey(path) ? bodies.get(path).getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders(statuses.containsKey(path) ? statuses.get(path) : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }

        public void stop() {
            server.stop(0);
        }
    }

    /** Reads one client frame: "POST / HTTP/1.1", headers, blank line, Content-Length bytes. */
    public static byte[] readFrame(InputStream in) throws Exception {
        int length = -1;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            if (line.startsWith("Content-Length: ")) {
                length = Integer.parseInt(line.substring(16));
            }
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
