/*
 * Shows a spinner while a background thread tests the account's incoming store or its outgoing
 * transport, then finishes with RESULT_OK or shows an error dialog. The account arrives as a uuid
 * extra and is looked up through AccountManager. The thread hands every outcome back with
 * runOnUiThread, because dialogs, setResult and finish belong on the UI thread. A certificate
 * failure that carries a chain offers to accept the first certificate, after which check() starts
 * again on a new thread. Every path that gives up goes through cancel(), which may drop an account
 * that was never stored.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.Transport;

import java.security.cert.CertificateException;

/**
 * Checks one server of an account (incoming or outgoing) while the user waits, and answers
 * RESULT_OK when it logged in, RESULT_CANCELED when it didn't. An untrusted certificate may be
 * accepted and the check runs again.
 */
public class AccountSetupCheckSettings extends K9Activity {

    /**
     * As an enum it is Serializable, so it travels as an Intent extra and is read back with
     * getSerializableExtra.
     */
    public enum CheckDirection {
        INCOMING,
        OUTGOING
    }

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_DIRECTION = "checkDirection";
    private static final String EXTRA_KEEP_ACCOUNT = "keepAccount";

    private Account account;
    private CheckDirection direction;
    private boolean keepAccount;
    private TextView message;

    /**
     * Starts the check; the result comes to the activity's onActivityResult.
     */
    public static void startCheck(Activity context, Account account, CheckDirection direction, boolean supportExchange,
            boolean keepAccount) {
        Intent intent = new Intent(context, AccountSetupCheckSettings.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_KEEP_ACCOUNT, keepAccount);
        // The request code is always 1; the caller sees RESULT_OK or RESULT_CANCELED under it.
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        direction = (CheckDirection) getIntent().getSerializableExtra(EXTRA_DIRECTION);
        keepAccount = getIntent().getBooleanExtra(EXTRA_KEEP_ACCOUNT, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        message = new TextView(this);
        // The text view is kept in a field because fail() later replaces this progress text with
        // the reason.
        message.setText(R.string.mx_warning_dialog_in_progress);
        layout.addView(message);
        setContentView(layout);
        // The layout is set before this check, so the screen is never blank; an unknown uuid ends
        // at once with RESULT_CANCELED and no server call.
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        check();
    }

    private void check() {
        // Network work must stay off the UI thread; each call to check() starts a fresh thread
        // with this name.
        new Thread(() -> {
            try {
                if (direction == CheckDirection.INCOMING) {
                    account.getStore().checkSettings();
                } else {
                    Transport transport = Transport.getInstance(account, this);
                    transport.connect();
                    transport.checkSetting(null, null, null, 0L);
                }
                runOnUiThread(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            } catch (AuthenticationFailedException e) {
                // Caught before the general Exception, so a login failure gets the authentication
                // message; a null exception message is shown as an empty string rather than
                // "null".
                runOnUiThread(() -> fail(getString(R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt,
                        e.getMessage() == null ? "" : e.getMessage())));
            } catch (CertificateValidationException e) {
                runOnUiThread(() -> askAboutCertificate(e));
            } catch (Exception e) {
                runOnUiThread(() -> fail(getString(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
                        e.getMessage() == null ? "" : e.getMessage())));
            }
        }, "AccountSetupCheckSettings").start();
    }

    private void askAboutCertificate(CertificateValidationException e) {
        // The dialog needs a live window; if the user left while the thread was running, the
        // result is dropped.
        if (isFinishing()) {
            return;
        }
        // Without a chain there is nothing to accept, so the failure is shown like an ordinary
        // server failure.
        if (e.getCertChain() == null || e.getCertChain().length == 0) {
            fail(getString(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt, String.valueOf(e.getMessage())));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title)
                .setMessage(getString(R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt, String.valueOf(e.getMessage()))
                        + " " + e.getCertChain()[0].getSubjectX500Principal().getName())
                .setPositiveButton(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept, (d, w) -> {
                    try {
                        // Only the leaf certificate, element 0, is stored for this direction; the
                        // whole check then runs again on a new thread with that certificate in
                        // place.
                        account.acceptCertificate(direction, e.getCertChain()[0]);
                        account.setCertificateAccepted(true);
                        check();
                    } catch (CertificateException ce) {
                        fail(ce.getMessage());
                    }
                })
                .setNegativeButton(R.string.mx_mail_cancel_action, (d, w) -> cancel())
                .setCancelable(false)
                .show();
    }

    private void fail(String reason) {
        // Same guard as askAboutCertificate: no dialog is shown on a finishing activity.
        if (isFinishing()) {
            return;
        }
        message.setText(reason);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mx_mail_account_setup_failed_dlg_title)
                .setMessage(reason)
                .setPositiveButton(R.string.mx_ok, (d, w) -> cancel())
                .setCancelable(false)
                .show();
    }

    /**
     * Ends the check as failed; an account that was only being set up is dropped unless it is
     * to be kept.
     */
    private void cancel() {
        // Only an incoming check on an account that isn't to be kept can delete it, and only when
        // no stored account has its uuid, so an account that is already stored is never deleted
        // here.
        if (!keepAccount && direction == CheckDirection.INCOMING) {
            boolean saved = false;
            for (Account a : AccountManager.getInstance(this).getAccounts()) {
                saved |= a.getUuid().equals(account.getUuid());
            }
            if (!saved) {
                AccountManager.getInstance(this).deleteAccount(account);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
