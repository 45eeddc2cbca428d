// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: apps and the app centre, upgrades, favourites, to-dos and "later" messages.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.obj;

/** The company's apps (installed per person), upgrade checks, favourites, backlog to-dos, delayed messages. */
class AppApi {
    private final StandInServer s;
    private final Store st;
    private final Map<Integer, Set<Integer>> installed = new HashMap<>();
    private final Map<Integer, List<Integer>> recent = new HashMap<>();
    final Map<Integer, JSONObject> favorites = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tasks = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> delayed = new HashMap<>();
    private final JSONObject defaultCategory;

    AppApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        for (JSONObject a : st.apps.values())
            if (a.getIntValue("type") == 3) a.put("max_version_size", String.valueOf(pluginPackage(a).length));
        long t = System.currentTimeMillis();
        defaultCategory = obj("id", 1, "belongCategoryId", 1, "code", "default", "name", "My to-dos", "isDefault", true,
                "deleted", 0, "displayOrder", 0, "createAt", t, "updateAt", t);
        s.route("GET", "/api/v1/apps/mine", r -> appList(r, mine(r.myId())));
        s.route("GET", "/api/v1/apps/not_installed", r -> {
            Set<Integer> not = new LinkedHashSet<>(st.apps.keySet());
            not.removeAll(mine(r.myId()));
            return appList(r, not);
        });
        s.route("GET", "/api/v1/subscriptions", r -> new JSONArray(List.of(obj("network_id", st.networkId(), "subscriptions",
                obj("apps", appList(r, mine(r.myId())), "ocus", s.misc.serviceAccounts(r.myId(), true, ""), "close_friends",
                        s.contacts.people(s.contacts.vips.getOrDefault(r.myId(), Set.of())))))));
        s.route("GET", "/api/v1/apps", r -> {
            JSONArray added = new JSONArray();
            for (int id : mine(r.myId())) added.add(String.valueOf(id)); // the oids of my apps
            return obj("apps", new JSONArray(new ArrayList<>(st.apps.values())), "categories", new JSONArray(new ArrayList<>(st.categories.values())),
                    "added", added, "recent_used_apps", recentOf(r.myId()));
        });
        s.route("GET", "/api/v1/apps/categories/(\\d+)", r -> {
            JSONObject cat = st.categories.get(r.g(1));
            if (cat == null) throw new Req.ApiError(404, "no such category");
            JSONArray out = new JSONArray();
            for (JSONObject a : st.apps.values()) if (a.getJSONArray("categories").contains(r.g(1))) out.add(a);
            return out;
        });
        s.route("GET", "/api/v1/apps/info/([^/]+)", r -> app(r.gs(1)));
        s.route("POST", "/api/v1/apps/mine", r -> {
            // one app or several joined with commas; with full=true the list is all of my apps, in
            // their order (the category oids it holds are skipped)
            List<Integer> listed = new ArrayList<>();
            for (String one : (r.b("full") ? r.p("app_id", "") : r.need("app_id")).split(","))
                if (!one.trim().isEmpty() && !isCategory(one.trim())) listed.add(app(one.trim()).getIntValue("id"));
            if (r.b("full")) mine(r.myId()).clear();
            mine(r.myId()).addAll(listed);
            appsChanged(r.me);
            return appList(r, mine(r.myId()));
        });
        s.route("DELETE", "/api/v1/apps/mine/([^/]+)", r -> {
            // one app, or the apps of a group joined with commas
            for (String one : r.gs(1).split(","))
                if (!mine(r.myId()).remove(app(one).getIntValue("id"))) throw new Req.ApiError(404, "the app is not installed");
            appsChanged(r.me);
            return appList(r, mine(r.myId()));
        });
        s.route("GET", "/api/v1/apps/recent", r -> obj("recent_used_apps", recentOf(r.myId())));
        s.route("GET", "/api/v1/analysis/(\\d+)/(\\d+)", r -> {
            JSONObject a = app(r.m.group(2));
            List<Integer> l = recent.computeIfAbsent(r.myId(), k -> new ArrayList<>());
            l.remove((Integer) a.getIntValue("id"));
            l.add(0, a.getIntValue("id"));
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/apps/sso_token", r -> obj("sso_token", Store.randomHex(16), "app_id", app(r.need("app_id")).getString("app_id")));
        s.route("GET", "/api/v1/apps/upgrade_info/([^/]+)", r -> {
            if (r.gs(1).startsWith("[")) { // a list of {app_id, version_code}: the newer builds of those apps
                JSONArray out = new JSONArray();
                for (Object o : JSON.parseArray(r.gs(1))) {
                    JSONObject up = upgradeOf(((JSONObject) o).getString("app_id"), ((JSONObject) o).getIntValue("version_code"));
                    if (up != null && up.getString("app_id").equals(((JSONObject) o).getString("app_id"))) out.add(up);
                }
                return out;
            }
            JSONObject up = upgradeOf(r.gs(1), r.i("version_code", -1));
            if (r.p("version_code") != null) return up == null ? obj("app_id", r.gs(1), "version_code", r.i("version_code", 0)) : up;
            return up == null ? new JSONArray() : new JSONArray(List.of(up));
        });
        s.open("GET", "/api/v1/noauth/apps/upgrade_info/([^/]+)", r -> {
            JSONObject up = upgradeOf(r.gs(1), r.i("version_code", -1));
            return up == null ? new JSONArray() : new JSONArray(List.of(up));
        });
        s.route("GET", "/api/v1/apps/([^/]+)/package", r -> {
            r.outHeaders.put("Content-Type", "application/zip");
            return pluginPackage(app(r.gs(1)));
        });
        // a web app's page (its url is /apps/<app_id>/...), which a web view asks for with no token: the app's plain start page
        s.open("GET", "/apps/([^/]+)/.*", r -> {
            r.outHeaders.put("Content-Type", "text/html; charset=utf-8");
            return page(app(r.gs(1))).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
        s.route("GET", "/api/v1/mini_apps", r -> new JSONArray());
        // favourites
        s.route("POST", "/api/v1/favorites", r -> {
            JSONObject f = obj("id", st.nextId.incrementAndGet(), "type", "favorite", "user_id", r.myId(), "created_at", Store.now(),
                    "source_type", r.p("source_type"), "source_id", r.p("source_id"), "title", r.p("title"), "url", r.p("url"), "app_url", r.p("app_url"));
            if (r.p("message_id") != null) favMessage(f, r.need("message_id"), r.myId());
            else if (r.p("url") == null && r.p("title") == null) throw new Req.ApiError(400, "nothing to keep");
            else f.put("message_type", "share_link");
            favorites.put(f.getIntValue("id"), f);
            return f;
        });
        s.route("POST", "/api/v1/favorites/messages", r -> {
            JSONArray out = new JSONArray();
            for (int id : r.ids("message_ids")) {
                JSONObject f = obj("id", st.nextId.incrementAndGet(), "type", "favorite", "user_id", r.myId(), "created_at", Store.now());
                favMessage(f, String.valueOf(id), r.myId());
                favorites.put(f.getIntValue("id"), f);
                out.add(f);
            }
            return out;
        });
        s.route("GET", "/api/v1/favorites", r -> {
            List<JSONObject> mine = new ArrayList<>();
            String q = r.p("q", "").toLowerCase();
            for (JSONObject f : favorites.values())
                if (f.getIntValue("user_id") == r.myId() && f.getIntValue("id") < r.i("older_than", Integer.MAX_VALUE)
                        && (String.valueOf(f.get("title")) + f.get("body") + f.get("name")).toLowerCase().contains(q)) mine.add(f);
            Collections.reverse(mine);
            JSONArray items = new JSONArray(new ArrayList<>(mine.subList(0, Math.min(mine.size(), r.i("limit", 20)))));
            Set<Integer> people = new LinkedHashSet<>();
            for (Object o : items) if (((JSONObject) o).containsKey("sender_id")) people.add(((JSONObject) o).getIntValue("sender_id"));
            return obj("items", items, "references", s.contacts.people(people), "type", "favorite");
        });
        s.route("DELETE", "/api/v1/favorites/(\\d+)", r -> {
            JSONObject f = favorites.get(r.g(1));
            if (f == null || f.getIntValue("user_id") != r.myId()) throw new Req.ApiError(404, "no such favourite");
            favorites.remove(r.g(1));
            return obj("status", 200);
        });
        // "later" (delayed) messages
        s.route("POST", "/api/v1/delay_messages", r -> {
            JSONObject m = s.chat.msgs.get(r.i("message_id", 0));
            if (m == null || !ChatApi.isMember(s.chat.convs.get(m.getIntValue("conversation_id")), r.myId())) throw new Req.ApiError(404, "no such message");
            delayed.computeIfAbsent(r.myId(), k -> new LinkedHashSet<>()).add(m.getIntValue("id"));
            delayChanged(r.me);
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/delay_messages", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (int id : delayed.getOrDefault(r.myId(), Set.of())) out.add(s.chat.msgFor(s.chat.msgs.get(id), r.myId()));
            return ContactApi.page(r, out);
        });
        s.route("POST", "/api/v1/delay_messages/(\\d+)/done", r -> {
            Set<Integer> l = delayed.getOrDefault(r.myId(), new LinkedHashSet<>());
            if (r.b("all")) l.clear();
            else if (!l.remove(r.i("message_id", r.g(1)))) throw new Req.ApiError(404, "not a later message");
            delayChanged(r.me);
            return obj("status", 200);
        });
        // backlog to-dos
        s.route("GET", "/api/v1/backlog/categories", r -> obj("code", "200", "data", new JSONArray(List.of(defaultCategory))));
        s.route("GET", "/api/v1/backlog/tasks", r -> {
            List<JSONObject> out = new ArrayList<>();
            int user = r.i("userId", r.myId());
            for (JSONObject task : tasks.values()) {
                if (task.getIntValue("userId") != user || (user != r.myId() && !task.getBooleanValue("public"))) continue;
                if (r.p("completed") != null && task.getBooleanValue("completed") != r.b("completed")) continue;
                if (r.p("key") != null && !task.getString("title").contains(r.p("key"))) continue;
                if (r.p("date") != null && !day(task.getLongValue("startAt")).equals(r.p("date"))) continue;
                out.add(task);
            }
            JSONObject page = ContactApi.page(r, out);
            return obj("code", "200", "data", obj("categories", new JSONArray(List.of(defaultCategory)), "tasks", page.get("items"),
                    "total", page.get("total")), "permission", permission(user == r.myId()));
        });
        s.route("POST", "/api/v1/backlog/tasks", r -> {
            JSONObject task = obj("id", st.nextId.incrementAndGet(), "createUserId", r.myId(), "userId", r.i("userId", r.myId()),
                    "completed", false, "createAt", System.currentTimeMillis(), "type", 0, "source", r.p("source", "mobile"),
                    "categories", new JSONArray(List.of(obj("id", 1, "categoryId", 1, "gtaskId", 0))));
            st.person(task.getIntValue("userId"));
            fillTask(task, r);
            tasks.put(task.getIntValue("id"), task);
            return obj("code", "200", "data", obj("task", task));
        });
        s.route("GET", "/api/v1/backlog/tasks/(\\d+)", r -> obj("code", "200", "data", obj("categories", new JSONArray(List.of(defaultCategory)),
                "task", task(r, false)), "permission", permission(task(r, false).getIntValue("userId") == r.myId())));
        s.route("PUT", "/api/v1/backlog/tasks/(\\d+)", r -> {
            JSONObject task = task(r, true);
            fillTask(task, r);
            return obj("code", "200", "data", obj("task", task));
        });
        s.route("PUT", "/api/v1/backlog/tasks/(\\d+)/status", r -> {
            JSONObject task = task(r, true);
            task.put("completed", "1".equals(r.need("status")));
            task.put("updateAt", System.currentTimeMillis());
            return obj("code", "200", "data", obj("task", task));
        });
        s.route("DELETE", "/api/v1/backlog/tasks/(\\d+)", r -> {
            tasks.remove(task(r, true).getIntValue("id"));
            return obj("code", "200");
        });
        s.route("GET", "/api/v1/backlog/badges", r -> {
            int open = 0;
            for (JSONObject task : tasks.values()) if (task.getIntValue("userId") == r.myId() && !task.getBooleanValue("completed")) open++;
            return obj("code", "200", "data", new JSONArray(List.of(obj("appId", "backlog", "name", "To-dos", "sign", "backlog", "badge", open))));
        });
        // the days from start to end (yyyyMMdd) that hold a to-do of the caller
        s.route("GET", "/api/v1/backlog/dates", r -> {
            String start = r.need("start"), end = r.need("end");
            Set<String> days = new java.util.TreeSet<>();
            for (JSONObject task : tasks.values()) {
                String d = day(task.getLongValue("startAt")).replace("-", "");
                if (task.getIntValue("userId") == r.myId() && d.compareTo(start) >= 0 && d.compareTo(end) <= 0) days.add(d);
            }
            return obj("data", new JSONArray(new ArrayList<>(days)));
        });
        s.route("GET", "/api/v1/backlog/date_status", r -> {
            Set<String> days = new LinkedHashSet<>();
            for (JSONObject task : tasks.values())
                if (task.getIntValue("userId") == r.myId() && day(task.getLongValue("startAt")).startsWith(r.need("month"))) days.add(day(task.getLongValue("startAt")));
            return obj("code", "200", "data", new JSONArray(new ArrayList<>(days)));
        });
    }

    private Set<Integer> mine(int person) {
        return installed.computeIfAbsent(person, k -> {
            Set<Integer> set = new LinkedHashSet<>();
            for (JSONObject a : st.apps.values()) if (a.getBooleanValue("is_default_install")) set.add(a.getIntValue("id"));
            return set;
        });
    }

    private boolean isCategory(String oid) {
        for (JSONObject c : st.categories.values()) if (oid.equals(c.getString("id")) || oid.equals(c.getString("app_id"))) return true;
        return false;
    }

    /** An app's start page: its name and description. */
    static String page(JSONObject app) {
        return "<html><body><h1>" + app.getString("name") + "</h1><p>" + app.getString("description") + "</p></body></html>";
    }

    /** A plugin app's package (the same bytes each time): its plugin.properties and a start page under www/. */
    static byte[] pluginPackage(JSONObject app) {
        StringBuilder props = new StringBuilder("type=" + app.getOrDefault("plugin_type", "html5") + "\nversion_code="
                + app.getIntValue("version_code") + "\nversion_name=" + app.getString("version") + "\nlaunch_url="
                + app.getOrDefault("launch_url", "index.html") + "\n");
        for (String key : new String[]{"class_name", "scheme_url"})
            if (app.containsKey(key)) props.append(key).append('=').append(app.getString(key)).append('\n');
        String[][] files = {{"plugin.properties", props.toString()},
                {"www/index.html", page(app)}};
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String[] f : files) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(f[0]);
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(f[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private JSONObject app(String idOrAppId) {
        for (JSONObject a : st.apps.values())
            if (a.getString("app_id").equals(idOrAppId) || a.getString("id").equals(idOrAppId)) return a;
        throw new Req.ApiError(404, "app " + idOrAppId + " not found");
    }

    /** Categories (type 0, naming their installed apps) followed by the apps. */
    private JSONArray appList(Req r, Set<Integer> appIds) {
        JSONArray out = new JSONArray();
        for (JSONObject cat : st.categories.values()) {
            JSONArray in = new JSONArray();
            for (int id : appIds) if (st.apps.get(id).getJSONArray("categories").contains(cat.getIntValue("id"))) in.add(String.valueOf(id));
            if (in.isEmpty()) continue;
            JSONObject c = cat.clone();
            c.put("apps", in);
            out.add(c);
        }
        for (int id : appIds) out.add(st.apps.get(id));
        return out;
    }

    private JSONArray recentOf(int person) {
        JSONArray out = new JSONArray();
        for (int id : recent.getOrDefault(person, List.of())) out.add(String.valueOf(id));
        return out;
    }

    private void appsChanged(JSONObject p) {
        s.push.sync(p, obj("object", "app_sync_signal", "object_id", p.getString("id"), "network_id", String.valueOf(st.networkId())));
    }

    /** The newest build of an app (or, by package name or client id, of the client itself) above versionCode; null if none. */
    private JSONObject upgradeOf(String id, int versionCode) {
        JSONObject up = null;
        for (JSONObject a : st.apps.values())
            if (id.equals(a.getString("app_id")) || id.equals(a.getString("package_name"))) {
                up = obj("app_id", a.getString("app_id"), "app_name", a.getString("name"), "version", a.getString("version"),
                        "version_code", a.getIntValue("version_code"), "created_at", Store.now(), "size", 0, "mandatory_upgrade", false);
                if (a.getIntValue("type") == 3) { // a plugin: its package, built from the app's record
                    byte[] zip = pluginPackage(a);
                    up.putAll(obj("size", zip.length, "fingerprint", FileApi.md5(zip), "upgrade_url", "/api/v1/apps/" + a.getString("app_id") + "/package"));
                }
            }
        if (up == null && st.upgrade != null) {
            up = st.upgrade.clone();
            up.putIfAbsent("created_at", Store.now());
        }
        if (up == null || (versionCode >= 0 && up.getIntValue("version_code") <= versionCode)) return null;
        return up;
    }

    private void favMessage(JSONObject f, String messageId, int me) {
        JSONObject m = s.chat.msgs.get(Integer.parseInt(messageId));
        if (m == null || !ChatApi.isMember(s.chat.convs.get(m.getIntValue("conversation_id")), me)) throw new Req.ApiError(404, "no such message");
        JSONObject view = s.chat.msgFor(m, me);
        view.remove("id");
        view.remove("seq");
        f.putAll(view);
        f.put("message_id", m.getIntValue("id"));
        f.put("type", "favorite");
    }

    private void delayChanged(JSONObject p) {
        s.push.sync(p, obj("object", "delay_message_jobs", "object_id", p.getString("id"), "network_id", String.valueOf(st.networkId()),
                "timestamp", System.currentTimeMillis(), "attrs", new JSONArray(new ArrayList<>(delayed.getOrDefault(p.getIntValue("id"), Set.of())))));
    }

    private JSONObject task(Req r, boolean write) {
        JSONObject task = tasks.get(r.g(1));
        if (task == null || (task.getIntValue("userId") != r.myId() && task.getIntValue("createUserId") != r.myId()
                && (write || !task.getBooleanValue("public")))) throw new Req.ApiError(404, "no such to-do");
        return task;
    }

    private static JSONObject permission(boolean own) {
        return obj("publicity", true, "read", own, "write", own);
    }

    private static void fillTask(JSONObject task, Req r) {
        if (task.getString("title") == null || r.p("title") != null) task.put("title", r.need("title"));
        for (String k : new String[]{"startAt", "endAt"}) if (r.p(k) != null) task.put(k, seconds(r.p(k)));
        if (task.getLongValue("startAt") == 0) task.put("startAt", System.currentTimeMillis() / 1000);
        if (r.p("remark") != null) task.put("remark", r.p("remark"));
        if (r.p("isPublic") != null) task.put("public", r.b("isPublic"));
        if (r.p("remindTime") != null) {
            JSONArray times = new JSONArray();
            for (String x : r.p("remindTime").split(",")) if (!x.trim().isEmpty()) times.add(seconds(x.trim()));
            task.put("remindTime", times);
        }
        task.put("updateAt", System.currentTimeMillis());
    }

    /** A time the phone sends, in Unix seconds (as the to-dos keep their times), or a date text. */
    private static long seconds(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return new java.text.SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v).getTime() / 1000;
            } catch (java.text.ParseException pe) {
                throw new Req.ApiError(400, "bad time " + v);
            }
        }
    }

    private static String day(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }
}
