/*
 * Per-account local mail store. The database rows hold folders, message header fields, flags,
 * text, preview and attachment metadata. Each whole message is kept as an .eml file named after
 * its row id, and saved attachments are kept as files whose paths come from AttachmentProvider.
 * LocalFolder resolves its database id lazily through open and then reads and writes message rows.
 * LocalMessage is built from a row and parses its file only when headers, HTML or parts are
 * needed. The attachment rows store each part's dotted path, so saveAttachment can later copy that
 * part out of the .eml file.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Body;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/**
 * The mail of one account kept on the device: folders, messages (their header fields in the
 * database, each whole message as a file) and the attachments taken out of them.
 */
public class LocalStore {

    private static final int DB_VERSION = 1;
    /**
     * Length in characters that a stored preview is cut to.
     */
    private static final int PREVIEW_LENGTH = 200;

    private final Account account;
    private final Context context;
    private final LockableDatabase database;

    public LocalStore(Account account, Context context) throws MessagingException {
        this.account = account;
        // The application context is kept when there is one, so the store does not hold on to the
        // context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The database is keyed by the account's uuid, so each account gets its own tables.
        this.database = new LockableDatabase(this.context, account.getUuid(), new StoreSchemaDefinition());
        this.database.setStorageProviderId(account.getLocalStorageProviderId());
    }

    public Account getAccount() {
        return account;
    }

    public Context getContext() {
        return context;
    }

    public LockableDatabase getDatabase() {
        return database;
    }

    /**
     * The tables: folders; messages with the fields that lists and searches read; threads; and
     * attachments.
     */
    public class StoreSchemaDefinition implements LockableDatabase.SchemaDefinition {
        @Override
        public int getVersion() {
            return DB_VERSION;
        }

        @Override
        public void doDbUpgrade(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so running the upgrade on an existing database
            // leaves its tables and rows as they are.
            db.execSQL("CREATE TABLE IF NOT EXISTS folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, "
                    + "last_updated INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0, status TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0, "
                    + "folder_id INTEGER, uid TEXT, subject TEXT, date INTEGER, flags TEXT, sender_list TEXT, "
                    + "to_list TEXT, cc_list TEXT, bcc_list TEXT, reply_to_list TEXT, attachment_count INTEGER DEFAULT 0, "
                    + "internal_date INTEGER, message_id TEXT, preview TEXT, mime_type TEXT, text_content TEXT, "
                    + "empty INTEGER DEFAULT 0, read INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, "
                    + "answered INTEGER DEFAULT 0, forwarded INTEGER DEFAULT 0)");
            // Supports the folder_id and uid lookups made by getMessage, destroyRow and
            // moveMessageTo.
            db.execSQL("CREATE INDEX IF NOT EXISTS msg_folder_uid ON messages (folder_id, uid)");
            db.execSQL("CREATE TABLE IF NOT EXISTS threads (id INTEGER PRIMARY KEY, message_id INTEGER, "
                    + "root INTEGER, parent INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS attachments (id INTEGER PRIMARY KEY, message_id INTEGER, "
                    + "store_data TEXT, content_uri TEXT, size INTEGER, name TEXT, mime_type TEXT, content_id TEXT, "
                    + "content_disposition TEXT)");
        }
    }

    public LocalFolder getFolder(String name) {
        return new LocalFolder(name);
    }

    public LocalFolder getFolderById(long id) {
        return new LocalFolder(id);
    }

    /**
     * The stored folders, by name.
     */
    public List<LocalFolder> getFolders() throws MessagingException {
        return database.execute(false, db -> {
            List<LocalFolder> out = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT id, name FROM folders ORDER BY name", null);
            try {
                while (c.moveToNext()) {
                    LocalFolder f = new LocalFolder(c.getString(1));
                    // Setting the id here together with the name lets a later open return without
                    // querying the database.
                    f.id = c.getLong(0);
                    out.add(f);
                }
            } finally {
                c.close();
            }
            return out;
        });
    }

