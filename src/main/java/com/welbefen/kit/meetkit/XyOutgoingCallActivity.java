/*
 * Shows the caller's ringing screen while an outgoing video or voice call waits to be answered.
 * After confirming a signed-in user, onCreate does five things in order: it fills the screen from
 * the stored conversation, starts a one-second tick, requests a temporary meeting room, plays a
 * ring or vibration, and listens for ring-off and accept broadcasts. The call ends through the
 * refuse button, the sixtieth tick or a matching broadcast. Each of these stops the bell service,
 * cancels vibration and finishes. onDestroy then releases the scheduler and the receiver.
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

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class XyOutgoingCallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created during activity construction on the main thread, so its messages are handled there;
     * the scheduler thread only posts to it.
     */
    private final TimeoutHandler           timeoutHandler  = new TimeoutHandler(this);
    /**
     * Single thread that drives the timeout tick; shut down by the sixtieth tick and by onDestroy.
     */
    private final ScheduledExecutorService scheduler       = Executors.newScheduledThreadPool(1);
    /**
     * Set once in onCreate; later steps read it without a null check because onCreate finishes
     * early when it is null.
     */
    MXCurrentUser            currentUser;
    /**
     * meeting id for network conference
     */
    String                   meetingNumber;
    /**
     * meeting password for network
     */
    private       String                   meetingPassword;
    /**
     * Counts timeout ticks; changed only by TimeoutHandler on the main thread.
     */
    private       int                      tickCount       = 0;
    private String currentUserName;
    private String conversationId;
    Conversation conversation;
    /**
     * Read from the intent in initInvitedView: 0 selects the video tip text, and the
     * accept-receipt handler treats 1 as a video account.
     */
    int               pushType;
    private BroadcastReceiver videoActionReceiver;
    private Vibrator          vibrator;
    private TimerTask         timeoutTask;

    /**
     * Asks for camera and microphone access with dialogActivity as host; the PermissionCallback
     * dials once access is granted, and callType is stored as that callback's pushType.
     */
    final void requestCallPermissions(Activity dialogActivity, String roomName, String meetingNumber, String password, String accountName, int callType) {
        PermissionCallback callback = new PermissionCallback(this, meetingNumber, password, dialogActivity, roomName, callType, accountName);
        PermissionRequest request = new PermissionRequest(dialogActivity);
        String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        request.requestPermissions(permissions, callback);
    }

    /**
     * Same teardown as refuseCall and the timeout branch, minus the cancel message: stop the bell
     * service, cancel any vibration, then finish so onDestroy releases the scheduler and receiver.
     */
    private void dismissCall() {
        Intent intent = new Intent(XyOutgoingCallActivity.this, WaitingBellService.class);
        stopService(intent);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        finish();
    }

    private void initInvitedView() {
        TextView name = (TextView) findViewById(R.id.tv_invited_name);
        TextView tip = (TextView) findViewById(R.id.tv_invited_tip);
        ImageView refuse = (ImageView) findViewById(R.id.iv_activity_invited_call_refuse);
        final ImageView avatar = (ImageView) findViewById(R.id.iv_activity_invited_avatar);
        refuse.setOnClickListener(this);
        conversationId = getIntent().getStringExtra("conversationId");
        pushType = getIntent().getIntExtra("pushType", 0);
        currentUserName = currentUser.getName();
        // conversationId must be a decimal integer string; parseInt throws NumberFormatException
        // otherwise.
        conversation = ChatDatabase.getInstance(this).getConversation(Integer.parseInt(conversationId));
        // When the conversation is not stored locally, the name, tip and avatar stay as the layout
        // defines them and no detail request is made; the timer, call and ring still start
        // afterwards.
        if (conversation == null) {
            return;
        }
        name.setText(conversation.getInterlocutor_user_name());
        String callTip = pushType == 0 ? getString(R.string.call_receive_text_video) : getString(R.string.call_receive_text_voice);
        tip.setText(String.format(callTip, currentUserName));
        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        int user_id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        PersonInfoService personInfoService = new PersonInfoService();
        // interlocutor_user_ids is parsed as a single integer, so this path expects a one-to-one
        // conversation.
        personInfoService
                .getPersonDetail(Integer.parseInt(conversation.getInterlocutor_user_ids()),
                        user_id, new ServiceCallback(this) {

                            @Override
                            public void success(Object returnValue) {
                                super.success(returnValue);
                                WBPersonExtension personInfo = (WBPersonExtension) returnValue;
                                String avatarUrl = personInfo.getAvatar_url();
                                if (avatarUrl == null || "".equals(avatarUrl)) {
                                    avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                                }
                                else {
                                    // A relative path such as /a.png is prefixed with the
                                    // configured server host; values starting with http are used
                                    // unchanged.
                                    if (!avatarUrl.startsWith("http")) {
                                        avatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarUrl;
                                    }
                                    ImageLoader.getInstance().displayImage(avatarUrl, avatar, PushConfig.USER_AVATAR_OPTIONS);
                                }
                            }
                        });
    }

    /**
     * Startup thread timer for call time out logic
     */
    private void startTimeoutTimer() {
        // First tick after 100 ms, then every 1000 ms at a fixed rate, so the sixtieth tick lands
        // near 100 + 59 × 1000 = 59100 ms.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Only posts a message; the counting and the teardown run in TimeoutHandler on the
                // main thread.
                timeoutHandler.sendEmptyMessage(1002);
            }
        };
        scheduler.scheduleAtFixedRate(timeoutTask, 100L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Handler for the refuse button: tells the other side the call is cancelled, then tears down
     * like dismissCall.
     */
    private void refuseCall() {
        MXLog.log("mxvideo", "[XyOutgoingCallActivity][ivRefuseOnClickListener] refuse this call");
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user == null) {
            return;
        }
        MXLog.log("mxvideo", "------ XyVideo Call Over ------");
        String meetingName = String.format(getResources().getString(R.string.call_xycall_meeting_subject), user.getName());
        // Only one-to-one conversations get a direct push here; multi-user conversations receive
        // only the shared meeting message below.
        if (conversation != null && !conversation.isMultiUser()) {
            new CallPushSender().sendCallPush(this, false, meetingNumber, meetingName, meetingPassword, conversation, null, 3, user.getId(), currentUserName, new MXRequestCallBack(this) {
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
        // Posts the cancel state into the conversation using meetingNumber, which is null until
        // TempRoomCallback has stored the room number.
        XYVideoHelper.getInstance()
                .shareMeetingMsgAsync(this, meetingNumber, conversationId, meetingName, meetingPassword, getString(R.string.mx_xy_video_meeting_state_cancel), pushType);
        Intent intent = new Intent(XyOutgoingCallActivity.this, WaitingBellService.class);
        stopService(intent);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        finish();
    }

    private void playWaitingRing() {
        //静音模式
        if (WindowUtils.getSystemRingMode(this) == AudioManager.RINGER_MODE_SILENT) {
            MXLog.log("mxvideo", "[XyOutgoingCallActivity][playWaitingMusic] silent mode,not ring");
            return;
        }
        //震动模式
        if (WindowUtils.getSystemRingMode(this) == AudioManager.RINGER_MODE_VIBRATE) {
            MXLog.log("mxvideo", "[XyOutgoingCallActivity][playWaitingMusic] vibrate mode, shake but not ring");
            long[] pattern = { 1000, 2000, 1000, 2000 };   // 停止 开启 停止 开启
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(pattern, 0);
            }
        }
        else {
            //正常模式，播放等待铃声
            Intent intent = new Intent(XyOutgoingCallActivity.this, WaitingBellService.class);
            // Stopped with stopService by dismissCall, refuseCall and the timeout branch.
            startService(intent);
        }
    }

    /**
     * The password is the first six characters of a random UUID string, which are always hex
     * digits, for example 3f9a0c. TempRoomCallback gets this activity twice: once to receive
     * meetingNumber, once as its Context.
     */
    private void startCall() {
        String meetingRoomName = String.format(getResources().getString(R.string.call_xycall_meeting_subject), currentUser.getName());
        String meetingPassword = UUID.randomUUID().toString().substring(0, 6);
        MXLog.log("mxvideo", "[XYVideo][startCall] meetingRoomName {} and password {} ", meetingRoomName, meetingPassword);
        new CallPushSender().createTempMeetingRoom(meetingRoomName, meetingPassword, 2, XYVideoHelper.getInstance().getMeetingCallType(pushType), new TempRoomCallback(this, this, meetingRoomName, meetingPassword));
    }

    /**
     * Starts the ringing screen; conversationId must parse as an int, and pushType 0 gives the
     * video tip text.
     */
    public static void launch(Context context, String conversationId, String meetingName, int pushType) {
        Intent intent = new Intent(context, XyOutgoingCallActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("meetingName", meetingName);
        intent.putExtra("pushType", pushType);
        context.startActivity(intent);
    }

    /**
     * Listens for the other side ending or accepting the call. Each handled action ends at
     * dismissCall unless one of the early returns is taken.
     */
    private void registerVideoReceiver() {
        videoActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("video_mode_ring_off".equals(intent.getAction())) {
                    String creatorId = intent.getStringExtra("creatorID");
                    String meetingRoomName = intent.getStringExtra("meetingRoomName");
                    String userId = Integer.toString(currentUser.getId());
                    if (!TextUtils.isEmpty(creatorId) && creatorId.equals(userId)) {// 正常情况下取消会议给其他人，自己会通知自己，这里就是用来过滤掉这条逻辑，直接忽略掉这个广播
                        return;
                    }
                    else {
                        // Someone else ended the meeting: post the end state, then fall through to
                        // dismissCall.
                        XYVideoHelper.getInstance()
                                .shareMeetingMsgAsync(context, meetingNumber, conversationId, meetingRoomName, meetingPassword, getString(R.string.mx_xy_video_meeting_state_end), pushType);
                    }
                }
                else if ("video_mode_accept_receipt".equals(intent.getAction())) {
                    // Compares meetingId with this call's meetingNumber, so an accept receipt for
                    // any other meeting is logged and the screen keeps ringing.
                    boolean isVideoAccount = pushType == 1;
                    String meetingId = intent.getStringExtra("meetingID");
                    String meetingRoomName = intent.getStringExtra("meetingRoomName");
                    String convId = intent.getStringExtra("conversationId");
                    if (!TextUtils.isEmpty(meetingId) && meetingId.equals(meetingNumber)) {
                        XYVideoHelper.getInstance()
                                .startXYCallActivity(context, meetingNumber, meetingRoomName, currentUserName, currentUser.getId(), convId, false, isVideoAccount,pushType);
                    }
                    else {
                        MXLog.log("mxvideo", "[XyOutgoingCallActivity][videoActionReceiver] receive other person accept receipt");
                        return;
                    }
                }
                // Reached after a ring-off from someone other than this user, or after a matching
                // accept receipt.
                dismissCall();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("video_mode_ring_off");
        filter.addAction("video_mode_accept_receipt");
        // Only broadcasts from senders holding the app signature permission are delivered to this
        // receiver.
        registerReceiver(videoActionReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);

    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_activity_invited_call_refuse) {
            refuseCall();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.activity_video_invite);
        // Lets the ringing screen show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |

                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        currentUser = MXAPI.getInstance(XyOutgoingCallActivity.this).currentUser();
        // Without a user the screen closes and nothing below runs, so no timer, call, ring or
        // receiver is started.
        if (currentUser == null) {
            finish();
            return;
        }
        // initInvitedView must run before startCall, because startCall reads the pushType that
        // initInvitedView loads from the intent.
        initInvitedView();
        startTimeoutTimer();
        startCall();
        playWaitingRing();
        registerVideoReceiver();
    }

    /**
     * Runs after any finish, including refuse, timeout and broadcast. The receiver is null when
     * onCreate finished early, hence the guard.
     */
    @Override
    public void onDestroy() {
        if (conversationId != null) {
            XYVideoHelper.getInstance().deleteMeetingRecord(Integer.parseInt(conversationId));
        }
        if (scheduler != null) {
            // ScheduledThreadPoolExecutor cancels periodic tasks on shutdown by default, so no
            // further ticks are posted.
            scheduler.shutdown();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (videoActionReceiver != null) {
            unregisterReceiver(videoActionReceiver);
        }
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the caller leaves only by refusing, waiting for the timeout or
        // receiving a broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued tick messages do not keep a finished activity in memory;
     * once it has been collected, messages are ignored.
     */
    private static class TimeoutHandler extends Handler {
        private final WeakReference<XyOutgoingCallActivity> activityRef;

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XyOutgoingCallActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case 1002: {
                activity.tickCount++;
                // Entered only when the count equals 60, which happens at most once because the
                // count only rises.
                if (activity.tickCount == 60) {
                    MXLog.log("mxvideo", "[XyOutgoingCallActivity] [checkTimeOut] reached time out {}", activity.tickCount);
                    MXCurrentUser user = MXAPI.getInstance(activity).currentUser();
                    if (user == null) {
                        return;
                    }
                    String meetingName = String.format(activity.getResources().getString(R.string.call_xycall_meeting_subject), user.getName());
                    // Posts the same cancel state as refuseCall, then repeats the bell, vibration
                    // and finish teardown.
                    XYVideoHelper.getInstance()
                            .shareMeetingMsgAsync(activity, activity.meetingNumber, activity.conversationId, meetingName, activity.meetingPassword, activity.getString(R.string.mx_xy_video_meeting_state_cancel), activity.pushType);
                    // Stops the periodic task so no further ticks are posted after the timeout.
                    activity.scheduler.shutdown();
                    MXLog.log("mxvideo", "------ XyVideo Call Over ------");
                    Intent intent = new Intent(activity, WaitingBellService.class);
                    activity.stopService(intent);
                    if (activity.vibrator != null && activity.vibrator.hasVibrator()) {
                        activity.vibrator.cancel();
                    }
                    activity.finish();
                }
                break;
            }
            default:
                break;
            }
        }

        private TimeoutHandler(XyOutgoingCallActivity activity) {
            this.activityRef = new WeakReference<XyOutgoingCallActivity>(activity);
        }
    }
}
