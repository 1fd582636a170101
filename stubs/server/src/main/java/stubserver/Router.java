// Part of the backend stand-in: matches "METHOD path/{param}" routes and writes each answer as the app's
// envelope {"code", "message", "data"} (code 1 is success).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router implements HttpHandler {
    public interface Handler {
        /** Returns the data of a success, or throws Call.Failure for a refusal. */
        Object handle(Call call) throws Exception;
    }

    /** An answer sent as it is, without the envelope (a file download). */
    public static final class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static final Gson GSON = new Gson();
    private final List<Object[]> routes = new ArrayList<>();

    public void get(String path, Handler handler) {
        routes.add(new Object[]{"GET", split(path), handler});
    }

    public void post(String path, Handler handler) {
        routes.add(new Object[]{"POST", split(path), handler});
    }

    public void put(String path, Handler handler) {
        routes.add(new Object[]{"PUT", split(path), handler});
    }

    public void delete(String path, Handler handler) {
        routes.add(new Object[]{"DELETE", split(path), handler});
    }

    private static String[] split(String path) {
        return path.replaceAll("^/+|/+$", "").split("/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Connection", "close"); // no connection outlives its exchange
        String[] segments = split(exchange.getRequestURI().getPath());
        int status = 200;
        JsonObject envelope = new JsonObject();
        Handler found = null;
        Map<String, String> params = new HashMap<>();
        for (Object[] route : routes) {
            if (route[0].equals(exchange.getRequestMethod()) && matches((String[]) route[1], segments, params)) {
                found = (Handler) route[2];
                break;
            }
            params.clear();
        }
        try {
            if (found == null) {
                status = 404;
                envelope.addProperty("code", 404);
                envelope.addProperty("message", "No such endpoint: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            } else {
                Call call = new Call(exchange, params);
                Object data;
                synchronized (this) { // one handler at a time on the state; requests are read in parallel
                    data = found.handle(call);
                }
                if (data instanceof Raw) {
                    Raw raw = (Raw) data;
                    exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                    exchange.sendResponseHeaders(200, raw.bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(raw.bytes);
                    }
                    return;
                }
                envelope.addProperty("code", 1);
                envelope.addProperty("message", "success");
                envelope.add("data", GSON.toJsonTree(data));
            }
        } catch (Call.Failure failure) {
            envelope.addProperty("code", failure.code);
            envelope.addProperty("message", failure.getMessage());
            if (failure.httpStatus != 200) {
                status = failure.httpStatus;
            }
        } catch (Exception e) {
            status = 500;
            envelope.addProperty("code", 500);
            envelope.addProperty("message", String.valueOf(e));
        }
        byte[] body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(String[] pattern, String[] segments, Map<String, String> params) {
        if (pattern.length != segments.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
            } else if (!pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }
}
