/*
 * Stand-in for the statistics server that Statistics.SERVER_URL names, which can't be had here.
 * It takes POST /api/entries with a JSON body, stores each body under its entry id (a new one when
 * the body has none) and answers {"id": ..., "block": true}: as a stand-in for the key server, it
 * grants no key.
 */
package com.prilaren.si.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StatisticsServer {

    private final Map<String, List<JSONObject>> entries = new LinkedHashMap<>();
    private int port;
    private HttpServer server;

    /**
     * Port 0 takes a free one when first started; a restart keeps the port.
     */
    public StatisticsServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        StatisticsServer server = new StatisticsServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Statistics stand-in on " + server.getUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/entries", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /**
     * The URL to give Statistics in the system property prilaren.statistics.url.
     */
    public String getUrl() {
        return "http://localhost:" + port + "/api/entries";
    }

    /**
     * The bodies received so far, by entry id, each entry's in the order they came.
     */
    public synchronized Map<String, List<JSONObject>> getEntries() {
        Map<String, List<JSONObject>> copy = new LinkedHashMap<>();
        entries.forEach((id, bodies) -> copy.put(id, new ArrayList<>(bodies)));
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JSONObject body = (JSONObject) new JSONParser().parse(reader);
                JSONObject response = new JSONObject();
                response.put("id", store(body));
                response.put("block", true);
                answer = response.toJSONString();
            } catch (Exception e) {
                status = 400;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String store(JSONObject body) {
        String id = body.get("id") instanceof String ? (String) body.get("id") : UUID.randomUUID().toString();
        entries.computeIfAbsent(id, key -> new ArrayList<>()).add(body);
        return id;
    }
}
