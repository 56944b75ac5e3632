package com.welnonex.pushapp.utils.net;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread (ThreadUtils.executeUI).
 */
public class NetUtil {
    /**
     * When set (e.g. "http://127.0.0.1:8089"), every request goes to this server instead of the
     * URL's own scheme and host; path and query are kept.
     */
    public static final String SERVER_PROPERTY = "dsedj.server";
    private static final int TIMEOUT = 15000;
    private static final NetUtil INSTANCE = new NetUtil();

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    public String syncPostForm(String url) throws IOException {
        return syncPostForm(url, Collections.<String, String>emptyMap());
    }

    /**
     * POSTs the form url-encoded and returns the response body as UTF-8 text. A status outside
     * 2xx throws an IOException.
     */
    public String syncPostForm(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) target(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static URL target(String url) throws IOException {
        URL original = new URL(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return original;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // getFile() is the path plus the query.
        return new URL(server + original.getFile());
    }
}
