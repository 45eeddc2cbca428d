// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: the org tree, people and personal contact lists.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static server.Store.obj;

/**
 * Departments, people (by department, id, login name or search), VIP and frequent contacts, friend
 * requests, points and call-backs.
 */
class ContactApi {
    private final StandInServer s;
    private final Store st;
    /** person id -> VIP ("close friend") ids, and frequent ("common") contact ids. */
    final Map<Integer, Set<Integer>> vips = new HashMap<>(), common = new HashMap<>();
    /** Friend requests by id; points and the events that earned them (type@day) by person; call-backs asked for. */
    private final Map<Integer, JSONObject> requests = new LinkedHashMap<>();
    private final Map<Integer, Integer> integral = new HashMap<>();
    private final Map<Integer, Set<String>> earned = new HashMap<>();
    private final List<JSONObject> callbacks = new ArrayList<>();

    ContactApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        s.route("GET", "/api/v1/departments", r -> {
            JSONArray out = new JSONArray();
            int parent = r.i("parent_id", -1);
            for (JSONObject d : st.depts.values()) if (parent < 0 || d.getIntValue("parent_id") == parent) out.add(dept(d));
            return out;
        });
        s.route("GET", "/api/v1/departments/(\\d+)", r -> dept(dept(r.g(1))));
        s.route("GET", "/api/v1/departments/(\\d+)/members", r -> {
            JSONObject d = dept(r.g(1));
            JSONArray children = new JSONArray(), users = new JSONArray();
            for (JSONObject c : st.depts.values()) if (c.getIntValue("parent_id") == d.getIntValue("id")) children.add(dept(c));
            for (JSONObject p : st.people.values()) if (p.getIntValue("dept_id") == d.getIntValue("id")) users.add(p);
            return obj("department", dept(d), "departments", children, "users", users);
        });
        s.route("GET", "/api/v1/departments/(\\d+)/users", r -> new JSONArray(new ArrayList<>(st.peopleUnder(dept(r.g(1)).getIntValue("id")))));
        s.route("GET", "/api/v1/users", r -> page(r, search(r.p("q", r.p("keyword")), r.i("dept_id", 0))));
        s.route("GET", "/api/v1/users/(\\d+)", r -> profile(st.person(r.g(1)), r.myId()));
        s.route("GET", "/api/v1/users/by_ids", r -> {
            JSONArray out = new JSONArray();
            for (int id : r.ids("user_ids")) if (st.people.containsKey(id)) out.add(st.people.get(id));
            return out;
        });
        s.route("GET", "/api/v1/users/ids", r -> {
            String key = r.p("sso_key", "login_name");
            JSONArray out = new JSONArray();
            for (String v : r.p("key_values", "").split(","))
                for (JSONObject p : st.people.values())
                    if (!v.isEmpty() && v.equalsIgnoreCase(p.getString(key))) out.add(p);
            return obj("items", out);
        });
        s.route("GET", "/api/v1/autocomplete", r -> {
            JSONArray out = new JSONArray();
            int limit = 50;
            String models = r.p("models", "user:50");
            if (models.contains(":")) limit = Integer.parseInt(models.substring(models.indexOf(':') + 1).replaceAll("\\D.*", ""));
            Set<Integer> within = r.p("c") == null ? null : new LinkedHashSet<>(s.chat.conv(r.i("c", 0), r.myId()).getJSONObject("user_ids").getJSONArray("ids").toJavaList(Integer.class));
            for (JSONObject p : search(r.p("q"), 0))
                if (out.size() < limit && (within == null || within.contains(p.getIntValue("id"))))
                    out.add(Store.pick(p, "id", "name", "avatar_url", "login_name", "dept_name", "title", "type"));
            return out;
        });
        // friend requests: the addressee finds them among the pending requests and answers them
        s.route("POST", "/api/v1/friend_requests", r -> {
            JSONObject to = st.person(r.i("user_id", 0));
            if (to.getIntValue("id") == r.myId()) throw new Req.ApiError(400, "a request to yourself");
            for (JSONObject q : requests.values())
                if (q.getIntValue("from_id") == r.myId() && q.getIntValue("to_id") == to.getIntValue("id") && "pending".equals(q.getString("status")))
                    throw new Req.ApiError(400, "a request is waiting already");
            int id = st.nextId.incrementAndGet();
            requests.put(id, obj("id", id, "type", "friend", "from_id", r.myId(), "to_id", to.getIntValue("id"), "message", r.p("message", ""),
                    "status", "pending", "created_at", Store.now()));
            // the addressee finds it in the chat with the sender, as a notification to accept or refuse
            JSONObject article = obj("title", r.me.getString("name") + " asks to be friends", "description", r.p("message", ""),
                    "app_url", "native://pendingRequest?" + id, "action", "init");
            s.chat.post(s.chat.single(r.myId(), to.getIntValue("id")), obj("type", "message", "sender_id", r.myId(), "message_type", "notification",
                    "body", obj("article_count", 1, "articles", new JSONArray(List.of(article)))));
            return obj("status", 200, "request_id", id);
        });
        s.route("GET", "/api/v1/requests/pending", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject q : requests.values())
                if (q.getIntValue("to_id") == r.myId() && "pending".equals(q.getString("status"))) items.add(requestFor(q));
            return obj("items", items, "total", items.size());
        });
        s.route("PUT", "/api/v1/requests/(\\d+)", r -> {
            JSONObject q = requests.get(r.g(1));
            if (q == null || q.getIntValue("to_id") != r.myId()) throw new Req.ApiError(404, "no such request");
            if (!"pending".equals(q.getString("status"))) throw new Req.ApiError(400, "the request was answered already");
            String status = r.need("status");
            if (!status.equals("approved") && !status.equals("rejected")) throw new Req.ApiError(400, "status is approved or rejected");
            q.put("status", status);
            q.put("item_id", r.p("item_id"));
            q.put("answered_at", Store.now());
            if (status.equals("approved"))
                for (String[] pair : new String[][]{{"from_id", "to_id"}, {"to_id", "from_id"}}) { // each finds the other among his contacts
                    common.computeIfAbsent(q.getIntValue(pair[0]), k -> new LinkedHashSet<>()).add(q.getIntValue(pair[1]));
                    s.push.sync(st.person(q.getIntValue(pair[0])), obj("object", "add_friend_signal", "network_id", String.valueOf(st.networkId()),
                            "user_data", obj("items", people(Set.of(q.getIntValue(pair[1]))))));
                }
            return requestFor(q);
        });
        // one's QR code: scanned, it opens one's profile, where one is added as a friend
        s.route("GET", "/qr_add_friend/get_qrcode", r -> {
            BitMatrix code = new QRCodeWriter().encode("native://showUser?" + r.myId(), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < code.getWidth(); x++) for (int y = 0; y < code.getHeight(); y++) img.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            r.outHeaders.put("Content-Type", "image/png");
            return out.toByteArray();
        });
        // points: one for each kind of reported event a day
        s.route("POST", "/api/v1/integral/tasks", r -> {
            JSONArray events = JSON.parseArray(new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
            Set<String> done = earned.computeIfAbsent(r.myId(), k -> new HashSet<>());
            for (int i = 0; events != null && i < events.size(); i++) {
                String type = events.getJSONObject(i).getString("event_type");
                if (type != null && done.add(type + "@" + java.time.LocalDate.now())) integral.merge(r.myId(), 1, Integer::sum);
            }
            return obj("status", 200, "integral", integral.getOrDefault(r.myId(), 0));
        });
        s.route("GET", "/api/v1/users/current/integral", r -> obj("integral", integral.getOrDefault(r.myId(), 0)));
        // a call-back: there is no telephone exchange here, so the call is only recorded
        s.route("POST", "/api/v1/calls/callback", r -> {
            String number = r.need("number").replaceAll("[\\s-]", "");
            if (!number.matches("\\+?\\d{3,20}")) return obj("status", "failed", "message", "not a phone number: " + number);
            callbacks.add(obj("user_id", r.myId(), "number", number, "at", Store.now()));
            return obj("status", "success", "message", "calling " + number);
        });
        s.route("POST", "/api/v1/contacts/check_update", r -> obj("version", r.p("versions", "0"), "file_url", null, "file_size", 0, "md5", null));
        for (String kind : new String[]{"close_friends", "common_contacts"}) {
            Map<Integer, Set<Integer>> lists = kind.equals("close_friends") ? vips : common;
            s.route("GET", "/api/v1/users/current/" + kind, r -> people(lists.getOrDefault(r.myId(), Set.of())));
            s.route("POST", "/api/v1/users/current/" + kind, r -> {
                Set<Integer> l = lists.computeIfAbsent(r.myId(), k -> new LinkedHashSet<>());
                for (int id : r.ids("user_ids")) l.add(st.person(id).getIntValue("id"));
                return people(l);
            });
            s.route("DELETE", "/api/v1/users/current/" + kind + "/(\\d+)", r -> {
                Set<Integer> l = lists.getOrDefault(r.myId(), new LinkedHashSet<>());
                if (!l.remove(r.g(1))) throw new Req.ApiError(404, "not in the list");
                return people(l);
            });
        }
    }

    /** A request with its sender, as the pending list shows it. */
    private JSONObject requestFor(JSONObject q) {
        JSONObject o = q.clone();
        o.put("from", st.person(q.getIntValue("from_id")));
        return o;
    }

    /** A person with the rows the profile shows; the caller may edit the editable rows of his own. */
    private JSONObject profile(JSONObject p, int me) {
        JSONObject o = p.clone();
        JSONArray rows = new JSONArray();
        if (me == p.getIntValue("id")) {
            // one's own profile leads to changing the avatar and to one's QR code
            rows.add(obj("column", "avatar", "name", "头像", "value", p.getString("avatar_url"), "dial", false, "revisable", true, "deleted", false));
            rows.add(obj("column", "qrcode", "name", "二维码", "value", null, "dial", false, "revisable", false, "deleted", false));
        }
        String[][] shown = {{"name", "姓名"}, {"title", "职位"}, {"dept_name", "部门"}, {"cellvoice1", "手机"}, {"preferred_mobile", "常用手机"},
                {"workvoice", "办公电话"}, {"email", "邮箱"}, {"signature", "签名"}};
        for (String[] c : shown) {
            boolean editable = me == p.getIntValue("id") && java.util.Arrays.asList(AccountApi.EDITABLE).contains(c[0]);
            if (p.getString(c[0]) == null && !editable) continue;
            rows.add(obj("column", c[0], "name", c[1], "value", p.getString(c[0]), "dial",
                    c[0].equals("cellvoice1") || c[0].equals("preferred_mobile") || c[0].equals("workvoice"), "revisable", editable, "deleted", false));
        }
        o.put("user_show", rows);
        o.put("enable_actions", p.getBooleanValue("actived")); // message, special attention and common contacts, for an active person
        o.put("integral", integral.getOrDefault(p.getIntValue("id"), 0));
        o.put("todo_assistant", me == p.getIntValue("id") ? 6 : 0); // one's own to-dos open from one's profile (6: with the new to-do button, which the client gives 2 and 6)
        return o;
    }

    private JSONObject dept(int id) {
        JSONObject d = st.depts.get(id);
        if (d == null) throw new Req.ApiError(404, "department " + id + " not found");
        return d;
    }

    /** A department with its head counts. */
    private JSONObject dept(JSONObject d) {
        JSONObject o = d.clone();
        o.put("users_count", st.peopleUnder(d.getIntValue("id")).size());
        int children = 0;
        for (JSONObject c : st.depts.values()) if (c.getIntValue("parent_id") == d.getIntValue("id")) children++;
        o.put("children_count", children);
        return o;
    }

    JSONArray people(Set<Integer> ids) {
        JSONArray out = new JSONArray();
        for (int id : ids) if (st.people.containsKey(id)) out.add(st.people.get(id));
        return out;
    }

    /** People whose name, login, pinyin, phone or e-mail holds the keyword, within a department. */
    List<JSONObject> search(String q, int deptId) {
        List<JSONObject> out = new ArrayList<>();
        String k = q == null ? "" : q.trim().toLowerCase();
        for (JSONObject p : deptId > 0 ? st.peopleUnder(deptId) : new ArrayList<>(st.people.values())) {
            if (k.isEmpty()) {
                out.add(p);
                continue;
            }
            for (String f : new String[]{"name", "login_name", "pinyin", "short_pinyin", "cellvoice1", "email"})
                if (p.getString(f) != null && p.getString(f).toLowerCase().contains(k)) {
                    out.add(p);
                    break;
                }
        }
        return out;
    }

    /** One page (page from 1, limit) of a list, with the total. */
    static JSONObject page(Req r, List<?> all) {
        int limit = Math.max(1, r.i("limit", r.i("page_size", 50)));
        int page = Math.max(1, r.i("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) items.add(all.get(i));
        return obj("items", items, "total", all.size(), "page", page, "has_more", page * limit < all.size());
    }

    /** The sync a person's record change sends. */
    static JSONObject userSync(JSONObject p, String method) {
        JSONArray attrs = new JSONArray();
        for (String f : new String[]{"name", "login_name", "avatar_url", "department", "title", "email", "cellvoice1"})
            attrs.add(obj("method", method, "attribute", f, "value", new JSONArray(List.of(String.valueOf(p.get(f))))));
        return obj("object", "user", "object_id", p.getString("id"), "network_id", p.getString("network_id"), "attrs", attrs);
    }
}
