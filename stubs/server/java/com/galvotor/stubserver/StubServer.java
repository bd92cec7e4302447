// Stand-in API server for tests: serves the conference API from stubs/server/seed.json plus state in memory.
package com.galvotor.stubserver;

/*
 * Remake the key (also the clients' trust store) from the project folder with:
 * keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 9999 -dname "CN=*.events.example"
 *   -ext "SAN=dns:*.events.example,dns:*.staging.events.example,dns:localhost" -storetype PKCS12
 *   -keystore stubs/server/stub-server.p12 -storepass changeit -keypass changeit
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTPS on 443 for the API and HTTP on 80 for icons, banners and tiles, on 127.0.0.1. The host's
 * first label picks the conference ("my" is the account host). Answers are built from the seed's
 * records; errors are {"error":"msg"} with a 4xx.
 */
public class StubServer implements HttpHandler {

    public static final String TOKEN = "X-Galvotor-Auth-Token";
    private static StubServer sRunning;

    private final Gson mGson = new Gson();
    private final JsonObject mDb;
    private final File mSeedDir;
    private final Map<String, long[]> mTokens = new HashMap<>(); // token -> {user id, expiry ms}
    private final Set<String> mRelations = new HashSet<>();     // "kind:userId:targetId"
    private final Map<Long, byte[]> mIcons = new HashMap<>();
    private final List<JsonObject> mMails = new ArrayList<>();
    private final Map<String, byte[]> mDatabases = new HashMap<>(); // subdomain -> SQLite file
    private final long mTokenTtl = Long.getLong("stub.tokenTtl", 86400L) * 1000;
    private long mNextId = 10000;
    private HttpServer mHttps, mHttp;
    private ExecutorService mExecutor;

    /** Thrown to answer an error: {"error":msg} unless another body is given. */
    static class Fail extends RuntimeException {
        final int mCode;
        final JsonElement mBody;
        boolean mExpired;

        Fail(int code, Object msg) {
            super(String.valueOf(msg));
            mCode = code;
            mBody = msg instanceof JsonElement ? (JsonElement) msg : obj("error", msg);
        }
    }

    /** One request: its host, path, merged query and form params, user and conference. */
    static class Req {
        HttpExchange mEx;
        String mMethod, mSub, mDomain, mPath;
        Map<String, String> mP = new HashMap<>();
        Map<String, String> mOutHeaders = new HashMap<>();
        JsonObject mMe, mConf;
        boolean mBadToken;

        String p(String key) {
            String value = mP.get(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }
    }

