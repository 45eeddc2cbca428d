// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: start, routing, tokens and errors.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working stand-in of the app's server: HTTP on 127.0.0.1 (JDK httpserver, fastjson) and
 * an MQTT broker, all state in memory, seeded from one data file. Start it with
 * {@link #start(int, int)} (0 = any free port) or from the command line:
 * {@code java server.StandInServer [httpPort] [mqttPort] [seed.json]}.
 */
public class StandInServer {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        final boolean open;

        Route(String method, String regex, Handler handler, boolean open) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
            this.open = open;
        }
    }

    /** A token grant. */
    static class Grant {
        int personId;
        String access, refresh, mqttPassword, device, client;
        /** The device id the client named in its login's ext_param; its logout ends the session by it. */
        String deviceId;
        long expiresAt;
    }

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final long TOKEN_SECONDS = 7200;

    final Store store;
    final Push push = new Push();
    private final List<Route> routes = new ArrayList<>();
    final Map<String, Grant> grants = new ConcurrentHashMap<>();
    /** The last SMS / e-mail / captcha code sent, by phone, login name or captcha key. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    private HttpServer http;
    final AccountApi account;
    final ContactApi contacts;
    final ChatApi chat;
    final CircleApi circle;
    final AppApi apps;
    final FileApi files;
    final MiscApi misc;
    final MailApi mail;

    public StandInServer(String seedJson) {
        store = new Store(seedJson);
        account = new AccountApi(this);
        contacts = new ContactApi(this);
        chat = new ChatApi(this);
        circle = new CircleApi(this);
        apps = new AppApi(this);
        files = new FileApi(this);
        misc = new MiscApi(this);
        mail = new MailApi(this);
    }

    /** Starts with the data file at {@link #DEFAULT_SEED} (relative to the project root). */
    public static StandInServer start(int httpPort, int mqttPort) throws IOException {
        return start(httpPort, mqttPort, DEFAULT_SEED);
    }

    public static StandInServer start(int httpPort, int mqttPort, String seedFile) throws IOException {
        String seed;
        File f = new File(seedFile);
        if (f.isFile()) {
            seed = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
                if (in == null) throw new IOException("no seed file " + seedFile);
                seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        StandInServer s = new StandInServer(seed);
        s.listen(httpPort, mqttPort);
        return s;
    }

    void listen(int httpPort, int mqttPort) throws IOException {
        push.start(mqttPort);
        misc.sendSeededMessages();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("listening on " + getHttpUrl() + ", MQTT on " + getMqttUrl());
    }

    /**
     * Sets up the mail servers of a mail domain, as the company's admin does: protocol 1 = IMAP,
     * 2 = POP3; ssl 0 = none, 1 = SSL/TLS, 2 = STARTTLS.
     */
    public void setMailServer(String domain, int protocol, String host, int port, int ssl, String smtpHost, int smtpPort, int smtpSsl) {
        mail.setServer(domain, protocol, host, port, ssl, smtpHost, smtpPort, smtpSsl);
    }

    /**
     * Stores a file as if the person had uploaded it; answers its download path (e.g.
     * "/api/v1/uploaded_files/7/download", relative to {@link #getHttpUrl()}).
     */
    public String putFile(int ownerId, String name, String contentType, byte[] bytes) {
        return files.store(ownerId, name, contentType, bytes).getString("download_url");
    }

    public void stop() {
        if (http != null) http.stop(0);
        push.stop();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getMqttPort() {
        return push.port();
    }

    /** The server host the app is pointed at, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String getHttpUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getMqttUrl() {
        return "tcp://127.0.0.1:" + getMqttPort();
    }

    /** The last code sent to a phone number or a login name (SMS or e-mail), or for a captcha key. */
    public String lastCode(String phoneOrLogin) {
        return codes.get(phoneOrLogin);
    }

    /**
     * Wipes a device, as the company's administrator does for a lost phone: its sessions end and a
     * login from it is refused with a dialog (the device uuid the app sends; null for an app that
     * sends none).
     */
    public void wipeDevice(String deviceUuid) {
        synchronized (store) {
            account.wipe(deviceUuid);
        }
    }

    /** Dates a circle post and its last update back by the given time, as if it was written then. */
    public void backdateCirclePost(int id, Duration ago) {
        synchronized (store) {
            circle.backdate(id, ago.toMillis());
        }
    }

    /** Lets every access token lapse, as time would (refresh tokens stay good). */
    public void expireAccessTokens() {
        for (Grant g : grants.values()) g.expiresAt = 0;
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    /** Records a code sent to each of the given addresses and logs it (there is no SMS gateway). */
    String sendCode(String why, String... to) {
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        for (String t : to) if (t != null) codes.put(t, code);
        log("code " + code + " (" + why + ") for " + String.join(", ", java.util.Arrays.stream(to).filter(java.util.Objects::nonNull).toArray(String[]::new)));
        return code;
    }

    /** Checks a code sent to the address, which is used up when right; a 400 error when wrong. */
    void checkCode(String to, String code) {
        if (code == null || to == null || !code.trim().equals(codes.get(to))) throw new Req.ApiError(400, "wrong verification code");
        codes.remove(to);
    }

    void route(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, h, false));
    }

    /** A route that needs no token. */
    void open(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, h, true));
    }

    Grant grant(int personId, String device) {
        Grant g = new Grant();
        g.personId = personId;
        g.device = device;
        g.access = Store.randomHex(20);
        g.refresh = Store.randomHex(20);
        g.mqttPassword = Store.randomHex(12);
        g.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        grants.put(g.access, g);
        push.passwords.put(g.mqttPassword, String.valueOf(Store.accountIdOf(personId)));
        return g;
    }

    void revoke(Grant g) {
        grants.remove(g.access);
        push.passwords.remove(g.mqttPassword);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        Req r = null;
        try {
            r = new Req(ex);
            out = dispatch(r);
        } catch (Req.ApiError e) {
            if (r != null) r.status = e.status;
            out = e.codeForm ? Store.obj("code", e.status, "msg", e.getMessage())
                    : Store.obj("errors", Store.obj("message", e.getMessage(), "status_code", String.valueOf(e.status), "show_in_dialog", e.dialog));
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            if (r != null) r.status = 500;
            out = Store.obj("errors", Store.obj("message", String.valueOf(e.getMessage()), "status_code", "500", "show_in_dialog", false));
        }
        int status = r == null ? 500 : r.status;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = r.outHeaders.getOrDefault("Content-Type", "application/octet-stream");
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = JSON.toJSONString(out == null ? new JSONObject() : out, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (r != null) for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method) && !("HEAD".equals(r.method) && "GET".equals(route.method))) continue;
            r.m = m;
            if (!route.open) authenticate(r);
            synchronized (store) {
                return route.handler.handle(r);
            }
        }
        throw new Req.ApiError(pathKnown ? 405 : 404, (pathKnown ? "method not allowed: " : "no such path: ") + r.method + " " + r.path);
    }

    private void authenticate(Req r) {
        String auth = r.header("Authorization");
        Grant g = auth != null && auth.startsWith("Bearer ") ? grants.get(auth.substring(7).trim()) : null;
        if (g == null || g.expiresAt < System.currentTimeMillis()) throw new Req.ApiError(401, "token invalid or expired");
        r.token = g.access;
        r.me = store.person(g.personId);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        StandInServer s = start(httpPort, mqttPort, args.length > 2 ? args[2] : DEFAULT_SEED);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
