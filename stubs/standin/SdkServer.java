/*
 * Stand-in for the SDKs' own server (accounts, sign-in, binding, orders, configuration, logs): a small HTTP server
 * on the JDK's com.sun.net.httpserver, on 127.0.0.1, that keeps what it is sent in memory and answers from it.
 * Each SDK's paths are in its own class (UnionRoutes, GoatRoutes), registered on one server.
 * Start it by hand with: java -cp target/classes:<gson jar> standin.SdkServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class SdkServer {
    /** The port the app's settings point at. */
    public static final int DEFAULT_PORT = 18420;

    /** One call as the server received it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Answers one call with the body to send back (JSON), or null for 404. */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server with every SDK's routes on 127.0.0.1:port (0 takes a free port). */
    public static SdkServer start(int port) throws IOException {
        SdkServer s = new SdkServer(bind(port));
        UnionRoutes.register(s);
        GoatRoutes.register(s);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    /** Another build on this machine may hold the port for a while (two minutes at most). */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (i >= 600) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers every path that starts with prefix; the longest matching prefix wins. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route best = null;
        String bestPrefix = "";
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > bestPrefix.length()) {
                best = e.getValue();
                bestPrefix = e.getKey();
            }
        }
        String answer;
        int status = 200;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            Call call = new Call(ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery()), headers,
                    read(ex.getRequestBody()));
            answer = best == null ? null : best.answer(call);
            if (answer == null) {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Parses a query string or a form body into a map. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        SdkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDK stand-in server on " + s.baseUrl());
    }
}
