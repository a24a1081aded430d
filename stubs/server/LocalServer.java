// Replacement for the app's servers, which are not reachable here: the content service, the basic service, the
// VideoApp form-coded services endpoint, the short-link resolver and the files they point at. A small HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the requests as the app sends them, from the data files in
// one folder (stubs/server/data). The app reaches it through app.config.ServerAddress: every address keeps its host as
// the first path segment, e.g. /content-service.example/getBanner. In the data files "${server}" stands for this
// server's base address, so the files they name are served from here too.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class LocalServer {

    private static final String CONTENT = "content";
    private static final String BASIC = "basic";
    private static final String SERVICES = "services";
    private static final String SHORT_LINK = "shortlink";
    private static final String FILES = "files";

    /** Each production base address (host and base path) and the service it stands for. */
    private static final Map<String, String> BASES = new HashMap<>();

    static {
        BASES.put("content-service.example/", CONTENT);
        BASES.put("staging-server.example/contentService/", CONTENT);
        BASES.put("basic-service.example/basicService/", BASIC);
        BASES.put("staging-server.example/basicService/", BASIC);
        BASES.put("video-svr.sample-video.example/video/VideoApp/services", SERVICES);
        BASES.put("stg-svr.sample-video.example/video/VideoApp/services", SERVICES);
        BASES.put("shortlink.sample-video.example/link/origin", SHORT_LINK);
        BASES.put("files/", FILES);
    }

    private static final String PUSH_TOKEN = "50010";
    private static final Set<String> PUSH_TOKENS = ConcurrentHashMap.newKeySet();

    private static LocalServer running;

    /** The services operation that sends the user's feedback; what each one sent is kept, oldest first. */
    private static final String FEEDBACK_OPERATION = "50012";
    private static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();

    private final File data;
    private final String base;

    private LocalServer(File data, String base) {
        this.data = data;
        this.base = base;
    }

    /** Starts the server once (later calls give the running one) and returns its base address, without a slash. */
    public static synchronized String start(File data) throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            LocalServer server = new LocalServer(data.getAbsoluteFile(),
                    "http://127.0.0.1:" + http.getAddress().getPort());
            http.createContext("/", exchange -> {
                try {
                    server.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "local-server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            running = server;
        }
        return running.base;
    }

    /** The feedback received so far: the bizPara of each, as sent. */
    public static List<JsonObject> feedback() {
        return FEEDBACK;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        for (Map.Entry<String, String> entry : BASES.entrySet()) {
            if (!path.startsWith(entry.getKey())) continue;
            String rest = path.substring(entry.getKey().length());
            switch (entry.getValue()) {
                case CONTENT:
                    content(exchange, rest);
                    return;
                case SERVICES:
                    if (rest.isEmpty()) {
                        services(exchange);
                        return;
                    }
                    break;
                case SHORT_LINK:
                    if (rest.isEmpty()) {
                        shortLink(exchange);
                        return;
                    }
                    break;
                case FILES:
                    file(exchange, rest);
                    return;
                default:
                    break;
            }
        }
        // The basic service declares no endpoint; nothing else is served.
        sendText(exchange, 404, "text/plain", "not found: /" + path);
    }

    /**
     * Content service: a POST of the signed JSON payload ({"sysPara":…,"bizPara":…}) to the endpoint's path; the
     * answer is the envelope {"code","msg","data"} with data from content/PATH.json, or code 404 when there is none.
     */
    private void content(HttpExchange exchange, String endpoint) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject payload = parseObject(readBody(exchange));
        if (payload == null || !payload.has("sysPara")) {
            sendText(exchange, 200, "application/json", "{\"code\":400,\"msg\":\"sysPara missing\",\"data\":null}");
            return;
        }
        String answer = readData(CONTENT + "/" + endpoint + ".json");
        if (answer == null) {
            sendText(exchange, 200, "application/json",
                    "{\"code\":404,\"msg\":\"no content for " + endpoint + "\",\"data\":null}");
            return;
        }
        sendText(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":" + answer + "}");
    }

    /**
     * VideoApp services: a POST form with sysPara (JSON holding the operation "code"), bizPara (JSON) and sign; the
     * answer for operation N is services/N.json, an operation with no data file is unknown (404).
     */
    private void services(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : readBody(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject sysPara = parseObject(form.get("sysPara"));
        if (sysPara == null || !sysPara.has("code") || parseElement(form.get("bizPara")) == null
                || !form.containsKey("sign")) {
            sendText(exchange, 400, "text/plain", "sysPara, bizPara and sign are required");
            return;
        }
        String operation = sysPara.get("code").getAsString();
        if (FEEDBACK_OPERATION.equals(operation)) {
            FEEDBACK.add(parseObject(form.get("bizPara")));
        }
        if (PUSH_TOKEN.equals(operation)) {
            pushToken(exchange, parseObject(form.get("bizPara")));
            return;
        }
        String answer = readData(SERVICES + "/" + operation + ".json");
        if (answer == null) {
            sendText(exchange, 404, "text/plain", "unknown operation " + operation);
            return;
        }
        sendText(exchange, 200, "application/json", answer);
    }

    /**
     * Push-token upload (operation 50010): bizPara {deviceId, timeZone, fcmPushToken or hwPushToken}. A token is kept
     * for pushes to the device (resCode 0); an upload without one is refused (resCode 1).
     */
    private void pushToken(HttpExchange exchange, JsonObject param) throws IOException {
        String token = null;
        for (String key : new String[] {"fcmPushToken", "hwPushToken"}) {
            if (param != null && param.has(key) && !param.get(key).getAsString().isEmpty()) {
                token = param.get(key).getAsString();
            }
        }
        if (token == null) {
            sendText(exchange, 200, "application/json", "{\"resCode\":1}");
            return;
        }
        PUSH_TOKENS.add(token);
        sendText(exchange, 200, "application/json", "{\"resCode\":0}");
    }

    /** The push tokens the app has uploaded so far. */
    public static Set<String> pushTokens() {
        return Collections.unmodifiableSet(PUSH_TOKENS);
    }

    /** Short-link resolver: a POST of {"link":…} with a key in the query; the origin comes from shortlinks.json. */
    private void shortLink(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject request = parseObject(readBody(exchange));
        if (!"POST".equals(exchange.getRequestMethod()) || query == null || !query.startsWith("key=")
                || request == null || !request.has("link")) {
            sendText(exchange, 400, "text/plain", "a POST of {\"link\"} with a key is required");
            return;
        }
        JsonObject links = parseObject(readData("shortlinks.json"));
        String link = request.get("link").getAsString();
        if (links == null || !links.has(link)) {
            sendText(exchange, 404, "text/plain", "unknown link");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("originLink", links.get(link).getAsString());
        sendText(exchange, 200, "application/json", answer.toString());
    }

    /** Files: GET or HEAD of files/NAME, with its length and byte ranges ("Range: bytes=a-b" gives 206). */
    private void file(HttpExchange exchange, String name) throws IOException {
        File file = new File(data, FILES + "/" + name);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            sendText(exchange, 404, "text/plain", "no file " + name);
            return;
        }
        if (!head && !"GET".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "GET or HEAD only");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int status = 200;
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                sendText(exchange, 416, "text/plain", "range not satisfiable");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }

    /** The text of a data file with ${server} replaced by this server's address; null when there is no such file. */
    private String readData(String name) throws IOException {
        File file = new File(data, name);
        if (name.contains("..") || !file.isFile()) return null;
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", base);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonElement parseElement(String text) {
        if (text == null) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject parseObject(String text) {
        JsonElement element = parseElement(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
