/*
 * Posted to the fragment's handler by TnefExtractCallback so that showing the extracted list and
 * restoring the reply and forward buttons happen on the main looper.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.List;

final class ShowAttachmentsTask implements Runnable {
    final List<LocalStore.LocalAttachmentPart> attachments;
    final TnefExtractCallback extractCallback;

    ShowAttachmentsTask(TnefExtractCallback extractCallback, List<LocalStore.LocalAttachmentPart> attachments) {
        this.extractCallback = extractCallback;
        this.attachments = attachments;
    }

    @Override
    public void run() {
        extractCallback.parseCallback.fragment.showAttachments(attachments);
        extractCallback.parseCallback.fragment.updateMenuButtons();
    }
}
