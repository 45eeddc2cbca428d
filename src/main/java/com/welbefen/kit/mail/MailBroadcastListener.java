/*
 * Turns mail sync events into broadcasts within the app. New, deleted and removed messages each
 * send an action whose data URI names the account number, folder and message uid. The extras carry
 * the account description, folder, sent date, addresses, subject and whether the sender is the
 * account itself. Folder status changes send a refresh broadcast with only the account and folder.
 * Every handler also refreshes the unread widget.
 */
package com.welbefen.kit.mail;

import android.content.Intent;
import android.net.Uri;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.provider.UnreadWidgetProvider;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 将邮件同步事件以广播形式发出
 */

class MailBroadcastListener extends MailSyncListener {

    final MXMail mail;

    MailBroadcastListener(MXMail mail) {
        this.mail = mail;
    }

    /**
     * Folder and uid pass through Uri.encode so that spaces or slashes stay inside one path
     * segment; for example, folder "Sent Items" and uid "12" give .../Sent%20Items/12. If reading
     * the message throws MessagingException, only a warning is logged and nothing is broadcast.
     */
    private void broadcastMessageAction(String action, Account account, String folder, Message message) {

        try {
            Uri uri = Uri.parse("email://messages/" + account.getAccountNumber() + "/" + Uri.encode(folder) + "/" +
                    Uri.encode(message.getUid()));

            Intent intent = new Intent(action, uri);
            intent.putExtra("com.fsck.k9.intent.extra.ACCOUNT", account.getDescription());
            intent.putExtra("com.fsck.k9.intent.extra.FOLDER", folder);
            intent.putExtra("com.fsck.k9.intent.extra.SENT_DATE", message.getSentDate());
            intent.putExtra("com.fsck.k9.intent.extra.FROM", Address.join(message.getFrom()));
            intent.putExtra("com.fsck.k9.intent.extra.TO",
                    Address.join(message.getRecipients(Message.RecipientType.TO)));
            intent.putExtra("com.fsck.k9.intent.extra.CC",
                    Address.join(message.getRecipients(Message.RecipientType.CC)));
            intent.putExtra("com.fsck.k9.intent.extra.BCC",
                    Address.join(message.getRecipients(Message.RecipientType.BCC)));
            intent.putExtra("com.fsck.k9.intent.extra.SUBJECT", message.getSubject());
            intent.putExtra("com.fsck.k9.intent.extra.FROM_SELF", account.isSelf(message.getFrom()));
            // setPackage limits delivery to receivers inside this app's own package.
            intent.setPackage(MXMail.app.getPackageName());
            MXMail.app.sendBroadcast(intent);
            if (MXMail.DEBUG) {
                MXLog.d("MXMail", "Broadcasted: action=" + action
                        + " account=" + account.getDescription()
                        + " folder=" + folder + " message uid="
                        + message.getUid());
            }
        } catch (MessagingException e) {
            MXLog.w("MXMail", "Error: action=" + action
                    + " account=" + account.getDescription()
                    + " folder=" + folder + " message uid="
                    + message.getUid());
        }
    }

    /**
     * Widget update errors are caught and logged only when MXMail.DEBUG is set, so the broadcasts
     * in the handlers still go out.
     */
    private void refreshUnreadWidget() {
        try {
            UnreadWidgetProvider.update(MXMail.app);
        } catch (Exception e) {
            if (MXMail.DEBUG) {
                MXLog.e("MXMail", "Error while updating unread widget(s)", e);
            }
        }
    }

    @Override
    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
        refreshUnreadWidget();
        Intent intent = new Intent("com.fsck.k9.intent.action.REFRESH_OBSERVER", null);
        intent.putExtra("com.fsck.k9.intent.extra.ACCOUNT", account.getDescription());
        intent.putExtra("com.fsck.k9.intent.extra.FOLDER", folderName);
        intent.setPackage(MXMail.app.getPackageName());
        MXMail.app.sendBroadcast(intent);
    }

    @Override
    public void messageDeleted(Account account, String folder, Message message) {
        broadcastMessageAction("com.fsck.k9.intent.action.EMAIL_DELETED", account, folder, message);
        refreshUnreadWidget();
    }

    @Override
    public void synchronizeMailboxNewMessage(Account account, String folder, Message message) {
        broadcastMessageAction("com.fsck.k9.intent.action.EMAIL_RECEIVED", account, folder,
                message);
        refreshUnreadWidget();
    }

    /**
     * A message removed during sync uses the same EMAIL_DELETED action as an explicit delete, so
     * receivers see both alike.
     */
    @Override
    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
        broadcastMessageAction("com.fsck.k9.intent.action.EMAIL_DELETED", account, folder, message);
        refreshUnreadWidget();
    }
}
