/*
 * Robolectric tests open LoadingActivity through ClientDriver and check which screen follows it.
 * On a first start the privacy dialog comes first. A saved login goes to the main tabs, a request
 * from another app goes to the SSO screen, and a saved gesture lock goes to the lock screen. The
 * draw helper turns a list of grid points into touch events on the lock's pattern pad, so the
 * lockout test can enter patterns the way a finger would.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.activity.SystemNewsActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: privacy terms, welcome pages, and the start with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void firstStartAsksForThePrivacyTermsThenShowsTheWelcomePages() {
        LoadingActivity loading = d.open(LoadingActivity.class);
        assertTrue(d.dialog().isShowing());
        d.firstStart(loading);
        assertTrue(d.next() instanceof SystemNewsActivity);
    }

    @Test
    public void refusingThePrivacyTermsEndsTheStart() {
        LoadingActivity loading = d.open(LoadingActivity.class);
        d.tap(d.dialog().findViewById(R.id.tv_dialog_cancel));
        assertTrue(loading.isFinishing());
    }

    /** The first login makes the app's databases; no SQL error is logged on the way. */
    @Test
    public void aFreshLoginLogsNoSqlError() {
        // System.err is swapped for an in-memory stream during the login, so any SQLiteException
        // text that is logged can be searched. The finally block puts the console back even if
        // logIn throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            d.logIn();
        } finally {
            System.setErr(console);
        }
        // The captured log is also the assertion message, so a failure prints everything that was
        // logged.
        assertFalse(log.toString(), log.toString().contains("SQLiteException"));
    }

    @Test
    public void aSavedLoginOpensTheMainScreenAtOnce() {
        d.logIn();
        d.open(LoadingActivity.class);
        assertTrue(d.next() instanceof ClientTabActivity);
    }

    @Test
    public void anotherAppSignsInWithThisAccount() {
        d.logIn();
        Intent fromOtherApp = new Intent(d.app, LoadingActivity.class).putExtra("start_type_app2app", true)
                .putExtra("app2app_data_type", 11).putExtra("appId", "expenses").putExtra("package_name", "com.example.expenses");
        d.open(LoadingActivity.class, fromOtherApp);
        Activity sso = d.next();
        assertEquals("com.welbefen.kit.internal.sso.SSOLoginActivity", sso.getClass().getName());
        d.tap(sso, R.id.mx_sso_login_btn);
        Intent[] answer = new Intent[1];
        // The lambda scans every broadcast the application has sent and keeps the last one with
        // the sso action. It stores that broadcast in the one-element array, because a lambda
        // cannot assign a local variable, and returns true once one is found.
        d.waitFor(() -> {
            for (Intent sent : shadowOf(d.app).getBroadcastIntents()) {
                if ("com.welbefen.kit.appcenter.sso".equals(sent.getAction())) {
                    answer[0] = sent;
                }
            }
            return answer[0] != null;
        });
        // The answer must be addressed to the package named in the request's package_name extra,
        // and its data must report success.
        assertEquals("com.example.expenses", answer[0].getPackage());
        assertTrue(answer[0].getStringExtra("data"), answer[0].getStringExtra("data").contains("success"));
    }

    @Test
    public void aSavedLoginWithAGestureLockAsksForTheGestureFirst() {
        d.logIn();
        // The pattern, its enabled flag and the verity value are all saved for alice before the
        // start, so LoadingActivity finds a lock set for the logged-in user.
        MXSharePreferenceEngine.saveGesturePwd(d.app, "alice", "0123");
        MXSharePreferenceEngine.enableGesturePwd(d.app, "alice");
        MXSharePreferenceEngine.setApkVerity(d.app, "alice", "true");
        d.open(LoadingActivity.class);
        Activity next = d.next();
        assertTrue(next instanceof GesturePasswordActivity);
        // The lock screen must stay open rather than finish at once.
        assertFalse(next.isFinishing());
    }

    /** Wrong patterns drawn before the lock screen was closed and opened again still count towards the lockout. */
    @Test
    public void wrongGesturesBeforeReopeningTheLockStillCountTowardsTheLockout() {
        d.logIn();
        MXSharePreferenceEngine.saveGesturePwd(d.app, "alice", "1235");
        MXSharePreferenceEngine.enableGesturePwd(d.app, "alice");
        MXSharePreferenceEngine.setApkVerity(d.app, "alice", "true");
        d.open(LoadingActivity.class);
        GesturePasswordActivity lock = (GesturePasswordActivity) d.next();
        // Three wrong patterns are drawn on the first lock screen, then LoadingActivity is opened
        // again to get a fresh lock screen.
        for (int i = 0; i < 3; i++) {
            draw(lock, 6, 7, 8);
        }
        d.open(LoadingActivity.class);
        GesturePasswordActivity again = (GesturePasswordActivity) d.next();
        // After the reopen only two patterns are drawn. The dialog must still report five wrong
        // ones in a row and a 180-second wait, so the three drawn before the reopen have to count.
        draw(again, 6, 7, 8);
        draw(again, 0, 1, 2, 4);
        TextView said = d.dialog().findViewById(android.R.id.message);
        // A width above zero checks that the message has been laid out, not only set.
        assertTrue(d.dialog().isShowing() && said.getWidth() > 0);
        assertEquals("已连续输错 5 次手势密码，请 180 秒后再试", said.getText().toString());
        assertFalse(again.isFinishing());
    }

    /** Draws a pattern through the given points (0 to 8, row by row) on the lock's nine points. */
    private void draw(GesturePasswordActivity lock, int... points) {
        View pad = ((ViewGroup) lock.findViewById(R.id.nine_icon)).getChildAt(0);
        assertTrue(pad.isShown() && pad.getWidth() > 0 && pad.getHeight() > 0);
        // The pad is treated as a 3 by 3 grid of square cells sized by its shorter side. Point p
        // sits in column p % 3 and row p / 3, and each event lands on the centre of its cell. With
        // a 300 by 300 pad, cell is 100 and point 5 lands at (250, 150).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last point. Step 0 is ACTION_DOWN and the middle steps
        // are ACTION_MOVE. The extra step is ACTION_UP on the last point again, which Math.min
        // keeps in range. For points 6, 7, 8 that gives DOWN on 6, MOVE to 7, MOVE to 8 and UP on
        // 8.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t, and their event times step by 10 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, (p % 3) * cell + cell / 2, (p / 3) * cell + cell / 2, 0);
            pad.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
        // Idling the main looper runs whatever the pattern posted before the caller checks the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
