/*
 * Runs on its own thread after a TNEF extraction produced files. It stores the number of extracted
 * parts under "attr_tnef_count_" plus the message uid, which parseTnefIfNeeded later compares with
 * the extraction folder to decide whether it can skip a new download. It then records each part as
 * saved through the fragment's attachment adapter, reaching the fragment through the extract
 * callback's parse callback.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

final class SaveAttachmentsTask implements Runnable {
    final List<LocalStore.LocalAttachmentPart> attachments;
    final TnefExtractCallback extractCallback;

    SaveAttachmentsTask(TnefExtractCallback extractCallback, List<LocalStore.LocalAttachmentPart> attachments) {
        this.extractCallback = extractCallback;
        this.attachments = attachments;
    }

    @Override
    public void run() {
        MessageViewFragment fragment = extractCallback.parseCallback.fragment;
        MXAPI.getInstance(fragment.context).saveKeyValue(fragment.context,
                "attr_tnef_count_" + extractCallback.parseCallback.message.getUid(), String.valueOf(attachments.size()));
        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] save local extracted attrs to " +
                "FileDB ");
        for (LocalStore.LocalAttachmentPart attachment : attachments) {
            fragment.attachmentAdapter.recordAttachmentSaved(attachment);
        }
    }
}
