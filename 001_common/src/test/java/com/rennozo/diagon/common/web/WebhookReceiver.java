/*
 * Runs a JDK HttpServer on loopback that queues the JSON payload of each POST to /hooks/, so tests
 * can wait for and inspect warnings. The constructor starts the server, url() gives the address to
 * configure, and next() blocks until a payload arrives or the wait ends.
 */
package com.rennozo.diagon.common.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A local webhook receiver for the tests: keeps the JSON "payload" form field of every POST.
 */
public class WebhookReceiver {

    private final HttpServer server;
    private final BlockingQueue<Map<?, ?>> payloads = new LinkedBlockingQueue<>();

    public WebhookReceiver() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hooks/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Takes everything after "payload=" (8 characters), so the payload must be the last
            // form field.
            String payload = URLDecoder.decode(body.substring(body.indexOf("payload=") + 8), StandardCharsets.UTF_8);
            payloads.add(new ObjectMapper().readValue(payload, Map.class));
            // The -1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hooks/test";
    }

    public void clear() {
        payloads.clear();
    }

    public Map<?, ?> next() throws InterruptedException {
        // Returns null after 10 seconds if nothing arrived, so a test fails instead of hanging.
        return payloads.poll(10, TimeUnit.SECONDS);
    }
}
