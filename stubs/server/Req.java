// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: one HTTP request, parsed.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/** Query, form, multipart or JSON parameters, path groups, the caller and the answer's status. */
public class Req {
    /** An error answer: {"errors":{...}} by default, {"code","msg"} when codeForm is set. */
    public static class ApiError extends RuntimeException {
        final int status;
        final boolean codeForm;
        /** Whether the client is to show the refusal in a dialog (show_in_dialog). */
        boolean dialog;

        public ApiError(int status, String message) {
            this(status, message, false);
        }

        public ApiError(int status, String message, boolean codeForm) {
            super(message);
            this.status = status;
            this.codeForm = codeForm;
        }

        ApiError inDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }
    }

    /** An uploaded multipart file. */
    public static class Part {
        public String name, fileName, contentType;
        public byte[] data;
    }

    final HttpExchange ex;
    final String method, path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    byte[] body = new byte[0];
    JSONObject json;
    Matcher m;
    /** The caller's identity (a person JSON of the store), set for calls behind the token. */
    JSONObject me;
    String token;
    int status = 200;
    final Map<String, String> outHeaders = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        parseQuery(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            body = out.toByteArray();
        }
        String type = header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(header("Content-Type"));
        } else if (type.startsWith("application/json") && body.length > 0) {
            Object o = JSON.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof JSONObject) {
                json = (JSONObject) o;
                for (Map.Entry<String, Object> e : json.entrySet())
                    if (!(e.getValue() instanceof JSONObject) && !(e.getValue() instanceof JSONArray) && e.getValue() != null)
                        add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String type) {
        int b = type.toLowerCase().indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = data;
            if (p.fileName != null) files.add(p);
            else if (p.name != null) add(p.name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        java.util.regex.Matcher a = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return a.find() ? a.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** A parameter, with or without a trailing "[]"; null when absent. */
    public String p(String name) {
        List<String> v = params.get(name);
        if (v == null) v = params.get(name + "[]");
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String p(String name, String def) {
        String v = p(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A required parameter: a 400 error when absent. */
    public String need(String name) {
        String v = p(name);
        if (v == null || v.isEmpty()) throw new ApiError(400, "missing parameter " + name);
        return v;
    }

    public int i(String name, int def) {
        String v = p(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad number " + name);
        }
    }

    public boolean b(String name) {
        return "true".equalsIgnoreCase(p(name)) || "1".equals(p(name));
    }

    /** All values of a list parameter: "a[]" repeated, or one comma-separated or JSON-array value. */
    public List<Integer> ids(String name) {
        List<Integer> out = new ArrayList<>();
        List<String> vs = new ArrayList<>();
        if (params.get(name) != null) vs.addAll(params.get(name));
        if (params.get(name + "[]") != null) vs.addAll(params.get(name + "[]"));
        if (json != null && json.get(name) instanceof JSONArray) for (Object o : json.getJSONArray(name)) vs.add(String.valueOf(o));
        for (String v : vs)
            for (String s : v.replaceAll("[\\[\\]\" ]", "").split(","))
                if (!s.isEmpty()) {
                    try {
                        out.add(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        throw new ApiError(400, "bad id in " + name + ": " + s);
                    }
                }
        return out;
    }

    public List<String> all(String name) {
        List<String> vs = new ArrayList<>();
        if (params.get(name) != null) vs.addAll(params.get(name));
        if (params.get(name + "[]") != null) vs.addAll(params.get(name + "[]"));
        return vs;
    }

    /** Path group n of the matched route, as int. */
    public int g(int n) {
        return Integer.parseInt(m.group(n));
    }

    public String gs(int n) {
        return URLDecoder.decode(m.group(n), StandardCharsets.UTF_8);
    }

    public int myId() {
        return me.getIntValue("id");
    }
}
