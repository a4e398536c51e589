package com.iflytek;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's local sockets, which Robolectric lacks (pushclient elects its main service by holding one's name):
 * a LocalServerSocket holds its name in this JVM, so a second one of the name fails as on a device, and is
 * served by a loopback socket that LocalSocket.connect reaches by the name.
 */
public final class LocalSockets {

    /**
     * Shared by all shadows in the JVM, so a name outlives a test unless reset runs.
     */
    private static final Map<String, ServerSocket> names = new ConcurrentHashMap<String, ServerSocket>();

    /** Closes the names a test left open, as the end of the app's process does. */
    public static void reset() throws IOException {
        for (ServerSocket server : names.values()) {
            server.close();
        }
        names.clear();
    }

    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        private String name;
        private ServerSocket server;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            // Port 0 picks any free port; 50 is the backlog. The socket listens on loopback only.
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // putIfAbsent checks and claims the name in one step. The losing socket is closed
            // before throwing, so its port is not leaked.
            if (null != names.putIfAbsent(name, socket)) {
                socket.close();
                throw new IOException("Address already in use");
            }
            this.name = name;
            this.server = socket;
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            LocalSocket local = new LocalSocket();
            ((ShadowLocalSocket) Shadow.extract(local)).socket = server.accept();
            return local;
        }

        @Implementation
        protected void close() throws IOException {
            // Two-argument remove drops the entry only while it still maps to this server, so
            // closing an old socket does not free a name that another socket has claimed.
            names.remove(name, server);
            server.close();
        }
    }

    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        private Socket socket;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            ServerSocket server = names.get(endpoint.getName());
            if (null == server) {
                // With no server holding the name, connect fails as it does on a device.
                throw new IOException("Connection refused");
            }
            socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Implementation
        protected void close() throws IOException {
            // socket stays null if this socket was never connected or accepted.
            if (null != socket) {
                socket.close();
            }
        }
    }
}
