package com.welbefen.kit.mail.k9.mail.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import org.apache.poi.hmef.HMEFMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParameterList;

import unnamed.TnefExtractListener;

/**
 * MIME helpers: header parameters, MIME types from file names and back, the parts of a message,
 * and unpacking TNEF (winmail.dat) attachments. Parsing hands on to Jakarta Mail, TNEF to
 * Apache POI's HMEF reader.
 */
public final class MimeTypeUtil {

    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /**
     * File extensions and their MIME types, for the types the app opens itself; other
     * extensions are looked up in the platform's table.
     */
    public static final String[][] MIME_TYPE_BY_EXTENSION = {
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"},
            {"txt", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"eml", "message/rfc822"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"mp3", "audio/mpeg"},
            {"amr", "audio/amr"},
            {"wav", "audio/x-wav"},
            {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"},
            {"mov", "video/quicktime"},
            {"apk", "application/vnd.android.package-archive"},
            {"dat", "application/ms-tnef"},
    };

    private static volatile int downloadProgress;

    private MimeTypeUtil() {
    }

    // ---- header fields

    /**
     * Joins a folded header into one line.
     */
    public static String unfoldHeader(String header) {
        return header == null ? null : MimeUtility.unfold(header);
    }

    /**
     * Unfolds a header and decodes its RFC 2047 words ("=?UTF-8?B?...?=").
     */
    public static String unfoldAndDecode(String header) {
        if (header == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(MimeUtility.unfold(header));
        } catch (UnsupportedEncodingException e) {
            return MimeUtility.unfold(header);
        }
    }

    /**
     * A parameter of a header value like {@code attachment; filename="a.pdf"; size=12}, or the
     * value before the first ';' when the name is null; null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String unfolded = unfoldAndDecode(header);
        int semi = unfolded.indexOf(';');
        if (name == null) {
            return (semi < 0 ? unfolded : unfolded.substring(0, semi)).trim();
        }
        if (semi < 0) {
            return null;
        }
        try {
            String value = new ParameterList(unfolded.substring(semi)).get(name);
            return value == null ? null : unfoldAndDecode(value);
        } catch (jakarta.mail.internet.ParseException e) {
            for (String piece : unfolded.substring(semi + 1).split(";")) {
                int eq = piece.indexOf('=');
                if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
                    return piece.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                }
            }
            return null;
        }
    }

    /**
     * The lower-case "type/subtype" of a Content-Type value, without parameters.
     */
    public static String baseType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return null;
        }
        try {
            return new ContentType(contentType).getBaseType().toLowerCase(Locale.US);
        } catch (jakarta.mail.internet.ParseException e) {
            int semi = contentType.indexOf(';');
            return (semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase(Locale.US);
        }
    }

    /**
     * The MIME type in its usual spelling: lower case, parameters dropped.
     */
    public static String canonicalizeMimeType(String mimeType) {
        String base = baseType(mimeType);
        if ("image/jpg".equals(base) || "image/pjpeg".equals(base)) {
            return "image/jpeg";
        }
        if ("application/x-zip-compressed".equals(base)) {
            return "application/zip";
        }
        return base;
    }

    /**
     * The transfer encoding a body of this type is sent in.
     */
    public static String getEncodingForType(String mimeType) {
        String base = baseType(mimeType);
        if ("message/rfc822".equals(base)) {
            return "8bit";
        }
        if (base != null && (base.startsWith("text/") || base.startsWith("message/"))) {
            return "quoted-printable";
        }
        return "base64";
    }

    // ---- types and file names

