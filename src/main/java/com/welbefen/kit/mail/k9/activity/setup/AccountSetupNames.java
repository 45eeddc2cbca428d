/*
 * Shows one text field prefilled with the account's current name, plus an OK button. OK saves the
 * trimmed text as the name, starts AppLoadingActivity and closes this screen.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;

/**
 * Asks the name shown as the sender of the account's mail, then opens the mailbox.
 */
public class AccountSetupNames extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, AccountSetupNames.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        // A uuid that no longer matches an account closes the screen without showing anything.
        if (account == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setText(account.getName());
        layout.addView(name);
        Button done = new Button(this);
        done.setText(R.string.mx_ok);
        done.setOnClickListener(v -> {
            // trim removes surrounding spaces; an empty field is saved as an empty name, since
            // nothing checks it.
            account.setName(name.getText().toString().trim());
            account.save(AccountManager.getInstance(this));
            AppLoadingActivity.startForApp(this, null);
            finish();
        });
        layout.addView(done);
        setContentView(layout);
    }
}
