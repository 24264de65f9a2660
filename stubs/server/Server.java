// Stand-in for the app's servers (community, account, prayer portal, service, pay, push, files):
// a small HTTP server with in-memory state. Start: java -cp target/classes server.Server
// (port from -Dxiuxing.server.port, default 18630); tests: Server.start(port) / Server.stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Server {

    public static final int DEFAULT_PORT = 18630;
    private static HttpServer http;
    private static ThreadPoolExecutor pool;

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("xiuxing.server.port", DEFAULT_PORT));
        System.out.println("[server] listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts with fresh state; port 0 takes a free one. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        Store.reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(pool = (ThreadPoolExecutor) Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Waits until no request has been in progress or answered for quietMs (at most maxMs). */
    public static void awaitQuiet(long quietMs, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs, done = -1, since = 0;
        while (pool != null && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis(), count = pool.getCompletedTaskCount();
            if (pool.getActiveCount() > 0 || count != done) {
                done = count;
                since = now;
            } else if (now - since >= quietMs) {
                return;
            }
            Thread.sleep(5);
        }
    }

    /** The latest phone code sent to phone (no SMS here; also printed). */
    public static String lastCode(String phone) {
        synchronized (Store.LOCK) {
            return Store.codes.get(phone);
        }
    }

    /** Marks an order paid: only a test's own call does this (billing is a stand-in). */
    public static boolean markPaid(String orderId) {
        return Portal.markPaid(orderId);
    }

    /** Gives the user of phone a sitting of seconds on each of the days daysAgo: only a test's own call does this
     * (the server's days follow the clock). */
    public static void sat(String phone, int seconds, int... daysAgo) {
        synchronized (Store.LOCK) {
            for (int ago : daysAgo) {
                Store.day(Store.userByAccount(phone), ago).sit += seconds;
            }
        }
    }

    /** How many taps on the pushed reminder with this id were reported. */
    public static int pushClicks(int id) {
        synchronized (Store.LOCK) {
            int n = 0;
            for (java.util.Map.Entry<Object, Integer> e : Portal.pushClicks.entrySet()) {
                n += e.getKey() instanceof Number && ((Number) e.getKey()).intValue() == id ? e.getValue() : 0;
            }
            return n;
        }
    }

    // ---- requests ----

    static class Request {
        String method;
        String path;
        String base;
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Map<String, String> fileNames = new LinkedHashMap<String, String>();
        String range;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static class Response {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<String, String>();

        static Response json(Object value) {
            Response r = new Response();
            r.body = utf8(Json.write(value));
            return r;
        }

        static Response status(int code, String text) {
            Response r = json(Json.obj("status", code, "message", text));
            r.code = code;
            return r;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Response response;
        try {
            Request req = parse(ex);
            response = route(req);
            System.out.println("[server] " + req.method + " /" + req.path + " " + req.params.keySet() + " -> " + response.code);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500, String.valueOf(e));
        }
        if (response == null) {
            response = Response.status(404, "not found");
        }
        ex.getResponseHeaders().set("Content-Type", response.type);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(response.code, head ? -1 : response.body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(response.body);
        }
        out.close();
    }

    static Response route(Request req) throws Exception {
        String p = req.path;
        if (p.startsWith("files/")) {
            return Files.serve(req, p.substring(6));
        }
        synchronized (Store.LOCK) {
            if (p.startsWith("xxz/")) {
                return Response.json(Community.handle(req, p.substring(4)));
            }
            return Portal.handle(req);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        req.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        req.path = URLDecoder.decode(req.path, "UTF-8");
        req.range = ex.getRequestHeaders().getFirst("Range");
        decodeForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            decodeForm(new String(body, "UTF-8"), req.params);
        }
        return req;
    }

    private static void decodeForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) throws UnsupportedEncodingException {
        byte[] delimiter = utf8("--" + boundary);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, utf8("\r\n\r\n"), start);
            int next = indexOf(body, delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.files.put(name, value);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.params.put(name, new String(value, "UTF-8"));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files: stored bytes, served with Content-Length and Range ----

    static class Files {
        static final Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();

        static Response serve(Request req, String name) {
            byte[] bytes;
            synchronized (Store.LOCK) {
                bytes = data.get(name);
            }
            if (bytes == null && name.startsWith("img/") && name.endsWith(".png")) {
                bytes = png(name.hashCode());
            }
            if (bytes == null) {
                return Response.status(404, "no file " + name);
            }
            Response r = new Response();
            r.type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".txt") || name.endsWith(".lrc")
                    ? "text/plain; charset=utf-8" : "application/octet-stream";
            r.headers.put("Accept-Ranges", "bytes");
            r.body = bytes;
            if (req.range != null && req.range.startsWith("bytes=")) {
                String[] se = req.range.substring(6).split("-", -1);
                int start = se[0].isEmpty() ? bytes.length - Integer.parseInt(se[1]) : Integer.parseInt(se[0]);
                int end = se[0].isEmpty() || se[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(se[1]));
                if (start >= bytes.length || start > end) {
                    Response bad = Response.status(416, "range not satisfiable");
                    bad.headers.put("Content-Range", "bytes */" + bytes.length);
                    return bad;
                }
                r.code = 206;
                r.body = java.util.Arrays.copyOfRange(bytes, start, end + 1);
                r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            }
            return r;
        }

        static String put(Request req, String name, byte[] bytes) {
            data.put(name, bytes);
            return req.base + "files/" + name;
        }

        /** A 48x48 PNG of one colour. */
        static byte[] png(int seed) {
            int w = 48;
            int rgb = 0x404040 | (seed & 0x7f7f7f);
            byte[] raw = new byte[w * (1 + w * 3)];
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + w * 3) + 1 + x * 3;
                    raw[o] = (byte) (rgb >> 16);
                    raw[o + 1] = (byte) (rgb >> 8);
                    raw[o + 2] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = utf8(type);
            int n = data.length;
            out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
            out.write(t, 0, 4);
            out.write(data, 0, n);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            long c = crc.getValue();
            out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
        }

        /** About 1.3 s of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
        static byte[] mp3() {
            byte[] out = new byte[417 * 50];
            for (int f = 0; f < 50; f++) {
                out[f * 417] = (byte) 0xFF;
                out[f * 417 + 1] = (byte) 0xFB;
                out[f * 417 + 2] = (byte) 0x90;
                out[f * 417 + 3] = (byte) 0xC4;
            }
            return out;
        }
    }

    // ---- JSON ----

    static class Json {

        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                m.put((String) kv[i], kv[i + 1]);
            }
            return m;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Iterable) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Iterable<Object>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, v.toString());
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }

        /** Parses JSON text into Map, List, String, Double, Boolean or null; null for bad text. */
        static Object parse(String text) {
            try {
                int[] pos = {0};
                return value(text, pos);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parseObject(String text) {
            Object o = parse(text);
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
        }

        private static Object value(String s, int[] p) {
            skip(s, p);
            char c = s.charAt(p[0]);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                p[0]++;
                skip(s, p);
                if (s.charAt(p[0]) == '}') {
                    p[0]++;
                    return m;
                }
                while (true) {
                    skip(s, p);
                    String k = (String) value(s, p);
                    skip(s, p);
                    p[0]++; // ':'
                    m.put(k, value(s, p));
                    skip(s, p);
                    if (s.charAt(p[0]++) == '}') {
                        return m;
                    }
                }
            } else if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                p[0]++;
                skip(s, p);
                if (s.charAt(p[0]) == ']') {
                    p[0]++;
                    return l;
                }
                while (true) {
                    l.add(value(s, p));
                    skip(s, p);
                    if (s.charAt(p[0]++) == ']') {
                        return l;
                    }
                }
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                p[0]++;
                while ((c = s.charAt(p[0]++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(p[0]++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                            p[0] += 4;
                        } else if (c == 'n') {
                            c = '\n';
                        } else if (c == 't') {
                            c = '\t';
                        } else if (c == 'r') {
                            c = '\r';
                        } else if (c == 'b') {
                            c = '\b';
                        } else if (c == 'f') {
                            c = '\f';
                        }
                    }
                    sb.append(c);
                }
                return sb.toString();
            } else if (s.startsWith("true", p[0])) {
                p[0] += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", p[0])) {
                p[0] += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", p[0])) {
                p[0] += 4;
                return null;
            }
            int start = p[0];
            while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) {
                p[0]++;
            }
            return Double.valueOf(s.substring(start, p[0]));
        }

        private static void skip(String s, int[] p) {
            while (Character.isWhitespace(s.charAt(p[0]))) {
                p[0]++;
            }
        }
    }
}