    /**
     * The extension of a file name, lower case, without the dot; empty when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type of a file name by its extension; "application/octet-stream" when unknown.
     */
    public static String getMimeTypeByFileName(String fileName) {
        String ext = getExtension(fileName);
        if (ext.isEmpty()) {
            return DEFAULT_ATTACHMENT_MIME_TYPE;
        }
        for (String[] row : MIME_TYPE_BY_EXTENSION) {
            if (row[0].equals(ext)) {
                return row[1];
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    /**
     * The usual extension of a MIME type (given as a Content-Type value), or null.
     */
    public static String getExtensionByMimeType(String contentType) {
        String base = baseType(contentType);
        if (base == null) {
            return null;
        }
        for (String[] row : MIME_TYPE_BY_EXTENSION) {
            if (row[1].equals(base)) {
                return row[0];
            }
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(base);
    }

    /**
     * The type to open an attachment with: its own unless that says nothing
     * (application/octet-stream or none), then the one its name suggests.
     */
    public static String getMimeTypeForViewing(String mimeType, String name) {
        String base = canonicalizeMimeType(mimeType);
        if (base == null || DEFAULT_ATTACHMENT_MIME_TYPE.equals(base)) {
            return getMimeTypeByFileName(name);
        }
        return base;
    }

    /**
     * The best type known for a file: the one its content URI reports when the given one says
     * nothing, else as {@link #getMimeTypeForViewing}.
     */
    public static String getQualityContentType(Context context, Uri uri, String mimeType, String name) {
        String base = canonicalizeMimeType(mimeType);
        if ((base == null || DEFAULT_ATTACHMENT_MIME_TYPE.equals(base)) && uri != null && context != null
                && "content".equals(uri.getScheme())) {
            String reported = context.getContentResolver().getType(uri);
            if (reported != null && !DEFAULT_ATTACHMENT_MIME_TYPE.equals(reported)) {
                return canonicalizeMimeType(reported);
            }
        }
        return getMimeTypeForViewing(mimeType, name);
    }

    /**
     * The kind of an attachment as its Content-Type tells it.
     */
    public static String getAttachmentType(String contentType) {
        return canonicalizeMimeType(contentType);
    }

    /**
     * The size to show for an attachment. Sizes are kept decoded, so this is the size itself
     * whether or not the file has been downloaded.
     */
    public static long getDisplaySize(boolean downloaded, String attachmentType, long size) {
        return size;
    }

    public static boolean isLetter(CharSequence s) {
        return s != null && s.length() > 0 && ((s.charAt(0) >= 'a' && s.charAt(0) <= 'z') || (s.charAt(0) >= 'A' && s.charAt(0) <= 'Z'));
    }

    public static boolean isChinese(CharSequence s) {
        return s != null && s.length() > 0 && Character.UnicodeScript.of(s.charAt(0)) == Character.UnicodeScript.HAN;
    }

    // ---- parts of messages

    /**
     * What the store keeps about one part of a message: where it sits ("1.2" = second part of
     * the first part), its name, type, decoded size and whether it is shown inline.
     */
    public static final class PartInfo {
        public String path;
        public String name;
        public String mimeType;
        public long size;
        public String contentId;
        public boolean inline;
    }

    /**
     * The attachments and inline parts of a message (not its text).
     */
    public static List<PartInfo> describeParts(jakarta.mail.Part message) throws MessagingException {
        List<PartInfo> out = new ArrayList<>();
        try {
            walk(message, "", out, true);
        } catch (jakarta.mail.MessagingException | IOException e) {
            throw new MessagingException("Unreadable message structure", e);
        }
        return out;
    }

    private static void walk(jakarta.mail.Part part, String path, List<PartInfo> out, boolean top)
            throws jakarta.mail.MessagingException, IOException {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            Multipart mp = (Multipart) content;
            for (int i = 0; i < mp.getCount(); i++) {
                walk(mp.getBodyPart(i), path.isEmpty() ? String.valueOf(i + 1) : path + "." + (i + 1), out, false);
            }
            return;
        }
        String disposition = part.getDisposition();
        String fileName = part.getFileName();
        if (fileName != null) {
            fileName = unfoldAndDecode(fileName);
        }
        String type = baseType(part.getContentType());
        boolean isBodyText = fileName == null && !jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(disposition)
                && type != null && (type.startsWith("text/") || type.startsWith("multipart/"));
        if (top || isBodyText) {
            return;
        }
        PartInfo info = new PartInfo();
        info.path = path;
        info.mimeType = type == null ? DEFAULT_ATTACHMENT_MIME_TYPE : type;
        info.name = fileName != null ? fileName : "noname" + (getExtensionByMimeType(type) != null ? "." + getExtensionByMimeType(type) : "");
        String[] cid = part.getHeader("Content-ID");
        info.contentId = cid == null ? null : cid[0];
        info.inline = jakarta.mail.Part.INLINE.equalsIgnoreCase(disposition) && info.contentId != null;
        long size = 0;
        if (content instanceof byte[]) { // a part built in memory: its bytes, no handler for the type
            size = ((byte[]) content).length;
        } else {
            try (InputStream in = content instanceof InputStream ? (InputStream) content : part.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    size += n;
                }
            }
        }
        info.size = size;
        out.add(info);
    }

    /**
     * The part at a path made by {@link #describeParts}.
     */
    public static jakarta.mail.Part partAt(jakarta.mail.Part message, String path) throws jakarta.mail.MessagingException, IOException {
        jakarta.mail.Part part = message;
        for (String index : path.split("\\.")) {
            Multipart mp = (Multipart) part.getContent();
            BodyPart next = mp.getBodyPart(Integer.parseInt(index) - 1);
            part = next;
        }
        return part;
    }

    /**
     * The readable text of a message: its plain-text part, or its HTML with the markup taken out.
     */
    public static String textContent(jakarta.mail.Part message) {
        try {
            String plain = findText(message, "text/plain");
            if (plain != null) {
                return plain;
            }
            String html = findText(message, "text/html");
            return html == null ? "" : android.text.Html.fromHtml(html).toString();
        } catch (jakarta.mail.MessagingException | IOException e) {
            return "";
        }
    }

    /**
     * The HTML text of a message, or null when it has none.
     */
    public static String htmlContent(jakarta.mail.Part message) throws jakarta.mail.MessagingException, IOException {
        return findText(message, "text/html");
    }

    private static String findText(jakarta.mail.Part part, String type) throws jakarta.mail.MessagingException, IOException {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            Multipart mp = (Multipart) content;
            for (int i = 0; i < mp.getCount(); i++) {
                String found = findText(mp.getBodyPart(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (part.isMimeType(type) && part.getFileName() == null
                && !jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return content instanceof String ? (String) content : null;
        }
        return null;
    }

    public static Address[] addresses(jakarta.mail.Address[] list) {
        return Address.fromJakarta(list);
    }

    /**
     * The parts of a stored message that are shown inline in its text.
     */
    public static List<Part> collectInlineParts(Message message) throws MessagingException {
        return collect(message, true);
    }

    /**
     * The attachments of a stored message.
     */
    public static List<Part> collectAttachments(Message message) throws MessagingException {
        return collect(message, false);
    }

    private static List<Part> collect(Message message, boolean inline) throws MessagingException {
        List<Part> out = new ArrayList<>();
        if (message instanceof LocalStore.LocalMessage) {
            for (LocalStore.LocalAttachmentPart p : ((LocalStore.LocalMessage) message).getAttachments()) {
                boolean isInline = p.getDisposition() != null && p.getDisposition().startsWith("inline");
                if (isInline == inline) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /**
     * True for an attachment whose content is on the device.
     */
    public static boolean isLocalAttachment(Part part) {
        return part instanceof LocalStore.LocalAttachmentPart && part.getBody() != null;
    }

    /**
     * The position of an attachment among its message's attachments, or -1.
     */
    public static int getAttachmentIndex(Message message, LocalStore.LocalAttachmentPart part) {
        try {
            List<Part> attachments = collectAttachments(message);
            for (int i = 0; i < attachments.size(); i++) {
                if (((LocalStore.LocalAttachmentPart) attachments.get(i)).getAttachmentId() == part.getAttachmentId()) {
                    return i;
                }
            }
        } catch (MessagingException ignored) {
        }
        return -1;
    }

    /**
     * Bytes written so far by the attachment download that is running.
     */
    public static int getDownloadProgress() {
        return downloadProgress;
    }

    public static void setDownloadProgress(int bytes) {
        downloadProgress = bytes;
    }

    // ---- TNEF

    /**
     * True when the message's only attachment is a TNEF package (winmail.dat), which Outlook
     * sends in place of the real attachments.
     */
    public static boolean isTnefMessage(Message message, List<LocalStore.LocalAttachmentPart> attachments) {
        if (message == null || attachments == null || attachments.size() != 1) {
            return false;
        }
        LocalStore.LocalAttachmentPart part = attachments.get(0);
        try {
            String type = part.getMimeType();
            String name = getHeaderParameter(part.getContentType(), "name");
            return "application/ms-tnef".equals(type) || "application/vnd.ms-tnef".equals(type)
                    || "winmail.dat".equalsIgnoreCase(name);
        } catch (MessagingException e) {
            return false;
        }
    }

    /**
     * Unpacks the files of a TNEF package into a folder and tells the listener how it went.
     */
    public static void extractTnef(String inputPath, String outputPath, TnefExtractListener listener) {
        if (inputPath == null || !new File(inputPath).exists()) {
            listener.onTnefExtractFailed("No TNEF file to unpack");
            return;
        }
        File outDir = new File(outputPath);
        outDir.mkdirs();
        try (InputStream in = new FileInputStream(inputPath)) {
            HMEFMessage tnef = new HMEFMessage(in);
            for (org.apache.poi.hmef.Attachment a : tnef.getAttachments()) {
                String name = a.getLongFilename() != null ? a.getLongFilename() : a.getFilename();
                if (name == null || a.getContents() == null) {
                    continue;
                }
                File target = new File(outDir, new File(name).getName());
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(a.getContents());
                }
            }
        } catch (Exception e) {
            listener.onTnefExtractFailed(e.getMessage() == null ? e.toString() : e.getMessage());
            return;
        }
        listener.onTnefExtracted();
    }
}
