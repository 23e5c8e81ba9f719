package com.e39.ak.e39ibus.app.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server the app's servers stand in for, on this machine, on a free port: the licence and
 * update server refuses every request (403); the log-upload receiver takes every request (200).
 * Both keep the path and body of what arrives.
 */
public final class ServerStandIn implements AutoCloseable {

    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private ServerStandIn(int status) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(in.readAllBytes());
            }
            paths.add(exchange.getRequestURI().getPath());
            byte[] answer = (status == 200 ? "OK" : "refused").getBytes();
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public static ServerStandIn refusing() throws IOException {
        return new ServerStandIn(403);
    }

    public static ServerStandIn receiving() throws IOException {
        return new ServerStandIn(200);
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
