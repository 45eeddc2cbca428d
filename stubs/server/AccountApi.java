// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: login, codes, tokens, registration, the current user and devices.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static server.Store.obj;

/**
 * The login flow (account checks, SMS codes, password and code grants, refresh), password change
 * and reset, registration, the current user with its identities, devices and user settings.
 * A login of the phone app on another device, or a password change, ends the older sessions; a
 * wiped device is refused. Grants carry no licensed_modules or license_meta: the company has no
 * licences.
 */
class AccountApi {
    private final StandInServer s;
    private final Store st;
    /** Devices a person has confirmed with a code: person id -> device uuids. */
    private final Map<Integer, Set<String>> knownDevices = new HashMap<>();
    /** Devices seen at token grants: id -> device record. */
    private final Map<Integer, JSONObject> devices = new LinkedHashMap<>();
    /** Phones / logins whose code was validated for a password reset or registration. */
    private final Set<String> verified = new HashSet<>();
    private final Map<Integer, JSONObject> workingStates = new HashMap<>();
    /** Web-app single sign-on: refresh token -> person. */
    private final Map<String, Integer> ssoRefresh = new HashMap<>();
    /** Sessions the server ended, by refresh token: why (a refresh of one is refused with it). */
    private final Map<String, String> ended = new HashMap<>();
    /** Devices the administrator wiped, by uuid: a login or refresh from one is refused in a dialog. */
    private final Set<String> wiped = new HashSet<>();
    static final String WIPED = "This device was wiped by the administrator",
            LOGGED_IN_ELSEWHERE = "You were logged out: your account logged in on another device",
            PASSWORD_CHANGED = "You were logged out: your password was changed";

    AccountApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        s.open("POST", "/api/v1/users/check/current_account", this::currentAccount);
        s.open("POST", "/api/v1/users/check/device", r -> obj("known_device", isKnownDevice(account(r.need("login_name")), r.p("device_uuid"))));
        s.open("POST", "/api/v1/users/check/account_accessible", r -> {
            JSONObject p = st.byLogin(r.need("login_name"));
            return obj("accessible", p != null && st.checkPassword(p, Crypto.open(r.need("nonce"), r.need("password"))));
        });
        s.open("GET", "/api/v2/jsb/gateway/(gatewayLogin|getNetwork)", r -> obj("flag", st.byLogin(r.p("loginName")) != null));
        s.open("POST", "/api/v2/jsb/gateway/validate", r -> {
            JSONObject p = account(r.need("login_name"));
            s.checkCode(p.getString("login_name"), r.p("auth_code"));
            verified.add(p.getString("login_name"));
            return obj("status", 200);
        });
        s.open("POST", "/api/v1/auth_code/send/(first_login|first_device)", r -> sendLoginCode(account(r.need("login_name")), r.m.group(1)));
        s.open("POST", "/api/v1/auth_code/send/forget_password", r ->
                sendLoginCode(account(Crypto.open(r.need("nonce"), r.need("login_name"))), "forget_password"));
        s.open("POST", "/api/v1/auth_code/validate/(first_login|first_device)", r -> {
            JSONObject p = account(r.need("login_name"));
            s.checkCode(p.getString("login_name"), r.p("auth_code"));
            knownDevices.computeIfAbsent(p.getIntValue("id"), k -> new HashSet<>()).add(r.p("device_uuid", "-"));
            verified.add(p.getString("login_name"));
            return obj("status", 200);
        });
        s.open("POST", "/api/v1/auth_code/validate/forget_password", r -> {
            JSONObject p = account(r.need("login_name"));
            String phone = Crypto.open(r.need("phone_nonce"), r.need("phone"));
            if (!phone.equals(st.phones.get(p.getIntValue("id")))) throw new Req.ApiError(400, "phone number does not match the account");
            s.checkCode(p.getString("login_name"), r.p("auth_code"));
            verified.add(p.getString("login_name"));
            return obj("status", 200);
        });
        s.open("POST", "/api/v1/password/reset", this::passwordReset);
        s.open("POST", "/oauth2/token", this::token);
        s.open("POST", "/api/v1/auth_code/sms", r -> {
            JSONObject p = byPhone(Crypto.open(r.need("nonce"), r.need("phone")));
            s.sendCode("sms login", st.phones.get(p.getIntValue("id")));
            return obj("status", 200, "desc", "code sent to " + masked(st.phones.get(p.getIntValue("id"))));
        });
        s.open("GET", "/api/v1/sms/([^/]+)", r -> {
            JSONObject p = byPhone(r.gs(1));
            s.sendCode("sms login", st.phones.get(p.getIntValue("id")));
            return obj("message", "code sent to " + masked(r.gs(1)));
        });
        s.open("POST", "/oauth2/token/sms", r -> {
            String nonce = r.need("nonce");
            String phone = Crypto.open(nonce, r.need("phone"));
            JSONObject p = byPhone(phone);
            s.checkCode(phone, Crypto.open(nonce, r.need("auth_code")));
            return tokens(s.grant(p.getIntValue("id"), r.p("device_uuid")));
        });
        // registration and forgotten password by phone (client.regist)
        s.open("GET", "/api/v1/captcha", this::captcha);
        s.open("GET", "/captcha/create", this::captcha);
        s.open("GET", "/captcha/([0-9a-f]+)\\.png", this::captchaImage);
        s.open("POST", "/api/v1/(registers|forget_password)/send_auth_code", r -> {
            String to = r.p("phone", r.p("username", r.p("email")));
            if (to == null) throw new Req.ApiError(400, "missing phone");
            if (r.p("captcha_hash", r.p("hash")) != null) s.checkCode(r.p("captcha_hash", r.p("hash")), r.p("graphic_code", r.p("captcha")));
            boolean taken = st.byPhone(to) != null || st.byLogin(to) != null || emailTaken(to);
            if ("registers".equals(r.m.group(1)) && taken) throw new Req.ApiError(400, to + " is already registered");
            if ("forget_password".equals(r.m.group(1)) && !taken) throw new Req.ApiError(404, to + " is not registered");
            s.sendCode(r.m.group(1), to);
            return obj("status", 200, "desc", "code sent to " + masked(to));
        });
        s.open("POST", "/api/v1/(registers|forget_password)/validate_auth_code", r -> {
            String to = r.p("phone", r.p("username", r.p("email")));
            s.checkCode(to, r.p("auth_code", r.p("code")));
            verified.add(to);
            return obj("status", 200);
        });
        s.open("GET", "/api/v1/registers/check_account", r -> obj("exists", st.byPhone(r.p("phone")) != null || st.byLogin(r.p("phone")) != null));
        s.open("GET", "/api/v1/registers/check_email", r -> obj("exists", emailTaken(r.p("email"))));
        s.open("POST", "/api/v1/registers/check_password", r -> {
            checkStrength(password(r, "password"));
            return obj("status", 200);
        });
        s.open("GET", "/api/v1/registers/columns", r -> obj("columns", st.registerColumns));
        s.open("POST", "/api/v1/registers", this::register);
        s.open("POST", "/api/v1/forget_password/reset", r -> {
            String phone = r.need("phone");
            JSONObject p = st.byPhone(phone) != null ? st.byPhone(phone) : account(phone);
            if (!verified.remove(phone)) throw new Req.ApiError(403, "verify the code first");
            String pwd = password(r, "password");
            if (r.p("password_confirmation") != null && !pwd.equals(password(r, "password_confirmation")))
                throw new Req.ApiError(400, "passwords do not match");
            checkStrength(pwd);
            st.setPassword(p, pwd);
            return obj("status", 200);
        });
        s.open("GET", "/api/v1/noauth/ping", r -> obj("status", 200));

