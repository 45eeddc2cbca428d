/*
 * A message view that stacks a MessageHeader, a hidden status line, a hidden button for fetching
 * the rest of the message and a WebView for the body. setMessage turns the message into HTML for
 * the WebView: decrypted PGP text comes first, then the stored HTML, then escaped plain text. It
 * also gathers the non-inline attachments into a list whose size becomes the attachment count.
 * resetView empties the body and the list. showStatusMessage reveals the status line, and
 * setMessage and resetView hide it again.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A shown message: its header, a status line, its body in a WebView (links open outside) and its
 * attachments, which the screen lists.
 */
public class SingleMessageView extends LinearLayout {

    private final MessageHeader header;
    private final TextView status;
    private final Button downloadRemainder;
    private final WebView body;
    /**
     * getAttachmentLists returns this same list, so callers see it cleared and refilled by
     * setMessage and resetView.
     */
    private final List<LocalStore.LocalAttachmentPart> attachments = new ArrayList<>();
    /**
     * Kept apart from the list's size: setMessage syncs it, but setAttachmentCount can store any
     * value.
     */
    private int attachmentCount;
    private AttachmentView.AttachmentCallback attachmentCallback;
    private OnClickListener attachmentClickListener;

    public SingleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new MessageHeader(context);
        addView(header);
        status = new TextView(context);
        status.setVisibility(GONE);
        addView(status);
        downloadRemainder = new Button(context);
        // The fixed id lets the button be found with findViewById(R.id.download_remainder) from
        // outside this view.
        downloadRemainder.setId(R.id.download_remainder);
        downloadRemainder.setText(R.string.mx_mail_attachment_download);
        downloadRemainder.setVisibility(GONE);
        addView(downloadRemainder);
        body = new WebView(context);
        body.setWebViewClient(MessageWebViewClient.newInstance());
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void resetView() {
        // Loading an empty document blanks the body without destroying the WebView.
        body.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        attachments.clear();
        attachmentCount = 0;
        status.setVisibility(GONE);
        downloadRemainder.setVisibility(GONE);
    }

    public void resetHeaderView() {
        header.reset();
    }

    public MessageHeader getMessageHeaderView() {
        return header;
    }

    public WebView getBodyView() {
        return body;
    }

    public void showStatusMessage(String message) {
        status.setText(message);
        status.setVisibility(VISIBLE);
    }

    public void setHeaders(Message message, Account account) {
        header.populate(message, account);
    }

    public void setOnFlagListener(OnClickListener listener) {
        header.setOnFlagListener(listener);
    }

    /**
     * Shows the message's text (or its decrypted text) and takes its attachments.
     */
    public void setMessage(Account account, LocalStore.LocalMessage message, PgpData pgpData, MessagingController controller,
            MailSyncListener listener) throws MessagingException {
        String html;
        // Decrypted data wins over the message's own content. It is HTML-escaped inside pre, so
        // markup shows as text: "<b>" becomes "&lt;b&gt;".
        if (pgpData != null && pgpData.getDecryptedData() != null) {
            html = "<pre>" + TextUtils.htmlEncode(pgpData.getDecryptedData()) + "</pre>";
        } else {
            html = message.getHtmlContent();
            // With no HTML part, plain text is used and a null text becomes empty. pre-wrap keeps
            // the line breaks but still wraps long lines to the view width.
            if (html == null) {
                String text = message.getTextContent() == null ? "" : message.getTextContent();
                html = "<pre style=\"white-space: pre-wrap\">" + TextUtils.htmlEncode(text) + "</pre>";
            }
        }
        body.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Cleared before refilling so that a second call does not append to the previous message's
        // attachments.
        attachments.clear();
        for (LocalStore.LocalAttachmentPart part : message.getAttachments()) {
            String disposition = part.getDisposition();
            // A null disposition or one not starting with "inline" counts as an attachment.
            // "attachment; filename=a.pdf" is kept, "inline; filename=logo.png" is skipped, and
            // the match is case-sensitive.
            if (disposition == null || !disposition.startsWith("inline")) {
                attachments.add(part);
            }
        }
        // Keeps the count equal to the filtered list, not to all parts.
        setAttachmentCount(attachments.size());
        // A status shown while the message loaded is hidden once the message is shown.
        status.setVisibility(GONE);
    }

    public List<LocalStore.LocalAttachmentPart> getAttachmentLists() {
        return attachments;
    }

    public void setAttachmentCount(int count) {
        this.attachmentCount = count;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCallback(AttachmentView.AttachmentCallback callback) {
        this.attachmentCallback = callback;
    }

    public void setAttachmentClickListener(OnClickListener listener) {
        this.attachmentClickListener = listener;
    }

    public Button getDownloadRemainderButton() {
        return downloadRemainder;
    }

    public boolean isDownloadRemainderVisible() {
        return downloadRemainder.getVisibility() == VISIBLE;
    }

    /**
     * The button fetching the rest of the message shows only for a partly stored message.
     */
    public void setShowDownloadButton(Message message) {
        // Shown only when the partial flag is set and the full flag is not; with both flags set
        // the button stays hidden.
        boolean partial = message.isSet(Flag.X_DOWNLOADED_PARTIAL) && !message.isSet(Flag.X_DOWNLOADED_FULL);
        // Enabled on every call, so a button disabled earlier is usable again for the next
        // message.
        downloadRemainder.setEnabled(true);
        downloadRemainder.setVisibility(partial ? VISIBLE : GONE);
    }

    public void refresh() {
        // Reloads whatever the WebView currently holds, which is the HTML last loaded.
        body.reload();
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Key events go straight to the WebView, and its return value tells the caller whether the
        // event was consumed.
        return body.dispatchKeyEvent(event);
    }
}
