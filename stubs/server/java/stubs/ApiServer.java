/*
 * Stand-in host for the vendor's HTTP services at api.example, which can't be had here. The test JVM
 * (and the README's start command) route http://api.example/ through the proxy setting
 * http.proxyHost/http.proxyPort to this one local server; each service stand-in mounts its paths on it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class ApiServer {
    private ApiServer() {
    }

    /** Starts a server on the port that http.proxyPort names, with one context per path. */
    public static HttpServer start(Map<String, HttpHandler> contexts) throws IOException {
        int port = Integer.getInteger("http.proxyPort", 18080);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, HttpHandler> context : contexts.entrySet()) {
            server.createContext(context.getKey(), context.getValue());
        }
        server.start();
        return server;
    }

    /** The query's parameters, with the pairs of the Base64 `sid` parameter added beside them. */
    public static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        parsePairs(exchange.getRequestURI().getRawQuery(), params, true);
        String sid = params.get("sid");
        if (sid != null) {
            try {
                parsePairs(new String(Base64.getDecoder().decode(sid), StandardCharsets.UTF_8), params, false);
            } catch (IllegalArgumentException badSid) {
                params.remove("sid");
            }
        }
        return params;
    }

    private static void parsePairs(String query, Map<String, String> into, boolean urlEncoded) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                into.put(urlEncoded ? URLDecoder.decode(key, StandardCharsets.UTF_8) : key,
                        urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
    }

    /** Sends a 200 answer with a JSON body. */
    public static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
