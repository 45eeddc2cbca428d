// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: conversations, messages, receipts, recall, members and group settings.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.obj;

/**
 * Chats. Each person has a message stream numbered by seq (1, 2, ...): a message sent to a
 * conversation is appended to every member's stream and pushed to each member as a
 * private_message with that member's seq; the sync call hands out a stream from a seq on. Changes
 * of a conversation (members, name, settings) are pushed as sync of object "conversation".
 */
class ChatApi {
    private final StandInServer s;
    private final Store st;
    final Map<Integer, JSONObject> convs = new LinkedHashMap<>();
    final Map<Integer, JSONObject> msgs = new HashMap<>();
    /** person id -> message ids in seq order (seq = index + 1). */
    private final Map<Integer, List<Integer>> streams = new HashMap<>();
    /** "conv:person" -> that member's view: unread, last_read_message_id, remind, hidden, joined_at, saved. */
    private final Map<String, JSONObject> views = new HashMap<>();
    /** message id -> ids of the people who read it. */
    private final Map<Integer, Set<Integer>> readers = new HashMap<>();
    private final Map<Integer, List<Integer>> sticky = new HashMap<>();
    private final Map<Integer, Long> stickyVersion = new HashMap<>();
    private final Map<Integer, JSONObject> agencies = new LinkedHashMap<>();
    /** group to-do id -> member -> that member's state of it. */
    private final Map<Integer, Map<Integer, Integer>> upComingStatus = new HashMap<>();
    /** group notes ("solitaire"): id -> note with its replies */
    private final Map<Integer, JSONObject> solitaires = new LinkedHashMap<>();

    ChatApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        s.route("GET", "/api/v1/conversations/single/(\\d+)", r -> convFor(single(r.myId(), r.g(1)), r.myId()));
        s.route("POST", "/api/v1/conversations/single/(\\d+)", r -> created(r, single(r.myId(), r.g(1))));
        s.route("GET", "/api/v1/conversations/secret", r -> convFor(secret(r.myId(), st.person(r.i("uid", 0)).getIntValue("id")), r.myId()));
        s.route("POST", "/api/v1/conversations", r -> {
            Set<Integer> ids = members(r, "direct_to_user_ids", "direct_to_dept_ids");
            JSONObject c = group(r.me, ids, r.p("conv_scene_name"));
            return created(r, c);
        });
        s.route("POST", "/api/v1/conversations/invite/(\\d+)", r -> {
            Set<Integer> ids = members(r, "user_id", "dept_id");
            JSONObject c = convs.get(r.g(1)); // the chat invited from: a group takes the invitees in
            if (c != null && c.getBooleanValue("multi") && isMember(c, r.myId())) addMembers(r, c, ids);
            else c = group(r.me, ids, r.p("conv_scene_name"));
            JSONObject out = created(r, c);
            out.put("items", new JSONArray(List.of(convFor(c, r.myId()))));
            return out;
        });
        s.route("GET", "/api/v1/conversations/(\\d+)", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            if (r.b("user_ids_only")) return obj("id", c.getIntValue("id"), "user_ids", c.getJSONObject("user_ids"));
            return obj("items", new JSONArray(List.of(convFor(c, r.myId()))), "references", refs(c));
        });
        s.route("GET", "/api/v1/conversations/list/([\\d,]+)", r -> {
            JSONArray items = new JSONArray(), refs = new JSONArray();
            for (String id : r.gs(1).split(","))
                if (!id.isEmpty() && convs.containsKey(Integer.parseInt(id)) && isMember(convs.get(Integer.parseInt(id)), r.myId())) {
                    items.add(convFor(convs.get(Integer.parseInt(id)), r.myId()));
                    refs.addAll(refs(convs.get(Integer.parseInt(id))));
                }
            return obj("items", items, "references", refs);
        });
        s.route("GET", "/api/v1/conversations/multi", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject c : convs.values())
                if (isMember(c, r.myId()) && c.getBooleanValue("multi") && view(c, r.myId()).getBooleanValue("saved")) items.add(convFor(c, r.myId()));
            return obj("items", items, "references", new JSONArray(), "type", "conversation");
        });
        s.route("POST", "/api/v1/conversations/saved", r -> setView(conv(r.i("id", 0), r.myId()), r.myId(), "saved", true));
        s.route("DELETE", "/api/v1/conversations/saved/(\\d+)", r -> setView(conv(r.g(1), r.myId()), r.myId(), "saved", false));
        s.route("DELETE", "/api/v1/conversations/(\\d+)", r -> { // a group's "exit"; a one-to-one chat is only hidden
            JSONObject c = conv(r.g(1), r.myId());
            return c.getBooleanValue("multi") ? removeMembers(r, c, Set.of(r.myId())) : setView(c, r.myId(), "hidden", true);
        });
        s.route("POST", "/api/v1/conversations/(\\d+)/messages", r -> reply(r, conv(r.g(1), r.myId()), false));
        s.route("POST", "/api/v1/conversations/(\\d+)/secret_messages", r -> reply(r, conv(r.g(1), r.myId()), true));
        s.route("POST", "/api/v1/conversations/(\\d+)/card_messages", r -> obj("conv_message", reply(r, conv(r.g(1), r.myId()), false)));
        s.route("POST", "/api/v1/conversations/(\\d+)/read", r -> {
            markRead(conv(r.g(1), r.myId()), r.myId(), Integer.MAX_VALUE);
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/conversations/seen", r -> obj("status", 200));
        s.route("GET", "/api/v1/messages/receipts", r -> receipts(r));
        s.route("POST", "/api/v1/messages/receipts", r -> readMessages(r));
        s.route("GET", "/api/v1/conversations/messages/receipts", r -> stillUnread(r));
        s.route("POST", "/api/v1/conversations/messages/receipts", r -> { // answers the ids it marked read, as text
            readMessages(r);
            JSONArray marked = new JSONArray();
            for (int id : r.ids("message_ids")) marked.add(String.valueOf(id));
            return marked;
        });
        s.route("DELETE", "/api/v1/messages/(\\d+)", this::revoke);
        s.route("GET", "/api/v1/messages/(\\d+)/related", r -> {
            JSONArray items = new JSONArray();
            for (int id : r.ids("message_ids").isEmpty() ? List.of(r.g(1)) : r.ids("message_ids"))
                if (msgs.containsKey(id) && isMember(convs.get(msgs.get(id).getIntValue("conversation_id")), r.myId())) items.add(msgFor(msgs.get(id), r.myId()));
            return obj("items", items);
        });
        s.route("POST", "/api/v1/messages/quick_reply", r -> {
            JSONObject m = msg(r.need("message_id"), r.myId());
            r.params.remove("message_id");
            r.params.put("reply_to_msg_id", new ArrayList<>(List.of(m.getString("id"))));
            return reply(r, convs.get(m.getIntValue("conversation_id")), false);
        });
        s.route("POST", "/api/v1/conversations/messages/sync", this::sync);
        s.route("POST", "/api/v1/card_messages/sync", r -> {
            String key = r.json != null && r.json.getJSONObject("req_param") != null && !r.json.getJSONObject("req_param").isEmpty()
                    ? r.json.getJSONObject("req_param").keySet().iterator().next() : "card_message_info";
            return obj(key, obj("meta", obj("remained", false, "reset_seq", 0, "failed_seq", "", "conversations", new JSONArray()), "items", new JSONArray()));
        });
        // members and group settings
        s.route("POST", "/api/v1/conversations/(\\d+)/users", r -> addMembers(r, conv(r.g(1), r.myId()), members(r, "user_ids", "dept_ids")));
        s.route("DELETE", "/api/v1/conversations/(\\d+)/users/(\\d+)", r -> removeMembers(r, conv(r.g(1), r.myId()), Set.of(r.g(2))));
        s.route("DELETE", "/api/v1/conversations/(\\d+)/users", r -> removeMembers(r, conv(r.g(1), r.myId()), new LinkedHashSet<>(r.ids("user_ids"))));
        s.route("DELETE", "/api/v1/conversations/(\\d+)/dissolve", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            requireOwner(c, r.myId());
            Set<Integer> all = ids(c);
            systemMessage(c, r.me.getString("name") + " dissolved the group");
            c.put("dissolved", true);
            changed(c, all, "delete", "conversation", List.of(c.getIntValue("id")));
            return obj("status", 200);
        });
        s.route("POST", "/api/v1/conversations/(\\d+)/owner", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            requireOwner(c, r.myId());
            int to = memberId(c, r.i("user_id", 0));
            c.put("creator_id", to);
            changed(c, ids(c), "change", "creator_id", List.of(to));
            return convFor(c, r.myId());
        });
        s.route("POST", "/api/v1/group_chat/change_admin", r -> {
            JSONObject c = conv(r.i("conversationId", 0), r.myId());
            requireOwner(c, r.myId());
            int to = memberId(c, r.i("userId", 0));
            c.put("creator_id", to);
            changed(c, ids(c), "change", "creator_id", List.of(to));
            return obj("code", 200);
        });
        s.route("POST", "/api/v1/conversations/(\\d+)/admins", r -> admins(r, true));
        s.route("DELETE", "/api/v1/conversations/(\\d+)/admins", r -> admins(r, false));
        s.route("PUT", "/api/v1/conversations/(\\d+)/name", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            if ("true".equals(c.getString("only_admin_change_name")) && !isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may rename the group");
            c.put("name", r.need("name"));
            systemMessage(c, r.me.getString("name") + " renamed the group to " + r.p("name"));
            return convFor(changed(c, ids(c), "change", "name", List.of(r.p("name"))), r.myId());
        });
        for (String flag : new String[]{"only_admin_change_name", "invite_confirm", "prohibited"}) {
            s.route("PUT", "/api/v1/conversations/(\\d+)/" + flag, r -> {
                JSONObject c = conv(r.g(1), r.myId());
                if (!isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may change this");
                Object v = flag.equals("prohibited") ? (Object) r.b(flag) : String.valueOf(r.b(flag));
                c.put(flag, v);
                return convFor(changed(c, ids(c), "change", flag, List.of(v)), r.myId());
            });
        }
        s.route("PUT", "/api/v1/conversations/(\\d+)/remind", r -> setView(conv(r.g(1), r.myId()), r.myId(), "remind", String.valueOf(r.b("remind"))));
        s.route("POST", "/api/v1/conversations/(\\d+)/prohibited_users", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            if (!isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may mute members");
            Set<Integer> muted = new LinkedHashSet<>(c.getJSONArray("prohibited_user_ids").toJavaList(Integer.class));
            for (int id : r.ids("user_ids")) if (r.b("prohibited")) muted.add(memberId(c, id)); else muted.remove(id);
            c.put("prohibited_user_ids", new JSONArray(new ArrayList<>(muted)));
            return convFor(changed(c, ids(c), "change", "prohibited_user_ids", new ArrayList<>(muted)), r.myId());
        });
        s.route("GET", "/api/v1/conversations/(\\d+)/notice", r -> {
            JSONObject n = conv(r.g(1), r.myId()).getJSONObject("notice");
            return n == null ? obj("body", "") : obj("body", n.getString("notice_text"), "sender_id", n.getIntValue("user_id"), "updated_at", n.getString("updated_at"));
        });
        s.route("PUT", "/api/v1/conversations/(\\d+)/notice", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            if (!isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may post the notice");
            JSONObject n = obj("notice_text", r.p("notice_text", ""), "user_id", r.myId(), "updated_at", Store.now());
            c.put("notice", n);
            systemMessage(c, r.me.getString("name") + " posted a notice: " + n.getString("notice_text"));
            changed(c, ids(c), "change", "notice", List.of(n));
            return n;
        });
        s.route("POST", "/api/v1/conversations/(\\d+)/close_friends", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            Set<Integer> v = new LinkedHashSet<>(c.getJSONArray("close_friends").toJavaList(Integer.class));
            for (int id : r.ids("user_ids")) v.add(memberId(c, id));
            c.put("close_friends", new JSONArray(new ArrayList<>(v)));
            return convFor(changed(c, ids(c), "change", "close_friends", new ArrayList<>(v)), r.myId());
        });
        s.route("DELETE", "/api/v1/conversations/(\\d+)/close_friends/(\\d+)", r -> {
            JSONObject c = conv(r.g(1), r.myId());
            c.getJSONArray("close_friends").remove((Object) r.g(2));
            return convFor(changed(c, ids(c), "change", "close_friends", c.getJSONArray("close_friends")), r.myId());
        });
        s.route("POST", "/api/v1/group_chat/settings", r -> {
            JSONObject c = conv(r.i("conversation_id", 0), r.myId());
            if (!isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may change group settings");
            for (String k : new String[]{"is_dis_quickbar", "is_enable_folder"}) if (r.p(k) != null) c.put(k, r.b(k));
            changed(c, ids(c), "change", "settings", List.of(Store.pick(c, "is_dis_quickbar", "is_enable_folder")));
            return obj("code", 200);
        });
        s.route("GET", "/api/v1/conversations/settings", r -> {
            JSONArray unremind = new JSONArray(), saved = new JSONArray();
            for (JSONObject c : convs.values())
                if (isMember(c, r.myId())) {
                    if ("false".equals(view(c, r.myId()).getString("remind"))) unremind.add(c.getIntValue("id"));
                    if (view(c, r.myId()).getBooleanValue("saved")) saved.add(c.getIntValue("id"));
                }
            return obj("unremind_ids", unremind, "contact_ids", saved);
        });
        s.route("GET", "/api/v1/conversations/join_time", r -> {
            JSONObject out = new JSONObject(true);
            for (int id : r.ids("ids")) if (convs.containsKey(id) && isMember(convs.get(id), r.myId())) out.put(String.valueOf(id), view(convs.get(id), r.myId()).getString("joined_at"));
            return out;
        });
        s.route("GET", "/api/v1/conversations/sticky", r -> obj("sticky_conversation", stickyOf(r.myId())));
        s.route("POST", "/api/v1/conversations/sticky", r -> {
            int id = conv(r.i("conversation_id", 0), r.myId()).getIntValue("id");
            List<Integer> l = sticky.computeIfAbsent(r.myId(), k -> new ArrayList<>());
            l.remove((Integer) id);
            if (r.b("flag")) l.add(0, id);
            return stickyChanged(r.me);
        });
        s.route("POST", "/api/v1/conversations/sticky/init", r -> {
            List<Integer> l = sticky.computeIfAbsent(r.myId(), k -> new ArrayList<>());
            for (int id : r.ids("ids")) if (convs.containsKey(id) && isMember(convs.get(id), r.myId()) && !l.contains(id)) l.add(id);
            return stickyChanged(r.me);
        });
        // group to-dos ("agency")
        s.route("GET", "/api/v1/group_agency", r -> {
            JSONObject c = conv(r.i("conversationId", 0), r.myId());
            JSONArray out = new JSONArray();
            for (JSONObject a : agencies.values())
                if (a.getIntValue("conversationId") == c.getIntValue("id")) {
                    JSONObject mine = a.clone();
                    mine.put("rStatus", upComingStatus.getOrDefault(a.getIntValue("id"), Map.of()).getOrDefault(r.myId(), 0));
                    out.add(mine);
                }
            return obj("code", 200, "data", out);
        });
        // a member's own state of a group to-do (99: taken off his list)
        s.route("PUT", "/api/v1/up_comings/(\\d+)", r -> {
            JSONObject a = agencies.get(r.g(1));
            if (a == null) throw new Req.ApiError(404, "no such to-do");
            conv(a.getIntValue("conversationId"), r.myId());
            upComingStatus.computeIfAbsent(a.getIntValue("id"), k -> new HashMap<>()).put(r.myId(), r.i("status", 0));
            return obj("id", a.getIntValue("id"), "rStatus", r.i("status", 0));
        });
        // group notes: a note in a group, members' numbered replies, paged reading
        s.route("POST", "/api/v1/group_solitaire/create", r -> {
            JSONObject c = conv(r.i("conversationId", 0), r.myId());
            int id = st.nextId.incrementAndGet();
            JSONObject n = obj("id", id, "conversationId", c.getIntValue("id"), "userId", r.myId(), "soTitle", r.need("soTitle"),
                    "soFormat", r.p("soFormat"), "soStatus", r.i("soStatus", 0), "soType", r.i("soType", 0), "subTitle", r.p("subTitle"),
                    "createTime", System.currentTimeMillis(), "replies", new JSONArray());
            solitaires.put(id, n);
            systemMessage(c, r.me.getString("name") + " started a group note: " + n.getString("soTitle"));
            return obj("code", 200, "data", n);
        });
        s.route("GET", "/api/v1/group_solitaire/detail", r -> {
            JSONObject n = solitaire(r, r.i("solitaireId", 0));
            int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("pageSize", 15));
            JSONArray all = n.getJSONArray("replies"), pageItems = new JSONArray();
            // newest page first, as the note screen prepends older pages
            for (int i = Math.max(0, all.size() - page * size); i < all.size() - (page - 1) * size; i++) pageItems.add(all.get(i));
            JSONObject out = n.clone();
            Set<Integer> people = new LinkedHashSet<>();
            for (int i = 0; i < all.size(); i++) people.add(all.getJSONObject(i).getIntValue("userId"));
            out.put("replies", pageItems);
            out.put("replySum", all.size());
            out.put("tipShow", people.size() + "_" + ids(convs.get(n.getIntValue("conversationId"))).size());
            return obj("code", 200, "data", out);
        });
        s.route("POST", "/api/v1/group_solitaire/reply", r -> {
            JSONObject body = r.json != null ? r.json : JSON.parseObject(r.need("replies"));
            JSONObject n = solitaire(r, body.getIntValue("solitaireId"));
            JSONArray replies = n.getJSONArray("replies");
            JSONArray sent = body.getJSONArray("replies");
            for (int i = 0; sent != null && i < sent.size(); i++) {
                JSONObject one = sent.getJSONObject(i);
                JSONObject old = null;
                for (int j = 0; j < replies.size(); j++)
                    if (replies.getJSONObject(j).getLongValue("replyId") == one.getLongValue("replyId")) old = replies.getJSONObject(j);
                if (old != null) {
                    if (old.getIntValue("userId") != r.myId()) throw new Req.ApiError(403, "not your reply", true);
                    old.put("replyContent", one.getString("replyContent"));
                } else {
                    replies.add(obj("replyId", st.nextId.incrementAndGet(), "solitaireId", n.getIntValue("id"), "userId", r.myId(),
                            "replyContent", one.getString("replyContent"), "serNumber", replies.size() + 1,
                            "createTime", System.currentTimeMillis(), "replyStatus", 0));
                }
            }
            return obj("code", 200, "data", n);
        });
        s.route("POST", "/api/v1/group_solitaire/reply/delete", r -> {
            long replyId = Long.parseLong(r.need("replyID"));
            for (JSONObject n : solitaires.values()) {
                JSONArray replies = n.getJSONArray("replies");
                for (int j = 0; j < replies.size(); j++) {
                    JSONObject one = replies.getJSONObject(j);
                    if (one.getLongValue("replyId") == replyId) {
                        conv(n.getIntValue("conversationId"), r.myId());
                        if (one.getIntValue("userId") != r.myId()) throw new Req.ApiError(403, "not your reply", true);
                        replies.remove(j);
                        return obj("code", 200, "data", obj("replyId", replyId));
                    }
                }
            }
            throw new Req.ApiError(404, "no such reply", true);
        });
        s.route("POST", "/api/v1/group_agency/create", r -> {
            JSONObject c = conv(r.i("conversationId", 0), r.myId());
            int id = st.nextId.incrementAndGet();
            JSONObject a = obj("id", id, "groupAgencyId", id, "conversationId", c.getIntValue("id"), "content", r.need("content"),
                    "messageId", r.i("messageId", 0), "msgType", r.p("msgType"), "gtype", r.p("gtype"), "creatorId", r.myId(),
                    "createdAt", Store.now(), "replies", new JSONArray());
            agencies.put(id, a);
            systemMessage(c, r.me.getString("name") + " added a group to-do: " + a.getString("content"));
            return obj("code", 200, "data", a);
        });
        s.route("POST", "/api/v1/group_agency/(reply|delete|revoke)", r -> {
            JSONObject a = agencies.get(r.i("groupAgencyId", 0));
            if (a == null) throw new Req.ApiError(404, "no such to-do", true);
            conv(a.getIntValue("conversationId"), r.myId());
            if (r.m.group(1).equals("reply")) a.getJSONArray("replies").add(obj("userId", r.myId(), "at", Store.now()));
            else if (a.getIntValue("creatorId") != r.myId()) throw new Req.ApiError(403, "only its creator may remove the to-do", true);
            else agencies.remove(a.getIntValue("id"));
            return obj("code", 200, "data", a);
        });
    }

    // ---- records and views

    private JSONObject solitaire(Req r, int id) {
        JSONObject n = solitaires.get(id);
        if (n == null) throw new Req.ApiError(404, "no such group note", true);
        conv(n.getIntValue("conversationId"), r.myId());
        return n;
    }

    JSONObject conv(int id, int me) {
        JSONObject c = convs.get(id);
        if (c == null || c.getBooleanValue("dissolved")) throw new Req.ApiError(404, "conversation " + id + " not found");
        if (!isMember(c, me)) throw new Req.ApiError(403, "not a member of conversation " + id);
        return c;
    }

    private JSONObject msg(String id, int me) {
        JSONObject m = msgs.get(Integer.parseInt(id));
        if (m == null || !isMember(convs.get(m.getIntValue("conversation_id")), me)) throw new Req.ApiError(404, "message " + id + " not found");
        return m;
    }

    static Set<Integer> ids(JSONObject c) {
        return new LinkedHashSet<>(c.getJSONObject("user_ids").getJSONArray("ids").toJavaList(Integer.class));
    }

    static boolean isMember(JSONObject c, int me) {
        return c != null && ids(c).contains(me);
    }

    private boolean isAdmin(JSONObject c, int me) {
        return c.getIntValue("creator_id") == me || c.getJSONArray("group_chat_admin_ids").contains(me);
    }

    private void requireOwner(JSONObject c, int me) {
        if (!c.getBooleanValue("multi") || c.getIntValue("creator_id") != me) throw new Req.ApiError(403, "only the group owner may do this");
    }

    private int memberId(JSONObject c, int id) {
        if (!isMember(c, id)) throw new Req.ApiError(400, "user " + id + " is not a member");
        return id;
    }

    private JSONObject view(JSONObject c, int person) {
        return views.computeIfAbsent(c.getIntValue("id") + ":" + person, k -> obj("unread", 0, "last_read_message_id", 0,
                "remind", "true", "hidden", false, "saved", false, "joined_at", Store.now()));
    }

    private Object setView(JSONObject c, int me, String key, Object v) {
        view(c, me).put(key, v);
        return convFor(c, me);
    }

    JSONObject newConv(JSONObject creator, Set<Integer> members, boolean multi, String name) {
        int id = st.nextId.incrementAndGet();
        JSONObject c = obj("id", id, "type", "conversation", "network_id", st.networkId(), "multi", multi,
                "is_multi_user", String.valueOf(multi), "name", name, "creator_id", creator.getIntValue("id"),
                "user_ids", obj("ids", new JSONArray(new ArrayList<>(members))), "group_chat_admin_ids", new JSONArray(),
                "close_friends", new JSONArray(), "prohibited", false, "prohibited_user_ids", new JSONArray(),
                "only_admin_change_name", "false", "invite_confirm", "false", "message_order", "asc", "version", 1,
                "avatar_url", "/conversations/" + id + "/avatar", "is_secret_chat", false, "created_at", Store.now(), "updated_at", Store.now());
        convs.put(id, c);
        return c;
    }

    /** The one-to-one conversation of two people, made on first use. */
    JSONObject single(int me, int other) {
        st.person(other);
        for (JSONObject c : convs.values())
            if (!c.getBooleanValue("multi") && !c.getBooleanValue("is_secret_chat") && ids(c).equals(me == other ? Set.of(me) : Set.of(me, other))) return c;
        Set<Integer> members = new LinkedHashSet<>(List.of(me, other));
        return newConv(st.person(me), members, false, null);
    }

    /** The secret one-to-one conversation of two people (apart from their plain one), made on first use. */
    private JSONObject secret(int me, int other) {
        if (me == other) throw new Req.ApiError(400, "a secret chat is with someone else");
        for (JSONObject c : convs.values()) if (c.getBooleanValue("is_secret_chat") && ids(c).equals(Set.of(me, other))) return c;
        JSONObject c = newConv(st.person(me), new LinkedHashSet<>(List.of(me, other)), false, null);
        c.put("is_secret_chat", true);
        return c;
    }

    private JSONObject group(JSONObject creator, Set<Integer> others, String name) {
        Set<Integer> members = new LinkedHashSet<>();
        members.add(creator.getIntValue("id"));
        members.addAll(others);
        if (members.size() < 2) throw new Req.ApiError(400, "a group needs other members");
        JSONObject c = newConv(creator, members, true, name == null ? "" : name);
        List<String> names = new ArrayList<>();
        for (int id : others) if (id != creator.getIntValue("id")) names.add(st.person(id).getString("name"));
        systemMessage(c, creator.getString("name") + " invited " + String.join(", ", names) + " to the group");
        return c;
    }

    /** People named by id and by department parameters. */
    private Set<Integer> members(Req r, String userKey, String deptKey) {
        Set<Integer> out = new LinkedHashSet<>();
        for (int id : r.ids(userKey)) out.add(st.person(id).getIntValue("id"));
        for (int d : r.ids(deptKey)) for (JSONObject p : st.peopleUnder(d)) out.add(p.getIntValue("id"));
        return out;
    }

    /** A conversation as one member sees it. */
    JSONObject convFor(JSONObject c, int me) {
        JSONObject o = c.clone();
        JSONObject v = view(c, me);
        o.remove("multi");
        o.put("remind", v.getString("remind"));
        o.put("stats", obj("unread_messages_count", v.getIntValue("unread"), "last_read_message_id", v.getIntValue("last_read_message_id")));
        if (!c.getBooleanValue("multi") && !c.containsKey("default_name")) { // a notice conversation names itself
            int other = me;
            for (int id : ids(c)) if (id != me) other = id;
            o.put("default_name", st.person(other).getString("name"));
            o.put("avatar_url", st.person(other).getString("avatar_url"));
        }
        if (c.containsKey("last_message_id")) o.put("last_message", msgFor(msgs.get(c.getIntValue("last_message_id")), me));
        o.remove("last_message_id");
        return o;
    }

    /** A message as one recipient sees it (with that person's seq). */
    JSONObject msgFor(JSONObject m, int me) {
        JSONObject o = m.clone();
        List<Integer> stream = streams.getOrDefault(me, List.of());
        int seq = stream.lastIndexOf(m.getIntValue("id"));
        if (seq >= 0) o.put("seq", seq + 1);
        o.put("unread", unread(m, me));
        o.put("popup", m.getIntValue("sender_id") != me);
        return o;
    }

    private JSONArray refs(JSONObject c) {
        JSONArray out = new JSONArray();
        for (int id : ids(c)) out.add(st.person(id));
        return out;
    }

    /** The answer of a call that made a conversation and maybe posted its first message. */
    private JSONObject created(Req r, JSONObject c) {
        JSONArray items = new JSONArray();
        if (r.p("body") != null || !r.all("attached").isEmpty() || r.p("message_type") != null || r.p("share_link") != null)
            items.add(reply(r, c, false));
        else if (c.containsKey("last_message_id")) items.add(msgFor(msgs.get(c.getIntValue("last_message_id")), r.myId()));
        JSONArray refs = new JSONArray();
        refs.add(convFor(c, r.myId()));
        refs.addAll(refs(c));
        return obj("items", items, "references", refs);
    }

    // ---- messages

    private JSONObject reply(Req r, JSONObject c, boolean secret) {
        int me = r.myId();
        if (c.getBooleanValue("prohibited") && !isAdmin(c, me)) throw new Req.ApiError(403, "the group is muted");
        if (c.getJSONArray("prohibited_user_ids").contains(me)) throw new Req.ApiError(403, "you are muted in this group");
        if (r.p("local_id") != null)
            for (JSONObject m : msgs.values())
                if (r.p("local_id").equals(m.getString("local_id")) && m.getIntValue("sender_id") == me) return msgFor(m, me);
        JSONObject m = obj("type", "message", "sender_id", me, "message_type", r.p("message_type", "text_message"), "body", r.p("body", ""),
                "local_id", r.p("local_id"), "is_secret_chat", secret);
        if (r.p("at_user_ids") != null) m.put("at_user_ids", new JSONArray(new ArrayList<>(r.ids("at_user_ids"))));
        if (r.p("reply_to_msg_id") != null) m.put("reply_to_msg", msgFor(msg(r.p("reply_to_msg_id"), me), me));
        for (String a : r.all("attached")) attach(m, a, me);
        if (r.p("share_link") != null) {
            JSONObject link = JSON.parseObject(r.p("share_link"));
            m.put("message_type", "share_link");
            for (String k : new String[]{"title", "url", "description", "thumbnail_url", "app_url", "source_id", "source_type"}) m.put(k, link.getString(k));
            if (link.getString("desc") != null) m.put("description", link.getString("desc"));
            if (link.getString("thumbnail") != null) m.put("thumbnail_url", link.getString("thumbnail"));
        }
        if (r.p("graph") != null) m.put("graph", JSON.parseObject(r.p("graph")));
        if (r.p("interact_body") != null) m.put("body", JSON.parseObject(r.p("interact_body")));
        if (r.p("forward_msg_ids") != null) {
            JSONArray items = new JSONArray();
            for (int id : r.ids("forward_msg_ids")) items.add(msgFor(msg(String.valueOf(id), me), me));
            m.put("message_type", "forward_message");
            m.put("body", obj("title", r.p("body", ""), "items", items));
        }
        if (r.json != null && r.path.contains("card_messages")) {
            m.put("message_type", "card_message");
            m.put("card_msg_info", r.json);
        }
        String type = m.getString("message_type");
        if (("app_message".equals(type) || "plugin_message".equals(type)) && m.get("body") instanceof String && m.getString("body").startsWith("{"))
            m.put("body", JSON.parseObject(m.getString("body")));
        return msgFor(post(c, m), me);
    }

    /** Fills a message from an "attached[]" value: uploaded_file:ID, voice_file:ID, original_image:ID, graph:ID. */
    private void attach(JSONObject m, String a, int me) {
        int colon = a.indexOf(':');
        if (colon < 0) throw new Req.ApiError(400, "bad attachment " + a);
        String kind = a.substring(0, colon);
        if (kind.equals("graph")) {
            m.put("graph_id", a.substring(colon + 1));
            return;
        }
        JSONObject f = s.files.file(Integer.parseInt(a.substring(colon + 1).trim()));
        for (String k : new String[]{"name", "size", "content_type", "download_url", "thumbnail_url", "preview_url", "owa_url", "resolution", "duration"})
            if (f.containsKey(k)) m.put(k, f.get(k));
        m.put("file_id", f.getIntValue("id"));
        String ct = String.valueOf(f.getString("content_type"));
        m.put("message_type", kind.equals("voice_file") ? "voice_file" : ct.startsWith("image/") ? "image" : ct.startsWith("video/") ? "video" : "file");
        if (kind.equals("original_image")) {
            m.put("original_image", true);
            m.put("original_file_id", f.getIntValue("id"));
        }
        if (!m.containsKey("body") || m.getString("body").isEmpty()) m.put("body", f.getString("name"));
    }

    /** Stores a message in a conversation, appends it to each member's stream and pushes it. */
    JSONObject post(JSONObject c, JSONObject m) {
        int id = st.nextId.incrementAndGet();
        m.put("id", id);
        m.put("conversation_id", c.getIntValue("id"));
        m.put("network_id", st.networkId());
        m.put("created_at", Store.now());
        m.put("version", 1);
        msgs.put(id, m);
        c.put("last_message_id", id);
        c.put("updated_at", m.getString("created_at"));
        int sender = m.getIntValue("sender_id");
        for (int member : ids(c)) {
            streams.computeIfAbsent(member, k -> new ArrayList<>()).add(id);
            JSONObject v = view(c, member);
            v.put("hidden", false);
            if (member == sender) v.put("last_read_message_id", id);
            else v.put("unread", v.getIntValue("unread") + 1);
            s.push.message(st.person(member), msgFor(m, member));
        }
        return m;
    }

    /** A notice in the conversation from the system, e.g. members added. */
    JSONObject systemMessage(JSONObject c, String text) {
        return post(c, obj("type", "message", "sender_id", c.getIntValue("creator_id"), "message_type", "system", "body", text, "system", "true"));
    }

    private void markRead(JSONObject c, int me, int upTo) {
        JSONObject v = view(c, me);
        Map<Integer, JSONArray> bySender = new HashMap<>();
        for (JSONObject m : msgs.values())
            if (m.getIntValue("conversation_id") == c.getIntValue("id") && m.getIntValue("id") <= upTo && m.getIntValue("sender_id") != me
                    && readers.computeIfAbsent(m.getIntValue("id"), k -> new LinkedHashSet<>()).add(me))
                bySender.computeIfAbsent(m.getIntValue("sender_id"), k -> new JSONArray()).add(m.getIntValue("id"));
        int last = Math.min(upTo, c.getIntValue("last_message_id"));
        if (last > v.getIntValue("last_read_message_id")) v.put("last_read_message_id", last);
        int unread = 0;
        for (JSONObject m : msgs.values())
            if (m.getIntValue("conversation_id") == c.getIntValue("id") && m.getIntValue("sender_id") != me && !readers.getOrDefault(m.getIntValue("id"), Set.of()).contains(me))
                unread++;
        v.put("unread", unread);
        for (Map.Entry<Integer, JSONArray> e : bySender.entrySet())
            if (st.people.containsKey(e.getKey()))
                s.push.sync(st.person(e.getKey()), obj("object", "mc_message", "object_id", String.valueOf(c.getIntValue("id")),
                        "network_id", String.valueOf(st.networkId()), "action", "read", "user_id", me, "conversation_id", c.getIntValue("id"),
                        "time", System.currentTimeMillis(), "message_ids", e.getValue()));
    }

    private Object readMessages(Req r) {
        Map<Integer, Integer> upTo = new HashMap<>();
        for (int id : r.ids("message_ids")) {
            JSONObject m = msg(String.valueOf(id), r.myId());
            upTo.merge(m.getIntValue("conversation_id"), id, Math::max);
        }
        for (Map.Entry<Integer, Integer> e : upTo.entrySet()) markRead(convs.get(e.getKey()), r.myId(), e.getValue());
        return receipts(r);
    }

    /** A message is unread for its reader until they read it, and for its sender until every other member has. */
    private boolean unread(JSONObject m, int me) {
        Set<Integer> read = readers.getOrDefault(m.getIntValue("id"), Set.of());
        if (m.getIntValue("sender_id") != me) return !read.contains(me);
        for (int member : ids(convs.get(m.getIntValue("conversation_id")))) if (member != me && !read.contains(member)) return true;
        return false;
    }

    /** Of the messages I sent with ids in from_message_id..to_message_id, those someone has not read yet. */
    private Object stillUnread(Req r) {
        int a = r.i("from_message_id", 0), b = r.i("to_message_id", 0);
        int from = b > 0 ? Math.min(a, b) : a, to = b > 0 ? Math.max(a, b) : Integer.MAX_VALUE;
        JSONArray unread = new JSONArray();
        for (int id : streams.getOrDefault(r.myId(), List.of())) {
            JSONObject m = msgs.get(id);
            if (id >= from && id <= to && m != null && m.getIntValue("sender_id") == r.myId() && unread(m, r.myId())) unread.add(id);
        }
        return obj("from_message_id", from, "unread", unread);
    }

    private Object receipts(Req r) {
        JSONArray out = new JSONArray();
        for (int id : r.ids("message_ids")) {
            JSONObject m = msg(String.valueOf(id), r.myId());
            Set<Integer> read = readers.getOrDefault(id, Set.of());
            JSONArray readIds = new JSONArray(), unread = new JSONArray();
            for (int p : ids(convs.get(m.getIntValue("conversation_id"))))
                if (p != m.getIntValue("sender_id")) (read.contains(p) ? readIds : unread).add(p);
            out.add(r.b("only_count") ? obj("message_id", id, "read", readIds.size(), "unread", unread.size())
                    : obj("message_id", id, "read", readIds, "unread", unread));
        }
        return out;
    }

    private Object revoke(Req r) {
        JSONObject m = msg(String.valueOf(r.g(1)), r.myId());
        JSONObject c = convs.get(m.getIntValue("conversation_id"));
        if (m.getIntValue("sender_id") != r.myId() && !isAdmin(c, r.myId())) throw new Req.ApiError(403, "only the sender or an admin may recall a message");
        if (m.getBooleanValue("revoked")) throw new Req.ApiError(400, "already recalled");
        m.put("message_type", "system");
        m.put("system", "true");
        m.put("revoked", true);
        m.put("revoker_id", r.myId());
        m.put("body", st.person(r.myId()).getString("name") + " recalled a message");
        m.put("version", m.getIntValue("version") + 1);
        for (String k : new String[]{"file_id", "download_url", "thumbnail_url", "name", "size", "content_type"}) m.remove(k);
        for (int member : ids(c)) {
            s.push.sync(st.person(member), obj("object", "message", "object_id", m.getString("id"), "network_id", String.valueOf(st.networkId()),
                    "conversation_id", c.getIntValue("id"), "attrs", new JSONArray(List.of(obj("method", "change", "attribute", "revoked", "value",
                            new JSONArray(List.of(msgFor(m, member))))))));
        }
        return msgFor(m, r.myId());
    }

    /** Hands out a person's stream from last_seq on (and the missing seqs), 100 at a time. */
    private Object sync(Req r) {
        JSONObject req = r.json == null ? new JSONObject() : r.json.getJSONObject("req_param");
        String key = req == null || req.isEmpty() ? "message_info" : req.keySet().iterator().next();
        JSONObject q = req == null || req.isEmpty() ? new JSONObject() : req.getJSONObject(key);
        int last = q.getIntValue("last_seq");
        List<Integer> stream = streams.getOrDefault(r.myId(), List.of());
        JSONArray items = new JSONArray();
        Set<Integer> convIds = new LinkedHashSet<>();
        String missing = q.getString("missing_seq");
        if (missing != null)
            for (String sq : missing.split(","))
                if (!sq.trim().isEmpty() && Integer.parseInt(sq.trim()) >= 1 && Integer.parseInt(sq.trim()) <= stream.size()) {
                    JSONObject m = msgs.get(stream.get(Integer.parseInt(sq.trim()) - 1));
                    items.add(msgFor(m, r.myId()));
                    convIds.add(m.getIntValue("conversation_id"));
                }
        int end = Math.min(stream.size(), Math.max(last, 0) + 100);
        for (int i = Math.max(last, 0); i < end; i++) {
            JSONObject m = msgs.get(stream.get(i));
            JSONObject o = msgFor(m, r.myId());
            o.put("seq", i + 1);
            items.add(o);
            convIds.add(m.getIntValue("conversation_id"));
        }
        JSONArray convMeta = new JSONArray(), refs = new JSONArray();
        for (int id : convIds) {
            convMeta.add(obj("id", id, "version", convs.get(id).getIntValue("version")));
            refs.add(convFor(convs.get(id), r.myId()));
        }
        JSONObject meta = obj("remained", end < stream.size(), "reset_seq", last > stream.size() ? stream.size() : 0, "failed_seq", "",
                "last_seq", stream.size(), "conversations", convMeta, "server_time", System.currentTimeMillis() / 1000);
        return obj(key, obj("meta", meta, "items", items, "references", refs));
    }

    // ---- membership changes

    private Object addMembers(Req r, JSONObject c, Set<Integer> add) {
        if (!c.getBooleanValue("multi")) throw new Req.ApiError(400, "members are added to a group; start one instead");
        if ("true".equals(c.getString("invite_confirm")) && !isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may invite to this group");
        Set<Integer> all = ids(c);
        List<String> names = new ArrayList<>();
        List<Integer> added = new ArrayList<>();
        for (int id : add) if (all.add(id)) {
            added.add(id);
            names.add(st.person(id).getString("name"));
        }
        if (added.isEmpty()) throw new Req.ApiError(400, "they are members already");
        c.getJSONObject("user_ids").put("ids", new JSONArray(new ArrayList<>(all)));
        changed(c, all, "add", "user_ids", added);
        systemMessage(c, r.me.getString("name") + " invited " + String.join(", ", names) + " to the group");
        return convFor(c, r.myId());
    }

    private Object removeMembers(Req r, JSONObject c, Set<Integer> remove) {
        if (!c.getBooleanValue("multi")) throw new Req.ApiError(400, "not a group");
        boolean leaving = remove.equals(Set.of(r.myId()));
        if (!leaving && !isAdmin(c, r.myId())) throw new Req.ApiError(403, "only admins may remove members");
        Set<Integer> before = ids(c), all = ids(c);
        List<Integer> removed = new ArrayList<>();
        for (int id : remove) if (all.remove(id)) removed.add(id);
        if (removed.isEmpty()) throw new Req.ApiError(400, "not members");
        c.getJSONObject("user_ids").put("ids", new JSONArray(new ArrayList<>(all)));
        c.getJSONArray("group_chat_admin_ids").removeAll(removed);
        if (removed.contains(c.getIntValue("creator_id")) && !all.isEmpty()) c.put("creator_id", all.iterator().next());
        changed(c, before, "delete", "user_ids", removed);
        List<String> names = new ArrayList<>();
        for (int id : removed) names.add(st.person(id).getString("name"));
        if (!all.isEmpty()) systemMessage(c, leaving ? r.me.getString("name") + " left the group" : r.me.getString("name") + " removed " + String.join(", ", names));
        return obj("status", 200);
    }

    private Object admins(Req r, boolean add) {
        JSONObject c = conv(r.g(1), r.myId());
        requireOwner(c, r.myId());
        Set<Integer> admins = new LinkedHashSet<>(c.getJSONArray("group_chat_admin_ids").toJavaList(Integer.class));
        for (int id : r.ids("user_ids")) if (add) admins.add(memberId(c, id)); else admins.remove(id);
        c.put("group_chat_admin_ids", new JSONArray(new ArrayList<>(admins)));
        changed(c, ids(c), "change", "group_chat_admin_ids", new ArrayList<>(admins));
        return c.getJSONArray("group_chat_admin_ids"); // the whole admin list, which the management screen reads
    }

    /** Bumps the version and pushes a conversation sync to the given people; answers the conversation. */
    private JSONObject changed(JSONObject c, Set<Integer> to, String method, String attribute, List<?> value) {
        c.put("version", c.getIntValue("version") + 1);
        c.put("updated_at", Store.now());
        for (int p : to)
            s.push.sync(st.person(p), obj("object", "conversation", "object_id", c.getString("id"), "network_id", String.valueOf(st.networkId()),
                    "version", c.getIntValue("version"), "attrs", new JSONArray(List.of(obj("method", method, "attribute", attribute, "value", new JSONArray(new ArrayList<>(value)))))));
        return c;
    }

    private JSONObject stickyOf(int me) {
        return obj("version", stickyVersion.getOrDefault(me, 0L), "data", new JSONArray(new ArrayList<>(sticky.getOrDefault(me, List.of()))));
    }

    private Object stickyChanged(JSONObject me) {
        stickyVersion.put(me.getIntValue("id"), System.currentTimeMillis());
        JSONObject data = stickyOf(me.getIntValue("id"));
        s.push.sync(me, obj("object", "sticky_conversation", "object_id", me.getString("id"), "network_id", String.valueOf(st.networkId()), "attrs", data));
        return obj("sticky_conversation", data);
    }
}
