// Stand-in for the game's server and data server, not the real ones: HTTP on loopback.
// POST /login records the form it received (decoded) and answers the config it was given (login.json by default);
// GET /gamedatas/icons/... answers a small placeholder image. Both server settings point here.
package com.jalveno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile String config;
    private final HttpServer server;

    public GameServer() throws IOException {
        config = new String(read("login.json"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every login gets the same config back, whatever form it sent, and every icon path below
        // gets the same image. Both answer with status 200.
        server.createContext("/login", exchange -> {
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            forms.add(form);
            answer(exchange, config.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/gamedatas/icons/", exchange -> answer(exchange, read("icon.png")));
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("game.server", address);
        System.setProperty("data.server", address);
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
