/*
 * Stand-in for the game's SDK server, for the tests and the example: a small HTTP server on
 * 127.0.0.1 that answers do=gameEvent with the event its starter sets, takes do=logReport, serves
 * the event icon (event_icon.png, a placeholder) and keeps each request's form parameters.
 */
package com.eltator.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer implements HttpHandler {
    private final HttpServer mServer;
    /** The form parameters of each request, in the order they came. */
    public final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
    public volatile boolean eventStatus = true;
    public volatile String eventIcon;

    public GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
        eventIcon = getBaseUrl() + "event_icon.png";
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/event_icon.png")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply(exchange, 200, GameServer.class.getResourceAsStream("event_icon.png").readAllBytes());
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        requests.add(form);
        String body;
        if ("gameEvent".equals(form.get("do"))) {
            body = "{\"data\":{\"eventInfo\":{\"status\":" + eventStatus + ",\"icon\":\"" + eventIcon + "\"}}}";
        } else if ("logReport".equals(form.get("do"))) {
            body = "{}";
        } else {
            reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, body.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
