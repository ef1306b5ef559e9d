// Stand-in for the speed-test server on the far side of the broadband line: HTTP on loopback.
// A GET of any path serves a file of SIZE bytes; a POST takes the bytes sent and throws them
// away. Everything it sends and takes shares one line rate (bytes per second), as a broadband
// line would cap it, so a module that downloads or uploads for some seconds sees that rate.
// Point the app at it: the URL setting ("UrlKey") = server.testUrl().
// Started with no port (main) it listens on 18080, the port of SerialSpeedModule's own test URL.
package com.ralvivan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SpeedTestServer {
    public static final long SIZE = 1L << 30;
    private static final int BLOCK = 16 * 1024;
    private final HttpServer server;
    private final long bytesPerSecond;
    private long next;

    /** port 0 takes a free port; 100 Mbps is 13107200 bytes per second. */
    public SpeedTestServer(int port, long bytesPerSecond) throws IOException {
        this.bytesPerSecond = bytesPerSecond;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "SpeedTestServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** On its own: java -cp target/classes com.ralvivan.SpeedTestServer [port [bytesPerSecond]] */
    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Long.parseLong(args[1]) : 13107200);
        System.out.println(server.testUrl());
    }

    public String testUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/speedtest.bin";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] block = new byte[BLOCK];
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                InputStream in = exchange.getRequestBody();
                for (int n; (n = in.read(block)) > 0; ) {
                    pace(n);
                }
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, SIZE);
                OutputStream out = exchange.getResponseBody();
                for (long sent = 0; sent < SIZE; sent += BLOCK) {
                    pace(BLOCK);
                    out.write(block);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Holds the caller until the line has room for these bytes. */
    private void pace(int bytes) throws IOException {
        long wait;
        synchronized (this) {
            long now = System.nanoTime();
            next = Math.max(next, now) + bytes * 1_000_000_000L / bytesPerSecond;
            wait = next - now;
        }
        try {
            TimeUnit.NANOSECONDS.sleep(wait);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
