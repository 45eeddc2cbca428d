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
final class ChatPeer {
    private final StandInServer server;
    private final String token;

    ChatPeer(StandInServer server, String login, String password) throws IOException {
        this.server = server;
        String nonce = CryptoUtils.generateNonce();
        JSONObject grant = call("POST", "/oauth2/token", null, "grant_type", "password", "login_name", login,
                "password", CryptoUtils.encrypt(nonce, password), "nonce", nonce, "device_uuid", "peer-" + login);
        token = grant.getString("access_token");
    }

    /** Sends a text to a person in their one-to-one chat; answers the message as the server stored it. */
    JSONObject sendTo(int personId, String text) throws IOException {
        JSONObject created = call("POST", "/api/v1/conversations/single/" + personId, token, "body", text);
        return created.getJSONArray("items").getJSONObject(0);
    }

    /** Sends a text into a conversation. */
    JSONObject send(int conversationId, String text) throws IOException {
        return call("POST", "/api/v1/conversations/" + conversationId + "/messages", token, "body", text);
    }

    /** Recalls one of the peer's messages. */
    JSONObject revoke(int messageId) throws IOException {
        return call("DELETE", "/api/v1/messages/" + messageId, token);
    }

    private JSONObject call(String method, String path, String bearer, String... form) throws IOException {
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
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String text = bytes.toString("UTF-8");
        if (status >= 400) {
            throw new IOException(method + " " + path + " -> " + status + " " + text);
        }
        return JSON.parseObject(text);
    }
}
