package com.welbefen.kit.mail.k9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the folder a message goes to; answers with its name and the message
 * reference it was given.
 */
public class ChooseFolder extends K9Activity {

    public static final String EXTRA_ACCOUNT = "com.fsck.k9.ChooseFolder_account";
    public static final String EXTRA_CUR_FOLDER = "com.fsck.k9.ChooseFolder_curfolder";
    public static final String EXTRA_SEL_FOLDER = "com.fsck.k9.ChooseFolder_selfolder";
    public static final String EXTRA_MESSAGE = "com.fsck.k9.ChooseFolder_message";
    public static final String EXTRA_NEW_FOLDER = "com.fsck.k9.ChooseFolder_newfolder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        String current = getIntent().getStringExtra(EXTRA_CUR_FOLDER);
        List<String> names = new ArrayList<>();
        if (account != null) {
            try {
                for (LocalStore.LocalFolder f : account.getLocalStore().getFolders()) {
                    if (!f.getName().equals(current)) {
                        names.add(f.getName());
                    }
                }
            } catch (MessagingException ignored) {
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(EXTRA_NEW_FOLDER, names.get(position));
            result.putExtra(EXTRA_MESSAGE, (MessageReference) getIntent().getParcelableExtra(EXTRA_MESSAGE));
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(list);
    }
}