        s.route("GET", "/api/v1/ping", r -> obj("status", 200));
        s.route("GET", "/api/v1/users/current", r -> userAnswer(r.me));
        s.route("GET", "/api/v1/sso/refresh", r -> {
            Integer who = ssoRefresh.remove(r.need("refreshToken"));
            if (who == null || who != r.myId()) throw new Req.ApiError(401, "invalid refresh token");
            JSONObject[] t = ssoTokens(who);
            return obj("data", obj("accessToken", t[0].getString("value"), "refreshToken", t[1].getString("value"), "expiresIn", StandInServer.TOKEN_SECONDS));
        });
        s.route("DELETE", "/api/v1/sessions/([^/]+)", r -> {
            if (!r.gs(1).equals(s.grants.get(r.token).deviceId)) throw new Req.ApiError(404, "no session of device " + r.gs(1));
            s.revoke(s.grants.get(r.token));
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/users/current/password", r -> {
            String nonce = r.need("nonce");
            if (!st.checkPassword(r.me, Crypto.open(nonce, r.need("current_pwd")))) throw new Req.ApiError(400, "wrong password");
            String pwd = Crypto.open(nonce, r.need("new_pwd"));
            checkStrength(pwd);
            st.setPassword(r.me, pwd);
            endSessions(r.myId(), g -> !g.access.equals(r.token), PASSWORD_CHANGED);
            return obj("status", 200);
        });
        s.route("PUT", "/api/v1/users/(\\d+)", this::saveAccountInfo);
        s.route("POST", "/api/v1/users/current/avatar", r -> {
            JSONObject f = s.files.file(r.i("uploaded_file_id", 0));
            r.me.put("avatar_url", f.getString("download_url"));
            userChanged(r.me, "avatar_url");
            return new JSONArray(List.of(obj("normal_url", f.getString("download_url"), "large_url", f.getString("download_url"))));
        });
        s.route("POST", "/api/v1/users/current/workcircle_background", r -> {
            JSONObject f = s.files.file(r.i("uploaded_file_id", 0));
            r.me.put("workcircle_background_url", f.getString("download_url"));
            return new JSONArray(List.of(obj("large_url", f.getString("download_url"))));
        });
        s.route("POST", "/api/v1/users/current/preference", r -> {
            if (r.p("mute_if_desktop_login") != null) r.me.put("mute_if_desktop_login", r.b("mute_if_desktop_login"));
            if (r.p("disturb_mode") != null) r.me.put("disturb_mode", r.i("disturb_mode", 0)); // 0 off, 1 all day, 2 at night
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/desktop/logout", r -> obj("status", 200));
        s.route("GET", "/api/v1/tab_bar", r -> obj("code", 200, "data", new JSONObject()));
        s.route("GET", "/api/v1/tunnel/white_list", r -> obj("tunnel_white_list", new JSONArray()));
        s.route("POST", "/api/v1/push/registry", r -> obj("status", 200));
        s.route("DELETE", "/api/v1/push/registry", r -> obj("status", 200));
        StandInServer.Handler userIp = r -> obj("data", obj("user_ip", r.ex.getRemoteAddress().getAddress().getHostAddress()));
        s.route("GET", "/api/v1/users/ip", userIp);
        s.route("GET", "/api/v1/users/current/ip", userIp);
        s.route("POST", "/api/v1/devices", r -> device(r, r.need("device_uuid")));
        s.route("GET", "/api/v1/devices", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : devices.values()) if (d.getIntValue("user_id") == r.myId()) out.add(d);
            return out;
        });
        s.route("PUT", "/api/v1/devices/(\\d+)", r -> {
            JSONObject d = myDevice(r);
            d.put("device_name", r.need("device_name"));
            return d;
        });
        s.route("DELETE", "/api/v1/devices/(\\d+)", r -> {
            JSONObject d = myDevice(r);
            devices.remove(d.getIntValue("id"));
            for (StandInServer.Grant g : new ArrayList<>(s.grants.values()))
                if (g.personId == r.myId() && d.getString("device_uuid").equals(g.device)) s.revoke(g);
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/user_states", r -> new JSONArray(List.of(state("online", "Online"), state("busy", "Busy"),
                state("meeting", "In a meeting"), state("away", "Away"))));
        s.route("GET", "/api/v1/user_states/current", r -> workingStates.getOrDefault(r.myId(), state("online", "Online")));
        s.route("POST", "/api/v1/user_states/current", r -> {
            JSONObject w = state(r.need("code"), r.p("code"));
            w.put("auto_reply", r.b("auto_reply"));
            w.put("reply_content", r.p("reply_content"));
            w.put("deadline", r.p("deadline"));
            w.put("is_actived", r.p("is_actived") == null || r.b("is_actived"));
            workingStates.put(r.myId(), w);
            r.me.put("user_state", w);
            return w;
        });
    }

    private static JSONObject state(String code, String name) {
        return obj("code", code, "name", name, "icon_url", "/images/user_states/" + code + ".png");
    }

    private JSONObject myDevice(Req r) {
        JSONObject d = devices.get(r.g(1));
        if (d == null || d.getIntValue("user_id") != r.myId()) throw new Req.ApiError(404, "no such device");
        return d;
    }

    private JSONObject device(Req r, String uuid) {
        for (JSONObject d : devices.values())
            if (d.getIntValue("user_id") == r.myId() && uuid.equals(d.getString("device_uuid"))) {
                d.put("last_login_at", Store.now());
                if (r.p("os_version") != null) d.put("device_os_version", r.p("os_version"));
                if (r.p("app_version") != null) d.put("app_version", r.p("app_version"));
                return d;
            }
        int id = st.nextId.incrementAndGet();
        JSONObject d = obj("id", id, "user_id", r.myId(), "device_uuid", uuid, "device_name", r.p("device_name", r.p("device_model", "Android")),
                "device_type", "android", "device_os_version", r.p("os_version"), "app_version", r.p("app_version"), "app_client_type", 1,
                "created_at", Store.now(), "last_login_at", Store.now());
        devices.put(id, d);
        return d;
    }

    private JSONObject account(String login) {
        JSONObject p = st.byLogin(login);
        if (p == null) p = st.byPhone(login);
        if (p == null) throw new Req.ApiError(404, "account " + login + " does not exist");
        return p;
    }

    private JSONObject byPhone(String phone) {
        JSONObject p = st.byPhone(phone);
        if (p == null) throw new Req.ApiError(404, "no account has the phone number " + phone);
        return p;
    }

    private boolean emailTaken(String email) {
        if (email == null) return false;
        for (JSONObject p : st.people.values()) if (email.equalsIgnoreCase(p.getString("email"))) return true;
        return false;
    }

    private boolean isKnownDevice(JSONObject p, String device) {
        return device != null && knownDevices.getOrDefault(p.getIntValue("id"), new HashSet<>()).contains(device);
    }

    private static String masked(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A password parameter, sealed under "nonce" when the request carries one. */
    private static String password(Req r, String name) {
        String v = r.need(name);
        return r.p("nonce") != null ? Crypto.open(r.p("nonce"), v) : v;
    }

    private static void checkStrength(String pwd) {
        if (pwd.length() < 8 || !pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*[0-9].*"))
            throw new Req.ApiError(400, "the password needs at least 8 characters with letters and digits");
    }

    private Object currentAccount(Req r) {
        JSONObject p = account(r.need("login_name"));
        String nonce = Store.randomHex(16);
        return obj("first_login_in_sys", st.firstLogin.get(p.getIntValue("id")), "nonce", nonce,
                "phone", Crypto.sealForClient(nonce, st.phones.get(p.getIntValue("id"))), "login_name", p.getString("login_name"));
    }

    private Object sendLoginCode(JSONObject p, String why) {
        String phone = st.phones.get(p.getIntValue("id"));
        s.sendCode(why, p.getString("login_name"), phone);
        return obj("status", 200, "desc", "code sent to " + masked(phone));
    }

    private Object passwordReset(Req r) {
        JSONObject p = account(r.need("login_name"));
        String login = p.getString("login_name");
        if (!verified.remove(login)) s.checkCode(login, r.p("auth_code"));
        String pwd = password(r, "password");
        checkStrength(pwd);
        st.setPassword(p, pwd);
        st.firstLogin.put(p.getIntValue("id"), false);
        JSONObject out = tokens(s.grant(p.getIntValue("id"), r.p("device_uuid")));
        out.put("status", 200);
        return out;
    }

    private Object register(Req r) {
        String phone = r.need("phone");
        if (st.byPhone(phone) != null || st.byLogin(phone) != null) throw new Req.ApiError(400, phone + " is already registered");
        if (!verified.remove(phone)) s.checkCode(phone, r.p("auth_code", r.p("code")));
        String pwd = password(r, "password");
        if (r.p("password_confirmation") != null && !pwd.equals(password(r, "password_confirmation")))
            throw new Req.ApiError(400, "passwords do not match");
        checkStrength(pwd);
        int root = st.depts.keySet().iterator().next();
        JSONObject p = st.addPerson(0, phone, pwd, phone, r.p("name", phone), root, "", r.p("email"));
        for (Object c : st.registerColumns) { // the attributes the registration asked for
            String column = ((JSONObject) c).getString("column");
            if (r.p(column) != null) p.put(column, r.p(column));
        }
        for (JSONObject other : st.people.values()) if (other != p) s.push.sync(other, ContactApi.userSync(p, "add"));
        return Store.pick(p, "id", "account_id", "login_name", "name");
    }

    private Object captcha(Req r) {
        String hash = Store.randomHex(8);
        String code = String.format("%04d", Store.RANDOM.nextInt(10000));
        s.codes.put(hash, code);
        StandInServer.log("captcha " + hash + " = " + code);
        return obj("hash", hash, "image_url", "/captcha/" + hash + ".png");
    }

    /** Digits 0-9 in a 3x5 pixel font, one row of bits per number. */
    private static final int[][] FONT = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private Object captchaImage(Req r) throws Exception {
        String code = s.codes.get(r.m.group(1));
        if (code == null) throw new Req.ApiError(404, "no such captcha");
        int scale = 6;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xF2F2F2);
        for (int c = 0; c < code.length(); c++) {
            int[] rows = FONT[code.charAt(c) - '0'];
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++)
                    if ((rows[row] >> (2 - col) & 1) == 1)
                        for (int dx = 0; dx < scale; dx++) for (int dy = 0; dy < scale; dy++)
                            img.setRGB(((c * 4 + 1 + col) * scale) + dx, ((row + 1) * scale) + dy, 0x334488);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.outHeaders.put("Content-Type", "image/png");
        return out.toByteArray();
    }

    private Object token(Req r) {
        String type = r.need("grant_type");
        String device = r.p("device_uuid", null); // an app without a device uuid sends it empty
        JSONObject p;
        if ("refresh_token".equals(type)) {
            String refresh = r.need("refresh_token");
            StandInServer.Grant old = null;
            for (StandInServer.Grant g : s.grants.values()) if (refresh.equals(g.refresh)) old = g;
            if (old == null && ended.containsKey(refresh)) throw refused(ended.get(refresh));
            if (old == null) throw new Req.ApiError(401, "refresh token invalid");
            s.grants.remove(old.access);
            old.access = Store.randomHex(20);
            old.refresh = Store.randomHex(20);
            old.expiresAt = System.currentTimeMillis() + StandInServer.TOKEN_SECONDS * 1000;
            s.grants.put(old.access, old);
            JSONObject out = obj("access_token", old.access, "token_type", "bearer", "expires_in", String.valueOf(StandInServer.TOKEN_SECONDS),
                    "refresh_token", old.refresh, "mqtt_url", s.getMqttUrl());
            return out;
        }
        if (wiped.contains(device)) throw refused(WIPED);
        String nonce = r.need("nonce");
        if (r.p("login_name") != null && r.p("password") != null) {
            p = st.byLogin(r.p("login_name"));
            if (p == null) p = st.byPhone(r.p("login_name"));
            if (p == null || !st.checkPassword(p, Crypto.open(nonce, r.p("password"))))
                throw new Req.ApiError(400, "wrong login name or password");
        } else {
            String phone = Crypto.open(nonce, r.need("phone"));
            p = byPhone(phone);
            s.checkCode(phone, Crypto.open(nonce, r.need("code")));
        }
        // A first login must set a new password (reset with an SMS code) before a grant.
        if (st.firstLogin.get(p.getIntValue("id"))) return obj("action", "force_update_password", "redirect_url", "/api/v1/password/reset");
        StandInServer.Grant g = s.grant(p.getIntValue("id"), device);
        g.deviceId = JSONObject.parseObject(r.p("ext_param", "{}")).getString("device_id");
        g.client = r.p("client_id", null);
        // one session of an app per person: a login from another device ends the app's older ones
        if (g.client != null) endSessions(g.personId, o -> o != g && g.client.equals(o.client) && !java.util.Objects.equals(device, o.device), LOGGED_IN_ELSEWHERE);
        JSONObject out = tokens(g);
        if (r.b("include_user")) out.putAll(userAnswer(p));
        return out;
    }

    private JSONObject tokens(StandInServer.Grant g) {
        return obj("access_token", g.access, "token_type", "bearer", "expires_in", String.valueOf(StandInServer.TOKEN_SECONDS),
                "refresh_token", g.refresh, "mqtt_password", g.mqttPassword, "mqtt_url", s.getMqttUrl());
    }

    /** The account with its identities and the company's client settings (as in a grant). */
    JSONObject userAnswer(JSONObject p) {
        // the identities in the person's other networks, then the home one (the last is current on a login)
        JSONArray identities = new JSONArray(new ArrayList<>(otherIdentities(p)));
        identities.add(identity(p));
        JSONObject account = obj("account_id", p.getIntValue("account_id"), "email", p.getString("email"),
                "login_name", p.getString("login_name"), "feedback_channel", "", "push_client_id", p.getIntValue("account_id"),
                "push_channel_id", Push.topicOf(p), "users", identities);
        // each network's features, as FeatureChecker reads them
        JSONArray networkConfig = new JSONArray();
        networkConfig.add(config(st.networkId(), st.network.getJSONObject("features")));
        for (Object o : st.otherNetworks)
            networkConfig.add(config(((JSONObject) o).getIntValue("id"), ((JSONObject) o).getJSONObject("features")));
        JSONObject settings = clientSettings();
        JSONObject out = new JSONObject(true);
        out.put("user_info", account);
        out.putAll(account);
        out.put("client_settings", settings);
        out.put("network_preferences", new JSONArray(List.of(settings)));
        out.put("network_config", networkConfig);
        out.put("online_status", obj("pc_online", false, "web_online", false, "mute_if_desktop_login", p.getBooleanValue("mute_if_desktop_login"),
                "disturb_mode", p.getIntValue("disturb_mode")));
        JSONObject header = obj("thriftInfos", new JSONArray(List.of((Object[]) ssoTokens(p.getIntValue("id")))));
        if (st.requestHeaders != null) header.putAll(st.requestHeaders);
        out.put("ext_param", obj("header", header));
        return out;
    }

    /** New single sign-on tokens of a person for the web apps: the access token and its refresh token. */
    private JSONObject[] ssoTokens(int person) {
        String refresh = Store.randomHex(16);
        ssoRefresh.put(refresh, person);
        return new JSONObject[]{obj("type", "Header", "key", "access_token", "value", Store.randomHex(16), "expiresIn", StandInServer.TOKEN_SECONDS),
                obj("type", "Header", "key", "refresh_token", "value", refresh, "expiresIn", StandInServer.TOKEN_SECONDS * 12)};
    }

    private static JSONObject config(int networkId, JSONObject features) {
        JSONObject c = obj("network_id", networkId);
        if (features != null) c.putAll(features);
        return c;
    }

    /** The person's identities in the other networks the data file names them in. */
    List<JSONObject> otherIdentities(JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : st.otherNetworks)
            for (Object m : ((JSONObject) o).getJSONArray("identities")) {
                JSONObject n = (JSONObject) o, member = (JSONObject) m;
                if (!p.getString("login_name").equalsIgnoreCase(member.getString("login"))) continue;
                JSONObject i = identity(p);
                i.putAll(obj("id", member.getIntValue("id"), "network_id", n.getIntValue("id"), "network_name", n.getString("name"),
                        "network_unique_name", n.getString("unique_name"), "title", member.getString("title"), "home_user", false,
                        "dept_id", 0, "dept_code", "", "dept_name", "", "joined_groups", new JSONArray(), "joined_domains", new JSONArray()));
                out.add(i);
            }
        return out;
    }

    /** Ends the person's sessions that match (their tokens stop working, their push connection drops). */
    private void endSessions(int person, java.util.function.Predicate<StandInServer.Grant> which, String why) {
        for (StandInServer.Grant g : new ArrayList<>(s.grants.values()))
            if (g.personId == person && which.test(g)) {
                s.revoke(g);
                ended.put(g.refresh, why);
                s.push.drop(String.valueOf(Store.accountIdOf(person)));
            }
    }

    /** The administrator wipes a device: its sessions end, and it is refused (in a dialog) from then on. */
    void wipe(String deviceUuid) {
        wiped.add(deviceUuid);
        for (StandInServer.Grant g : new ArrayList<>(s.grants.values()))
            if (java.util.Objects.equals(deviceUuid, g.device)) endSessions(g.personId, o -> o == g, WIPED);
    }

    private static Req.ApiError refused(String why) {
        return new Req.ApiError(403, why).inDialog(WIPED.equals(why));
    }

    JSONObject identity(JSONObject p) {
        JSONObject i = Store.pick(p, "id", "name", "network_id", "avatar_url", "admin", "type", "dept_id", "dept_code",
                "dept_name", "title", "cellvoice1", "workcircle_background_url", "user_state");
        i.put("network_name", st.network.getString("name"));
        i.put("network_unique_name", st.network.getString("unique_name"));
        i.put("external_network", false);
        i.put("ornament_url", "");
        i.put("joined_groups", s.circle.joinedGroups(p.getIntValue("id")));
        i.put("home_user", true);
        i.put("following_feed_unseen_count", 0);
        i.put("area_code", "86");
        i.put("nickname", p.getString("name"));
        i.put("default_domain_id", 0);
        i.put("joined_domains", s.misc.joinedDomains(p.getIntValue("id")));
        i.put("user_info_ext", obj("ext1", p.getString("login_name"))); // the person's account with the meeting service
        return i;
    }

    private JSONObject clientSettings() {
        return obj("network_id", String.valueOf(st.networkId()), "allow_screenshot", true, "android_allowed_screenshot", true,
                "file_download", true, "message_receipt_enable", "true", "secret_chat_enabled", "true", "revoke_setting", 2,
                "max_message_words", 5000, "max_circle_words", 5000, "card_form_title_limit", 50, "uploaded_file_max_size", 100,
                "water_mark_enabled", false, "show_contacts", true, "show_button_share", true, "show_button_topic", true,
                "show_button_report", true, "allow_copy_message", true, "allow_create_topic", true, "allow_others_add_topic", true,
                "admin_recall_any_message", false, "private_group_allow_at_all", true, "create_group_action", true,
                "mc_receipt_enabled", false, "mc_receipt_to_conv_creator", false,
                "friends_system", st.network.getJSONObject("features").getBooleanValue("friends_system"));
    }

    static final String[] EDITABLE = {"name", "email", "title", "workvoice", "cellvoice1", "preferred_mobile", "signature"};

    private Object saveAccountInfo(Req r) {
        if (r.g(1) != r.myId()) throw new Req.ApiError(403, "only your own profile can be changed");
        List<String> changed = new ArrayList<>();
        for (String k : EDITABLE)
            if (r.p(k) != null) {
                r.me.put(k, r.p(k));
                changed.add(k);
            }
        if (changed.isEmpty()) throw new Req.ApiError(400, "nothing to change");
        r.me.put("updated_at", Store.now());
        userChanged(r.me, changed.toArray(new String[0]));
        return r.me;
    }

    /** Tells everyone of the company that a person's fields changed. */
    void userChanged(JSONObject p, String... fields) {
        JSONArray attrs = new JSONArray();
        for (String f : fields) attrs.add(obj("method", "change", "attribute", f, "value", new JSONArray(List.of(String.valueOf(p.get(f))))));
        JSONObject sync = obj("object", "user", "object_id", p.getString("id"), "network_id", String.valueOf(st.networkId()), "attrs", attrs);
        for (JSONObject other : st.people.values()) s.push.sync(other, sync);
    }
}
