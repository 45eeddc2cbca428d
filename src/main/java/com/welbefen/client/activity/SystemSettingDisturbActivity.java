/*
 * Lets the user pick one of three do-not-disturb modes (all day, night, none), saves the choice in
 * AccountStore under the login name and sends it to the server through MXAPI.disturbSet. The local
 * store and the server number the modes differently. Locally none is 0, night is 1 and all day is
 * 2, while the server receives none as 0, all day as 1 and night as 2, so each click handler
 * stores one code and sends the other. onCreate does the setup: it resolves loginName, binds the
 * views and listeners, and draws the stored choice. It then offers to resend the stored mode when
 * AccountStore reports a sync pending.
 */
package com.welbefen.client.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AccountStore;

public class SystemSettingDisturbActivity extends RootActivity {
    /**
     * The three rows are the click targets, and each one selects its mode.
     */
    private LinearLayout allDayLayout = null;

    private LinearLayout nightLayout = null;

    private LinearLayout noneLayout = null;

    /**
     * The check TextViews show their state only through a right-hand compound drawable, either
     * selected or normal.
     */
    private TextView allDayCheck = null;

    private TextView nightCheck = null;

    private TextView noneCheck = null;

    private ImageButton leftButton = null;

    /**
     * This is the key for every AccountStore read and write, and it stays "" when MXAPI has no
     * current user.
     */
    private String loginName = "";

    /**
     * Maps the locally stored disturb state to the mode sent to the server.
     */
    private int getDisturbMode() {
        int state = AccountStore.getDisturbState(this, loginName); // 0 mean none;//1 mean night;//2 mean all day
        // The cases swap the middle codes: stored 1 (night) returns 2 and stored 2 (all day)
        // returns 1. Any other stored value also returns 2, the server's night mode.
        switch(state) {
            case 0:
                return 0;// none
            case 1:
                return 2; // night
            case 2:
                return 1; // all day
            default:
                return 2; // night
        }
    }

    private void showSyncDisturbStateDialog() {

        // Unless AccountStore flags a pending sync for this login, no dialog is shown and nothing
        // is sent.
        boolean isSync = AccountStore.isDisturbSyncPending(this, loginName);
        if (isSync == false) {
            MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] disturb setting already snyc and return!");
            return; // maybe it is already sync;
        }

        MXDialog.Builder bulider = new MXDialog.Builder(this);
        bulider.setMessage(getResources().getString(R.string.mx_settting_notification_disturb_new_message));
        bulider.setPositiveButton(this.getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored state is read when OK is pressed, so a stored night (1) goes to the
                // server as 2.
                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(getDisturbMode(), new MXRequestCallBack(SystemSettingDisturbActivity.this) {

                    @Override
                    public void onFailure(MXError error) {
                        // A failure is only logged, and the stored sync flag is left as it was.
                        MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] sync local disturb settting succeed to server failed!");
                    }

                    @Override
                    public void onSuccess(String accessToken) {
                        MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] sync local disturb settting to server succeed!");
                        // Only after the server confirms does this pass false to setDisturbSynced
                        // and show the sync result toast.
                        AccountStore.setDisturbSynced(SystemSettingDisturbActivity.this, loginName, false);
                        Toast.makeText(SystemSettingDisturbActivity.this, SystemSettingDisturbActivity.this.getResources().getString(R.string.mx_settting_notification_disturb_sync_result), Toast.LENGTH_LONG).show();
                    }
                });

                // The dialog closes right after the request is issued and does not wait for the
                // reply, which arrives later in the callback.
                dialog.dismiss();
            }

        });

        bulider.create();
        // The dialog is not cancelable and only has a positive button, so the only way out is OK,
        // and OK always sends the request.
        bulider.setCancelable(false);
        bulider.show();

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_message_disturb);

        // If there is no current user, loginName keeps its "" default.
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user != null) {
            loginName = user.getLoginName();
        }

        TextView topBarTitle = (TextView) findViewById(R.id.title_name);
        topBarTitle.setText(R.string.setting_message_disturb);

        allDayLayout = (LinearLayout) this.findViewById(R.id.disturb_all_day);
        nightLayout = (LinearLayout) this.findViewById(R.id.disturb_night);
        noneLayout = (LinearLayout) this.findViewById(R.id.disturb_none);
        allDayCheck = (TextView) this.findViewById(R.id.disturb_all_day_check);
        nightCheck = (TextView) this.findViewById(R.id.disturb_night_check);
        noneCheck = (TextView) this.findViewById(R.id.disturb_none_check);
        leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allDayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row handler follows the same order: tick its own row, clear the other two,
                // write the local code, then send the server code. The local write comes before
                // the request, so the stored choice changes even when the request fails.
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);

                // All day is stored locally as 2 but sent as 1, which matches getDisturbMode.
                AccountStore.setDisturbState(SystemSettingDisturbActivity.this, loginName, 2);
                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(1, new MXRequestCallBack(SystemSettingDisturbActivity.this) {

                    @Override
                    public void onFailure(MXError error) {
                        // Failures go to the base MXRequestCallBack, and success needs no further
                        // action here.
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String accessToken) {

                    }
                });
            }
        });

        nightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);

                // Night is stored locally as 1 but sent as 2.
                AccountStore.setDisturbState(SystemSettingDisturbActivity.this, loginName, 1);
                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(2, new MXRequestCallBack(SystemSettingDisturbActivity.this) {

                    @Override
                    public void onFailure(MXError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String accessToken) {

                    }
                });
            }
        });

        noneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);

                // None uses 0 both locally and on the server.
                AccountStore.setDisturbState(SystemSettingDisturbActivity.this, loginName, 0);
                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(0, new MXRequestCallBack(SystemSettingDisturbActivity.this) {

                    @Override
                    public void onFailure(MXError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String accessToken) {

                    }
                });
            }
        });

        int state = AccountStore.getDisturbState(this, loginName); // 0 mean none;//1 mean night;//2 mean all day
        // This redraws the stored choice. For a value outside 0 to 2, the default branch leaves
        // the checks as the layout first drew them.
        switch(state) {
            case 0:// none

                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);

                break;
            case 1: // night
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);

                break;
            case 2: // all day
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_selected, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_normal, 0);

                break;
            default:
                break;
        }

        // prompt new disturb state setting.
        this.showSyncDisturbStateDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. The method returns false for every key, back included, so the
        // event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return false;
    }
}
