package com.welbefen.kit.mail.k9.activity;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the folders a folder listing reported.
 */
public class FolderListListener extends MailSyncListener {

    private final List<LocalStore.LocalFolder> folders = new ArrayList<>();

    @Override
    public void listFolders(Account account, List<LocalStore.LocalFolder> folders) {
        synchronized (this.folders) {
            this.folders.clear();
            this.folders.addAll(folders);
        }
    }

    @Override
    public void listFoldersFinished(Account account) {
    }

    public List<LocalStore.LocalFolder> getFolders() {
        synchronized (folders) {
            return new ArrayList<>(folders);
        }
    }
}
