/*
 * Waits for the folder listing started by AccountChoiceListener, then moves the follow-up onto the
 * activity's UI thread, keeping the chosen item index for it.
 */
package com.welbefen.kit.internal.im;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.FolderListListener;

class AccountFoldersListener extends FolderListListener
{
  final AccountChoiceListener accountChoiceListener;
  final int index;

  AccountFoldersListener(AccountChoiceListener choiceListener, int chosenIndex)
  {
    super();
    this.accountChoiceListener = choiceListener;
    this.index = chosenIndex;
  }

  @Override
  public void listFoldersFinished(Account account)
  {
    super.listFoldersFinished(account);
    accountChoiceListener.activity.runOnUiThread(new FoldersFinishedRunnable(this));
  }
}
