/*
 * Shows and edits the settings of one account, found by the UUID that start puts in the intent.
 * Check frequency choices come from two parallel resource arrays, labels and numeric value
 * strings, matched by index both for the current label and for the picker dialog. Mute and
 * frequency changes are saved to the account straight away. Deletion removes local data, the
 * account record and its conversation entry, then closes the screen or moves to the message list.
 * A local logout broadcast finishes the screen; the receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailApiService;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.service.MailService;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MailSettingInfoActivity extends K9Activity {

    /**
     * Display labels; entry k names the interval whose value string is frequencyValues[k].
     */
    private CharSequence[] frequencyEntries;
    private CharSequence[] frequencyValues;

    /**
     * Key under which start stores the account UUID and onCreate reads it back.
     */
    public static final String EXTRA_ACCOUNT = "account";
    private static final int requestCode = 1;
    /**
     * Looked up once in onCreate and used by every listener and setup method after that.
     */
    private Account account;
    private TextView checkFrequencyText;
    private LinearLayout checkFrequencyContainer;
    private LinearLayout outgoingSettingsContainer;
    private LinearLayout incomingSettingsContainer;
    private LinearLayout serverSettingsContainer;
    private BroadcastReceiver logoutReceiver;
    private LocalBroadcastManager broadcastManager;
    private TextView titleText;
    private ImageButton backButton;
    private ActionBar actionBar;

    private void setupActionBar() {
        actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_btn_back);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title_first);
        // Reads account, so this must run after onCreate has looked it up.
        title.setText(account.getDescription());
        actionBar.hide();
        super.finishActionBarSetup();
    }

    /**
     * Runs after broadcastManager is assigned in onCreate. The action matches the one the account
     * list screen listens for, so one broadcast closes both screens.
     */
    private void registerLogoutReceiver() {
        IntentFilter logoutFilter = new IntentFilter();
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

    private void setupHeader() {
        backButton = (ImageButton) findViewById(R.id.btn_mx_mail_message_setting_info_back);
        titleText = (TextView) findViewById(R.id.tv_mx_message_setting_info_title);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header title and the hidden action bar title both show the account description.
        titleText.setText(account.getDescription());
    }

    /**
     * Does nothing without an account; otherwise it asks for confirmation, and only the positive
     * button deletes.
     */
    private void showDeleteAccountDialog() {

        if (account == null) {
            return;
        }

        MXDialog.Builder alert = new MXDialog.Builder(this);

        alert.setTitle(getString(R.string.mx_mail_account_delete_dlg_title));
        alert.setMessage(getString(R.string.mx_mail_account_delete_dlg_instructions_fmt, account.getDescription()));

        alert.setPositiveButton(R.string.mx_mail_okay_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (account instanceof Account) {
                    Account realAccount = account;
                    try {
                        // A failure to delete the local store does not stop the rest of the
                        // removal.
                        realAccount.getLocalStore().delete();
                    } catch (Exception e) {
                        // Ignored: the account is removed anyway
                    }

                    // The local store goes first, then the messaging controller and AccountManager
                    // drop the account, in that order.
                    MessagingController.getInstance(MailSettingInfoActivity.this.getApplication()).deleteAccount(
                            MailSettingInfoActivity.this,
                            realAccount);
                    AccountManager.getInstance(
                            MailSettingInfoActivity.this).deleteAccount(realAccount);

                    MXMail.setServicesEnabled(MailSettingInfoActivity.this);

                    MXUIEngine.getInstance().getChatManager().removeCustomConversation(MailSettingInfoActivity.this, 0, "mxmail://" + realAccount.getAccountName());
                    // Read after the deletion above, so the length counts only the accounts left.
                    // For example, deleting one of two leaves 1, and this screen finishes.
                    Account[] accounts = AccountManager.getInstance(
                            MailSettingInfoActivity.this).getAccounts();
                    MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(MailSettingInfoActivity.this);
                    // Exchange logout runs only for a description marked as registered. The call
                    // is asynchronous, so the screen may already be finishing when it returns.
                    if (mxPreferenceEngine.isExchangeRegisted(realAccount.getDescription())) {

                        MailApiService.getInstance().exchangeLogout(realAccount.getDescription(), new ServiceCallback(MailSettingInfoActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                // On failure the registration flag stays set, so a later check
                                // still treats the description as registered.
                                super.failure(error);
                                MXLog.log("mxmail", "logout exchange failed!");
                            }

                            @Override
                            public void success(Object o) {
                                super.success(o);
                                MXLog.log("mxmail", "logout exchange succeed!");
                                MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
                                // The flag is cleared only after the server confirms the logout.
                                mxPreferenceEngine.updateExchangeRegistStatus(realAccount.getDescription(), false);
                                MXLog.log("mxmail", "[MailSettingInfoActivity] clear notify new mail: " + realAccount.getDescription());
                            }

                        });
                    }

                    if (accounts != null && accounts.length >= 1) {
                        //if there are remaining accounts,go back to MailSettingActivity
                        finish();
                    } else {
                        // Reached when the list is null or empty after the deletion.
                        goToMessageList();
                    }
                }
            }
        });
        alert.setNegativeButton(R.string.mx_mail_cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, MailSettingInfoActivity.class);
        // Passes the UUID rather than the Account object, so the receiving screen reloads the
        // account from AccountManager.
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    protected void goToMessageList() {
        MessageList.launchAfterAccountChange(MailSettingInfoActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because registerLogoutReceiver, called at the end of onCreate, needs it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = getIntent();
        String accountName = intent.getStringExtra(EXTRA_ACCOUNT);
        // The extra holds the UUID written by start.
        account = AccountManager.getInstance(this).getAccount(accountName);
        this.setContentView(R.layout.mx_mail_activity_mail_setting_info);
        MXStatusBarUtils.setStatusBarViewColorRes(this, R.color.mx_white);
        frequencyEntries = getResources().getStringArray(R.array.mx_mail_account_settings_check_frequency_entries);
        frequencyValues = getResources().getStringArray(R.array.mx_mail_account_settings_check_frequency_values);
        setupHeader();
        final LinearLayout mute_LinearLayout = (LinearLayout) findViewById(R.id.mail_setting_mute);
        final LinearLayout removeAccount = (LinearLayout) findViewById(R.id.mail_setting_account_remove);
        checkFrequencyContainer = (LinearLayout) findViewById(R.id.mx_mail_account_setting_mail_check_frequency);
        outgoingSettingsContainer = (LinearLayout) findViewById(R.id.mx_mail_account_settings_outgoing);
        incomingSettingsContainer = (LinearLayout) findViewById(R.id.mx_mail_account_settings_incoming);
        serverSettingsContainer = (LinearLayout) findViewById(R.id.mx_mail_account_settings_server);
        final CheckBox mute_Checkbox = (CheckBox) findViewById(R.id.mail_setting_mute_check);
        checkFrequencyText = (TextView) findViewById(R.id.folder_check_frequency);
        // The numeric frequency is compared as a string with each value; when none matches, the
        // label keeps its layout text. For example, a frequency of 30 shows the entry whose value
        // is "30".
        String frequncy = String.valueOf(account.getCheckFrequency());
        for (int k = 0; k < frequencyValues.length; k++) {
            if (frequencyValues[k].equals(frequncy)) {
                checkFrequencyText.setText(frequencyEntries[k]);
            }
        }
        // A checked box means muted, so it shows the inverse of the account's notify flag.
        mute_Checkbox.setChecked(!account.isNotifyEnabled());
        mute_LinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click flips the box, the account flag and the conversation's notify setting
                // together, then saves the account so the change persists.
                if (mute_Checkbox.isChecked()) {
                    mute_Checkbox.setChecked(false);
                    account.setNotifyEnabled(true);
                    MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://" + account.getAccountName(), true);
                } else {
                    mute_Checkbox.setChecked(true);
                    account.setNotifyEnabled(false);
                    MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://" + account.getAccountName(), false);
                }
                account.save(
                        AccountManager.getInstance(MailSettingInfoActivity.this));
            }
        });

        removeAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });

        checkFrequencyContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCheckFrequencyDialog();

            }
        });

        checkFrequencyContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCheckFrequencyDialog();
            }
        });

        outgoingSettingsContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountSetupOutgoing.editSettings(MailSettingInfoActivity.this, account);
            }
        });

        incomingSettingsContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountSetupActivity.editSettings(MailSettingInfoActivity.this, account);
            }
        });

        serverSettingsContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The server row opens the same setup screen as the incoming row.
                AccountSetupActivity.editSettings(MailSettingInfoActivity.this, account);
            }
        });
        registerLogoutReceiver();
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        // Guarded because the receiver is set only once registerLogoutReceiver has run.
        if (logoutReceiver != null) {
            broadcastManager.unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }

    /**
     * Opens a single-choice list preselected on the current frequency. Picking an entry applies
     * and saves it at once, while Cancel leaves everything unchanged.
     */
    protected void showCheckFrequencyDialog() {

        String oldValue = String.valueOf(account.getCheckFrequency());

        // Defaults to the first entry when the stored frequency matches no value; if several
        // match, the last one wins.
        int selectedIndex = 0;

        for (int i = 0; i < frequencyValues.length; i++) {
            if (frequencyValues[i].equals(oldValue)) {
                selectedIndex = i;
            }
        }

        new AlertDialog.Builder(MailSettingInfoActivity.this)
                .setTitle(
                        getResources().getString(
                                R.string.mx_mail_account_setup_options_mail_check_frequency_label))
                .setSingleChoiceItems(frequencyEntries, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int item) {
                                String newValue = (String) frequencyValues[item];
                                checkFrequencyText.setText(frequencyEntries[item]);
                                // Values must be integer strings, since parseInt throws on
                                // anything else.
                                account.setCheckFrequency(Integer.parseInt(newValue));

                                account.save(
                                        AccountManager.getInstance(MailSettingInfoActivity.this));
                                // Rescheduling comes after the save, so it runs once the new
                                // frequency is stored.
                                MailService.reschedule(MailSettingInfoActivity.this, null);
                                dialog.dismiss();

                            }

                        })
                .setNegativeButton(getString(R.string.mx_mail_cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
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
        // Every item counts as handled; only the home item finishes the screen.
        return true;
    }

}
