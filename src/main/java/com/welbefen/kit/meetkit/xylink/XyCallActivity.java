/*
 * Runs the in-call screen. onCreate leaves at once unless MeetingStateManager reports a meeting in
 * progress; otherwise it binds the views and four view models, applies the starting mic and camera
 * choice, registers itself as the SDK listener and starts a one-second ticker. Bar buttons either
 * call the SDK directly or open dialogs, or fill a shared panel that holds either the effects
 * pages or the waiting room, tracked by which binding is non-null. Picture, screen and whiteboard
 * sharing start from the share dialog's onUserAction, and pictures and the whiteboard both use the
 * palette and mark toolbar. SDK callbacks update view models and views, and leave() is the exit
 * path that unhooks the listener and ends the meeting.
 */
package com.welbefen.kit.meetkit.xylink;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.LineMessage;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.util.JsonUtil;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.FragmentSpecialEffectsBinding;
import com.welbefen.kit.databinding.FragmentWaitingRoomBinding;
import com.welbefen.kit.meetkit.xylink.annotation.MarkCallback;
import com.welbefen.kit.meetkit.xylink.annotation.MarkToolbar;
import com.welbefen.kit.meetkit.xylink.annotation.PaletteView;
import com.welbefen.kit.meetkit.xylink.annotation.PaletteViewHelper;
import com.welbefen.kit.meetkit.xylink.danmaku.DanmakuCommand;
import com.welbefen.kit.meetkit.xylink.danmaku.DanmakuView;
import com.welbefen.kit.meetkit.xylink.dialog.SubtitleSetDialog;
import com.welbefen.kit.meetkit.xylink.dialog.VideoSettingDialog;
import com.welbefen.kit.meetkit.xylink.effect.beauty.BeautyEffectFragment;
import com.welbefen.kit.meetkit.xylink.effect.filter.FilterEffectFragment;
import com.welbefen.kit.meetkit.xylink.menu.CallMenuListener;
import com.welbefen.kit.meetkit.xylink.menu.CallShareDialog;
import com.welbefen.kit.meetkit.xylink.share.imageselector.ContentImageViewerActivity;
import com.welbefen.kit.meetkit.xylink.share.imageselector.ImageParams;
import com.welbefen.kit.meetkit.xylink.share.imageselector.MultipleImageChooserForShareImgActivity;
import com.welbefen.kit.meetkit.xylink.share.screen.ScreenShareFloatWindowManager;
import com.welbefen.kit.meetkit.xylink.utils.DurationUtils;
import com.welbefen.kit.meetkit.xylink.utils.FloatServiceHolder;
import com.welbefen.kit.meetkit.xylink.utils.MeetingStateManager;
import com.welbefen.kit.meetkit.xylink.view.ConfAnswerView;
import com.welbefen.kit.meetkit.xylink.view.SubtitleLayout;
import com.welbefen.kit.meetkit.xylink.vote.VoteEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CallViewModel;
import unnamed.EffectViewModel;
import unnamed.FeedbackViewModel;
import unnamed.VoteViewModel;

/**
 * The screen of a running meeting (the call was placed before it opens; {@link
 * MeetingStateManager} says which). Its bar turns the microphone and camera on or off, opens the
 * share menu (pictures, the screen, the whiteboard with annotation), subtitles, bullet comments,
 * effects and video settings, shrinks the meeting to a floating window, and hangs up. Votes,
 * subtitles, comments, others' annotation lines and the waiting room come from the meeting
 * through the video SDK's listener.
 */
public class XyCallActivity extends AppCompatActivity implements CallMenuListener, NemoSDKListener {

    /** Start with the microphone muted. */
    public static final String EXTRA_CLOSE_MIC = "xy_call_close_mic";
    /** Start with the camera off. */
    public static final String EXTRA_CLOSE_CAMERA = "xy_call_close_camera";

