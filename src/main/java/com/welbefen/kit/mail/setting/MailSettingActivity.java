/*
 * Shows the mail settings screen: one row per account, each opening that account's detail screen,
 * plus a debug switch shown only when debugging is enabled in preferences. The rows are built in
 * onCreate and rebuilt on every onResume, so accounts removed in the detail screen disappear on
 * return. The screen closes on a local logout broadcast or the back button; the receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Describable;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MailSettingActivity extends K9Activity {

    /**
     * Starts empty so the field is never null before loadAccounts runs.
     */
    private Account[] accounts = new Account[0];

    private LocalBroadcastManager broadcastManager;
    private LinearLayout accountsContainer;
    private ActionBar actionBar;
    private BroadcastReceiver logoutReceiver;

    /**
     * Appends a row for each account without clearing the container, so every call after the first
     * must remove the old rows first, as onResume does.
     */
    private void loadAccounts() {

        accounts = AccountManager.getInstance(this).getAccounts();

        accountsContainer = (LinearLayout) findViewById(R.id.accounts_container);
        for (Account account : accounts) {
            final View convertView = LayoutInflater.from(this).inflate(
                    R.layout.mx_setting_account_item, null);
            // The row carries its own Account, and the click listener reads it back from the
            // clicked view, so each row opens the account it shows.
            convertView.setTag(account);
            TextView accountNameTextView = (TextView) convertView.findViewById(R.id.account_name);
            accountNameTextView.setText(account.getAccountName());
            accountsContainer.addView(convertView);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Account account = (Account) v.getTag();
                    MailSettingInfoActivity.start(MailSettingActivity.this, account);
                }
            });
        }
    }

    private void setupDebugOption() {
        final LinearLayout debugLinearLayout = (LinearLayout) findViewById(R.id.mail_setting_debug);
        final CheckBox debugCheckBox = (CheckBox) findViewById(R.id.mail_setting_debug_check);
        // Without the preference the row gets no listener and keeps whatever visibility the layout
        // gives it.
        if (MXSharePreferenceEngine.isDebugEnable(this)) {
            debugLinearLayout.setVisibility(View.VISIBLE);
            debugLinearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks on the whole row flip the check box by hand, and the global flag then
                    // follows the box's new state.
                    if (debugCheckBox.isChecked()) {
                        debugCheckBox.setChecked(false);
                    } else {
                        debugCheckBox.setChecked(true);
                    }
                    MXMail.DEBUG = debugCheckBox.isChecked();
                    // The flag is written to the account preferences on a new thread, because
                    // commit writes synchronously and would otherwise block the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            AccountManager manager = AccountManager.getInstance(MailSettingActivity.this
                                    .getApplicationContext());
                            SharedPreferences prefs = manager.getPreferences();
                            SharedPreferences.Editor editor = prefs.edit();
                            MXMail.save(editor);
                            editor.commit();

                        }
                    }).start();

                }
            });
            // Set after the listener is attached, but the listener sits on the row rather than the
            // box, so this initial state triggers no save.
            debugCheckBox.setChecked(MXMail.DEBUG);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MailSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the setup methods below look up views.
        setContentView(R.layout.mx_mail_activity_mail_setting);
        MXStatusBarUtils.setStatusBarViewColorRes(this, R.color.mx_white);
        setupBackButton();
        setupDebugOption();
        loadAccounts();
        // Must be assigned before registerLogoutReceiver, which registers through it, and it is
        // used again in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerLogoutReceiver();
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        if (logoutReceiver != null) {
            broadcastManager.unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already filled the container, so it is cleared here to avoid duplicate
        // rows; each resume rereads the account list.
        accountsContainer.removeAllViews();
        loadAccounts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item is reported as handled; only the home item closes the screen.
        return true;
    }

    /**
     * Returns true for a SearchAccount without opening anything. For a real account it returns
     * false when the account is disabled, or when it is unavailable (after showing a toast);
     * otherwise it opens the account and returns true.
     */
    private boolean openAccount(Describable account) {
        if (!(account instanceof SearchAccount)) {
            Account realAccount = (Account) account;

            if (realAccount.isEnabled()) {
                if (realAccount.isAvailable(this)) {
                    // The literal "-NONE-" means no folder is set to open, so the folder list is
                    // shown. Otherwise a search limited to that folder and this account's UUID
                    // opens the message list.
                    if ("-NONE-".equals(realAccount.getOpenFolderName())) {
                        FolderList.start(this, realAccount);
                    } else {
                        LocalSearch tmpSearch = new LocalSearch(realAccount.getOpenFolderName());
                        tmpSearch.addFolder(realAccount.getOpenFolderName());
                        tmpSearch.addAccountUuid(realAccount.getUuid());
                        MessageList.displaySearch(this, tmpSearch, false, true);
                    }
                } else {
                    KitCommonUtils.showToast(MailSettingActivity.this, getString(R.string.mx_mail_account_unavailable, account.getDescription()),
                            Toast.LENGTH_SHORT);
                    MXLog.i("MXMail", "refusing to open account that is not available");
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }


    private void registerLogoutReceiver() {
        IntentFilter logoutFilter = new IntentFilter();
        // Same action string as the account detail screen, so a single broadcast closes both
        // screens.
        logoutFilter.addAction("com.welbefen.mail.logout");

        this.logoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.welbefen.mail.logout".equals(action)) {
                    finish();
                }
            }
        };

        broadcastManager.registerReceiver(this.logoutReceiver,
                logoutFilter);
    }

    private void setupBackButton() {
        ImageButton backButton = (ImageButton) this
                .findViewById(R.id.btn_mx_mail_activity_mail_setting_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupActionBar() {
        // The action bar gets a custom title view and is then hidden, so the back button defined
        // in the layout is what the user actually sees.
        actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_btn_back);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title_first);
        title.setText(this.getString(R.string.mx_mail_preferences_action));
        actionBar.hide();
        super.finishActionBarSetup();
    }

}
