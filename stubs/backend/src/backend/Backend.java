// Stand-in for the app's backend server, which cannot be had here: a small HTTPS server that keeps one
// store in memory, stores what the app sends and answers from that, in the shapes the app reads
// ({"status":1,"data":...}, a failure {"status":0,"msg":"..."}). It routes by path alone, since the app's URLs name
// many hosts for one server; the JVM is pointed at it by the hosts file beside this folder (-Djdk.net.hosts.file).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One route: answers a request with the whole response object. */
    public interface Api {
        JsonObject handle(Request request) throws Exception;
    }

    /** A request's form, query and multipart fields, its uploaded files and its JSON body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject json;

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            if (params.containsKey(key)) {
                return params.get(key);
            }
            if (json != null && json.has(key) && json.get(key).isJsonPrimitive()) {
                return json.get(key).getAsString();
            }
            return null;
        }

        /** The parameter, or "" when it was not sent. */
        public String opt(String key) {
            String value = get(key);
            return value == null ? "" : value;
        }
    }

    /** The version that app/get/version.json answers; by default the app's own (versionCode 1); 0 answers a failure. */
    public static volatile int version = Integer.getInteger("backend.version", 1);
    public static volatile String compulsion = System.getProperty("backend.compulsion", "0");

    private static final Map<String, Api> routes = new HashMap<>();
    private static final Map<String, List<JsonObject>> tables = new HashMap<>();
    private static final Map<String, byte[]> blobs = new HashMap<>();
    private static final Map<String, byte[]> texts = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on port " + httpsPort());
    }

    private static int httpsPort() {
        return Integer.getInteger("backend.https.port", 443);
    }

    /**
     * Starts the server once. Where the ports are taken already (by a stand-in started in another process or
     * class loader), that one answers and this returns false.
     */
    public static synchronized boolean start() throws Exception {
        if (started) {
            return true;
        }
        Apis.register();
        try {
            String bind = System.getProperty("backend.bind", "0.0.0.0");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort()), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", Backend::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            return false;
        }
        started = true;
        return true;
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("backend.keystore", "stubs/backend/backend.p12");
        char[] password = "backend".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(store))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static void route(String path, Api api) {
        routes.put(path, api);
    }

    /** Serves a data file's text as it is (not wrapped in status/data) at the path. */
    public static void text(String path, byte[] body) {
        synchronized (texts) {
            texts.put(path, body);
        }
    }

    /** A table of stored records, made on first use. Callers synchronize on it. */
    public static List<JsonObject> table(String name) {
        synchronized (tables) {
            List<JsonObject> table = tables.get(name);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(name, table);
            }
            return table;
        }
    }

    /** The records of a table whose field equals the value. */
    public static List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.has(field) && row.get(field).getAsString().equals(value)) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    public static JsonObject first(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Keeps an uploaded file; it is served back under /image + the returned path. */
    public static String keepFile(String name, byte[] data) {
        String path = "/upload/" + nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
        keepBlob(path, data);
        return path;
    }

    public static void keepBlob(String path, byte[] data) {
        synchronized (blobs) {
            blobs.put(path, data);
        }
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 1);
        response.add("data", data);
        return response;
    }

    public static JsonObject ok(String data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 1);
        response.addProperty("data", data);
        return response;
    }

    public static JsonObject fail(String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 0);
        response.addProperty("msg", msg);
        return response;
    }

    /** A copy of the records as an array. */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/image/") || path.startsWith("/download/")) {
                byte[] data;
                synchronized (blobs) {
                    data = blobs.get(path.substring(path.indexOf('/', 1)));
                }
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data,
                        "application/octet-stream");
                return;
            }
            String key = path.replaceFirst("^/(winner/)?", "");
            byte[] text;
            synchronized (texts) {
                text = texts.get(key);
            }
            if (text != null) {
                send(exchange, 200, text, "application/javascript");
                return;
            }
            Api api = routes.get(key);
            if (api == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Request request = new Request(key);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else if (type != null && type.contains("json")) {
                request.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
            }
            JsonObject response;
            synchronized (Backend.class) {
                response = api.handle(request);
            }
            send(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = between(headers, "name=\"");
            if (name == null) {
                continue;
            }
            String filename = between(headers, "filename=\"");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                request.files.put(name, bytes);
                request.params.put(name + ".filename", filename);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        return text.substring(from, text.indexOf('"', from));
    }
}
