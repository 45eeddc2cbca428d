/*
 * Shows one attachment of a message as a frame holding the attachment's name. downloadAttachment
 * hands the account, message and part to the messaging controller along with the listener given at
 * construction. saveFile copies the part's loaded body into a file the user picked through
 * AttachmentCallback. A view inflated from XML has none of these set, so both actions do nothing
 * on it.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.helper.AttachmentFileHelper;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One attachment of a shown message: a tap (id {@code download}) fetches it; it can be saved
 * into a file the user chose.
 */
public class AttachmentView extends FrameLayout {

    /**
     * Asked to let the user choose the file the attachment is saved to.
     */
    public interface AttachmentCallback {
        void onChooseFile(AttachmentView view);
    }

    private Account account;
    private Message message;
    private LocalStore.LocalAttachmentPart part;
    private MessagingController controller;
    private MailSyncListener listener;

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every instance gets the id download, so several views in one layout share that id.
        setId(R.id.download);
    }

    public AttachmentView(Context context, Account account, Message message, LocalStore.LocalAttachmentPart part,
            MessagingController controller, MailSyncListener listener) {
        this(context, (AttributeSet) null);
        this.account = account;
        this.message = message;
        this.part = part;
        this.controller = controller;
        this.listener = listener;
        TextView name = new TextView(context);
        name.setText(AttachmentFileHelper.getInstance().getAttachmentName(part));
        addView(name);
    }

    /**
     * Fetches the attachment's content onto the device.
     */
    public void downloadAttachment() {
        if (part != null) {
            // Without a part, nothing is requested from the controller.
            controller.loadAttachment(account, message, part, new Object[]{Boolean.TRUE, Boolean.FALSE}, listener);
        }
    }

    /**
     * Writes the attachment's content into the file.
     */
    public void saveFile(File file) {
        // If the body is not loaded yet, nothing is written and the file is left untouched.
        if (part == null || part.getBody() == null) {
            return;
        }
        try (InputStream in = part.getBody().getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException | MessagingException e) {
            // On a read or write error, the partly written file is removed so no truncated copy
            // stays behind.
            file.delete();
        }
    }
}
