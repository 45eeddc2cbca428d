// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: its in-memory state, seeded from seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The company (network, departments, people), the apps, and all state the calls build up. Every
 * handler runs under this object's lock. Entities are the JSON objects that are answered, so one
 * record is the source of every answer about it.
 */
public class Store {
    static final SecureRandom RANDOM = new SecureRandom();
    final AtomicInteger nextId = new AtomicInteger(1000);

    JSONObject network;
    final Map<Integer, JSONObject> depts = new LinkedHashMap<>();
    /** Identities (people) by id; the login secrets live beside them. */
    final Map<Integer, JSONObject> people = new LinkedHashMap<>();
    /** Service accounts as the people a chat with one is held with, by their person id. */
    final Map<Integer, JSONObject> ocus = new HashMap<>();
    final Map<Integer, String> passwordHash = new HashMap<>();
    final Map<Integer, String> phones = new HashMap<>();
    final Map<Integer, Boolean> firstLogin = new HashMap<>();
    final Map<Integer, JSONObject> apps = new LinkedHashMap<>();
    final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    /** The newest client build the data file offers, or null. */
    JSONObject upgrade;
    /** Request headers the company gives its web apps on a login, or null. */
    JSONObject requestHeaders;
    /** Other networks some people belong to as well, with those people's identities there. */
    final JSONArray otherNetworks;
    /** Domains, service accounts and the columns a registration asks for, as the data file has them. */
    final JSONArray domains, serviceAccounts, registerColumns;

    Store(String seedJson) {
        JSONObject seed = JSON.parseObject(seedJson);
        JSONObject n = seed.getJSONObject("network");
        network = new JSONObject(true);
        network.put("id", n.getIntValue("id"));
        network.put("name", n.getString("name"));
        network.put("unique_name", n.getString("unique_name"));
        network.put("features", n.getJSONObject("features"));
        for (Object o : seed.getJSONArray("departments")) {
            JSONObject d = (JSONObject) o;
            JSONObject dept = new JSONObject(true);
            dept.put("id", d.getIntValue("id"));
            dept.put("dept_id", d.getIntValue("id"));
            dept.put("dept_code", d.getString("code"));
            dept.put("ref_id", d.getString("code"));
            dept.put("name", d.getString("name"));
            dept.put("short_name", d.getString("name"));
            dept.put("parent_id", d.getIntValue("parent"));
            dept.put("network_id", networkId());
            depts.put(d.getIntValue("id"), dept);
        }
        for (JSONObject dept : depts.values()) {
            JSONObject parent = depts.get(dept.getIntValue("parent_id"));
            dept.put("parent_dept_code", parent == null ? "" : parent.getString("dept_code"));
            dept.put("full_name", fullName(dept));
            dept.put("level", level(dept));
        }
        for (Object o : seed.getJSONArray("people")) {
            JSONObject s = (JSONObject) o;
            addPerson(s.getIntValue("id"), s.getString("login"), s.getString("password"), s.getString("phone"),
                    s.getString("name"), s.getIntValue("dept"), s.getString("title"), s.getString("email"));
            firstLogin.put(s.getIntValue("id"), s.getBooleanValue("first_login"));
        }
        int order = 0;
        for (Object o : seed.getJSONArray("apps")) {
            JSONObject s = (JSONObject) o;
            String catName = s.getString("category");
            JSONObject cat = null;
            for (JSONObject c : categories.values()) if (c.getString("name").equals(catName)) cat = c;
            if (cat == null) {
                cat = new JSONObject(true);
                int cid = nextId.incrementAndGet();
                cat.put("id", cid);
                cat.put("app_id", "category_" + cid);
                cat.put("name", catName);
                cat.put("type", 0);
                cat.put("depth", 0); // a top-level category
                cat.put("display_order", categories.size());
                cat.put("network_id", networkId());
                cat.put("apps", new JSONArray());
                categories.put(cid, cat);
            }
            JSONObject app = new JSONObject(true);
            int id = nextId.incrementAndGet();
            app.put("id", id);
            app.put("app_id", s.getString("app_id"));
            app.put("name", s.getString("name"));
            app.put("description", s.getString("description"));
            app.put("type", s.getIntValue("type"));
            app.put("url", s.getString("url"));
            app.put("package_name", s.getString("package_name"));
            app.put("android_launcher", s.getString("android_launcher"));
            app.put("version", s.getString("version") == null ? "1.0" : s.getString("version"));
            app.put("version_code", s.getIntValue("version_code"));
            app.put("avatar_url", "/images/apps/" + s.getString("app_id") + ".png");
            app.put("upgrade_info_url", s.getString("app_id")); // the app's part of the upgrade_info path the client asks on a launch
            for (String key : new String[]{"plugin_type", "class_name", "scheme_url", "launch_url"}) // its plugin.properties
                if (s.containsKey(key)) app.put(key, s.getString(key));
            app.put("display_order", order++);
            app.put("network_id", networkId());
            app.put("auth_enable", false);
            app.put("hidden", false);
            app.put("internet_enable", true);
            app.put("intranet_enable", true);
            app.put("is_default_install", s.getBooleanValue("default_install"));
            app.put("show_in_flipper", 0);
            app.put("categories", new JSONArray(List.of(cat.getIntValue("id"))));
            cat.getJSONArray("apps").add(String.valueOf(id)); // apps by oid (sub-categories go by app_id)
            apps.put(id, app);
        }
        upgrade = seed.getJSONObject("upgrade");
        requestHeaders = seed.getJSONObject("request_headers");
        otherNetworks = list(seed, "other_networks");
        domains = list(seed, "domains");
        serviceAccounts = list(seed, "service_accounts");
        registerColumns = list(seed, "register_columns");
    }

