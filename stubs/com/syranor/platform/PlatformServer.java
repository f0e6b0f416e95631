// Stand-in for the game's platform server (not rebuilt): on 127.0.0.1, it answers each login POSTed as JSON with that
// JSON plus the platform user id that it keeps for the login's uid. The start's launcher and the tests run it.
package com.syranor.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PlatformServer {
    private static HttpServer sServer;
    private static final Map<String, String> sUserIds = new HashMap<>();

    // Does nothing when it is already running.
    public static synchronized void start(int port) throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            sServer.createContext("/", PlatformServer::login);
            sServer.start();
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void login(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject login = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (sUserIds) {
                String uid = login.getString("uid");
                if (!sUserIds.containsKey(uid)) {
                    sUserIds.put(uid, String.valueOf(sUserIds.size() + 1));
                }
                login.put("platformUserId", sUserIds.get(uid));
            }
            answer = login.toString();
        } catch (JSONException e) {
            status = 400;
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
