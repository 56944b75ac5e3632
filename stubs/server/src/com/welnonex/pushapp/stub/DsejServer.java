/*
 * Stand-in for the app's servers (the portal and appext hosts, not reachable here): a small HTTP
 * server on loopback serving a data folder, for the start command and tests. The app keeps each
 * URL's path and query and replaces scheme and host with getBaseUrl().
 *
 * - JSONP lists: .../JSONP_mobilelist_page.jsp?id=N&pagelimit=L and .../JSONP_msg_page.jsp?id=N
 *   answer data/<that path>/N.json ({"rows":[...]}), keeping the first L rows when L >= 0.
 * - Login checks: portal (portalkey, data/portalspace/portal/portalkeys.txt) and intranet
 *   (intrakey, data/dsejspace/inc/intrakeys.txt) answer "LOGIN" for a listed key, else
 *   "REJECTED". The logout pages answer "OK".
 * - Card validation (/CardValidate/apps/appsCard.jsp, form fields id, timestamp, signature,
 *   lang): the signature is recomputed; the answer is {"content": html of
 *   data/CardValidate/cards/<id>.html}, or an "Invalid signature" / "Card not found" paragraph.
 * - Everything else: the file data/<path> (GET or POST), 404 when missing.
 */
package com.welnonex.pushapp.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public final class DsejServer {
    /**
     * The fixed salt of the card signature, as the app's Api.getScanContent uses it.
     */
    public static final String SIGNATURE_SALT = "SIGNATURE_SALT_PLACEHOLDER";

    private final File dataDir;
    private final HttpServer server;

    private DsejServer(File dataDir, HttpServer server) {
        this.dataDir = dataDir;
        this.server = server;
    }

    /**
     * Starts serving dataDir on 127.0.0.1:port (port 0 = any free port).
     */
    public static DsejServer start(File dataDir, int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DsejServer dsejServer = new DsejServer(dataDir, httpServer);
        httpServer.createContext("/", dsejServer::handle);
        httpServer.start();
        return dsejServer;
    }

    /**
     * "http://127.0.0.1:PORT", no trailing slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp":
                case "/webdsejspace/api/jsonp/gen/JSONP_msg_page.jsp":
                    String json = read(path.substring(1) + "/" + params.get("id") + ".json");
                    int limit = Integer.parseInt(params.getOrDefault("pagelimit", "-1"));
                    if (json != null && limit >= 0) {
                        JSONObject list = JSONObject.parseObject(json);
                        JSONArray rows = list.getJSONArray("rows");
                        list.put("rows", rows.subList(0, Math.min(limit, rows.size())));
                        json = list.toJSONString();
                    }
                    send(exchange, json);
                    break;
                case "/portalspace/portal/app_checklogin_page.jsp":
                    send(exchange, checkKey(params.get("portalkey"), "portalspace/portal/portalkeys.txt"));
                    break;
                case "/dsejspace/inc/app_checklogin_page.jsp":
                    send(exchange, checkKey(params.get("intrakey"), "dsejspace/inc/intrakeys.txt"));
                    break;
                case "/portalspace/portal/app_logout_page.jsp":
                case "/dsejspace/inc/app_logout_page.jsp":
                    send(exchange, "OK");
                    break;
                case "/CardValidate/apps/appsCard.jsp":
                    JSONObject answer = new JSONObject();
                    answer.put("content", cardContent(params));
                    send(exchange, answer.toJSONString());
                    break;
                default:
                    send(exchange, read(path));
            }
        } finally {
            exchange.close();
        }
    }

    private String checkKey(String key, String keysFile) throws IOException {
        for (String line : read(keysFile).split("\n")) {
            if (!line.trim().isEmpty() && line.trim().equals(key)) {
                return "LOGIN";
            }
        }
        return "REJECTED";
    }

    private String cardContent(Map<String, String> params) throws IOException {
        String id = params.get("id");
        String signed = id + SIGNATURE_SALT + params.get("timestamp") + params.get("lang");
        if (!DigestUtils.sha256Hex(signed).equals(params.get("signature"))) {
            return "<p>Invalid signature</p>";
        }
        String card = read("CardValidate/cards/" + id + ".html");
        return card == null ? "<p>Card not found</p>" : card;
    }

    /**
     * The text of a file under the data folder, or null.
     */
    private String read(String path) throws IOException {
        File file = new File(dataDir, path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        String type = exchange.getRequestURI().getPath().matches(".*\\.(html|jsp)") ? "text/html" : "text/plain";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
