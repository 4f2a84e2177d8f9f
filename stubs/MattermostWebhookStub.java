// Stand-in for the incoming-webhook side of a Mattermost server, which can't be had here. It is
// not Mattermost: it accepts POST /hooks/{id} with the form field "payload" (the JSON that
// HooksService sends), prints the channel and text it received, and answers 200.
// Start: java stubs/MattermostWebhookStub.java [port]   (port defaults to 8065)

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MattermostWebhookStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8065;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hooks/", exchange -> {
            int status = 400;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String payload = formField(body, "payload");
                if (payload != null) {
                    System.out.println("hook " + exchange.getRequestURI().getPath()
                            + " channel=" + jsonString(payload, "channel"));
                    System.out.println(jsonString(payload, "text"));
                    System.out.flush();
                    status = 200;
                }
            }
            byte[] answer = (status == 200 ? "ok" : "payload missing").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("webhook stand-in listening on 127.0.0.1:" + port);
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The string value of a top-level field of a flat JSON object, unescaped; null if absent. */
    private static String jsonString(String json, String field) {
        int at = json.indexOf("\"" + field + "\"");
        if (at < 0) {
            return null;
        }
        int i = json.indexOf('"', json.indexOf(':', at) + 1) + 1;
        StringBuilder value = new StringBuilder();
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                c = json.charAt(++i);
                switch (c) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u': value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: value.append(c);
                }
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }
}
