// Stand-in for the car-sharing back-end server (it commands cars, so it is a plain stand-in). One
// small HTTP server on 127.0.0.1 and a free port, started in-process by the start command and by
// tests. Every answer is computed from the request over the in-memory Model seeded from
// seed.json. This class is the HTTP side: routing, sessions (cookie YCSID), request parsing and
// replies, uploads and files, the UnionPay TN fetch and the old generation's service protocol.
// The program's paths are in ProgramApi, the web pages and the suggestion search in Pages; the
// old generation's services are registered by standin.backend.OldServices (if present) through
// registerOldService.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    /** The session cookie every response sets. */
    public static final String COOKIE = "YCSID";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static String baseUrl;
    private static Model model;
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, OldHandler> oldServices = new LinkedHashMap<>();
    private static final Random random = new SecureRandom();

    // ------------------------------------------------------------------------------------------
    // Public face

    /**
     * Starts the server once per JVM on 127.0.0.1 and a free port, sets the system property
     * "youche.server" to its base URL and returns that URL. Later calls return the same URL.
     */
    public static synchronized String start() {
        if (baseUrl != null) return baseUrl;
        try {
            model = loadSeed();
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin-backend");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so the
            // server never keeps the JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            model.base = baseUrl;
            System.setProperty("youche.server", baseUrl);
            registerOldServices();
            System.out.println("[backend] listening on " + baseUrl);
            return baseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("back-end stand-in failed to start", e);
        }
    }

    /** Reloads the model from the seed and forgets sessions and SMS codes. */
    public static synchronized void reset() {
        try {
            model = loadSeed();
            model.base = baseUrl == null ? "" : baseUrl;
            sessions.clear();
            smsCodes.clear();
            System.out.println("[backend] reset to seed");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL once started, else null. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** The live model (tests may read or change it, e.g. model().appVersion.appVersion). */
    public static synchronized Model model() {
        if (model == null) reset();
        return model;
    }

    /** The last SMS code issued for a phone (the stand-in prints it to its log), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Uses up the code last issued for a phone: true when it matches, and then it is forgotten (the old services' sessions carry no cookie). */
    public static synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    /**
     * Stands for the payment platform confirming an outside (UnionPay) payment: applies the bill
     * with this tn (recharge, deposit, order or fees). Only tests call it; the billing stand-in
     * itself always answers unpaid.
     */
    public static synchronized boolean completeOutsidePayment(String tn) {
        boolean done = model().confirmBill(tn);
        System.out.println("[backend] outside payment " + tn + (done ? " confirmed" : " not found or already paid"));
        return done;
    }

    /** Registers a handler for one service name of the old protocol (POST /app/service). */
    public static synchronized void registerOldService(String service, OldHandler handler) {
        oldServices.put(service, handler);
    }

    /** Issues a 6-digit code for a phone, bound to the session, and logs it. */
    public static synchronized String issueSmsCode(Session session, String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        session.smsPhone = phone;
        session.smsCode = code;
        smsCodes.put(phone, code);
        System.out.println("[backend] sms code for " + phone + ": " + code);
        return code;
    }

    private static Model loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/standin/backend/seed.json");
        if (in == null) throw new IOException("seed /standin/backend/seed.json not on the class path");
        return Model.load(in);
    }

    /** Calls standin.backend.OldServices.register() when that class exists. */
    private static void registerOldServices() {
        try {
            Class<?> c = Class.forName("standin.backend.OldServices");
            c.getMethod("register").invoke(null);
        } catch (ClassNotFoundException e) {
            // no old services written yet
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("OldServices.register failed", e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Request / reply types

    /** A session: the SMS code last sent through it and the logged-in user. */
    public static final class Session {
        public final String id;
        public String smsPhone, smsCode;
        public Long userId;
        /** Free room for the old services' own session data. */
        public final Map<String, Object> attrs = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** A file part of a multipart request. */
    public static final class Part {
        public final String name, fileName, contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One request: its parameters (query, form or multipart fields), files, body and session. */
    public static final class Call {
        public final String method, path, contentType;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final byte[] body;
        public final Session session;
        public final Model model;
        /** The envelope's msg when the program path succeeds. */
        public String msg = "成功";

        Call(String method, String path, String contentType, byte[] body, Session session, Model model) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
            this.session = session;
            this.model = model;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public Double dbl(String name) {
            try {
                return Double.valueOf(params.get(name).trim());
            } catch (Exception e) {
                return null;
            }
        }

        public long lng(String name, long def) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public int integer(String name, int def) {
            return (int) lng(name, def);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The logged-in user, or a 401 refusal. */
        public Model.User user() {
            Model.User u = userOrNull();
            if (u == null) throw Model.Refusal.unauthorized();
            return u;
        }

        public Model.User userOrNull() {
            return session.userId == null ? null : model.users.get(session.userId);
        }

        public String base() {
            return model.base;
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A handler of one old-protocol service. */
    public interface OldHandler {
        void handle(OldCall call) throws Exception;
    }

    /**
     * One old-protocol call: {"header":{"service":...},"body":{...}}. The handler fills reply (the
     * reply's body), sets errorcode (default "1000") and may add fields to replyHeader.
     */
    public static final class OldCall {
        public final String service;
        public final JsonObject header, body;
        public final Session session;
        public final Model model;
        public String errorcode = "1000";
        public final JsonObject replyHeader = new JsonObject();
        public final JsonObject reply = new JsonObject();

        OldCall(String service, JsonObject header, JsonObject body, Session session, Model model) {
            this.service = service;
            this.header = header;
            this.body = body;
            this.session = session;
            this.model = model;
        }

        /** A body field as text ("" when absent). */
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String base() {
            return model.base;
        }
    }

    // ------------------------------------------------------------------------------------------
    // JSON helpers

    /** A JSON object from key/value pairs; null values are left out. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    public static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** Items of one page; page numbers start at base (0 or 1); pageSize <= 0 means all. */
    public static <T> List<T> page(List<T> all, int pageNo, int pageSize, int base) {
        if (pageSize <= 0) return all;
        int from = (pageNo - base) * pageSize;
        if (from < 0 || from >= all.size()) return all.subList(0, 0);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    // ------------------------------------------------------------------------------------------
    // Serving

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Session session;
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        synchronized (BackendServer.class) {
            session = session(ex.getRequestHeaders().get("Cookie"));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Call c = new Call(ex.getRequestMethod(), path, type, body, session, model);
            try {
                parseQuery(ex.getRequestURI().getRawQuery(), c.params);
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), c.params);
                } else if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(type, body, c);
                }
                System.out.println("[backend] " + c.method + " " + path + " " + describe(c));
                reply = route(c);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(500, obj("ret", 500, "msg", "服务器错误"));
            }
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
        ex.getResponseHeaders().add("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        ex.close();
    }

    private static Reply route(Call c) throws Exception {
        String path = c.path;
        if (ProgramApi.handles(path)) return ProgramApi.handle(c);
        if (ProgramApi.isOcr(path)) return ProgramApi.ocr(c);
        if (path.equals("/app/service")) return oldService(c);
        if (path.equals("/app/upload")) return upload(c);
        if (path.startsWith("/files/")) return file(path.substring("/files/".length()));
        if (path.equals("/sim/gettn")) {
            Model.Bill b = c.model.newBill(c.userOrNull(), "sim", "", 0, "银联支付");
            System.out.println("[backend] tn issued: " + b.tn);
            return Reply.text(200, "text/plain", b.tn);
        }
        Reply page = Pages.handle(c);
        if (page != null) return page;
        return Reply.text(404, "text/plain", "not found: " + path);
    }

    private static Reply file(String name) {
        byte[] data = model.file(name);
        if (data == null) return Reply.text(404, "text/plain", "no such file: " + name);
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        return new Reply(200, type, data);
    }

    /** POST /app/upload: a multipart file (part "file") stored in memory. */
    private static Reply upload(Call c) {
        Part p = c.files.get("file");
        if (p == null && !c.files.isEmpty()) p = c.files.values().iterator().next();
        if (p == null || p.data.length == 0) {
            return Reply.json(200, obj("header", obj("service", "upload", "errorcode", "1001", "errormsg", "没有收到文件"),
                    "body", new JsonObject()));
        }
        String original = p.fileName == null ? "file" : p.fileName.replaceAll(".*[/\\\\]", "");
        String name = "up" + c.model.nextId() + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        String url = c.model.storeFile(name, p.data);
        return Reply.json(200, obj("header", obj("service", "upload", "errorcode", "1000"),
                "body", obj("url", url, "imageurl", url)));
    }

    /** POST /app/service: {"header":{"service":...},"body":{...}} dispatched by service name. */
    private static Reply oldService(Call c) {
        JsonObject request;
        try {
            request = JsonParser.parseString(oldJson(c)).getAsJsonObject();
        } catch (Exception e) {
            return Reply.json(200, obj("header", obj("errorcode", "9999", "errormsg", "请求格式错误"), "body", new JsonObject()));
        }
        JsonObject header = request.has("header") && request.get("header").isJsonObject() ? request.getAsJsonObject("header") : new JsonObject();
        JsonObject body = request.has("body") && request.get("body").isJsonObject() ? request.getAsJsonObject("body") : new JsonObject();
        String service = header.has("service") ? header.get("service").getAsString() : "";
        OldCall call = new OldCall(service, header, body, c.session, c.model);
        OldHandler h = oldServices.get(service);
        if (h == null) {
            call.errorcode = "9999";
            call.replyHeader.addProperty("errormsg", "未知服务");
        } else {
            try {
                h.handle(call);
            } catch (Model.Refusal r) {
                call.errorcode = String.valueOf(r.ret);
                call.replyHeader.addProperty("errormsg", r.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                call.errorcode = "9999";
                call.replyHeader.addProperty("errormsg", "服务器错误");
            }
        }
        JsonObject replyHeader = obj("service", service, "errorcode", call.errorcode);
        for (Map.Entry<String, JsonElement> e : call.replyHeader.entrySet()) replyHeader.add(e.getKey(), e.getValue());
        System.out.println("[backend] service " + service + " -> " + call.errorcode);
        return Reply.json(200, obj("header", replyHeader, "body", call.reply));
    }

    /** The old request's JSON: the raw body, or a form field holding it. */
    private static String oldJson(Call c) {
        String text = c.bodyText().trim();
        if (text.startsWith("{")) return text;
        for (String v : c.params.values()) if (v != null && v.trim().startsWith("{")) return v.trim();
        return text;
    }

    // ------------------------------------------------------------------------------------------
    // Parsing

    private static Session session(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) {
                        Session s = sessions.get(kv[1]);
                        if (s != null) return s;
                    }
                }
            }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) id.append(String.format(Locale.ROOT, "%02x", x));
        Session s = new Session(id.toString());
        sessions.put(s.id, s);
        return s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(String contentType, byte[] body, Call c) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null, fileName = null, type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName != null) c.files.put(name, new Part(name, fileName, type, data));
                else c.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The request's fields for the log, long values (images) shortened. */
    private static String describe(Call c) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (e.getKey().equals("sign")) continue;
            String v = e.getValue();
            if (v != null && v.length() > 48) v = v.substring(0, 16) + "...(" + v.length() + " chars)";
            b.append(e.getKey()).append('=').append(v).append(' ');
        }
        for (Part p : c.files.values()) b.append(p.name).append("=<file ").append(p.fileName).append(", ").append(p.data.length).append(" bytes> ");
        if (c.params.isEmpty() && c.files.isEmpty() && c.body.length > 0) {
            String t = c.bodyText();
            b.append(t.length() > 300 ? t.substring(0, 300) + "..." : t);
        }
        return b.toString().trim();
    }
}
