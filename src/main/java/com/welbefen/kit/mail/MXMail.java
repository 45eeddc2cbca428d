package com.welbefen.kit.mail;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.FontSizes;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.mail.k9.service.MailService;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MailPreferences;

/**
 * The mail module of the kit: its settings, the mail app's place in the app centre, checking for
 * new mail, notifications of new mail, and where downloaded attachments go.
 */
public class MXMail {

    public static Context app;
    public static boolean DEBUG = false;
    /** How often a failed attachment download is started again. */
    public static final int ATTACHMENT_DOWNLOAD_RETRY_COUNTS = 3;
    /** What a server's answer to a refused login looks like. */
    public static final String PASSWORD_ERROR_MESSAGE = "(authenticat|password|credential|login).*(fail|invalid|incorrect|wrong|denied)|(fail|invalid|incorrect|wrong).*(authenticat|password|credential|login)";

    public enum BACKGROUND_OPS {
        ALWAYS,
        NEVER,
        WHEN_CHECKED_AUTO_SYNC
    }

    public enum Theme {
        LIGHT,
        DARK
    }

    /** Hears the bytes of a message as it is sent. */
    public interface SendStreamDataListener {
        void onStreamData(byte[] data);
    }

    /** Hears that fetching the attachments of a message to forward was refused. */
    public interface ForwardAttachmentListener {
        void onAuthError(boolean authFailed);
    }

    private static final String PREFS_NAME = "mx_mail_settings";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_CONFIRM_SPAM = "confirmSpam";
    private static final String KEY_BACKGROUND_OPS = "backgroundOperations";
    private static final String KEY_APP_ENABLED = "mailAppEnabled";
    private static final String KEY_SERVICES_ENABLED = "mailServicesEnabled";
    private static final String MAIL_SCHEME = "mail://";
    private static final String NOTIFICATION_TAG = "mxmail";
    private static final String NOTIFICATION_CHANNEL = "mx_mail";

    private static MXMail instance;
    private static boolean confirmSpam;
    private static BACKGROUND_OPS backgroundOps = BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC;
    private static HashMap<String, LoginExtraInfo> loginExtraInfoHashMap;
    private static final FontSizes fontSizes = new FontSizes();
    private static final Set<Integer> notifications = new HashSet<>();

    private SendStreamDataListener sendStreamDataListener;
    private ForwardAttachmentListener forwardAttachmentListener;

    private MXMail() {
    }

    public static synchronized MXMail getInstance() {
        if (instance == null) {
            instance = new MXMail();
            if (app == null && MXKit.getAppContext() != null) {
                app = MXKit.getAppContext().getApplicationContext();
            }
            if (app != null) {
                load(AccountManager.getInstance(app).getPreferences());
                MessagingController.getInstance(app).addListener(new MailBroadcastListener(instance));
            }
        }
        return instance;
    }

    private static Context context(Context given) {
        if (app == null && given != null) {
            app = given.getApplicationContext() != null ? given.getApplicationContext() : given;
        }
        getInstance();
        return app;
    }

    // ---- settings

    private static void load(SharedPreferences prefs) {
        DEBUG = prefs.getBoolean(KEY_DEBUG, false);
        confirmSpam = prefs.getBoolean(KEY_CONFIRM_SPAM, false);
        backgroundOps = BACKGROUND_OPS.valueOf(prefs.getString(KEY_BACKGROUND_OPS, BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC.name()));
    }

    /**
     * Writes the module's settings with the accounts' preferences; they are read back from there
     * when the module starts.
     */
    public static void save(SharedPreferences.Editor editor) {
        editor.putBoolean(KEY_DEBUG, DEBUG);
        editor.putBoolean(KEY_CONFIRM_SPAM, confirmSpam);
        editor.putString(KEY_BACKGROUND_OPS, backgroundOps.name());
    }

    public static boolean confirmSpam() {
        return confirmSpam;
    }

    public static void setBackgroundOps(BACKGROUND_OPS ops) {
        backgroundOps = ops;
        if (app != null) {
            AccountManager.getInstance(app).getPreferences().edit().putString(KEY_BACKGROUND_OPS, ops.name()).apply();
        }
    }

    public static BACKGROUND_OPS getBackgroundOps() {
        return backgroundOps;
    }

    public static int messageListPreviewLines() {
        return 2;
    }

    public static FontSizes getFontSizes() {
        return fontSizes;
    }

    /** The theme of the mail screens. */
    public static Theme getK9Theme() {
        return Theme.LIGHT;
    }

    public static Theme getK9MessageViewTheme() {
        return Theme.LIGHT;
    }

    /** The mail screens are framework-themed, with an action bar. */
    public static int getK9ThemeResourceId(Theme theme) {
        return theme == Theme.DARK ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light;
    }

    /** The company mail settings the login gave, by account id; none when it gave none. */
    public static HashMap<String, LoginExtraInfo> getLoginExtraInfoHashMap() {
        return loginExtraInfoHashMap;
    }

