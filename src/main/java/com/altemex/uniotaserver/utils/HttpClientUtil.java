/*
 * Sends a URL-encoded form by POST over HttpURLConnection and returns the reply's body as UTF-8
 * text. One timeout covers both connecting and reading. An I/O error and a non-200 status both end
 * in the same logged "-1", so callers cannot tell them apart, nor tell them from a server whose
 * body is literally -1.
 */
package com.altemex.uniotaserver.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form data and returns the reply's body.
 */
public class HttpClientUtil {

    private static final String TAG = "HttpClientUtil";

    /**
     * @return the body of a 200 reply, or "-1" when the server can't be reached or answers
     * otherwise
     */
    public static String submitPostData(String strUrl, Map<String, String> params, int timeoutMs) {
        StringBuilder form = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            // Pairs follow the map's iteration order and are joined with &, with key and value
            // URL-encoded as UTF-8. A null value is sent as empty, so {a=1, b=null} becomes
            // a=1&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // The same value bounds the connect and each read. 0 would mean waiting without limit.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Asking for the output stream is what opens the connection. The form is written and
            // the stream closed before the status is read.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode waits for the reply's headers. Any status but 200 counts as failure,
            // including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.E(TAG, "post " + strUrl + ": HTTP " + conn.getResponseCode());
                return "-1";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4 KB at a time until end of stream, then decodes the whole buffer at once. A
            // multi-byte character split across two reads therefore stays intact.
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.E(TAG, "post " + strUrl + ": " + e);
            return "-1";
        } finally {
            // Runs on every path, including the early returns, to release the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
