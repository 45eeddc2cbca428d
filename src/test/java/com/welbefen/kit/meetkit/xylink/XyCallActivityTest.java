/*
 * Drives XyCallActivity through NemoSDK under Robolectric. Before each test, Alice is logged in,
 * call 9001 is placed and MeetingStateManager is marked as in a meeting. The tests tap the
 * activity's controls and check what the SDK recorded, or push captions, votes and hang-ups in
 * through the SDK and idle the main looper so the activity reacts. NemoSDK and MeetingStateManager
 * are singletons shared by every test, so teardown hangs up, clears the listener and ends the
 * meeting before the driver stops. Dialog and RecyclerView contents are measured and laid out by
 * hand so their children exist with a size before they are touched.
 */
package com.welbefen.kit.meetkit.xylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.share.screen.ScreenShareFloatWindowManager;
import com.welbefen.kit.meetkit.xylink.utils.MeetingStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The tools of a running meeting, used as a participant uses them: microphone, the share menu's
 * whiteboard with annotation, subtitles, bullet comments, a vote, effects, and hanging up. The
 * video SDK is the stand-in (no media); what the meeting's server would send is delivered
 * through it.
 */
@RunWith(RobolectricTestRunner.class)
public class XyCallActivityTest {

    /**
     * This is the same singleton in every test instance, so a call left open here would carry into
     * the next test.
     */
    private final NemoSDK sdk = NemoSDK.getInstance();
    private ClientDriver d;

