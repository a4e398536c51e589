// Stand-in for the stats server that statssdk uploads to, which cannot be had: plain HTTP on loopback with
// one POST endpoint ?v=&c=&t=. It undoes the client's encoding (XOR keyed by t and the body's length, then
// gunzip), parses the request message of c with the SDK's own protobuf-nano classes (1017 anonymous login,
// 1018 active log, 1002 logs, 9003 monitor logs), answers retCode 000000 with a uid it issues, a server time
// and the configs it was given, encoded the same way, and keeps what it received for a run to read.
package statsserver;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos;
import com.iflytek.statssdk.entity.pb.nano.UpmdProtos;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StatsServer {

    /** One request as the server read it. */
    public static final class Request {
        public final String path;
        public final String cmd;
        public final CommonProtos.CommonRequest base;

        Request(String path, String cmd, CommonProtos.CommonRequest base) {
            this.path = path;
            this.cmd = cmd;
            this.base = base;
        }

        /** The JSON payload of the request's first part, or null. */
        public String json() {
            return base.mimes.length == 0 ? null : new String(base.mimes[0].data, java.nio.charset.Charset.forName("UTF-8"));
        }

        /** The value of an extra parameter, or null. */
        public String extra(String key) {
            for (CommonProtos.Entry entry : base.extras) {
                if (entry != null && key.equals(entry.key)) {
                    return entry.value;
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final List<Request> received = new ArrayList<Request>();
    private final List<ActiveProtos.ParamConf> configs = new ArrayList<ActiveProtos.ParamConf>();
    private int uids;
    private String issuedUid;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The address to give the SDK's setServerUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/do";
    }

    public void stop() {
        server.stop(0);
    }

    /** A config that the answers to 1018 carry: its type, code and pairs of control keys and values. */
    public synchronized void addConfig(String type, String code, String... keysAndValues) {
        ActiveProtos.ParamConf conf = new ActiveProtos.ParamConf();
        conf.type = type;
        conf.code = code;
        conf.ctrls = new CommonProtos.Entry[keysAndValues.length / 2];
        for (int i = 0; i < conf.ctrls.length; i++) {
            conf.ctrls[i] = new CommonProtos.Entry();
            conf.ctrls[i].key = keysAndValues[2 * i];
            conf.ctrls[i].value = keysAndValues[2 * i + 1];
        }
        configs.add(conf);
    }

    /** The requests received for a command, oldest first. */
    public synchronized List<Request> received(String cmd) {
        List<Request> requests = new ArrayList<Request>();
        for (Request request : received) {
            if (request.cmd.equals(cmd)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** The uid of the last anonymous login answered. */
    public synchronized String getIssuedUid() {
        return issuedUid;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String cmd = null;
        String time = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("c=")) {
                cmd = pair.substring(2);
            } else if (pair.startsWith("t=")) {
                time = pair.substring(2);
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        MessageNano answer;
        try {
            byte[] plain = gunzip(xor(body, (time + body.length).getBytes("UTF-8")));
            answer = answer(exchange.getRequestURI().getPath(), cmd, plain);
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null || time == null || !"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] gzip = gzip(MessageNano.toByteArray(answer));
        byte[] out = xor(gzip, (time + gzip.length).getBytes("UTF-8"));
        exchange.getResponseHeaders().add("Content-Type", "binary/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private synchronized MessageNano answer(String path, String cmd, byte[] plain) throws IOException {
        CommonProtos.CommonResponse base = new CommonProtos.CommonResponse();
        base.retCode = "000000";
        if ("1017".equals(cmd)) {
            AnonLogin.AnonLoginRequest request = AnonLogin.AnonLoginRequest.parseFrom(plain);
            received.add(new Request(path, cmd, request.base));
            AnonLogin.AnonLoginResponse response = new AnonLogin.AnonLoginResponse();
            response.base = base;
            response.userInfo = new AnonLogin.UserInfo();
            issuedUid = "uid" + System.currentTimeMillis() + "-" + (++uids);
            response.userInfo.uid = issuedUid;
            return response;
        } else if ("1018".equals(cmd)) {
            ActiveProtos.ActiveRequest request = ActiveProtos.ActiveRequest.parseFrom(plain);
            received.add(new Request(path, cmd, request.base));
            ActiveProtos.ActiveResponse response = new ActiveProtos.ActiveResponse();
            response.base = base;
            response.serverTime = String.valueOf(System.currentTimeMillis());
            response.config = configs.toArray(new ActiveProtos.ParamConf[configs.size()]);
            return response;
        } else if ("1002".equals(cmd)) {
            received.add(new Request(path, cmd, UplogProtos.UplogRequest.parseFrom(plain).base));
            UplogProtos.UplogResponse response = new UplogProtos.UplogResponse();
            response.base = base;
            return response;
        } else if ("9003".equals(cmd)) {
            received.add(new Request(path, cmd, UpmdProtos.UpmdRequest.parseFrom(plain).base));
            UpmdProtos.UpmdResponse response = new UpmdProtos.UpmdResponse();
            response.base = base;
            return response;
        }
        return null;
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
