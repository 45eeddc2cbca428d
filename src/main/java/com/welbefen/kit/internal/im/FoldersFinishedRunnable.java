package com.welbefen.kit.internal.im;

class FoldersFinishedRunnable
  implements Runnable
{
  final AccountFoldersListener accountFoldersListener;

  FoldersFinishedRunnable(AccountFoldersListener paramAccountFoldersListener)
  {
    this.accountFoldersListener = paramAccountFoldersListener;
  }

  @Override
  public void run()
  {
    AccountChoiceListener localAccountChoiceListener = accountFoldersListener.accountChoiceListener;
    // Sends with the description picked in the account dialog, recovered by the stored index, then
    // clears the loading state.
    localAccountChoiceListener.activity.sendAsMail(localAccountChoiceListener.accountNames[accountFoldersListener.index]);
    accountFoldersListener.accountChoiceListener.activity.resetLoadingState();
  }
}
