package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server and the auth server (https://game.example, https://auth.example):
 * a small HTTP server on 127.0.0.1 that keeps its state in memory and computes each answer from
 * the request. start() points the SDK at it through the system properties game.host and auth.host,
 * which sdk.util.UrlHelper reads. Each area of the server registers its paths in a *Routes class.
 */
public class GameServer {
    private static GameServer instance;

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Every request received, as "METHOD path", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The server's clock in milliseconds; a test may set it. */
    public volatile long fixedTime;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server once and points the SDK's hosts at it. */
    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // each area of the server registers its paths here
            ConfigRoutes.register(instance);
            LoginRoutes.register(instance);
            LogRoutes.register(instance);
            RealNameRoutes.register(instance);
            SmsRoutes.register(instance);
            ShareRoutes.register(instance);
            AnnounceRoutes.register(instance);
            PayRoutes.register(instance);
            EffectRoutes.register(instance);
            AbTestRoutes.register(instance);
            String host = instance.baseUrl();
            System.setProperty("game.host", host);
            System.setProperty("auth.host", host);
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public long now() {
        return fixedTime != 0 ? fixedTime : System.currentTimeMillis();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler of a path, for a test that answers it otherwise for a while. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            requests.add(request.method + " " + request.path);
            Handler handler = routes.get(request.path);
            response = handler == null ? Response.status(404, "no route " + request.path) : handler.handle(request);
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** One request: its method, path, headers, body and parameters from the query and a form body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** One answer. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new HashMap<>();

        /** The envelope of a success: {"message":"success","data":data,"server_timestamp":seconds}. */
        public static Response ok(JSONObject data) throws Exception {
            JSONObject json = new JSONObject().put("message", "success")
                    .put("server_timestamp", instance.now() / 1000);
            if (data != null) {
                json.put("data", data);
            }
            return json(json);
        }

        /** The envelope of an error: {"message":"error","data":{"error_code":code,"error_msg":msg}}. */
        public static Response error(int code, String message) throws Exception {
            JSONObject data = new JSONObject().put("error_code", code).put("error_msg", message);
            return json(new JSONObject().put("message", "error").put("data", data)
                    .put("server_timestamp", instance.now() / 1000));
        }

        public static Response json(JSONObject json) {
            return bytes(json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response bytes(byte[] body, String contentType) {
            Response response = new Response();
            response.body = body;
            response.contentType = contentType;
            return response;
        }

        public static Response status(int status, String text) {
            Response response = bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            response.status = status;
            return response;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
