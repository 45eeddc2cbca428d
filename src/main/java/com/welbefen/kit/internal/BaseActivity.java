/*
 * Adds two behaviours to every screen that extends it. finish() first hides the soft keyboard when
 * a view has focus. startActivity() intercepts VIEW intents that lack CATEGORY_BROWSABLE, and all
 * SENDTO intents, and routes them by what their data string contains: mailto links go to the
 * in-app composer or the system, tel/sms/geo/market/content/data links go straight through, file
 * links go through only when something can open them, and anything else opens in MXWebActivity. An
 * extra named "direct" set to true skips this routing.
 */
package com.welbefen.kit.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

public class BaseActivity extends RootActivity {
    @Override
    public void finish() {

        // Without a focused view there is no window token to hide the keyboard from, so the step
        // is skipped; the 0 passes no HIDE_* flags.
        if (getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }

        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        if (null != intent.getAction() && (("android.intent.action.VIEW".equals
                (intent.getAction()) && (intent.getCategories() == null || !intent
                .getCategories().contains(Intent.CATEGORY_BROWSABLE))) || Intent.ACTION_SENDTO.equals
                (intent.getAction()))) {
            if (intent.getBooleanExtra("direct", false)) {
                super.startActivity(intent);
                return;
            }
            // Null or empty data, and smsto: links, pass through unchanged in the matching else.
            final String dataString = intent.getDataString();
            if (!TextUtils.isEmpty(dataString) && !dataString.startsWith("smsto:")) {
                // Resolved once with no flags. Only the mailto and file branches read it, and null
                // means no installed activity can handle the intent.
                final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
                if (dataString.indexOf("mailto:") != -1) {
                    // When nothing resolves, only a toast is shown and the intent is dropped.
                    if (resolveInfo == null) {
                        KitCommonUtils.showToast(this, getString(R.string.mx_toast_please_install_mail_app), Toast
                                .LENGTH_SHORT);

                    }
                    else {
                        if (FeatureChecker.getInstance(this).isMailEnabled() && (MXMail.isMailAppEnable(this))) {
                            Account[] accounts = AccountManager.getInstance(this).getAccounts();
                            // With exactly one account, the same intent keeps its action, data and
                            // extras, is made explicit and goes to MessageCompose. With null or
                            // zero accounts neither branch runs and nothing is started.
                            if (null != accounts && accounts.length == 1) {
                                intent.setClass(this, MessageCompose.class);
                                super.startActivity(intent);
                            }
                            else if (null != accounts && accounts.length > 1) {
                                // accountNames follows the order of accounts, so the dialog's
                                // which index picks the matching e-mail address.
                                final String[] accountNames = new String[accounts.length];
                                for (int i = 0; i < accounts.length; i++) {
                                    accountNames[i] = accounts[i].getEmail();
                                }
                                new MXDialog.Builder(this).setTitle(getString(R.string.mx_mail_select_out_box)).setItems(accountNames, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String account = accountNames[which];
                                        Uri uri = Uri.parse(dataString);
                                        // A new SENDTO intent is built from the data string alone,
                                        // so extras of the original intent are not carried over.
                                        // The chosen address goes in "extra_new_message_from".
                                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                        i.putExtra("extra_new_message_from", account);
                                        i.setClass(BaseActivity.this, MessageCompose.class);
                                        // Calling the superclass directly skips this override;
                                        // going through it would catch the new SENDTO intent again
                                        // and reopen the chooser.
                                        BaseActivity.super.startActivity(i);
                                    }
                                }).show();
                            }
                        }
                        else {
                            MXMail.setMailAppUnable(this, false);
                            super.startActivity(intent);
                        }


                    }
                }
                else if (dataString.indexOf("tel:") != -1 || dataString.indexOf("sms:") != -1 ||
                        dataString.indexOf("geo:") != -1 || dataString.indexOf("market:") != -1 || dataString
                        .indexOf("content:") != -1 || dataString.indexOf("data:") != -1) {
                    // These schemes go to the system unchanged, without the resolve check used for
                    // mailto and file links.
                    super.startActivity(intent);
                }
                else if (dataString.indexOf("file://") != -1) {
                    if (resolveInfo == null) {
                        KitCommonUtils.showToast(this, getString(R.string.mx_toast_can_not_open_this_file), Toast
                                .LENGTH_SHORT);
                    }
                    else {
                        super.startActivity(intent);
                    }
                }
                else {
                    // Any other data, such as an http link, opens in MXWebActivity with the URL
                    // under "MXKIT_WEB_LAUNCH_URL". The new intent has no action, so when it
                    // passes through this override again it reaches the last else and is started
                    // directly.
                    Intent launchIntent = new Intent(this, MXWebActivity.class);
                    launchIntent.putExtra("MXKIT_WEB_LAUNCH_URL", dataString);
                    this.startActivity(launchIntent);
                }
            }
            else {
                super.startActivity(intent);
            }
        }
        else {
            super.startActivity(intent);
        }
    }

}
