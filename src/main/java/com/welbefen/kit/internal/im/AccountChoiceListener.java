/*
 * Handles a pick in the mail-account chooser. The chosen item's text is matched against the
 * account descriptions, and the matching account becomes current and has its folders listed. An
 * AccountFoldersListener carries the chosen index on, so that FoldersFinishedRunnable can send the
 * mail once the listing ends.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;

class AccountChoiceListener
  implements DialogInterface.OnClickListener
{
  final ConversationActivity activity;
  final Account[] accounts;
  final String[] accountNames;

  AccountChoiceListener(ConversationActivity conversationActivity, Account[] mailAccounts, String[] descriptions)
  {
    this.activity = conversationActivity;
    this.accounts = mailAccounts;
    accountNames = descriptions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Account[] allAccounts = accounts;
    int j = allAccounts.length;
    for (int i = 0; i < j; ++i)
    {
      Account account = allAccounts[i];
      // which must be a valid index into accountNames; the loop has no break, so every account
      // with that description gets these calls.
      if (account.getDescription().equals(accountNames[which]))
      {
        AccountManager.getInstance(activity).setCurrentAccount(account);
        MessagingController.getInstance(MXMail.app).listFolders(account, true, new AccountFoldersListener(this, which));
      }
    }
  }
}
