/*
 * Routes the user into the mail module. The static start methods put an account id, app info and
 * flags into an Intent for this activity, and onCreate picks a path from those extras. With an
 * account uuid and a check direction, it runs the incoming server check; onActivityResult then
 * chains the outgoing check and finally saves the account. When accounts exist, or the action is
 * importSettings, it upgrades databases if needed and opens the default, first or requested
 * account. With no accounts, it opens account setup. The static currentAccount carries the account
 * from startForAccount into the result handling.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.Describable;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.UpgradeDatabases;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupNames;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;

import java.util.ArrayList;
import java.util.List;

import unnamed.MailPreferences;

public class AppLoadingActivity extends BaseActivity {

    /**
     * Stays false until the first RESULT_OK. That first OK marks the incoming check as done and
     * starts the outgoing check; the next OK finalizes the account.
     */
    private boolean mCheckedIncoming = false;

    /**
     * Static so that the account given to startForAccount reaches onActivityResult of the started
     * activity. It is assigned only in startForAccount.
     */
    private static Account currentAccount;

    /**
     * Read from EXTRA_KEEP_ACCOUNT, default false, and given only to the incoming check; the
     * outgoing check started from onActivityResult always passes false.
     */
    private boolean keepAccount;

    /**
     * Read from extra_support_exchange in onCreate and passed to both the incoming and the
     * outgoing check.
     */
    private boolean supportExchange = false;

    /**
     * Stores the account statically, disables app mail and starts this activity with the account
     * uuid and a direction. onCreate only tests the direction for non-null and always starts with
     * INCOMING, whatever value was passed.
     */
    public static void startForAccount(Context context, Account account, MXAppInfo app, String email, AccountSetupCheckSettings.CheckDirection direction, boolean supportExchange, boolean
            keepAccount) {
        currentAccount = account;

        MailPreferences.disableAppMail(context);
        Intent intent = new Intent(context, AppLoadingActivity.class);
        intent.putExtra("account", account.getUuid());
        intent.putExtra("checkDirection", direction);
        intent.putExtra("extra_support_exchange", supportExchange);
        intent.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        if (app != null) {
            intent.putExtra("mail_app", app);
        }
        context.startActivity(intent);

    }

    /**
     * Loads the accounts and, when app info is given, saves its avatar URL and conversation
     * display order under the mail app id before passing the info on.
     */
    public static void startForApp(Context context, MXAppInfo app) {
        AccountManager.getInstance(context).loadAccounts();
        Intent intent = new Intent(context, AppLoadingActivity.class);
        if (app != null) {
            MXPreferenceEngine.getInstance(context).saveAppInfoAvatar(app.getAvatarUrl(), MXMail.getInstance().getMailAppID(context));
            MXPreferenceEngine.getInstance(context).saveCustomConversationDisplayOrder(app.getChatDisplayOrder(), MXMail.getInstance().getMailAppID(context));

            intent.putExtra("mail_app", app);
        }
        context.startActivity(intent);
    }

    /**
     * The id travels as mail_accout_id. onCreate compares it with each account's getAccountId, not
     * the uuid, and opens every account that matches.
     */
    public static void startForAccountId(Context context, MXAppInfo app, String accountId) {
        AccountManager.getInstance(context).loadAccounts();
        Intent intent = new Intent(context, AppLoadingActivity.class);
        intent.putExtra("mail_accout_id", accountId);
        if (app != null) {
            intent.putExtra("mail_app", app);
        }
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity from a
     * non-activity context. The keep-account flag it carries is only read on the account-check
     * path.
     */
    public static void startInNewTask(Context context, MXAppInfo app, boolean keepAccount) {

        AccountManager.getInstance(context).loadAccounts();
        Intent intent = new Intent(context, AppLoadingActivity.class);
        if (app != null) {
            intent.putExtra("mail_app", app);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        context.startActivity(intent);
    }

    /**
     * Wraps one account in a list for dispatchAccounts; openAccountOrSearch uses it for a disabled
     * account.
     */
    private void openSingleAccount(Account account) {
        List<Account> accountsToOpen = new ArrayList<>();
        accountsToOpen.add(account);

        dispatchAccounts(accountsToOpen);
    }

    private void dispatchAccounts(List<Account> accounts) {
    }

    /**
     * Returns false for a disabled account, which goes to openSingleAccount, and for an
     * unavailable one, which gets a toast naming it; otherwise it returns true. A default folder
     * of "-NONE-" opens the folder list. Any other default folder opens a message list filtered to
     * that folder and the account uuid.
     */
    private boolean openAccountOrSearch(Describable sender) {
        if (sender instanceof SearchAccount) {
            MessageList.startSearch(this, ((SearchAccount) sender).getSearch(), false, false);
        } else {
            Account account = (Account) sender;
            if (!account.isEnabled()) {
                openSingleAccount(account);
                return false;
            } else if (!account.isAvailable(this)) {
                String message = getString(R.string.mx_mail_account_unavailable, sender.getDescription());
                KitCommonUtils.showToast(getApplication(), message, Toast.LENGTH_SHORT);
                return false;
            } else if ("-NONE-".equals(account.getDefaultFolderName())) {
                FolderList.start(this, account);
            } else {
                final LocalSearch search = new LocalSearch(account.getDefaultFolderName());
                search.addFolder(account.getDefaultFolderName());
                search.addAccountUuid(account.getUuid());
                // The message list starts 50 ms later on the main looper, after onCreate has
                // already called finish.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageList.startSearch(AppLoadingActivity.this, search, false, true);
                    }
                }, 50);
                return true;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled check ends the flow. Result codes other than cancel
        // and RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String log = "[AppLoadingActivity][onActivityResult]mCheckedIncoming:" + mCheckedIncoming;
            // The flag decides what a RESULT_OK means. The first one schedules the OUTGOING check
            // 1000 ms later; the second one finalizes the account. Being an instance field, the
            // flag starts false again in a new activity instance.
            if (!mCheckedIncoming) {
                mCheckedIncoming = true;
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountSetupCheckSettings.startCheck(AppLoadingActivity.this, currentAccount, AccountSetupCheckSettings.CheckDirection.OUTGOING, supportExchange, false);
                    }
                }, 1000);
            } else {

                // Finalizing sets the description to the account id, initializes and saves the
                // account, and enables mail services. If there is a current user, the account name
                // is taken from that user and saved again, and the module restarts via
                // startForApp; if not, the naming screen opens. The activity finishes either way.
                currentAccount.setDescription(currentAccount.getAccountId());
                currentAccount.initialize(this);
                currentAccount.save(AccountManager.getInstance(this));
                MXMail.setServicesEnabled(this);
                MXCurrentUser user = MXAPI.getInstance(this).currentUser();
                if (user != null) {
                    currentAccount.setName(user.getName());
                    currentAccount.save(AccountManager.getInstance(this));

                    AppLoadingActivity.startForApp(this, null);
                } else {
                    AccountSetupNames.start(this, currentAccount);
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("account");
        Account account = null;
        keepAccount = getIntent().getBooleanExtra("EXTRA_KEEP_ACCOUNT", false);
        supportExchange = getIntent().getBooleanExtra("extra_support_exchange", false);
        AccountSetupCheckSettings.CheckDirection direction = (AccountSetupCheckSettings.CheckDirection) getIntent().getSerializableExtra("checkDirection");
        // The check path needs both a uuid and a direction. Only startForAccount sets them, and
        // this path does not finish until the check results return.
        if (!TextUtils.isEmpty(uuid) && direction != null) {
            account = AccountManager.getInstance(this).getAccount(uuid);
            AccountSetupCheckSettings.startCheck(this, account, AccountSetupCheckSettings.CheckDirection.INCOMING, supportExchange, keepAccount);
            return;
        }
        Account[] accounts = AccountManager.getInstance(this).getAccounts();

        String accoutUUID = getIntent().getStringExtra("mail_accout_id");
        MXAppInfo app = (MXAppInfo) getIntent().getSerializableExtra("mail_app");
        String log = "[onCreate]accoutUUID:" + accoutUUID;
        // Repeats the preference saves of startForApp, so that app info passed through
        // startForAccountId or startInNewTask is saved too.
        if (app != null) {
            String url = app.getAvatarUrl();
            MXPreferenceEngine.getInstance(this).saveAppInfoAvatar(url, MXMail.getInstance().getMailAppID(this));
            MXPreferenceEngine.getInstance(this).saveCustomConversationDisplayOrder(app.getChatDisplayOrder(), MXMail.getInstance().getMailAppID(this));
        }

        MailPreferences.isAppMailEnabled(this);

        // An importSettings action enters this branch even with zero accounts. In that case the
        // startup test below fails on the length check, and the activity only finishes.
        if ("importSettings".equals(getIntent().getAction()) || accounts.length >= 1) {
            if (UpgradeDatabases.upgradeIfNeeded(this, getIntent())) {
                finish();
                return;
            }

            // The startup extra defaults to true, and none of the start methods here set it.
            if (getIntent().getBooleanExtra("startup", true) && accounts.length > 0) {

                // With no id, the default account opens, or accounts[0] if there is no default. An
                // id that matches no account opens nothing.
                if (accoutUUID == null || "".equals(accoutUUID)) {
                    account = AccountManager.getInstance(this).getDefaultAccount();
                    if (account != null) {
                        openAccountOrSearch(account);
                    } else {
                        openAccountOrSearch(accounts[0]);
                    }
                } else {
                    for (int i = 0; i < accounts.length; i++) {
                        if (accoutUUID.equals(accounts[i].getAccountId())) {
                            openAccountOrSearch(accounts[i]);
                        }
                    }
                }
            }
            finish();
            return;
        }

        // No account yet: open the account setup
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountSetupBasics.start(AppLoadingActivity.this);
            }
        }, 50);
        finish();
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
