/*
 * Write callback passed by startParseTnef. Once the downloaded TNEF part is written, it finds the
 * original file by message and attachment name and extracts it into the download root followed by
 * the message uid, handing the result to TnefExtractCallback. A write error only restores the menu
 * buttons.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.helper.AttachmentFileHelper;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import unnamed.AttachmentWriteCallback;

final class TnefParseCallback implements AttachmentWriteCallback {
    final LocalStore.LocalAttachmentPart attachment;
    final MessageViewFragment fragment;
    final Message message;

    TnefParseCallback(MessageViewFragment fragment, Message originMessage, LocalStore.LocalAttachmentPart attachment) {
        this.fragment = fragment;
        this.message = originMessage;
        this.attachment = attachment;
    }

    @Override
    public void onTnefWritten(long id, boolean add) {
        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] write tnef file to local succeed");
        File originFile = MXMail.getAttachFile(message, AttachmentFileHelper.getInstance().getAttachmentName(attachment));
        String input_path = null;
        // A missing original file leaves input_path null, and that null is passed to extractTnef
        // as it is.
        if (originFile != null && originFile.exists()) {
            input_path = originFile.getAbsolutePath();
        }
        // The uid is appended directly to the configured root, matching the folder that
        // loadAttachmentsFromDir and collectDownloadedAttachments read.
        String output_path = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut() + message.getUid();

        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] original tnef file {} and output " +
                "path {} ", input_path, output_path);
        MimeTypeUtil.extractTnef(input_path, output_path, new TnefExtractCallback(this));
    }

    @Override
    public void onError() {
        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] write tnef file to local failure");
        fragment.updateMenuButtons();
    }
}