    /**
     * Only the share menu looks its tag up again, so a second tap finds the open menu instead of
     * stacking another one.
     */
    private static final String TAG_SHARE_MENU = "call_share_menu";
    private static final String TAG_SUBTITLES = "call_subtitles";
    private static final String TAG_VIDEO_SETTINGS = "call_video_settings";

    /**
     * Main-thread handler for the duration ticker; onDestroy removes all its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateDuration();
            // Reposts itself each second, so the ticker runs until onDestroy clears the handler.
            handler.postDelayed(this, 1000);
        }
    };

    private TextView titleView;
    private TextView durationView;
    private TextView micButton;
    private TextView cameraButton;
    private TextView commentsButton;
    private ImageView contentView;
    private PaletteView paletteView;
    private MarkToolbar markToolbar;
    private DanmakuView danmakuView;
    private SubtitleLayout subtitleLayout;
    private ConfAnswerView answerView;
    private View panel;
    private FragmentSpecialEffectsBinding effectsBinding;
    private FragmentWaitingRoomBinding waitingBinding;

    private CallViewModel callViewModel;
    private VoteViewModel voteViewModel;
    private FeedbackViewModel feedbackViewModel;
    private EffectViewModel effectViewModel;
    private ScreenShareFloatWindowManager screenShare;
    /**
     * Comments start shown, and the comments button's label names the opposite action.
     */
    private boolean commentsShown = true;
    /**
     * Set once leave() begins, so a hang-up followed by a DISCONNECTED callback tears the screen
     * down only once.
     */
    private boolean leaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call is placed before this screen opens; without a meeting in progress there is
        // nothing to show, so the screen closes before inflating anything.
        if (!MeetingStateManager.getInstance().isMeetingInProgress()) {
            finish();
            return;
        }
        setContentView(R.layout.mx_meeting_call);
        titleView = findViewById(R.id.mx_meeting_title);
        durationView = findViewById(R.id.mx_meeting_duration);
        micButton = findViewById(R.id.mx_meeting_mic);
        cameraButton = findViewById(R.id.mx_meeting_camera);
        commentsButton = findViewById(R.id.mx_meeting_comments);
        contentView = findViewById(R.id.mx_meeting_content);
        paletteView = findViewById(R.id.mx_meeting_palette);
        markToolbar = findViewById(R.id.mx_meeting_mark_toolbar);
        danmakuView = findViewById(R.id.mx_meeting_danmaku);
        subtitleLayout = findViewById(R.id.mx_meeting_subtitles);
        answerView = findViewById(R.id.mx_meeting_answer);
        panel = findViewById(R.id.mx_meeting_panel);

