/*
 * Shows the screen a phone user sees while the same account is also signed in on a desktop or web
 * client. From it the user can sign that other side out, toggle whether the phone stays silent
 * during desktop sign-in, or open the file helper app. onCreate creates the ConversationService
 * and builds the views, and clicks route through onClick to dialogs whose confirm buttons call the
 * service. Shared state is the PCOnlineStatus cached per account id in CacheManager: labels, the
 * mute flag and the icon are read from it, and successful service calls write it back and notify
 * the chat manager's online-status listener.
 */
package com.welbefen.kit.ui;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.List;

import unnamed.CacheManager;

public class PCLoginStatusActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Computer illustration whose image switches between muted and normal artwork in
     * updateSoundMuteView.
     */
    private ImageView mIvComputer;
    /**
     * Mute icon; its selected state picks the tinted drawable from the state list built in
     * initView.
     */
    private ImageView mIvSoundMuteIcon;
    /**
     * Created in onCreate; the dialog buttons use it for the logout and mute requests.
     */
    private ConversationService service;

    /**
     * Confirms, then signs the other client out. Connectivity is checked first so no dialog
     * appears while offline, and only the positive button sends the request.
     */
    private void exitPCLogin() {

        if(!KitCommonUtils.isNetworkAvailable(PCLoginStatusActivity.this)){
            KitCommonUtils.showToast(PCLoginStatusActivity.this,getString(R.string.mx_toast_network_unavaliable_pls_try_later),0);
            return;
        }

        MXDialog.Builder builder = new MXDialog.Builder(PCLoginStatusActivity.this);
        // The same format string gets the side name and the app name in opposite order depending
        // on language: Chinese gets the side name first, other languages get the app name first.
        if(MXAPI.getInstance(this).isChinaLanguage(PCLoginStatusActivity.this)){
            builder.setMessage(String.format(getString(R.string.mx_pc_login_status_dialog_exit), getOtherLoginSideName(), ResourceUtils.getAppName(PCLoginStatusActivity.this)));
        }else{
            builder.setMessage(String.format(getString(R.string.mx_pc_login_status_dialog_exit),ResourceUtils.getAppName(PCLoginStatusActivity.this),getOtherLoginSideName()));
        }
        builder.setPositiveButton(R.string.mx_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both overrides call super first, so the base ServiceCallback handling
                        // runs before the local work.
                        service.logoutDesktop(new ServiceCallback(PCLoginStatusActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);
                                // A fresh status with both web and pc offline replaces the cached
                                // one and carries over only the current mute preference, which is
                                // read before the save.
                                PCOnlineStatus onlineStatus = new PCOnlineStatus();
                                onlineStatus.setWeb_online(false);
                                onlineStatus.setPc_online(false);
                                onlineStatus.setMute_if_desktop_login(isMuteIfDesktopLogin());

                                UserAccount account = CacheManager.getInstance().getCurrentUser();
                                // Without a signed-in account nothing is stored and the screen
                                // stays open.
                                if (account == null) {
                                    return;
                                }
                                int userId = account.getAccount_id();
                                CacheManager.getInstance().saveOnlineStatus(onlineStatus, userId);

                                // Passes true, the same value updateSoundMuteView passes when not
                                // muted.
                                MXAPI.getInstance(PCLoginStatusActivity.this).setDesktopLoginStatus(PCLoginStatusActivity.this, userId, true);

                                // The listener is optional; when set, it receives the new status
                                // so notification muting follows it.
                                ChatManager.OnlineStatusChangeListener listener = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
                                if (listener != null) {
                                    listener.muteNewMessageNotification(onlineStatus);
                                }
                                // Closes only after the cache and listener are updated; on failure
                                // the screen stays open.
                                finish();
                            }
                        });
                    }
                });
        builder.setNegativeButton(R.string.mx_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Picks the label for the other signed-in side from the cached status. Returns null when no
     * status is cached and an empty string when neither pc nor web is online. When both are
     * online, pc wins.
     */
    private String getOtherLoginSideName(){
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // With no current user the lookup falls back to id 0.
        int userId = 0;
        if (account != null) {
            userId = account.getAccount_id();

        }
        PCOnlineStatus onlineStatus = CacheManager.getInstance().getOnlineStatus(userId);
        if(onlineStatus == null){
            return null;
        }
        if(onlineStatus.isPc_online()){
            return getString(R.string.mx_pc_login_status_other_login_side_pc);
        }else if(onlineStatus.isWeb_online()){
            return getString(R.string.mx_pc_login_status_other_login_side_web);
        }else{
            return "";
        }
    }

    /**
     * Binds the views, routes all four clickable views to onClick, and fills the texts from the
     * cached status. It needs the layout set by setContentView first.
     */
    private void initView(){
        TextView tvClose = (TextView) findViewById(R.id.tv_mx_activity_pc_login_status_close);
        LinearLayout llSoundMuteView = (LinearLayout) findViewById(R.id.ll_mx_activity_pc_login_status_sound_mute);
        LinearLayout llFileTransfer = (LinearLayout) findViewById(R.id.ll_mx_activity_pc_login_status_file_transfer);
        TextView tvExit = (TextView) findViewById(R.id.tv_activity_pc_login_status_exit);
        mIvComputer = (ImageView) findViewById(R.id.iv_mx_activity_pc_login_computer);
        TextView tvStatusContent = (TextView) findViewById(R.id.tv_mx_activity_pc_login_status_content);
        TextView tvExitTip = (TextView) findViewById(R.id.tv_mx_activity_pc_login_status_content_tip);
        mIvSoundMuteIcon = (ImageView) findViewById(R.id.iv_mx_activity_pc_login_status_icon);

        tvClose.setOnClickListener(this);
        llSoundMuteView.setOnClickListener(this);
        llFileTransfer.setOnClickListener(this);
        tvExit.setOnClickListener(this);

        Drawable normalDrawable = getResources().getDrawable(R.drawable.mx_icon_activity_pc_login_status_phone_mute_normal);
        Drawable pressDrawable = getResources().getDrawable(R.drawable.mx_icon_activity_pc_login_status_phone_mute_selected);
        // Only the selected-state drawable is tinted with the theme color; the normal one keeps
        // its own colors.
        pressDrawable.setColorFilter(ThemeUtils.currentColor(this), PorterDuff.Mode.SRC_IN);
        StateListDrawable pressedDrawable = ThemeUtils.addStateDrawable(PCLoginStatusActivity.this, normalDrawable, pressDrawable, android.R.attr.state_selected);
        mIvSoundMuteIcon.setImageDrawable(pressedDrawable);
        // Each of these three texts formats the side name first and the app name second regardless
        // of language, unlike the exit dialog.
        tvStatusContent.setText(String.format(getString(R.string.mx_pc_login_status_has_logged), getOtherLoginSideName(), ResourceUtils.getAppName(PCLoginStatusActivity.this)));
        tvExitTip.setText(String.format(getString(R.string.mx_pc_login_status_exit_tip), getOtherLoginSideName(), ResourceUtils.getAppName(PCLoginStatusActivity.this)));
        tvExit.setText(String.format(getString(R.string.mx_pc_login_status_exit), getOtherLoginSideName(), ResourceUtils.getAppName(PCLoginStatusActivity.this)));

        // Sets the initial computer image and icon selection from the cached mute flag.
        updateSoundMuteView(isMuteIfDesktopLogin());
    }

    /**
     * Reads the cached mute flag for the current user, or for id 0 when nobody is signed in.
     * Returns false when no status is cached.
     */
    private boolean isMuteIfDesktopLogin() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        int userId = 0;
        if (account != null) {
            userId = account.getAccount_id();
        }
        PCOnlineStatus onlineStatus = CacheManager.getInstance().getOnlineStatus(userId);
        if (onlineStatus == null) {
            return false;
        }
        return onlineStatus.isMute_if_desktop_login();
    }

    /**
     * Flips the cached mute flag, saves it and notifies the listener; for example, cached true
     * becomes false. Without a current user or a cached status it returns early, so the listener
     * is not called.
     */
    private void syncPhoneSoundStatus() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        int userId = account.getAccount_id();
        PCOnlineStatus onlineStatus = CacheManager.getInstance().getOnlineStatus(userId);
        if (onlineStatus == null) {
            return;
        }
        // The negation is taken from the cache just before the save, so two calls in a row restore
        // the original value.
        onlineStatus.setMute_if_desktop_login(!isMuteIfDesktopLogin());
        CacheManager.getInstance().saveOnlineStatus(onlineStatus, userId);

        ChatManager.OnlineStatusChangeListener listener = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
        if (listener != null) {
            listener.muteNewMessageNotification(onlineStatus);
        }
    }

    /**
     * Builds the dialog texts from the current flag: when muted it offers to restore phone
     * notifications, otherwise to stop them.
     */
    private void turnOffNewMessageNotificaiton() {
        MXDialog.Builder builder = new MXDialog.Builder(PCLoginStatusActivity.this);
        String positiveDesc;
        String message;
        if(isMuteIfDesktopLogin()){
            positiveDesc = getString(R.string.mx_pc_login_status_restore_phone_notification);
            message = getString(R.string.mx_pc_login_status_turn_off_phone_notification);
        }else{
            positiveDesc = getString(R.string.mx_pc_login_status_stop_phone_notification);
            message = getString(R.string.mx_pc_login_status_open_phone_notification);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveDesc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests the opposite of the cached flag, e.g. false when currently
                        // muted.
                        service.setMuteIfDesktopLogin(!isMuteIfDesktopLogin(),new ServiceCallback(PCLoginStatusActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);
                                // The view is updated first with the negated cached flag, and
                                // syncPhoneSoundStatus then flips the cache itself. Swapping these
                                // two lines would make the view show the old state, because the
                                // negation would be taken from the already flipped cache.
                                updateSoundMuteView(!isMuteIfDesktopLogin());
                                syncPhoneSoundStatus();
                            }
                        });
                    }
                });
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Swaps the computer image and icon selection, and records the desktop login status as the
     * inverse of the mute flag: muted passes false, unmuted passes true. Returns before touching
     * the views when no user is signed in.
     */
    private void updateSoundMuteView(boolean isCurrentSoundMute){
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        int userId = account.getAccount_id();
        if(isCurrentSoundMute){
            mIvComputer.setImageResource(R.drawable.mx_bg_activity_pc_login_status_computer_sound_mute);
            mIvSoundMuteIcon.setSelected(true);
            MXAPI.getInstance(this).setDesktopLoginStatus(this, userId,false);
        }else{
            mIvComputer.setImageResource(R.drawable.mx_bg_activity_pc_login_status_computer);
            mIvSoundMuteIcon.setSelected(false);
            MXAPI.getInstance(this).setDesktopLoginStatus(this, userId,true);
        }

    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; views with other ids are ignored.
        if(v.getId() == R.id.tv_mx_activity_pc_login_status_close){//close
            finish();
        }else if(v.getId() == R.id.tv_activity_pc_login_status_exit){//exit pc login
            exitPCLogin();
        }else if(v.getId() == R.id.ll_mx_activity_pc_login_status_sound_mute){//turn off new message notification
            turnOffNewMessageNotificaiton();
        }else if(v.getId() == R.id.ll_mx_activity_pc_login_status_file_transfer){//file transfer
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null) {
                return;
            }
            // The app list is loaded for the account's current identity.
            int identityId = account.getCurrentIdentity().getId();

            List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(this, identityId);
            // A null or empty list returns silently, without the not-installed toast.
            if (appInfoList == null || appInfoList.size() <= 0) {
                return;
            }

            boolean hasFileAppInstalled = false;
            for (AppInfo app : appInfoList) {
                // Stops at the first app whose id is "file_helper", launches it with no extra
                // arguments and closes this screen.
                if (app.getApp_id().equals("file_helper")) {
                    hasFileAppInstalled = true;
                    AppCenterController.getInstance().launch(this, app ,null, null, null);
                    finish();
                    break;
                }
            }
            // The toast appears only when the list had apps but none matched.
            if (!hasFileAppInstalled) {
                KitCommonUtils.showToast(this, getString(R.string.mx_js_common_error_not_install), 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_activity_pc_login_status);
        // Assigned before initView, so the service exists by the time any click handler can run.
        service = new ConversationService();
        initView();
    }
}
