/*
 * Gives every MessagingController event an empty default, so a listener subclass overrides only
 * what it needs. For each operation the controller first calls a Started method and then either
 * Finished or Failed. Callbacks arrive on the controller's worker thread, so any view work has to
 * be posted to the main thread.
 */
package com.welbefen.kit.mail.k9.controller;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.List;

/**
 * Hears what {@link MessagingController} does; each callback may come from its worker thread.
 * Listeners override the events they care about.
 */
public class MailSyncListener {

    public void listFoldersStarted(Account account) {
    }

    public void listFolders(Account account, List<LocalStore.LocalFolder> folders) {
    }

    public void listFoldersFinished(Account account) {
    }

    public void listFoldersFailed(Account account, String message) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxNewMessage(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
    }

    /**
     * totalMessagesInMailbox is the count of messages in the server folder; numNewMessages counts
     * those stored on the device during this run.
     */
    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
    }

    public void messageDeleted(Account account, String folder, Message message) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
    }

    /**
     * Can follow the headers and body callbacks when marking the message read fails afterwards.
     */
    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    /**
     * requiresDownload is true when the part had no body yet.
     */
    public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, boolean requiresDownload) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
    }

    /**
     * message is the copy kept in the sent folder, or null when the account has no sent folder.
     */
    public void sendMessageFinished(Account account, Message message) {
    }

    public void sendMessageFailed(Account account, String reason) {
    }
}
