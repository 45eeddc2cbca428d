package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.LocalSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders of an account (taken from its server); a folder opens its message list.
 */
public class FolderList extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";

    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, FolderList.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            LocalSearch search = new LocalSearch(names.get(position));
            search.addFolder(names.get(position));
            search.addAccountUuid(account.getUuid());
            MessageList.startSearch(this, search, false, false);
        });
        setContentView(list);
        MessagingController.getInstance(this).listFolders(account, true, new FolderListListener() {
            @Override
            public void listFoldersFinished(Account a) {
                List<LocalStore.LocalFolder> folders = getFolders();
                runOnUiThread(() -> {
                    names.clear();
                    for (LocalStore.LocalFolder f : folders) {
                        names.add(f.getName());
                    }
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }
}
