/*
 * Runs a JDK HttpServer for tests on a loopback port the system picks. The constructor registers
 * one handler for every path and starts the server. url reads the bound port back, and close stops
 * the server with no delay. The header list is copy-on-write, so a test can read it while the
 * server thread appends to it.
 */
package com.syranor;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A server on 127.0.0.1 that keeps each request's headers and answers "METHOD:body", or 404 under /missing. */
public class EchoServer implements AutoCloseable {
    public final List<Headers> headers = new CopyOnWriteArrayList<>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public EchoServer() throws IOException {
        server.createContext("/", ex -> {
            headers.add(ex.getRequestHeaders());
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            // For /missing the request body is never read. Otherwise a PUT with body "x" gives
            // "PUT:x", 5 bytes, which is the length sent on the next lines.
            byte[] out = (missing ? "nope" : ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(missing ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void close() {
        server.stop(0);
    }
}
