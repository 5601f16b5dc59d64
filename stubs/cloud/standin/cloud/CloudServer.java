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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    /** One request: its path, query and form fields, raw body. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        /** The file parts of a multipart form, by part name. */
        public final Map<String, byte[]> files = new HashMap<>();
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
    public Robots robots;
    public Alarms alarms;
    public Groups groups;
    public Dances dances;
    public Catalogue catalogue;
    public Player player;
    public Users users;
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
            s.robots = new Robots(s);
            s.alarms = new Alarms(s);
            s.groups = new Groups(s);
            s.dances = new Dances(s);
            s.catalogue = new Catalogue(s);
            s.player = new Player(s);
            s.users = new Users(s);
            s.http.start();
            instance = s;
            // the Wi-Fi setup frames (udpsockct) go to this machine, on a port that is free now
            try (java.net.DatagramSocket free = new java.net.DatagramSocket(0)) {
                System.setProperty("kar.udp.port", String.valueOf(free.getLocalPort()));
            }
            System.setProperty("kar.udp", "127.0.0.1");
        }
        System.setProperty("kar.csc", instance.base + "/csc");
        System.setProperty("kar.uc", instance.base);
        System.setProperty("kar.login", instance.base);
        System.setProperty("kar.chat", instance.base);
        System.setProperty("kar.report", instance.base + "/report/index.html");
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
            } else if (req.contentType != null && req.contentType.startsWith("multipart/form-data")) {
                multipart(req);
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

    /** Splits a multipart form: fields go to params, parts with a filename to files. */
    private static void multipart(Req req) {
        String boundary = "--" + req.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(req.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                req.files.put(name.group(1), value);
            } else {
                req.params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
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