    /**
     * Removes the database and every stored message and attachment of the account.
     */
    public void delete() {
        // The database is removed first, then the account's message and attachment files through
        // StorageManager.
        database.delete();
        StorageManager.getInstance(context).deleteAccountFiles(account.getUuid());
    }

    /**
     * One file per message row in the account's directory, for example row 42 is stored as 42.eml;
     * the directory is created on each call if missing.
     */
    File messageFile(long messageId) {
        File dir = StorageManager.getInstance(context).getMessageDirectory(account.getUuid());
        dir.mkdirs();
        return new File(dir, messageId + ".eml");
    }

    /**
     * A fresh session with no properties; it is used here only to parse stored and incoming
     * message text.
     */
    static Session session() {
        return Session.getInstance(new Properties());
    }

    // ---- folders

    public class LocalFolder extends Folder {

        /**
         * -1 means not yet looked up; open replaces it with the row id.
         */
        private long id = -1;
        private String name;

        public LocalFolder(String name) {
            this.name = name;
        }

        public LocalFolder(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Account getAccount() {
            return account;
        }

        public LocalStore getStore() {
            return LocalStore.this;
        }

        @Override
        public void open(int mode) throws MessagingException {
            // A folder whose id and name are both known needs no database access.
            if (id >= 0 && name != null) {
                return;
            }
            // This runs as a write because a folder looked up by name is created when it does not
            // exist yet.
            database.execute(true, db -> {
                if (id >= 0) {
                    Cursor c = db.rawQuery("SELECT name FROM folders WHERE id = ?", new String[]{Long.toString(id)});
                    try {
                        if (!c.moveToFirst()) {
                            // A folder built from an id that has no row is an error; only lookup
                            // by name creates a folder.
                            throw new MessagingException("No folder with id " + id);
                        }
                        name = c.getString(0);
                    } finally {
                        c.close();
                    }
                } else {
                    Cursor c = db.rawQuery("SELECT id FROM folders WHERE name = ?", new String[]{name});
                    try {
                        if (c.moveToFirst()) {
                            id = c.getLong(0);
                        }
                    } finally {
                        c.close();
                    }
                    // The inserted row's id is taken as the folder id, so later calls skip the
                    // lookup.
                    if (id < 0) {
                        ContentValues v = new ContentValues();
                        v.put("name", name);
                        id = db.insert("folders", null, v);
                    }
                }
                return null;
            });
        }

        public boolean exists() throws MessagingException {
            return database.execute(false, db -> {
                Cursor c = db.rawQuery("SELECT id FROM folders WHERE name = ?", new String[]{name});
                try {
                    return c.moveToFirst();
                } finally {
                    c.close();
                }
            });
        }

        @Override
        public LocalMessage getMessage(String uid) throws MessagingException {
            // open comes first so that id is resolved before it is used as a query argument.
            open(OPEN_MODE_RW);
            return database.execute(false, db -> {
                // The cursor columns follow MESSAGE_COLUMNS, whose order the LocalMessage
                // constructor reads by index.
                Cursor c = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE folder_id = ? AND uid = ? "
                        + "AND deleted = 0", new String[]{Long.toString(id), uid});
                try {
                    return c.moveToFirst() ? new LocalMessage(this, c) : null;
                } finally {
                    c.close();
                }
            });
        }

        /**
         * The folder's messages, newest first.
         */
        public List<LocalMessage> getMessages() throws MessagingException {
            open(OPEN_MODE_RW);
            return database.execute(false, db -> {
                List<LocalMessage> out = new ArrayList<>();
                // Newest first by the sent date, which storeMessage fills with the time of storing
                // when the message has no Date header.
                Cursor c = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE folder_id = ? AND deleted = 0 "
                        + "ORDER BY date DESC", new String[]{Long.toString(id)});
                try {
                    while (c.moveToNext()) {
                        out.add(new LocalMessage(this, c));
                    }
                } finally {
                    c.close();
                }
                return out;
            });
        }