    private StubServer() throws IOException {
        File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seed), UTF_8)) {
            mDb = JsonParser.parseReader(in).getAsJsonObject();
        }
        mSeedDir = seed.getAbsoluteFile().getParentFile();
        for (JsonElement e : col("relations")) mRelations.add(e.getAsString());
    }

    /** Starts a fresh server (seed reloaded), stopping the one this JVM already runs. */
    public static synchronized StubServer start() throws Exception {
        if (sRunning != null) sRunning.stop();
        StubServer s = new StubServer();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.mHttps = https;
        s.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        s.mExecutor = Executors.newCachedThreadPool();
        for (HttpServer server : new HttpServer[] {s.mHttps, s.mHttp}) {
            server.createContext("/", s);
            server.setExecutor(s.mExecutor);
            server.start();
        }
        return sRunning = s;
    }

    public synchronized void stop() {
        mHttps.stop(0);
        mHttp.stop(0);
        mExecutor.shutdownNow();
        if (sRunning == this) sRunning = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in API server on https://127.0.0.1:443 and http://127.0.0.1:80 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---- for tests: what the server holds ----

    public synchronized JsonObject findUser(String email) {
        return first(all("users"), u -> email.equalsIgnoreCase(str(u, "email")));
    }

    /** A seed collection's records, live (users, events, messages, check_ins, rpx_auths, ...). */
    public JsonArray records(String collection) {
        return col(collection);
    }

    /** "contact:user:user", "rsvp:user:event", "exfollow:user:exhibitor", "exconnect:user:exhibitor". */
    public Set<String> relations() {
        return mRelations;
    }

    /** E-mails the server sent (password reset): {to, subject, link}. */
    public List<JsonObject> mails() {
        return mMails;
    }

    /** Conference databases the server holds (subdomain -> SQLite file, or gzip'd bytes sent as they are), served before stubs/server/db/{subdomain}.sqlite. */
    public Map<String, byte[]> databases() {
        return mDatabases;
    }

    /** Expires every issued token; the next request with one gets a 401 with the expired header. */
    public synchronized void expireTokens() {
        for (long[] t : mTokens.values()) t[1] = 0;
    }

    /** The signed auto-login link the server e-mails a user (e.g. an invited one). */
    public String autoLoginLink(long userId, String host) {
        String salt = UUID.randomUUID().toString().substring(0, 8);
        return "https://" + host + "/login/auto?key_id=1&user_id=" + userId + "&salt=" + salt
                + "&sig=" + sign(str(mDb.getAsJsonObject("login_keys"), "1"), userId + ":" + salt);
    }

    // ---- the exchange ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        Req r = new Req();
        try {
            synchronized (this) {
                out = route(read(ex, r));
            }
        } catch (Fail f) {
            code = f.mCode;
            out = f.mBody;
            if (f.mExpired) r.mOutHeaders.put(TOKEN + "-Expired", "true");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = obj("error", e.toString());
        }
        Headers h = ex.getResponseHeaders();
        boolean raw = out instanceof byte[];
        byte[] body = raw ? (byte[]) out : mGson.toJson((JsonElement) out).getBytes(UTF_8);
        h.set("Content-Type", !raw ? "application/json; charset=utf-8"
                : String.valueOf(r.mPath).endsWith(".png") ? "image/png" : "application/octet-stream");
        // com.sun.net.httpserver lower-cases header names after the first letter, and the client
        // matches the exact name or all lower case, so these lines go out inside a value.
        for (Map.Entry<String, String> e : r.mOutHeaders.entrySet()) {
            h.add("X-stub", "1");
            h.get("X-stub").set(h.get("X-stub").size() - 1, "1\r\n" + e.getKey() + ": " + e.getValue());
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Req read(HttpExchange ex, Req r) throws IOException {
        r.mEx = ex;
        r.mMethod = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        int dot = Math.max(host.indexOf('.'), 0);
        r.mSub = host.substring(0, dot);
        r.mDomain = host.substring(dot + 1);
        r.mPath = ex.getRequestURI().getPath().replaceAll("(.)/$", "$1");
        form(ex.getRequestURI().getRawQuery(), r.mP);
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), r.mP);
        }
        String token = ex.getRequestHeaders().getFirst(TOKEN);
        if (token != null && !token.isEmpty()) {
            long[] t = mTokens.get(token);
            r.mMe = t != null && t[1] > System.currentTimeMillis() ? byId("users", t[0]) : null;
            r.mBadToken = r.mMe == null;
        }
        r.mConf = first(all("conferences"), c -> r.mSub.equals(str(c, "subdomain")) && r.mDomain.equals(str(c, "domain")));
        return r;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
    }

    // ---- the router ----

    private Object route(Req r) throws Exception {
        String m = r.mMethod, path = r.mPath;
        JsonObject conf = r.mConf;
        Matcher x;

        // images and tiles, over plain http
        if ((x = match(path, "/icons_user/icon_(\\d+)_(\\d+)\\.png")) != null) {
            long id = Long.parseLong(x.group(1));
            String color = str(mDb.getAsJsonObject("icons"), x.group(1));
            if (mIcons.containsKey(id)) return mIcons.get(id);
            if (color == null) throw new Fail(404, "No such icon.");
            return png(Integer.parseInt(x.group(2)), Integer.parseInt(x.group(2)), color);
        }
        if ((x = match(path, "/themes/(\\w+)/app/banner~android_(\\w+)\\.png")) != null) {
            if (conf == null || !x.group(1).equals(r.mSub)) throw new Fail(404, "No such banner.");
            int scale = List.of("ldpi", "mdpi", "hdpi", "xhdpi").indexOf(x.group(2)) + 3;
            return png(80 * scale, 16 * scale, str(conf, "banner_color"));
        }
        if (r.mSub.equals("tiles")) {
            JsonObject c = first(all("conferences"), o -> path.equals("/" + str(o, "subdomain") + ".zip"));
            if (c != null && !in("maps", c).isEmpty()) return tiles(c);
            if (match(path, "/\\w+/\\d+/\\d+/\\d+\\.png") != null) return png(256, 256, "#DDDDDD");
            throw new Fail(404, "No tiles.");
        }

        // a token that is no longer good is refused, except where the user signs in anew
        boolean signIn = path.equals("/login/api") || path.equals("/rpx/api") || path.equals("/user/reset_password")
                || (path.equals("/user") && m.equals("POST"));
        if (r.mBadToken && !signIn) {
            Fail f = new Fail(401, "Your session has expired. Please log in again.");
            f.mExpired = true;
            throw f;
        }
        if (m.equals("GET") && (x = match(path, "/conference/member/([\\w.]+)")) != null) {
            String key = x.group(1);
            JsonObject c = first(all("conferences"), o -> key.equals(String.valueOf(id(o))) || key.equals(str(o, "app_id")));
            if (c == null) throw new Fail(404, "Conference not found.");
            if (r.mMe != null && !bool(c, "is_public") && !member(r.mMe, c)) throw new Fail(403, "You do not have access to this conference.");
            return out(c);
        }

        if (r.mSub.equals("my")) {
            if (m.equals("POST") && path.equals("/login/api")) return login(r);
            if (m.equals("GET") && path.equals("/conference")) {
                String terms = String.valueOf(r.p("terms")).toLowerCase();
                return page(r, filter(all("conferences"), c -> r.mDomain.equals(str(c, "domain")) && bool(c, "is_open")
                        && (r.p("terms") == null || (str(c, "name") + " " + str(c, "subdomain")).toLowerCase().contains(terms))),
                        "conference_order", "conference_page", this::out);
            }
            if (m.equals("GET") && path.equals("/native_app/member")) {
                JsonObject c = first(all("conferences"), o -> String.valueOf(r.p("app_id")).equals(str(o, "app_id")));
                if (c == null) throw new Fail(404, "No app with that id.");
                return obj("subdomain", str(c, "subdomain"));
            }
            if (m.equals("GET") && path.equals("/rpx/providers")) return list(all("rpx_providers"), this::out);
            if (m.equals("GET") && path.equals("/rpx")) {
                long me = id(need(r));
                return list(filter(all("rpx_auths"), a -> num(a, "user_id") == me), this::out);
            }
            if (path.equals("/rpx/link_accounts")) return linkRpx(r, m);
            throw new Fail(404, "No route for " + m + " " + path);
        }

        if (conf == null) throw new Fail(404, "No such conference.");
        if (!signIn && !path.equals("/user/set_password") && !bool(conf, "is_public") && (r.mMe == null || !member(r.mMe, conf))) {
            throw new Fail(r.mMe == null ? 401 : 403, "You do not have access to this conference.");
        }

        // users and passwords
        if (m.equals("POST") && path.equals("/user")) return createUser(r);
        if (m.equals("GET") && path.equals("/user")) return page(r, members(conf), "order", "user_page", this::userOut);
        if ((x = match(path, "/user/member/(\\d+)")) != null) {
            String key = x.group(1);
            JsonObject u = first(members(conf), o -> key.equals(String.valueOf(id(o))));
            if (u == null) throw new Fail(404, "No such user.");
            return m.equals("PUT") ? updateUser(r, u) : userOut(u);
        }
        if (m.equals("POST") && path.equals("/user/change_password")) {
            JsonObject me = need(r);
            if (!String.valueOf(r.p("usercontroller[old_passwd]")).equals(str(me, "password"))) {
                throw new Fail(422, "Your old password is incorrect.");
            }
            setPassword(me, r.p("user[password]"), r.p("usercontroller[new_passwd]"));
            return obj("status", "ok");
        }
        if (m.equals("POST") && path.equals("/user/reset_password")) {
            if (r.p("auth[email]") == null) throw new Fail(422, "Please enter your e-mail address.");
            JsonObject u = findUser(r.p("auth[email]"));
            if (u == null) throw new Fail(404, "No account was found for that e-mail address.");
            mMails.add(obj("to", str(u, "email"), "subject", "Log in to " + str(conf, "name"),
                    "link", autoLoginLink(id(u), r.mSub + "." + r.mDomain)));
            return obj("status", "ok");
        }
        if (m.equals("POST") && path.equals("/user/set_password")) {
            JsonObject me = need(r);
            if (!hashed(me).equals(r.p("usercontroller[hash_passwd]"))) throw new Fail(422, "This password link is no longer valid.");
            setPassword(me, r.p("user[password]"), r.p("usercontroller[new_passwd]"));
            return userOut(me);
        }
        if (m.equals("POST") && path.equals("/rpx/api")) return rpxLogin(r);
        if (m.equals("POST") && path.equals("/item_icon")) return uploadIcon(r);

        // the conference's content
        if (m.equals("GET") && path.equals("/admin/account_tag")) {
            JsonArray tags = new JsonArray();
            for (JsonObject t : in("account_tags", conf)) {
                for (JsonElement key : t.getAsJsonArray("item_key_ids")) {
                    if (r.p("item_key_id") == null || key.getAsString().equals(r.p("item_key_id"))) {
                        tags.add(obj("id", id(t), "name", str(t, "name"), "item_key_id", key));
                    }
                }
            }
            return tags;
        }
        if (m.equals("GET") && path.equals("/admin/menu/native")) return list(in("menu_items", conf), this::out);
        if (m.equals("GET") && path.equals("/admin/sponsorship")) return list(in("sponsorships", conf), this::out);
        if (m.equals("GET") && path.equals("/admin/translation")) return list(in("translations", conf), this::out);
        if (m.equals("GET") && path.equals("/event")) return page(r, in("events", conf), "event_order", "event_page", this::out);
        if (m.equals("GET") && (x = match(path, "/event/member/(\\d+)")) != null) return out(item(r, "events", x.group(1)));
        if (m.equals("PUT") && (x = match(path, "/event/rsvp/(\\d+)")) != null) {
            relate("yes".equals(r.p("response")), "rsvp:" + id(need(r)) + ":" + id(item(r, "events", x.group(1))));
            return obj("status", "ok");
        }
        if (m.equals("GET") && (path.equals("/event/rsvp") || path.equals("/meeting/schedule"))) {
            long me = id(need(r));
            List<JsonObject> mine = filter(in("events", conf), e -> mRelations.contains("rsvp:" + me + ":" + id(e)));
            return path.equals("/event/rsvp") ? list(mine, this::out) : list(mine, e -> obj("type", "event", "id", String.valueOf(id(e))));
        }
        if (m.equals("GET") && path.equals("/exhibitor")) return page(r, in("exhibitors", conf), "exhibitor_order", "exhibitor_page", this::out);
        if (m.equals("GET") && (x = match(path, "/exhibitor/member/(\\d+)")) != null) return out(item(r, "exhibitors", x.group(1)));
        if (!m.equals("GET") && (x = match(path, "/role/(contacts|exhibitors)/(\\d+)")) != null) {
            boolean contacts = x.group(1).equals("contacts");
            String key = x.group(2);
            JsonObject target = contacts ? first(members(conf), u -> key.equals(String.valueOf(id(u)))) : item(r, "exhibitors", key);
            if (target == null) throw new Fail(404, "No such user.");
            String kind = contacts ? "contact:" : m.equals("PUT") ? "exconnect:" : "exfollow:";
            relate(!m.equals("DELETE"), kind + id(need(r)) + ":" + id(target));
            return obj("status", "ok");
        }
        if (m.equals("GET") && (x = match(path, "/role/(contacts|exhibitors)")) != null) {
            long me = id(need(r));
            boolean contacts = x.group(1).equals("contacts");
            String kind = contacts ? "contact:" : "exfollow:";
            List<JsonObject> mine = filter(contacts ? members(conf) : in("exhibitors", conf), o -> mRelations.contains(kind + me + ":" + id(o)));
            if (r.p("json_ids_hash") != null) return list(mine, o -> obj("id", id(o)));
            return contacts ? page(r, mine, "order", "user_page", this::userOut) : page(r, mine, "exhibitor_order", "exhibitor_page", this::out);
        }
        if (m.equals("GET") && path.equals("/tag/recommended")) return recommended(r);
        if (m.equals("POST") && path.equals("/check_in")) return checkIn(r);
        if (m.equals("GET") && path.equals("/check_in/chatter")) return page(r, in("check_ins", conf), "order", "comment_page", this::out);
        if (m.equals("GET") && path.equals("/message")) {
            long me = id(need(r));
            return page(r, filter(in("messages", conf), o -> o.getAsJsonObject("states").has(String.valueOf(me))), "order", "page",
                    o -> messageOut(o, me));
        }
        if (m.equals("POST") && path.equals("/message")) return sendMessage(r);
        if (m.equals("PUT") && (x = match(path, "/message/archive/(\\d+)")) != null) {
            String me = String.valueOf(id(need(r)));
            JsonObject msg = item(r, "messages", x.group(1));
            if (!msg.getAsJsonObject("states").has(me)) throw new Fail(404, "No such message.");
            msg.getAsJsonObject("states").addProperty(me, "archived");
            msg.getAsJsonObject("item").addProperty("updated_on", stamp());
            return messageOut(msg, Long.parseLong(me));
        }
        if (m.equals("GET") && path.equals("/map")) return page(r, in("maps", conf), "map_order", "map_page", this::out);
        if (m.equals("GET") && (x = match(path, "/data_source/(\\d+)/features")) != null) {
            long source = Long.parseLong(x.group(1));
            return obj("type", "FeatureCollection", "id", source, "features", list(filter(all("features"),
                    f -> num(f, "data_source_id") == source), f -> obj("type", "Feature", "properties", f.get("properties"),
                    "geometry", f.get("geometry"))));
        }
        if (m.equals("GET") && match(path, "/native_app/db/\\d+") != null) {
            File db = new File(mSeedDir, "db/" + r.mSub + ".sqlite");
            if (!mDatabases.containsKey(r.mSub) && !db.isFile()) throw new Fail(404, "There is no database for this conference.");
            byte[] file = mDatabases.containsKey(r.mSub) ? mDatabases.get(r.mSub) : Files.readAllBytes(db.toPath());
            if (file.length > 1 && file[0] == (byte) 0x1f && file[1] == (byte) 0x8b) return file; // gzip'd already: sent as it is
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(file);
            }
            return bytes.toByteArray();
        }
        throw new Fail(404, "No route for " + m + " " + path);
    }

    // ---- accounts ----

    private Object login(Req r) {
        JsonObject u;
        if (r.p("sig") != null) {
            u = first(all("users"), o -> String.valueOf(id(o)).equals(r.p("user_id")));
            String key = str(mDb.getAsJsonObject("login_keys"), String.valueOf(r.p("key_id")));
            if (u == null || key == null || !MessageDigest.isEqual(sign(key, id(u) + ":" + r.p("salt")).getBytes(), r.p("sig").getBytes())) {
                throw new Fail(401, "This login link is not valid.");
            }
        } else {
            u = r.p("user[email]") == null ? null : findUser(r.p("user[email]"));
            if (u == null || str(u, "password") == null || !str(u, "password").equals(r.mP.get("user[password]"))) {
                throw new Fail(401, "Your email or password is invalid.");
            }
        }
        r.mOutHeaders.put(TOKEN, token(u));
        return userOut(u);
    }

    private JsonObject newUser(Req r, String state) {
        JsonObject u = obj("id", mNextId++, "current_state", state, "icon_id", 0, "conferences", new JsonArray(), "employee", new JsonObject(),
                "web_links", new JsonObject(), "tags", new JsonArray(), "updated_on", stamp());
        u.getAsJsonArray("conferences").add(r.mSub);
        col("users").add(u);
        r.mOutHeaders.put(TOKEN, token(u));
        return u;
    }

    private Object createUser(Req r) {
        String email = r.p("user[mapbuzz_auth_attributes][email]"), password = r.p("user[mapbuzz_auth_attributes][password]");
        if (!bool(r.mConf, "is_open")) throw new Fail(403, "This conference is not open for registration.");
        if (email == null || !email.contains("@")) throw new Fail(422, "Please enter a valid e-mail address.");
        if (findUser(email) != null) throw new Fail(422, "Email has already been taken");
        if (password == null || password.length() < 6) throw new Fail(422, "Password is too short (minimum is 6 characters)");
        JsonObject u = newUser(r, "normal");
        u.addProperty("email", email);
        u.addProperty("password", password);
        return profile(r, u);
    }

    private Object updateUser(Req r, JsonObject u) {
        if (id(need(r)) != id(u)) throw new Fail(403, "You can only change your own profile.");
        String email = r.p("user[mapbuzz_auth_attributes][email]"), password = r.p("user[mapbuzz_auth_attributes][password]");
        if (email != null && !email.equalsIgnoreCase(str(u, "email"))) {
            if (findUser(email) != null) throw new Fail(422, "Email has already been taken");
            u.addProperty("email", email);
        }
        if (password != null) setPassword(u, password, password);
        if (r.mP.containsKey("user[item_attributes][tags_list]")) {
            List<String> names = List.of(r.mP.get("user[item_attributes][tags_list]").split("\\s*,\\s*"));
            u.add("tags", list(filter(in("account_tags", r.mConf), t -> names.contains(str(t, "name"))),
                    t -> obj("id", id(t), "name", str(t, "name"))));
        }
        return profile(r, u);
    }

    /** Names, company and position from the form; marks the user updated. */
    private JsonObject profile(Req r, JsonObject u) {
        String[][] keys = {{"user[first_name]", "first_name"}, {"user[last_name]", "last_name"},
                {"user[employee_attributes][company_attributes][name]", "organization"}, {"user[employee_attributes][position]", "position"}};
        for (String[] k : keys) {
            if (r.mP.containsKey(k[0])) (k[1].endsWith("name") ? u : u.getAsJsonObject("employee")).addProperty(k[1], r.mP.get(k[0]));
        }
        u.addProperty("updated_on", stamp());
        return userOut(u);
    }

    private void setPassword(JsonObject u, String password, String confirm) {
        if (password == null || password.length() < 6) throw new Fail(422, "Password is too short (minimum is 6 characters)");
        if (!password.equals(confirm)) throw new Fail(422, "Password doesn't match confirmation");
        u.addProperty("password", password);
        if (List.of("unactivated", "setting_password").contains(str(u, "current_state"))) u.addProperty("current_state", "normal");
        u.addProperty("updated_on", stamp());
    }

    private Object uploadIcon(Req r) throws IOException {
        JsonObject me = need(r);
        String type = String.valueOf(r.mEx.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(r.mEx.getRequestBody().readAllBytes(), ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) continue;
            String value = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (part.substring(0, split).contains("filename=")) file = value.getBytes(ISO_8859_1);
            else r.mP.put(name.group(1), value);
        }
        if (!"user".equals(r.p("type")) || !String.valueOf(id(me)).equals(r.p("id"))) throw new Fail(403, "You can only change your own photo.");
        if (file == null || file.length == 0) throw new Fail(422, "Please choose a photo.");
        mIcons.put(mNextId, file);
        me.addProperty("icon_id", mNextId++);
        me.addProperty("updated_on", stamp());
        return userOut(me);
    }

    // ---- social accounts: a sign-in service token reads "provider:identifier", e.g. "facebook:alex" ----

    private JsonObject rpxAuth(String token, boolean errors) {
        String[] parts = String.valueOf(token).split(":", 2);
        JsonObject provider = first(all("rpx_providers"), p -> parts[0].equals(str(p, "name")));
        if (provider == null || parts.length < 2) {
            String msg = "The sign-in service did not accept this login.";
            throw new Fail(422, errors ? obj("errors", obj("base", list(msg))) : msg);
        }
        JsonObject auth = obj("provider_id", id(provider), "identifier", parts[1], "username", parts[1]);
        JsonObject linked = first(all("rpx_auths"), a -> num(a, "provider_id") == id(provider) && parts[1].equals(str(a, "identifier")));
        return linked != null ? linked : auth;
    }

    private Object rpxLogin(Req r) {
        JsonObject auth = rpxAuth(r.p("token"), false), u;
        if (auth.has("user_id")) {
            u = byId("users", num(auth, "user_id"));
            if (!member(u, r.mConf)) u.getAsJsonArray("conferences").add(r.mSub);
            r.mOutHeaders.put(TOKEN, token(u));
        } else {
            // a first social sign-in makes an account that the user activates later
            u = newUser(r, "unactivated");
            u.addProperty("first_name", str(auth, "username"));
            u.addProperty("last_name", "");
            // the sign-in service hands on the e-mail address when the identifier is one
            if (str(auth, "identifier").contains("@")) u.addProperty("email", str(auth, "identifier"));
            auth.addProperty("user_id", id(u));
            col("rpx_auths").add(auth);
        }
        return userOut(u);
    }

    private Object linkRpx(Req r, String m) {
        long me = id(need(r));
        if (m.equals("DELETE")) {
            JsonObject a = first(all("rpx_auths"), o -> num(o, "user_id") == me && String.valueOf(num(o, "provider_id")).equals(r.p("provider_id")));
            if (a == null) throw new Fail(404, "No such linked account.");
            col("rpx_auths").remove(a);
            return obj("status", "ok");
        }
        JsonObject auth = rpxAuth(r.p("token"), true);
        if (!auth.has("user_id")) {
            auth.addProperty("user_id", me);
            col("rpx_auths").add(auth);
        } else if (num(auth, "user_id") != me) {
            throw new Fail(422, obj("errors", obj("base", list("This account is already linked to another user."))));
        }
        return out(auth);
    }

    // ---- conference content ----

    private Object recommended(Req r) {
        if (r.mMe == null) return new JsonArray();
        Set<Long> mine = new HashSet<>();
        for (JsonElement t : r.mMe.getAsJsonArray("tags")) mine.add(id(t.getAsJsonObject()));
        String target = String.valueOf(r.p("target"));
        List<JsonObject> items = target.equals("1") ? filter(members(r.mConf), u -> id(u) != id(r.mMe))
                : in(target.equals("9") ? "events" : "exhibitors", r.mConf);
        return list(filter(items, o -> o.getAsJsonArray("tags").asList().stream().anyMatch(t -> mine.contains(id(t.getAsJsonObject())))),
                o -> obj("id", id(o)));
    }

    private Object checkIn(Req r) {
        JsonObject me = need(r), at;
        String type = "conference", where = String.valueOf(r.p("check_in[location_item][id]"));
        boolean chatter = "2".equals(r.p("check_in[mode]"));
        if (chatter) {
            if (r.p("check_in[display_value]") == null) throw new Fail(422, "Please enter a message.");
            at = r.mConf;
        } else {
            type = String.valueOf(r.p("check_in[location_item][type]")).toLowerCase();
            at = type.equals("conference") ? r.mConf : List.of("event", "exhibitor").contains(type) ? item(r, type + "s", where) : null;
            if (at == null || !where.equals(String.valueOf(id(at)))) throw new Fail(404, "There is nothing to check in at.");
        }
        JsonObject c = obj("id", mNextId++, "conference", r.mSub, "user_id", id(me), "mode", chatter ? "chatter" : "check_in",
                "display_value", r.p("check_in[display_value]") == null ? "Check In" : r.p("check_in[display_value]"),
                "location", obj("id", id(at), "type", type, "name", str(at, "name")), "updated_on", stamp());
        for (String network : new String[] {"facebook", "twitter", "linkedin"}) {
            boolean post = "1".equals(r.p("post_to_" + network));
            JsonObject provider = first(all("rpx_providers"), p -> network.equals(str(p, "name")));
            if (post && first(all("rpx_auths"), a -> num(a, "user_id") == id(me) && num(a, "provider_id") == id(provider)) == null) {
                throw new Fail(422, "Please link your " + network + " account first.");
            }
            c.addProperty("postTo" + Character.toUpperCase(network.charAt(0)) + network.substring(1), post);
        }
        col("check_ins").add(c);
        return out(c);
    }

    private Object sendMessage(Req r) {
        JsonObject me = need(r), to;
        if (r.p("message[subject]") == null) throw new Fail(422, "Please enter a subject.");
        if (r.p("message[body]") == null) throw new Fail(422, "Please enter a message.");
        JsonObject states = obj(String.valueOf(id(me)), "read");
        if (r.p("message[to_exhibitor_id]") != null) {
            JsonObject ex = item(r, "exhibitors", r.p("message[to_exhibitor_id]"));
            to = obj("id", id(ex), "type", "exhibitor", "display_value", str(ex, "name"));
            for (JsonElement contact : ex.getAsJsonArray("contacts")) {
                states.addProperty(contact.getAsJsonObject().get("user_id").getAsString(), "unread");
            }
        } else {
            JsonObject u = first(members(r.mConf), o -> String.valueOf(id(o)).equals(r.p("message[to_user_id]")));
            if (u == null) throw new Fail(404, "Please choose who gets the message.");
            to = obj("id", id(u), "type", "user", "display_value", str(u, "first_name") + " " + str(u, "last_name"));
            states.addProperty(String.valueOf(id(u)), "unread");
        }
        long id = mNextId++;
        JsonObject msg = obj("id", id, "conference", r.mSub, "subject", r.p("message[subject]"), "content", r.p("message[body]"),
                "sent_at", Instant.now().toString().replaceAll("\\.\\d+Z$", "Z"),
                "from_new", obj("id", id(me), "type", "user", "display_value", str(me, "first_name") + " " + str(me, "last_name")),
                "to_new", list(List.of(to), o -> o), "states", states, "item", obj("id", id, "updated_on", stamp()));
        col("messages").add(msg);
        return messageOut(msg, id(me));
    }

    /** The conference's map tiles as a zip, zoom levels 0 and 1; only level 0's folders have entries of their own. */
    private byte[] tiles(JsonObject conf) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String sub = str(conf, "subdomain");
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"/", "/0/", "/0/0/", "/0/0/0.png", "/1/0/0.png", "/1/0/1.png",
                    "/1/1/0.png", "/1/1/1.png"}) {
                zip.putNextEntry(new ZipEntry(sub + name));
                if (name.endsWith(".png")) zip.write(png(256, 256, str(conf, "banner_color")));
            }
        }
        return bytes.toByteArray();
    }

    // ---- output ----

    /** A copy without the server's own keys. */
    private JsonObject out(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String key : new String[] {"conference", "password", "conferences", "states", "domain", "banner_color", "item_key_ids", "app_id"}) {
            copy.remove(key);
        }
        return copy;
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject copy = out(u);
        copy.addProperty("hashed_password", hashed(u));
        // a user without a photo has the default icon
        if (!copy.has("icon_id")) copy.addProperty("icon_id", 800);
        return copy;
    }

    private JsonObject messageOut(JsonObject msg, long viewer) {
        JsonObject copy = out(msg);
        copy.addProperty("state", str(msg.getAsJsonObject("states"), String.valueOf(viewer)));
        return copy;
    }

    /** Newer than `updated`, sorted by the order param (field_asc or field_desc, updated_asc by default), one page. */
    private JsonArray page(Req r, List<JsonObject> items, String orderKey, String pageKey, Function<JsonObject, ? extends JsonElement> fn) {
        String order = r.p(orderKey) == null ? "updated_asc" : r.p(orderKey);
        String field = order.replaceAll("_(asc|desc)$", "");
        Comparator<JsonObject> cmp = Comparator.comparing((JsonObject o) -> sortKey(o, field), StubServer::compare)
                .thenComparingLong(StubServer::id);
        String after = r.p("updated") == null ? null : digits(r.p("updated"));
        int page = r.p(pageKey) == null ? 1 : Integer.parseInt(r.p(pageKey));
        int limit = r.p("limit") == null ? 25 : Integer.parseInt(r.p("limit"));
        return list(items.stream().filter(o -> after == null || digits(updated(o)).compareTo(after) > 0)
                .sorted(order.endsWith("_desc") ? cmp.reversed() : cmp).skip((long) (page - 1) * limit).limit(limit)
                .collect(Collectors.toList()), fn);
    }

    private static JsonElement sortKey(JsonObject o, String field) {
        JsonElement e = field.equals("updated") ? new JsonPrimitive(digits(updated(o))) : o.get(field);
        return e != null && e.isJsonPrimitive() ? e : null;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        return a.getAsString().compareToIgnoreCase(b.getAsString());
    }

    private static <T> JsonArray list(List<T> items, Function<T, ? extends JsonElement> fn) {
        JsonArray a = new JsonArray();
        for (T o : items) a.add(fn.apply(o));
        return a;
    }

    private static JsonArray list(String value) {
        return list(List.of(value), JsonPrimitive::new);
    }

    // ---- helpers ----

    private JsonArray col(String name) {
        if (!mDb.has(name)) mDb.add(name, new JsonArray());
        return mDb.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name) {
        return col(name).asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    private List<JsonObject> in(String name, JsonObject conf) {
        return filter(all(name), o -> str(conf, "subdomain").equals(str(o, "conference")));
    }

    private List<JsonObject> members(JsonObject conf) {
        return filter(all("users"), u -> member(u, conf));
    }

    private JsonObject byId(String name, long id) {
        return first(all(name), o -> id(o) == id);
    }

    /** A record of this conference by id, or a 404. */
    private JsonObject item(Req r, String name, String id) {
        JsonObject o = first(in(name, r.mConf), e -> String.valueOf(id(e)).equals(id));
        if (o == null) throw new Fail(404, "No such " + name.replaceAll("s$", "") + ".");
        return o;
    }

    private static List<JsonObject> filter(List<JsonObject> a, Predicate<JsonObject> test) {
        return a.stream().filter(test).collect(Collectors.toList());
    }

    private static JsonObject first(List<JsonObject> a, Predicate<JsonObject> test) {
        return a.stream().filter(test).findFirst().orElse(null);
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject need(Req r) {
        if (r.mMe == null) throw new Fail(401, "Please log in first.");
        return r.mMe;
    }

    private void relate(boolean add, String relation) {
        if (add) mRelations.add(relation);
        else mRelations.remove(relation);
    }

    private static boolean member(JsonObject u, JsonObject conf) {
        return u.has("conferences") && u.getAsJsonArray("conferences").contains(new JsonPrimitive(str(conf, "subdomain")));
    }

    private String token(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, new long[] {id(u), System.currentTimeMillis() + mTokenTtl});
        return token;
    }

    private static String hashed(JsonObject u) {
        return hex("SHA-1", null, id(u) + ":" + str(u, "password"));
    }

    private static String sign(String key, String data) {
        return hex("HmacSHA256", key, data);
    }

    private static String hex(String algorithm, String key, String data) {
        try {
            byte[] d;
            if (key == null) {
                d = MessageDigest.getInstance(algorithm).digest(data.getBytes(UTF_8));
            } else {
                Mac mac = Mac.getInstance(algorithm);
                mac.init(new SecretKeySpec(key.getBytes(UTF_8), algorithm));
                d = mac.doFinal(data.getBytes(UTF_8));
            }
            return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, String color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Now as the records' updated_on, e.g. 2026-03-01T08:00:00.123456Z. */
    private static String stamp() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static String updated(JsonObject o) {
        String u = str(o, "updated_on");
        return u != null ? u : o.has("item") ? str(o.getAsJsonObject("item"), "updated_on") : "";
    }

    /** A time as 20 digits (to the microsecond), so that times compare as text. */
    private static String digits(String time) {
        return (String.valueOf(time).replaceAll("\\D", "") + "00000000000000000000").substring(0, 20);
    }

    /** An object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : -1;
    }

    private static long id(JsonObject o) {
        return num(o, "id");
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