    @Before
    public void joinMeeting() throws Exception {
        d = new ClientDriver();
        // Slot 0 is set by a successful login and slot 1 by a successful call. Each request is
        // followed by idle() so that any callback queued on the main looper has run before both
        // slots are checked together.
        boolean[] done = {false, false};
        sdk.loginExternalAccount("Alice", "1001", new ConnectNemoCallback() {
            @Override
            public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
            }

            @Override
            public void onSuccess(LoginResponseData data, boolean isLoginOtherDevice) {
                done[0] = true;
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        idle();
        sdk.makeCall("9001", "", new MakeCallResponse() {
            @Override
            public void onCallSuccess() {
                done[1] = true;
            }

            @Override
            public void onCallFail(String errorCode, String message) {
            }
        });
        idle();
        assertTrue(done[0] && done[1]);
        // The activity is built only after the meeting is marked as in progress.
        // withoutAMeetingTheScreenDoesNotOpen clears this mark to see the screen refuse to open.
        MeetingStateManager.getInstance().meetingStarted("9001", "Weekly", "", "12", "Alice", 1);
    }

    @After
    public void leave() {
        // Hanging up and dropping the listener keep the next test from seeing this call or this
        // test's activity. idle() then runs whatever those calls queued, before the driver stops.
        sdk.hangup();
        sdk.setNemoSDKListener(null);
        MeetingStateManager.getInstance().meetingEnded();
        idle();
        d.stop();
    }

    /**
     * This runs only tasks already due. Tests that need a delayed step use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Width is fixed at 720 and height is capped at 1280. Laying out a RecyclerView this way
     * creates its item views, so getChildAt returns a view instead of null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 720, v.getMeasuredHeight());
    }

    /**
     * Down time and event time are the same instant and meta state is 0. The event is recycled
     * after dispatch, because obtain takes it from a shared pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aParticipantUsesTheMeetingsTools() {
        // With EXTRA_CLOSE_MIC set, the call starts muted, as the first assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XyCallActivity.class)
                .putExtra(XyCallActivity.EXTRA_CLOSE_MIC, true);
        ActivityController<XyCallActivity> screen = Robolectric.buildActivity(XyCallActivity.class, intent).setup();
        XyCallActivity call = screen.get();

        // joined muted, as asked; the bar unmutes, and turning the phone keeps it so
        assertTrue(sdk.isMicMuted());
        TextView mic = call.findViewById(R.id.mx_meeting_mic);
        assertEquals(call.getString(R.string.mx_meeting_mic_on), mic.getText().toString());
        d.tap(mic);
        // recreate() tears down and rebuilds the activity as a configuration change would. The mic
        // label must then be rebuilt from the SDK's unmuted state, not from the old views.
        call = screen.recreate().get();
        assertFalse(sdk.isMicMuted());
        mic = call.findViewById(R.id.mx_meeting_mic);
        assertEquals(call.getString(R.string.mx_meeting_mic_off), mic.getText().toString());
        assertTrue(((TextView) call.findViewById(R.id.mx_meeting_title)).getText().toString().contains("9001"));

        // share menu -> whiteboard (third cell: screen, picture, whiteboard)
        d.tap(call, R.id.mx_meeting_share);
        // The dialog fragment is added through a transaction, so it is committed now in order to
        // be found by its tag.
        call.getFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) call.getFragmentManager().findFragmentByTag("call_share_menu");
        assertNotNull(menu);
        Dialog menuDialog = menu.getDialog();
        RecyclerView cells = menuDialog.findViewById(R.id.rv_call_menu);
        layout(cells);
        assertEquals(3, cells.getAdapter().getItemCount());
        // Cells are in the order screen, picture, whiteboard, so index 2 turns the whiteboard on.
        d.tap(cells.getChildAt(2));
        assertTrue(sdk.isWhiteboardOn());
        View palette = call.findViewById(R.id.mx_meeting_palette);
        assertEquals(View.VISIBLE, palette.getVisibility());

        // a stroke on the whiteboard goes to the meeting as one line
        layout(call.findViewById(R.id.mx_meeting_root));
        touch(palette, MotionEvent.ACTION_DOWN, 10, 10);
        touch(palette, MotionEvent.ACTION_MOVE, 50, 60);
        touch(palette, MotionEvent.ACTION_UP, 90, 120);
        // One DOWN, MOVE and UP sequence must produce exactly one annotation message, and its JSON
        // must carry "type":1.
        assertEquals(1, sdk.getAnnotationMessages().size());
        assertTrue(sdk.getAnnotationMessages().get(0).contains("\"type\":1"));

        // subtitles in Chinese; a caption then shows
        d.tap(call, R.id.mx_meeting_subtitle);
        call.getFragmentManager().executePendingTransactions();
        DialogFragment subtitles = (DialogFragment) call.getFragmentManager().findFragmentByTag("call_subtitles");
        View subtitleView = subtitles.getView();
        ((RadioButton) subtitleView.findViewById(R.id.rb_subtitle_chinese)).setChecked(true);
        d.tap(subtitleView.findViewById(R.id.txtSure));
        assertEquals("Chinese", sdk.getSubtitleLanguage());
        sdk.deliverCaption(new AICaptionInfo("Bob", "bob@9001", "大家好", "Hello everyone", "Chinese", true));
        // The caption is handled through the looper, so the subtitle view is checked only after
        // idling.
        idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.mx_meeting_subtitles).getVisibility());

        // a vote from the host opens its page
        sdk.deliverVoteStart(new VoteStartResponse("v1", "Lunch?", "VOTE", "START", "https://vote.example.test/v1"));
        // The vote start is likewise handled on the main looper before the answer view shows.
        idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.mx_meeting_answer).getVisibility());

        // effects: pick "smooth", then raise it
        d.tap(call, R.id.mx_meeting_effects);
        // Tapping the effects button shows this panel; it is looked up again after Back below.
        ViewGroup panel = call.findViewById(R.id.mx_meeting_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        layout(call.findViewById(R.id.mx_meeting_root));
        RecyclerView beauty = panel.findViewById(R.id.rv_effect);
        layout(beauty);
        d.tap(beauty.getChildAt(1));
        assertEquals("Smooth", sdk.getBeautyEffect());
        // Choosing Smooth sets the level to 25 before the seek bar is moved.
        assertEquals(25, sdk.getBeautyLevel());
        ((SeekBar) panel.findViewById(R.id.seekBar)).setProgress(60);
        // The level reaches the SDK only after the looper runs, so 60 is checked after idling.
        idle();
        assertEquals(60, sdk.getBeautyLevel());
        // closed by Back and opened again, the effects show again
        String smooth = ((TextView) beauty.getChildAt(1).findViewById(R.id.tv_beauty_title)).getText().toString();
        // Back hides the effects panel instead of finishing the call screen.
        call.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        d.tap(call, R.id.mx_meeting_effects);
        layout(call.findViewById(R.id.mx_meeting_root));
        // The effects list is fetched again, so the check sees what the reopened panel now holds.
        beauty = panel.findViewById(R.id.rv_effect);
        assertNotNull(beauty);
        layout(beauty);
        TextView again = beauty.getChildAt(1).findViewById(R.id.tv_beauty_title);
        // The title must be shown with a non-zero size, not just be present with the same text.
        assertTrue(again.isShown() && again.getWidth() > 0 && again.getHeight() > 0);
        assertEquals(smooth, again.getText().toString());

        // hanging up ends the call and the meeting
        d.tap(call, R.id.mx_meeting_hangup);
        // The hang-up button must clear the SDK's current call, end the meeting and finish the
        // activity, all within the tap.
        assertNull(sdk.getCurrentCall());
        assertFalse(MeetingStateManager.getInstance().isMeetingInProgress());
        assertTrue(call.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aParticipantSharesTheScreenFromTheShareMenu() {
        XyCallActivity call = Robolectric.buildActivity(XyCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XyCallActivity.class)).setup().get();
        d.tap(call, R.id.mx_meeting_share);
        call.getFragmentManager().executePendingTransactions();
        Dialog menu = ((DialogFragment) call.getFragmentManager().findFragmentByTag("call_share_menu")).getDialog();
        // The menu's contents settle over 100 ms of looper time before the title and cells are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView title = menu.findViewById(R.id.tv_menu_title);
        assertEquals(call.getString(R.string.str_call_share_title), title.getText().toString());
        RecyclerView cells = menu.findViewById(R.id.rv_call_menu);
        // Here the dialog window lays out the list, so all three cells exist without calling
        // layout().
        assertEquals(3, cells.getChildCount()); // screen, picture, whiteboard, each laid out
        // the first cell's word reads on the panel drawn behind it
        TextView word = (TextView) ((ViewGroup) cells.getChildAt(0)).getChildAt(0);
        assertEquals(call.getString(R.string.mx_meeting_share_screen), word.getText().toString());
        View panel = menu.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // The bitmap is drawn from the decor view, which shares the window's origin, so window
        // coordinates index it directly. One pixel in from the word's top-left corner, the
        // background must differ from the text colour by more than 0.4 in luminance.
        int behind = drawn.getPixel(at[0] + 1, at[1] + 1), text = word.getCurrentTextColor();
        assertTrue(Math.abs(Color.luminance(behind) - Color.luminance(text)) > 0.4f);
        d.tap(cells.getChildAt(0));
        assertTrue(sdk.isScreenSharing());
        assertTrue(ScreenShareFloatWindowManager.getInstance().isShowing());
        // The float window manager is a singleton, so its view is removed here to keep it from
        // showing in later tests.
        ScreenShareFloatWindowManager.getInstance().removeFloatView(false);
    }

    @Test
    public void theCallScreenClosesWhenTheMeetingEnds() {
        XyCallActivity call = Robolectric.buildActivity(XyCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XyCallActivity.class)).setup().get();
        // The call ends from the SDK side with no tap, and idle() lets the activity react to it.
        sdk.hangup();
        idle();
        assertTrue(call.isFinishing());
        assertFalse(MeetingStateManager.getInstance().isMeetingInProgress());
    }

    @Test
    public void withoutAMeetingTheScreenDoesNotOpen() {
        // Meeting state is cleared before the activity is created. Only create() is run, and the
        // activity must already be finishing from onCreate.
        MeetingStateManager.getInstance().meetingEnded();
        XyCallActivity call = Robolectric.buildActivity(XyCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XyCallActivity.class)).create().get();
        assertTrue(call.isFinishing());
    }
}
