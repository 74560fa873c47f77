package stubserver;

// Stand-in for the app's remote server: the API under /api/web/v2/ (POST form-urlencoded,
// ask-query multipart), the video-thumbnail meta API GET /api/meta/{id}, and GET of the files the
// content links to. State is kept in memory (Store); content comes from stubs/server/data/content.json.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Prefix of the app's API base URL. */
    public static final String API_PREFIX = "/api/web/v2/";
    /** The only app id the server knows. */
    public static final int APP_ID = 3;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An API endpoint: takes the parsed request, returns the whole reply (envelope included). */
    public interface Handler {
        JsonObject handle(Request req);
    }

    /** A GET route answered with raw bytes (files, thumbnail meta); rest = path after the prefix. */
    public interface GetHandler {
        Reply handle(String rest);
    }

    /** A raw reply: HTTP code, content type and body. */
    public static class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, JsonObject o) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by handlers to answer with an envelope {status, message} (0 = error, 2 = session ended). */
    public static class ApiException extends RuntimeException {
        public final int status;

        public ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A parsed API request: form fields, or multipart text parts and file parts. */
    public class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        /** The field's value, or null when absent. */
        public String str(String name) {
            return params.get(name);
        }

        /** The field's value trimmed, "" when absent. */
        public String text(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public boolean has(String name) {
            return params.containsKey(name) && !params.get(name).trim().isEmpty();
        }

        public double number(String name) {
            try {
                return Double.parseDouble(text(name));
            } catch (NumberFormatException e) {
                throw new ApiException(0, "Missing or invalid " + name);
            }
        }

        public int integer(String name) {
            return (int) number(name);
        }

        /** Refuses any app id but 3. */
        public void checkApp() {
            if (!has("app_id") || integer("app_id") != APP_ID) {
                throw new ApiException(0, "Unknown app");
            }
        }

        /** The caller's user, from app_id + user_id + service_token; a stale or unknown token gets status 2. */
        public Store.User user() {
            checkApp();
            Store.User u = store.session(text("user_id"), text("service_token"));
            if (u == null) {
                throw new ApiException(2, "Your session has ended. Please log in again.");
            }
            return u;
        }

        public Store store() {
            return store;
        }

        public String baseUrl() {
            return StubServer.this.baseUrl();
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Path dataDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, GetHandler> getRoutes = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** API paths answered 204 No Content, a success with no reply body, without handling the request. */
    public final Set<String> noContent = ConcurrentHashMap.newKeySet();

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = Store.load(dataDir.resolve("content.json"), baseUrl());
        AccountApi.register(this);
        ContentApi.register(this);
        VideoApi.register(this);
        McqApi.register(this);
        PaymentApi.register(this);
        get("/files/", this::file);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), content from system property server.data (default stubs/server/data). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, Paths.get(System.getProperty("server.data", "stubs/server/data")));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the root of every URL the server hands out. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The API base URL for the app, ending in /api/web/v2/. */
    public String apiBaseUrl() {
        return baseUrl() + API_PREFIX;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds an API endpoint, path relative to /api/web/v2/ (e.g. "user/login"). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds a GET route for every path starting with prefix. */
    public void get(String prefix, GetHandler handler) {
        getRoutes.put(prefix, handler);
    }

    /** Reads a file of data/files, or null when there is none of that name. */
    public byte[] dataFile(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        Path p = dataDir.resolve("files").resolve(name);
        try {
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Reply file(String name) {
        byte[] bytes = dataFile(name);
        if (bytes == null) {
            return notFound();
        }
        return new Reply(200, contentType(name), bytes);
    }

    static String contentType(String name) {
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    static Reply notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "Not found");
        return Reply.json(404, o);
    }

    /** {status:1, message}, to which a handler adds data. */
    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject envelope(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API_PREFIX)) {
                reply = api(ex, path.substring(API_PREFIX.length()), body);
            } else {
                reply = null;
                for (Map.Entry<String, GetHandler> e : getRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        synchronized (store) {
                            reply = e.getValue().handle(path.substring(e.getKey().length()));
                        }
                        break;
                    }
                }
                if (reply == null) {
                    reply = notFound();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, envelope(0, "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply api(HttpExchange ex, String path, byte[] body) {
        Handler h = routes.get(path);
        if (h == null) {
            return Reply.json(404, envelope(0, "Unknown endpoint " + path));
        }
        if (noContent.contains(path)) {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }
        Request req = new Request(path);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(req, ct, body);
        } else {
            parseForm(req.params, new String(body, StandardCharsets.UTF_8));
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(req.params, query);
        }
        JsonObject out;
        try {
            synchronized (store) {
                out = h.handle(req);
            }
        } catch (ApiException e) {
            out = envelope(e.status, e.getMessage());
        }
        return Reply.json(200, out);
    }

    static void parseForm(Map<String, String> into, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body; parts with a filename go to files, the others to params. */
    static void parseMultipart(Request req, String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            throw new ApiException(0, "Bad multipart request");
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            Matcher nm = NAME.matcher(disposition);
            if (nm.find()) {
                String name = nm.group(1);
                Matcher fm = FILENAME.matcher(disposition);
                if (fm.find()) {
                    req.files.put(name, content);
                    req.fileNames.put(name, fm.group(1));
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone; port from system property server.port (default 8080, 0 = a free port). */
    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("server.port", 8080));
        System.out.println("Stub server on " + s.apiBaseUrl() + " (thumbnails " + s.baseUrl() + "/api/meta/{id})");
        Thread.currentThread().join();
    }
}
