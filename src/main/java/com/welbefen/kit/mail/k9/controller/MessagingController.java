/*
 * Queues the mail work of all accounts on one daemon worker thread, so tasks run one at a time in
 * the order they were submitted. Folder lists, new messages, flags, moves, deletions and sent
 * copies go between the servers (through Jakarta Mail) and each account's local store. Each task
 * reports its steps to a snapshot of the registered listeners plus the listener of that call, in
 * the order started, progress, then finished or failed. Messages created only on the device get
 * uids with a local prefix, and every server step skips them. Some calls change the local store on
 * the caller's thread right away and leave only the server part to the worker.
 */
package com.welbefen.kit.mail.k9.controller;

import android.app.Activity;
import android.content.Context;
import android.print.PrintManager;
import android.webkit.WebView;

import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageReference;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.MimeMessage;

/**
 * Does the mail work of all accounts on one worker thread, in the order asked: listing folders,
 * fetching new messages into the local store, loading messages and attachments for viewing,
 * deleting, moving, flagging and sending. The servers are reached through Jakarta Mail; every
 * step is reported to the listener of the call and to the listeners added here.
 */
public class MessagingController {

    /** Uids of messages that exist only on this device start with this. */
    public static final String LOCAL_UID_PREFIX = "K9LOCAL:";

    /**
     * Created on the first getInstance call and kept; the context given then is the only one it
     * ever uses.
     */
    private static MessagingController instance;

    private final Context context;
    /**
     * One daemon thread, so tasks never overlap and later tasks see what earlier ones did; as a
     * daemon it does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MessagingController");
        t.setDaemon(true);
        return t;
    });
    /**
     * Copy-on-write, so screens can add or remove listeners while the worker iterates over them.
     */
    private final Set<MailSyncListener> listeners = new CopyOnWriteArraySet<>();

