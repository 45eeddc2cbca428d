/*
 * Runs on the UI thread after the folders are listed: calls sendAsMail with the account
 * description at the chosen index, then clears the loading state.
 */
package com.welbefen.kit.internal.im;

class FoldersFinishedRunnable
  implements Runnable
{
  final AccountFoldersListener accountFoldersListener;

  FoldersFinishedRunnable(AccountFoldersListener foldersListener)
  {
    this.accountFoldersListener = foldersListener;
  }

  @Override
  public void run()
  {
    AccountChoiceListener choiceListener = accountFoldersListener.accountChoiceListener;
    choiceListener.activity.sendAsMail(choiceListener.accountNames[accountFoldersListener.index]);
    accountFoldersListener.accountChoiceListener.activity.resetLoadingState();
  }
}