    // ---- the mail app

    /**
     * The id of the app-centre app that opens mail (its scheme is "mail://"), or "".
     */
    public String getMailAppID(Context context) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return "";
        }
        AppConfig config = AppCenterController.getInstance().getMailAppConfigByScheme(context, user.getCurrentIdentity().getId());
        return config == null || config.getAppID() == null ? "" : config.getAppID();
    }

    /**
     * True when mail is opened in the kit's own mail screens (not handed to another mail app):
     * the user has the mail app and hasn't switched the kit's mail off.
     */
    public static boolean isMailAppEnable(Context context) {
        Context c = context(context);
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_APP_ENABLED, true)
                && !TextUtils.isEmpty(getInstance().getMailAppID(context));
    }

    public static void setMailAppUnable(Context context, boolean enabled) {
        context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_APP_ENABLED, enabled).apply();
    }

    // ---- background checks

    /**
     * Starts or stops the background mail checks to match the accounts there are.
     */
    public static void setServicesEnabled(Context context) {
        Context c = context(context);
        boolean enabled = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SERVICES_ENABLED, true);
        if (enabled && AccountManager.getInstance(c).getAccounts().length > 0 && backgroundOps != BACKGROUND_OPS.NEVER) {
            MailService.reschedule(c, null);
        } else {
            MailService.cancel(c);
        }
    }

    /**
     * Allows (at login) or stops (at logout) the background mail checks.
     */
    public static void setMailServices(Context context, boolean enabled) {
        Context c = context(context);
        c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_SERVICES_ENABLED, enabled).apply();
        if (!enabled) {
            MailService.cancel(c);
        }
    }

    /**
     * Fetches new mail into every account's inbox; the callback gets the unread count as text.
     */
    public void checkNewMail(Context context, MXRequestCallBack callback) {
        MessagingController controller = MessagingController.getInstance(context(context));
        controller.checkMail(controller.accounts(), null, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(String.valueOf(result));
                }
            }

            @Override
            public void mxError(Object error) {
                if (callback != null) {
                    MXError e = new MXError();
                    e.setMessage(String.valueOf(error));
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches new mail into every account's inbox, reporting to the listener.
     */
    public void checkNewMail(Context context, MailSyncListener listener) {
        MessagingController controller = MessagingController.getInstance(context(context));
        controller.checkMail(controller.accounts(), listener, null);
    }

    /** Unread messages in all inboxes. */
    public int queryMailUnreadCount(Context context) {
        MessagingController controller = MessagingController.getInstance(context(context));
        return controller.unreadCount(controller.accounts());
    }

    // ---- notifications

    /**
     * New mail pushed for an address: its account's inbox is fetched and the user is told.
     */
    public static void onMailNotify(Context context, String email, int count) {
        Context c = context(context);
        if (count <= 0 || email == null) {
            return;
        }
        for (Account account : AccountManager.getInstance(c).getAccounts()) {
            if (!email.equalsIgnoreCase(account.getEmail())) {
                continue;
            }
            MessagingController.getInstance(c).synchronizeFolder(account, account.getInboxFolderName(), null, null);
            if (!account.isNotifyEnabled()) {
                continue;
            }
            MXKit.MXMailNotificationListener listener = MXKit.getInstance().getMailNotifyListener();
            if (listener != null) {
                listener.onMailNotify(c, new MailMessage());
            }
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(NOTIFICATION_CHANNEL) == null) {
                nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Mail", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int id = email.toLowerCase().hashCode();
            nm.notify(NOTIFICATION_TAG, id, new NotificationCompat.Builder(c, NOTIFICATION_CHANNEL)
                    .setSmallIcon(c.getApplicationInfo().icon)
                    .setContentTitle(email)
                    .setContentText(String.valueOf(count))
                    .setNumber(count)
                    .setAutoCancel(true)
                    .build());
            synchronized (notifications) {
                notifications.add(id);
            }
        }
    }

    /** Removes the new-mail notifications. */
    public static void cancelMailNotify(Context context) {
        NotificationManager nm = (NotificationManager) context(context).getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (notifications) {
            for (int id : notifications) {
                nm.cancel(NOTIFICATION_TAG, id);
            }
            notifications.clear();
        }
    }

    // ---- attachments

    /**
     * The folder a message's downloaded attachments are saved in.
     */
    public static String getAttachFilePath(Message message) throws MessagingException {
        if (message == null || message.getFolder() == null) {
            throw new MessagingException("The message has no folder");
        }
        return MXKit.getInstance().getKitConfiguration().getMailDownloadRoot() + File.separator
                + message.getFolder().getAccount().getUuid() + File.separator
                + message.getFolder().getName().replace('/', '_') + File.separator + message.getUid();
    }

    /** The folder attachments are copied to for the downloaded-files screen. */
    public static String getAttachFilePathOut() {
        return MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut();
    }

    /**
     * The saved file of an attachment of the message, or null when it isn't saved.
     */
    public static File getAttachFile(Message message, String name) {
        if (name == null) {
            return null;
        }
        try {
            File file = new File(getAttachFilePath(message), com.welbefen.kit.mail.k9.helper.Utility.sanitizeFilename(name));
            return file.exists() ? file : null;
        } catch (MessagingException e) {
            return null;
        }
    }

    /**
     * A thumbnail of a video attachment, from its saved content.
     */
    public static Bitmap getPreviewIcon(Attachment attachment, Message message) {
        if (message == null || message.getFolder() == null) {
            return null;
        }
        File file = AttachmentProvider.attachmentFile(message.getFolder().getAccount().getUuid(), attachment.id);
        return file.exists() ? ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND) : null;
    }

    /**
     * The avatar of the colleague behind a mail address, from the contacts' cache.
     */
    public String getCacheContactAvatar(Context context, int currentUserId, int networkId, String mailAddress) {
        if (TextUtils.isEmpty(mailAddress)) {
            return null;
        }
        return ChatDatabase.getInstance(context).queryMailAvatarUrl(currentUserId, mailAddress, networkId);
    }

    // ---- sending

    public void setSendStreamDataListener(SendStreamDataListener listener) {
        this.sendStreamDataListener = listener;
    }

    public SendStreamDataListener getSendStreamDataListener() {
        return sendStreamDataListener;
    }

    public void setForwardAttachmentListener(ForwardAttachmentListener listener) {
        this.forwardAttachmentListener = listener;
    }

    public ForwardAttachmentListener getForwardAttachmentListener() {
        return forwardAttachmentListener;
    }

    /**
     * Keeps how far sending a message has come, in percent.
     */
    public void publishSendProgress(String uid, MessageCompose.Action action, int percent) {
        MailPreferences.setSendingProgress(app, uid, percent);
    }

    /**
     * Keeps how sending a message ended: sent, or the error.
     */
    public void publishSendFinished(String uid, MessageCompose.Action action, Message message, String error, int code) {
        MailPreferences.setSendingStatus(app, uid, error == null ? "sent" : error);
        MailPreferences.resetSendingProgress(app, uid);
    }

    /**
     * The server finished a forward it was sent: on success the waiting copy leaves the outbox,
     * otherwise it stays there marked failed.
     */
    public void deleteMessageFromOutBox(int status, String messageId, String uid, String pushLocalUid) {
        if (app == null || TextUtils.isEmpty(pushLocalUid)) {
            return;
        }
        MailPreferences.resetSendingProgress(app, pushLocalUid);
        if (status != 1) {
            MailPreferences.setSendingStatus(app, pushLocalUid, "failed");
            return;
        }
        MailPreferences.clearSendingStatus(app, pushLocalUid);
        for (Account account : AccountManager.getInstance(app).getAccounts()) {
            if (account.getOutboxFolderName() == null) {
                continue;
            }
            try {
                LocalStore.LocalFolder outbox = account.getLocalStore().getFolder(account.getOutboxFolderName());
                if (outbox.exists() && outbox.getUids().contains(pushLocalUid)) {
                    outbox.destroyMessage(pushLocalUid);
                }
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[MXMail] removing {} from the outbox failed {} ", pushLocalUid, e);
            }
        }
    }

    // ---- upkeep

    /**
     * Re-keys every account's mail database with the app's database key.
     */
    public void encryptMailDB(Context context) {
        for (Account account : AccountManager.getInstance(context(context)).getAccounts()) {
            try {
                account.getLocalStore().getDatabase().rekey();
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[MXMail][encryptMailDB] {} failed {} ", account.getUuid(), e);
            }
        }
    }

    /**
     * Accounts saved before accounts had an id get their address as id, once.
     */
    public void fixAccountStoredKeyByUpgrade(Context context) {
        Context c = context(context);
        AccountManager manager = AccountManager.getInstance(c);
        for (Account account : manager.getAccounts()) {
            if (MailPreferences.isAccountUpgraded(c, account.getUuid())) {
                continue;
            }
            if (TextUtils.isEmpty(account.getAccountId()) && !TextUtils.isEmpty(account.getEmail())) {
                account.setAccountUuid(account.getEmail());
                account.save(manager);
            }
            MailPreferences.setAccountUpgraded(c, account.getUuid());
        }
    }

    /** True when the user's address is registered for Exchange pushes. */
    public boolean shouldLogOffExchange(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        return user != null && !TextUtils.isEmpty(user.getEmail())
                && MXPreferenceEngine.getInstance(context).isExchangeRegisted(user.getEmail());
    }

    /** The user's address is no longer registered for Exchange pushes. */
    public void updateRegistStatus(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            MXPreferenceEngine.getInstance(context).updateExchangeRegistStatus(user.getEmail(), false);
        }
        cancelMailNotify(context);
    }
}
