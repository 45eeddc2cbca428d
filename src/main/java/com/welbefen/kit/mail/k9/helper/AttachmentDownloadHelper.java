/*
 * Keeps one app-wide instance that asks the messaging controller to load each attachment of a
 * message and merges the per-part listener events into a single callback. A counter starts at the
 * number of parts and drops by one for each finished part, and success is reported when it reaches
 * zero. The first failure is reported once and silences everything after it. Part sizes come from
 * the size parameter of the Content-Disposition header.
 */
package com.welbefen.kit.mail.k9.helper;

import android.content.Context;

import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches several attachments of a message and says when all are on the device.
 */
public class AttachmentDownloadHelper {

    /**
     * Created lazily by getInstance and then shared for the life of the process.
     */
    private static AttachmentDownloadHelper instance;

    private final Context context;

    private AttachmentDownloadHelper(Context context) {
        // Prefers the application context, which lasts as long as this shared instance, and falls
        // back to the given context when none is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AttachmentDownloadHelper getInstance(Context context) {
        // Only the first caller's context is used; contexts passed by later calls are ignored.
        if (instance == null) {
            instance = new AttachmentDownloadHelper(context);
        }
        return instance;
    }

    /**
     * The size the attachment's Content-Disposition gives, 0 when it gives none.
     */
    public int getPartSize(LocalStore.LocalAttachmentPart part) {
        try {
            String size = MimeTypeUtil.getHeaderParameter(part.getDisposition(), "size");
            // A value like "2048" gives 2048, while a non-number such as "2k" or one too large for
            // an int throws and ends in 0 below.
            return size == null ? 0 : Integer.parseInt(size);
        } catch (NumberFormatException | MessagingException e) {
            return 0;
        }
    }

    /**
     * Fetches the parts one after another; the callback hears success once all are done, or the
     * first failure.
     */
    public void downloadParts(Message message, Account account, boolean silent, List<LocalStore.LocalAttachmentPart> parts,
            MXCommonCallBack callback) {
        // With nothing to load the job counts as done at once, so the callback still hears a
        // result.
        if (parts == null || parts.isEmpty()) {
            callback.onSuccess(message);
            return;
        }
        // Counts the parts still outstanding; with 3 parts, finishes drop it to 2, 1 and 0, and
        // only the third reports success.
        AtomicInteger left = new AtomicInteger(parts.size());
        MailSyncListener listener = new MailSyncListener() {
            // Set by the first failure, after which neither success nor further errors reach the
            // callback.
            private boolean failed;

            @Override
            public void loadAttachmentFinished(Account a, Message m, Part part, Object tag) {
                // The failed check comes first, so after a failure the counter is not decremented
                // and success cannot fire.
                if (!failed && left.decrementAndGet() == 0) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void loadAttachmentFailed(Account a, Message m, Part part, Object tag, String reason) {
                if (!failed) {
                    failed = true;
                    callback.mxError(reason);
                }
            }
        };
        for (LocalStore.LocalAttachmentPart part : parts) {
            // Every part shares the same listener, so its counter and flag combine the results;
            // the tag array carries FALSE and the silent flag.
            MessagingController.getInstance(context).loadAttachment(account, message, part, new Object[]{Boolean.FALSE, silent}, listener);
        }
    }
}
