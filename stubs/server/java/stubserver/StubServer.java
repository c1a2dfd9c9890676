package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the app's REST backend, which can't be had here (its hosts api.service.example,
 * api.backend.example, api.app-backend.example, the fixed IP, the payment hosts, the Zoop card gateway
 * and viacep.com.br). The app reaches it through the setting "socialplace.server": an OkHttp
 * interceptor keeps each request's path and query, swaps scheme/host/port and adds X-Original-Host.
 * Requests are routed by method + path (repeated slashes collapsed, trailing slash dropped); query and
 * body (JSON or form) fields are read alike. Every reply is computed from the request and the
 * in-memory store, loaded from seed.json (reset() reloads it).
 *
 * Reply envelope:
 *   success -> HTTP 200 {"ok":true,"status":200,"message":"","data":<payload>}
 *   error   -> HTTP 4xx {"ok":false,"status":<4xx>,"message":"<Portuguese text for the user>"}
 *              (+ "code":<int> where the caller tells errors apart: coupons 1001-1004, promotion 2001,
 *              stock 3001, address 4001/4002)
 * Exceptions, where the app reads the body itself:
 *   - login of a social account not registered yet: HTTP 200 {"ok":true,"status":206,"message":"...","data":null}
 *   - checkuser and email/resetpassword: HTTP 200 with "ok" true/false (+ "message")
 *   - card gateway (token-credentials, Zoop tokens, buyers, cards/buyer, transactions/buyer): the plain
 *     object the code reads (marketplace_id/zpk, id, ...) with HTTP 200; refusals as the error envelope
 *   - postcode /ws/<cep>/json/: viacep's own format (cep, logradouro, complemento, bairro, localidade,
 *     uf, ibge, ddd), or {"erro":true}
 * The SMS gateway and the mail server are stand-ins too: each message goes to the log and is kept
 * (lastPin).
 */
public final class StubServer {
    static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static StubServer shared;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final Random random = new Random();
    JsonObject store;
    /** Card charges are declined unless a test's own call approves them. */
    boolean cardChargesApproved;

    public static synchronized StubServer shared() {
        if (shared == null) shared = new StubServer(0);
        return shared;
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Servidor substituto em " + s.url());
    }

