/*
 * Stand-in for the app's servers (the portal and appext hosts, not reachable here): a small HTTP
 * server on loopback (JDK only) serving a data folder, for the start command and tests. The app
 * keeps each URL's path and query and replaces scheme and host with getBaseUrl().
 *
 * - JSONP lists: .../JSONP_mobilelist_page.jsp?id=N&pagelimit=L and .../JSONP_msg_page.jsp?id=N
 *   answer data/<that path>/N.json ({"rows":[...]}), keeping the first L rows when L >= 0.
 * - Login checks: portal (portalkey, data/portalspace/portal/portalkeys.txt) and intranet
 *   (intrakey, data/dsejspace/inc/intrakeys.txt) answer "LOGIN" for a listed key, else
 *   "REJECTED". The logout pages answer "OK".
 * - Card validation (/CardValidate/apps/appsCard.jsp, form or query fields id, timestamp,
 *   signature, lang): the signature is recomputed; the answer is {"content": html of
 *   data/CardValidate/cards/<id>.html}, or an "Invalid signature" / "Card not found" paragraph.
 * - Everything else: the file data/<path> (GET or POST), 404 when missing.
 */
package com.welnonex.pushapp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class DsejServer {
    /**
     * The fixed salt of the card signature, as the app's Api.getScanContent uses it.
     */
    public static final String SIGNATURE_SALT = "SIGNATURE_SALT_PLACEHOLDER";

    static final String MOBILE_LIST_PATH = "/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp";
    static final String MSG_PATH = "/webdsejspace/api/jsonp/gen/JSONP_msg_page.jsp";
    static final String PORTAL_CHECK_PATH = "/portalspace/portal/app_checklogin_page.jsp";
    static final String INTRANET_CHECK_PATH = "/dsejspace/inc/app_checklogin_page.jsp";
    static final String PORTAL_LOGOUT_PATH = "/portalspace/portal/app_logout_page.jsp";
    static final String INTRANET_LOGOUT_PATH = "/dsejspace/inc/app_logout_page.jsp";
    static final String CARD_PATH = "/CardValidate/apps/appsCard.jsp";

    private static final Pattern NUMERIC_ID = Pattern.compile("-?\\d{1,18}");
    private static final Pattern CARD_ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;

    private DsejServer(File dataDir, HttpServer server, ExecutorService executor) {
        this.dataDir = dataDir;
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts serving dataDir on 127.0.0.1:port (port 0 = any free port).
     */
    public static DsejServer start(File dataDir, int port) throws IOException {
        if (dataDir == null || !dataDir.isDirectory()) {
            throw new IOException("Not a data directory: " + dataDir);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "DsejServer");
            thread.setDaemon(true);
            return thread;
        });
        DsejServer dsejServer = new DsejServer(dataDir.getCanonicalFile(), httpServer, executor);
        httpServer.createContext("/", dsejServer::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return dsejServer;
    }

    /**
     * "http://127.0.0.1:PORT", no trailing slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Manual runs: DsejServer [port [dataDir]], port 8080 and dataDir stubs/server/data by default.
     * Serves until the process is stopped.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        DsejServer dsejServer = start(dataDir, port);
        Runtime.getRuntime().addShutdownHook(new Thread(dsejServer::stop));
        System.out.println("DsejServer serving " + dsejServer.dataDir + " at " + dsejServer.getBaseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"POST".equals(method)) {
                send(exchange, 405, TEXT, "Method not allowed");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(readBody(exchange.getRequestBody()), params);
            }
            route(exchange, path == null ? "/" : path, params);
        } catch (RuntimeException e) {
            send(exchange, 500, TEXT, "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        switch (path) {
            case MOBILE_LIST_PATH:
            case MSG_PATH:
                serveList(exchange, path, params);
                return;
            case PORTAL_CHECK_PATH:
                send(exchange, 200, TEXT, checkKey(params.get("portalkey"), "portalspace/portal/portalkeys.txt"));
                return;
            case INTRANET_CHECK_PATH:
                send(exchange, 200, TEXT, checkKey(params.get("intrakey"), "dsejspace/inc/intrakeys.txt"));
                return;
            case PORTAL_LOGOUT_PATH:
            case INTRANET_LOGOUT_PATH:
                send(exchange, 200, TEXT, "OK");
                return;
            case CARD_PATH:
                send(exchange, 200, JSON, "{\"content\":" + jsonString(cardContent(params)) + "}");
                return;
            default:
                serveFile(exchange, path);
        }
    }

    /**
     * The rows file of the list id; with pagelimit L >= 0 only the first L rows are kept.
     */
    private void serveList(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String id = params.get("id");
        if (id == null || !NUMERIC_ID.matcher(id).matches()) {
            send(exchange, 400, TEXT, "Missing or bad id");
            return;
        }
        File file = new File(new File(dataDir, path.substring(1)), id + ".json");
        if (!file.isFile()) {
            send(exchange, 404, TEXT, "Not found: " + path + "?id=" + id);
            return;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int limit = -1;
        String pageLimit = params.get("pagelimit");
        if (pageLimit != null) {
            try {
                limit = Integer.parseInt(pageLimit.trim());
            } catch (NumberFormatException e) {
                send(exchange, 400, TEXT, "Bad pagelimit");
                return;
            }
        }
        if (limit >= 0) {
            json = limitRows(json, limit);
        }
        send(exchange, 200, JSON, json);
    }

    private String checkKey(String key, String keysFile) throws IOException {
        File file = new File(dataDir, keysFile);
        if (key != null && !key.trim().isEmpty() && file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String accepted = line.trim();
                if (!accepted.isEmpty() && !accepted.startsWith("#") && accepted.equals(key.trim())) {
                    return "LOGIN";
                }
            }
        }
        return "REJECTED";
    }

    private String cardContent(Map<String, String> params) throws IOException {
        String id = params.get("id");
        String timestamp = params.get("timestamp");
        String signature = params.get("signature");
        String lang = params.get("lang");
        if (id == null || timestamp == null || signature == null || lang == null
                || !sha256Hex(id + SIGNATURE_SALT + timestamp + lang).equals(signature.trim().toLowerCase(Locale.ROOT))) {
            return "<p>Invalid signature</p>";
        }
        File card = new File(dataDir, "CardValidate/cards/" + id + ".html");
        if (!CARD_ID.matcher(id).matches() || !card.isFile()) {
            return "<p>Card not found</p>";
        }
        return new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8);
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(dataDir, path);
        String canonical = file.getCanonicalPath();
        if (!canonical.startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, TEXT, "Not found: " + path);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        send(exchange, 200, contentType(file.getName()), body);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".jsp")) {
            return HTML;
        } else if (lower.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (lower.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return TEXT;
    }

    // ------------------------------------------------------------------------------------------

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Adds the fields of an application/x-www-form-urlencoded string (or query) to params.
     */
    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A JSON string literal of text.
     */
    static String jsonString(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    // ---------------------------- rows trimming (a small JSON scanner) ----------------------------

    /**
     * The JSON object text with its top-level "rows" array cut to its first limit elements; the
     * rest of the text is kept as it is.
     */
    static String limitRows(String json, int limit) {
        int i = skipWhitespace(json, 0);
        if (i >= json.length() || json.charAt(i) != '{') {
            throw new IllegalArgumentException("Not a JSON object");
        }
        i = skipWhitespace(json, i + 1);
        while (i < json.length() && json.charAt(i) != '}') {
            int keyEnd = skipString(json, i);
            String key = json.substring(i + 1, keyEnd - 1);
            i = skipWhitespace(json, keyEnd);
            if (json.charAt(i) != ':') {
                throw new IllegalArgumentException("Expected ':' at " + i);
            }
            i = skipWhitespace(json, i + 1);
            int valueEnd = skipValue(json, i);
            if ("rows".equals(key) && json.charAt(i) == '[') {
                List<String> elements = arrayElements(json, i);
                StringBuilder rows = new StringBuilder("[");
                for (int e = 0; e < Math.min(limit, elements.size()); e++) {
                    rows.append(e == 0 ? "" : ",").append(elements.get(e));
                }
                rows.append(']');
                return json.substring(0, i) + rows + json.substring(valueEnd);
            }
            i = skipWhitespace(json, valueEnd);
            if (i < json.length() && json.charAt(i) == ',') {
                i = skipWhitespace(json, i + 1);
            }
        }
        return json;
    }

    private static List<String> arrayElements(String json, int start) {
        List<String> elements = new ArrayList<>();
        int i = skipWhitespace(json, start + 1);
        while (i < json.length() && json.charAt(i) != ']') {
            int end = skipValue(json, i);
            elements.add(json.substring(i, end));
            i = skipWhitespace(json, end);
            if (i < json.length() && json.charAt(i) == ',') {
                i = skipWhitespace(json, i + 1);
            }
        }
        return elements;
    }

    /**
     * The index just after the JSON value starting at i.
     */
    private static int skipValue(String json, int i) {
        char c = json.charAt(i);
        if (c == '"') {
            return skipString(json, i);
        }
        if (c == '{' || c == '[') {
            int depth = 0;
            int j = i;
            while (j < json.length()) {
                char d = json.charAt(j);
                if (d == '"') {
                    j = skipString(json, j);
                    continue;
                }
                if (d == '{' || d == '[') {
                    depth++;
                } else if (d == '}' || d == ']') {
                    depth--;
                    if (depth == 0) {
                        return j + 1;
                    }
                }
                j++;
            }
            throw new IllegalArgumentException("Unclosed value at " + i);
        }
        int j = i;
        while (j < json.length() && ",}] \t\r\n".indexOf(json.charAt(j)) < 0) {
            j++;
        }
        return j;
    }

    private static int skipString(String json, int i) {
        if (json.charAt(i) != '"') {
            throw new IllegalArgumentException("Expected a string at " + i);
        }
        int j = i + 1;
        while (j < json.length()) {
            char c = json.charAt(j);
            if (c == '\\') {
                j += 2;
            } else if (c == '"') {
                return j + 1;
            } else {
                j++;
            }
        }
        throw new IllegalArgumentException("Unclosed string at " + i);
    }

    private static int skipWhitespace(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }
}
