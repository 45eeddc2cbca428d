package com.welbefen.kit.mail.k9.helper;

import android.content.Context;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;

/**
 * The file name of an attachment and whether its content is on the device.
 */
public class AttachmentFileHelper {

    private static final AttachmentFileHelper INSTANCE = new AttachmentFileHelper();

    public static AttachmentFileHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The "name" of the Content-Type, else the "filename" of the Content-Disposition, else
     * "noname" with the type's extension; null when its headers can't be read.
     */
    public String getAttachmentName(LocalStore.LocalAttachmentPart part) {
        try {
            String name = MimeTypeUtil.getHeaderParameter(part.getContentType(), "name");
            if (name == null) {
                name = MimeTypeUtil.getHeaderParameter(part.getDisposition(), "filename");
            }
            if (name == null) {
                String extension = MimeTypeUtil.getExtensionByMimeType(part.getContentType());
                name = "noname" + (extension != null ? "." + extension : "");
            }
            return name;
        } catch (MessagingException e) {
            return null;
        }
    }

    /**
     * True when the attachment's content has been taken out into its file.
     */
    public boolean isAttachmentSaved(Context context, Account account, LocalStore.LocalAttachmentPart part) {
        return part.isLocalFile() || AttachmentProvider.attachmentFile(account.getUuid(), part.getAttachmentId()).exists();
    }
}
