// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: the work circle (groups, posts, replies, likes, polls, tasks, events, topics).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.obj;

/**
 * Circle groups (the company-wide main group holds everyone) and their threads: a thread is a
 * post with its replies, all "items" with body {plain, rich}, attachments, liked_by, dis_liked_by
 * and bookmarked_by; a post may carry a poll (vote), a task or an event (activity) and topics.
 */
class CircleApi {
    private final StandInServer s;
    private final Store st;
    final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    /** Items (posts and replies) by id; a post's id is its thread id. */
    private final Map<Integer, JSONObject> items = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> reports = new LinkedHashMap<>();
    private final int mainGroup;

    CircleApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        JSONObject main = newGroup(st.network.getString("name"), true, 0);
        main.put("main", true);
        mainGroup = main.getIntValue("id");
        s.route("GET", "/api/v1/groups", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : groups.values()) if (visible(g, r.myId())) out.add(groupFor(g, r.myId()));
            return out;
        });
        s.route("POST", "/api/v1/groups", r -> {
            JSONObject g = newGroup(r.need("name"), r.b("public_group"), r.myId());
            members(g).add(r.myId());
            for (int id : r.ids("user_ids")) members(g).add(st.person(id).getIntValue("id"));
            groupChanged(g, "add");
            return groupFor(g, r.myId());
        });
        s.route("PUT", "/api/v1/groups/(\\d+)", r -> {
            JSONObject g = own(r);
            g.put("name", r.need("name"));
            groupChanged(g, "change");
            return groupFor(g, r.myId());
        });
        s.route("DELETE", "/api/v1/groups/(\\d+)", r -> {
            JSONObject g = own(r);
            groupChanged(g, "delete");
            groups.remove(g.getIntValue("id"));
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/groups/(\\d+)/members", r -> {
            JSONObject g = group(r.g(1), r.myId());
            Set<Integer> ids = g.getBooleanValue("main") ? new LinkedHashSet<>(st.people.keySet()) : new LinkedHashSet<>(members(g));
            Object people = s.contacts.people(ids);
            return obj("items", people, "admin", g.getIntValue("creator_id") == r.myId(), "free_leave", !g.getBooleanValue("main"),
                    "total", ids.size());
        });
        s.route("POST", "/api/v1/groups/(\\d+)/members", r -> {
            JSONObject g = group(r.g(1), r.myId());
            if (!g.getBooleanValue("public_group") && g.getIntValue("creator_id") != r.myId()) throw new Req.ApiError(403, "only the group's creator may add members");
            for (int id : r.ids("user_ids")) if (!members(g).contains(id)) members(g).add(st.person(id).getIntValue("id"));
            groupChanged(g, "change");
            return groupFor(g, r.myId());
        });
        s.route("DELETE", "/api/v1/groups/(\\d+)/members/(\\d+)", r -> {
            JSONObject g = group(r.g(1), r.myId());
            if (g.getBooleanValue("main")) throw new Req.ApiError(403, "nobody leaves the company group");
            if (r.g(2) != r.myId() && g.getIntValue("creator_id") != r.myId()) throw new Req.ApiError(403, "only the group's creator may remove members");
            if (!members(g).remove((Integer) r.g(2))) throw new Req.ApiError(404, "not a member");
            groupChanged(g, "change");
            return groupFor(g, r.myId());
        });
        s.route("POST", "/api/v1/groups/(\\d+)/join", r -> {
            JSONObject g = group(r.g(1), r.myId());
            if (!members(g).contains(r.myId())) members(g).add(r.myId());
            groupChanged(g, "change");
            return groupFor(g, r.myId());
        });
        s.route("GET", "/api/v1/feeds", this::query);
        s.route("POST", "/api/v1/feeds", this::post);
        s.route("GET", "/api/v1/feeds/(\\d+)", r -> {
            JSONObject t = thread(r.g(1), r.myId());
            JSONArray replies = replies(t.getIntValue("id"), r.myId());
            JSONObject out = itemFor(t, r.myId());
            out.put("replies", replies);
            return obj("items", new JSONArray(List.of(out)), "references", references(List.of(t), replies));
        });
        s.route("DELETE", "/api/v1/feeds/(\\d+)", r -> {
            JSONObject it = item(r.g(1), r.myId());
            JSONObject g = groups.get(it.getIntValue("group_id"));
            if (it.getIntValue("sender_id") != r.myId() && g.getIntValue("creator_id") != r.myId()) throw new Req.ApiError(403, "only the author may delete it");
            items.values().removeIf(x -> x.getIntValue("id") == it.getIntValue("id") || (it.getIntValue("thread_id") == it.getIntValue("id") && x.getIntValue("thread_id") == it.getIntValue("id")));
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/feeds/(\\d+)/replies", r -> {
            JSONObject t = thread(r.g(1), r.myId());
            JSONArray all = replies(t.getIntValue("id"), r.myId());
            int older = r.i("older_than", Integer.MAX_VALUE), limit = r.i("limit", 20);
            JSONArray out = new JSONArray();
            for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) if (all.getJSONObject(i).getIntValue("id") < older) out.add(0, all.get(i));
            return obj("items", out, "references", references(List.of(), out), "more", out.size() < all.size());
        });
        s.route("POST", "/api/v1/feeds/(\\d+)/replies", r -> {
            JSONObject to = item(r.g(1), r.myId());
            JSONObject t = items.get(to.getIntValue("thread_id"));
            JSONObject reply = newItem(r, t.getIntValue("group_id"));
            reply.put("thread_id", t.getIntValue("id"));
            reply.put("replied_to_id", to.getIntValue("id"));
            reply.put("replied_to_type", to == t ? "thread" : "reply");
            if (r.p("reply_to_user_id") != null) reply.put("replied_to_objects", new JSONArray(List.of(Store.pick(st.person(r.i("reply_to_user_id", 0)), "id", "name", "type"))));
            if (r.p("task_item_id") != null) reply.put("task_item_id", r.i("task_item_id", 0));
            t.getJSONObject("thread").put("replies_count", replies(t.getIntValue("id"), r.myId()).size());
            t.put("updated_at", Store.now());
            notice(t, r.myId(), kind(t), reply.getJSONObject("body").getString("plain"));
            return itemFor(reply, r.myId());
        });
        for (String mark : new String[]{"like", "dislike", "bookmark"}) {
            String field = mark.equals("like") ? "liked_by" : mark.equals("dislike") ? "dis_liked_by" : "bookmarked_by";
            s.route("POST", "/api/v1/feeds/(\\d+)/" + mark, r -> {
                JSONObject it = item(r.g(1), r.myId());
                Object out = markItem(it, field, r.myId(), true);
                if (mark.equals("like")) notice(items.get(it.getIntValue("thread_id")), r.myId(), "likes-message", null);
                return out;
            });
            s.route("DELETE", "/api/v1/feeds/(\\d+)/" + mark, r -> markItem(item(r.g(1), r.myId()), field, r.myId(), false));
        }
        for (String method : new String[]{"POST", "PUT"})
            s.route(method, "/api/v1/feeds/(\\d+)/vote", r -> {
                JSONObject it = item(r.g(1), r.myId());
                JSONObject vote = it.getJSONObject("vote");
                if (vote == null) throw new Req.ApiError(400, "not a poll");
                boolean voted = vote.getJSONArray("voted_user_ids").contains(r.myId());
                if (voted && !vote.getBooleanValue("can_modify")) throw new Req.ApiError(400, "you have voted already");
                List<Integer> picks = r.ids("options");
                int max = Integer.parseInt(vote.getString("max_option_quantity")), min = Integer.parseInt(vote.getString("min_option_quantity"));
                if (picks.isEmpty() || (max > 0 && picks.size() > max) || (min > 0 && picks.size() < min))
                    throw new Req.ApiError(400, "pick between " + min + " and " + max + " options");
                for (Object x : vote.getJSONArray("options")) {
                    JSONObject o = (JSONObject) x;
                    o.getJSONArray("user_ids").remove((Object) r.myId());
                }
                for (int index : picks) {
                    JSONObject o = null;
                    for (Object x : vote.getJSONArray("options")) if (((JSONObject) x).getIntValue("index") == index) o = (JSONObject) x;
                    if (o == null) throw new Req.ApiError(400, "no option " + index);
                    o.getJSONArray("user_ids").add(r.myId());
                }
                for (Object x : vote.getJSONArray("options")) ((JSONObject) x).put("users_count", ((JSONObject) x).getJSONArray("user_ids").size());
                if (!voted) vote.getJSONArray("voted_user_ids").add(r.myId());
                return obj("vote", voteFor(vote, r.myId()));
            });
        s.route("PUT", "/api/v1/feeds/(\\d+)/task", r -> {
            JSONObject task = task(r.g(1), r.myId());
            int itemId = r.i("check_item_id", 0);
            JSONObject ci = null;
            for (Object x : task.getJSONArray("check_items")) if (((JSONObject) x).getIntValue("id") == itemId) ci = (JSONObject) x;
            if (ci == null) throw new Req.ApiError(404, "no task item " + itemId);
            if (ci.getIntValue("assignee_id") != r.myId() && task.getIntValue("sender_id") != r.myId()) throw new Req.ApiError(403, "not your task item");
            boolean checked = r.b("checked");
            ci.put("checked", checked);
            ci.put("completed_at", checked ? Store.now() : null);
            ci.put("completer_id", checked ? r.myId() : null);
            return obj("items", new JSONArray(List.of(taskFor(task, r.myId()))));
        });
        s.route("PUT", "/api/v1/tasks/(\\d+)", r -> {
            JSONObject task = task(r.g(1), r.myId());
            if (task.getIntValue("sender_id") != r.myId()) throw new Req.ApiError(403, "only the author changes a task");
            if (r.p("title") != null) task.put("title", r.p("title"));
            List<String> ids = r.all("task_items[][id]");
            if (!r.all("task_items[][content]").isEmpty())
                task.put("check_items", taskItems(r.all("task_items[][content]"), r.all("task_items[][assignee_id]"), r.all("task_items[][due_date]"),
                        ids.isEmpty() ? null : ids));
            return obj("items", new JSONArray(List.of(taskFor(task, r.myId()))));
        });
        s.route("PUT", "/api/v1/feeds/(\\d+)/event", r -> {
            JSONObject ev = event(r.g(1), r.myId());
            if (items.get(r.g(1)).getIntValue("sender_id") != r.myId()) throw new Req.ApiError(403, "only the author changes an event");
            for (String k : new String[]{"title", "location", "description", "start", "end", "confirm_end_time"}) if (r.p(k) != null) ev.put(k, r.p(k));
            return obj("activity", ev);
        });
        s.route("POST", "/api/v1/feeds/(\\d+)/event", r -> {
            JSONObject ev = event(r.g(1), r.myId());
            String answer = r.need("answer");
            if (!List.of("yes", "no", "maybe").contains(answer)) throw new Req.ApiError(400, "answer is yes, no or maybe");
            JSONObject responses = ev.getJSONObject("responses");
            for (String k : new String[]{"yes", "no", "maybe"}) responses.getJSONArray(k).remove((Object) r.myId());
            responses.getJSONArray(answer).add(r.myId());
            return obj("activity", ev);
        });
        s.route("POST", "/api/v1/feeds/(\\d+)/report", r -> {
            JSONObject it = item(r.g(1), r.myId());
            reports.computeIfAbsent(it.getIntValue("id"), k -> new ArrayList<>()).add(obj("user_id", r.myId(), "reason", r.need("reason"), "at", Store.now()));
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/feeds/error_reasons", r -> new JSONArray(List.of(obj("type", 1, "content", "Spam"), obj("type", 2, "content", "Offensive"),
                obj("type", 3, "content", "Confidential information"), obj("type", 4, "content", "Other"))));
        s.route("GET", "/api/v1/topics", r -> {
            JSONArray out = new JSONArray();
            String q = r.p("q", "").toLowerCase();
            int after = r.i("after_id", 0), limit = r.i("limit", Integer.MAX_VALUE);
            for (JSONObject t : topics.values())
                if (t.getString("name").toLowerCase().contains(q) && t.getIntValue("id") > after && out.size() < limit) out.add(t);
            return out;
        });
        s.route("POST", "/api/v1/topics", r -> topic(r.need("name"), r.myId()));
        s.route("PUT", "/api/v1/feeds/(\\d+)/topics", r -> {
            JSONObject t = thread(r.g(1), r.myId());
            JSONArray chosen = new JSONArray();
            for (int id : r.ids("topic_ids")) {
                if (!topics.containsKey(id)) throw new Req.ApiError(404, "topic " + id + " not found");
                chosen.add(topics.get(id));
            }
            t.put("topics", r.ids("topic_ids").isEmpty() && !r.all("topics").isEmpty() ? topicsOf(r) : chosen);
            return obj("topics", t.getJSONArray("topics"));
        });
    }

    private JSONObject newGroup(String name, boolean isPublic, int creator) {
        int id = st.nextId.incrementAndGet();
        JSONObject g = obj("id", id, "name", name, "avatar_url", "/groups/" + id + "/avatar", "group_type", isPublic ? "public" : "private",
                "public_group", isPublic, "main", false, "limit_post", false, "limit_post_reply", false, "can_post_user_ids", new JSONArray(),
                "show_group_name", true, "creator_id", creator, "member_ids", new JSONArray(), "created_at", Store.now());
        groups.put(id, g);
        return g;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> members(JSONObject g) {
        return (List<Integer>) (List<?>) g.getJSONArray("member_ids");
    }

    private boolean visible(JSONObject g, int me) {
        return g.getBooleanValue("main") || g.getBooleanValue("public_group") || members(g).contains(me);
    }

    private boolean isIn(JSONObject g, int me) {
        return g.getBooleanValue("main") || members(g).contains(me);
    }

    private JSONObject groupFor(JSONObject g, int me) {
        JSONObject o = g.clone();
        o.remove("member_ids");
        o.put("has_joined_by", isIn(g, me));
        o.put("users_count", g.getBooleanValue("main") ? st.people.size() : members(g).size());
        return o;
    }

    private JSONObject group(int id, int me) {
        JSONObject g = groups.get(id);
        if (g == null || !visible(g, me)) throw new Req.ApiError(404, "group " + id + " not found");
        return g;
    }

    private JSONObject own(Req r) {
        JSONObject g = group(r.g(1), r.myId());
        if (g.getIntValue("creator_id") != r.myId()) throw new Req.ApiError(403, "only the group's creator may do this");
        return g;
    }

    /**
     * The groups a person is in, as the identity's joined_groups and its sync pushes carry them:
     * group objects (type "group", public, main, can_post_user_ids, members_count, display_order).
     */
    JSONArray joinedGroups(int person) {
        JSONArray out = new JSONArray();
        for (JSONObject g : groups.values()) {
            if (!isIn(g, person)) continue;
            JSONObject o = groupFor(g, person);
            o.put("type", "group");
            o.put("public", g.getBooleanValue("public_group"));
            o.put("members_count", o.getIntValue("users_count"));
            o.putIfAbsent("display_order", 0);
            out.add(o);
        }
        return out;
    }

    private void groupChanged(JSONObject g, String method) {
        Set<Integer> to = new LinkedHashSet<>(members(g));
        for (int p : to)
            if (st.people.containsKey(p))
                s.push.sync(st.person(p), obj("object", "current_user", "object_id", String.valueOf(p), "network_id", String.valueOf(st.networkId()),
                        "attrs", new JSONArray(List.of(obj("method", method, "attribute", "joined_groups", "value", joinedGroups(p))))));
    }

    private JSONObject item(int id, int me) {
        JSONObject it = items.get(id);
        if (it == null || !isIn(groups.get(it.getIntValue("group_id")), me) && !groups.get(it.getIntValue("group_id")).getBooleanValue("public_group"))
            throw new Req.ApiError(404, "message " + id + " not found");
        return it;
    }

    private JSONObject thread(int id, int me) {
        JSONObject it = item(id, me);
        return items.get(it.getIntValue("thread_id"));
    }

    private JSONObject newItem(Req r, int groupId) {
        int id = st.nextId.incrementAndGet();
        String plain = r.p("body", "");
        JSONArray attachments = new JSONArray();
        for (String a : r.all("attached")) {
            String fid = a.contains(":") ? a.substring(a.indexOf(':') + 1) : a;
            JSONObject f = s.files.file(Integer.parseInt(fid.trim()));
            f.put("group_id", groupId);
            JSONObject at = Store.pick(f, "id", "name", "size", "content_type", "download_url", "thumbnail_url", "preview_url", "owa_url", "resolution");
            at.put("catalog", String.valueOf(f.getString("content_type")).startsWith("image/") ? "image" : "file");
            at.put("sender_id", r.myId());
            at.put("group_id", groupId);
            at.put("created_at", Store.now());
            attachments.add(at);
        }
        JSONObject it = obj("id", id, "thread_id", id, "group_id", groupId, "sender_id", r.myId(), "created_at", Store.now(),
                "updated_at", Store.now(), "state", 0, "type", "update", "body", obj("plain", plain, "rich", r.p("rich_body", plain)),
                "attachments", attachments, "liked_by", new JSONArray(), "dis_liked_by", new JSONArray(), "bookmarked_by", new JSONArray(),
                "forwardable", true, "api_url", "/api/v1/feeds/" + id);
        if (r.p("share_link") != null) { // a shared link shows as a card
            JSONObject link = JSONObject.parseObject(r.p("share_link"));
            JSONObject graph = Store.pick(link, "title", "description", "url", "app_url", "source_id", "source_type");
            graph.put("thumbnail_url", link.getString("image_url"));
            it.put("graph", graph);
        }
        items.put(id, it);
        return it;
    }

    void backdate(int id, long millis) {
        String then = Store.time(System.currentTimeMillis() - millis);
        items.get(id).put("created_at", then);
        items.get(id).put("updated_at", then);
    }

    /** The kind of post a notice names: a task, a poll, an event or a plain post. */
    private static String kind(JSONObject t) {
        String type = t.getString("type");
        return type.equals("mini_task") ? "mminitask" : type.equals("poll") ? "mpoll" : type.equals("event") ? "mevent" : "plain";
    }

    /**
     * Tells a post's author who replied to it (the reply's text) or liked it: a notification message
     * in the author's circle notice conversation (同事圈动态, made on first use), whose article opens
     * the post.
     */
    private void notice(JSONObject t, int actor, String type, String reply) {
        int to = t.getIntValue("sender_id");
        if (to == actor || !st.people.containsKey(to)) return;
        JSONObject c = null;
        for (JSONObject x : s.chat.convs.values()) if (x.getBooleanValue("circle_notice") && ChatApi.isMember(x, to)) c = x;
        if (c == null) {
            c = s.chat.newConv(st.person(to), new LinkedHashSet<>(List.of(to)), false, "");
            c.put("circle_notice", true);
            c.put("default_name", "同事圈动态");
        }
        JSONObject who = st.person(actor), g = groups.get(t.getIntValue("group_id"));
        JSONObject info = obj("actor_id", String.valueOf(actor), "actor_name", who.getString("name"), "actor_photo_url", who.getString("avatar_url"),
                "group_id", String.valueOf(g.getIntValue("id")), "group_name", g.getString("name"), "message_content", reply, "type", type,
                "main_message_info", obj("type", kind(t), "main_message_content", t.getJSONObject("body").getString("plain")));
        if (reply != null) info.put("reply_message_info", obj("type", "plain"));
        JSONObject article = obj("title", who.getString("name"), "description", reply, "pic_url", who.getString("avatar_url"),
                "app_url", "native://showThread?" + t.getIntValue("id"), "notify_info", info);
        s.chat.post(c, obj("type", "message", "sender_id", actor, "message_type", "notification",
                "body", obj("article_count", 1, "articles", new JSONArray(List.of(article)))));
    }

    private JSONArray topicsOf(Req r) {
        JSONArray out = new JSONArray();
        for (String name : r.all("topics")) for (String n : name.split(",")) if (!n.trim().isEmpty()) out.add(topic(n.trim(), r.myId()));
        return out;
    }

    private JSONObject topic(String name, int me) {
        for (JSONObject t : topics.values()) if (t.getString("name").equalsIgnoreCase(name)) return t;
        int id = st.nextId.incrementAndGet();
        JSONObject t = obj("id", id, "name", name, "creator_id", me, "created_at", Store.now());
        topics.put(id, t);
        return t;
    }

    private Object post(Req r) {
        JSONObject g = group(r.i("group_id", mainGroup), r.myId());
        if (!isIn(g, r.myId())) throw new Req.ApiError(403, "join the group to post");
        if (g.getBooleanValue("limit_post") && !g.getJSONArray("can_post_user_ids").contains(r.myId())) throw new Req.ApiError(403, "posting is limited in this group");
        List<String> options = r.all("vote_options");
        String taskTitle = r.p("task_title"), eventTitle = r.p("event_title");
        if (r.p("body", "").trim().isEmpty() && r.p("share_link") == null && r.all("attached").isEmpty() && options.isEmpty() && taskTitle == null && eventTitle == null)
            throw new Req.ApiError(400, "an empty post");
        JSONObject it = newItem(r, g.getIntValue("id"));
        int id = it.getIntValue("id");
        it.put("thread", obj("id", id, "replies_count", 0, "shares", 0, "updates", 0));
        it.put("topics", topicsOf(r));
        if (!options.isEmpty()) {
            if (options.size() < 2) throw new Req.ApiError(400, "a poll needs two options");
            JSONArray opts = new JSONArray();
            for (int i = 0; i < options.size(); i++) opts.add(obj("index", i, "name", options.get(i), "users_count", 0, "user_ids", new JSONArray()));
            it.put("type", "poll");
            it.put("vote", obj("id", id, "title", r.p("vote_title", r.p("body", "")), "api_url", "/api/v1/feeds/" + id + "/vote", "options", opts,
                    "max_option_quantity", r.p("vote_max_option_quantity", "1"), "min_option_quantity", r.p("vote_min_option_quantity", "1"),
                    "can_modify", r.b("vote_can_modify"), "see_result", !"false".equals(r.p("vote_see_result")),
                    "start_date", r.p("vote_start_date"), "end_date", r.p("vote_end_date"), "voted_user_ids", new JSONArray()));
        }
        if (taskTitle != null) {
            List<String> contents = r.all("task_items[][content]"), assignees = r.all("task_items[][assignee_id]"), dues = r.all("task_items[][due_date]");
            it.put("type", "mini_task");
            it.put("task", obj("id", id, "title", taskTitle, "api_url", "/api/v1/feeds/" + id + "/task", "sender_id", r.myId(),
                    "check_items", taskItems(contents, assignees, dues, null)));
        }
        if (eventTitle != null) {
            it.put("type", "event");
            it.put("activity", obj("id", id, "title", eventTitle, "api_url", "/api/v1/feeds/" + id + "/event", "start", r.need("event_start"),
                    "end", r.p("event_end"), "confirm_end_time", r.p("event_confirm_end_time"), "location", r.p("event_location"),
                    "description", r.p("event_description"), "responses", obj("yes", new JSONArray(), "no", new JSONArray(), "maybe", new JSONArray())));
        }
        JSONObject out = itemFor(it, r.myId());
        return obj("items", new JSONArray(List.of(out)), "references", references(List.of(it), new JSONArray()));
    }

    private Object markItem(JSONObject it, String field, int me, boolean on) {
        JSONArray l = it.getJSONArray(field);
        if (on == l.contains(me)) throw new Req.ApiError(400, on ? "done already" : "not done");
        if (on) l.add(me); else l.remove((Object) me);
        return itemFor(it, me);
    }

    /** An item as the client reads it: liked_by/dis_liked_by as {ids, count}, the caller's own marks. */
    private JSONObject itemFor(JSONObject it, int me) {
        JSONObject o = it.clone();
        for (String f : new String[]{"liked_by", "dis_liked_by"}) o.put(f, obj("ids", it.getJSONArray(f), "count", it.getJSONArray(f).size()));
        o.put("bookmarked_by", obj("ids", it.getJSONArray("bookmarked_by"), "count", it.getJSONArray("bookmarked_by").size()));
        o.put("liked", it.getJSONArray("liked_by").contains(me));
        o.put("group", groupFor(groups.get(it.getIntValue("group_id")), me));
        JSONObject t = items.get(it.getIntValue("thread_id"));
        if (t != null) {
            int replies = 0;
            for (JSONObject x : items.values()) if (x.getIntValue("thread_id") == t.getIntValue("id") && x != t) replies++;
            o.put("thread", obj("id", t.getIntValue("id"), "replies_count", replies, "shares", 0, "updates", replies + 1, "updated_at", t.getString("updated_at")));
            if (t != it) o.put("topics", t.getJSONArray("topics"));
        }
        if (it.getJSONObject("vote") != null) o.put("vote", voteFor(it.getJSONObject("vote"), me));
        if (it.getJSONObject("task") != null) o.put("task", taskFor(it.getJSONObject("task"), me));
        return o;
    }

    /** A poll as the caller sees it: the counts, whether and how the caller voted. */
    private JSONObject voteFor(JSONObject vote, int me) {
        JSONObject o = vote.clone();
        JSONArray opts = new JSONArray();
        StringBuilder mine = new StringBuilder();
        for (Object x : vote.getJSONArray("options")) {
            JSONObject opt = (JSONObject) x;
            if (opt.getJSONArray("user_ids").contains(me)) mine.append(opt.getIntValue("index")).append(',');
            opts.add(obj("index", opt.getIntValue("index"), "name", opt.getString("name"), "users_count", opt.getIntValue("users_count")));
        }
        o.put("options", opts);
        o.remove("voted_user_ids");
        o.put("users_voted", vote.getJSONArray("voted_user_ids").size());
        o.put("has_voted", vote.getJSONArray("voted_user_ids").contains(me));
        o.put("select_index", mine.toString());
        return o;
    }

    /** A task as the caller sees it: finished when every item is checked; can_modify for its author. */
    private JSONObject taskFor(JSONObject task, int me) {
        JSONObject o = task.clone();
        boolean finished = true;
        JSONArray items = new JSONArray();
        for (Object x : task.getJSONArray("check_items")) {
            finished &= ((JSONObject) x).getBooleanValue("checked");
            JSONObject ci = ((JSONObject) x).clone();
            ci.put("status", status(ci.getString("due_date")));
            items.add(ci);
        }
        o.put("check_items", items);
        o.put("status", status(task.getString("due_date")));
        o.put("finished", finished);
        o.put("can_modify", task.getIntValue("sender_id") == me);
        return o;
    }

    /** Where a task or an item due then stands: "unsetting" without a date, "overdue" past it, "ending" within a day, else "ongoing". */
    private static String status(String due) {
        if (due == null || due.isEmpty()) return "unsetting";
        long hours = java.time.Duration.between(java.time.OffsetDateTime.now(),
                java.time.OffsetDateTime.parse(due, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][Z]"))).toHours();
        return hours < 0 ? "overdue" : hours < 24 ? "ending" : "ongoing";
    }

    private JSONArray taskItems(List<String> contents, List<String> assignees, List<String> dues, List<String> ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < contents.size(); i++) {
            String assignee = i < assignees.size() ? assignees.get(i) : "", due = i < dues.size() ? dues.get(i) : "";
            String given = ids == null || i >= ids.size() ? "" : ids.get(i);
            int id = given.isEmpty() || given.equals("0") || given.equals("-1") ? st.nextId.incrementAndGet() : Integer.parseInt(given.trim());
            JSONObject ci = obj("id", id, "number", i + 1, "content", contents.get(i), "due_date", due.isEmpty() ? null : due, "checked", false);
            if (!assignee.isEmpty()) ci.put("assignee_id", st.person(Integer.parseInt(assignee.trim())).getIntValue("id"));
            out.add(ci);
        }
        return out;
    }

    private JSONObject task(int itemId, int me) {
        JSONObject task = item(itemId, me).getJSONObject("task");
        if (task == null) throw new Req.ApiError(400, "not a task");
        return task;
    }

    private JSONObject event(int itemId, int me) {
        JSONObject ev = item(itemId, me).getJSONObject("activity");
        if (ev == null) throw new Req.ApiError(400, "not an event");
        return ev;
    }

    private JSONArray replies(int thread, int me) {
        JSONArray out = new JSONArray();
        for (JSONObject it : items.values()) if (it.getIntValue("thread_id") == thread && it.getIntValue("id") != thread) out.add(itemFor(it, me));
        return out;
    }

    private JSONArray references(List<JSONObject> posts, JSONArray replies) {
        Set<Integer> people = new LinkedHashSet<>();
        for (JSONObject p : posts) people.add(p.getIntValue("sender_id"));
        for (Object x : replies) people.add(((JSONObject) x).getIntValue("sender_id"));
        JSONArray out = new JSONArray();
        for (int id : people) if (st.people.containsKey(id)) out.add(st.person(id));
        return out;
    }

    /** The feed: threads newest first, by group, topic, author, the caller's marks or mentions; with newer_than, also those updated after updated_at (ms). */
    private Object query(Req r) {
        String type = r.p("type", "all");
        int older = r.i("older_than", Integer.MAX_VALUE), newer = r.i("newer_than", 0), limit = r.i("limit", 20);
        long since = r.p("updated_at", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("updated_at").trim());
        List<JSONObject> threads = new ArrayList<>();
        for (JSONObject it : items.values()) {
            if (it.getIntValue("thread_id") != it.getIntValue("id")) continue;
            JSONObject g = groups.get(it.getIntValue("group_id"));
            if (g == null || !visible(g, r.myId())) continue;
            boolean keep;
            switch (type) {
                case "group": keep = g.getIntValue("id") == r.i("group_id", 0); break;
                case "topic": keep = it.getJSONArray("topics").stream().anyMatch(t -> ((JSONObject) t).getIntValue("id") == r.i("topic_id", 0)); break;
                case "user": keep = it.getIntValue("sender_id") == r.i("user_id", 0); break;
                case "mine": keep = it.getIntValue("sender_id") == r.myId(); break;
                case "liked": keep = it.getJSONArray("liked_by").contains(r.myId()); break;
                case "bookmarked": keep = it.getJSONArray("bookmarked_by").contains(r.myId()); break;
                case "at_me": keep = it.getJSONObject("body").getString("plain").contains("@" + r.me.getString("name")); break;
                default: keep = isIn(g, r.myId());
            }
            if (keep && it.getIntValue("id") < older && (it.getIntValue("id") > newer || Store.millis(it.getString("updated_at")) > since)) threads.add(it);
        }
        Collections.reverse(threads);
        JSONArray out = new JSONArray(), allReplies = new JSONArray();
        for (JSONObject t : threads.subList(0, Math.min(limit, threads.size()))) {
            JSONObject o = itemFor(t, r.myId());
            JSONArray reps = replies(t.getIntValue("id"), r.myId());
            o.put("replies", r.b("show_all_reply") ? reps : new JSONArray(reps.subList(Math.max(0, reps.size() - 3), reps.size())));
            allReplies.addAll(reps);
            out.add(o);
        }
        return obj("items", out, "references", references(threads.subList(0, Math.min(limit, threads.size())), allReplies), "more", threads.size() > limit);
    }
}
