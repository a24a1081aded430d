// Replacement for the app's servers, which are not reachable here: the content service, the basic service, the
// VideoApp form-coded services endpoint, the short-link resolver, the AI-enhance (AIGC) service and the files they
// point at. A small HTTPS server on 127.0.0.1 (the JDK's com.sun.net.httpserver, with the certificate in
// stubs/server/data/server.p12) that answers the requests as the app sends them, from the data files in one folder
// (stubs/server/data) and from what each request carries. The app reaches it through app.config.ServerAddress: every
// address keeps its host as the first path segment, e.g. /content-service.example/getBanner. In the data files
// "${server}" stands for this server's base address, so the files they name are served from here too. Starting it
// makes this JVM trust its certificate (trust()), as a device trusts the real servers'.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalServer {

    private static final String CONTENT = "content";
    private static final String BASIC = "basic";
    private static final String SERVICES = "services";
    private static final String SHORT_LINK = "shortlink";
    private static final String FILES = "files";
    private static final String AIGC = "aigc";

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
        BASES.put("content.example/", FILES);
        BASES.put("aigc.service.example/aigcService/", AIGC);
        BASES.put("staging.service.example/aigcService/", AIGC);
    }

    /** The certificate's key store in the data folder, the trust store holding its certificate, and their password. */
    private static final String KEY_STORE = "server.p12";
    private static final String TRUST_STORE = "trust.p12";
    private static final char[] KEY_STORE_PASSWORD = "localserver".toCharArray();
    private static final String PUSH_TOKEN = "50010";
    private static final Set<String> PUSH_TOKENS = ConcurrentHashMap.newKeySet();

    private static LocalServer running;

    /** Subscriptions the store has told this server of, by purchase token (see addPurchase). */
    private static final Map<String, Purchase> PURCHASES = new ConcurrentHashMap<>();
    /** The services operation that sends the user's feedback; what each one sent is kept, oldest first. */
    private static final String FEEDBACK_OPERATION = "50012";
    private static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();

    private final File data;
    private final String base;
    private final AiEnhance aiEnhance = new AiEnhance();

    private LocalServer(File data, String base) {
        this.data = data;
        this.base = base;
    }

    /** Starts the server once (later calls give the running one) and returns its base address, without a slash. */
    public static synchronized String start(File data) throws IOException {
        if (running == null) {
            HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(trust(data)));
            LocalServer server = new LocalServer(data.getAbsoluteFile(),
                    "https://127.0.0.1:" + http.getAddress().getPort());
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
                thread.setUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
                return thread;
            }));
            http.start();
            running = server;
        }
        return running.base;
    }

    /**
     * Makes this JVM trust the server's certificate, as a device trusts the real servers': HTTPS connections and the
     * OkHttp clients built from then on check it like any other (javax.net.ssl's trust store and default context).
     * Returns the server's own TLS context.
     */
    public static synchronized SSLContext trust(File data) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(data, KEY_STORE))) {
                keys.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(keyManagers.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            File trustStore = new File(data, TRUST_STORE).getAbsoluteFile();
            try (InputStream in = new FileInputStream(trustStore)) {
                trusted.load(in, KEY_STORE_PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(KEY_STORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Tells the server of a subscription sale, as the store tells the real one: from then on subscription verify
     * (50019) and restore (90013) answer for this purchase token. A token it was not given is refused.
     */
    public static void addPurchase(String purchaseToken, String productId, long expireTimeMs, boolean realPaid) {
        PURCHASES.put(purchaseToken, new Purchase(productId, expireTimeMs, realPaid));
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
                case AIGC:
                    aiEnhance.handle(exchange, entry.getKey(), rest);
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
        JsonObject reply = operate(operation, parseObject(form.get("bizPara")));
        if (reply != null) {
            sendText(exchange, 200, "application/json", reply.toString());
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
     * The services operations answered from what the request's bizPara carries (the others from data files): a
     * reply with resCode 0 and its data, or a refusal (another resCode, no data). Null for an operation not here.
     */
    private static JsonObject operate(String operation, JsonObject bizPara) {
        if (bizPara == null) bizPara = new JsonObject();
        switch (operation) {
            case "50019": // verify a subscription purchase: its product and token
                return subscription(string(bizPara, "purchaseToken"), string(bizPara, "productId"));
            case "90013": // the subscription record of a purchase token (restore)
                return subscription(string(bizPara, "purchaseToken"), null);
            case "50021": // the install's attribution id
                return result(string(bizPara, "appsflyerId").isEmpty() ? 400 : 0, "appsflyerId is required");
            default:
                return null;
        }
    }

    /** The subscription record of a purchase the server was given (for that product, when one is named). */
    private static JsonObject subscription(String purchaseToken, String productId) {
        Purchase purchase = PURCHASES.get(purchaseToken);
        if (purchase == null || productId != null && !productId.equals(purchase.productId)) {
            return result(404, "unknown purchase");
        }
        JsonObject data = new JsonObject();
        data.addProperty("subscribing", purchase.expireTimeMs > System.currentTimeMillis());
        data.addProperty("expireTime", purchase.expireTimeMs);
        data.addProperty("productId", purchase.productId);
        data.addProperty("realPaid", purchase.realPaid);
        JsonObject reply = result(0, "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject result(int resCode, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("resCode", resCode);
        if (resCode != 0) result.addProperty("msg", message);
        return result;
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
        sendBytes(exchange, Files.readAllBytes(file.toPath()), file.getName(), head);
    }

    /** Bytes as a file: its length, type and byte ranges ("Range: bytes=a-b" gives 206); HEAD gives the headers. */
    private static void sendBytes(HttpExchange exchange, byte[] bytes, String name, boolean head) throws IOException {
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
        String type = URLConnection.guessContentTypeFromName(name);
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

    /** A subscription sale the store reported: its product, when it ends (ms) and whether it was paid (no trial). */
    private static final class Purchase {
        final String productId;
        final long expireTimeMs;
        final boolean realPaid;

        Purchase(String productId, long expireTimeMs, boolean realPaid) {
            this.productId = productId;
            this.expireTimeMs = expireTimeMs;
            this.realPaid = realPaid;
        }
    }

    /**
     * The AI-enhance (AIGC) service: JSON POSTs signed in headers (sign, P-Access-Key, sysPara), answered with the
     * envelope {"code","msg","data"}. It keeps what it is given: uploaded videos by file token, each subscription's
     * credits (vouchers), and each device's orders (sysPara.imei). An order finishes after a time that follows the
     * video's length; its result (the uploaded video given back as enhanced) is then served at result/ORDER_ID.
     */
    private final class AiEnhance {
        private static final int NO_CREDITS = 40009;
        private static final int CREDITS_PER_SUBSCRIPTION = 3;
        private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        private final Map<String, List<String>> unusedCredits = new ConcurrentHashMap<>();
        private final Map<Integer, JsonObject> orders = new ConcurrentHashMap<>();
        private int lastOrderId;

        void handle(HttpExchange exchange, String service, String path) throws IOException {
            if (path.startsWith("result/") && "GET".equals(exchange.getRequestMethod())) {
                JsonObject order = orders.get(parseInt(path.substring(7)));
                if (order == null || status(order) != 1) {
                    sendText(exchange, 404, "text/plain", "no result " + path);
                } else {
                    sendBytes(exchange, uploads.get(order.get("url").getAsString()), "result.mp4", false);
                }
                return;
            }
            JsonObject sysPara = parseObject(exchange.getRequestHeaders().getFirst("sysPara"));
            if (!"POST".equals(exchange.getRequestMethod()) || sysPara == null
                    || exchange.getRequestHeaders().getFirst("sign") == null
                    || exchange.getRequestHeaders().getFirst("P-Access-Key") == null) {
                reply(exchange, 401, "a POST signed with sign, P-Access-Key and sysPara is required", null);
                return;
            }
            String device = string(sysPara, "imei");
            if (path.equals("file/multiupload")) {
                byte[] video = part(exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestBody().readAllBytes(), "file");
                if (video == null || video.length == 0) {
                    reply(exchange, 400, "no file part", null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                uploads.put(token, video);
                JsonObject data = new JsonObject();
                data.addProperty("fileToken", token);
                reply(exchange, 0, "", data);
                return;
            }
            JsonObject params = parseObject(readBody(exchange));
            if (params == null) {
                reply(exchange, 400, "a JSON body is required", null);
                return;
            }
            switch (path) {
                case "upscaleVideo/getPrice":
                    price(exchange, params);
                    break;
                case "assets/voucher":
                    List<String> unused = credits(params.getAsJsonObject("subscription"));
                    if (unused == null) {
                        reply(exchange, NO_CREDITS, "no subscription", null);
                        break;
                    }
                    JsonObject credit = new JsonObject();
                    credit.addProperty("total", CREDITS_PER_SUBSCRIPTION);
                    credit.add("unused", GSON_TREE.toJsonTree(unused));
                    credit.addProperty("nextSendTimeMs",
                            PURCHASES.get(string(params.getAsJsonObject("subscription"), "purchaseToken")).expireTimeMs);
                    reply(exchange, 0, "", credit);
                    break;
                case "upscaleVideo/submitWithVoucher":
                    submit(exchange, service, params, device);
                    break;
                case "upscaleVideo/detail":
                    JsonObject order = orders.get((int) number(params, "orderId"));
                    if (order == null || !device.equals(order.get("device").getAsString())) {
                        reply(exchange, 404, "no such order", null);
                    } else {
                        reply(exchange, 0, "", view(order));
                    }
                    break;
                case "upscaleVideo/list":
                    JsonArray list = new JsonArray();
                    for (JsonObject each : orders.values()) {
                        if (device.equals(each.get("device").getAsString())) list.add(view(each));
                    }
                    reply(exchange, 0, "", list);
                    break;
                case "orders/delete":
                    boolean all = params.has("ids") && params.get("ids").isJsonArray();
                    if (all) {
                        for (JsonElement id : params.getAsJsonArray("ids")) {
                            JsonObject deleted = orders.get(id.getAsInt());
                            all &= deleted != null && device.equals(deleted.get("device").getAsString())
                                    && orders.remove(id.getAsInt()) != null;
                        }
                    }
                    reply(exchange, 0, "", new JsonPrimitive(all));
                    break;
                case "report/image":
                    reply(exchange, 0, "", new JsonPrimitive(!string(params, "url").isEmpty()));
                    break;
                default:
                    reply(exchange, 404, "not found: " + path, null);
                    break;
            }
        }

        /** The price of each quality the video can be enhanced to: standard (type 1) and, below 1080p, HD (type 2). */
        private void price(HttpExchange exchange, JsonObject video) throws IOException {
            int refusal = refusal(video);
            if (refusal != 0) {
                reply(exchange, refusal, "video not supported", null);
                return;
            }
            JsonArray prices = new JsonArray();
            prices.add(priceInfo(1, 0));
            if (Math.min(number(video, "width"), number(video, "height")) < 1080) {
                prices.add(priceInfo(2, (int) ((number(video, "videoTime") + 999) / 1000)));
            }
            reply(exchange, 0, "", prices);
        }

        /** An order for an uploaded video, paid with one of the subscription's unused credits (the voucher). */
        private void submit(HttpExchange exchange, String service, JsonObject params, String device) throws IOException {
            JsonObject video = params.getAsJsonObject("metadata");
            int refusal = video == null ? 400 : refusal(video);
            List<String> unused = credits(params.getAsJsonObject("subscription"));
            String fileToken = string(params, "url");
            if (refusal == 0 && !uploads.containsKey(fileToken)) refusal = 404;
            if (refusal == 0 && (unused == null || !unused.remove(string(params, "voucher")))) refusal = NO_CREDITS;
            if (refusal != 0) {
                reply(exchange, refusal, "order refused", null);
                return;
            }
            JsonObject order = new JsonObject();
            synchronized (this) {
                order.addProperty("orderId", ++lastOrderId);
            }
            long now = System.currentTimeMillis();
            order.addProperty("created", now);
            order.addProperty("finishTime", now + Math.max(1000, number(video, "videoTime") / 2));
            order.addProperty("url", fileToken);
            order.addProperty("device", device);
            order.addProperty("video", base + "/" + service + "result/" + order.get("orderId").getAsInt());
            orders.put(order.get("orderId").getAsInt(), order);
            reply(exchange, 0, "", view(order));
        }

        /** The unused credits of an active subscription the server was given, granted on first ask; else null. */
        private List<String> credits(JsonObject subscription) {
            Purchase purchase = PURCHASES.get(subscription == null ? "" : string(subscription, "purchaseToken"));
            if (purchase == null || purchase.expireTimeMs <= System.currentTimeMillis()) return null;
            return unusedCredits.computeIfAbsent(string(subscription, "purchaseToken"), token -> {
                List<String> credits = new ArrayList<>();
                for (int i = 0; i < CREDITS_PER_SUBSCRIPTION; i++) credits.add(UUID.randomUUID().toString());
                return Collections.synchronizedList(credits);
            });
        }

        /** 1 once the order's finish time has passed, else 0 (processing). */
        private int status(JsonObject order) {
            return System.currentTimeMillis() >= order.get("finishTime").getAsLong() ? 1 : 0;
        }

        /** An order as the app reads it: id, status, progress (0..100) and finish time, with its result's address and size. */
        private JsonObject view(JsonObject order) {
            long created = order.get("created").getAsLong();
            long finish = order.get("finishTime").getAsLong();
            long progress = Math.min(100, (System.currentTimeMillis() - created) * 100 / (finish - created));
            JsonObject view = new JsonObject();
            view.add("orderId", order.get("orderId"));
            view.addProperty("status", status(order));
            view.addProperty("progress", progress);
            view.add("finishTime", order.get("finishTime"));
            if (status(order) == 1) view.add("video", order.get("video"));
            if (status(order) == 1) view.addProperty("size", uploads.get(order.get("url").getAsString()).length);
            return view;
        }

        private void reply(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", code);
            envelope.addProperty("msg", message);
            envelope.add("data", data);
            sendText(exchange, 200, "application/json", envelope.toString());
        }
    }

    /**
     * 0 when the AI-enhance service takes a video of this length (1 to 30 s), resolution (up to 4K), size (up to
     * 500 MB) and format, else the code that refuses it: 40034 too short, 40033 too long, 40035 resolution, 40036
     * size, 40037 format.
     */
    private static int refusal(JsonObject video) {
        long time = number(video, "videoTime");
        if (time < 1000) return 40034;
        if (time > 30_000) return 40033;
        long width = number(video, "width");
        long height = number(video, "height");
        if (width <= 0 || height <= 0 || Math.max(width, height) > 3840) return 40035;
        long size = number(video, "size");
        if (size <= 0 || size > 500L * 1024 * 1024) return 40036;
        if (!VIDEO_EXTENSIONS.contains(string(video, "extension").toLowerCase(Locale.ROOT))) return 40037;
        return 0;
    }

    private static final List<String> VIDEO_EXTENSIONS = List.of("mp4", "mov", "m4v", "3gp", "webm", "mkv");
    private static final Gson GSON_TREE = new Gson();

    private static JsonObject priceInfo(int type, int points) {
        JsonObject price = new JsonObject();
        price.addProperty("type", type);
        price.addProperty("points", points);
        return price;
    }

    /** The content of the form part named `name` of a multipart/form-data body, or null when it has none. */
    private static byte[] part(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        String delimiter = "\r\n--" + contentType.substring(at + 9).replace("\"", "");
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(delimiter); start >= 0; start = text.indexOf(delimiter, start + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf(delimiter, start + 1);
            if (headersEnd < 0 || end < 0) return null;
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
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
