package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syritor.util.SUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * Stand-in for the app's REST backend ({@code Constants.BASE_URL}, setting {@code base_url}), for
 * its S3 media bucket with the pre-signed uploads (settings {@code media_url},
 * {@code amazon_bucket_url}, {@code s3_endpoint}) and for the translation service. One in-memory
 * server on 127.0.0.1 (JDK HttpServer + Gson) that computes every reply from the request and its
 * state: users by phone with an OTP printed on the console, access and refresh tokens, PIN with
 * lockout, paper key, addresses, balances, fees, transfers and history, KYC, settings, contacts,
 * groups, privacy, status messages and media; it makes the XMPP account of each user it registers
 * on the XMPP stand-in (prosody). Encrypted bodies ({"data": base64 of AES}) are
 * decrypted with the key of the JNI stand-in (stubs/native) read through SUtils.getVal1..4.
 * Translation cannot be done here: it returns the text as given, marked as untranslated.
 * An HTTPS listener on the next port (given the key standin.p12 that stubs/prosody/run.sh makes
 * beside the trust store of -Djavax.net.ssl.trustStore) answers the same requests and those of the
 * Cognito stand-in ({@link CognitoIdentity}), which the AWS SDK reaches over HTTPS only.
 *
 * <p>Start: {@code java standin.server.StandInServer <port> [tokenTtlSeconds]}, or in-process with
 * {@link #start(int)}.
 */
public class StandInServer {

    static final int PIN_TRIES = 5;
    static final long PIN_LOCK_MILLIS = 30 * 60_000L;
    static final long OTP_TTL_MILLIS = 5 * 60_000L;
    static final int OTP_TRIES = 5;
    static final int OTP_MAX_SENDS = 5;
    static final long OTP_WINDOW_MILLIS = 30 * 60_000L;
    static final long PRESIGN_TTL_MILLIS = 15 * 60_000L;
    private static final String[] FEE_TIERS = {"economy", "regular", "priority"};
    private static final Map<String, String> PRIVACY_KEYS = Map.of("read-receipts", "readReceipts",
            "profile-pic", "profilePic", "last-seen", "lastSeen", "status", "statusMsg", "online-display", "onlineDisplay");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String XMPP_DOMAIN = "chat.example";

    /** One endpoint: method, path pattern with {name} and {*rest} parts, and whether it needs a token. */
    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\*?)(\\w+)}").matcher(path);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append(m.group(1).isEmpty() ? "([^/]+)" : "(.+)");
                names.add(m.group(2));
                last = m.end();
            }
            this.pattern = Pattern.compile(re + Pattern.quote(path.substring(last)));
        }
    }

    /** Answers one request; null hands it on to the routes after this one. */
    private interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** One request as the handlers see it: parameters, (decrypted) JSON body, and the signed-in user. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> q = new HashMap<>();
        String host;
        /** The X-Amz-Target header of the AWS JSON calls. */
        String target;
        byte[] raw;
        JsonElement json;
        JsonObject body = new JsonObject();
        Account me;
        Session session;
        /** The session the bearer token belongs to, live or not. */
        Session presented;

        String q(String key) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private static final class Reply {
        final int http;
        final byte[] body;
        final String type;

        Reply(int http, byte[] body, String type) {
            this.http = http;
            this.body = body;
            this.type = type;
        }
    }

    private static final class Session {
        final Account user;
        String access;
        String refresh;
        long expiresAt;
        boolean replaced;

        Session(Account user) {
            this.user = user;
        }
    }

    private static final class Otp {
        final String code;
        final long expiresAt;
        int tries;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final long tokenTtlMillis;
    private final byte[] signingKey = new byte[32];
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, List<Long>> otpSends = new HashMap<>();
    private final List<Wallet.Tx> txs = new ArrayList<>();
    /** Each coin's prices (USD) by the time they were set: its start price, then each {@link #setPrice}. */
    private final Map<String, TreeMap<Long, BigDecimal>> prices = new HashMap<>();
    private final Map<String, ChatGroup> groups = new LinkedHashMap<>();
    private final Map<String, Set<String>> views = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final CognitoIdentity cognito = new CognitoIdentity();
    private HttpServer http;
    private HttpsServer https;

    protected StandInServer(long tokenTtlSeconds) {
        this.tokenTtlMillis = tokenTtlSeconds * 1000;
        RANDOM.nextBytes(signingKey);
        for (String coin : Wallet.COINS) {
            prices.put(coin, new TreeMap<>(Map.of(System.currentTimeMillis(), Wallet.START_PRICE.get(coin))));
        }
        loadNativeKey();
        registerRoutes();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with one-hour access tokens. */
    public static StandInServer start(int port) throws IOException {
        return start(port, 3600);
    }

    public static StandInServer start(int port, long tokenTtlSeconds) throws IOException {
        StandInServer s = new StandInServer(tokenTtlSeconds);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::exchange);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File key = trust == null ? null : new File(new File(trust).getAbsoluteFile().getParentFile(), "standin.p12");
        if (port != 0 && key != null && key.isFile()) {
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(tls(key)));
            s.https.createContext("/", s::exchange);
            s.https.setExecutor(s.http.getExecutor());
            s.https.start();
        }
        return s;
    }

    /** TLS with the key and certificate (for 127.0.0.1) of the PKCS#12 file, password changeit. */
    private static SSLContext tls(File p12) throws IOException {
        try (FileInputStream in = new FileInputStream(p12)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (Exception e) {
            throw new IOException("no TLS key in " + p12, e);
        }
    }

    /**
     * {@code <port> [tokenTtlSeconds]}. Reads console commands from stdin:
     * {@code deposit <address> <coin> <amount>} credits a user's address from outside;
     * {@code price <coin> <usd>} sets a coin's price.
     */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 3600);
        log("listening on http://127.0.0.1:" + s.port() + "/" + (s.https == null ? "" : " and https://127.0.0.1:" + (s.port() + 1) + "/")
                + " (console: deposit <address> <coin> <amount>, price <coin> <usd>)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w.length == 4 && w[0].equals("deposit")) {
                    log("deposited: " + s.deposit(w[1], w[2], w[3]));
                } else if (w.length == 3 && w[0].equals("price")) {
                    log("price set: " + s.setPrice(w[1], w[2]));
                } else if (!line.isBlank()) {
                    log("unknown command: " + line);
                }
            } catch (IllegalArgumentException e) {
                log(e.getMessage());
            }
        }
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /** Whether the media store (the bucket) holds an object under that key. */
    public synchronized boolean hasObject(String key) {
        return media.containsKey(key);
    }

    /** Stores an object under that key, as the bucket's own work would (e.g. its resized copies). */
    public synchronized void putObject(String key, byte[] bytes) {
        media.put(key, bytes);
    }

    /** The OTP last sent to a number given with or without its country code, or null. */
    public synchronized String lastOtp(String phone) {
        String d = J.digits(phone);
        for (Account a : accounts.values()) {
            Otp o = otps.get(a.id);
            if (o != null && (d.equals(a.fullNumber()) || d.equals(a.phoneNo))) {
                return o.code;
            }
        }
        return null;
    }

    /** The status messages of the user with that number (with or without country code), active ones marked "*". */
    public synchronized List<String> statusMessages(String phone) {
        String d = J.digits(phone);
        List<String> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (d.equals(a.fullNumber()) || d.equals(a.phoneNo)) {
                a.statusMessages.forEach(m -> out.add((m.get("isActive").getAsBoolean() ? "*" : "") + J.s(m, "message")));
            }
        }
        return out;
    }

    /** Lets every access token issued so far expire now, as the passing of time would. */
    public synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) {
            s.expiresAt = Math.min(s.expiresAt, System.currentTimeMillis() - 1);
        }
    }

    /** Credits an amount of a coin to the user owning the address, as a transfer from outside. */
    public synchronized String deposit(String address, String coin, String amount) {
        Account to = ownerOf(coin, address);
        BigDecimal value = J.dec(amount);
        if (to == null || value == null || value.signum() <= 0) {
            throw new IllegalArgumentException("no user owns " + coin + " address " + address + ", or bad amount");
        }
        Wallet.Tx tx = new Wallet.Tx(nextRef(), coin, null, Wallet.outsideAddress(coin), to, address, value, BigDecimal.ZERO,
                price(coin, System.currentTimeMillis()));
        credit(to, coin, value);
        txs.add(tx);
        return tx.refNumber;
    }

    /** Sets a coin's price in USD from now on; the price graph shows each price set, at its time. */
    public synchronized String setPrice(String coin, String usd) {
        BigDecimal value = J.dec(usd);
        if (!Wallet.isCoin(coin) || value == null || value.signum() <= 0) {
            throw new IllegalArgumentException("no coin " + coin + ", or bad price");
        }
        prices.get(coin).put(System.currentTimeMillis(), value);
        return coin + " " + value.toPlainString() + " USD";
    }

    /** The coin's price at that time: the last one set by then (the start price before the start). */
    private BigDecimal price(String coin, long millis) {
        Map.Entry<Long, BigDecimal> set = prices.get(coin).floorEntry(millis);
        return (set != null ? set : prices.get(coin).firstEntry()).getValue();
    }

    /**
     * Called when a phone number is verified for the first time, with the chat account the app is
     * given (user name on the XMPP domain, password): makes that account on the XMPP stand-in
     * (prosody on 127.0.0.1:5222, or the host of the syritor.xmpp_host_address setting, which allows
     * in-band registration) over STARTTLS.
     */
    protected void onUserRegistered(String name, String password) {
        XMPPTCPConnection c = null;
        try {
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(XMPP_DOMAIN)
                    .setHostAddress(InetAddress.getByName(System.getProperty("syritor.xmpp_host_address", "127.0.0.1")))
                    .setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build());
            c.connect();
            AccountManager.getInstance(c).createAccount(Localpart.from(name), password);
            log("chat account made: " + name + "@" + XMPP_DOMAIN);
        } catch (Exception e) {
            log("chat account for " + name + " not made: " + e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        try {
            synchronized (this) {
                reply = dispatch(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, 500, String.valueOf(e));
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.http);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean empty = reply.body.length == 0 || reply.http == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.http, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, String path) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(ex.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Req r = new Req();
            for (int i = 0; i < route.names.size(); i++) {
                r.p.put(route.names.get(i), decode(m.group(i + 1)));
            }
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            r.raw = ex.getRequestBody().readAllBytes();
            Reply refused = authorize(r, ex.getRequestHeaders().getFirst("Authorization"), route.auth);
            if (refused != null) {
                return refused;
            }
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject()) {
                    r.body = r.json.getAsJsonObject();
                    if (r.body.size() == 1 && J.s(r.body, "data") != null && r.body.get("data").isJsonPrimitive()) {
                        try {
                            r.body = JsonParser.parseString(decrypt(J.s(r.body, "data"))).getAsJsonObject();
                        } catch (Exception e) {
                            return error(400, 400, "BODY_NOT_DECRYPTABLE");
                        }
                    }
                }
            }
            Reply reply = route.handler.handle(r);
            if (reply != null) {
                return reply;
            }
        }
        log("no endpoint for " + ex.getRequestMethod() + " /" + path);
        return error(404, 404, "NO_SUCH_ENDPOINT");
    }

    /** Bearer token check: null when the request may go on, else the 401 / 601 / 405 reply. */
    private Reply authorize(Req r, String header, boolean required) {
        String token = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
        Session s = token == null ? null : byAccess.get(token);
        boolean live = s != null && !s.replaced && token.equals(s.access) && System.currentTimeMillis() < s.expiresAt;
        r.presented = s;
        if (live) {
            r.session = s;
            r.me = s.user;
        }
        if (!required || live) {
            return null;
        }
        if (s == null) {
            return error(401, 401, "INVALID_TOKEN");
        }
        return s.replaced ? error(405, 405, "SESSION_REPLACED_BY_NEWER_LOGIN") : error(401, 601, "TOKEN_EXPIRED");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void get(String path, boolean auth, Handler h) {
        routes.add(new Route("GET", path, auth, h));
    }

    private void post(String path, boolean auth, Handler h) {
        routes.add(new Route("POST", path, auth, h));
    }

    private void put(String path, boolean auth, Handler h) {
        routes.add(new Route("PUT", path, auth, h));
    }

    private void delete(String path, boolean auth, Handler h) {
        routes.add(new Route("DELETE", path, auth, h));
    }

    private static Reply json(int http, JsonElement body) {
        return new Reply(http, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Success in the app's envelope: status, code, message, result (a list or one object). */
    private static Reply ok(String message, JsonElement result) {
        return json(200, J.o("status", true, "code", 200, "message", message, "result", result));
    }

    private static Reply created(String message, JsonElement result) {
        return json(201, J.o("status", true, "code", 201, "message", message, "result", result));
    }

    /** A refusal the app reads from the body (HTTP 200, status false). */
    private static Reply refuse(int code, String message, JsonElement result) {
        return json(200, J.o("status", false, "code", code, "message", message, "result", result));
    }

    private static Reply refuse(int code, String message) {
        return refuse(code, message, null);
    }

    /** An HTTP error with the body the app parses as ErrorParser. */
    private static Reply error(int http, int code, String message) {
        return json(http, J.o("status", false, "code", code, "message", message));
    }

    private static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    // ---------------------------------------------------------------- crypto, tokens

    /** Loads the JNI stand-in whose SUtils.getVal1..4 give the key, IV, algorithm and cipher mode. */
    private static void loadNativeKey() {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            if (!String.valueOf(e.getMessage()).contains("already loaded")) {
                throw e;
            }
        }
    }

    static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance(SUtils.getVal4());
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SUtils.getVal1().getBytes(), SUtils.getVal3()),
                new IvParameterSpec(SUtils.getVal2().getBytes()));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A new login of the user: its tokens replace those of every earlier login (HTTP 405 there). */
    private Session newSession(Account a) {
        for (Session s : byAccess.values()) {
            s.replaced |= s.user == a;
        }
        Session s = new Session(a);
        renew(s);
        return s;
    }

    private void renew(Session s) {
        byRefresh.remove(s.refresh);
        s.access = token(32);
        s.refresh = token(32);
        s.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
    }

    /**
     * The caller's own session when it is this user's (renewed when its token has expired: the
     * caller proved who it is otherwise), else a new login.
     */
    private Session sessionFor(Account a, Req r) {
        if (r.session != null && r.session.user == a) {
            return r.session;
        }
        if (r.presented != null && r.presented.user == a && !r.presented.replaced) {
            renew(r.presented);
            return r.presented;
        }
        return newSession(a);
    }

    private JsonObject tokenJson(Session s) {
        return J.o("tokenType", "Bearer", "accessToken", s.access, "refreshToken", s.refresh,
                "expiresIn", String.valueOf(tokenTtlMillis / 1000));
    }

    // ---------------------------------------------------------------- users

    static boolean numberMatches(String digits, Account u) {
        String d = digits.replaceFirst("^0+", "");
        return u.registered && !d.isEmpty() && (d.equals(u.fullNumber()) || d.equals(u.phoneNo) || d.endsWith(u.fullNumber()));
    }

    private Account byChatName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && name.split("@")[0].equals(a.chatName)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The user a transfer goes to: the owner of the address, or else the user of the phone number
     * (the app sends a chat partner's or a picked contact's number in place of an address), whose
     * address of the coin is made when it has none yet.
     */
    private Account ownerOf(String coin, String address) {
        for (Account a : accounts.values()) {
            String own = a.addresses.get(coin);
            if (own != null && own.equalsIgnoreCase(address)) {
                return a;
            }
        }
        if (address != null && address.matches("\\+?[0-9 ()-]{6,20}")) {
            for (Account a : accounts.values()) {
                if (numberMatches(J.digits(address), a)) {
                    a.addresses.computeIfAbsent(coin, c -> Wallet.address(walletSeed(a), c));
                    return a;
                }
            }
        }
        return null;
    }

    /** Makes the chat account and the defaults of a user whose phone was just verified. */
    private void register(Account a) {
        a.registered = true;
        a.chatName = a.fullNumber();
        a.chatPassword = token(12);
        long now = System.currentTimeMillis();
        a.statusMessages.add(J.o("id", UUID.randomUUID().toString(), "type", "default", "message", "Available",
                "isActive", true, "userId", a.id, "createdAt", J.iso(now), "updatedAt", J.iso(now), "v", 0));
        onUserRegistered(a.chatName, a.chatPassword);
    }

    /** The UserModel of verify-otp, the PIN calls and the profile calls. */
    private JsonObject userModel(Account a, Session s) {
        JsonObject status = a.activeStatus();
        return J.o("userId", a.id, "isNewUser", !a.hasPin(), "isMnemonicSet", a.mnemonic != null,
                "verificationCode", a.verificationCode, "success", true, "attempts", PIN_TRIES - a.wrongPins,
                "isBlocked", false, "token", tokenJson(s), "user", a.user(), "userSetting", a.settingsJson(),
                "chatUser", a.chatUser(), "statusMessage", status, "userAddresses", addressList(a));
    }

    private JsonArray addressList(Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, String> e : a.addresses.entrySet()) {
            out.add(J.o("id", a.id + ":" + e.getKey(), "userId", a.id, "coinType", e.getKey(), "address", e.getValue(),
                    "label", e.getKey(), "currentBalance", balance(a, e.getKey()), "pendingBalance", BigDecimal.ZERO,
                    "lockedBalance", BigDecimal.ZERO, "isActive", "true", "createdAt", J.iso(a.createdAt)));
        }
        return J.a(out);
    }

    /** Whether the request is made for this user: its token, or the verification code of its OTP login. */
    private static boolean actsFor(Account a, Req r) {
        return a != null && (r.me == a || a.verificationCode != null && a.verificationCode.equals(J.s(r.body, "verificationCode")));
    }

    // ---------------------------------------------------------------- PIN

    /** Checks a PIN and counts wrong tries; PIN_TRIES wrong in a row block PIN use for PIN_LOCK_MILLIS. */
    private static boolean pinOk(Account a, String pin) {
        long now = System.currentTimeMillis();
        if (a.blockedUntil > now) {
            return false;
        }
        if (a.pinMatches(pin)) {
            a.wrongPins = 0;
            return true;
        }
        if (++a.wrongPins >= PIN_TRIES) {
            a.wrongPins = 0;
            a.blockedUntil = now + PIN_LOCK_MILLIS;
        }
        return false;
    }

    /** PinVerfiyResponse: tries left, and when blocked the seconds until PIN use opens again. */
    private static JsonObject pinState(Account a, boolean success) {
        long rem = (a.blockedUntil - System.currentTimeMillis() + 999) / 1000;
        return J.o("attempts", rem > 0 ? 0 : PIN_TRIES - a.wrongPins, "isBlocked", rem > 0,
                "remTime", rem > 0 ? rem : null, "success", success);
    }

    private static Reply pinRefusal(Account a) {
        JsonObject state = pinState(a, false);
        return state.get("isBlocked").getAsBoolean()
                ? refuse(423, "PIN blocked after " + PIN_TRIES + " wrong tries: try again in " + state.get("remTime") + " s", J.a(state))
                : refuse(400, "Incorrect PIN: " + state.get("attempts") + " tries left", J.a(state));
    }

    private static boolean pinFormat(String pin) {
        return pin != null && pin.matches("\\d{4,8}");
    }

    // ---------------------------------------------------------------- wallet

    private static BigDecimal balance(Account a, String coin) {
        return a.balances.getOrDefault(coin, BigDecimal.ZERO);
    }

    private static void credit(Account a, String coin, BigDecimal amount) {
        a.balances.put(coin, balance(a, coin).add(amount));
    }

    private static boolean canPay(Account a, String coin, BigDecimal amount, BigDecimal fee) {
        return Wallet.isToken(coin) ? balance(a, coin).compareTo(amount) >= 0 && balance(a, "ETH").compareTo(fee) >= 0
                : balance(a, coin).compareTo(amount.add(fee)) >= 0;
    }

    private String nextRef() {
        return String.format("TX%08d", txs.size() + 1);
    }

    private static String walletSeed(Account a) {
        return a.mnemonic != null ? Wallet.seed(a.mnemonic) : a.id;
    }

    /**
     * Checks a transfer request (coinType, toAddress, amount) of the user; null when it may go on.
     * Internal transfers go to an address of another user of this server.
     */
    private Reply checkTransfer(Account me, JsonObject b) {
        String coin = J.s(b, "coinType");
        BigDecimal amount = J.dec(J.s(b, "amount"));
        String to = J.s(b, "toAddress");
        if (!Wallet.isCoin(coin)) {
            return refuse(400, "UNKNOWN_COIN");
        }
        if (amount == null || amount.signum() <= 0) {
            return refuse(400, "INVALID_AMOUNT");
        }
        Account owner = ownerOf(coin, to);
        if (owner == null && !Wallet.validAddress(coin, to)) {
            return refuse(400, "INVALID_ADDRESS");
        }
        return owner == me ? refuse(400, "CANNOT_SEND_TO_OWN_ADDRESS") : null;
    }

    private static Set<String> coinsOf(String coinType) {
        return coinType == null || coinType.equalsIgnoreCase("ALL") ? new LinkedHashSet<>(Wallet.COINS)
                : Set.of(coinType.toUpperCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- contacts, groups

    private JsonObject contactEntry(Account me, String sent, Account u) {
        JsonObject status = u.activeStatus();
        return J.o("phoneNo", sent, "actualNo", "+" + u.fullNumber(), "countryCode", u.countryCode,
                "userId", u.id, "userName", u.chatName, "firstName", J.s(u.profile, "firstName"),
                "lastName", J.s(u.profile, "lastName"), "legalName", J.s(u.profile, "legalName"),
                "profilePicture", u.shows("profilePic", me) ? J.s(u.settings, "profilePicture") : null,
                "statusMessage", status != null && u.shows("statusMsg", me) ? J.s(status, "message") : null,
                "isBlocked", me.blocked.contains(u.chatName), "serverTime", System.currentTimeMillis());
    }

    private ChatGroup group(Req r) {
        return groups.get(r.p.get("gid"));
    }

    private static JsonObject members(ChatGroup g, long page, long perPage) {
        List<JsonObject> all = new ArrayList<>();
        for (Account a : g.members.keySet()) {
            all.add(g.member(a));
        }
        return J.o("members", J.a(page(all, page, perPage)), "membersCount", all.size());
    }

    /** One page (numbered from 1) of a list; all of it when perPage is not positive. */
    private static <T> List<T> page(List<T> all, long page, long perPage) {
        if (perPage <= 0) {
            return all;
        }
        long from = (Math.max(page, 1) - 1) * perPage;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + perPage));
    }

    private static long num(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private List<JsonObject> groupsOf(Account me, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (ChatGroup g : groups.values()) {
            if (g.members.containsKey(me) && (type == null || type.equals(g.type))) {
                out.add(g.summaryFor(me));
            }
        }
        return out;
    }

    /** Adds the named users (chat user names) to a group; returns the names added. */
    private List<String> addMembers(ChatGroup g, List<String> names) {
        List<String> added = new ArrayList<>();
        for (String name : names) {
            Account u = byChatName(name);
            if (u != null && !g.members.containsKey(u)) {
                g.members.put(u, new ChatGroup.Member());
                added.add(u.chatName);
            }
        }
        return added;
    }

    private static void applyGroupInfo(ChatGroup g, JsonObject b, boolean admin) {
        for (String k : new String[]{"groupName", "description", "pinnedMessage", "profilePicUrl"}) {
            if (J.s(b, k) != null) {
                g.info.addProperty(k, J.s(b, k));
            }
        }
        if (admin) {
            for (String k : new String[]{"applicationRequired", "selfDestructEnabled", "isPrivate"}) {
                if (J.b(b, k) != null) {
                    g.info.addProperty(k, J.b(b, k));
                }
            }
            if (J.s(b, "selfDestructTiming") != null) {
                g.info.addProperty("selfDestructTiming", num(J.s(b, "selfDestructTiming"), 0));
            }
        }
    }

    private static JsonObject raw(String message, JsonElement result) {
        return J.o("status", true, "code", 200, "message", message, "result", result);
    }

    // ---------------------------------------------------------------- endpoints

    private void registerRoutes() {
        // Sign-up and login by phone: the OTP goes to the console (and lastOtp).
        post("users/api/v1/auth/send-secure-otp", false, r -> {
            String cc = J.digits(J.s(r.body, "countryCode"));
            String phone = J.digits(J.s(r.body, "phoneNo")).replaceFirst("^0+", "");
            if (cc.isEmpty() || phone.length() < 4 || phone.length() > 15) {
                return refuse(400, "INVALID_PHONE_NUMBER");
            }
            // User ids are numbers: the app reads them as integers in the contact sync, push and KYC models.
            Account a = byPhone.computeIfAbsent(cc + ":" + phone, k -> {
                Account n = new Account(String.valueOf(accounts.size() + 1), cc, phone);
                accounts.put(n.id, n);
                return n;
            });
            long now = System.currentTimeMillis();
            List<Long> sent = otpSends.computeIfAbsent(a.id, k -> new ArrayList<>());
            sent.removeIf(t -> t < now - OTP_WINDOW_MILLIS);
            if (sent.size() >= OTP_MAX_SENDS) {
                return refuse(429, "MAX_OTP_LIMIT_REACHED_" + ((sent.get(0) + OTP_WINDOW_MILLIS - now) / 60_000 + 1));
            }
            sent.add(now);
            Otp otp = new Otp(String.format("%06d", RANDOM.nextInt(1_000_000)), now + OTP_TTL_MILLIS);
            otps.put(a.id, otp);
            log("OTP for +" + cc + " " + phone + ": " + otp.code);
            return ok("OTP_SENT", J.a(J.o("isNewUser", !a.hasPin(), "countryCode", cc, "phoneNo", Long.parseLong(phone),
                    "userId", a.id)));
        });
        post("users/api/v1/auth/verify-otp", false, r -> {
            Account a = accounts.get(J.s(r.body, "userId"));
            Otp otp = a == null ? null : otps.get(a.id);
            if (otp == null) {
                return refuse(400, "OTP_NOT_REQUESTED");
            }
            if (System.currentTimeMillis() > otp.expiresAt) {
                otps.remove(a.id);
                return refuse(400, "OTP_EXPIRED");
            }
            if (num(J.s(r.body, "otp"), -1) != Integer.parseInt(otp.code)) {
                if (++otp.tries >= OTP_TRIES) {
                    otps.remove(a.id);
                }
                return refuse(400, "INVALID_OTP");
            }
            otps.remove(a.id);
            if (!a.registered) {
                register(a);
            }
            a.verificationCode = token(16);
            return ok("OTP_VERIFIED", J.a(userModel(a, newSession(a))));
        });
        post("users/api/v1/auth/refresh-token", false, r -> {
            Session s = byRefresh.get(J.s(r.body, "refreshToken"));
            if (s == null || s.replaced || !s.user.id.equals(J.s(r.body, "userId"))) {
                return error(401, 401, "INVALID_REFRESH_TOKEN");
            }
            renew(s);
            return ok("TOKEN_REFRESHED", J.a(tokenJson(s)));
        });

        // PIN: set once after sign-up, verified at login (no token) or validated when signed in.
        post("users/api/v1/auth/set-pin", false, r -> {
            Account a = accounts.get(J.s(r.body, "userId"));
            if (!actsFor(a, r)) {
                return refuse(401, "INVALID_VERIFICATION_CODE");
            }
            if (a.hasPin()) {
                return refuse(409, "PIN_ALREADY_SET");
            }
            if (!pinFormat(J.s(r.body, "pin"))) {
                return refuse(400, "INVALID_PIN_FORMAT");
            }
            a.setPin(J.s(r.body, "pin"));
            return ok("PIN_SET", J.a(userModel(a, sessionFor(a, r))));
        });
        Handler checkPin = r -> {
            Account a = r.me != null ? r.me : accounts.get(J.s(r.body, "userId"));
            if (!actsFor(a, r)) {
                return refuse(401, "INVALID_VERIFICATION_CODE");
            }
            return pinOk(a, J.s(r.body, "pin")) ? ok("PIN_VERIFIED", J.a(userModel(a, sessionFor(a, r)))) : pinRefusal(a);
        };
        post("users/api/v1/auth/verify-pin", false, checkPin);
        post("users/api/v1/auth/validate-pin", true, checkPin);
        post("users/api/v1/auth/secure-validate-pin", true, r ->
                pinOk(r.me, J.s(r.body, "pin")) ? ok("PIN_VERIFIED", J.a(pinState(r.me, true))) : pinRefusal(r.me));
        post("wallet/api/v1/wallet/wallet-status", true, r -> {
            if (!r.me.hasPin()) {
                return ok("wallet_InActive", J.a(pinState(r.me, false)));
            }
            JsonObject state = pinState(r.me, true);
            return state.get("isBlocked").getAsBoolean() ? pinRefusal(r.me) : ok("wallet_Active", J.a(state));
        });

        // User data and settings.
        post("users/api/v1/auth/get-user-data", true, r -> {
            if (!numberMatches(J.digits(J.s(r.body, "countryCode")) + J.digits(J.s(r.body, "phoneNo")), r.me)) {
                return refuse(403, "NOT_YOUR_NUMBER");
            }
            JsonObject data = userModel(r.me, r.session);
            data.add("UserAddresses", data.get("userAddresses"));
            return ok("Success", J.a(data));
        });
        get("users/api/v1/setting", true, r -> ok("Success", J.a(r.me.settingsJson())));
        post("users/api/v1/setting/fcmId", true, r -> {
            J.put(r.me.settings, "deviceFCMId", J.s(r.body, "deviceFCMId"));
            return ok("FCM_ID_UPDATED", J.a(userModel(r.me, r.session)));
        });
        post("users/api/v1/setting/profile", true, r -> {
            for (String k : new String[]{"firstName", "lastName", "email"}) {
                J.put(r.me.profile, k, J.s(r.body, k));
            }
            String legal = (Objects.toString(J.s(r.me.profile, "firstName"), "") + " "
                    + Objects.toString(J.s(r.me.profile, "lastName"), "")).trim();
            J.put(r.me.profile, "legalName", legal.isEmpty() ? null : legal);
            for (String k : new String[]{"profilePicture", "languageCode", "isSMSNotificationEnabled",
                    "isEmailNotificationEnabled", "isAgreed"}) {
                J.put(r.me.settings, k, r.body.get(k) == null || r.body.get(k).isJsonNull() ? null : r.body.get(k));
            }
            return ok("PROFILE_UPDATED", J.a(userModel(r.me, r.session)));
        });
        post("users/api/v1/setting/security", true, r -> {
            for (String k : Account.SETTING_KEYS) {
                if (r.body.has(k) && !r.body.get(k).isJsonNull() && !k.equals("profilePicture") && !k.equals("deviceFCMId")) {
                    r.me.settings.add(k, r.body.get(k));
                }
            }
            return ok("SECURITY_SETTINGS_UPDATED", J.a(userModel(r.me, r.session)));
        });

        // Media: pre-signed PUT/GET URLs on this server, and S3 path-style requests on the same store.
        post("users/api/v1/setting/pre-signed-url", true, r -> {
            List<String> urls = new ArrayList<>();
            long expires = System.currentTimeMillis() + PRESIGN_TTL_MILLIS;
            for (String key : J.list(r.body, "keys")) {
                String path = "media/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
                urls.add("http://" + r.host + "/" + path + "?expires=" + expires + "&signature=" + sign("PUT\n" + key + "\n" + expires));
            }
            return urls.isEmpty() ? refuse(400, "NO_KEYS") : ok("Success", J.a(urls));
        });
        put("media/{*key}", false, r -> {
            String key = r.p.get("key");
            long expires = num(r.q("expires"), 0);
            if (!sign("PUT\n" + key + "\n" + expires).equals(r.q("signature")) || System.currentTimeMillis() > expires) {
                return error(403, 403, "SIGNATURE_INVALID_OR_EXPIRED");
            }
            media.put(key, r.raw);
            return new Reply(200, new byte[0], "text/plain");
        });
        Handler getObject = r -> {
            byte[] bytes = media.get(r.p.get("key"));
            if (bytes == null) {
                return error(404, 404, "NoSuchKey");
            }
            String type = URLConnection.guessContentTypeFromName(r.p.get("key"));
            return new Reply(200, bytes, type == null ? "application/octet-stream" : type);
        };
        get("media/{*key}", false, getObject);

        // Wallet: paper key, addresses, balances, PIN changes, delete.
        get("wallet/api/v1/wallet/generate-mnemonic", true, r -> {
            r.me.offeredMnemonic = Wallet.newMnemonic();
            List<String> w = r.me.offeredMnemonic;
            return ok("Success", J.a(J.o("words", w, "checksum", Wallet.checksum(w), "seed", Wallet.seed(w))));
        });
        post("wallet/api/v1/wallet/save-mnemonic", true, r -> {
            List<String> words = J.list(r.body, "words");
            if (!Wallet.mnemonicValid(words) || !words.equals(r.me.offeredMnemonic)) {
                return refuse(400, "MNEMONIC_NOT_ISSUED_TO_USER");
            }
            String pin = J.s(r.body, "password");
            if (r.me.hasPin() && pin != null && !pinOk(r.me, pin)) {
                return pinRefusal(r.me);
            }
            r.me.mnemonic = words;
            r.me.offeredMnemonic = null;
            return ok("MNEMONIC_SAVED", J.a(J.o("words", words, "checksum", Wallet.checksum(words), "seed", Wallet.seed(words))));
        });
        post("wallet/api/v1/wallet/check-mnemonic", true, r -> {
            List<String> words = Wallet.words(J.s(r.body, "seed"));
            return words.equals(r.me.mnemonic)
                    ? ok("MNEMONIC_VERIFIED", J.a(J.o("words", words, "checksum", Wallet.checksum(words))))
                    : refuse(400, "INVALID_PAPER_KEY");
        });
        post("wallet/api/v1/wallet/reset-pin", true, r -> {
            if (!Wallet.words(J.s(r.body, "seed")).equals(r.me.mnemonic)) {
                return refuse(400, "INVALID_PAPER_KEY");
            }
            if (!pinFormat(J.s(r.body, "newPassword"))) {
                return refuse(400, "INVALID_PIN_FORMAT");
            }
            r.me.setPin(J.s(r.body, "newPassword"));
            return ok("PIN_RESET_SUCCESS", J.a(userModel(r.me, r.session)));
        });
        post("wallet/api/v1/wallet/change-pin", true, r -> {
            if (!pinFormat(J.s(r.body, "newPassword"))) {
                return refuse(400, "INVALID_PIN_FORMAT");
            }
            if (!pinOk(r.me, J.s(r.body, "oldPassword"))) {
                return pinRefusal(r.me);
            }
            r.me.setPin(J.s(r.body, "newPassword"));
            return ok("PIN_CHANGED_SUCCESS", J.a(userModel(r.me, r.session)));
        });
        post("wallet/api/v1/wallet/delete-wallet", true, r -> {
            if (!numberMatches(J.digits(J.s(r.body, "countryCode")) + J.digits(J.s(r.body, "phoneNo")), r.me)) {
                return refuse(403, "NOT_YOUR_NUMBER");
            }
            r.me.setPin(null);
            return ok("WALLET_DELETED", null);
        });
        post("wallet/api/v1/wallet/address", true, r -> {
            String pin = J.s(r.body, "password");
            if (r.me.hasPin() && pin != null && !r.me.pinMatches(pin)) {
                return refuse(401, "INVALID_PIN");
            }
            Set<String> coins = coinsOf(J.s(r.body, "coinType"));
            if (!Wallet.COINS.containsAll(coins)) {
                return refuse(400, "UNKNOWN_COIN");
            }
            boolean made = false;
            for (String coin : coins) {
                if (!r.me.addresses.containsKey(coin)) {
                    r.me.addresses.put(coin, Wallet.address(walletSeed(r.me), coin));
                    made = true;
                }
            }
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : addressList(r.me)) {
                if (coins.contains(J.s(e.getAsJsonObject(), "coinType"))) {
                    out.add(e);
                }
            }
            return made ? created("ADDRESS_CREATED", J.a(out)) : ok("Success", J.a(out));
        });
        Handler balances = r -> {
            Set<String> coins = coinsOf(r.q("coinType"));
            if (!Wallet.COINS.containsAll(coins)) {
                return refuse(400, "UNKNOWN_COIN");
            }
            List<JsonObject> out = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (String coin : coins) {
                BigDecimal bal = balance(r.me, coin);
                BigDecimal rate = price(coin, now);
                out.add(J.o("coinType", coin, "balance", bal, "currentBalance", bal, "currencyTo", "USD",
                        "exchangeRate", rate, "totalUSD", bal.multiply(rate).setScale(2, RoundingMode.HALF_UP)));
            }
            if (coins.size() > 1) {
                out.add(J.o("coinType", "ADDRESS_CHECKER", "BTC", r.me.addresses.containsKey("BTC"),
                        "ETH", r.me.addresses.containsKey("ETH"), "GLAM", r.me.addresses.containsKey("GLAM")));
            }
            return ok("Success", J.a(out));
        };
        get("wallet/api/v1/wallet/balance", true, balances);
        get("wallet/api/v1/wallet/sync", true, balances);

        // Transfers: fees, estimate, send, history, status.
        post("wallet/api/v1/transaction/get-network-fees", true, r -> {
            Reply bad = checkTransfer(r.me, r.body);
            if (bad != null) {
                return bad;
            }
            String coin = J.s(r.body, "coinType");
            BigDecimal amount = J.dec(J.s(r.body, "amount"));
            boolean internal = ownerOf(coin, J.s(r.body, "toAddress")) != null;
            JsonObject f = J.o("amountValueIn", coin, "feeValueIn", Wallet.feeCoin(coin), "isInternal", internal,
                    "networkGas", "BTC".equals(coin) ? null : String.valueOf(Wallet.gas(coin)), "status", true);
            for (int i = 0; i < 3; i++) {
                BigDecimal fee = internal ? BigDecimal.ZERO : Wallet.fee(coin, i);
                String tier = Character.toUpperCase(FEE_TIERS[i].charAt(0)) + FEE_TIERS[i].substring(1);
                J.put(f, FEE_TIERS[i] + "Fee", fee);
                J.put(f, FEE_TIERS[i] + "Value", amount);
                J.put(f, "canSend" + tier, canPay(r.me, coin, amount, fee));
                J.put(f, "networkPrice" + tier, "BTC".equals(coin) ? null : String.valueOf(Wallet.gasPrice(i)));
            }
            return ok("Success", J.a(f));
        });
        post("wallet/api/v1/transaction/estimate-gas", true, r -> {
            Reply bad = checkTransfer(r.me, r.body);
            if (bad != null) {
                return bad;
            }
            String coin = J.s(r.body, "coinType");
            BigDecimal amount = J.dec(J.s(r.body, "amount"));
            Account owner = ownerOf(coin, J.s(r.body, "toAddress"));
            BigDecimal fee = owner != null ? BigDecimal.ZERO : Wallet.fee(coin, 1);
            if (!canPay(r.me, coin, amount, fee)) {
                return refuse(400, "INSUFFICIENT_BALANCE");
            }
            return ok("Success", J.a(J.o("amount", amount, "coinType", coin, "fee", fee,
                    "finalAmount", Wallet.isToken(coin) ? amount : amount.add(fee),
                    "totalUSD", amount.multiply(price(coin, System.currentTimeMillis())).setScale(2, RoundingMode.HALF_UP),
                    "userName", owner == null ? "" : owner.name(), "toAddress", J.s(r.body, "toAddress"),
                    "isInternal", owner != null, "status", true)));
        });
        post("wallet/api/v1/transaction/send", true, r -> {
            Reply bad = checkTransfer(r.me, r.body);
            if (bad != null) {
                return bad;
            }
            String coin = J.s(r.body, "coinType");
            String to = J.s(r.body, "toAddress");
            BigDecimal amount = J.dec(J.s(r.body, "amount"));
            Account owner = ownerOf(coin, to);
            BigDecimal asked = J.dec(J.s(r.body, "recommendedFee"));
            BigDecimal fee = owner != null ? BigDecimal.ZERO : asked == null ? Wallet.fee(coin, 1) : asked;
            if (owner == null && fee.compareTo(Wallet.fee(coin, 0)) < 0) {
                return refuse(400, "FEE_BELOW_NETWORK_MINIMUM");
            }
            if (!pinOk(r.me, J.s(r.body, "password"))) {
                return pinRefusal(r.me);
            }
            if (!canPay(r.me, coin, amount, fee)) {
                return refuse(400, "INSUFFICIENT_BALANCE");
            }
            credit(r.me, coin, amount.negate());
            credit(r.me, Wallet.feeCoin(coin), fee.negate());
            if (owner != null) {
                credit(owner, coin, amount);
            }
            Wallet.Tx tx = new Wallet.Tx(nextRef(), coin, r.me, r.me.addresses.get(coin), owner,
                    owner != null ? owner.addresses.get(coin) : to, amount, fee, price(coin, System.currentTimeMillis()));
            txs.add(tx);
            String status = tx.status(System.currentTimeMillis());
            return ok("TRANSACTION_SUCCESS", J.a(J.o("amount", amount, "date", J.iso(tx.createdAt), "txnId", tx.txnId,
                    "transactionId", tx.refNumber, "coinType", coin, "toAddress", to, "fee", fee,
                    "userName", owner == null ? "" : owner.name(), "isInternal", tx.internal,
                    "totalUSD", amount.multiply(tx.rate).setScale(2, RoundingMode.HALF_UP),
                    "isProcessed", status.equals("completed"), "status", status)));
        });
        get("wallet/api/v1/transaction/history", true, r -> {
            Set<String> coins = coinsOf(r.q("coinType"));
            LocalDate[] days = new LocalDate[2];
            BigDecimal[] amounts = new BigDecimal[2];
            try {
                String[] d = String.valueOf(r.q("dateRange")).split("\\|");
                String[] a = String.valueOf(r.q("amountRange")).split("\\|");
                for (int i = 0; i < 2; i++) {
                    days[i] = r.q("dateRange") == null ? null : LocalDate.parse(d[i].trim(), java.time.format.DateTimeFormatter.ofPattern("y-M-d"));
                    amounts[i] = r.q("amountRange") == null ? null : new BigDecimal(a[i].replace(",", "").trim());
                }
            } catch (RuntimeException e) {
                return refuse(400, "DATE_RANGE_OR_AMOUNT_RANGE_NOT_FROM|TO");
            }
            String search = r.q("searchString") == null ? null : r.q("searchString").toLowerCase();
            long now = System.currentTimeMillis();
            BigDecimal max = BigDecimal.ZERO;
            List<JsonObject> found = new ArrayList<>();
            List<Wallet.Tx> mine = new ArrayList<>(txs);
            mine.sort(Comparator.comparingLong((Wallet.Tx t) -> t.createdAt).reversed());
            for (Wallet.Tx t : mine) {
                if (t.from != r.me && t.to != r.me || !coins.contains(t.coin)) {
                    continue;
                }
                max = max.max(t.amount);
                LocalDate day = Instant.ofEpochMilli(t.createdAt).atZone(ZoneOffset.UTC).toLocalDate();
                JsonObject v = t.view(r.me, now);
                boolean in = (days[0] == null || !day.isBefore(days[0]) && !day.isAfter(days[1]))
                        && (amounts[0] == null || t.amount.compareTo(amounts[0]) >= 0 && t.amount.compareTo(amounts[1]) <= 0)
                        && (search == null || (t.refNumber + " " + t.txnId + " " + t.fromAddress + " " + t.toAddress + " "
                        + J.plain(t.amount) + " " + J.s(v, "userName")).toLowerCase().contains(search));
                if (in) {
                    found.add(v);
                }
            }
            List<JsonObject> shown = r.q("limit") == null ? found : page(found, num(r.q("pageNo"), 1), num(r.q("limit"), 0));
            return ok("Success", J.a(J.o("transactionHistory", J.a(shown), "maxRangeCount", max)));
        });
        get("wallet/api/v1/transaction/status/{id}", true, r -> {
            for (Wallet.Tx t : txs) {
                if ((t.refNumber.equals(r.p.get("id")) || t.txnId.equals(r.p.get("id"))) && (t.from == r.me || t.to == r.me)) {
                    return ok("Success", J.a(t.view(r.me, System.currentTimeMillis())));
                }
            }
            return refuse(404, "TRANSACTION_NOT_FOUND");
        });
        get("wallet/api/v1/graph", true, r -> {
            String coin = String.valueOf(r.q("coin")).toUpperCase(Locale.ROOT);
            if (!Wallet.isCoin(coin)) {
                return refuse(400, "UNKNOWN_COIN");
            }
            long range = Map.of("day", 1L, "week", 7L, "month", 30L, "quarter", 91L, "year", 365L)
                    .getOrDefault(String.valueOf(r.q("date")).toLowerCase(), 7L) * 86_400_000L;
            long now = System.currentTimeMillis();
            List<JsonObject> points = new ArrayList<>();
            for (Map.Entry<Long, BigDecimal> set : prices.get(coin).tailMap(now - range).entrySet()) {
                points.add(J.o("_id", set.getKey(), "price", set.getValue()));
            }
            BigDecimal current = price(coin, now);
            BigDecimal before = price(coin, now - 86_400_000L);
            BigDecimal high = current.max(before);
            BigDecimal low = current.min(before);
            for (BigDecimal set : prices.get(coin).tailMap(now - 86_400_000L).values()) {
                high = high.max(set);
                low = low.min(set);
            }
            BigDecimal change = current.subtract(before);
            return ok("Success", J.o("coinGraphData", J.a(points), "recentData", J.o("_id", 0, "currentRate", current,
                    "high24h", high, "low24h", low, "usdChange24h", change,
                    "percentChange24h", change.multiply(BigDecimal.valueOf(100)).divide(before, 2, RoundingMode.HALF_UP))));
        });
        get("common/api/v1/config/configs", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String coin : Wallet.COINS) {
                out.add(J.o("coinType", coin, "feeCoin", Wallet.feeCoin(coin), "economyFee", Wallet.fee(coin, 0),
                        "regularFee", Wallet.fee(coin, 1), "priorityFee", Wallet.fee(coin, 2), "internalFee", BigDecimal.ZERO,
                        "exchangeRate", price(coin, System.currentTimeMillis()),
                        "confirmSeconds", Wallet.CONFIRM_MILLIS / 1000, "pinTries", PIN_TRIES));
            }
            return ok("Success", J.a(out));
        });

        // KYC, support, reports, server time.
        post("common/api/v1/kyc", true, r -> {
            String legal = J.s(r.body, "legalName");
            JsonArray docs = r.body.has("kycDocument") && r.body.get("kycDocument").isJsonArray()
                    ? r.body.getAsJsonArray("kycDocument") : new JsonArray();
            if (legal == null || legal.isBlank() || docs.size() == 0) {
                return refuse(400, "LEGAL_NAME_AND_DOCUMENTS_REQUIRED");
            }
            long now = System.currentTimeMillis();
            for (JsonElement d : docs) {
                String url = String.valueOf(J.s(d.getAsJsonObject(), "docUrl"));
                if (media.keySet().stream().noneMatch(url::endsWith)) {
                    return refuse(400, "DOCUMENT_NOT_UPLOADED: " + url);
                }
                d.getAsJsonObject().addProperty("uuid", UUID.randomUUID().toString());
                d.getAsJsonObject().addProperty("updatedAt", J.iso(now));
            }
            // The app reads the KYC record's id and userId as numbers: both are derived from the user's id.
            r.me.kyc = J.o("id", (r.me.id + "/kyc").hashCode() & 0x7fffffff, "uuid", UUID.randomUUID().toString(),
                    "userId", r.me.id.hashCode() & 0x7fffffff,
                    "legalName", legal, "phoneNo", r.me.fullNumber(), "kycStatus", "submitted",
                    "createdAt", J.iso(now), "updatedAt", J.iso(now));
            r.me.settings.addProperty("kycStatus", "submitted");
            JsonObject summary = r.me.kyc.deepCopy();
            r.me.kyc.add("kycDocument", docs);
            return created("KYC_SUBMITTED", J.a(summary));
        });
        get("common/api/v1/kyc", true, r -> ok("Success", J.o("kycData", r.me.kyc)));
        get("common/api/v1/kyc/status", true, r -> ok("Success", J.o("kycStatus", J.s(r.me.settings, "kycStatus"))));
        post("common/api/v1/support", true, r -> {
            if (J.s(r.body, "message") == null || J.s(r.body, "message").isBlank()) {
                return refuse(400, "MESSAGE_REQUIRED");
            }
            JsonObject t = J.o("ticketId", "T" + (tickets.size() + 1), "userId", r.me.id, "email", J.s(r.body, "email"),
                    "subject", J.s(r.body, "subject"), "message", J.s(r.body, "message"), "status", "open",
                    "createdAt", J.iso(System.currentTimeMillis()));
            tickets.add(t);
            log("support request " + t);
            return ok("SUPPORT_REQUEST_SENT", J.a(t));
        });
        post("common/api/v1/support/report", true, r -> {
            String group = J.s(r.body, "groupId");
            String user = J.s(r.body, "reportedTo");
            if (group == null ? byChatName(user) == null : !groups.containsKey(group)) {
                return error(404, 404, "REPORTED_USER_OR_GROUP_NOT_FOUND");
            }
            JsonObject rep = J.o("reportId", "R" + (reports.size() + 1), "by", r.me.chatName, "groupId", group,
                    "reportedTo", user, "createdAt", J.iso(System.currentTimeMillis()));
            reports.add(rep);
            log("report " + rep);
            return json(200, raw("REPORTED", rep));
        });
        get("common/api/v1/support/time", false, r -> json(200, raw("Success", J.o("serverTime", System.currentTimeMillis()))));

        // Contacts: the numbers a user syncs are matched to the users registered here.
        post("users/api/v1/contact-sync/sync-all", true, r -> {
            List<String> numbers = J.list(r.body, "contacts");
            r.me.contacts.addAll(numbers);
            int matched = 0;
            for (String n : r.me.contacts) {
                for (Account u : accounts.values()) {
                    matched += u != r.me && numberMatches(J.digits(n), u) ? 1 : 0;
                }
            }
            return json(200, raw("CONTACTS_SYNCED", J.a(J.o("serverTime", System.currentTimeMillis(),
                    "synced", r.me.contacts.size(), "matched", matched))));
        });
        get("users/api/v1/contact-sync/synced", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String n : r.me.contacts) {
                for (Account u : accounts.values()) {
                    if (u != r.me && numberMatches(J.digits(n), u)) {
                        out.add(contactEntry(r.me, n, u));
                    }
                }
            }
            return json(200, raw("Success", J.a(out)));
        });
        get("chat/api/v1/chat-block/user", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String name : r.me.blocked) {
                Account u = byChatName(name);
                out.add(J.o("userName", name, "userId", u == null ? null : u.id, "phoneNo", u == null ? null : u.fullNumber()));
            }
            return json(200, raw("Success", J.a(out)));
        });
        post("chat/api/v1/chat-block/{state}/user/{userName}", true, r -> {
            Account u = byChatName(r.p.get("userName"));
            if (u == null || u == r.me) {
                return error(404, 404, "USER_NOT_FOUND");
            }
            switch (r.p.get("state").toLowerCase()) {
                case "block":
                    r.me.blocked.add(u.chatName);
                    break;
                case "unblock":
                    r.me.blocked.remove(u.chatName);
                    break;
                default:
                    return error(400, 400, "BLOCK_STATE_MUST_BE_BLOCK_OR_UNBLOCK");
            }
            return json(200, raw(r.p.get("state").toUpperCase() + "ED", J.a(r.me.blocked)));
        });
        post("chat/api/v1/chat/mute-notification", true, r -> {
            String jid = J.s(r.body, "jabberId");
            if (jid == null) {
                return error(400, 400, "JABBER_ID_REQUIRED");
            }
            JsonObject mute = J.o("jabberId", jid, "isMute", Boolean.TRUE.equals(J.b(r.body, "isMute")),
                    "timeDuration", J.s(r.body, "timeDuration"), "since", J.iso(System.currentTimeMillis()));
            r.me.mutes.put(jid, mute);
            return json(200, raw(mute.get("isMute").getAsBoolean() ? "MUTED" : "UNMUTED", mute));
        });

        // Groups, broadcast lists and channels.
        get("chat/api/v1/chat-group/my-group", true, r -> {
            List<JsonObject> mine = groupsOf(r.me, null);
            JsonObject reply = raw("Success", J.a(page(mine, num(r.q("page"), 1), num(r.q("perPage"), 0))));
            reply.addProperty("total", mine.size());
            return json(200, reply);
        });
        get("chat/api/v1/chat-group/my-channel", true, r -> ok("Success", J.a(groupsOf(r.me, "channel"))));
        get("chat/api/v1/chat-group/search-channel", true, r -> {
            String s = String.valueOf(r.q("searchString")).toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (ChatGroup g : groups.values()) {
                if (g.isPublicChannel() && (g.uid + " " + J.s(g.info, "groupName")).toLowerCase().contains(s)) {
                    out.add(g.summaryFor(r.me));
                }
            }
            return ok("Success", J.a(out));
        });
        get("chat/api/v1/chat-group/validate-channel/{id}", true, r -> {
            boolean taken = false;
            for (ChatGroup g : groups.values()) {
                taken |= g.uid.equalsIgnoreCase(r.p.get("id")) || r.p.get("id").equalsIgnoreCase(J.s(g.info, "groupName"));
            }
            return ok("Success", J.a(J.o("isAvailable", !taken)));
        });
        post("chat/api/v1/chat-group/group", true, r -> {
            String uid = J.s(r.body, "groupUId");
            if (uid == null || uid.isBlank()) {
                return refuse(400, "GROUP_UID_REQUIRED");
            }
            if (groups.containsKey(uid)) {
                return refuse(409, "GROUP_EXISTS");
            }
            String type = String.valueOf(J.s(r.body, "groupType")).toLowerCase();
            ChatGroup g = new ChatGroup(uid, Set.of("group", "broadcast", "channel").contains(type) ? type : "group", r.me);
            if (J.s(r.body, "groupName") == null && J.s(r.body, "title") != null) {
                g.info.addProperty("groupName", J.s(r.body, "title"));
            }
            applyGroupInfo(g, r.body, true);
            addMembers(g, J.list(r.body, "users"));
            groups.put(uid, g);
            return created("GROUP_CREATED", g.summaryFor(r.me));
        });
        get("chat/api/v1/chat-group/group/{gid}", true, r -> {
            ChatGroup g = group(r);
            return g == null || !g.members.containsKey(r.me) && !g.isPublicChannel()
                    ? error(404, 404, "GROUP_NOT_FOUND") : ok("Success", g.infoFor(r.me));
        });
        get("chat/api/v1/chat-group/group/{gid}/members", true, r -> {
            ChatGroup g = group(r);
            return g == null || !g.members.containsKey(r.me) && !g.isPublicChannel() ? error(404, 404, "GROUP_NOT_FOUND")
                    : ok("Success", members(g, num(r.q("page"), 1), num(r.q("perPage"), 0)));
        });
        put("chat/api/v1/chat-group/owner/group/{gid}", true, r -> {
            ChatGroup g = group(r);
            if (g == null || !g.isAdmin(r.me)) {
                return error(403, 403, "NOT_A_GROUP_ADMIN");
            }
            if (Boolean.TRUE.equals(J.b(r.body, "isDeleted"))) {
                if (g.owner != r.me) {
                    return error(403, 403, "ONLY_THE_OWNER_DELETES");
                }
                groups.remove(g.uid);
                return json(200, raw("GROUP_DELETED", J.o("groupUId", g.uid)));
            }
            applyGroupInfo(g, r.body, true);
            return json(200, raw("GROUP_UPDATED", g.summaryFor(r.me)));
        });
        put("chat/api/v1/chat-group/group/{gid}", true, r -> {
            ChatGroup g = group(r);
            if (g == null || !g.members.containsKey(r.me)) {
                return error(404, 404, "GROUP_NOT_FOUND");
            }
            if (!g.isAdmin(r.me) && g.info.get("applicationRequired").getAsBoolean()) {
                return error(403, 403, "ONLY_ADMINS_EDIT_THIS_GROUP");
            }
            applyGroupInfo(g, r.body, g.isAdmin(r.me));
            return json(200, raw("GROUP_UPDATED", g.summaryFor(r.me)));
        });
        put("chat/api/v1/chat-group/group/{gid}/my-info", true, r -> {
            ChatGroup g = group(r);
            if (g == null || !g.members.containsKey(r.me)) {
                return error(404, 404, "GROUP_NOT_FOUND");
            }
            g.members.get(r.me).mute = Boolean.TRUE.equals(J.b(r.body, "isMute"));
            return json(200, raw("MEMBER_INFO_UPDATED", g.member(r.me)));
        });
        put("chat/api/v1/chat-group/owner/group/{gid}/user/{userName}", true, r -> {
            ChatGroup g = group(r);
            Account u = byChatName(r.p.get("userName"));
            if (g == null || !g.isAdmin(r.me)) {
                return error(403, 403, "NOT_A_GROUP_ADMIN");
            }
            if (u == null || !g.members.containsKey(u) || u == g.owner) {
                return error(400, 400, "NOT_A_MEMBER_OR_OWNER");
            }
            g.members.get(u).admin = Boolean.TRUE.equals(J.b(r.body, "isAdmin"));
            return json(200, raw("MEMBER_UPDATED", g.member(u)));
        });
        Handler add = r -> {
            ChatGroup g = group(r);
            if (g == null || !g.isAdmin(r.me)) {
                return error(403, 403, "NOT_A_GROUP_ADMIN");
            }
            List<String> asked = J.list(r.body, "users");
            List<String> added = addMembers(g, asked);
            return json(201, J.o("status", true, "code", 201, "message", "MEMBERS_ADDED",
                    "result", J.o("added", J.a(added), "membersCount", g.members.size())));
        };
        post("chat/api/v1/chat-group/admin/group/{gid}/user", true, add);
        // The invite link: its holder joins by itself (no admin needed); others are added by admins.
        post("chat/api/v1/chat-group/admin/group/{gid}/invite", true, r -> {
            ChatGroup g = group(r);
            if (g != null && J.list(r.body, "users").equals(List.of(r.me.chatName)) && !g.members.containsKey(r.me)) {
                g.members.put(r.me, new ChatGroup.Member());
                return json(201, J.o("status", true, "code", 201, "message", "JOINED_BY_LINK",
                        "result", J.o("added", J.a(List.of(r.me.chatName)), "membersCount", g.members.size())));
            }
            return add.handle(r);
        });
        delete("chat/api/v1/chat-group/admin/group/{gid}/user/{userName}", true, r -> {
            ChatGroup g = group(r);
            Account u = byChatName(r.p.get("userName"));
            if (g == null || u == null || !g.members.containsKey(u)) {
                return error(404, 404, "NOT_A_MEMBER");
            }
            if (u != r.me && !g.isAdmin(r.me) || u == g.owner) {
                return error(403, 403, u == g.owner ? "OWNER_CANNOT_BE_REMOVED" : "NOT_A_GROUP_ADMIN");
            }
            g.members.remove(u);
            return json(200, raw("MEMBER_REMOVED", J.o("userName", u.chatName, "membersCount", g.members.size())));
        });
        post("chat/api/v1/chat-group/delete-broadcast", true, r -> {
            List<String> deleted = new ArrayList<>();
            for (String uid : J.list(r.body, "groupUId")) {
                ChatGroup g = groups.get(uid);
                if (g != null && "broadcast".equals(g.type) && g.owner == r.me) {
                    groups.remove(uid);
                    deleted.add(uid);
                }
            }
            return deleted.isEmpty() ? refuse(404, "NO_BROADCAST_OF_YOURS_FOUND") : ok("BROADCAST_DELETED", J.a(deleted));
        });
        get("chat/api/v1/chat-view/{gid}", true, r -> {
            Set<String> seen = views.computeIfAbsent(r.p.get("gid") + "|" + r.q("type"), k -> new HashSet<>());
            seen.add(r.me.id);
            return ok("Success", J.a(J.o("groupUId", r.p.get("gid"), "type", r.q("type"), "views", seen.size())));
        });

        // Privacy.
        get("chat/api/v1/privacy/get-settings", true, r -> ok("Success", J.a(r.me.privacy.deepCopy())));
        post("chat/api/v1/privacy/check-contact-privacy", true, r -> {
            for (Account u : accounts.values()) {
                if (u != r.me && numberMatches(J.digits(J.s(r.body, "contactPhoneNo")), u)) {
                    JsonObject p = u.privacy.deepCopy();
                    p.addProperty("contactPhoneNo", J.s(r.body, "contactPhoneNo"));
                    p.addProperty("userName", u.chatName);
                    for (String k : new String[]{"onlineDisplay", "lastSeen", "profilePic", "statusMsg"}) {
                        p.addProperty(k + "Visible", u.shows(k, r.me));
                    }
                    p.addProperty("readReceipts", u.privacy.get("readReceipts").getAsBoolean()
                            && r.me.privacy.get("readReceipts").getAsBoolean());
                    return ok("Success", J.a(p));
                }
            }
            return refuse(404, "CONTACT_NOT_FOUND");
        });
        post("chat/api/v1/privacy/{kind}", true, r -> {
            String key = PRIVACY_KEYS.get(r.p.get("kind"));
            JsonElement value = r.body.get(key != null && key.equals("readReceipts") ? "privacyBoolean" : "privacy");
            if (key == null || value == null || value.isJsonNull()) {
                return refuse(400, "PRIVACY_VALUE_REQUIRED");
            }
            r.me.privacy.add(key, value);
            return ok("PRIVACY_UPDATED", J.a(r.me.privacy.deepCopy()));
        });

        // Status messages.
        get("chat/api/v1/status-message/list", true, r -> ok("Success", J.a(r.me.statusMessages)));
        post("chat/api/v1/status-message/changeStatusMsgLang", true, r -> {
            if (!numberMatches(J.digits(J.s(r.body, "countryCode")) + J.digits(J.s(r.body, "phoneNo")), r.me)) {
                return refuse(403, "NOT_YOUR_NUMBER");
            }
            r.me.statusLanguage = String.valueOf(J.s(r.body, "language"));
            return ok("LANGUAGE_CHANGED", J.o("language", r.me.statusLanguage));
        });
        post("chat/api/v1/status-message", true, r -> {
            String text = J.s(r.body, "message");
            if (text == null || text.isBlank()) {
                return refuse(400, "MESSAGE_REQUIRED");
            }
            boolean active = Boolean.TRUE.equals(J.b(r.body, "isActive"));
            if (active) {
                r.me.statusMessages.forEach(m -> m.addProperty("isActive", false));
            }
            long now = System.currentTimeMillis();
            JsonObject added = J.o("id", UUID.randomUUID().toString(), "type", "custom", "message", text,
                    "isActive", active, "userId", r.me.id, "createdAt", J.iso(now), "updatedAt", J.iso(now), "v", 0);
            r.me.statusMessages.add(added);
            // The app takes the first entry of the answer as the status just added.
            return created("STATUS_MESSAGE_ADDED", J.a(added));
        });
        put("chat/api/v1/status-message/{id}", true, r -> {
            for (JsonObject m : r.me.statusMessages) {
                if (J.s(m, "id").equals(r.p.get("id"))) {
                    if (Boolean.TRUE.equals(J.b(r.body, "isActive"))) {
                        r.me.statusMessages.forEach(o -> o.addProperty("isActive", o == m));
                    }
                    J.put(m, "message", J.s(r.body, "message"));
                    m.addProperty("updatedAt", J.iso(System.currentTimeMillis()));
                    return ok("STATUS_MESSAGE_UPDATED", J.a(r.me.statusMessages));
                }
            }
            return refuse(404, "STATUS_MESSAGE_NOT_FOUND");
        });
        delete("chat/api/v1/status-message/{id}", true, r -> {
            if (!r.me.statusMessages.removeIf(m -> J.s(m, "id").equals(r.p.get("id")))) {
                return refuse(404, "STATUS_MESSAGE_NOT_FOUND");
            }
            if (r.me.activeStatus() == null && !r.me.statusMessages.isEmpty()) {
                r.me.statusMessages.get(0).addProperty("isActive", true);
            }
            return ok("STATUS_MESSAGE_DELETED", J.a(r.me.statusMessages));
        });

        // Translation: no translation service can run here, so the text comes back as given.
        post("transform/translate", false, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray()) {
                JsonObject t = e.getAsJsonObject();
                out.add(J.a(J.o("id", t.get("id"), "src", J.s(t, "src"), "tgt", J.s(t, "src"), "translated", false)));
            }
            return json(200, out);
        });

        // Cognito Identity's JSON 1.1 calls (on the HTTPS listener, named by X-Amz-Target).
        post("", false, r -> {
            JsonObject answer = r.target == null ? null : cognito.call(r.target, r.body);
            return answer == null ? null
                    : new Reply(answer.has("__type") ? 400 : 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/x-amz-json-1.1");
        });

        // S3 path-style requests of the AWS S3 client (setting s3_endpoint) to a bucket (a name with a
        // dot, as the code's buckets have): objects are found by key.
        delete("{bucket}/{*key}", false, r -> {
            if (!r.p.get("bucket").contains(".")) {
                return null;
            }
            media.remove(r.p.get("key"));
            return new Reply(204, new byte[0], "application/xml");
        });
        get("{bucket}/{*key}", false, r -> r.p.get("bucket").contains(".") ? getObject.handle(r) : null);
    }
}
