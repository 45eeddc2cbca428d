// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: uploaded files (plain, resumable, tus), downloads with ranges, and the cloud disk.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.obj;

/**
 * Files live in memory. An upload makes a file record (id, name, size, content_type,
 * download_url, thumbnail_url ...); downloads honour Range. The cloud disk ("pan") is a tree of
 * folders and files per person, each entry pointing at an uploaded file, with a change feed for
 * its sync.
 */
class FileApi {
    private final StandInServer s;
    private final Store st;
    final Map<Integer, JSONObject> files = new LinkedHashMap<>();
    private final Map<Integer, byte[]> data = new HashMap<>();
    /** Resumable (chunked) uploads by "person:Session-ID", and tus uploads by id. */
    private final Map<String, Partial> partials = new HashMap<>();
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** Cloud-disk entries by fid. */
    private final Map<Integer, JSONObject> pan = new LinkedHashMap<>();

    private static class Partial {
        byte[] bytes;
        long received;
        String name, type;
        int owner, fileId;
    }

    FileApi(StandInServer s) {
        this.s = s;
        this.st = s.store;
        s.route("POST", "/api/v1/uploaded_files", r -> {
            if (r.files.isEmpty() && r.header("Content-Range") != null) return chunk(r); // the client's plain upload: the file as the body
            if (r.files.isEmpty()) throw new Req.ApiError(400, "no file in the request");
            JSONArray out = new JSONArray();
            List<String> names = r.all("[uploading][]data_file_name");
            for (int i = 0; i < r.files.size(); i++) {
                Req.Part p = r.files.get(i);
                out.add(store(r.myId(), i < names.size() ? names.get(i) : p.fileName, p.contentType, p.data));
            }
            return out;
        });
        s.route("POST", "/api/v1/uploaded_files/resumable", this::chunk);
        s.route("POST", "/api/v1/tus/files", r -> {
            Partial p = new Partial();
            long length = Long.parseLong(need(r, "Upload-Length"));
            if (length > 200L << 20) throw new Req.ApiError(413, "file too large");
            p.bytes = new byte[(int) length];
            p.owner = r.myId();
            p.name = "file";
            p.type = "application/octet-stream";
            String meta = r.header("Upload-Metadata");
            if (meta != null)
                for (String kv : meta.split(",")) {
                    String[] x = kv.trim().split(" ");
                    String v = x.length > 1 ? new String(Base64.getDecoder().decode(x[1]), StandardCharsets.UTF_8) : "";
                    if (x[0].equals("filename") || x[0].equals("name")) p.name = v;
                    if (x[0].equals("filetype") || x[0].equals("content_type")) p.type = v;
                }
            String id = String.valueOf(st.nextId.incrementAndGet());
            partials.put("tus:" + id, p);
            r.status = 201;
            r.outHeaders.put("Location", s.getHttpUrl() + "/api/v1/tus/files/" + id);
            r.outHeaders.put("Tus-Resumable", "1.0.0");
            return "";
        });
        s.route("HEAD", "/api/v1/tus/files/(\\d+)", r -> tusHead(r));
        s.route("PATCH", "/api/v1/tus/files/(\\d+)", r -> {
            Partial p = tus(r);
            long offset = Long.parseLong(need(r, "Upload-Offset"));
            if (offset != p.received) throw new Req.ApiError(409, "offset " + offset + " but " + p.received + " received");
            if (offset + r.body.length > p.bytes.length) throw new Req.ApiError(400, "more bytes than announced");
            System.arraycopy(r.body, 0, p.bytes, (int) offset, r.body.length);
            p.received += r.body.length;
            if (p.received == p.bytes.length && p.fileId == 0) p.fileId = store(p.owner, p.name, p.type, p.bytes).getIntValue("id");
            r.status = 204;
            r.outHeaders.put("Upload-Offset", String.valueOf(p.received));
            r.outHeaders.put("Tus-Resumable", "1.0.0");
            return "";
        });
        s.route("GET", "/api/v1/tus/files/(\\d+)", r -> {
            Partial p = tus(r);
            if (p.fileId == 0) throw new Req.ApiError(409, "upload not complete");
            return files.get(p.fileId);
        });
        s.open("GET", "/api/v1/uploaded_files/(\\d+)/(download|thumbnail|preview)", this::download);
        s.route("DELETE", "/api/v1/uploaded_files/(\\d+)", r -> {
            JSONObject f = file(r.g(1));
            if (f.getIntValue("user_id") != r.myId()) throw new Req.ApiError(403, "only the uploader may delete a file");
            files.remove(r.g(1));
            data.remove(r.g(1));
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/uploaded_files/(\\d+)/follow", r -> {
            follows.computeIfAbsent(r.myId(), k -> new HashSet<>()).add(file(r.g(1)).getIntValue("id"));
            return obj("status", 200);
        });
        s.route("DELETE", "/api/v1/uploaded_files/(\\d+)/follow", r -> {
            follows.getOrDefault(r.myId(), new HashSet<>()).remove(file(r.g(1)).getIntValue("id"));
            return obj("status", 200);
        });
        s.route("GET", "/api/v1/uploaded_files/(\\d+)/preview_url", r -> obj("preview_url", file(r.g(1)).getString("preview_url")));
        s.route("GET", "/api/v1/uploaded_files/(mine|followed)", r -> list(r, r.m.group(1).equals("mine") ? "user" : "followed", r.myId()));
        s.route("GET", "/api/v1/users/(\\d+)/uploaded_files", r -> list(r, "user", r.g(1)));
        s.route("GET", "/api/v1/groups/(\\d+)/uploaded_files", r -> list(r, "group", r.g(1)));
        s.route("GET", "/api/v1/topics/(\\d+)/uploaded_files", r -> list(r, "topic", r.g(1)));
        // cloud disk
        s.route("POST", "/api/v1/pan/dirs", r -> panEntry(r.myId(), r.need("name"), r.i("parent", 0), true, 0));
        s.route("POST", "/api/v1/pan/files", r -> {
            JSONObject f = uploaded(r.myId(), r.need("uuid"));
            return panEntry(r.myId(), r.p("name", f.getString("name")), r.i("pos", 0), false, f.getIntValue("id"));
        });
        s.route("POST", "/api/v1/pan/files/from_chat", r -> {
            JSONObject f = file(r.i("mxfid", 0));
            return panEntry(r.myId(), f.getString("name"), r.i("pos", 0), false, f.getIntValue("id"));
        });
        s.route("POST", "/api/v1/cloud_storage/store", r -> {
            JSONObject f = file(r.i("fileId", 0));
            return panEntry(r.myId(), f.getString("name"), r.i("parentId", 0), false, f.getIntValue("id"));
        });
        s.route("POST", "/api/v1/cloud_storage/save_to_mine", r -> {
            JSONObject e = panOf(r.i("cloudFileId", 0), -1);
            return panEntry(r.myId(), e.getString("name"), 0, false, e.getIntValue("uuid"));
        });
        s.route("DELETE", "/api/v1/pan/files/(\\d+)", r -> {
            JSONObject e = panOf(r.g(1), r.myId());
            for (JSONObject x : subtree(e)) touch(x).put("exist_status", "N");
            return obj("status", 200);
        });
        s.route("PUT", "/api/v1/pan/files/move", r -> {
            JSONObject e = panOf(r.i("srcFid", 0), r.myId());
            int dest = r.i("destParent", 0);
            if (dest != 0) {
                JSONObject d = panOf(dest, r.myId());
                if (!d.getBooleanValue("is_dir")) throw new Req.ApiError(400, "not a folder");
                if (subtree(e).contains(d)) throw new Req.ApiError(400, "a folder cannot move into itself");
            }
            touch(e).put("parent", dest);
            return e;
        });
        s.route("PUT", "/api/v1/pan/files/rename", r -> {
            JSONObject e = panOf(r.i("fid", 0), r.myId());
            touch(e).put("name", r.need("name"));
            return e;
        });
        s.route("GET", "/api/v1/pan/files/download_url", r -> obj("downloadUrl", fileOfPan(r).getString("download_url")));
        s.route("GET", "/api/v1/pan/files/preview", r -> obj("preview_url", fileOfPan(r).getString("preview_url")));
        s.route("GET", "/api/v1/pan/groups", r -> {
            JSONObject e = panOf(r.i("gid", 0), r.myId());
            JSONArray children = new JSONArray();
            for (JSONObject x : pan.values()) if (x.getIntValue("parent") == e.getIntValue("fid") && "Y".equals(x.getString("exist_status"))) children.add(x);
            return obj("group", e, "files", children);
        });
        s.route("GET", "/api/v1/pan/sync", r -> {
            long since = Long.parseLong(r.p("since", "0"));
            JSONArray changed = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject e : pan.values())
                if (e.getIntValue("owner_id") == r.myId() && e.getLongValue("rs_mtime") > since && (since > 0 || "Y".equals(e.getString("exist_status"))))
                    changed.add(e);
            return obj("time", now, since > 0 ? "changed" : "items", changed);
        });
        s.route("POST", "/api/v1/pan/forward/(user|conversation)", r -> {
            JSONObject f = file(panOf(r.i("fid", 0), r.myId()).getIntValue("uuid"));
            JSONObject c = r.m.group(1).equals("user") ? s.chat.single(r.myId(), r.i("uid", 0)) : s.chat.conv(r.i("cid", 0), r.myId());
            JSONObject m = obj("type", "message", "sender_id", r.myId(), "message_type", "file", "body", f.getString("name"), "file_id", f.getIntValue("id"));
            for (String k : new String[]{"name", "size", "content_type", "download_url", "thumbnail_url", "preview_url"}) m.put(k, f.get(k));
            if (String.valueOf(f.getString("content_type")).startsWith("image/")) m.put("message_type", "image");
            return s.chat.msgFor(s.chat.post(c, m), r.myId());
        });
    }

    private static String need(Req r, String header) {
        String v = r.header(header);
        if (v == null) throw new Req.ApiError(400, "missing header " + header);
        return v;
    }

    JSONObject file(int id) {
        JSONObject f = files.get(id);
        if (f == null) throw new Req.ApiError(404, "file " + id + " not found");
        return f;
    }

    /** The stored bytes of a file. */
    byte[] bytes(int id) {
        return data.get(file(id).getIntValue("id"));
    }

    JSONObject store(int owner, String name, String type, byte[] bytes) {
        int id = st.nextId.incrementAndGet();
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) type = guessType(name);
        String base = "/api/v1/uploaded_files/" + id;
        JSONObject f = obj("id", id, "file_id", id, "type", "uploaded_file", "name", name, "size", bytes.length, "content_type", type,
                "user_id", owner, "created_at", Store.now(), "download_url", base + "/download", "preview_url", base + "/preview", "owa_url", base + "/preview",
                "md5", md5(bytes));
        if (type.startsWith("image/")) f.put("thumbnail_url", base + "/thumbnail");
        if (type.equals("audio/amr")) f.put("duration", amrSeconds(bytes));
        files.put(id, f);
        data.put(id, bytes);
        return f;
    }

    private static String guessType(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    /** Bytes after the header byte of each AMR-NB frame type (the storage format of RFC 4867). */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    /** The length in seconds of an AMR-NB recording: 20 ms a frame. */
    private static double amrSeconds(byte[] b) {
        int frames = 0;
        for (int i = 6; i < b.length; i += 1 + AMR_FRAME[(b[i] >> 3) & 0x0F]) frames++;
        return frames / 50.0;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /** One chunk of a resumable upload: 201 while bytes are missing, 200 with the file when whole. */
    private Object chunk(Req r) {
        Matcher m = RANGE.matcher(need(r, "Content-Range"));
        if (!m.matches()) throw new Req.ApiError(400, "bad Content-Range");
        long start = Long.parseLong(m.group(1)), end = Long.parseLong(m.group(2)), total = Long.parseLong(m.group(3));
        if (end < start || end >= total || end - start + 1 != r.body.length) throw new Req.ApiError(400, "the chunk does not match its range");
        String key = r.myId() + ":" + need(r, "Session-ID");
        Partial p = partials.get(key);
        if (p == null) {
            p = new Partial();
            p.bytes = new byte[(int) total];
            p.owner = r.myId();
            String cd = r.header("Content-Disposition");
            Matcher n = Pattern.compile("filename=\"([^\"]*)\"").matcher(cd == null ? "" : cd);
            p.name = n.find() ? URLDecoder.decode(n.group(1), StandardCharsets.UTF_8) : "file";
            p.type = r.header("Content-Type");
            partials.put(key, p);
        }
        if (p.bytes.length != total) throw new Req.ApiError(400, "the total size changed");
        if (start > p.received) throw new Req.ApiError(416, "expected the bytes from " + p.received);
        System.arraycopy(r.body, 0, p.bytes, (int) start, r.body.length);
        p.received = Math.max(p.received, end + 1);
        r.outHeaders.put("Range", "bytes=0-" + (p.received - 1));
        if (p.received < total) {
            r.status = 201;
            return "";
        }
        partials.remove(key);
        return new JSONArray(List.of(store(p.owner, p.name, p.type, p.bytes)));
    }

    private Partial tus(Req r) {
        Partial p = partials.get("tus:" + r.m.group(1));
        if (p == null || p.owner != r.myId()) throw new Req.ApiError(404, "no such upload");
        return p;
    }

    private Object tusHead(Req r) {
        Partial p = tus(r);
        r.outHeaders.put("Upload-Offset", String.valueOf(p.received));
        r.outHeaders.put("Upload-Length", String.valueOf(p.bytes.length));
        r.outHeaders.put("Tus-Resumable", "1.0.0");
        return "";
    }

    /** The bytes of a file, or the part a Range header asks for (206). */
    private Object download(Req r) {
        JSONObject f = file(r.g(1));
        byte[] b = data.get(f.getIntValue("id"));
        r.outHeaders.put("Content-Type", f.getString("content_type"));
        r.outHeaders.put("Accept-Ranges", "bytes");
        r.outHeaders.put("Content-Disposition", "attachment; filename=\"" + f.getString("name").replace("\"", "") + "\"");
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long start = se[0].isEmpty() ? b.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
            long end = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(Long.parseLong(se[1]), b.length - 1);
            if (start < 0 || start >= b.length || end < start) {
                r.outHeaders.put("Content-Range", "bytes */" + b.length);
                throw new Req.ApiError(416, "range not satisfiable");
            }
            r.status = 206;
            r.outHeaders.put("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
            return Arrays.copyOfRange(b, (int) start, (int) end + 1);
        }
        return b;
    }

    private Object list(Req r, String by, int id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : files.values()) {
            boolean keep = by.equals("user") ? f.getIntValue("user_id") == id
                    : by.equals("followed") ? follows.getOrDefault(id, Set.of()).contains(f.getIntValue("id"))
                    : f.getIntValue(by + "_id") == id;
            if (keep && f.getString("name").toLowerCase().contains(r.p("q", "").toLowerCase())) out.add(f);
        }
        Collections.reverse(out);
        JSONObject page = ContactApi.page(r, out);
        Set<Integer> people = new java.util.LinkedHashSet<>();
        for (JSONObject f : out) people.add(f.getIntValue("user_id"));
        page.put("references", s.contacts.people(people));
        return page;
    }

    /** An uploaded file by its id, or the person's latest upload with that content (its MD5 in hex). */
    private JSONObject uploaded(int owner, String uuid) {
        if (uuid.matches("\\d+")) return file(Integer.parseInt(uuid));
        JSONObject found = null;
        for (JSONObject f : files.values())
            if (f.getIntValue("user_id") == owner && uuid.equalsIgnoreCase(f.getString("md5"))) found = f;
        if (found == null) throw new Req.ApiError(404, "no uploaded file " + uuid);
        return found;
    }

    private JSONObject panEntry(int owner, String name, int parent, boolean dir, int fileId) {
        if (parent != 0 && !panOf(parent, owner).getBooleanValue("is_dir")) throw new Req.ApiError(400, "not a folder");
        for (JSONObject e : pan.values())
            if (e.getIntValue("owner_id") == owner && e.getIntValue("parent") == parent && name.equals(e.getString("name")) && "Y".equals(e.getString("exist_status")))
                throw new Req.ApiError(409, "\"" + name + "\" exists already");
        int fid = st.nextId.incrementAndGet();
        long now = System.currentTimeMillis();
        JSONObject e = obj("fid", fid, "id", fid, "name", name, "parent", parent, "is_dir", dir, "type", dir ? "dir" : "file", "owner_id", owner,
                "exist_status", "Y", "ctime", now, "c_ctime", now, "c_atime", now, "size", 0,
                "creator", st.person(owner).getString("name"), "editor", st.person(owner).getString("name"), "icon", dir ? "dir" : "");
        if (!dir) {
            JSONObject f = file(fileId);
            e.put("uuid", fileId);
            e.put("size", f.getIntValue("size"));
            e.put("content_type", f.getString("content_type"));
            e.put("icon", f.getString("content_type"));
            e.put("download_url", f.getString("download_url"));
        }
        pan.put(fid, touch(e));
        return e;
    }

    private JSONObject touch(JSONObject e) {
        long now = System.currentTimeMillis();
        for (JSONObject x : pan.values()) now = Math.max(now, x.getLongValue("rs_mtime") + 1);
        e.put("mtime", now);
        e.put("c_mtime", now);
        e.put("s_mtime", now);
        e.put("rs_mtime", now);
        return e;
    }

    private JSONObject panOf(int fid, int owner) {
        JSONObject e = pan.get(fid);
        if (e == null || !"Y".equals(e.getString("exist_status")) || (owner >= 0 && e.getIntValue("owner_id") != owner))
            throw new Req.ApiError(404, "no such file or folder");
        return e;
    }

    private JSONObject fileOfPan(Req r) {
        JSONObject e = panOf(r.i("fid", 0), r.myId());
        if (e.getBooleanValue("is_dir")) throw new Req.ApiError(400, "a folder has no download");
        return file(e.getIntValue("uuid"));
    }

    private List<JSONObject> subtree(JSONObject e) {
        List<JSONObject> out = new ArrayList<>(List.of(e));
        for (int i = 0; i < out.size(); i++)
            for (JSONObject x : pan.values()) if (x.getIntValue("parent") == out.get(i).getIntValue("fid") && !out.contains(x)) out.add(x);
        return out;
    }
}