        public int getMessageCount() throws MessagingException {
            return count("deleted = 0");
        }

        public int getUnreadMessageCount() throws MessagingException {
            return count("deleted = 0 AND read = 0");
        }

        /**
         * The where text is placed directly into the SQL, and only the fixed strings in this class
         * are passed to it.
         */
        private int count(String where) throws MessagingException {
            open(OPEN_MODE_RW);
            return database.execute(false, db -> {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND " + where,
                        new String[]{Long.toString(id)});
                try {
                    return c.moveToFirst() ? c.getInt(0) : 0;
                } finally {
                    c.close();
                }
            });
        }

        /**
         * Keeps a whole message (its RFC 822 text) under this uid, replacing one that is there:
         * header fields, preview and text go into the database, the text itself into a file, and
         * each attachment gets a row.
         */
        public LocalMessage storeMessage(String uid, byte[] raw, Set<Flag> messageFlags) throws MessagingException {
            // The message is parsed and its parts and text are read before the database call, so a
            // message that cannot be read fails before any existing row is removed.
            open(OPEN_MODE_RW);
            final MimeMessage mime;
            try {
                mime = new MimeMessage(session(), new ByteArrayInputStream(raw));
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException("Unreadable message " + uid, e);
            }
            final List<MimeTypeUtil.PartInfo> parts = MimeTypeUtil.describeParts(mime);
            final String text = MimeTypeUtil.textContent(mime);
            database.execute(true, db -> {
                // Removes any row, file and attachments already kept under this uid, so storing
                // the same uid again replaces it instead of adding a duplicate.
                destroyRow(db, uid);
                // EnumSet.copyOf throws for an empty collection that is not an EnumSet, so null or
                // empty input starts from an empty set.
                EnumSet<Flag> f = messageFlags == null || messageFlags.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(messageFlags);
                // Every message stored here is marked as fully downloaded, because the whole text
                // is written to its file.
                f.add(Flag.X_DOWNLOADED_FULL);
                ContentValues v = new ContentValues();
                v.put("folder_id", id);
                v.put("uid", uid);
                v.put("subject", mime.getSubject());
                Date sent = mime.getSentDate();
                Date received = mime.getReceivedDate();
                long now = System.currentTimeMillis();
                // A missing Date header falls back to the time of storing, as does a missing
                // received date below.
                v.put("date", sent != null ? sent.getTime() : now);
                v.put("internal_date", received != null ? received.getTime() : now);
                v.put("sender_list", Address.join(MimeTypeUtil.addresses(mime.getFrom())));
                v.put("to_list", Address.join(MimeTypeUtil.addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.TO))));
                v.put("cc_list", Address.join(MimeTypeUtil.addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.CC))));
                v.put("bcc_list", Address.join(MimeTypeUtil.addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.BCC))));
                v.put("reply_to_list", Address.join(MimeTypeUtil.addresses(mime.getReplyTo())));
                v.put("message_id", mime.getMessageID());
                v.put("mime_type", MimeTypeUtil.baseType(mime.getContentType()));
                v.put("text_content", text);
                v.put("preview", preview(text));
                // Only non-inline parts are counted, so images referenced from the HTML body do
                // not add to attachment_count.
                int attachments = 0;
                for (MimeTypeUtil.PartInfo p : parts) {
                    if (!p.inline) {
                        attachments++;
                    }
                }
                v.put("attachment_count", attachments);
                putFlags(v, f);
                // The new row id also names the .eml file and links the thread and attachment rows
                // to this message.
                long messageId = db.insert("messages", null, v);
                ContentValues t = new ContentValues();
                t.put("message_id", messageId);
                // Each stored message starts as the root of its own thread.
                t.put("root", messageId);
                db.insert("threads", null, t);
                for (MimeTypeUtil.PartInfo p : parts) {
                    ContentValues a = new ContentValues();
                    a.put("message_id", messageId);
                    // The part's dotted path is kept so that saveAttachment can find the part
                    // again in the stored file.
                    a.put("store_data", p.path);
                    a.put("size", p.size);
                    a.put("name", p.name);
                    a.put("mime_type", p.mimeType);
                    a.put("content_id", p.contentId);
                    a.put("content_disposition", p.inline ? "inline" : "attachment");
                    db.insert("attachments", null, a);
                }
                // The file is written last, after every row exists, and is named by the new row
                // id.
                try (OutputStream out = new FileOutputStream(messageFile(messageId))) {
                    out.write(raw);
                }
                return null;
            });
            // The message is read back by uid, so the returned object reflects the stored row,
            // including the flags written above.
            return getMessage(uid);
        }

        /**
         * Stores the flags of the messages with these uids.
         */
        public void setFlags(List<String> uids, Flag flag, boolean value) throws MessagingException {
            // Each uid is looked up and written on its own; uids with no stored message are
            // skipped.
            for (String uid : uids) {
                LocalMessage m = getMessage(uid);
                if (m != null) {
                    m.setFlag(flag, value);
                }
            }
        }

        /**
         * Uids of the messages kept in this folder.
         */
        public List<String> getUids() throws MessagingException {
            open(OPEN_MODE_RW);
            return database.execute(false, db -> {
                List<String> out = new ArrayList<>();
                Cursor c = db.rawQuery("SELECT uid FROM messages WHERE folder_id = ? AND deleted = 0",
                        new String[]{Long.toString(id)});
                try {
                    while (c.moveToNext()) {
                        out.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
                return out;
            });
        }

        /**
         * Removes the message with this uid, its file and its attachments from the device.
         */
        public void destroyMessage(String uid) throws MessagingException {
            open(OPEN_MODE_RW);
            database.execute(true, db -> {
                destroyRow(db, uid);
                return null;
            });
        }

        private void destroyRow(SQLiteDatabase db, String uid) {
            // The lookup does not filter on deleted, so rows marked deleted under this uid are
            // removed too; several rows with the same uid are all removed.
            Cursor c = db.rawQuery("SELECT id FROM messages WHERE folder_id = ? AND uid = ?",
                    new String[]{Long.toString(id), uid});
            // The ids are collected and the cursor closed before any row is deleted, so no cursor
            // is open over the rows being changed.
            List<Long> ids = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
            for (long messageId : ids) {
                Cursor a = db.rawQuery("SELECT id FROM attachments WHERE message_id = ?", new String[]{Long.toString(messageId)});
                try {
                    while (a.moveToNext()) {
                        // The attachment files are deleted before their rows, because the row ids
                        // are needed to find the files.
                        AttachmentProvider.deleteAttachmentFile(account.getUuid(), a.getLong(0));
                    }
                } finally {
                    a.close();
                }
                String[] arg = {Long.toString(messageId)};
                db.delete("attachments", "message_id = ?", arg);
                db.delete("threads", "message_id = ?", arg);
                db.delete("messages", "id = ?", arg);
                // The .eml file goes last, after the rows that point to it.
                messageFile(messageId).delete();
            }
        }

        /**
         * Moves a stored message (with its file and attachments) into another local folder, under
         * a new uid.
         */
        public void moveMessageTo(String uid, LocalFolder destination, String newUid) throws MessagingException {
            open(OPEN_MODE_RW);
            destination.open(OPEN_MODE_RW);
            database.execute(true, db -> {
                // A message already under newUid in the destination is removed first, so the moved
                // row is the only one with that uid there.
                destination.destroyRow(db, newUid);
                ContentValues v = new ContentValues();
                v.put("folder_id", destination.id);
                v.put("uid", newUid);
                // Only the folder and uid columns change; the row id stays the same, so the
                // attachment rows, the thread row and the id-named .eml file follow the message
                // without being copied.
                db.update("messages", v, "folder_id = ? AND uid = ?", new String[]{Long.toString(id), uid});
                return null;
            });
        }

        public void setLastUpdated(long time) throws MessagingException {
            open(OPEN_MODE_RW);
            database.execute(false, db -> {
                ContentValues v = new ContentValues();
                v.put("last_updated", time);
                db.update("folders", v, "id = ?", new String[]{Long.toString(id)});
                return null;
            });
        }

        public long getLastUpdated() throws MessagingException {
            open(OPEN_MODE_RW);
            return database.execute(false, db -> {
                Cursor c = db.rawQuery("SELECT last_updated FROM folders WHERE id = ?", new String[]{Long.toString(id)});
                try {
                    return c.moveToFirst() ? c.getLong(0) : 0L;
                } finally {
                    c.close();
                }
            });
        }

        /**
         * Removes the folder and its messages from the device.
         */
        public void delete() throws MessagingException {
            // Each message is removed through destroyMessage, each in its own database call,
            // before the folder row is deleted.
            for (String uid : getUids()) {
                destroyMessage(uid);
            }
            database.execute(false, db -> db.delete("folders", "id = ?", new String[]{Long.toString(id)}));
        }
    }

    private static String preview(String text) {
        if (text == null) {
            return "";
        }
        // Example: "Hi,\n\n  see you" becomes "Hi, see you"; the result is then cut to
        // PREVIEW_LENGTH characters.
        String p = text.replaceAll("\\s+", " ").trim();
        return p.length() > PREVIEW_LENGTH ? p.substring(0, PREVIEW_LENGTH) : p;
    }

    /**
     * Writes the flag names comma-separated in the set's iteration order, for example
     * "SEEN,FLAGGED", and fills each boolean column from its flag so queries can filter on it.
     */
    private static void putFlags(ContentValues v, Set<Flag> f) {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : f) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(flag.name());
        }
        v.put("flags", sb.toString());
        v.put("read", f.contains(Flag.SEEN) ? 1 : 0);
        v.put("flagged", f.contains(Flag.FLAGGED) ? 1 : 0);
        v.put("answered", f.contains(Flag.ANSWERED) ? 1 : 0);
        v.put("forwarded", f.contains(Flag.FORWARDED) ? 1 : 0);
        v.put("deleted", f.contains(Flag.DELETED) ? 1 : 0);
    }

    // ---- messages

    private static final String MESSAGE_COLUMNS = "id, uid, subject, date, flags, sender_list, to_list, cc_list, "
            + "bcc_list, reply_to_list, message_id, preview, attachment_count, text_content, mime_type";

    public class LocalMessage extends Message {

        private final long id;
        private final String subject;
        private final long date;
        private final String senderList;
        private final String toList;
        private final String ccList;
        private final String bccList;
        private final String replyToList;
        private final String messageId;
        private final String preview;
        private final int attachmentCount;
        private final String textContent;
        private final String mimeType;
        /**
         * Parsed from the .eml file on first use by mime(); setBody clears it so the next read
         * sees the new file.
         */
        private MimeMessage mime;

        /**
         * Reads the columns by position in MESSAGE_COLUMNS order; changing that string means
         * changing these indexes too.
         */
        LocalMessage(LocalFolder folder, Cursor c) {
            this.folder = folder;
            this.id = c.getLong(0);
            this.uid = c.getString(1);
            this.subject = c.getString(2);
            this.date = c.getLong(3);
            String f = c.getString(4);
            if (!TextUtils.isEmpty(f)) {
                for (String name : f.split(",")) {
                    try {
                        // Stored names that are not Flag constants are skipped instead of failing
                        // the whole row.
                        flags.add(Flag.valueOf(name));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            this.senderList = c.getString(5);
            this.toList = c.getString(6);
            this.ccList = c.getString(7);
            this.bccList = c.getString(8);
            this.replyToList = c.getString(9);
            this.messageId = c.getString(10);
            this.preview = c.getString(11);
            this.attachmentCount = c.getInt(12);
            this.textContent = c.getString(13);
            this.mimeType = c.getString(14);
        }

        public long getId() {
            return id;
        }

        @Override
        public LocalFolder getFolder() {
            return (LocalFolder) folder;
        }

        public Account getAccount() {
            return account;
        }

        @Override
        public String getSubject() {
            return subject;
        }

        @Override
        public Address[] getFrom() {
            // Address lists are stored as joined text and parsed again on each call.
            return Address.parse(senderList);
        }

        @Override
        public Address[] getRecipients(RecipientType type) throws MessagingException {
            switch (type) {
                case TO:
                    return Address.parse(toList);
                case CC:
                    return Address.parse(ccList);
                // Any type other than TO or CC gives the BCC list.
                default:
                    return Address.parse(bccList);
            }
        }

        @Override
        public Address[] getReplyTo() {
            return Address.parse(replyToList);
        }

        @Override
        public Date getSentDate() {
            // date holds the sent date stored by storeMessage in milliseconds.
            return new Date(date);
        }

        @Override
        public String getMessageId() {
            return messageId;
        }

        @Override
        public String getPreview() {
            return preview;
        }

        public int getAttachmentCount() {
            return attachmentCount;
        }

        /** The plain text of the message, as far as it has one. */
        public String getTextContent() {
            return textContent;
        }

        /** The HTML body, or null when the message has none. */
        public String getHtmlContent() throws MessagingException {
            try {
                // Needs the .eml file: unlike the plain text, the HTML is not kept in the database
                // and is found by parsing the file.
                return MimeTypeUtil.htmlContent(mime());
            } catch (jakarta.mail.MessagingException | IOException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        /**
         * The whole message as Jakarta Mail reads it from its file.
         */
        public MimeMessage mime() throws MessagingException {
            // Parsed once and cached; later header reads reuse the same MimeMessage.
            if (mime == null) {
                try (InputStream in = new FileInputStream(messageFile(id))) {
                    mime = new MimeMessage(session(), in);
                } catch (IOException | jakarta.mail.MessagingException e) {
                    throw new MessagingException("Message " + uid + " is not stored", e);
                }
            }
            return mime;
        }

        public File getFile() {
            return messageFile(id);
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // The inherited method updates the in-memory flags first; then the whole set is
            // written back through putFlags, which also refreshes the read, flagged and other
            // boolean columns.
            super.setFlag(flag, set);
            database.execute(false, db -> {
                ContentValues v = new ContentValues();
                putFlags(v, flags);
                db.update("messages", v, "id = ?", new String[]{Long.toString(id)});
                return null;
            });
        }

        @Override
        public String[] getHeader(String name) throws MessagingException {
            try {
                String[] h = mime().getHeader(name);
                // A missing header gives an empty array, not null, so callers can test the length.
                return h == null ? new String[0] : h;
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void setHeader(String name, String value) throws MessagingException {
            try {
                mime().setHeader(name, value);
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void addHeader(String name, String value) throws MessagingException {
            try {
                mime().addHeader(name, value);
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public String getContentType() throws MessagingException {
            String[] h = getHeader("Content-Type");
            // A message without a Content-Type is treated as text/plain.
            return h.length > 0 ? h[0] : "text/plain";
        }

        @Override
        public String getDisposition() throws MessagingException {
            String[] h = getHeader("Content-Disposition");
            return h.length > 0 ? h[0] : null;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public Body getBody() {
            // Each getInputStream call opens a new stream on the .eml file, and the caller is
            // responsible for closing it.
            return () -> {
                try {
                    return new FileInputStream(messageFile(id));
                } catch (IOException e) {
                    throw new MessagingException(e.getMessage(), e);
                }
            };
        }

        @Override
        public void setBody(Body body) throws MessagingException {
            // The new content replaces the .eml file byte for byte; the database columns are left
            // unchanged.
            try (InputStream in = body.getInputStream(); OutputStream out = new FileOutputStream(messageFile(id))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                throw new MessagingException(e.getMessage(), e);
            }
            // Dropping the cache makes the next mime() call parse the new file.
            mime = null;
        }

        @Override
        public void setEncoding(String encoding) throws MessagingException {
            setHeader("Content-Transfer-Encoding", encoding);
        }

        /**
         * The message's attachments (and inline parts), from the database; each has a body once
         * its content has been taken out into a file.
         */
        public List<LocalAttachmentPart> getAttachments() throws MessagingException {
            // Each row becomes a part whose headers are rebuilt from the stored columns, so later
            // code can read them like the headers of a parsed part.
            return database.execute(false, db -> {
                List<LocalAttachmentPart> out = new ArrayList<>();
                Cursor c = db.rawQuery("SELECT id, store_data, size, name, mime_type, content_id, content_disposition "
                        + "FROM attachments WHERE message_id = ? ORDER BY id", new String[]{Long.toString(id)});
                try {
                    while (c.moveToNext()) {
                        long attachmentId = c.getLong(0);
                        Body body = null;
                        File file = AttachmentProvider.attachmentFile(account.getUuid(), attachmentId);
                        // The body is set only when the attachment file already exists; unsaved
                        // attachments have a null body, which isLocalAttachment checks for.
                        if (file.exists()) {
                            body = new AttachmentDataSource(Uri.fromFile(file), context);
                        }
                        LocalAttachmentPart part = new LocalAttachmentPart(body, attachmentId, false);
                        part.messageId = id;
                        // A row without a name is shown as noname.
                        String name = c.getString(3) == null ? "noname" : c.getString(3);
                        String mimeType = c.getString(4);
                        // Example: type application/pdf and name a.pdf give the folded value
                        // application/pdf; followed by a line break and name="a.pdf", which
                        // getHeaderParameter unfolds and reads back.
                        part.setHeader("Content-Type", String.format("%s;\r\n name=\"%s\"", mimeType, name));
                        part.setHeader("Content-Disposition", String.format(Locale.US, "%s;\r\n filename=\"%s\";\r\n size=%d",
                                c.getString(6), name, c.getLong(2)));
                        // Holds the dotted part path that saveAttachment needs to locate the part
                        // again.
                        part.setHeader("X-Android-Attachment-StoreData", c.getString(1));
                        if (c.getString(5) != null) {
                            part.setHeader("Content-ID", c.getString(5));
                        }
                        out.add(part);
                    }
                } finally {
                    c.close();
                }
                return out;
            });
        }

        /**
         * Takes the attachment's content out of the stored message into its attachment file and
         * gives the part that file as its body.
         */
        public void saveAttachment(LocalAttachmentPart part) throws MessagingException {
            // The part must have come from getAttachments, which sets the path header it needs.
            String[] path = part.getHeader("X-Android-Attachment-StoreData");
            if (path.length == 0) {
                throw new MessagingException("Attachment " + part.getAttachmentId() + " has no place in its message");
            }
            File file = AttachmentProvider.attachmentFile(account.getUuid(), part.getAttachmentId());
            file.getParentFile().mkdirs();
            // The part is found by its stored path in the parsed .eml file, and its decoded stream
            // is copied into the attachment file.
            try (InputStream in = MimeTypeUtil.partAt(mime(), path[0]).getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException | jakarta.mail.MessagingException e) {
                // A partly written file is removed, so file.exists() in getAttachments never
                // reports a failed save as done.
                file.delete();
                throw new MessagingException("Unable to save attachment " + part.getAttachmentId(), e);
            }
            // Once the file is written, the part gets it as its body and the row records the
            // provider URI for the attachment.
            part.setBody(new AttachmentDataSource(Uri.fromFile(file), context));
            final String uri = AttachmentProvider.getAttachmentUri(account, part.getAttachmentId()).toString();
            database.execute(false, db -> {
                ContentValues v = new ContentValues();
                v.put("content_uri", uri);
                db.update("attachments", v, "id = ?", new String[]{Long.toString(part.getAttachmentId())});
                return null;
            });
        }
    }

    // ---- attachments

    /**
     * An attachment of a stored message, or a file from the device shown as one. Its headers are
     * Content-Type (with the name), Content-Disposition (with filename and size) and where it
     * sits in its message.
     */
    public static class LocalAttachmentPart implements Part {

        private final long attachmentId;
        private final boolean localFile;
        /**
         * Keys are lower-cased names, so header lookups ignore case; the linked map keeps headers
         * in the order they were set.
         */
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private Body body;
        /**
         * -1 until getAttachments sets it to the owning message row id.
         */
        long messageId = -1;

        public LocalAttachmentPart(Body body, long attachmentId, boolean localFile) {
            this.body = body;
            this.attachmentId = attachmentId;
            this.localFile = localFile;
        }

        public long getAttachmentId() {
            return attachmentId;
        }

        /** True for a file of the device rather than a part of a message. */
        public boolean isLocalFile() {
            return localFile;
        }

        public long getMessageId() {
            return messageId;
        }

        @Override
        public String[] getHeader(String name) throws MessagingException {
            List<String> values = headers.get(name.toLowerCase(Locale.US));
            return values == null ? new String[0] : values.toArray(new String[0]);
        }

        @Override
        public void setHeader(String name, String value) throws MessagingException {
            List<String> values = new ArrayList<>();
            values.add(value);
            // setHeader replaces every earlier value of the header; addHeader below appends
            // another value instead.
            headers.put(name.toLowerCase(Locale.US), values);
        }

        @Override
        public void addHeader(String name, String value) throws MessagingException {
            String key = name.toLowerCase(Locale.US);
            List<String> values = headers.get(key);
            if (values == null) {
                values = new ArrayList<>();
                headers.put(key, values);
            }
            values.add(value);
        }

        @Override
        public String getContentType() throws MessagingException {
            String[] h = getHeader("Content-Type");
            return h.length > 0 ? h[0] : null;
        }

        @Override
        public String getDisposition() throws MessagingException {
            String[] h = getHeader("Content-Disposition");
            return h.length > 0 ? h[0] : null;
        }

        @Override
        public String getMimeType() throws MessagingException {
            // The bare lower-case type without parameters, or null when no Content-Type has been
            // set.
            return MimeTypeUtil.baseType(getContentType());
        }

        @Override
        public Body getBody() {
            return body;
        }

        @Override
        public void setBody(Body body) throws MessagingException {
            this.body = body;
        }

        @Override
        public void setEncoding(String encoding) throws MessagingException {
            setHeader("Content-Transfer-Encoding", encoding);
        }

        @Override
        public String toString() {
            return "LocalAttachmentPart{" + attachmentId + ", " + headers.get("content-type") + "}";
        }
    }

    /**
     * The content of an attachment kept in a file (or behind a content URI).
     */
    public static class AttachmentDataSource implements Body {

        private final Uri uri;
        private final Context context;

        public AttachmentDataSource(Uri uri, Context context) {
            this.uri = uri;
            this.context = context;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // A URI with no scheme or a file scheme is opened directly from its path; any
                // other scheme goes through the content resolver.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    return new FileInputStream(uri.getPath());
                }
                return context.getContentResolver().openInputStream(uri);
            } catch (IOException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }
    }

    /**
     * Reads a stream whole.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        // Reads until the stream ends and returns everything read; the caller still has to close
        // the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

}
