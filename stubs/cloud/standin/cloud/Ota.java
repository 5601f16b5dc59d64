/*
 * Stand-in for the OTA update server. /rest/v1/data/check_update checks the form's timestamp and
 * signature (the recipe in the OTA client's VersionInfo) and answers "0001" with the package's
 * address, size and MD5 when the asked version is below the one in cloud.json's "ota", else "0000";
 * /ota/{file} serves that package (bytes made from its name and size), honouring "Range: bytes=N-"
 * so a download can resume. The setting kar.ota is its base address.
 */
package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Verifies a check request by rebuilding the signed text: every request field but signature,
 * sorted by name, joined as name=value with & and values URL-encoded, whose lowercase 32-digit MD5
 * hex must equal signature; the timestamp, in seconds, may stray up to 600 from this machine's
 * clock either way. Each CloudServer gets one Ota, so a repeated start only resets kar.ota; each
 * check reply adds costTime in milliseconds.
 */
public class Ota {

    private static final long WINDOW = 600;
    private static CloudServer registered;

    private final JsonObject ota;
    private final byte[] file;
    private final String path;
    private final String base;

    private Ota(CloudServer s) {
        ota = s.data.getAsJsonObject("ota");
        file = new byte[ota.get("fileSize").getAsInt()];
        path = "/ota/" + ota.get("file").getAsString();
        base = s.base;
        new Random(path.hashCode()).nextBytes(file);
        s.route("/rest/v1/data/check_update", this::check);
        s.http.createContext("/ota/", this::download);
    }

    /** Adds the OTA routes to the cloud once, and points kar.ota at it. */
    static void start(CloudServer s) {
        if (registered != s) {
            new Ota(s);
            registered = s;
        }
        System.setProperty("kar.ota", s.base);
    }

    private Reply check(Req req) throws Exception {
        long started = System.currentTimeMillis();
        JsonObject reply = new JsonObject();
        Map<String, String> signed = new TreeMap<>(req.params);
        String signature = signed.remove("signature");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String timestamp = req.get("timestamp");
        if (timestamp == null || Math.abs(Long.parseLong(timestamp) - started / 1000) > WINDOW) {
            reply.addProperty("returnCode", "1000");
            reply.addProperty("message", "timestamp out of range");
        } else if (!md5(text.toString().getBytes("UTF-8")).equals(signature)) {
            reply.addProperty("returnCode", "1001");
            reply.addProperty("message", "bad signature");
        } else if (Long.parseLong(req.get("version")) >= ota.get("version").getAsLong()) {
            reply.addProperty("returnCode", "0000");
            reply.addProperty("message", "no update");
        } else {
            reply.addProperty("returnCode", "0001");
            reply.addProperty("message", "update");
            JsonObject result = ota.deepCopy();
            result.remove("file");
            result.addProperty("downloadUrl", base + path);
            result.addProperty("md5", md5(file));
            reply.add("result", result);
        }
        reply.addProperty("costTime", (int) (System.currentTimeMillis() - started));
        return Reply.json(reply);
    }

    private void download(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (!ex.getRequestURI().getPath().equals(path) || from >= file.length) {
            ex.sendResponseHeaders(from >= file.length ? 416 : 404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
