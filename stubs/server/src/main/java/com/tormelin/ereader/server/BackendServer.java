// The backend replacement for the app's server (stubs/server): a plain JDK HTTP server on loopback that answers the
// c3/v1 POST JSON API in the envelope the app's converter reads, plus the chapter zip downloads, from the state in Store.
package com.tormelin.ereader.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Starts with {@link #start(int)} (in-process, e.g. from tests) or {@link #main(String[])}; {@link #close()} stops it. */
public final class BackendServer implements Closeable {
    public static final int DEFAULT_PORT = 18080;
    static final int SUCCESS = 10000;
    static final int NOT_LOGGED_IN = 10003;
    static final int NOT_FOUND = 10004;
    static final int NOT_ENOUGH_COINS = 10011;
    private static final int MAX_BODY = 64 * 1024;
    static final Gson GSON = new Gson();

    /** One handler per endpoint group: the path c3/v1/{group}/{action} goes to group's handler with action. */
    interface Handler {
        JsonElement handle(String action, Call call) throws ApiError;
    }

    /** A refusal: the envelope gets this StatusCode and Description (and a ResponseObject when one is given). */
    static final class ApiError extends Exception {
        final int code;
        final JsonElement object;

        ApiError(int code, String description) {
            this(code, description, null);
        }

        ApiError(int code, String description, JsonElement object) {
            super(description);
            this.code = code;
            this.object = object;
        }
    }

    /** One request: its JSON body, the session user (if the clientinfo sid names one) and the session to answer in St. */
    static final class Call {
        final JsonObject body;
        final Store store;
        final String baseUrl;
        Store.User user;
        String sid;
        /** The language the app runs in (langid of the clientinfo header). */
        String langId = "";

        Call(JsonObject body, Store store, String baseUrl, String sid) {
            this.body = body;
            this.store = store;
            this.baseUrl = baseUrl;
            this.user = store.userBySession(sid);
            this.sid = user == null ? "" : sid;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        int integer(String key, int fallback) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        Store.User requireUser() throws ApiError {
            if (user == null) throw new ApiError(NOT_LOGGED_IN, "Please log in first");
            return user;
        }

        Store.Book book(String id) throws ApiError {
            Store.Book book = store.books.get(id);
            if (book == null) throw new ApiError(NOT_FOUND, "No such book: " + id);
            return book;
        }

        /** The zip URL of a chapter; a paid one carries the session so the download can be checked against the buyer. */
        String downloadUrl(Store.Book book, Store.Chapter chapter) {
            String url = baseUrl + "download/" + book.id + "/" + chapter.id + ".zip";
            return chapter.isFree() || sid.isEmpty() ? url : url + "?sid=" + sid;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String baseUrl;
    private final Map<String, Handler> groups;
    private final PushHandler push = new PushHandler();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        ReaderHandler reader = new ReaderHandler(new BookHandler());
        TaskHandler tasks = new TaskHandler();
        groups = Map.ofEntries(Map.entry("config", new ConfigHandler()), Map.entry("user", new UserHandler()),
                Map.entry("bookstore", new BookstoreHandler()), Map.entry("book", reader),
                Map.entry("bookshelf", new BookshelfHandler()), Map.entry("search", new SearchHandler()),
                Map.entry("comment", new CommentHandler()), Map.entry("pay", new AccountHandler()), Map.entry("advertise", new ConfigHandler()),
                Map.entry("activities", new AccountHandler()), Map.entry("feedback", new FeedbackHandler()),
                Map.entry("recommend", reader), Map.entry("chapterEnd", reader), Map.entry("novice", reader),
                Map.entry("databack", new DataBackHandler()), Map.entry("welfareCenter", tasks), Map.entry("jiFenModule", tasks));
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with a fresh state seeded from the data folder. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Store.load());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code "sent" by text message to this phone number (null when none), as its owner would read it. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsOutbox.get(phone);
        }
    }

    /** The account that reported this push token ("" for a guest device), or null when it was never reported. */
    public String pushTokenOwner(String token) {
        return push.owner(token);
    }

    /** The base URL the app's base_url setting should name, ending in '/'. */
    public String baseUrl() {
        return baseUrl;
    }

    @Override
    public void close() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        System.out.println("Backend replacement listening on " + server.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            String[] parts = path.split("/");
            if (parts.length == 2 && parts[0].equals("h5")) { WebPageHandler.serve(exchange, parts[1]); return; }
            if (parts.length == 2 && parts[0].equals("payicon")) { WebPageHandler.payIcon(exchange, parts[1]); return; }
            if (parts.length == 2 && parts[0].equals("lang")) { strings(exchange, parts[1].replace(".json", "")); return; }
            if (parts.length == 2 && parts[0].equals("avatar")) { image(exchange, parts[1].replace(".jpg", "")); return; }
            if (path.equals("api.aspx") && queryParam(exchange.getRequestURI().getRawQuery(), "actionid").equals(PushHandler.REPORT_TOKEN)) { push.reportToken(exchange, store); return; }
            if (parts.length == 2 && parts[0].equals("font")) { font(exchange, parts[1]); return; }
            if (parts.length == 3 && parts[0].equals("download")) {
                download(exchange, parts[1], parts[2].replace(".zip", ""));
                return;
            }
            Handler handler = parts.length == 4 && parts[0].equals("c3") && parts[1].equals("v1") ? groups.get(parts[2]) : null;
            if (handler == null || !exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, "application/json", envelope(NOT_FOUND, "Unknown endpoint: " + path, null, "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] raw = readBody(exchange.getRequestBody());
            if (raw == null) {
                send(exchange, 413, "application/json", envelope(400, "Request body too large", null, "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body;
            try {
                JsonElement parsed = raw.length == 0 ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            String sid = sessionOf(exchange), reply;
            synchronized (store) {
                Call call = new Call(body, store, baseUrl, sid);
                call.langId = clientField(exchange, "langid");
                try {
                    reply = envelope(SUCCESS, "", handler.handle(parts[3], call), call.sid);
                } catch (ApiError e) {
                    reply = envelope(e.code, e.getMessage(), e.object, call.sid);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** GET download/{bookId}/{chapterId}.zip: a plain zip with the chapter's text; a paid chapter only for its buyer. */
    private void download(HttpExchange exchange, String bookId, String chapterId) throws IOException {
        String sid = queryParam(exchange.getRequestURI().getRawQuery(), "sid");
        byte[] zip;
        synchronized (store) {
            Store.Book book = store.books.get(bookId);
            Store.Chapter chapter = book == null ? null : book.chapter(chapterId);
            if (chapter == null) {
                send(exchange, 404, "application/json", envelope(NOT_FOUND, "No such chapter", null, "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Store.User user = store.userBySession(sid.isEmpty() ? sessionOf(exchange) : sid);
            if (!chapter.isFree() && (user == null || !user.bought.contains(chapter.id))) {
                send(exchange, 403, "application/json", envelope(NOT_ENOUGH_COINS, "Chapter not bought", null, "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            zip = chapter.zip();
        }
        send(exchange, 200, "application/zip", zip);
    }

    /** GET font/{FontName}: the file of a font of the typeface list (ConfigHandler getFontList). */
    private void font(HttpExchange exchange, String name) throws IOException {
        String file = null;
        synchronized (store) {
            for (JsonElement e : store.fonts) {
                if (e.getAsJsonObject().get("FontName").getAsString().equals(name)) file = e.getAsJsonObject().get("File").getAsString();
            }
        }
        if (file == null || !Files.isReadable(Path.of(file))) {
            send(exchange, 404, "application/json", envelope(NOT_FOUND, "No such font", null, "").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "font/ttf", Files.readAllBytes(Path.of(file)));
    }

    /** GET avatar/{userId}.jpg: the avatar that user uploaded. */
    private void image(HttpExchange exchange, String userId) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = userId.matches("\\d{1,18}") ? store.avatars.get(Long.parseLong(userId)) : null;
        }
        if (bytes == null) send(exchange, 404, "application/json", envelope(NOT_FOUND, "No such avatar", null, "").getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "image/jpeg", bytes);
    }

    /** GET lang/{langId}.json: that language's strings file. */
    private void strings(HttpExchange exchange, String langId) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = ConfigHandler.stringsFile(store, langId);
        }
        if (bytes == null) send(exchange, 404, "application/json", envelope(NOT_FOUND, "No such language", null, "").getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "application/json; charset=utf-8", bytes);
    }

    /** The session id the app sends: field sid of the JSON in the clientinfo header. */
    private static String sessionOf(HttpExchange exchange) {
        return clientField(exchange, "sid");
    }

    /** A field of the JSON in the clientinfo header; blank when missing. */
    private static String clientField(HttpExchange exchange, String key) {
        String info = exchange.getRequestHeaders().getFirst("clientinfo");
        if (info == null || info.isBlank()) return "";
        try {
            if (!info.trim().startsWith("{")) info = URLDecoder.decode(info, StandardCharsets.UTF_8);
            JsonElement sid = JsonParser.parseString(info).getAsJsonObject().get(key);
            return sid == null || sid.isJsonNull() ? "" : sid.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String queryParam(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    static String envelope(int code, String description, JsonElement object, String st) {
        JsonObject env = new JsonObject();
        env.addProperty("StatusCode", code);
        env.addProperty("ActionId", 0);
        env.addProperty("Description", description);
        env.add("ResponseObject", object == null ? JsonNull.INSTANCE : object);
        env.addProperty("St", st);
        return env.toString();
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) return null;
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON object from key/value pairs; values go through Gson (strings, numbers, booleans, JsonElements, lists). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
