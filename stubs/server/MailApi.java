// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: the company's mail-server settings, Exchange registrations and mail records.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static server.Store.obj;

/**
 * The mail servers the company set up per mail domain (looked up when a user adds a mailbox),
 * the addresses registered for Exchange pushes, and the records of mail the client reports.
 */
class MailApi {
    /** domain -> {mailbox, mailbox_port, mailbox_ssl, protocol, smtp, smtp_port, smtp_ssl, ...}. */
    private final Map<String, JSONObject> servers = new ConcurrentHashMap<>();
    private final Set<String> exchange = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> records = new ArrayList<>();

    MailApi(StandInServer s) {
        s.route("GET", "/api/v1/mail/servers/([^/?]+)", r -> {
            JSONObject server = servers.get(r.gs(1).toLowerCase());
            if (server == null) throw new Req.ApiError(404, "no mail server is set up for " + r.gs(1));
            return server;
        });
        s.route("POST", "/api/v1/mail/exchange/register", r -> {
            exchange.add(r.need("email").toLowerCase());
            return obj("msg", "OK");
        });
        s.route("POST", "/api/v1/mail/exchange/logout", r -> {
            exchange.remove(r.p("email", "").toLowerCase());
            return obj("msg", "OK");
        });
        s.route("POST", "/api/v1/mail/records", r -> {
            synchronized (records) {
                records.add(obj("localId", r.p("mailLocalId"), "status", Integer.parseInt(r.p("dictValue", "0")),
                        "uid", records.size() + 1, "userId", r.myId(), "recipientNames", r.p("recipientNames")));
            }
            return obj("msg", "OK");
        });
        s.route("GET", "/api/v1/mail/records/([^/?]+)", r -> {
            JSONArray mine = new JSONArray();
            synchronized (records) {
                for (JSONObject rec : records) if (rec.getIntValue("userId") == r.myId()) mine.add(rec);
            }
            return obj("msg", "OK", "data", mine);
        });
    }

    /**
     * Sets up the mail servers of a domain: protocol 1 = IMAP, 2 = POP3; ssl 0 = none, 1 = SSL/TLS,
     * 2 = STARTTLS.
     */
    void setServer(String domain, int protocol, String host, int port, int ssl, String smtpHost, int smtpPort, int smtpSsl) {
        servers.put(domain.toLowerCase(), obj("server_id", domain, "server_name", domain, "protocol", protocol,
                "mailbox", host, "mailbox_port", port, "mailbox_ssl", ssl, "smtp", smtpHost, "smtp_port", smtpPort,
                "smtp_ssl", smtpSsl, "support_exchange", false, "avatar_url", null));
    }
}
