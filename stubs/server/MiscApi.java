// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: health steps, video-meeting calls, domains, search, images and the smaller settings calls.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static server.Store.obj;

/**
 * Step counts per person and day with rankings and praise; meetings whose invitations, answers
 * and ring-offs go out as sync pushes with key "meeting"; domains people join; service accounts
 * people follow; a global search; generated avatar images; one's own stickers, attendance
 * check-ins and reported places; the strongbox's boxes and files; and the settings calls with
 * nothing to keep (themes, events). The sticker shop is refused: the company has no licence for it.
 */
class MiscApi {
    private final StandInServer s;
    private final Store st;
    /** person -> day -> steps. */
    private final Map<Integer, Map<LocalDate, Integer>> steps = new HashMap<>();
    private final Map<Integer, JSONObject> healthSettings = new HashMap<>();
    private final List<JSONObject> praises = new ArrayList<>();
    private final Map<String, JSONObject> meetings = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> domains = new LinkedHashMap<>();
    /** person -> own stickers, in order; check-ins; last reported place by person. */
    private final Map<Integer, List<JSONObject>> stickers = new HashMap<>();
    private final List<JSONObject> checkIns = new ArrayList<>();
    private final Map<Integer, JSONObject> locations = new HashMap<>();
    /** The strongbox's files by box file id: the uploaded file, its owner and name. */
    private final Map<Integer, JSONObject> boxFiles = new HashMap<>();
    /** Service accounts by their person id, each with the ids of its followers. */
    private final Map<Integer, JSONObject> serviceAccounts = new LinkedHashMap<>();

    MiscApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        for (Object o : st.domains) {
            JSONObject d = (JSONObject) o;
            domains.put(d.getIntValue("id"), obj("id", d.getIntValue("id"), "name", d.getString("name"), "description", d.getString("description"),
                    "network_id", st.networkId(), "creator_id", 0, "can_exit", true, "member_ids", personIds(d.getJSONArray("members")), "created_at", Store.now()));
        }
        for (Object o : st.serviceAccounts) {
            JSONObject a = (JSONObject) o;
            JSONObject account = obj("id", a.getIntValue("id"), "type", "ocu", "name", a.getString("name"), "signature", a.getString("signature"),
                    "avatar_url", "/photos/" + a.getIntValue("id") + "/avatar.png", "top_display_order", 0, "ocu_info", obj("id", a.getIntValue("id"),
                    "ocu_id", a.getString("ocu_id"), "ocu_type", 1, "service_ocu", false, "auto_subscribed", false, "removable", true));
            st.ocus.put(a.getIntValue("id"), account.clone());
            account.put("follower_ids", personIds(a.getJSONArray("followers")));
            serviceAccounts.put(a.getIntValue("id"), account);
        }
        s.route("POST", "/api/app/running_man/step/(\\d+)", r -> {
            steps.computeIfAbsent(r.myId(), k -> new HashMap<>()).merge(LocalDate.now(), r.g(1), Math::max);
            return obj("steps", today(r.myId()));
        });
        s.route("GET", "/api/app/running_man/main/(\\d+)", r -> {
            int days = "month".equals(r.p("range")) ? 30 : "week".equals(r.p("range")) ? 7 : 1;
            JSONArray list = new JSONArray();
            for (int i = days - 1; i >= 0; i--) list.add(steps.getOrDefault(r.myId(), Map.of()).getOrDefault(LocalDate.now().minusDays(i), 0));
            return obj("account_id", r.me.getIntValue("account_id"), "user_id", r.myId(), "avatar_url", r.me.getString("avatar_url"),
                    "image_url", setting(r.myId()).getString("image_url"), "steps", list);
        });
        s.route("GET", "/api/app/running_man/ranking.*", r -> {
            if (r.p("step") != null && r.i("step", 0) > 0) steps.computeIfAbsent(r.myId(), k -> new HashMap<>()).merge(LocalDate.now(), r.i("step", 0), Math::max);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : st.people.values())
                if (setting(p.getIntValue("id")).getBooleanValue("join_ranking"))
                    rows.add(obj("account_id", p.getIntValue("account_id"), "user_id", p.getIntValue("id"), "user_name", p.getString("name"),
                            "avatar_url", p.getString("avatar_url"), "image_url", setting(p.getIntValue("id")).getString("image_url"),
                            "step_count", today(p.getIntValue("id")), "like_count", praisesOf(p.getIntValue("id")),
                            "has_like", praisedBy(r.myId(), p.getIntValue("id")), "running_date", LocalDate.now().toString()));
            rows.sort((a, b) -> b.getIntValue("step_count") - a.getIntValue("step_count"));
            JSONObject mine = null;
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("ranking", i + 1);
                if (rows.get(i).getIntValue("user_id") == r.myId()) mine = rows.get(i);
            }
            // who praised me today, as ranking rows
            JSONArray likeMe = new JSONArray();
            for (JSONObject p : praises)
                if (p.getIntValue("to") == r.myId() && LocalDate.now().toString().equals(p.getString("running_date")))
                    for (JSONObject row : rows) if (row.getIntValue("user_id") == p.getIntValue("from")) likeMe.add(row);
            return obj("ranking", new JSONArray(new ArrayList<>(rows)), "me", mine, "like_me", likeMe, "date", LocalDate.now().toString());
        });
        s.route("GET", "/api/app/running_man/setting", r -> setting(r.myId()));
        s.route("POST", "/api/app/running_man/join_ranking/([^/]+)", r -> setFlag(r, "join_ranking"));
        // whether one receives like and ranking messages: kept (the stand-in sends no health messages)
        s.route("POST", "/api/app/running_man/rev_like/([^/]+)", r -> setFlag(r, "rev_like"));
        s.route("POST", "/api/app/running_man/rev_ranking/([^/]+)", r -> setFlag(r, "rev_ranking"));
        s.route("POST", "/api/app/running_man/image", r -> {
            if (r.files.isEmpty()) throw new Req.ApiError(400, "no image");
            JSONObject f = s.files.store(r.myId(), r.files.get(0).fileName, r.files.get(0).contentType, r.files.get(0).data);
            setting(r.myId()).put("image_url", f.getString("download_url"));
            return setting(r.myId());
        });
        // a like for a ranking row, by the user_id the row gives
        s.route("POST", "/api/app/running_man/praise/(\\d+)/([^/]+)", r -> {
            int to = st.person(r.g(1)).getIntValue("id");
            if (praisedBy(r.myId(), to)) throw new Req.ApiError(400, "praised already today");
            praises.add(obj("from", r.myId(), "to", to, "type", r.m.group(2), "running_date", LocalDate.now().toString(),
                    "time", System.currentTimeMillis()));
            return obj("like_count", praisesOf(to));
        });
        s.route("GET", "/api/app/running_man/praise_me/(\\d+)", r -> {
            JSONArray out = new JSONArray();
            for (int i = praises.size() - 1; i >= 0; i--) {
                JSONObject p = praises.get(i);
                if (p.getIntValue("to") != r.myId()) continue;
                JSONObject from = st.person(p.getIntValue("from"));
                out.add(obj("account_id", from.getIntValue("account_id"), "user_name", from.getString("name"), "avatar_url", from.getString("avatar_url"),
                        "running_date", p.getString("running_date"), "time", p.getLongValue("time")));
            }
            return out;
        });
        // video-meeting calls: the room is the vendor's; the stand-in keeps who was called and carries the signals
        s.route("POST", "/api/v1/meetings", r -> {
            String id = String.valueOf(100000000 + Store.RANDOM.nextInt(900000000));
            JSONObject m = obj("meeting_id", id, "name", r.p("name", r.me.getString("name")), "password", r.p("password", ""),
                    "call_type", r.i("call_type", 0), "creator_id", r.myId(), "created_at", Store.now(), "invitees", new JSONObject(true));
            meetings.put(id, m);
            return m;
        });
        s.route("GET", "/api/v1/meetings/(\\d+)", r -> meeting(r, false));
        s.route("POST", "/api/v1/meetings/(\\d+)/invite", r -> {
            JSONObject m = meeting(r, false);
            Set<Integer> to = new LinkedHashSet<>(r.ids("user_ids"));
            if (r.p("conversation_id") != null) to.addAll(ChatApi.ids(s.chat.conv(r.i("conversation_id", 0), r.myId())));
            to.remove(r.myId());
            if (to.isEmpty()) throw new Req.ApiError(400, "nobody to call");
            int type = r.i("push_type", m.getIntValue("call_type"));
            if (type != 0 && type != 1) throw new Req.ApiError(400, "push_type is 0 (video) or 1 (voice)");
            m.put("conversation_id", r.p("conversation_id"));
            for (int id : to) {
                st.person(id);
                m.getJSONObject("invitees").put(String.valueOf(id), "ringing");
                signal(m, r.myId(), id, type);
            }
            return m;
        });
        s.route("POST", "/api/v1/meetings/(\\d+)/(accept|refuse)", r -> {
            JSONObject m = meeting(r, true);
            String mine = m.getJSONObject("invitees").getString(String.valueOf(r.myId()));
            if (!"ringing".equals(mine)) throw new Req.ApiError(400, "the call is " + mine);
            boolean accept = r.m.group(2).equals("accept");
            m.getJSONObject("invitees").put(String.valueOf(r.myId()), accept ? "accepted" : "refused");
            signal(m, r.myId(), m.getIntValue("creator_id"), accept ? 2 : 3);
            return m;
        });
        s.route("POST", "/api/v1/meetings/(\\d+)/cancel", r -> {
            JSONObject m = meeting(r, false);
            if (m.getIntValue("creator_id") != r.myId()) throw new Req.ApiError(403, "only the caller may cancel");
            for (Map.Entry<String, Object> e : m.getJSONObject("invitees").entrySet())
                if ("ringing".equals(e.getValue())) {
                    e.setValue("cancelled");
                    signal(m, r.myId(), Integer.parseInt(e.getKey()), 3);
                }
            return m;
        });
        // domains
        s.route("POST", "/api/v1/domains", r -> {
            int id = st.nextId.incrementAndGet();
            JSONObject d = obj("id", id, "name", r.need("name"), "description", r.p("description", ""), "network_id", st.networkId(),
                    "creator_id", r.myId(), "can_exit", true, "member_ids", new JSONArray(List.of(r.myId())), "created_at", Store.now());
            domains.put(id, d);
            return domainFor(d);
        });
        s.route("GET", "/api/v1/domains/joined", r -> domainList(d -> members(d).contains(r.myId()), ""));
        s.route("GET", "/api/v1/domains/recommend", r -> domainList(d -> !members(d).contains(r.myId()), ""));
        s.route("GET", "/api/v1/domains/search", r -> domainList(d -> true, r.p("q", "")));
        s.route("POST", "/api/v1/domains/(\\d+)/join", r -> {
            JSONObject d = domain(r.g(1));
            if (members(d).contains(r.myId())) throw new Req.ApiError(400, "joined already");
            members(d).add(r.myId());
            return domainFor(d);
        });
        s.route("DELETE", "/api/v1/domains/(\\d+)/join", r -> {
            JSONObject d = domain(r.g(1));
            if (!members(d).remove((Integer) r.myId())) throw new Req.ApiError(400, "not a member");
            return domainFor(d);
        });
        // search across people, conversations and messages
        s.route("GET", "/api/v1/search/template_types", r -> obj("data", new JSONArray(List.of(obj("type", "user", "name", "Contacts"),
                obj("type", "conversation", "name", "Chats"), obj("type", "message", "name", "Messages")))));
        // The app sends no template type for its whole search (its "more" list then sends back
        // the type it got, "mx_search_global_info") and reads groups of hits by type, each hit a
        // row's title, words and picture. Its pages count from 0.
        s.route("GET", "/api/v1/search", r -> {
            String q = r.need("search").toLowerCase(), t = r.p("templateType", "mx_search_global_info");
            boolean all = t.equals("mx_search_global_info");
            List<JSONObject> hits = new ArrayList<>();
            if (all || t.equals("user"))
                for (JSONObject p : s.contacts.search(q, 0)) hits.add(obj("title", p.getString("name"), "description", p.getString("title"), "imageUrl", p.getString("avatar_url")));
            for (JSONObject c : s.chat.convs.values())
                if (ChatApi.isMember(c, r.myId()) && (all || t.equals("conversation")) && String.valueOf(c.getString("name")).toLowerCase().contains(q))
                    hits.add(obj("title", c.getString("name"), "imageUrl", s.chat.convFor(c, r.myId()).getString("avatar_url")));
            for (JSONObject m : s.chat.msgs.values())
                if ((all || t.equals("message")) && ChatApi.isMember(s.chat.convs.get(m.getIntValue("conversation_id")), r.myId())
                        && m.get("body") instanceof String && m.getString("body").toLowerCase().contains(q)) {
                    JSONObject sender = st.person(m.getIntValue("sender_id"));
                    hits.add(obj("title", sender.getString("name"), "description", m.getString("body"), "imageUrl", sender.getString("avatar_url")));
                }
            r.params.put("page", List.of(String.valueOf(r.i("pageNum", 0) + 1)));
            r.params.put("limit", List.of(r.p("pageSize", "20")));
            return obj("data", new JSONArray(List.of(obj("type", t, "name", "Company", "list", ContactApi.page(r, hits).getJSONArray("items")))));
        });
        // the file the speed test times: 1.5 MB a round, the 7.5 MB its five rounds cost
        byte[] speedTestFile = new byte[1536 * 1024];
        s.open("GET", "/images/help.png", r -> speedTestFile);
        // images named by path: a flat colour from the path (avatars, app icons, user-state icons)
        s.open("GET", "/(photos|images|groups|conversations)/.+", r -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = (r.path.hashCode() & 0x7F7F7F) | 0x404040;
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            r.outHeaders.put("Content-Type", "image/png");
            return out.toByteArray();
        });
        // settings calls the company has nothing for
        s.route("GET", "/api/v1/themes/(used|start_animation)", r -> obj("code", 200, "data", new JSONArray()));
        // the company manages no skin of its own
        s.route("GET", "/api/v1/themes/remote", r -> obj("isRemoteThemeEnabled", false, "remoteThemeInfoArray", new JSONArray()));
        // the networks a person belongs to: the company's own and the others that name them
        s.route("GET", "/api/v1/networks", r -> {
            JSONArray items = new JSONArray();
            if ("network_ours".equals(r.p("type", "network_ours"))) {
                items.add(obj("id", st.networkId(), "name", st.network.getString("name"), "avatar_url", "/images/networks/" + st.networkId() + ".png"));
                for (JSONObject i : s.account.otherIdentities(r.me))
                    items.add(obj("id", i.getIntValue("network_id"), "name", i.getString("network_name"), "avatar_url", "/images/networks/" + i.getIntValue("network_id") + ".png"));
            }
            return obj("items", items);
        });
        // one's own stickers; the sticker shop needs a licence this company has not got
        s.route("GET", "/api/v1/emojis/custom", r -> obj("group", customGroup(r.myId()), "emojis", new JSONArray(new ArrayList<>(stickers(r.myId())))));
        s.route("POST", "/api/v1/emojis/custom", r -> sticker(r, r.i("file_id", 0), r.b("add_to_custom")));
        s.route("GET", "/api/v1/emojis/by_file/(\\d+)", r -> sticker(r, r.g(1), r.b("add_to_custom")));
        s.route("DELETE", "/api/v1/emojis/custom", r -> {
            List<String> uuids = split(r, "uuids");
            if (!stickers(r.myId()).removeIf(e -> uuids.contains(e.getString("uuid")))) throw new Req.ApiError(404, "no such sticker");
            return obj("status", 200, "group", customGroup(r.myId()));
        });
        s.route("PUT", "/api/v1/emojis/custom/order", r -> {
            List<JSONObject> mine = stickers(r.myId()), first = new ArrayList<>();
            for (String uuid : split(r, "uuids"))
                for (JSONObject e : mine) if (e.getString("uuid").equals(uuid) && !first.contains(e)) first.add(e);
            mine.removeAll(first);
            mine.addAll(0, first);
            return obj("status", 200, "emojis", new JSONArray(new ArrayList<>(mine)));
        });
        for (String method : new String[]{"GET", "POST"})
            s.route(method, "/api/v1/emojis/products/.*", r -> {
                throw new Req.ApiError(403, "the sticker shop needs the sticker licence");
            });
        // the strongbox: uploaded files taken in get box file ids; a box is a favourite of its owner, flagged
        // as the strongbox's, that holds the messages sent (its first shown in the list)
        s.route("POST", "/api/v2/strongbox/files", r -> {
            JSONArray out = new JSONArray();
            for (int id : r.ids("file_ids")) {
                JSONObject f = s.files.file(id);
                if (f.getIntValue("user_id") != r.myId()) throw new Req.ApiError(404, "file " + id + " not found");
                JSONObject b = obj("boxfileid", st.nextId.incrementAndGet(), "filename", f.getString("name"));
                boxFiles.put(b.getIntValue("boxfileid"), obj("file_id", id, "user_id", r.myId(), "filename", f.getString("name")));
                out.add(b);
            }
            return out;
        });
        s.route("POST", "/api/v2/strongbox/boxes", r -> box(r, obj("id", st.nextId.incrementAndGet(), "type", "favorite", "user_id", r.myId(),
                "created_at", Store.now(), "safe_deposit_box", true)));
        s.route("PUT", "/api/v2/strongbox/boxes/(\\d+)", r -> {
            JSONObject b = s.apps.favorites.get(r.g(1));
            if (b == null || b.getIntValue("user_id") != r.myId() || !b.getBooleanValue("safe_deposit_box")) throw new Req.ApiError(404, "no such box");
            return box(r, b);
        });
        s.route("GET", "/api/v2/strongbox/downloadfile", r -> boxFileBytes(r, r.i("boxfileid", 0)));
        s.route("GET", "/api/v2/strongbox/thumbnails/(\\d+)(?:/\\d+x\\d+)?", r -> boxFileBytes(r, r.g(1)));
        s.route("GET", "/api/v2/strongbox/preview_url", r -> obj("preview_url", s.files.file(boxFile(r, r.i("boxfileid", 0)).getIntValue("file_id")).getString("preview_url")));
        // attendance: the company's one policy, and the check-ins people make
        s.route("GET", "/api/v1/attendance/policy", r -> {
            LocalDate today = LocalDate.now();
            boolean rest = today.getDayOfWeek().getValue() >= 6;
            return obj("msg", "", "data", obj("needCheckIn", 1, "needAutoCheckIn", 1, "isRest", rest ? 1 : 0,
                    "autoCheckInTimeStart", "08:00", "autoCheckInTimeEnd", "09:30", "placeUnLimit", 1, "place", new JSONArray(),
                    "wifiInfo", new JSONArray(), "items", new JSONArray(List.of(obj("id", 1, "name", "Workday", "startTime", "09:00", "endTime", "18:00"))),
                    "groupName", st.network.getString("name"), "checkedInToday", checkedIn(r.myId(), today)));
        });
        s.route("POST", "/api/v1/attendance/check_in", r -> {
            boolean byWifi = r.p("wifi_mac_address") != null;
            if (!byWifi && (r.p("latitude") == null || r.p("longitude") == null)) throw new Req.ApiError(400, "a place or a Wi-Fi is needed");
            JSONObject c = obj("id", st.nextId.incrementAndGet(), "user_id", r.myId(), "time", Store.now(), "day", LocalDate.now().toString(),
                    "automatic", r.b("automatic"), "wifi_mac_address", r.p("wifi_mac_address"), "latitude", r.p("latitude"), "longitude", r.p("longitude"));
            checkIns.add(c);
            return c;
        });
        // where people are, as the schedule reports it
        s.route("POST", "/api/v1/locations", r -> {
            locations.put(r.myId(), obj("longitude", r.need("longitude"), "latitude", r.need("latitude"), "at", Store.now()));
            return new JSONObject();
        });
        s.route("GET", "/api/v1/events/setting", r -> obj("responseCode", 200, "data", obj("timeLimit", 0, "numberLimit", 0, "locationTimeLimit", 0)));
        s.route("POST", "/api/v1/events", r -> obj("responseCode", 200));
        // service accounts: the grid of those I follow, the others to find, follow and unfollow
        s.route("GET", "/api/v1/ocus/banners", r -> obj("items", new JSONArray(), "data", new JSONArray()));
        s.route("GET", "/api/v1/ocus/subscribed", r -> obj("items", serviceAccounts(r.myId(), true, "")));
        s.route("GET", "/api/v1/ocus/unsubscribed", r -> serviceAccounts(r.myId(), false, ""));
        s.route("GET", "/api/v1/ocus/unsubscribed/search", r -> serviceAccounts(r.myId(), false, r.p("q", "")));
        s.route("GET", "/api/v1/ocus/by_user/(\\d+)", r -> serviceAccountFor(serviceAccount(r.m.group(1)), r.myId()));
        s.route("GET", "/api/v1/ocus/([^/]+)", r -> serviceAccountFor(serviceAccount(r.gs(1)), r.myId()));
        // the chat between the user and a service account, made on first ask (a follower's holds the messages sent at the start)
        s.route("GET", "/api/v1/ocus/(\\d+)/conversations", r -> {
            JSONObject a = serviceAccount(r.m.group(1)), c = s.chat.single(r.myId(), a.getIntValue("id"));
            c.put("ocu_id", a.getIntValue("id"));
            return obj("items", new JSONArray(List.of(s.chat.convFor(c, r.myId()))));
        });
        s.route("POST", "/api/v1/ocus/(\\d+)/subscription", r -> {
            followers(serviceAccount(r.m.group(1))).add(r.myId());
            return serviceAccountFor(serviceAccount(r.m.group(1)), r.myId());
        });
        s.route("DELETE", "/api/v1/ocus/(\\d+)/subscription", r -> {
            if (!followers(serviceAccount(r.m.group(1))).remove((Integer) r.myId())) throw new Req.ApiError(400, "not followed");
            return serviceAccountFor(serviceAccount(r.m.group(1)), r.myId());
        });
        s.route("GET", "/api/v1/message_recovery/auth", r -> {
            throw new Req.ApiError(403, "message recovery is not enabled");
        });
        s.route("POST", "/api/v1/mobile/report", r -> {
            if (r.files.isEmpty()) throw new Req.ApiError(400, "no log file");
            s.files.store(r.myId(), r.files.get(0).fileName, r.files.get(0).contentType, r.files.get(0).data);
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/mobile/report/done", r -> obj("status", 200));
        // chat scenes, robots, corporate chats and graphs: the company has none of them
        s.route("GET", "/api/v1/(scenes/.+|robots|corporate_chats/\\d+|graphs/conversations/\\d+|chat_graphs)",
                r -> obj("items", new JSONArray(), "references", new JSONArray(), "data", new JSONArray()));
        // the web views' single sign-on: a session cookie for the bearer token
        s.route("GET", "/sso/login", r -> {
            r.outHeaders.put("Set-Cookie", "stand_in_session=" + r.token + "; Path=/; HttpOnly");
            r.outHeaders.put("Content-Type", "text/html; charset=utf-8");
            return ("<html><body>" + r.me.getString("name") + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
    }

    /** The values of a parameter given as a list, repeated, or joined by commas. */
    private static List<String> split(Req r, String name) {
        List<String> out = new ArrayList<>();
        for (String v : r.all(name)) for (String one : v.split(",")) if (!one.trim().isEmpty()) out.add(one.trim());
        return out;
    }

    private List<JSONObject> stickers(int person) {
        return stickers.computeIfAbsent(person, k -> new ArrayList<>());
    }

    /** Keeps the messages a box is sent (their text opened, their files the owner's box files) as its content. */
    private JSONObject box(Req r, JSONObject b) {
        JSONArray messages = new JSONArray();
        for (Object o : JSON.parseArray(r.need("messages"))) {
            JSONObject m = (JSONObject) o, kept = obj("message_type", m.getString("message_type"), "sender_id", r.myId());
            if (m.getString("body") != null) kept.put("body", Crypto.open(m.getString("nonce"), m.getString("body")));
            if (m.getIntValue("file_id") > 0) {
                JSONObject f = boxFile(r, m.getIntValue("file_id"));
                kept.putAll(obj("file_id", m.getIntValue("file_id"), "name", f.getString("filename"), "size", m.getIntValue("size"),
                        "download_url", m.getString("download_url")));
                if ("image".equals(kept.getString("message_type"))) kept.put("thumbnail_url", "/api/v2/strongbox/thumbnails/" + m.getIntValue("file_id"));
            }
            messages.add(kept);
        }
        if (messages.isEmpty()) throw new Req.ApiError(400, "a box holds at least one message");
        b.putAll(obj("messages", messages, "message", messages.get(0)));
        s.apps.favorites.put(b.getIntValue("id"), b);
        return b;
    }

    private JSONObject boxFile(Req r, int boxFileId) {
        JSONObject f = boxFiles.get(boxFileId);
        if (f == null || f.getIntValue("user_id") != r.myId()) throw new Req.ApiError(404, "no such box file");
        return f;
    }

    private byte[] boxFileBytes(Req r, int boxFileId) {
        JSONObject f = s.files.file(boxFile(r, boxFileId).getIntValue("file_id"));
        r.outHeaders.put("Content-Type", f.getString("content_type"));
        return s.files.bytes(f.getIntValue("id"));
    }

    private JSONObject customGroup(int person) {
        return obj("uuid", "custom-" + Store.accountIdOf(person), "name", "自定义", "type", 1, "count", stickers(person).size(),
                "updatedAt", Store.now());
    }

    /**
     * The sticker made from an uploaded picture (the same file gives the same sticker, named by the
     * file's id, by which a sticker's page adds it), kept when asked.
     */
    private JSONObject sticker(Req r, int fileId, boolean keep) throws java.io.IOException {
        JSONObject f = s.files.file(fileId);
        if (!String.valueOf(f.getString("content_type")).startsWith("image/")) throw new Req.ApiError(400, "a sticker must be a picture");
        JSONObject e = null;
        for (JSONObject mine : stickers(r.myId())) if (mine.getIntValue("file_id") == fileId) e = mine;
        if (e == null) {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(s.files.bytes(fileId)));
            e = obj("uuid", String.valueOf(fileId), "file_id", fileId, "name", f.getString("name"), "description", obj("cn", f.getString("name"), "en", f.getString("name")),
                    "size", f.getIntValue("size"), "sha1", f.getString("md5"),
                    "width", img == null ? 0 : img.getWidth(), "height", img == null ? 0 : img.getHeight(), "path", f.getString("download_url"),
                    "thumbnail", f.getString(f.containsKey("thumbnail_url") ? "thumbnail_url" : "download_url"), "updatedAt", Store.now(),
                    "packUuid", customGroup(r.myId()).getString("uuid"));
            if (keep) stickers(r.myId()).add(e);
        }
        return obj("emoji", e, "group", customGroup(r.myId()));
    }

    private boolean checkedIn(int person, LocalDate day) {
        for (JSONObject c : checkIns) if (c.getIntValue("user_id") == person && day.toString().equals(c.getString("day"))) return true;
        return false;
    }

    private int today(int person) {
        return steps.getOrDefault(person, Map.of()).getOrDefault(LocalDate.now(), 0);
    }

    private JSONObject setting(int person) {
        return healthSettings.computeIfAbsent(person, k -> obj("account_id", Store.accountIdOf(person), "image_url", "",
                "join_ranking", true, "rev_like", false, "rev_ranking", false));
    }

    private Object setFlag(Req r, String key) {
        String v = r.gs(1);
        setting(r.myId()).put(key, "true".equalsIgnoreCase(v) || "1".equals(v));
        return setting(r.myId());
    }

    private int praisesOf(int person) {
        int n = 0;
        for (JSONObject p : praises) if (p.getIntValue("to") == person && LocalDate.now().toString().equals(p.getString("running_date"))) n++;
        return n;
    }

    private boolean praisedBy(int from, int to) {
        for (JSONObject p : praises)
            if (p.getIntValue("from") == from && p.getIntValue("to") == to && LocalDate.now().toString().equals(p.getString("running_date"))) return true;
        return false;
    }

    private JSONObject meeting(Req r, boolean asInvitee) {
        JSONObject m = meetings.get(r.m.group(1));
        boolean mine = m != null && (m.getIntValue("creator_id") == r.myId() || m.getJSONObject("invitees").containsKey(String.valueOf(r.myId())));
        if (!mine || (asInvitee && !m.getJSONObject("invitees").containsKey(String.valueOf(r.myId())))) throw new Req.ApiError(404, "no such call");
        return m;
    }

    /**
     * A call signal (0 video, 1 voice, 2 answered, 3 ring-off) to one person, as an outside push; a call without a
     * conversation goes by the two people's own one.
     */
    private void signal(JSONObject m, int from, int to, int pushType) {
        String conversation = m.getString("conversation_id");
        if (conversation == null) conversation = String.valueOf(s.chat.single(from, to).getIntValue("id"));
        JSONObject data = obj("meetingID", m.getString("meeting_id"), "meetingRoomName", m.getString("name"), "password", m.getString("password"),
                "creatorID", m.getIntValue("creator_id"), "creatorName", st.person(m.getIntValue("creator_id")).getString("name"),
                "creatorAvatarUrl", st.person(m.getIntValue("creator_id")).getString("avatar_url"), "senderID", from, "conversationID", conversation,
                "pushType", pushType, "pushTime", System.currentTimeMillis() / 1000);
        s.push.outside(st.person(to), data);
    }

    @SuppressWarnings("unchecked")
    private List<Integer> members(JSONObject d) {
        return (List<Integer>) (List<?>) d.getJSONArray("member_ids");
    }

    private JSONObject domain(int id) {
        JSONObject d = domains.get(id);
        if (d == null) throw new Req.ApiError(404, "no such domain");
        return d;
    }

    private JSONObject domainFor(JSONObject d) {
        JSONObject o = d.clone();
        o.put("users_count", members(d).size());
        o.remove("member_ids");
        return o;
    }

    private JSONArray domainList(java.util.function.Predicate<JSONObject> keep, String q) {
        JSONArray out = new JSONArray();
        for (JSONObject d : domains.values()) if (keep.test(d) && d.getString("name").toLowerCase().contains(q.toLowerCase())) out.add(domainFor(d));
        return out;
    }

    /**
     * The messages each service account of the data file has sent its followers, in their chats
     * with it (so a follower's message sync brings them); sent once the broker runs.
     */
    void sendSeededMessages() {
        for (Object o : st.serviceAccounts) {
            JSONObject a = (JSONObject) o;
            for (int follower : followers(serviceAccounts.get(a.getIntValue("id")))) {
                JSONObject c = s.chat.single(follower, a.getIntValue("id"));
                c.put("ocu_id", a.getIntValue("id"));
                for (Object text : a.containsKey("messages") ? a.getJSONArray("messages") : new JSONArray())
                    s.chat.post(c, obj("type", "message", "sender_id", a.getIntValue("id"), "message_type", "text_message", "body", text));
            }
        }
    }

    /** The ids of the people the data file names by login. */
    private JSONArray personIds(JSONArray logins) {
        JSONArray ids = new JSONArray();
        for (int i = 0; logins != null && i < logins.size(); i++) ids.add(st.byLogin(logins.getString(i)).getIntValue("id"));
        return ids;
    }

    private JSONObject serviceAccount(String idOrOcuId) {
        for (JSONObject a : serviceAccounts.values())
            if (a.getString("id").equals(idOrOcuId) || a.getJSONObject("ocu_info").getString("ocu_id").equals(idOrOcuId)) return a;
        throw new Req.ApiError(404, "no such service account");
    }

    @SuppressWarnings("unchecked")
    private List<Integer> followers(JSONObject account) {
        return (List<Integer>) (List<?>) account.getJSONArray("follower_ids");
    }

    /** A service account as one person sees it: followed or not. */
    private JSONObject serviceAccountFor(JSONObject account, int me) {
        JSONObject o = account.clone();
        o.remove("follower_ids");
        o.put("following", followers(account).contains(me));
        o.put("followed_by_current", followers(account).contains(me));
        return o;
    }

    /** The service accounts a person follows (or not), whose name holds q. */
    JSONArray serviceAccounts(int me, boolean followed, String q) {
        JSONArray out = new JSONArray();
        for (JSONObject a : serviceAccounts.values())
            if (followers(a).contains(me) == followed && a.getString("name").toLowerCase().contains(q.toLowerCase())) out.add(serviceAccountFor(a, me));
        return out;
    }

    /** The domains a person joined (for the identity's joined_domains). */
    JSONArray joinedDomains(int person) {
        return domainList(d -> members(d).contains(person), "");
    }
}