        // The AndroidViewModelFactory lets the view models receive the application. Because they
        // are scoped to this activity, they outlive a recreation of the screen.
        ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()));
        callViewModel = provider.get(CallViewModel.class);
        voteViewModel = provider.get(VoteViewModel.class);
        feedbackViewModel = provider.get(FeedbackViewModel.class);
        effectViewModel = provider.get(EffectViewModel.class);

        MeetingStateManager meeting = MeetingStateManager.getInstance();
        String name = meeting.getMeetingName();
        // With no name, the title is just the meeting number; otherwise it is the name, two spaces
        // and the number.
        titleView.setText(TextUtils.isEmpty(name) ? meeting.getMeetingNumber() : name + "  " + meeting.getMeetingNumber());

        Intent intent = getIntent();
        NemoSDK sdk = NemoSDK.getInstance();
        // The starting mic and camera choice applies only on first creation; after recreation the
        // SDK keeps whatever the user has toggled since.
        if (savedInstanceState == null) {
            sdk.setMicMuted(intent.getBooleanExtra(EXTRA_CLOSE_MIC, false));
            sdk.setCameraOff(intent.getBooleanExtra(EXTRA_CLOSE_CAMERA, false));
        }
        // From here on, the SDK calls this screen's listener methods until leave() sets the
        // listener back to null.
        sdk.setNemoSDKListener(this);
        updateMediaButtons();

        answerView.setMeetingActivity(this);
        // Clearing here also sends a type-2 message, the same type that onAnnotationMessages
        // treats as a clear from others. A reset, by contrast, only clears this device's palette.
        new PaletteViewHelper(paletteView).bindMarkToolbar(markToolbar, new MarkCallback() {
            @Override
            public void onClearRequested() {
                paletteView.clear();
                NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(new BaseMessage(2)));
            }

            @Override
            public void onMarkReset() {
                paletteView.clear();
            }

            @Override
            public void onMarkStarted() {
                NemoSDK.getInstance().startAnnotation();
            }

            @Override
            public void onMarkStopped() {
                NemoSDK.getInstance().stopAnnotation();
            }

            @Override
            public void onEnableChanged(boolean isEnable) {
                paletteView.setEnableDraw(isEnable);
            }
        });

        micButton.setOnClickListener(v -> {
            // Flips the SDK's current state rather than a local flag, then relabels both buttons
            // from the SDK.
            NemoSDK.getInstance().setMicMuted(!NemoSDK.getInstance().isMicMuted());
            updateMediaButtons();
        });
        cameraButton.setOnClickListener(v -> {
            NemoSDK.getInstance().setCameraOff(!NemoSDK.getInstance().isCameraOff());
            updateMediaButtons();
        });
        findViewById(R.id.mx_meeting_share).setOnClickListener(v -> showShareMenu());
        findViewById(R.id.mx_meeting_subtitle).setOnClickListener(v -> showSubtitleSettings());
        commentsButton.setOnClickListener(v -> toggleComments());
        findViewById(R.id.mx_meeting_effects).setOnClickListener(v -> showEffects());
        findViewById(R.id.mx_meeting_settings).setOnClickListener(v -> showVideoSettings());
        findViewById(R.id.mx_meeting_minimize).setOnClickListener(v -> minimize());
        findViewById(R.id.mx_meeting_hangup).setOnClickListener(v -> hangUp());

        // Starts the ticker on the next turn of the main loop; after that it repeats every second.
        handler.post(ticker);
        // Only a first creation handles the launch intent, so a recreated screen does not send the
        // same pictures again.
        if (savedInstanceState == null) {
            onNewIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // The picture list and starting index use the image viewer's extra keys; an intent with no
        // pictures is ignored.
        ArrayList<ImageParams> pictures = intent.getParcelableArrayListExtra(ContentImageViewerActivity.CONTENT_SEND_DATA_EXTRA);
        if (pictures != null && !pictures.isEmpty()) {
            int index = intent.getIntExtra(ContentImageViewerActivity.CONTENT_SEND_INDEX_EXTRA, 0);
            // The index is clamped into range: with 3 pictures, 5 becomes 2 and -1 becomes 0.
            sharePictures(pictures, Math.max(0, Math.min(index, pictures.size() - 1)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatServiceHolder.getInstance().onFloatClick(this);
        if (screenShare != null) {
            // A running screen share is resumed whenever the user returns to this screen.
            screenShare.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, which ends the ticker loop.
        handler.removeCallbacksAndMessages(null);
        if (screenShare != null) {
            screenShare.removeFloatView(false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the effects panel, but it does not close the waiting-room panel. In every
        // other case back minimizes the meeting instead of hanging up.
        if (panel.getVisibility() == View.VISIBLE && waitingBinding == null) {
            hidePanel();
            return;
        }
        minimize();
    }

    private void updateDuration() {
        long start = MeetingStateManager.getInstance().getStartTime();
        // A start time of zero or less means it isn't known yet, so the text is left as it is. For
        // example, 125000 ms since the start passes 125 seconds to the formatter.
        if (start > 0) {
            durationView.setText(DurationUtils.formatDuration((System.currentTimeMillis() - start) / 1000));
        }
    }

    private void updateMediaButtons() {
        // Labels name the action a tap will take: while muted, the button offers to turn the mic
        // on.
        micButton.setText(NemoSDK.getInstance().isMicMuted() ? R.string.mx_meeting_mic_on : R.string.mx_meeting_mic_off);
        cameraButton.setText(NemoSDK.getInstance().isCameraOff() ? R.string.mx_meeting_camera_on : R.string.mx_meeting_camera_off);
    }

    // ---- sharing

    private void showShareMenu() {
        // A second tap while the menu is open does nothing. This dialog uses the platform fragment
        // manager, unlike the video settings dialog.
        if (getFragmentManager().findFragmentByTag(TAG_SHARE_MENU) != null) {
            return;
        }
        CallShareDialog dialog = new CallShareDialog();
        dialog.setListener(this);
        // This flag is cleared again only by the close action, or by an unknown action, in
        // onUserAction.
        callViewModel.setShareMenuShowing(true);
        dialog.show(getFragmentManager(), TAG_SHARE_MENU);
    }

    @Override
    public void onUserAction(int action, Bundle data) {
        switch (action) {
            // Opens the chooser with its default request code through startActivity, so no result
            // comes back to this screen by that call.
            case ACTION_27:
                Intent pick = new Intent(this, MultipleImageChooserForShareImgActivity.class);
                pick.putExtra(MultipleImageChooserForShareImgActivity.EXTRA_REQUEST_CODE, MultipleImageChooserForShareImgActivity.DEFAULT_REQUEST_CODE);
                startActivity(pick);
                break;
            case ACTION_41:
                startScreenShare();
                break;
            case ACTION_31:
                startWhiteboard();
                break;
            case ACTION_32:
                stopWhiteboard();
                break;
            // ACTION_54 and any unknown action only mark the menu as closed.
            case ACTION_54:
            default:
                callViewModel.setShareMenuShowing(false);
                break;
        }
    }

    /** Shows the pictures to the meeting, {@code index} first, and lets the user mark on them. */
    private void sharePictures(List<ImageParams> pictures, int index) {
        // Sharing pictures replaces a running whiteboard; stopWhiteboard does nothing if none is
        // showing.
        stopWhiteboard();
        List<String> paths = new ArrayList<>();
        for (ImageParams p : pictures) {
            paths.add(p.path);
        }
        // All paths go to the meeting, but only the picture at index is decoded and shown here, at
        // full size.
        NemoSDK.getInstance().sendContentPictures(paths);
        contentView.setImageBitmap(BitmapFactory.decodeFile(pictures.get(index).path));
        contentView.setVisibility(View.VISIBLE);
        // on a shared picture, marking starts when the user taps the bar's start
        markToolbar.setToolbarType(MarkToolbar.TYPE_MARK);
        showMarking(true);
        Toast.makeText(this, getString(R.string.mx_meeting_picture_shared, paths.size()), Toast.LENGTH_SHORT).show();
    }

    private void startScreenShare() {
        stopWhiteboard();
        NemoSDK.getInstance().startScreenShare();
        if (screenShare == null) {
            screenShare = ScreenShareFloatWindowManager.getInstance();
        }
        screenShare.attach(this);
        // Reason 0 from the window stops the shared content; other reasons leave it running.
        screenShare.setListener(reason -> {
            if (reason == 0) {
                NemoSDK.getInstance().stopContent();
            }
        });
        screenShare.show();
        // Moving the task to the back leaves the device screen to the user, while the floating
        // window stays attached.
        moveTaskToBack(true);
    }

    private void startWhiteboard() {
        // The progressing flag is raised before the start call and lowered after it, and receiving
        // is cleared because this device started the board.
        callViewModel.getWhiteboardProgressing().setValue(true);
        NemoSDK.getInstance().startWhiteboard();
        callViewModel.setWhiteboardShowing(true);
        callViewModel.setWhiteboardReceiving(false);
        callViewModel.getWhiteboardProgressing().setValue(false);
        // The board is blank: the content view is shown empty behind the palette.
        contentView.setImageDrawable(null);
        contentView.setVisibility(View.VISIBLE);
        // the whiteboard's bar always shows its tools: drawing is on at once
        markToolbar.setToolbarType(MarkToolbar.TYPE_WHITEBOARD);
        showMarking(true);
        // Unlike picture sharing, drawing is enabled and annotation starts at once.
        paletteView.setEnableDraw(true);
        NemoSDK.getInstance().startAnnotation();
    }

    private void stopWhiteboard() {
        // Returns early when no whiteboard is showing, so the share paths can call this
        // unconditionally.
        if (!callViewModel.isWhiteboardShowing()) {
            return;
        }
        NemoSDK.getInstance().stopWhiteboard();
        callViewModel.setWhiteboardShowing(false);
        callViewModel.setWhiteboardRequested(false);
        showMarking(false);
        contentView.setVisibility(View.GONE);
    }

    private void showMarking(boolean show) {
        // Every show or hide clears the palette, so marks never carry over from one shared content
        // to the next.
        paletteView.clear();
        paletteView.setVisibility(show ? View.VISIBLE : View.GONE);
        markToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            paletteView.setEnableDraw(false);
            // Marking is stopped through the toolbar, so the toolbar does not stay in its started
            // state.
            if (markToolbar.isMarkStarted()) {
                markToolbar.stopMarking();
            }
        }
    }

    // ---- subtitles, comments, effects, settings

    private void showSubtitleSettings() {
        SubtitleSetDialog dialog = new SubtitleSetDialog();
        dialog.setListener(new SubtitleSetDialog.SubtitleSetListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String myLanguage, String subtitleLanguage) {
                feedbackViewModel.setMyLanguage(myLanguage);
                feedbackViewModel.setSubtitleLanguage(subtitleLanguage);
                // The SDK is given both languages even when subtitles are being turned off.
                NemoSDK.getInstance().setAiCaption(myLanguage, subtitleLanguage);
                // NO_LANGUAGE means no subtitles: the layout is hidden and keeps its last
                // language.
                boolean on = !"NO_LANGUAGE".equals(subtitleLanguage);
                if (on) {
                    subtitleLayout.setSubtitleLanguage(subtitleLanguage);
                }
                subtitleLayout.setVisibility(on);
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), TAG_SUBTITLES);
    }

    private void toggleComments() {
        commentsShown = !commentsShown;
        if (commentsShown) {
            danmakuView.show();
        } else {
            danmakuView.hide();
        }
        // The label offers the opposite action: while comments are shown, it reads as turning them
        // off.
        commentsButton.setText(commentsShown ? R.string.mx_meeting_comments_off : R.string.mx_meeting_comments_on);
    }

    private void showVideoSettings() {
        VideoSettingDialog dialog = new VideoSettingDialog();
        // Each size the dialog reports goes straight to the SDK.
        dialog.setListener(size -> NemoSDK.getInstance().setVideoConfiguration(size));
        dialog.show(getSupportFragmentManager(), TAG_VIDEO_SETTINGS);
    }

    private void hidePanel() {
        // The pager adds its page fragments to the activity's support manager, so they are removed
        // here before the panel's views go. commitNow runs the removal at once, and
        // AllowingStateLoss lets it run even after state was saved.
        androidx.fragment.app.FragmentTransaction pages = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BeautyEffectFragment || f instanceof FilterEffectFragment) {
                pages.remove(f);
            }
        }
        pages.commitNowAllowingStateLoss();
        ((android.view.ViewGroup) panel).removeAllViews();
        // Emptying the panel and nulling both bindings is how back handling and CONNECTED handling
        // learn that no panel is shown.
        panel.setVisibility(View.GONE);
        effectsBinding = null;
        waitingBinding = null;
    }

    /** The effects panel: beauty and filter pages, the level slider and the compare button. */
    private void showEffects() {
        // Only one panel shows at a time, so any open panel is closed first.
        hidePanel();
        effectsBinding = FragmentSpecialEffectsBinding.inflate(LayoutInflater.from(this), (android.view.ViewGroup) panel, true);
        panel.setVisibility(View.VISIBLE);
        final FragmentSpecialEffectsBinding b = effectsBinding;
        // The virtual background tab is hidden; the pager has only the two pages below.
        b.llTabVirtualBg.setVisibility(View.GONE);
        b.llTabBeauty.setTitle(getString(R.string.mx_meeting_effects_beauty));
        b.llTabFilter.setTitle(getString(R.string.mx_meeting_effects_filter));
        b.vpEffects.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Page 0 is beauty and page 1 is filter, matching the indexes used by
                // selectEffectsTab.
                return position == 0 ? new BeautyEffectFragment() : new FilterEffectFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        selectEffectsTab(0);
        b.llTabBeauty.setOnClickListener(v -> selectEffectsTab(0));
        b.llTabFilter.setOnClickListener(v -> selectEffectsTab(1));
        b.seekbarView.setProgress(effectViewModel.getLevel());
        b.seekbarView.setCallback(progress -> effectViewModel.changeLevel(progress));
        // While the compare button is held, the original picture shows; release or cancel restores
        // the effect. Returning true keeps the up event coming to this button.
        b.ivEffectsCompare.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                effectViewModel.setShowOriginal(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                effectViewModel.setShowOriginal(false);
            }
            return true;
        });
        b.ivClose.setOnClickListener(v -> hidePanel());
        // The observer can fire after the panel has closed, hence the binding check. When
        // disabled, the slider row becomes INVISIBLE, so it keeps its space.
        effectViewModel.getLevelEnabledData().observe(this, enabled -> {
            if (effectsBinding != null) {
                effectsBinding.llAdjust.setVisibility(Boolean.TRUE.equals(enabled) ? View.VISIBLE : View.INVISIBLE);
                effectsBinding.seekbarView.setProgress(effectViewModel.getLevel());
            }
        });
    }

    private void selectEffectsTab(int index) {
        // A tab click that arrives after the panel has closed is ignored.
        if (effectsBinding == null) {
            return;
        }
        effectsBinding.vpEffects.setCurrentItem(index);
        effectsBinding.llTabBeauty.setSelected(index == 0);
        effectsBinding.llTabFilter.setSelected(index == 1);
    }

    /** The host keeps the user in the waiting room: the meeting is out of reach until let in. */
    private void showWaitingRoom(String reason) {
        hidePanel();
        // Replaces any open panel; a non-null waitingBinding is what back handling and CONNECTED
        // handling check for.
        waitingBinding = FragmentWaitingRoomBinding.inflate(LayoutInflater.from(this), (android.view.ViewGroup) panel, true);
        panel.setVisibility(View.VISIBLE);
        waitingBinding.tvCallNumber.setText(MeetingStateManager.getInstance().getMeetingNumber());
        // An empty reason from the SDK falls back to the default waiting text.
        waitingBinding.tvWaitingReason.setText(TextUtils.isEmpty(reason) ? getString(R.string.mx_meeting_waiting) : reason);
        waitingBinding.dropCall.setOnClickListener(v -> hangUp());
        // The lobby event goes true here and back to false when CONNECTED arrives while the room
        // is shown.
        voteViewModel.getLobbyControlEvent().setValue(true);
    }

    // ---- leaving

    /** Keeps the meeting going in a floating window and goes to the background. */
    private void minimize() {
        // Nothing is torn down here, and the activity stays alive in the background.
        FloatServiceHolder.startFloat(this);
        moveTaskToBack(true);
    }

    private void hangUp() {
        // The SDK is told first; a disconnect callback that follows finds leaving already set.
        NemoSDK.getInstance().hangup();
        leave();
    }

    private void leave() {
        if (leaving) {
            return;
        }
        leaving = true;
        // The listener is removed first, so no further callback reaches a finishing screen.
        NemoSDK.getInstance().setNemoSDKListener(null);
        NemoSDK.getInstance().stopContent();
        MeetingStateManager.getInstance().meetingEnded();
        FloatServiceHolder.getInstance().onFloatClick(this);
        if (screenShare != null) {
            screenShare.removeFloatView(false);
        }
        finish();
    }

    // ---- what the meeting sends

    @Override
    public void onCallStateChange(String state, String reason) {
        // DISCONNECTED leaves and WAITING shows the waiting room. CONNECTED matters only while
        // that room is shown, closing it and clearing the lobby event; other states are ignored.
        if ("DISCONNECTED".equals(state)) {
            leave();
        } else if ("WAITING".equals(state)) {
            showWaitingRoom(reason);
        } else if ("CONNECTED".equals(state) && waitingBinding != null) {
            hidePanel();
            voteViewModel.getLobbyControlEvent().setValue(false);
        }
    }

    @Override
    public void onAnnotationMessages(List<String> messages) {
        // While the screen share window is showing, it draws the annotations instead, and it
        // receives a copy of the list.
        if (screenShare != null && screenShare.isShowing()) {
            screenShare.handleAnnotationMessages(new ArrayList<>(messages));
            return;
        }
        for (String m : messages) {
            BaseMessage base = JsonUtil.toObject(m, BaseMessage.class);
            // Messages that don't parse are skipped. Type 1 draws one line, type 2 clears the
            // palette, and other types are ignored.
            if (base == null) {
                continue;
            }
            if (base.getType() == 1) {
                paletteView.drawLine(JsonUtil.toObject(m, LineMessage.class));
            } else if (base.getType() == 2) {
                paletteView.clear();
            }
        }
    }

    @Override
    public void onAiCaption(AICaptionInfo info) {
        subtitleLayout.addSubtitle(info);
    }

    @Override
    public void onDanmaku(String content) {
        DanmakuCommand command = null;
        // Text starting with a brace is read as a JSON command. Plain text, or JSON that doesn't
        // parse, is pushed as a default top comment.
        if (content != null && content.trim().startsWith("{")) {
            command = JsonUtil.toObject(content, DanmakuCommand.class);
        }
        if (command == null) {
            command = new DanmakuCommand("push", content, "top", "1");
        }
        danmakuView.addCommand(command);
        // A new comment brings the view back only if the user has comments shown.
        if (commentsShown) {
            danmakuView.show();
        }
    }

    @Override
    public void onVoteStart(VoteStartResponse response) {
        // The four submission flags are reset before the new vote is published, so observers don't
        // see the previous vote's flags together with the new entity.
        voteViewModel.setAnswerFinished(false);
        voteViewModel.setAnswerSubmitted(false);
        voteViewModel.setVoteSubmitted(false);
        voteViewModel.setEvaluationSubmitted(false);
        voteViewModel.getVoteEntityData().setValue(new VoteEntity(response.getId(), response.getTitle(),
                response.getVoteType(), response.getProcessType(), response.getUrl()));
    }

    @Override
    public void onVoteStop(VoteStopResponse response) {
        voteViewModel.setAnswerFinished(true);
        // The end time is stored and also sent as a one-off event.
        voteViewModel.setEndTime(response.getEndTime());
        voteViewModel.getTimeEndEvent().setValue(response.getEndTime());
    }

    @Override
    public void onDualStateChange(NemoDualState state) {
        // Screen and whiteboard sharing stay offered when no one is sharing content, or when this
        // device is the one sharing; picture sharing is always offered.
        boolean idle = state == NemoDualState.NEMO_DUAL_STATE_IDLE;
        callViewModel.getScreenShareEnabled().setValue(idle || NemoSDK.getInstance().isScreenSharing());
        callViewModel.getPhotoShareEnabled().setValue(true);
        callViewModel.getWhiteboardEnabled().setValue(idle || NemoSDK.getInstance().isWhiteboardOn());
    }
}
