// Stand-in for the push servers that pushclient talks to, which cannot be had. HTTP on port 80 of one address
// (the names hdns.example and push-server.example must resolve to it): the HTTPDNS resolver answers that
// address, pushnode.do the port of the TCP side, login.do registers a device with a did it issues, app.do binds
// and unbinds apps, tags.do sets, appends and deletes an app's tags; the answers are JSON as the client's code
// reads it. The TCP side speaks the client's framing: it reads LOGIN (tying the socket to the did) and PUSHACK,
// answers each 'S' heartbeat with 'A', and sends PUSHMSG commands (with a sync id to ack) and CMDMSG relogins on
// request. It keeps what it received for a run to read.
package pushserver;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.packet.PushProtos.Heartbeat;
import com.iflytek.pushclient.packet.PushProtos.Message2;
import com.iflytek.pushclient.packet.PushProtos.Relogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushServer {

    private final InetAddress address;
    private final HttpServer http;
    private ServerSocket tcp;
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Socket> connections = new LinkedHashMap<String, Socket>();
    private final List<String> logins = new ArrayList<String>();
    private final List<Long> acks = new ArrayList<Long>();
    private final Map<String, String> bindings = new LinkedHashMap<String, String>();
    private final Map<String, Set<String>> tags = new LinkedHashMap<String, Set<String>>();
    private final Map<String, JSONObject> presetTags = new LinkedHashMap<String, JSONObject>();
    private long dids = 1000000000L;
    private long syncIds;
    private int heartbeats;
    private boolean available = true;

    public PushServer(InetAddress address) throws IOException {
        this.address = address;
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        listen();
    }

    public synchronized void stop() {
        http.stop(0);
        setAvailable(false);
        for (Socket socket : connections.values()) {
            close(socket);
        }
    }

    /** Down, the HTTP side answers 503 and the TCP side refuses connections; up again, it listens on a new port. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
        if (available && tcp.isClosed()) {
            listen();
        } else if (!available) {
            close(tcp);
        }
    }

    /** The requests received, each "path?query" (the resolver's path without its salt, its X-Par header as query). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The dids whose connection is open. */
    public synchronized Set<String> connected() {
        return new LinkedHashSet<String>(connections.keySet());
    }

    /** The dids that logged in on the TCP side, in order. */
    public synchronized List<String> logins() {
        return new ArrayList<String>(logins);
    }

    public synchronized List<Long> acks() {
        return new ArrayList<Long>(acks);
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /** The did each package ("pkg appid") is bound with. */
    public synchronized Map<String, String> bindings() {
        return new LinkedHashMap<String, String>(bindings);
    }

    /** An app's user-defined tags and its preset tags of the type (PRESET, BASIC_PRESET), as one list. */
    public synchronized String tags(String did, String appId, String type) {
        String key = did + " " + appId + " " + type;
        return "USER_DEFINED".equals(type) ? (tags.containsKey(key) ? TextUtils.join(",", tags.get(key)) : "")
                : String.valueOf(presetTags.get(key));
    }

    /** Sends the messages to the did's connection in one PUSHMSG, with a new sync id, which it returns. */
    public long push(String did, Message2... messages) throws IOException {
        Command.CommandBuilder command = Command.newBuilder().setType(Command.CommandType.PUSHMSG);
        for (Message2 message : messages) {
            command.addMessages(message);
        }
        long syncId;
        synchronized (this) {
            syncId = ++syncIds;
        }
        send(did, command.addHeartbeats(Heartbeat.newBuilder().setTimestamp(syncId).build()).build());
        return syncId;
    }

    /** A message as the client reads it: title = msgId, content = appId, icon = title, image = content. */
    public static Message2.MessageBuilder message(String msgId, String appId, Message2.MessageType type, String title, String content) {
        return Message2.newBuilder().setTitle(msgId).setContent(appId).setMessageType(type)
                .setIcon(ByteString.copyFromUtf8(title)).setImage(ByteString.copyFromUtf8(content));
    }

    /** Tells the did's client to register again. */
    public void relogin(String did) throws IOException {
        send(did, Command.newBuilder().setType(Command.CommandType.CMDMSG).addRelogins(Relogin.newBuilder()
                .setType(Relogin.ReloginType.ReLogin).setUserId("server").setDeviceId(did).build()).build());
    }

    /** Closes the did's connection. */
    public synchronized void drop(String did) {
        close(connections.remove(did));
    }

    private void send(String did, Command command) throws IOException {
        Socket socket;
        synchronized (this) {
            socket = connections.get(did);
        }
        if (null == socket) {
            throw new IOException("no connection of " + did);
        }
        byte[] body = command.toByteArray();
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : null == query ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        JSONObject answer = new JSONObject();
        synchronized (this) {
            if (path.startsWith("/sip/resolver")) {
                path = "/sip/resolver";
                query = exchange.getRequestHeaders().getFirst("X-Par");
            }
            requests.add(null == query ? path : path + "?" + query);
            try {
                if (!available) {
                    status = 503;
                } else if ("/sip/resolver".equals(path)) {
                    answer.put("dns", new JSONArray().put(new JSONObject().put("sip", new JSONArray().put(
                            new JSONObject().put("ips", new JSONArray().put(new JSONObject().put("ip", address.getHostAddress())))))));
                } else if ("/pushnode.do".equals(path)) {
                    answer.put("addr", "push:" + tcp.getLocalPort());
                } else if ("/login.do".equals(path)) {
                    answer.put("errorCode", 0).put("did", "d" + (++dids)).put("sid", "s" + dids);
                } else if ("/app.do".equals(path)) {
                    String key = params.get("pkg") + " " + params.get("appid");
                    if ("bind".equals(params.get("cmd"))) {
                        bindings.put(key, params.get("did"));
                    } else {
                        bindings.remove(key);
                    }
                    answer.put("errorCode", 0);
                } else if (path.endsWith("/tags.do")) {
                    setTags(params);
                    answer.put("errorCode", 0);
                } else {
                    status = 404;
                }
            } catch (Exception e) {
                status = 400;
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        if (status == 200) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * cmd 1 sets, 3 appends, 2 deletes; user-defined tags are a comma list, preset ones a JSON object
     * kept by key (1 and 3 set the keys given, 2 removes them).
     */
    private void setTags(Map<String, String> params) throws Exception {
        String key = params.get("did") + " " + params.get("appid") + " " + params.get("type");
        String cmd = params.get("cmd");
        String content = params.get("tags");
        if ("USER_DEFINED".equals(params.get("type"))) {
            Set<String> set = tags.containsKey(key) && !"1".equals(cmd) ? tags.get(key) : new LinkedHashSet<String>();
            for (String tag : content.isEmpty() ? new String[0] : content.split(",")) {
                if ("2".equals(cmd)) {
                    set.remove(tag);
                } else {
                    set.add(tag);
                }
            }
            tags.put(key, set);
        } else {
            JSONObject preset = new JSONObject(content);
            if (presetTags.containsKey(key)) {
                JSONObject old = presetTags.get(key);
                for (Iterator<String> names = preset.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if ("2".equals(cmd)) {
                        old.remove(name);
                    } else {
                        old.put(name, preset.get(name));
                    }
                }
                preset = old;
            }
            presetTags.put(key, preset);
        }
    }

    private void listen() {
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 50, address);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tcp = server;
        Thread accept = new Thread("PushServer accept") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        Thread connection = new Thread("PushServer connection") {
                            @Override
                            public void run() {
                                read(socket);
                            }
                        };
                        connection.setDaemon(true);
                        connection.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** 'S' is a heartbeat; else a frame of a Command. */
    private void read(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream());
            int first;
            while ((first = in.read()) > 0) {
                if (first == 'S') {
                    synchronized (this) {
                        heartbeats++;
                    }
                    synchronized (socket) {
                        socket.getOutputStream().write('A');
                        socket.getOutputStream().flush();
                    }
                    continue;
                }
                in.unread(first);
                Command command = Command.parseFrom(readFrame(in));
                synchronized (this) {
                    if (Command.CommandType.LOGIN == command.getType()) {
                        logins.add(command.getToken());
                        connections.put(command.getToken(), socket);
                    } else if (Command.CommandType.PUSHACK == command.getType()) {
                        for (int i = 0; i < command.getHeartbeatsCount(); i++) {
                            acks.add(command.getHeartbeats(i).getTimestamp());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            synchronized (this) {
                connections.values().remove(socket);
            }
            close(socket);
        }
    }

    /** Reads a client's frame: "POST / HTTP/1.1", headers, a blank line, then Content-Length bytes. */
    public static byte[] readFrame(InputStream in) throws IOException {
        int length = -1;
        String line = readLine(in);
        while (!(line = readLine(in)).isEmpty()) {
            if (line.startsWith("Content-Length: ")) {
                length = Integer.parseInt(line.substring(16));
            }
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new IOException("end of stream");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
