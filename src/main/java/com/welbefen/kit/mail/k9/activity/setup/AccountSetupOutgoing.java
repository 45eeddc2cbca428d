/*
 * Opens the shared account setup screen for an existing account, in edit mode and limited to its
 * outgoing server. The extras named by the base class carry the account uuid and both flags.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;

/**
 * The outgoing (SMTP) server settings of an account.
 */
public class AccountSetupOutgoing extends AccountSetupActivity {

    public static void editSettings(Context context, Account account) {
        Intent intent = new Intent(context, AccountSetupOutgoing.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_EDIT, true);
        intent.putExtra(EXTRA_OUTGOING_ONLY, true);
        context.startActivity(intent);
    }
}
