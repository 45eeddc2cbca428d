package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;

/**
 * Picker callback. It makes the chosen account current and refreshes its folders before the mail
 * is sent.
 */
class AccountChoiceListener
  implements DialogInterface.OnClickListener
{
  final ConversationActivity activity;
  final Account[] accounts;
  final String[] accountNames;

  AccountChoiceListener(ConversationActivity paramConversationActivity, Account[] paramArrayOfAccount, String[] paramArrayOfString)
  {
    this.activity = paramConversationActivity;
    this.accounts = paramArrayOfAccount;
    accountNames = paramArrayOfString;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Account[] localArrayOfAccount = accounts;
    int j = localArrayOfAccount.length;
    for (int i = 0; i < j; ++i)
    {
      Account localAccount = localArrayOfAccount[i];
      // Matched by description, not position. Every account sharing that description is selected
      // in turn and gets its own folder refresh.
      if (localAccount.getDescription().equals(accountNames[paramInt]))
      {
        AccountManager.getInstance(activity).setCurrentAccount(localAccount);
        // The picked index travels along so the callback can recover the chosen name.
        MessagingController.getInstance(MXMail.app).listFolders(localAccount, true, new AccountFoldersListener(this, paramInt));
      }
    }
  }
}