    private MessagingController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingController(context);
        }
        return instance;
    }

    public void addListener(MailSyncListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MailSyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy taken when a task starts: registered listeners in order, then the call's listener
     * last. Being a set, a listener that is both registered and passed is called once.
     */
    private Set<MailSyncListener> listeners(MailSyncListener extra) {
        Set<MailSyncListener> all = new LinkedHashSet<>(listeners);
        if (extra != null) {
            all.add(extra);
        }
        return all;
    }

    /**
     * Runtime exceptions are logged here; checked failures are reported to listeners inside each
     * task.
     */
    private void submit(Runnable work) {
        worker.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                MXLog.e("MXMail", "mail work failed", e);
            }
        });
    }

    // ---- setup

    /**
     * Gets the account ready for the server check in that direction: for the incoming one, its
     * local store is opened (and created).
     */
    public void prepareCheck(Activity activity, Account account, CheckDirection direction) throws MessagingException {
        // Only the incoming direction needs the local database; for outgoing nothing is prepared.
        if (direction == CheckDirection.INCOMING) {
            account.getLocalStore().getDatabase().open();
        }
    }

    // ---- folders

    public void listFolders(Account account, boolean refreshRemote, MailSyncListener listener) {
        // Listeners hear started, then the folder list and finished; when refreshing or loading
        // fails they hear failed instead of both. Without refreshRemote only the local store is
        // read.
        submit(() -> {
            Set<MailSyncListener> ls = listeners(listener);
            for (MailSyncListener l : ls) {
                l.listFoldersStarted(account);
            }
            try {
                if (refreshRemote) {
                    refreshFoldersNow(account);
                }
                List<LocalStore.LocalFolder> folders = account.getLocalStore().getFolders();
                for (MailSyncListener l : ls) {
                    l.listFolders(account, folders);
                }
                for (MailSyncListener l : ls) {
                    l.listFoldersFinished(account);
                }
            } catch (MessagingException e) {
                for (MailSyncListener l : ls) {
                    l.listFoldersFailed(account, e.getMessage());
                }
            }
        });
    }

    /**
     * Takes the server's folder list into the local store.
     */
    public void refreshFolders(Account account, boolean force, MailSyncListener listener) {
        // Always asks the server for its folders before listing the local ones.
        listFolders(account, true, listener);
    }

    /**
     * The inbox is opened locally first, so it exists on the device whatever the server lists. The
     * pattern "*" lists folders at every level, and only those whose type has the HOLDS_MESSAGES
     * bit get a local folder under their full name. Jakarta Mail errors are wrapped so listFolders
     * reports them as a failure; the store is closed in every case.
     */
    private void refreshFoldersNow(Account account) throws MessagingException {
        LocalStore local = account.getLocalStore();
        local.getFolder(account.getInboxFolderName()).open(Folder.OPEN_MODE_RW);
        jakarta.mail.Store store = account.getStore().connect();
        try {
            for (jakarta.mail.Folder f : store.getDefaultFolder().list("*")) {
                if ((f.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    local.getFolder(f.getFullName()).open(Folder.OPEN_MODE_RW);
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            close(store);
        }
    }

    // ---- synchronizing

    /**
     * Fetches the folder's new messages into the local store, drops those gone from the server
     * and takes over the server's flags.
     */
    public void synchronizeFolder(Account account, String folderName, MailSyncListener listener, Folder providedRemoteFolder) {
        // The string result of the synchronization is dropped here; failures still reach the
        // listeners.
        submit(() -> synchronizeNow(account, folderName, listener));
    }

    /**
     * Synchronizes the inbox of every account; the callback hears when all are done, with the
     * number of unread messages, or the first failure.
     */
    public void checkMail(List<Account> accounts, MailSyncListener listener, MXCommonCallBack callback) {
        // All accounts are handled in one task and a failure does not stop the rest; only the
        // first failure message is kept. With three accounts where the second and third fail, the
        // callback gets the second one's message. The unread count is read from the local store
        // after all are done.
        submit(() -> {
            String failure = null;
            for (Account account : accounts) {
                String f = synchronizeNow(account, account.getInboxFolderName(), listener);
                if (failure == null) {
                    failure = f;
                }
            }
            if (callback != null) {
                if (failure != null) {
                    callback.mxError(failure);
                } else {
                    callback.onSuccess(unreadCount(accounts));
                }
            }
        });
    }

    /**
     * Unread messages in the inboxes of these accounts.
     */
    public int unreadCount(List<Account> accounts) {
        // Runs on the caller's thread and reads only the local inboxes; an account whose store
        // fails adds 0.
        int unread = 0;
        for (Account account : accounts) {
            try {
                unread += account.getLocalStore().getFolder(account.getInboxFolderName()).getUnreadMessageCount();
            } catch (MessagingException ignored) {
            }
        }
        return unread;
    }

    /** @return null, or why it failed */
    private String synchronizeNow(Account account, String folderName, MailSyncListener listener) {
        // The folder is opened read-only, since syncing changes only the device. Flags and uids of
        // all messages are fetched in one go. Unknown uids are stored whole with the server's
        // flags; known ones take over the server's seen, flagged and answered state, but only when
        // the folder has uids. Stored uids the server no longer has are destroyed unless they
        // carry the local prefix. With server uids 5, 6 and 7 and local ones 4, 5 and a local-only
        // uid, 6 and 7 are stored (2 new), 4 is destroyed, the local one stays and finished
        // reports 3 total, 2 new.
        Set<MailSyncListener> ls = listeners(listener);
        for (MailSyncListener l : ls) {
            l.synchronizeMailboxStarted(account, folderName);
        }
        jakarta.mail.Store store = null;
        jakarta.mail.Folder remote = null;
        try {
            LocalStore.LocalFolder local = account.getLocalStore().getFolder(folderName);
            local.open(Folder.OPEN_MODE_RW);
            store = account.getStore().connect();
            remote = store.getFolder(folderName);
            if (!remote.exists()) {
                throw new MessagingException("Folder " + folderName + " is not on the server");
            }
            remote.open(jakarta.mail.Folder.READ_ONLY);
            jakarta.mail.Message[] messages = remote.getMessages();
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(UIDFolder.FetchProfileItem.UID);
            remote.fetch(messages, fp);
            Set<String> remoteUids = new HashSet<>();
            List<String> localUids = local.getUids();
            int newMessages = 0;
            for (jakarta.mail.Message m : messages) {
                String uid = uidOf(remote, m);
                remoteUids.add(uid);
                Set<Flag> flags = flagsOf(m.getFlags());
                if (localUids.contains(uid)) {
                    LocalStore.LocalMessage stored = local.getMessage(uid);
                    if (stored != null && remote instanceof UIDFolder) {
                        for (Flag f : new Flag[]{Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED}) {
                            if (stored.isSet(f) != flags.contains(f)) {
                                stored.setFlag(f, flags.contains(f));
                            }
                        }
                    }
                    continue;
                }
                LocalStore.LocalMessage stored = local.storeMessage(uid, raw(m), flags);
                newMessages++;
                for (MailSyncListener l : ls) {
                    l.synchronizeMailboxNewMessage(account, folderName, stored);
                }
            }
            for (String uid : localUids) {
                if (!remoteUids.contains(uid) && !uid.startsWith(LOCAL_UID_PREFIX)) {
                    // Read before it is destroyed, so the removal listeners still get the message.
                    LocalStore.LocalMessage gone = local.getMessage(uid);
                    local.destroyMessage(uid);
                    for (MailSyncListener l : ls) {
                        l.synchronizeMailboxRemovedMessage(account, folderName, gone);
                    }
                }
            }
            local.setLastUpdated(System.currentTimeMillis());
            int unread = local.getUnreadMessageCount();
            for (MailSyncListener l : ls) {
                l.synchronizeMailboxFinished(account, folderName, messages.length, newMessages);
                l.folderStatusChanged(account, folderName, unread);
            }
            return null;
        } catch (Exception e) {
            MXLog.log("mxmail", "[MessagingController] synchronize {} failed {} ", folderName, e);
            for (MailSyncListener l : ls) {
                l.synchronizeMailboxFailed(account, folderName, e.getMessage());
            }
            // Some exceptions carry no message, so toString gives the caller a non-null reason in
            // every failure case.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            // Nothing was marked on the server, so the folder closes without expunging.
            close(remote, false);
            close(store);
        }
    }

    /**
     * Folders with uids give their numeric uid as a decimal string, POP3 folders give the server's
     * uid string, and other folders fall back to the message's number in the folder.
     */
    private static String uidOf(jakarta.mail.Folder folder, jakarta.mail.Message m) throws jakarta.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return Long.toString(((UIDFolder) folder).getUID(m));
        }
        if (folder instanceof POP3Folder) {
            return ((POP3Folder) folder).getUID(m);
        }
        return Integer.toString(m.getMessageNumber());
    }

    /**
     * The complete message, headers and body, is read into memory as its raw bytes.
     */
    private static byte[] raw(jakarta.mail.Message m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Only seen, flagged, answered and draft are taken over; any other server flag is dropped. The
     * returned set is mutable, and fetchRemote adds to it.
     */
    private static Set<Flag> flagsOf(Flags flags) {
        Set<Flag> out = EnumSet.noneOf(Flag.class);
        if (flags.contains(Flags.Flag.SEEN)) {
            out.add(Flag.SEEN);
        }
        if (flags.contains(Flags.Flag.FLAGGED)) {
            out.add(Flag.FLAGGED);
        }
        if (flags.contains(Flags.Flag.ANSWERED)) {
            out.add(Flag.ANSWERED);
        }
        if (flags.contains(Flags.Flag.DRAFT)) {
            out.add(Flag.DRAFT);
        }
        return out;
    }

    /**
     * Flags with no server counterpart map to null, which setRemoteFlag takes to mean the change
     * stays on the device.
     */
    private static Flags.Flag remoteFlag(Flag flag) {
        switch (flag) {
            case SEEN:
                return Flags.Flag.SEEN;
            case FLAGGED:
                return Flags.Flag.FLAGGED;
            case ANSWERED:
                return Flags.Flag.ANSWERED;
            case DELETED:
                return Flags.Flag.DELETED;
            case DRAFT:
                return Flags.Flag.DRAFT;
            default:
                return null;
        }
    }

    /**
     * The server's copy of one message of an open folder, by uid.
     */
    private static jakarta.mail.Message remoteMessage(jakarta.mail.Folder folder, String uid) throws jakarta.mail.MessagingException {
        // With uids the lookup is direct and the uid must parse as a number, which is why callers
        // skip local-prefixed uids first. Otherwise every message is scanned until its computed
        // uid matches; null when none does.
        if (folder instanceof UIDFolder) {
            return ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
        }
        for (jakarta.mail.Message m : folder.getMessages()) {
            if (uid.equals(uidOf(folder, m))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only an open folder is closed. Passing true removes messages marked deleted as it closes,
     * and errors are ignored because this runs in finally blocks.
     */
    private static void close(jakarta.mail.Folder folder, boolean expunge) {
        if (folder != null && folder.isOpen()) {
            try {
                folder.close(expunge);
            } catch (jakarta.mail.MessagingException ignored) {
            }
        }
    }

    private static void close(jakarta.mail.Store store) {
        if (store != null) {
            try {
                store.close();
            } catch (jakarta.mail.MessagingException ignored) {
            }
        }
    }

    // ---- viewing

    /**
     * Loads a message for viewing: from the device, fetched first when it isn't stored whole;
     * it is marked read.
     */
    public void loadMessageForView(Account account, String folder, String uid, MailSyncListener listener) {
        submit(() -> loadForViewNow(account, folder, uid, listener, false));
    }

    /**
     * Like {@link #loadMessageForView} but always fetches the message from the server again.
     */
    public void loadMessageForViewRemote(Account account, String folder, String uid, MailSyncListener listener) {
        submit(() -> loadForViewNow(account, folder, uid, listener, true));
    }

    /**
     * Listeners hear started, headers, body, then finished, or failed at any point. A local-only
     * uid that is not stored is an error, since no server has it. Other messages are fetched when
     * a fetch is forced, when none is stored, when it is not marked as downloaded in full, or when
     * its file is missing. Marking it read runs synchronously against the server, and a failure
     * there is only logged so the view still finishes.
     */
    private void loadForViewNow(Account account, String folderName, String uid, MailSyncListener listener, boolean remote) {
        Set<MailSyncListener> ls = listeners(listener);
        for (MailSyncListener l : ls) {
            l.loadMessageForViewStarted(account, folderName, uid);
        }
        try {
            LocalStore.LocalFolder local = account.getLocalStore().getFolder(folderName);
            local.open(Folder.OPEN_MODE_RW);
            LocalStore.LocalMessage message = local.getMessage(uid);
            if (message == null && uid.startsWith(LOCAL_UID_PREFIX)) {
                throw new IllegalArgumentException("No message " + uid + " in " + folderName);
            }
            if (!uid.startsWith(LOCAL_UID_PREFIX) && (remote || message == null || !message.isSet(Flag.X_DOWNLOADED_FULL)
                    || !message.getFile().exists())) {
                message = fetchRemote(account, local, uid, message);
            }
            for (MailSyncListener l : ls) {
                l.loadMessageForViewHeadersAvailable(account, folderName, uid, message);
            }
            for (MailSyncListener l : ls) {
                l.loadMessageForViewBodyAvailable(account, folderName, uid, message);
            }
            if (!message.isSet(Flag.SEEN)) {
                try {
                    setFlagNow(account, folderName, new Message[]{message}, Flag.SEEN, true);
                } catch (Exception e) {
                    MXLog.e("MXMail", "marking as read on the server failed", e);
                }
            }
            for (MailSyncListener l : ls) {
                l.loadMessageForViewFinished(account, folderName, uid, message);
            }
        } catch (Exception e) {
            for (MailSyncListener l : ls) {
                l.loadMessageForViewFailed(account, folderName, uid, e);
            }
        }
    }

    /**
     * The local folder's name is also the server folder's name. The server's flags are joined with
     * the stored ones, so a stored message with flagged gets, together with a server seen flag,
     * both flags after being stored again. Connection and folder are closed even when the message
     * is missing.
     */
    private LocalStore.LocalMessage fetchRemote(Account account, LocalStore.LocalFolder local, String uid,
            LocalStore.LocalMessage stored) throws Exception {
        jakarta.mail.Store store = account.getStore().connect();
        jakarta.mail.Folder remote = null;
        try {
            remote = store.getFolder(local.getName());
            remote.open(jakarta.mail.Folder.READ_ONLY);
            jakarta.mail.Message m = remoteMessage(remote, uid);
            if (m == null) {
                throw new IllegalArgumentException("No message " + uid + " in " + local.getName());
            }
            Set<Flag> flags = flagsOf(m.getFlags());
            if (stored != null) {
                flags.addAll(stored.getFlags());
            }
            return local.storeMessage(uid, raw(m), flags);
        } finally {
            close(remote, false);
            close(store);
        }
    }

    /**
     * Takes an attachment's content out of its message into a file (fetching the message first
     * when it isn't stored whole). The tag is handed back to the listener untouched.
     */
    public void loadAttachment(Account account, Message message, Part part, Object tag, MailSyncListener listener) {
        // The part must be a local attachment part and the message a local message.
        // requiresDownload tells listeners whether the part has no body yet, and the tag comes
        // back to them unchanged.
        submit(() -> {
            Set<MailSyncListener> ls = listeners(listener);
            LocalStore.LocalAttachmentPart attachment = (LocalStore.LocalAttachmentPart) part;
            boolean requiresDownload = attachment.getBody() == null;
            for (MailSyncListener l : ls) {
                l.loadAttachmentStarted(account, message, part, tag, requiresDownload);
            }
            try {
                LocalStore.LocalMessage local = (LocalStore.LocalMessage) message;
                // The content is taken from the message file on the device; without that file the
                // listener hears failed.
                if (!local.getFile().exists()) {
                    throw new MessagingException("Message " + local.getUid() + " is not stored");
                }
                // Progress is reset before saving and set afterwards to the disposition's size
                // parameter: "attachment; size=2048" gives 2048, no size gives 0, and a
                // non-numeric size is reported as a failure.
                MimeTypeUtil.setDownloadProgress(0);
                local.saveAttachment(attachment);
                String[] size = {MimeTypeUtil.getHeaderParameter(attachment.getDisposition(), "size")};
                MimeTypeUtil.setDownloadProgress(size[0] == null ? 0 : Integer.parseInt(size[0]));
                for (MailSyncListener l : ls) {
                    l.loadAttachmentFinished(account, message, part, tag);
                }
            } catch (Exception e) {
                for (MailSyncListener l : ls) {
                    l.loadAttachmentFailed(account, message, part, tag, e.getMessage());
                }
            }
        });
    }

    // ---- changing messages

    /**
     * Sets or clears a flag on messages, on the device and on the (IMAP) server.
     */
    public void setFlag(Account account, String folderName, Message[] messages, Flag flag, boolean value) {
        // The local flags change at once on the caller's thread so screens see the change
        // immediately; only the server update is queued. Failures on either side are logged, and
        // the local change is not undone.
        for (Message m : messages) {
            try {
                m.setFlag(flag, value);
            } catch (MessagingException e) {
                MXLog.e("MXMail", "setFlag failed", e);
            }
        }
        submit(() -> {
            try {
                setRemoteFlag(account, folderName, messages, flag, value);
            } catch (Exception e) {
                MXLog.e("MXMail", "setFlag on the server failed", e);
            }
        });
    }

    /**
     * Runs on the current thread and throws, so loadForViewNow can catch and log a failure.
     */
    private void setFlagNow(Account account, String folderName, Message[] messages, Flag flag, boolean value) throws Exception {
        for (Message m : messages) {
            m.setFlag(flag, value);
        }
        setRemoteFlag(account, folderName, messages, flag, value);
    }

    /**
     * Only IMAP accounts and flags with a server counterpart go to the server, over one connection
     * for all the messages. Messages without a uid or with a local uid, and those the server no
     * longer has, are skipped. The folder closes without expunging, so setting deleted here only
     * marks the message.
     */
    private void setRemoteFlag(Account account, String folderName, Message[] messages, Flag flag, boolean value) throws Exception {
        Flags.Flag remoteFlag = remoteFlag(flag);
        if (!account.isImap() || remoteFlag == null) {
            return;
        }
        jakarta.mail.Store store = account.getStore().connect();
        jakarta.mail.Folder remote = null;
        try {
            remote = store.getFolder(folderName);
            remote.open(jakarta.mail.Folder.READ_WRITE);
            for (Message m : messages) {
                if (m.getUid() == null || m.getUid().startsWith(LOCAL_UID_PREFIX)) {
                    continue;
                }
                jakarta.mail.Message rm = remoteMessage(remote, m.getUid());
                if (rm != null) {
                    rm.setFlag(remoteFlag, value);
                }
            }
        } finally {
            close(remote, false);
            close(store);
        }
    }

    /**
     * Copying and moving on the server are offered for IMAP accounts only.
     */
    public boolean isCopyCapable(Account account) {
        return account != null && account.isImap();
    }

    public boolean isMoveCapable(Account account) {
        return account != null && account.isImap();
    }

    /**
     * A message can be copied or moved on the server only when it has a server uid, not a null or
     * local one.
     */
    public boolean isMessageCopyCapable(Message message) {
        return message.getUid() != null && !message.getUid().startsWith(LOCAL_UID_PREFIX);
    }

    public boolean isMessageMoveCapable(Message message) {
        return isMessageCopyCapable(message);
    }

    public void moveMessage(Account account, String srcFolder, Message message, String destFolder, MailSyncListener listener) {
        submit(() -> transfer(account, srcFolder, message, destFolder, true, listener));
    }

    public void copyMessage(Account account, String srcFolder, Message message, String destFolder, MailSyncListener listener) {
        submit(() -> transfer(account, srcFolder, message, destFolder, false, listener));
    }

    /**
     * Copies or moves a message on the server, then brings the folders on the device up to date.
     */
    private void transfer(Account account, String srcFolder, Message message, String destFolder, boolean move,
            MailSyncListener listener) {
        // The same folder, or the target "-NONE-" in any letter case, means nothing to do.
        if (srcFolder.equals(destFolder) || "-NONE-".equalsIgnoreCase(destFolder)) {
            return;
        }
        try {
            // IMAP with a server uid: the server copies the message, creating the target folder if
            // needed. For a move the source copy is marked deleted and the folder is closed with
            // expunge. The local copy then goes, and the target folder is synchronized right here
            // on the worker so the moved message arrives on the device under its new server uid.
            if (account.isImap() && isMessageCopyCapable(message)) {
                jakarta.mail.Store store = account.getStore().connect();
                jakarta.mail.Folder remote = null;
                try {
                    remote = store.getFolder(srcFolder);
                    remote.open(jakarta.mail.Folder.READ_WRITE);
                    jakarta.mail.Message rm = remoteMessage(remote, message.getUid());
                    jakarta.mail.Folder target = store.getFolder(destFolder);
                    if (!target.exists()) {
                        target.create(jakarta.mail.Folder.HOLDS_MESSAGES);
                    }
                    if (rm != null) {
                        remote.copyMessages(new jakarta.mail.Message[]{rm}, target);
                        if (move) {
                            rm.setFlag(Flags.Flag.DELETED, true);
                        }
                    }
                } finally {
                    close(remote, move);
                    close(store);
                }
                if (move) {
                    LocalStore.LocalFolder local = account.getLocalStore().getFolder(srcFolder);
                    local.destroyMessage(message.getUid());
                    for (MailSyncListener l : listeners(listener)) {
                        l.messageDeleted(account, srcFolder, message);
                    }
                }
                synchronizeNow(account, destFolder, listener);
            } else {
                // Other accounts, or local-only messages: the move happens in the local store
                // under a fresh local uid. When the message has a server uid it is first deleted
                // from the server for good. A copy stores the raw body again under a fresh local
                // uid with the same flags.
                LocalStore.LocalFolder local = account.getLocalStore().getFolder(srcFolder);
                LocalStore.LocalFolder target = account.getLocalStore().getFolder(destFolder);
                if (move) {
                    if (isMessageCopyCapable(message)) {
                        deleteRemote(account, srcFolder, message.getUid());
                    }
                    local.moveMessageTo(message.getUid(), target, LOCAL_UID_PREFIX + UUID.randomUUID());
                    message.setFlag(Flag.DELETED, false); // a deleted message is shown again in the trash
                    for (MailSyncListener l : listeners(listener)) {
                        l.messageDeleted(account, srcFolder, message);
                    }
                } else {
                    LocalStore.LocalMessage stored = local.getMessage(message.getUid());
                    if (stored != null) {
                        target.storeMessage(LOCAL_UID_PREFIX + UUID.randomUUID(),
                                LocalStore.readAll(stored.getBody().getInputStream()), stored.getFlags());
                    }
                }
            }
        } catch (Exception e) {
            MXLog.log("mxmail", "[MessagingController] transfer to {} failed {} ", destFolder, e);
            if (move) {
                try {
                    message.setFlag(Flag.DELETED, false); // nothing moved: the folder shows it again
                } catch (MessagingException ignored) {
                }
            }
        }
    }

    /**
     * Deletes a message: it goes to the trash folder, or for good when it is already there. The
     * local copy is marked deleted at once, so the folder's list no longer shows it.
     */
    public void deleteMessage(MessageReference reference, MailSyncListener listener) {
        // Runs on the caller's thread up to the flag: an unknown account or message means nothing
        // happens, and the deleted flag is set at once so lists hide the message before the server
        // answers.
        Account account = AccountManager.getInstance(context).getAccount(reference.accountUuid);
        if (account == null) {
            return;
        }
        LocalStore.LocalFolder local;
        LocalStore.LocalMessage message;
        try {
            local = account.getLocalStore().getFolder(reference.folderName);
            message = local.getMessage(reference.uid);
            if (message == null) {
                return;
            }
            message.setFlag(Flag.DELETED, true);
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController] delete failed {} ", e);
            return;
        }
        submit(() -> {
            try {
                // Outside the trash, with a trash folder set, the message is moved there: from
                // INBOX with trash "Trash" it moves, already in "Trash" it is removed for good.
                // With no trash folder set it is removed for good as well. A failed move clears
                // the flag inside transfer.
                String trash = account.getTrashFolderName();
                boolean inTrash = reference.folderName.equals(trash);
                if (!inTrash && trash != null) {
                    transfer(account, reference.folderName, message, trash, true, listener);
                    return;
                }
                // Local-only messages have no server copy, so only the device copy is destroyed.
                if (!reference.uid.startsWith(LOCAL_UID_PREFIX)) {
                    deleteRemote(account, reference.folderName, reference.uid);
                }
                local.destroyMessage(reference.uid);
                for (MailSyncListener l : listeners(listener)) {
                    l.messageDeleted(account, reference.folderName, message);
                }
            } catch (Exception e) {
                MXLog.log("mxmail", "[MessagingController] delete failed {} ", e);
                try {
                    message.setFlag(Flag.DELETED, false); // nothing deleted: the folder shows it again
                } catch (MessagingException ignored) {
                }
            }
        });
    }

    /**
     * Removes the messages marked deleted from the folder on the server.
     */
    public void expunge(Account account, String folder, MailSyncListener listener, MXCommonCallBack callback) {
        // On success the callback gets the folder name, on failure the error message.
        submit(() -> {
            try {
                expungeRemote(account, folder);
                if (callback != null) {
                    callback.onSuccess(folder);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.mxError(e.getMessage());
                }
            }
        });
    }

    /**
     * Only IMAP folders are expunged, and a folder missing on the server is left alone. The close
     * does not expunge again because that was just done.
     */
    private void expungeRemote(Account account, String folderName) throws Exception {
        if (!account.isImap()) {
            return;
        }
        jakarta.mail.Store store = account.getStore().connect();
        jakarta.mail.Folder remote = null;
        try {
            remote = store.getFolder(folderName);
            if (remote.exists()) {
                remote.open(jakarta.mail.Folder.READ_WRITE);
                remote.expunge();
            }
        } finally {
            close(remote, false);
            close(store);
        }
    }

    /**
     * Deletes one message from the server for good.
     */
    private void deleteRemote(Account account, String folderName, String uid) throws Exception {
        // Closing with expunge turns the deleted mark into removal, so the message leaves the
        // server for good; a message the server no longer has is ignored.
        jakarta.mail.Store store = account.getStore().connect();
        jakarta.mail.Folder remote = null;
        try {
            remote = store.getFolder(folderName);
            remote.open(jakarta.mail.Folder.READ_WRITE);
            jakarta.mail.Message rm = remoteMessage(remote, uid);
            if (rm != null) {
                rm.setFlag(Flags.Flag.DELETED, true);
            }
        } finally {
            close(remote, true);
            close(store);
        }
    }

    // ---- sending

    /**
     * Sends a message through the account's outgoing server and keeps a copy in its sent
     * folder (on the server too, for IMAP).
     */
    public void sendMessage(Account account, MimeMessage message, MailSyncListener listener) {
        // The copy is kept only after sending succeeded, stored under a fresh local uid and marked
        // read; with no sent folder, listeners get null for the copy. For IMAP the copy is also
        // appended on the server.
        submit(() -> {
            Set<MailSyncListener> ls = listeners(listener);
            try {
                Transport.getInstance(account, context).sendMessage(message);
                String sent = account.getSentFolderName();
                LocalStore.LocalMessage copy = null;
                if (sent != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    message.writeTo(out);
                    copy = account.getLocalStore().getFolder(sent).storeMessage(LOCAL_UID_PREFIX + UUID.randomUUID(),
                            out.toByteArray(), EnumSet.of(Flag.SEEN));
                    if (account.isImap()) {
                        appendRemote(account, sent, message);
                    }
                }
                for (MailSyncListener l : ls) {
                    l.sendMessageFinished(account, copy);
                }
            } catch (Exception e) {
                MXLog.log("mxmail", "[MessagingController] send failed {} ", e);
                for (MailSyncListener l : ls) {
                    l.sendMessageFailed(account, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        });
    }

    /**
     * Failures are only logged, so a send whose server copy could not be kept still counts as
     * finished. The seen flag is set on the message itself before appending, so the server copy
     * arrives read; the target folder is created when missing.
     */
    private void appendRemote(Account account, String folderName, MimeMessage message) {
        jakarta.mail.Store store = null;
        try {
            store = account.getStore().connect();
            jakarta.mail.Folder target = store.getFolder(folderName);
            if (!target.exists()) {
                target.create(jakarta.mail.Folder.HOLDS_MESSAGES);
            }
            message.setFlag(Flags.Flag.SEEN, true);
            target.appendMessages(new jakarta.mail.Message[]{message});
        } catch (Exception e) {
            MXLog.log("mxmail", "[MessagingController] keeping a sent copy on the server failed {} ", e);
        } finally {
            close(store);
        }
    }

    // ---- other

    /**
     * Hands the message to the system's print service.
     */
    public void print(Activity activity, Account account, Message message) {
        // Not queued on the worker, because a WebView must be used on the main thread. HTML
        // content is printed as it is; otherwise the text is HTML-escaped inside pre tags, and a
        // message with neither prints empty. The subject names the print job, with "mail" when
        // there is none.
        try {
            LocalStore.LocalMessage local = (LocalStore.LocalMessage) message;
            String html = local.getHtmlContent();
            if (html == null) {
                html = "<pre>" + android.text.TextUtils.htmlEncode(local.getTextContent() == null ? "" : local.getTextContent()) + "</pre>";
            }
            WebView webView = new WebView(activity);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            String job = message.getSubject() == null ? "mail" : message.getSubject();
            printManager.print(job, webView.createPrintDocumentAdapter(job), null);
        } catch (MessagingException e) {
            MXLog.e("MXMail", "print failed", e);
        }
    }

    /**
     * Drops the account's mail from the device.
     */
    public void deleteAccount(Context context, Account account) {
        // Only the account's local store is removed; server mail and account settings are left.
        try {
            account.getLocalStore().delete();
        } catch (MessagingException e) {
            MXLog.e("MXMail", "deleteAccount failed", e);
        }
    }

    /**
     * A new list each call, so callers may change it freely.
     */
    public List<Account> accounts() {
        List<Account> out = new ArrayList<>();
        Collections.addAll(out, AccountManager.getInstance(context).getAccounts());
        return out;
    }
}
