/*
 * Maps content URIs of the form account uuid, attachment id, RAW to files in each account's
 * attachment directory and serves them read-only to other apps. getAttachmentUri builds such a URI
 * with authority(), which depends on the hosting app's package. fileOf takes the first two path
 * segments back out, and getAttachmentFile checks them and resolves the file. openFile hands out a
 * read-only descriptor, query reports the name and size, and insert, delete and update each throw.
 * The static helpers also let the rest of the kit locate, delete and stage attachment files
 * through the application context in MXMail.app, which onCreate fills in if it is still empty.
 */
package com.welbefen.kit.mail.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the attachments taken out of stored messages to other screens and apps:
 * {@code content://<authority>/<account uuid>/<attachment id>/RAW}.
 */
public class AttachmentProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = "com.fsck.k9.mx.attachmentprovider";
    private static final String CLIENT_PACKAGE = "com.welbefen.client";

    /**
     * The client app uses the plain authority; other apps built on the kit prefix their package.
     */
    public static String authority(Context context) {
        String pkg = context.getPackageName();
        // The authority differs per host app: any package other than the client's gets its own
        // package name, a dot and the suffix, so two apps built on the kit don't claim the same
        // authority on one device.
        return CLIENT_PACKAGE.equals(pkg) ? AUTHORITY_SUFFIX : pkg + "." + AUTHORITY_SUFFIX;
    }

    public static Uri getAttachmentUri(Account account, long attachmentId) {
        // The trailing RAW segment is never read back, because fileOf only looks at the first two
        // segments.
        return new Uri.Builder().scheme("content").authority(authority(MXMail.app))
                .appendPath(account.getUuid()).appendPath(Long.toString(attachmentId)).appendPath("RAW").build();
    }

    /**
     * The file an attachment's content is kept in (whether or not it is there yet).
     */
    public static File attachmentFile(String accountUuid, long attachmentId) {
        // Unlike getAttachmentFile, this checks neither the names nor whether the file exists, so
        // it can name a file that is still to be written.
        return new File(StorageManager.getInstance(MXMail.app).getAttachmentDirectory(accountUuid, null),
                Long.toString(attachmentId));
    }

    public static File getAttachmentFile(String accountUuid, String attachmentId) throws FileNotFoundException {
        // Both names become path parts, so each must be a single plain entry; anything else is
        // reported as not found instead of being resolved.
        if (!isPlainName(accountUuid) || !isPlainName(attachmentId)) {
            throw new FileNotFoundException(accountUuid + "/" + attachmentId);
        }
        File file = new File(StorageManager.getInstance(MXMail.app).getAttachmentDirectory(accountUuid, null), attachmentId);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    private static boolean isPlainName(String name) {
        // Null, the two dot entries and any name holding a slash are refused, which keeps the
        // result directly inside the account's attachment directory.
        return name != null && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0;
    }

    public static void deleteAttachmentFile(String accountUuid, long attachmentId) {
        // The result of delete is ignored, so a file that is already missing is not an error.
        attachmentFile(accountUuid, attachmentId).delete();
    }

    /**
     * A folder (made if needed) for copies of attachments handed to viewers.
     */
    public static String getTempDirectoryPath(String accountUuid, String attachmentId) {
        // Only the account uuid picks the folder, so all attachments of one account share it; the
        // result of mkdirs is not checked.
        File dir = new File(new File(MXMail.app.getCacheDir(), "mail-attachments"), accountUuid);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        // A provider can be created before the application's own startup code runs, so it fills
        // the shared context the static helpers depend on.
        if (MXMail.app == null) {
            MXMail.app = getContext().getApplicationContext();
        }
        return true;
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // A URI with fewer than two path segments cannot name an attachment; any extra segments,
        // such as RAW, are ignored.
        if (segments.size() < 2) {
            throw new FileNotFoundException(uri.toString());
        }
        return getAttachmentFile(segments.get(0), segments.get(1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored, so the file is always opened read-only.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // A URI that doesn't resolve yields an empty cursor that still has both columns, never
        // null.
        try {
            File file = fileOf(uri);
            cursor.addRow(new Object[]{file.getName(), file.length()});
        } catch (FileNotFoundException ignored) {
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Attachments are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Attachments are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Attachments are read-only");
    }
}
