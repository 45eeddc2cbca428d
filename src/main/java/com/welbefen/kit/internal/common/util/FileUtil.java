/*
 * Static file helpers used across the kit. The name and type helpers build on one another:
 * getFileName strips the query and fragment, getExtension lower-cases the result, and getMimeType
 * maps that through MIME_TYPES and then MimeTypeMap. The is* checks, getBaseType and getIconType
 * all build on those results. Copy, zip, album and uri helpers move bytes through the private copy
 * loop and writeStreamToFile, which log IOException instead of throwing, so callers check the
 * result file or a null return. The camera cache pairs encryptFile with openInputStream under a
 * per-device key from cacheKey.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File helpers: names and types, sizes, copying, deleting, zipping, the encrypted camera cache,
 * base64 images, the album and file-type icons.
 */
public class FileUtil {

    /**
     * Extension-to-type table, filled once by the static block. Keys are lower-case with no dot,
     * matching what getExtension returns, so "PDF" and "pdf" find the same entry.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[][] table = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mov", "video/quicktime"}, {"avi", "video/x-msvideo"},
                {"mkv", "video/x-matroska"}, {"wmv", "video/x-ms-wmv"}, {"flv", "video/x-flv"},
                {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"},
                {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"flac", "audio/flac"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"log", "text/plain"}, {"csv", "text/csv"},
                {"html", "text/html"}, {"htm", "text/html"}, {"xml", "text/xml"}, {"json", "application/json"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"apk", "application/vnd.android.package-archive"},
        };
        // The first cell of each row is the key; a repeated extension would keep the later row.
        for (String[] row : table) {
            MIME_TYPES.put(row[0], row[1]);
        }
    }

    // ---- names -----------------------------------------------------------------------------

    /** The part after the last '/', without a query or fragment. */
    public static String getFileName(String path) {
        // Null or empty input gives "", not null, so callers can chain getExtension on any input.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // With no '/' lastIndexOf is -1 and the whole text stays; a trailing '/' gives "".
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(String url) {
        String name = getFileName(url);
        try {
            // Percent escapes are decoded, so "a%20b.pdf" gives "a b.pdf". URLDecoder also turns
            // '+' into a space, and a malformed escape throws, which falls back to the raw name.
            return java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /** Lower-case extension without the dot: "a/b.PDF" gives "pdf"; none gives "". */
    public static String getExtension(String fileName) {
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        // A dot in last place gives "", as in "notes."; a leading dot still counts, so ".hidden"
        // gives "hidden". Locale.ROOT makes lower-casing the same in every device language.
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** The extension with its dot: "report.pdf" gives ".pdf"; none gives "". */
    public static String getFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Unlike getExtension, this keeps the case and searches the whole text, not just the part
        // after the last '/'.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public static String toFileUrl(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith("file://") ? path : "file://" + path;
    }

    /** The last run of digits in a URL, such as the file id in "/api/v1/files/123/download". */
    public static String extractIdFromUrl(String url) {
        // Only the part before '?' is searched, so "/files/123/download?v=2" gives "123"; null or
        // a text without digits gives "0".
        return lastNumber(url == null ? "" : url.split("\\?")[0], "0");
    }

    /** The timestamp a package URL carries (its longest run of digits); "0" when it has none. */
    public static String extractTimestamp(String url) {
        if (url == null) {
            return "0";
        }
        Matcher m = Pattern.compile("\\d+").matcher(url);
        String best = "0";
        // Because of >=, a later run of equal length replaces an earlier one, so "a12_345_678"
        // gives "678". best starts as "0" with length 1, so any run of digits replaces it.
        while (m.find()) {
            if (m.group().length() >= best.length()) {
                best = m.group();
            }
        }
        return best;
    }

    /**
     * Keeps the last match found; fallback comes back when the text has no digits.
     */
    private static String lastNumber(String text, String fallback) {
        Matcher m = Pattern.compile("\\d+").matcher(text);
        String last = fallback;
        while (m.find()) {
            last = m.group();
        }
        return last;
    }

    // ---- types -----------------------------------------------------------------------------

    public static String getMimeType(String fileName) {
        // For a name without an extension, ext is "", which skips MimeTypeMap and ends in
        // "application/octet-stream".
        String ext = getExtension(fileName);
        String type = MIME_TYPES.get(ext);
        if (type == null && !ext.isEmpty()) {
            // Extensions outside the table go to Android's MimeTypeMap; one it doesn't know
            // either, such as "a.xyz", gets the octet-stream default.
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "application/octet-stream" : type;
    }

    public static String getContentType(String fileName) {
        return getMimeType(fileName);
    }

    public static String getFileType(String fileName) {
        return getMimeType(fileName);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /** A content type, or a file name whose extension gives one. */
    private static String typeOf(String value) {
        // A value counts as a content type when it has a '/' and no '.', or starts with a known
        // top-level type. Otherwise it is read as a file name, so "photos/a.JPG" goes through
        // getMimeType and gives "image/jpeg".
        String v = lower(value);
        return v.contains("/") && !v.contains(".") || v.startsWith("image/") || v.startsWith("video/")
                || v.startsWith("audio/") || v.startsWith("application/") || v.startsWith("text/")
                ? v : lower(getMimeType(v));
    }

    public static boolean isImage(String contentTypeOrName) {
        // Empty input is rejected before typeOf runs, so "" never reaches getMimeType.
        return !TextUtils.isEmpty(contentTypeOrName) && typeOf(contentTypeOrName).startsWith("image/");
    }

    public static boolean isVideo(String contentTypeOrName) {
        return !TextUtils.isEmpty(contentTypeOrName) && typeOf(contentTypeOrName).startsWith("video/");
    }

    public static boolean isAudio(String contentTypeOrName) {
        return !TextUtils.isEmpty(contentTypeOrName) && typeOf(contentTypeOrName).startsWith("audio/");
    }

    private static boolean matches(String path, String contentType, String[] extensions, String[] typeParts) {
        // The extension is tested first, then each listed fragment anywhere in the lower-cased
        // content type. An empty path yields "" and can only match by type, which getIconType
        // relies on when it passes "".
        String ext = getExtension(path);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        String type = lower(contentType);
        for (String t : typeParts) {
            if (type.contains(t)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWordFile(String path, String contentType) {
        return matches(path, contentType, new String[]{"doc", "docx", "wps"}, new String[]{"msword", "wordprocessingml"});
    }

    public static boolean isExcelFile(String path, String contentType) {
        // "text/csv" holds none of the type fragments, so CSV counts as Excel only through its
        // extension.
        return matches(path, contentType, new String[]{"xls", "xlsx", "et", "csv"}, new String[]{"ms-excel", "spreadsheetml"});
    }

    public static boolean isPptFile(String path, String contentType) {
        return matches(path, contentType, new String[]{"ppt", "pptx", "dps"}, new String[]{"ms-powerpoint", "presentationml"});
    }

    public static boolean isPdfFile(String path, String contentType) {
        // The "/pdf" fragment matches "application/pdf".
        return matches(path, contentType, new String[]{"pdf"}, new String[]{"/pdf"});
    }

    public static boolean isTxtFile(String path, String contentType) {
        return matches(path, contentType, new String[]{"txt", "log"}, new String[]{"text/plain"});
    }

    private static boolean isZip(String type) {
        // These are substring tests on an already lower-cased type, so
        // "application/x-rar-compressed" and "application/x-7z-compressed" both count.
        return type.contains("zip") || type.contains("rar") || type.contains("7z") || type.contains("compressed");
    }

    /** image, video, audio, doc (office, PDF and text files) or file. */
    public static String getBaseType(String contentType) {
        // Order matters: media prefixes are tested first, and null becomes "" and so "file". For
        // example, the xlsx type holds "officedocument" and gives "doc", while "application/zip"
        // gives "file".
        String type = lower(contentType);
        if (type.startsWith("image/")) {
            return "image";
        } else if (type.startsWith("video/")) {
            return "video";
        } else if (type.startsWith("audio/")) {
            return "audio";
        } else if (type.startsWith("text/") || type.contains("msword") || type.contains("officedocument")
                || type.contains("ms-excel") || type.contains("ms-powerpoint") || type.contains("/pdf")) {
            return "doc";
        }
        return "file";
    }

    /** The catalog a downloaded file is filed under: image, video, audio or file. */
    public static String getCatalog(String contentType) {
        String base = getBaseType(contentType);
        // Documents are filed with other files, so the catalog is one of four kinds and never
        // "doc".
        return "doc".equals(base) ? "file" : base;
    }

    /**
     * The icon kind of a file: doc, xls, ppt, pdf, txt, zip, image, video, audio or unknown. Takes
     * a content type or an extension.
     */
    public static String getIconType(String contentTypeOrExtension) {
        String v = lower(contentTypeOrExtension);
        // Text without '/' is a kind name or an extension. Known kind names return at once, "word"
        // and "excel" are aliases, and anything else is looked up as the extension of the name
        // "x." + v.
        if (!v.contains("/")) {
            switch (v) {
                case "doc": case "xls": case "ppt": case "pdf": case "txt": case "zip": case "image":
                case "video": case "audio": case "folder": case "unknown":
                    return v;
                case "word": return "doc";
                case "excel": return "xls";
                default: v = lower(getMimeType("x." + v));
            }
        }
        // The checks run in this order and the first match decides. For example, "csv" maps to
        // "text/csv", passes none of the office tests and ends as "txt", while "rar" reaches isZip
        // and gives "zip". An empty extension gives octet-stream and "unknown".
        if (v.startsWith("image/")) return "image";
        if (v.startsWith("video/")) return "video";
        if (v.startsWith("audio/")) return "audio";
        // The path argument is "", so only the content-type fragments are tested.
        if (isWordFile("", v)) return "doc";
        if (isExcelFile("", v)) return "xls";
        if (isPptFile("", v)) return "ppt";
        if (isPdfFile("", v)) return "pdf";
        if (v.startsWith("text/")) return "txt";
        if (isZip(v)) return "zip";
        return "unknown";
    }

    // ---- icons -----------------------------------------------------------------------------

    /** Server path of the icon for a content type or extension, e.g. "/images/mime/pdf.png". */
    public static String getMimeTypePath(String contentTypeOrExtension) {
        // Builds the path from the icon kind; for example, "apk" maps to the package-archive type,
        // matches no check and gives "/images/mime/unknown.png".
        return "/images/mime/" + getIconType(contentTypeOrExtension) + ".png";
    }

    public static String getThumbnailUrl(String contentType) {
        return getMimeTypePath(contentType);
    }

    public static String getFileIconName(String extension) {
        return getMimeTypePath(extension);
    }

    public static String getFileIconUrl(String extension) {
        return getMimeTypePath(extension);
    }

    /** Name of the local drawable for a file with this extension. */
    public static String getIconNameByExtension(String extension) {
        // Only two drawables are used: images get the image icon, and every other kind, including
        // unknown, gets the attachment icon.
        return "image".equals(getIconType(extension)) ? "mx_file_image_90x90" : "mx_file_attach_90x90";
    }

    /** Local drawable for a content type or extension. */
    public static int getFileIconRes(String contentTypeOrExtension) {
        // Same split as getIconNameByExtension, but returns the resource id.
        return "image".equals(getIconType(contentTypeOrExtension)) ? R.drawable.mx_file_image_90x90 : R.drawable.mx_file_attach_90x90;
    }

    public static int getFileIconResId(String extension) {
        return getFileIconRes(extension);
    }

    public static int getFileIconResource(String contentType) {
        return getFileIconRes(contentType);
    }

    public static int getIconResByContentType(String contentType) {
        return getFileIconRes(contentType);
    }

    public static int getIconResId(String mimeType) {
        return getFileIconRes(mimeType);
    }

    // ---- sizes -----------------------------------------------------------------------------

    /** 0 gives "0B", 1536 gives "1.50KB", 5 * 1024 * 1024 gives "5.00MB". */
    public static String formatFileSize(long size) {
        // DecimalFormat uses the device's decimal symbols and half-even rounding, so 1048575
        // bytes, one byte under 1 MB, shows as "1024.00KB". A negative size falls into the first
        // branch, so -5 gives "-5B".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static long getFolderSize(File file) {
        // Null or missing gives 0, and a plain file gives its own length, which ends the
        // recursion.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable folder, which then adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static File[] webViewCacheDirs(Context context) {
        // The candidate folders sit under the cache dir and the app's data dir (the parent of
        // getFilesDir). Folders that don't exist add 0 to the size and are skipped when deleting,
        // so extra candidates cost nothing.
        File dataDir = context.getFilesDir().getParentFile();
        return new File[]{new File(context.getCacheDir(), "WebView"), new File(context.getCacheDir(), "org.chromium.android_webview"),
                new File(dataDir, "app_webview"), new File(dataDir, "app_xwalkcore"), new File(dataDir, "app_tbs")};
    }

    /** Bytes the web views keep on disk. */
    public static double getWebViewCacheSize(Context context) {
        // Sums getFolderSize over the candidates; the long sizes are returned as a double.
        double size = 0;
        for (File dir : webViewCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return size;
    }

    public static void clearWebViewCache(Context context) {
        for (File dir : webViewCacheDirs(context)) {
            // deleteFolder removes each folder itself, not just its contents.
            deleteFolder(dir);
        }
    }

    // ---- existence ---------------------------------------------------------------------------

    private static String stripFileScheme(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public static boolean isFileExists(String path) {
        // The text "null" is treated like an empty path and never reaches File.
        if (TextUtils.isEmpty(path) || "null".equals(path)) {
            return false;
        }
        return new File(stripFileScheme(path)).exists();
    }

    /** A path on this device (absolute or file://) that exists. */
    public static boolean isLocalFile(String path) {
        return isUsablePath(path) && isFileExists(path);
    }

    /** A non-empty local path (absolute or file://). */
    public static boolean isUsablePath(String path) {
        return !TextUtils.isEmpty(path) && !"null".equals(path) && (path.startsWith("/") || path.startsWith("file://"));
    }

    // ---- copying and writing -------------------------------------------------------------------

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here because the caller owns both; the loop ends only when read
        // returns -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        // True when the path already exists, even as a regular file, or when mkdirs created it.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return createDirs(path);
    }

    public static void copyFile(File source, File target) {
        // Open or write failures, FileNotFoundException included, are logged and not thrown;
        // callers check target.exists() to learn the outcome.
        try (InputStream in = new FileInputStream(source)) {
            writeStreamToFile(target, in);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /** Writes the stream into the target file and closes the stream. */
    public static void copyFile(File target, InputStream in) {
        writeStreamToFile(target, in);
    }

    public static void copyStreamToFile(File target, InputStream in) {
        writeStreamToFile(target, in);
    }

    public static void writeStreamToFile(File target, InputStream in) {
        if (target == null || in == null) {
            return;
        }
        File parent = target.getParentFile();
        // Missing parent folders are created first; if mkdirs fails, FileOutputStream throws and
        // the error is logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // From here the stream passed in is owned by this method: try-with-resources closes it and
        // the output even when the copy fails. An existing target is overwritten from the start.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            copy(input, out);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    public static void copyFileToDirectory(File file, File directory) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The copy keeps the source's name and replaces any file of that name in the folder.
        copyFile(file, new File(directory, file.getName()));
    }

    public static void copyDirectory(File source, File target) {
        if (source == null || !source.exists()) {
            return;
        }
        if (source.isFile()) {
            // A file source is copied straight to the target path, which ends the recursion;
            // folders are mirrored child by child under the same names.
            copyFile(source, target);
            return;
        }
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                copyDirectory(child, new File(target, child.getName()));
            }
        }
    }

    /** Copies the content behind a uri into the cache and returns the copy's path. */
    public static String copyUriToTempFile(Context context, String path, Uri uri) {
        String name = getFileName(path);
        if (TextUtils.isEmpty(name)) {
            // The path is used only for its name; when it has none, a time-based ".tmp" name is
            // used.
            name = System.currentTimeMillis() + ".tmp";
        }
        // The time prefix keeps two copies with the same name apart in the shared uri_temp folder.
        File target = new File(context.getCacheDir(), "uri_temp" + File.separator + System.currentTimeMillis() + "_" + name);
        try {
            writeStreamToFile(target, context.getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
        return target.getAbsolutePath();
    }

    public static String readFileContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Reads the whole file into memory and decodes it as UTF-8; any read error gives null.
            return readAll(in);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /** Text of the entry {@code name} inside a folder or a zip package; null when it is absent. */
    public static String readFileContent(File container, String name) {
        if (container == null || !container.exists()) {
            return null;
        }
        // In a folder the exact relative name is looked up; any other file is opened as a zip.
        if (container.isDirectory()) {
            File file = new File(container, name);
            return file.exists() ? readFileContent(file) : null;
        }
        try (ZipFile zip = new ZipFile(container)) {
            ZipEntry found = null;
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The first entry in zip order whose name equals name or ends with "/" + name
                // wins, so "config.json" also finds "pkg/config.json"; folder entries are skipped.
                if (!entry.isDirectory() && (entry.getName().equals(name) || entry.getName().endsWith("/" + name))) {
                    found = entry;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(found)) {
                return readAll(in);
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- deleting --------------------------------------------------------------------------

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty folder; only the result of
        // deleting the top file is returned.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(stripFileScheme(path)));
    }

    public static boolean deleteRecursively(File file) {
        return deleteFile(file);
    }

    /** Empties the folder and removes it. */
    public static void deleteFolder(File folder) {
        deleteFile(folder);
    }

    // ---- zip -------------------------------------------------------------------------------

    /** Packs the folder's files, keeping their paths below it, into the zip file. */
    public static void zipDirectory(String folderPath, String zipPath) throws IOException {
        File folder = new File(folderPath);
        File zipFile = new File(zipPath);
        // The zip's parent folders are made first so that FileOutputStream can create the file.
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // A folder starts with an empty prefix, so entry names are relative to it; a single
            // file becomes one entry under its own name.
            addToZip(out, folder, folder.isDirectory() ? "" : folder.getName(), zipFile);
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName, File zipFile) throws IOException {
        // Skips the zip being written, which matters when it sits inside the folder being packed.
        if (file.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Entry names are always joined with '/', as zip names use it whatever
                    // File.separator is; an empty folder adds no entry.
                    addToZip(out, child, entryName.isEmpty() ? child.getName() : entryName + "/" + child.getName(), zipFile);
                }
            }
            return;
        }
        // Each file is one entry, and closeEntry must come before the next putNextEntry.
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unpacks the zip into the folder; entries that would leave the folder are skipped. */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        // The trailing separator stops a sibling such as "out2" from passing the prefix test for
        // "out"; an entry like "../x" resolves outside and is skipped.
        String canonicalTarget = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(canonicalTarget)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    if (out.getParentFile() != null) {
                        out.getParentFile().mkdirs();
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        // copy reads only to the end of the current entry, since ZipInputStream
                        // returns -1 there until getNextEntry moves on.
                        copy(in, os);
                    }
                }
                in.closeEntry();
            }
        }
    }

    // ---- the encrypted camera cache ----------------------------------------------------------

    private static SecretKeySpec cacheKey() throws Exception {
        // The key is tied to this app and device: SHA-256 of the package name, ':' and ANDROID_ID,
        // cut to its first 16 bytes for AES-128. Under a different ANDROID_ID the key differs, and
        // CTR decryption then returns other bytes rather than an error.
        Context context = MXKit.getAppContext();
        String seed = context.getPackageName() + ":" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        return new SecretKeySpec(key, "AES");
    }

    /** Writes an AES-encrypted copy of the file (a random IV, then the cipher text). */
    public static void encryptFile(String sourcePath, String targetPath) {
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(targetPath)) {
            byte[] iv = new byte[16];
            // A fresh IV per file keeps two files under the same key from sharing a key stream; it
            // is stored unencrypted as the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            // CTR needs no padding, so the output is exactly 16 bytes longer than the input; for
            // example, 1000 bytes become 1016.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, cacheKey(), new IvParameterSpec(iv));
            out.write(iv);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, n);
                // update may return null when it has nothing to emit yet.
                if (part != null) {
                    out.write(part);
                }
            }
            out.write(cipher.doFinal());
        } catch (Exception e) {
            // Failures are only logged, so a caller learns the outcome only by checking the target
            // file.
            MXLog.e("mx_app_warning", e);
        }
    }

    /** The plain content of a file written by {@link #encryptFile}. */
    public static InputStream openInputStream(String path) {
        try {
            InputStream in = new FileInputStream(stripFileScheme(path));
            byte[] iv = new byte[16];
            int read = 0;
            // read may return fewer bytes than asked, so the IV is gathered in a loop; reaching
            // the end of the file before 16 bytes is an error.
            while (read < 16) {
                int n = in.read(iv, read, 16 - read);
                if (n < 0) {
                    throw new IOException("file too short");
                }
                read += n;
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, cacheKey(), new IvParameterSpec(iv));
            // Decryption happens lazily as the caller reads; the caller must close the stream,
            // which also closes the file.
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            // Null stands for any failure: a missing file, a short file or a failed cipher setup.
            return null;
        }
    }

    public static InputStream loadFile(String path) {
        return openInputStream(path);
    }

    public static byte[] decryptFileToBytes(String path) {
        InputStream in = openInputStream(path);
        if (in == null) {
            return null;
        }
        // The whole decrypted content is held in memory; null when opening or reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    // ---- images, media and the album ---------------------------------------------------------

    /** Writes base64 image data (with or without a "data:image/...;base64," head) to a cache file. */
    public static File base64ToFile(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        String ext = "png";
        String data = base64;
        int comma = base64.indexOf(',');
        // A data URL head such as "data:image/jpeg;base64" is split off at the first comma. The
        // text between '/' and ';' becomes the extension, with "jpeg" turned into "jpg". Without a
        // head, the whole text is decoded and "png" is assumed.
        if (base64.startsWith("data:") && comma > 0) {
            String head = base64.substring(5, comma);
            int slash = head.indexOf('/');
            int semi = head.indexOf(';');
            if (slash >= 0) {
                // The semi > slash test covers a head with no ';' (indexOf gives -1) by taking the
                // rest of the head instead.
                ext = head.substring(slash + 1, semi > slash ? semi : head.length());
                if ("jpeg".equals(ext)) {
                    ext = "jpg";
                }
            }
            data = base64.substring(comma + 1);
        }
        try {
            // Android's Base64 throws IllegalArgumentException on bad input; it is caught below
            // and gives null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            File dir = new File(MXKit.getAppContext().getCacheDir(), "base64");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "." + ext);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    public static File decodeBase64ToFile(String base64) {
        return base64ToFile(base64);
    }

    public static void saveBase64ToAlbum(String base64) {
        File file = base64ToFile(base64);
        // On success saveToAlbum reports the outcome itself, so only a failed decode shows a toast
        // here.
        if (file != null) {
            saveToAlbum(MXKit.getAppContext(), file);
        } else {
            toast(MXKit.getAppContext(), R.string.mx_toast_pic_save_fail);
        }
    }

    public static void saveBase64Image(String dataUrl) {
        saveBase64ToAlbum(dataUrl);
    }

    public static Uri getFileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /** Saves a local file or a downloaded image (given by its path or URL) to the album. */
    public static void saveToAlbum(Context context, String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            toast(context, R.string.mx_toast_pic_save_fail);
            return;
        }
        // URLs are read on the calling thread, so this branch must not run on the main thread. The
        // image goes into the cache dir under its URL name, or a time-based .jpg name when that
        // name has no extension, and the album copy is made from there.
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            try (InputStream in = new URL(pathOrUrl).openStream()) {
                String name = getFileName(pathOrUrl);
                if (getExtension(name).isEmpty()) {
                    name = System.currentTimeMillis() + ".jpg";
                }
                File temp = new File(context.getCacheDir(), name);
                writeStreamToFile(temp, in);
                saveToAlbum(context, temp);
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
                toast(context, R.string.mx_toast_pic_save_fail);
            }
            return;
        }
        saveToAlbum(context, new File(stripFileScheme(pathOrUrl)));
    }

    public static void saveToAlbum(Context context, File file) {
        // Video or image is judged from the file name's extension alone: videos go to Movies,
        // everything else to Pictures.
        boolean video = isVideo(file.getName());
        File saved = copyToPublicDir(context, file, video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        toast(context, saved != null ? R.string.mx_toast_pic_have_save_to_album : R.string.mx_toast_pic_save_fail);
    }

    public static void saveVideoToGallery(Context context, File file) {
        File saved = copyToPublicDir(context, file, Environment.DIRECTORY_MOVIES);
        toast(context, saved != null ? R.string.mx_toast_pic_have_save_to_album : R.string.mx_toast_pic_save_fail);
    }

    private static File copyToPublicDir(Context context, File file, String type) {
        if (file == null || !file.exists()) {
            return null;
        }
        // Falls back to the app's own external folder when the public one is unavailable; null
        // when neither can be made.
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (dir == null) {
            dir = context.getExternalFilesDir(type);
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String name = file.getName();
        if (getExtension(name).isEmpty()) {
            // A missing extension is added so that getMimeType below yields a real type for the
            // media scanner.
            name = name + (Environment.DIRECTORY_MOVIES.equals(type) ? ".mp4" : ".jpg");
        }
        // The time prefix keeps repeated saves of the same name from replacing each other.
        File target = new File(dir, System.currentTimeMillis() + "_" + name);
        copyFile(file, target);
        // copyFile swallows its errors, so the copy's existence is the only sign of success.
        if (!target.exists()) {
            return null;
        }
        // Scanning the new file makes it show up in gallery apps; the callback is null because
        // nothing waits for the scan.
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{getMimeType(name)}, null);
        return target;
    }

    private static void toast(final Context context, final int res) {
        // The Toast is built inside the Runnable handed to ThreadHelper.runOnMain, so the album
        // helpers can call this from whatever thread they run on.
        ThreadHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try (InputStream in = new FileInputStream(stripFileScheme(path))) {
            byte[] head = new byte[4];
            // Every GIF starts with "GIF87a" or "GIF89a", so the four bytes "GIF8" are enough; a
            // missing file or one shorter than four bytes is not a GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isGifImage(String path) {
        return isGif(path);
    }

    public static GifInfo getGifInfo(String path) {
        GifInfo info = new GifInfo();
        info.isGif = isGif(path);
        if (info.isGif) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so no bitmap memory is used; on a decode error
            // BitmapFactory leaves the sizes at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(stripFileScheme(path), options);
            info.width = options.outWidth;
            info.height = options.outHeight;
        }
        return info;
    }

    /** Length of an audio file in milliseconds; 0 when it can't be read. */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(stripFileScheme(path));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal millisecond string; a null or unparsable value
            // gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            // release runs on every path; its own exception is ignored because the result is
            // already decided.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies an asset into the app's files and returns the copy's path; "" when there is none. */
    public static String getAssetFilePath(Context context, String assetName) {
        // The asset is copied again on every call, overwriting the earlier copy; a name with
        // folders gets those folders under getFilesDir.
        File target = new File(context.getFilesDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            writeStreamToFile(target, in);
            return target.getAbsolutePath();
        } catch (IOException e) {
            // A missing asset makes open throw and gives "".
            return "";
        }
    }

    /** A readable file path for a uri: its own path for file uris, else a copy in the cache. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file uri already names a readable path, so no copy is made.
            return uri.getPath();
        }
        String name = null;
        // DISPLAY_NAME usually carries the real file name and extension; when the query fails or
        // returns no row, the uri's last path segment is used instead.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        // A null last segment ends up as a time-based ".tmp" name inside copyUriToTempFile.
        return copyUriToTempFile(context, name == null ? uri.getLastPathSegment() : name, uri);
    }

    /** The file a content uri stands for, from the provider's _data column; null if it has none. */
    public static String getPathFromUriCompat(Context context, Uri uri) {
        // The _data column is read as is; a missing row or a failing query gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    /** The file path of a picked video: a path stays, a content uri is resolved or copied. */
    public static String getVideoPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    // The _data path is used only if it exists on disk; otherwise getPathFromUri
                    // copies the content into the cache.
                    if (!TextUtils.isEmpty(data) && new File(data).exists()) {
                        return data;
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            return getPathFromUri(context, uri);
        }
        String local = stripFileScheme(path);
        return new File(local).exists() ? local : null;
    }
}
