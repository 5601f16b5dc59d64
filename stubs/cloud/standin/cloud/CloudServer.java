/*
 * Stand-in for the robot cloud: one JDK HTTP server on 127.0.0.1 (a free port) answering the
 * csc, uc, login and chat hosts' endpoints that the app's jobs call, with in-memory state seeded
 * from stubs/data/cloud.json. It is not the real service: it plays the robots' part plainly.
 * Each area registers its routes in its own class (see the list in start()).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {

    /** One request: its path, query and form fields, raw body. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public byte[] body;
        public String contentType;

        public String get(String name) {
            return params.get(name);
        }
    }

    /** A reply: status and body (JSON text unless the type says otherwise). */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body;

        public static Reply json(Object o) {
            Reply r = new Reply();
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static CloudServer instance;

    public final HttpServer http;
    public final String base;
    /** The seed data, read once from cloud.json. */
    public final JsonObject data;
    public Accounts accounts;
    public Broker broker;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        InputStream in = CloudServer.class.getResourceAsStream("/cloud.json");
        data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the stand-in once per class loader and points the app's settings at it. */
    public static synchronized CloudServer start() throws IOException {
        if (instance == null) {
            CloudServer s = new CloudServer();
            s.accounts = new Accounts(s);
            s.http.start();
            instance = s;
        }
        System.setProperty("kar.csc", instance.base + "/csc");
        System.setProperty("kar.uc", instance.base);
        System.setProperty("kar.login", instance.base);
        System.setProperty("kar.chat", instance.base);
        Broker.start(instance);
        Ota.start(instance);
        return instance;
    }

    /** Adds a route; a path names one endpoint, with any leading host part ("/csc") included. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            parse(ex.getRequestURI().getRawQuery(), req.params);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            req.body = bytes.toByteArray();
            if (req.contentType != null && req.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            Route route = routes.get(req.path);
            if (route == null) {
                reply = Reply.json("{\"err\":404,\"message\":\"no such endpoint\"}");
                reply.status = 404;
            } else {
                reply = route.handle(req);
            }
        } catch (Exception e) {
            reply = Reply.json("{\"err\":500,\"message\":\"" + e + "\"}");
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
