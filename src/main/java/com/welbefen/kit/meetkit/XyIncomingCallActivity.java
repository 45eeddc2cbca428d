/*
 * Shows an incoming conference call, built from the launching intent's extras. It rings or
 * vibrates according to the ringer mode, and closes itself after 60 one-second ticks, on a
 * ring-off broadcast from someone else, or when the user refuses. onCreate runs in a fixed order:
 * user check, call info, tick timer, ringing, then the ring-off receiver. Answering logs into the
 * video SDK and then asks for camera and microphone permissions through
 * IncomingCallPermissionListener; CallResponseListener later calls sendAcceptReceipt and endCall
 * on this activity. onDestroy deletes the meeting record and stops the ticks and the receiver.
 */
package com.welbefen.kit.meetkit;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * 视频会议来电呼入界面
 */
public class XyIncomingCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private meeting fields, read by CallResponseListener in the same package through the
     * permission listener's activity.
     */
    String creatorName;
    /* 推送过程中，必须要有的会议信息 开始 */
    String meetingId;

    String meetingRoomName;

    String conversationId;

    int creatorId;

    String password;
    /* 推送过程中，必须要有的会议信息 结束 */

    /**
     * 当前会话
     */
    private Conversation conversation;
    /**
     * 0 selects the video tip text and any other value the voice tip; CallResponseListener treats
     * only 1 as voice.
     */
    int pushType;

    /**
     * Starts at 0, so the first answer tap always passes the 1500 ms filter.
     */
    private long lastClickTime = 0;

    /* 震动控件 */
    private Vibrator vibrator;
    /**
     * Kept for the ring-off receiver, which compares this user's id with the broadcast's
     * creatorID.
     */
    private MXCurrentUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.activity_video_call_receive);
        // Lets the ringing screen wake the display, show over the lock screen and keep the screen
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a current user the screen closes; the timer, ringing and receiver are never
        // started. The ring-off receiver reads currentUser, so registration must stay after this
        // check.
        currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            finish();
            return;
        }
        loadCallInfo();
        startTimeoutTimer();
        playWaitingMusic();
        registerRingOffReceiver();
    }

    private void loadCallInfo() {
        TextView tvCallReceiveName = (TextView) findViewById(R.id.tv_call_receive_name);
        TextView tvCallReceiveTip = (TextView) findViewById(R.id.tv_call_receive_tip);
        ImageView ivActivityCallReceiveAnswer = (ImageView) findViewById(R.id.iv_activity_call_receive_answer);
        ImageView ivActivityCallReceiveCallRefuse = (ImageView) findViewById(R.id.iv_activity_call_receive_call_refuse);
        ImageView ivActivityCallReceiveAvatar = (ImageView) findViewById(R.id.iv_activity_call_receive_avatar);


        ivActivityCallReceiveAnswer.setOnClickListener(this);
        ivActivityCallReceiveCallRefuse.setOnClickListener(this);
        // 接收推送消息
        Intent intent = getIntent();
        intent.getIntExtra("pushTime", 0);
        conversationId = intent.getStringExtra("conversationId");
        creatorId = intent.getIntExtra("creatorID", 0);
        creatorName = intent.getStringExtra("creatorName");
        meetingId = intent.getStringExtra("meetingID");
        String creatorAvatarUrl = intent.getStringExtra("creatorAvatarUrl");
        meetingRoomName = intent.getStringExtra("meetingRoomName");
        password = intent.getStringExtra("password");
        // A missing pushType extra reads as 0, which is treated as video.
        pushType = intent.getIntExtra("pushType", 0);
        tvCallReceiveName.setText(creatorName);
        final ChatDatabase db = ChatDatabase.getInstance(this);
        // conversationId must be a decimal integer string, or parseInt throws here. refuseCall
        // checks the looked-up conversation for null before sending a refusal.
        conversation = db.getConversationById(Integer.parseInt(conversationId));
        tvCallReceiveTip.setText(getString(pushType == 0 ? R.string.call_receive_text_video : R.string.call_receive_text_voice));

        if (creatorAvatarUrl != null && !"".equals(creatorAvatarUrl)) {
            // A relative avatar path gets the configured server host in front: "/a/1.png" becomes
            // host + "/a/1.png". A value starting with http is used as is.
            if (!creatorAvatarUrl.startsWith("http")) {
                creatorAvatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + creatorAvatarUrl;
            }
            ImageLoader.getInstance().displayImage(creatorAvatarUrl, ivActivityCallReceiveAvatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            ivActivityCallReceiveAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }


    }

    /* ------------------- 计时器服务开始 ----------------------*/
    private int ringSeconds;
    private TimerTask tickTask;
    /**
     * Built during construction on the main thread, so ticks posted from the scheduler thread are
     * handled on the UI thread.
     */
    private final XyIncomingCallActivity.CallTimeoutHandler handler = new XyIncomingCallActivity.CallTimeoutHandler(this);
    /**
     * One worker thread that posts the ticks; it is shut down at timeout and again in onDestroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Counts ticks and closes the screen at the 60th. It holds the activity weakly, so queued
     * ticks do not keep a destroyed activity alive.
     */
    private static class CallTimeoutHandler extends Handler {
        private final WeakReference<XyIncomingCallActivity> activityRef;

        private CallTimeoutHandler(XyIncomingCallActivity activity) {
            activityRef = new WeakReference<XyIncomingCallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XyIncomingCallActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 1002 is the tick message posted by startTimeoutTimer.
            if (msg.what == 1002) {
                activity.ringSeconds++;
                // The first tick comes at 100 ms and then one each second, so the 60th arrives at
                // about 100 + 59 × 1000 = 59100 ms. It stops ringing and vibration and finishes
                // without sending any receipt.
                if (activity.ringSeconds == 60) {
                    MXLog.log("mxvideo", "[XyIncomingCallActivity] [checkTimeOut] reached time out {}", activity.ringSeconds);
                    activity.scheduler.shutdown();
                    MXLog.log("mxvideo", "------ XyVideo Call Over ------");
                    activity.stopService(new Intent(activity, WaitingBellService.class));
                    if (activity.vibrator != null && activity.vibrator.hasVibrator()) {
                        activity.vibrator.cancel();
                    }
                    activity.finish();
                }

            }

        }
    }

    private void startTimeoutTimer() {
        tickTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1002);
            }
        };
        // The TimerTask runs here only as a Runnable, so cancelling it does not stop the executor;
        // shutting down the scheduler is what ends the ticks.
        scheduler.scheduleAtFixedRate(tickTask, 100, 1000, TimeUnit.MILLISECONDS);
    }
    /* ------------------- 计时器服务结束 ----------------------*/

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_activity_call_receive_answer) {
            answerCall();
        } else if (v.getId() == R.id.iv_activity_call_receive_call_refuse) {
            refuseCall();
        }
    }

    /**
     * 接听方，同意开始视频通话
     * 登录后检查权限并呼叫，成功后发送视频通话接听回执
     * 跳转到视频通话页面
     */
    private void answerCall() {

        // 快速点击过滤
        if (System.currentTimeMillis() - lastClickTime <= 1500) {
            return;
        }
        // Recorded before the login starts, so repeat taps are also dropped while login is
        // pending. A tap 1000 ms later returns early; one 1600 ms later goes through.
        lastClickTime = System.currentTimeMillis();
        // With no cached account or identity the tap does nothing and the screen keeps ringing.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null)
            return;

        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        String username = userAccount.getCurrentIdentity().getName();
        String account = userAccount.getCurrentIdentity().getExt1();
        // Logs in with the identity's name and ext1 value. Only onSuccess moves on toward the
        // call; a failure leaves the screen ringing.
        NemoSDK.getInstance().loginExternalAccount(username, account, new ConnectNemoCallback() {
            @Override
            public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {
                MXLog.log("mxvideo", "[XyIncomingCallActivity] [ivAnswerOnClickListener]  resp:{}", loginResponseData.getCallNumber());
            }

            // isLoginOtherDevice is ignored; any success goes on to the permission check with the
            // caller's name.
            @Override
            public void onSuccess(LoginResponseData loginResponseData, boolean isLoginOtherDevice) {
                //判断权限
                checkPermissionAndCall(XyIncomingCallActivity.this, creatorName);
            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
    }

    /**
     * 接听方，拒绝视频通话
     * 单聊时发送视频通话拒绝回执
     * 停止铃声服务和震动
     */
    private void refuseCall() {
        MXLog.log("mxvideo", "[XyIncomingCallActivity][ivRefuseOnClickListener] refuse this call");
        // With no current user a refuse tap does nothing and ringing continues.
        if (MXAPI.getInstance(this).currentUser() == null)
            return;
        MXLog.log("mxvideo", "------ XyVideo Call Over ------");
        // Only a one-to-one conversation that was found gets a refusal receipt (type 3). Group
        // calls and unknown conversations just stop ringing locally.
        if (conversation != null && !conversation.isMultiUser()) {
            CallPushSender sender = new CallPushSender();
            // The send is asynchronous and its callbacks only log, so the screen finishes without
            // waiting for the result.
            sender.sendCallPush(this, true, meetingId, meetingRoomName, password, conversation, null, 3, creatorId, creatorName, new MXRequestCallBack(this) {
                @Override
                public void onFailure(MXError error) {
                    MXLog.log("mxvideo", "[XyIncomingCallActivity][ivRefuseOnClickListener] send outgoing call push failed! {} ", error.getMessage());
                }

                @Override
                public void onSuccess(String result) {
                    MXLog.log("mxvideo", "[XyIncomingCallActivity][ivRefuseOnClickListener] send outgoing call push succeed!");
                }
            });
        }

        stopService(new Intent(this, WaitingBellService.class));
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        finish();
    }

    @Override
    public void onDestroy() {

        // Runs on every exit: timeout, refuse, answer and ring-off. It removes the stored meeting
        // record for this conversation; conversationId is null only when onCreate returned early.
        if (conversationId != null) {
            XYVideoHelper.getInstance().deleteMeetingRecord(Integer.parseInt(conversationId));
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        // Still null when onCreate finished before registering, so unregistering is skipped then.
        if (ringOffReceiver != null) {
            unregisterReceiver(ringOffReceiver);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never dismisses the ringing screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // do nothing
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /* ------------------启动铃声服务 begin------------------ */
    private void playWaitingMusic() {
        // Silent mode neither rings nor vibrates. The vibrator stays null, so the later cancel
        // checks skip it.
        if (WindowUtils.getSystemRingMode(this) == AudioManager.RINGER_MODE_SILENT) {
            /* 处于 静音模式 */
            MXLog.log("mxvideo", "[XyIncomingCallActivity][playWaitingMusic] silent mode,not ring");

        } else if (WindowUtils.getSystemRingMode(this) == AudioManager.RINGER_MODE_VIBRATE) {
            MXLog.log("mxvideo", "[XyIncomingCallActivity][playWaitingMusic] vibrate mode, shake but not ring");
            /* 处于 震动模式 */
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Waits 1 s, vibrates 2 s, pauses 1 s, vibrates 2 s. Repeat index 0 loops this
                // until cancel() is called.
                vibrator.vibrate(new long[]{1000, 2000, 1000, 2000}, 0);
            }
        } else {
            /* 处于 普通模式正常振铃界面 */
            startService(new Intent(this, WaitingBellService.class));
        }
    }
    /* ------------------启动铃声服务 end------------------ */

    /* ------------------接听回执发送 begin------------------ */
    final void sendAcceptReceipt(final String meetingId, final String password) {
        // Type 2 accept receipt, sent for both single and group conversations with the
        // conversation found in loadCallInfo. CallResponseListener calls it before opening the
        // call screen.
        CallPushSender sender = new CallPushSender();
        sender.sendCallPush(XyIncomingCallActivity.this, true, meetingId, meetingRoomName, password, conversation, null, 2, creatorId, creatorName, new MXRequestCallBack(XyIncomingCallActivity.this) {
            @Override
            public void onFailure(MXError error) {
                MXLog.log("mxvideo", "[XyIncomingCallActivity][sendAcceptReceipt] send outgoing call push failed! {} ", error.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                MXLog.log("mxvideo", "[XyIncomingCallActivity][sendAcceptReceipt] send outgoing call push succeed!");
            }
        });
    }
    /* ------------------接听回执发送 end------------------ */

    /* -------------------挂断对方的广播接收器 begin---------------------- */
    private BroadcastReceiver ringOffReceiver;

    /**
     * Shared stop path for CallResponseListener after answering and for the ring-off receiver. The
     * null check on the vibrator lets it run in every ringer mode.
     */
    final void endCall() {
        stopService(new Intent(XyIncomingCallActivity.this, WaitingBellService.class));
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        finish();
    }

    private void registerRingOffReceiver() {
        ringOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("video_mode_ring_off".equals(intent.getAction())) {
                    String creatorId = intent.getStringExtra("creatorID");
                    String uid = Integer.toString(currentUser.getId());
                    // A ring-off carrying this user's own id is ignored; any other, including one
                    // with no creatorID, ends ringing. For user 42, an extra "42" keeps ringing,
                    // while "7" closes the screen.
                    if (!TextUtils.isEmpty(creatorId) && creatorId.equals(uid)) {
                        // do nothing
                    } else {
                        endCall();
                    }

                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("video_mode_ring_off");
        // Only senders holding the app signature permission can deliver this broadcast.
        registerReceiver(ringOffReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }
    /* -------------------挂断对方的广播接收器 end------------------------ */
    private void checkPermissionAndCall(Activity activity, String name) {
        PermissionRequest permissionRequest = new PermissionRequest(activity);
        String[] cameraAndAudio = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // The outcome goes to IncomingCallPermissionListener, which receives this activity, the
        // caller's name and the activity argument.
        permissionRequest.requestPermissions(cameraAndAudio, new IncomingCallPermissionListener(this, name, activity));
    }

}
