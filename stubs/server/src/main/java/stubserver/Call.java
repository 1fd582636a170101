// Part of the backend stand-in: one request, with its body, query, path parameters and session.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Call {
    /** A refusal: the app receives the envelope with this code and message. */
    public static final class Failure extends Exception {
        public final int code;
        public final int httpStatus;

        public Failure(int code, String message) {
            this(code, message, 200);
        }

        public Failure(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpExchange exchange;
    private final Map<String, String> params;
    private final Map<String, String> query = new HashMap<>();
    private final byte[] bytes;
    private final String body;

    Call(HttpExchange exchange, Map<String, String> params) throws IOException {
        this.exchange = exchange;
        this.params = new HashMap<>(params);
        this.bytes = exchange.getRequestBody().readAllBytes();
        this.body = new String(bytes, StandardCharsets.UTF_8);
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body);
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
    }

    /** A {name} segment of the route. */
    public String path(String name) {
        return params.get(name);
    }

    /** A query or form parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The raw request body. */
    public String body() {
        return body;
    }

    /** The request body as it came (an uploaded file). */
    public byte[] bytes() {
        return bytes;
    }

    /** The JSON body as an object (empty when there is none). */
    public JsonObject json() {
        if (body.isBlank()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(body);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public <T> T body(Class<T> type) {
        return GSON.fromJson(body, type);
    }
}