    private StubServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean daemon = port == 0;
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(daemon);
            return t;
        }));
        http.createContext("/", this::serve);
        Accounts.routes(this);
        Catalog.routes(this);
        Orders.routes(this);
        reset();
        if (!daemon) {
            http.start();
            return;
        }
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Reloads the seed data, dropping everything the calls have changed. */
    public synchronized void reset() {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IllegalStateException("stubserver/seed.json not on the class path");
        store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        cardChargesApproved = false;
    }

    /** Lets the card gateway's charges succeed (true) or declines them, as it does by default (false). */
    public synchronized void approveCardCharges(boolean approve) { cardChargesApproved = approve; }

    /** The live in-memory store (users, restaurants, products, orders, sms_log, ...), for assertions. */
    public synchronized JsonObject store() { return store; }

    /** The last PIN sent to a phone by SMS (validation or password reset) or to an e-mail (reset mail). */
    public synchronized String lastPin(String phoneOrEmail) {
        String key = phoneOrEmail.contains("@") ? phoneOrEmail.trim().toLowerCase() : phone(phoneOrEmail);
        JsonObject m = last(phoneOrEmail.contains("@") ? "mail_log" : "sms_log", key);
        return m == null ? null : str(m, "pin");
    }

    /** Moves an order on (0 recebido, 1 em preparo, 2 saiu para entrega, 3 entregue, 4 cancelado), as the restaurant would. */
    public synchronized void setOrderStatus(String orderId, int status) {
        JsonObject o = byId("orders", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.addProperty("status", status);
    }

    private JsonObject last(String col, String to) {
        JsonObject found = null;
        for (JsonObject m : list(col)) if (to.equals(str(m, "to"))) found = m;
        return found;
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String methods;
        final Pattern path;
        final Handler handler;

        Route(String methods, String path, Handler handler) {
            this.methods = methods;
            this.path = Pattern.compile(path.replace("*", "([^/]+)"));
            this.handler = handler;
        }
    }

    /** methods: "GET", "GET|POST" or "*" (any); "*" in the path matches one segment, read with r.seg(i). */
    void route(String methods, String path, Handler h) { routes.add(new Route(methods, path, h)); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        JsonElement body;
        // A path starting with "//" (Constants.Service URLs) is parsed by java.net.URI as an authority: put it back.
        java.net.URI uri = ex.getRequestURI();
        String path = ((uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            Req r = new Req(this, ex, path);
            Route route = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.path.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (rt.methods.equals("*") || ("|" + rt.methods + "|").contains("|" + r.method + "|")) {
                    route = rt;
                    for (int i = 1; i <= m.groupCount(); i++) r.segs.add(URLDecoder.decode(m.group(i), "UTF-8"));
                    break;
                }
            }
            if (route == null) throw pathKnown ? fail(405, "Método não permitido: " + r.method + " " + path)
                    : fail(404, "Caminho não encontrado: " + r.method + " " + path);
            Object out;
            synchronized (this) {
                out = route.handler.handle(r);
            }
            if (out instanceof Raw) {
                status = ((Raw) out).status;
                body = ((Raw) out).body;
            } else {
                status = 200;
                body = envelope(true, 200, "", out == null ? JsonNull.INSTANCE : (JsonElement) out);
            }
        } catch (Fail f) {
            status = f.status;
            body = f.body();
        } catch (Exception e) {
            e.printStackTrace();
            body = envelope(false, 500, "Erro interno do servidor.", null);
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        System.out.println("[stubserver] " + ex.getRequestMethod() + " " + path
                + " (" + ex.getRequestHeaders().getFirst("X-Original-Host") + ") -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static JsonObject envelope(boolean ok, int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", ok);
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    /** A reply written as is (status and body), for the calls whose caller reads the body itself. */
    static final class Raw {
        final int status;
        final JsonElement body;

        Raw(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** An error reply in the envelope; code tells coupon, promotion, stock and address errors apart. */
    static final class Fail extends RuntimeException {
        final int status;
        final Integer code;

        Fail(int status, String message, Integer code) {
            super(message);
            this.status = status;
            this.code = code;
        }

        JsonObject body() {
            JsonObject o = envelope(false, status, getMessage(), null);
            if (code != null) o.addProperty("code", code);
            return o;
        }
    }

    static Fail fail(int status, String message) { return new Fail(status, message, null); }

    static Fail fail(int status, String message, int code) { return new Fail(status, message, code); }

    // ---------------------------------------------------------------- request

    /** One request: method, path segments, headers, and the query, JSON-body and form fields merged in p. */
    static final class Req {
        final StubServer s;
        final String method;
        final String path;
        final HttpExchange ex;
        final JsonObject p = new JsonObject();
        final List<String> segs = new ArrayList<>();
        String raw = "";

        Req(StubServer s, HttpExchange ex, String path) throws IOException {
            this.s = s;
            this.ex = ex;
            this.path = path;
            method = ex.getRequestMethod().toUpperCase();
            form(ex.getRequestURI().getRawQuery());
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            raw = new String(bytes, type.contains("multipart") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            String t = raw.trim();
            if (t.startsWith("{")) {
                for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet())
                    p.add(e.getKey(), e.getValue());
            } else if (type.contains("x-www-form-urlencoded")) {
                form(t);
            }
        }

        private void form(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i < 0) continue;
                p.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String seg(int i) { return segs.get(i); }

        String str(String k) { return StubServer.str(p, k); }

        /** The first of these fields that is present and not empty. */
        String any(String... keys) {
            for (String k : keys) if (!empty(str(k))) return str(k);
            return null;
        }

        int num(String k, int def) { return StubServer.num(p, k, def); }

        double dbl(String k, double def) { return empty(str(k)) ? def : StubServer.dbl(p, k); }

        boolean bool(String k) { return "true".equalsIgnoreCase(str(k)) || "1".equals(str(k)); }

        JsonArray arr(String k) { return StubServer.arr(p, k); }

        /** The user of the x-auth-token header, or an error 401. */
        JsonObject me() {
            JsonObject u = meOrNull();
            if (u == null) throw fail(401, "Sessão expirada. Faça login novamente.");
            return u;
        }

        JsonObject meOrNull() {
            String token = header("x-auth-token");
            JsonObject tokens = s.store.has("tokens") ? s.store.getAsJsonObject("tokens") : new JsonObject();
            return empty(token) || !tokens.has(token) ? null : s.byId("users", tokens.get(token).getAsString());
        }

        String token() { return header("x-auth-token"); }
    }

    // ---------------------------------------------------------------- store helpers

    JsonArray col(String name) {
        if (!store.has(name)) store.add(name, new JsonArray());
        return store.getAsJsonArray(name);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : col(name)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String name, Predicate<JsonObject> p) {
        for (JsonObject o : list(name)) if (p.test(o)) return o;
        return null;
    }

    JsonObject byId(String name, String id) {
        if (id == null) return null;
        return find(name, o -> id.equals(str(o, "_id")) || id.equals(str(o, "id")));
    }

    String newId(String prefix) { return prefix + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12); }

    int nextSeq(String name, int first) {
        if (!store.has("seq")) store.add("seq", new JsonObject());
        JsonObject seq = store.getAsJsonObject("seq");
        int n = seq.has(name) ? seq.get(name).getAsInt() + 1 : first;
        seq.addProperty(name, n);
        return n;
    }

    String pin() { return String.format("%04d", random.nextInt(10000)); }

    /** The SMS gateway stand-in: logs the message and keeps it. */
    void sms(String phone, String pin, String kind, String text) {
        col("sms_log").add(obj("to", phone, "pin", pin, "kind", kind, "text", text, "created", now()));
        System.out.println("[stubserver] SMS para 55" + phone + ": " + text);
    }

    /** The mail server stand-in: logs the mail and keeps it. */
    void mail(String to, String pin, String subject, String text) {
        col("mail_log").add(obj("to", to, "pin", pin, "subject", subject, "text", text, "created", now()));
        System.out.println("[stubserver] E-mail para " + to + " (" + subject + "): " + text);
    }

    void notify(String userId, String type, String title, String message, String restaurantId) {
        col("notifications").add(obj("_id", newId("n"), "user_id", userId, "type", type, "restaurant_id", restaurantId,
                "title", title, "message", message, "created", now(), "read", false));
    }

    // ---------------------------------------------------------------- JSON and value helpers

    /** Builds an object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static String str(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double dbl(JsonObject o, String k) {
        String v = str(o, k);
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int num(JsonObject o, String k, int def) {
        String v = str(o, k);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && ("true".equalsIgnoreCase(e.getAsString()) || "1".equals(e.getAsString()));
    }

    /** The array field k of o, added to o when missing (for lists the handlers change). */
    static JsonArray field(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean contains(JsonArray a, String v) { return a.contains(new JsonPrimitive(v)); }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    /** Lower case, no accents, trimmed: "Funcionários " -> "funcionarios". */
    static String norm(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** Phone digits without the country code: "5531...", "31..." and "+55(31)..." give "31...". */
    static String phone(String raw) {
        if (raw == null) return "";
        String d = raw.replaceAll("\\D", "");
        return d.startsWith("55") && d.length() >= 12 ? d.substring(2) : d;
    }

    static double money(double v) { return Math.round(v * 100.0) / 100.0; }

    static String brl(double v) { return String.format(new java.util.Locale("pt", "BR"), "R$ %.2f", v); }

    static String now() { return Instant.now().toString(); }

    static LocalDate today() { return LocalDate.now(ZONE); }

    /** Haversine distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in km from a point to an object's "location" {lat,lng} (or address_location), or -1. */
    static double kmTo(JsonObject o, double lat, double lng) {
        JsonObject loc = o.has("location") && o.get("location").isJsonObject() ? o.getAsJsonObject("location")
                : o.has("address_location") && o.get("address_location").isJsonObject() ? o.getAsJsonObject("address_location") : null;
        return loc == null ? -1 : km(lat, lng, dbl(loc, "lat"), dbl(loc, "lng"));
    }

    /** A page of a list (page from 1); limit <= 0 means all. */
    static JsonArray page(List<? extends JsonElement> all, int page, int limit) {
        JsonArray out = new JsonArray();
        int from = limit <= 0 ? 0 : Math.max(0, page - 1) * limit;
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        for (int i = from; i < to; i++) out.add(all.get(i));
        return out;
    }
}
