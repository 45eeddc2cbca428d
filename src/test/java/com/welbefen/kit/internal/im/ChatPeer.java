package com.welbefen.kit.internal.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/** Another seed user talking to the stand-in server over its HTTP API, as their own client would. */
public final class ChatPeer {
    private final StandInServer server;
    private final String token;

    public ChatPeer(StandInServer server, String login, String password) throws IOException {
        this(server, login, password, null);
    }

    /** Logged in with an app of that client id (as the phone app does; null: no app of it). */
    public ChatPeer(StandInServer server, String login, String password, String clientId) throws IOException {
        this.server = server;
        String nonce = CryptoUtils.generateNonce();
        JSONObject grant = call("POST", "/oauth2/token", null, "grant_type", "password", "login_name", login,
                "password", CryptoUtils.encrypt(nonce, password), "nonce", nonce, "device_uuid", "peer-" + login,
                "client_id", clientId == null ? "" : clientId);
        token = grant.getString("access_token");
    }

    /** Changes the peer's password, as the settings of the peer's client do. */
    public void changePassword(String current, String next) throws IOException {
        String nonce = CryptoUtils.generateNonce();
        exchange("POST", "/api/v1/users/current/password", token, "current_pwd", CryptoUtils.encrypt(nonce, current),
                "new_pwd", CryptoUtils.encrypt(nonce, next), "nonce", nonce);
    }

    /** The peer's account as the server shows it to the peer's client. */
    public JSONObject me() throws IOException {
        return call("GET", "/api/v1/users/current", token);
    }

    /** Sends a text to a person in their one-to-one chat; answers the message as the server stored it. */
    public JSONObject sendTo(int personId, String text) throws IOException {
        JSONObject created = call("POST", "/api/v1/conversations/single/" + personId, token, "body", text);
        return created.getJSONArray("items").getJSONObject(0);
    }

    /** Sends a text into a conversation. */
    public JSONObject send(int conversationId, String text) throws IOException {
        return call("POST", "/api/v1/conversations/" + conversationId + "/messages", token, "body", text);
    }

    /** Asks a person to be the peer's friend, as the friend request of the peer's client does. */
    public JSONObject requestFriend(int personId, String message) throws IOException {
        return call("POST", "/api/v1/friend_requests", token, "user_id", String.valueOf(personId), "message", message);
    }

    /** The friend requests waiting for the peer's answer. */
    public com.alibaba.fastjson.JSONArray pendingRequests() throws IOException {
        return call("GET", "/api/v1/requests/pending", token).getJSONArray("items");
    }

    /** Recalls one of the peer's messages. */
    public JSONObject revoke(int messageId) throws IOException {
        return call("DELETE", "/api/v1/messages/" + messageId, token);
    }

    /** The bodies of every message in the peer's stream, oldest first. */
    public java.util.List<String> received() throws IOException {
        java.util.List<String> bodies = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONArray items = items();
        for (int i = 0; i < items.size(); i++) {
            bodies.add(items.getJSONObject(i).getString("body"));
        }
        return bodies;
    }

    /** Every message in the peer's stream as the server hands it out, oldest first. */
    public com.alibaba.fastjson.JSONArray items() throws IOException {
        JSONObject page = post("/api/v1/conversations/messages/sync", "{\"req_param\":{\"message_info\":{\"last_seq\":0}}}")
                .getJSONObject("message_info");
        com.alibaba.fastjson.JSONArray items = page.getJSONArray("items");
        return items == null ? new com.alibaba.fastjson.JSONArray() : items;
    }

    /** The members of a conversation, as the server shows them to the peer. */
    public JSONObject conversation(int conversationId) throws IOException {
        return call("GET", "/api/v1/conversations/" + conversationId + "?user_ids_only=true", token);
    }

    /** A conversation as the server shows it to the peer: name, notice and the rest. */
    public JSONObject view(int conversationId) throws IOException {
        return call("GET", "/api/v1/conversations/" + conversationId, token).getJSONArray("items").getJSONObject(0);
    }

    /** Reads a message, as the peer's client does when it shows it. */
    public void read(int messageId) throws IOException {
        exchange("POST", "/api/v1/messages/receipts", token, "message_ids", String.valueOf(messageId));
    }

    /** The receipt of one of the peer's messages: who read it and who not yet. */
    public JSONObject receipt(int messageId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + "/api/v1/messages/receipts?message_ids=" + messageId)
                .openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return JSON.parseArray(text(c, "GET receipts")).getJSONObject(0);
    }

    /** Sends a message with its fields (a body, attached files, mentions) into a conversation. */
    public JSONObject sendWith(int conversationId, String... form) throws IOException {
        return call("POST", "/api/v1/conversations/" + conversationId + "/messages", token, form);
    }

    /** Sends a card (title, content, buttons) into a conversation, as an app's server does; answers the message. */
    public JSONObject sendCard(int conversationId, JSONObject card) throws IOException {
        return post("/api/v1/conversations/" + conversationId + "/card_messages", card.toJSONString()).getJSONObject("conv_message");
    }

    /** The names in the peer's cloud disk, as the server hands them to the peer's client. */
    public java.util.List<String> cloudDisk() throws IOException {
        com.alibaba.fastjson.JSONArray files = call("GET", "/api/v1/pan/sync", token).getJSONArray("items");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            names.add(files.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** Uploads a file in one chunk, as the peer's client does; answers the file's id. */
    public int upload(String name, String type, byte[] bytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + "/api/v1/uploaded_files").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Range", "bytes 0-" + (bytes.length - 1) + "/" + bytes.length);
        c.setRequestProperty("Session-ID", name);
        c.setRequestProperty("Content-Disposition", "attachment; filename=\"" + name + "\"");
        c.setRequestProperty("Content-Type", type);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        return JSON.parseArray(text(c, "POST upload")).getJSONObject(0).getIntValue("id");
    }

    /** Makes an uploaded picture one of the peer's stickers, as its client's sticker manager does; answers the sticker. */
    public JSONObject addSticker(int fileId) throws IOException {
        return call("POST", "/api/v1/emojis/custom", token, "file_id", String.valueOf(fileId), "add_to_custom", "true").getJSONObject("emoji");
    }

    /** A call of the peer's client to the work circle ("/api/v1/feeds" + path): post, reply, like, read a thread. */
    public JSONObject circle(String method, String path, String... form) throws IOException {
        return call(method, "/api/v1/feeds" + path, token, form);
    }

    /** Makes a work-circle group with these members (ids joined by commas), as the peer's client does; answers the group. */
    public JSONObject group(String name, String memberIds) throws IOException {
        return call("POST", "/api/v1/groups", token, "name", name, "user_ids", memberIds);
    }

    private JSONObject post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(c, "POST " + path);
    }

    private static JSONObject read(HttpURLConnection c, String what) throws IOException {
        return JSON.parseObject(text(c, what));
    }

    private static String text(HttpURLConnection c, String what) throws IOException {
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String text = bytes.toString("UTF-8");
        if (status >= 400) {
            throw new IOException(what + " -> " + status + " " + text);
        }
        return text;
    }

    private JSONObject call(String method, String path, String bearer, String... form) throws IOException {
        return JSON.parseObject(exchange(method, path, bearer, form));
    }

    private String exchange(String method, String path, String bearer, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return text(c, method + " " + path);
    }
}