    private static JSONArray list(JSONObject seed, String key) {
        return seed.containsKey(key) ? seed.getJSONArray(key) : new JSONArray();
    }

    int networkId() {
        return network.getIntValue("id");
    }

    private String fullName(JSONObject dept) {
        JSONObject parent = depts.get(dept.getIntValue("parent_id"));
        return parent == null ? dept.getString("name") : fullName(parent) + "/" + dept.getString("name");
    }

    private int level(JSONObject dept) {
        JSONObject parent = depts.get(dept.getIntValue("parent_id"));
        return parent == null ? 1 : level(parent) + 1;
    }

    /** Adds a person of the company; id 0 takes a fresh one. */
    JSONObject addPerson(int id, String login, String password, String phone, String name, int deptId, String title, String email) {
        if (id == 0) id = nextId.incrementAndGet();
        JSONObject dept = depts.get(deptId);
        if (dept == null) dept = depts.values().iterator().next();
        JSONObject p = new JSONObject(true);
        p.put("id", id);
        p.put("person_id", id);
        p.put("type", "user");
        p.put("account_id", accountIdOf(id));
        p.put("name", name);
        p.put("login_name", login);
        p.put("email", email);
        p.put("avatar_url", "/photos/" + id + "/avatar.png");
        p.put("pinyin", name.toLowerCase().replace(" ", ""));
        p.put("short_pinyin", initials(name));
        p.put("dept_id", dept.getIntValue("id"));
        p.put("dept_code", dept.getString("dept_code"));
        p.put("dept_name", dept.getString("name"));
        p.put("dept_full_name", dept.getString("full_name"));
        p.put("department", dept.getString("full_name"));
        p.put("title", title);
        p.put("position", title);
        p.put("cellvoice1", phone);
        p.put("mobile_number", phone);
        p.put("preferred_mobile", phone);
        p.put("call_phones", phone); // the numbers a colleague's quick call dials, split by ';'
        p.put("workvoice", "");
        p.put("network_id", networkId());
        p.put("actived", true);
        p.put("hidden", false);
        p.put("admin", false);
        p.put("permission", 7); // a colleague may be called (1), chatted with (2) and mailed (4)
        p.put("display_order", people.size());
        p.put("created_at", now());
        p.put("updated_at", now());
        people.put(id, p);
        passwordHash.put(id, hash(password));
        phones.put(id, phone);
        firstLogin.put(id, false);
        return p;
    }

    private static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String w : name.trim().split("\\s+")) if (!w.isEmpty()) sb.append(Character.toLowerCase(w.charAt(0)));
        return sb.toString();
    }

    static int accountIdOf(int personId) {
        return 100000 + personId;
    }

    JSONObject byLogin(String login) {
        if (login == null) return null;
        for (JSONObject p : people.values()) if (login.equalsIgnoreCase(p.getString("login_name"))) return p;
        return null;
    }

    JSONObject byPhone(String phone) {
        if (phone == null) return null;
        for (Map.Entry<Integer, String> e : phones.entrySet()) if (phone.equals(e.getValue())) return people.get(e.getKey());
        return null;
    }

    JSONObject person(int id) {
        JSONObject p = people.containsKey(id) ? people.get(id) : ocus.get(id);
        if (p == null) throw new Req.ApiError(404, "user " + id + " not found");
        return p;
    }

    boolean checkPassword(JSONObject p, String password) {
        return password != null && hash(password).equals(passwordHash.get(p.getIntValue("id")));
    }

    void setPassword(JSONObject p, String password) {
        passwordHash.put(p.getIntValue("id"), hash(password));
    }

    /** People of a department and of all departments below it. */
    List<JSONObject> peopleUnder(int deptId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : people.values()) {
            for (JSONObject d = depts.get(p.getIntValue("dept_id")); d != null; d = depts.get(d.getIntValue("parent_id"))) {
                if (d.getIntValue("id") == deptId) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Times are ISO 8601 with the zone offset, e.g. 2024-05-01T09:30:00.000+08:00. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(millis)).replace("Z", "+00:00");
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** A copy of a record with the given keys only. */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
