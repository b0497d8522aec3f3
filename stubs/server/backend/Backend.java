/*
 * Backend stand-in: the app's own server can't be had here, so this small HTTP server on the JDK's
 * com.sun.net.httpserver takes its place. It holds its data in memory, seeded from seed.json and the areas'
 * seed files beside it, and does the real work of each endpoint the app calls. The app reaches it through the
 * JVM's proxy settings (every host the app names), over plain HTTP or through HttpsFront for https URLs. Every answer is {"status":..,"data":..}:
 * status 1 ok, 0 refused (data holds the message), -1 token unknown (log in again).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Backend {

    /** An endpoint: answers the data of a {status:1} reply, or throws Refused. */
    public interface Handler {
        Object handle(Req req) throws Refused;
    }

    public static class Refused extends Exception {
        final int status;

        public Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A request: path, form or query parameters and multipart files. */
    public class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String need(String key, String msg) throws Refused {
            if (str(key).trim().isEmpty()) throw new Refused(0, msg);
            return str(key).trim();
        }

        /** The user whose token this request sends; status -1 when there is none. */
        public JsonObject user() throws Refused {
            JsonObject u = userByToken(str("token"));
            if (u == null) throw new Refused(-1, "请重新登录");
            return u;
        }

        /** The user of the token, or null when the request is anonymous. */
        public JsonObject userOrNull() {
            return userByToken(str("token"));
        }
    }

    static final Gson GSON = new Gson();

    // tests change these while the server's threads read them
    final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Paths of the requests that came in plain HTTP with a token or password, or to check for a newer version. */
    public final List<String> cleartext = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService threads;
    private int nextId = 1000;

    public Backend() {
        seed("seed.json");
        Api.register(this);
    }

    /** Adds the tables of a seed file beside this class to the data. */
    public void seed(String file) {
        try (InputStream in = Backend.class.getResourceAsStream(file)) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                for (JsonElement r : e.getValue().getAsJsonArray()) table(e.getKey()).add(r.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(file, e);
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (test.test(row)) out.add(row);
        return out;
    }

    /** A user as the app receives it after logging in (counters and points worked out from the tables). */
    public JsonObject userView(String id) {
        return Api.view(this, find("users", "id", id));
    }

    JsonObject userByToken(String token) {
        return token.isEmpty() ? null : find("users", "token", token);
    }

    /** A field of a row as text ("" when missing or not a plain value). */
    static String str(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    /** A field of a row as a whole number (0 when missing or not a number). */
    static int num(JsonObject row, String key) {
        try {
            return (int) Double.parseDouble(str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The data of a refusal that the detail screens read as an object with msg. */
    static String msg(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("msg", text);
        return m.toString();
    }

    /** One page of rows, as the app's lists read it: {page:{pageTotal,currentPage,count}, list:[...]}. */
    public static JsonObject page(List<JsonObject> rows, Req req) {
        int limit = Math.max(1, req.num("limit", 20));
        int page = Math.max(1, req.num("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) list.add(rows.get(i));
        JsonObject p = new JsonObject();
        p.addProperty("pageTotal", (rows.size() + limit - 1) / limit);
        p.addProperty("currentPage", page);
        p.addProperty("count", rows.size());
        JsonObject out = new JsonObject();
        out.add("page", p);
        out.add("list", list);
        return out;
    }

    /** Starts on the given port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdown();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(path);
            parseQuery(ex.getRequestURI().getRawQuery(), req);
            byte[] in = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) {
                parseMultipart(in, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else {
                parseQuery(new String(in, StandardCharsets.UTF_8), req);
            }
            if ("http".equals(ex.getRequestURI().getScheme()) && (req.params.containsKey("token")
                    || req.params.containsKey("password") || path.endsWith("sys/appVersion"))) {
                cleartext.add(path);
            }
            int api = path.indexOf("/api5/");
            Handler h = api < 0 ? null : routes.get(path.substring(api + 6).replace("index.php/", ""));
            if (h != null) {
                body = answer(h, req).getBytes(StandardCharsets.UTF_8);
            } else if (stored.containsKey(path)) {
                body = stored.get(path);
                type = "application/octet-stream";
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                body = placeholder(path);
                type = "image/png";
            } else if (path.endsWith(".html") || path.startsWith("/page")) {
                body = ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Handler h, Req req) {
        JsonObject out = new JsonObject();
        try {
            Object data;
            synchronized (this) {
                data = h.handle(req);
            }
            out.addProperty("status", 1);
            out.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data == null ? "" : data));
        } catch (Refused r) {
            out.addProperty("status", r.status);
            out.addProperty("data", r.getMessage());
        }
        return out.toString();
    }

    private static void parseQuery(String q, Req req) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            req.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseMultipart(byte[] in, String boundary, Req req) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(in, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(in, headEnd + 4, next - 2 - (headEnd + 4));
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                req.files.put(name, part.toByteArray());
            } else {
                req.params.put(name, new String(part.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small solid PNG for any image path the data names, its colour taken from the path. */
    static byte[] placeholder(String path) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in by itself: java backend.Backend [port]. */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        int port = b.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend on 127.0.0.1:" + port + ", https front on 127.0.0.1:" + new HttpsFront(port).start());
        Thread.currentThread().join();
    }
}
