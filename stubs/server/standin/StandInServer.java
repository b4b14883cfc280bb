package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (registration and backend API, VPN API, policy
 * service, the app store's details page): one HTTP server on this machine's loopback, its state in
 * memory. Each part registers its routes by path prefix (Backend, VpnApi, Policy, Store); the
 * longest matching prefix answers.
 * Run alone with `java standin.StandInServer`; tests and the start harness call start().
 */
public final class StandInServer {

    public static final int PORT = Integer.getInteger("standin.port", 18080);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** One request as a route sees it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    /** A route's answer. */
    public static final class Reply {
        public final int status;
        public final String contentType, body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String body) {
            return new Reply(status, "application/json", body);
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static StandInServer running;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /**
     * Starts the one server of this JVM, once; later calls return it. Robolectric loads this class
     * once per sandbox: a later sandbox's copy takes over the JVM's one HTTP server with its own routes.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer();
            Backend.register(s);
            VpnApi.register(s);
            Policy.register(s);
            Store.register(s);
            Object shared = System.getProperties().get("standin.server");
            if (shared instanceof HttpServer) {
                s.server = (HttpServer) shared;
                s.server.removeContext("/");
                s.server.createContext("/", s::serve);
            } else {
                // Another test run on this machine may hold the port: wait up to ten minutes for it.
                for (long end = System.currentTimeMillis() + 600_000; s.server == null; ) {
                    try {
                        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                    } catch (java.net.BindException e) {
                        if (System.currentTimeMillis() > end) throw e;
                        try { Thread.sleep(500); } catch (InterruptedException ie) { throw e; }
                    }
                }
                s.server.createContext("/", s::serve);
                s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.server.start();
                System.getProperties().put("standin.server", s.server);
            }
            running = s;
        }
        return running;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), read(ex.getRequestBody()));
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        Reply reply;
        try {
            reply = best == null ? Reply.json(404, "{\"error\":\"not found\"}") : routes.get(best).handle(req);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + BASE);
        Thread.currentThread().join();
    }
}
