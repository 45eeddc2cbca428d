/*
 * Covers LoadingActivity's branches: the first start with its privacy dialog, refusing that
 * dialog, a fresh login's console output, a start with a saved login, a single sign-on request
 * from another app, and a saved login behind a gesture lock. Each test gets its own ClientDriver
 * from setUp, and tearDown stops it.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
        // The privacy dialog must already be showing as soon as the screen opens, before any
        // input.
        assertTrue(d.dialog().isShowing());
        d.firstStart(loading);
        assertTrue(d.next() instanceof SystemNewsActivity);
    }

    @Test
    public void refusingThePrivacyTermsEndsTheStart() {
        LoadingActivity loading = d.open(LoadingActivity.class);
        // Cancelling in the privacy dialog must put LoadingActivity into finishing.
        d.tap(d.dialog().findViewById(R.id.tv_dialog_cancel));
        assertTrue(loading.isFinishing());
    }

    /** The first login makes the app's databases; no SQL error is logged on the way. */
    @Test
    public void aFreshLoginLogsNoSqlError() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.err;
        // System.err is swapped for an autoflushing stream over a buffer, so any SQLiteException
        // stack trace printed during login ends up in the captured log.
        System.setErr(new PrintStream(log, true));
        try {
            d.logIn();
        } finally {
            // Restored in finally, even if login throws, so later tests write to the real console
            // again.
            System.setErr(console);
        }
        // The whole captured log serves as the failure message.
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
        // The extras mark this as a start from another app; package_name is where the answer
        // broadcast must be addressed.
        Intent fromOtherApp = new Intent(d.app, LoadingActivity.class).putExtra("start_type_app2app", true)
                .putExtra("app2app_data_type", 11).putExtra("appId", "expenses").putExtra("package_name", "com.example.expenses");
        d.open(LoadingActivity.class, fromOtherApp);
        Activity sso = d.next();
        // The screen is checked by its class name rather than by type.
        assertEquals("com.welbefen.kit.internal.sso.SSOLoginActivity", sso.getClass().getName());
        d.tap(sso, R.id.mx_sso_login_btn);
        Intent[] answer = new Intent[1];
        // Polls the broadcasts recorded by Robolectric's application shadow until one with the SSO
        // action appears. The one-element array holds the match because a lambda can't assign a
        // local variable; if several match, the last one is kept.
        d.waitFor(() -> {
            for (Intent sent : shadowOf(d.app).getBroadcastIntents()) {
                if ("com.welbefen.kit.appcenter.sso".equals(sent.getAction())) {
                    answer[0] = sent;
                }
            }
            return answer[0] != null;
        });
        assertEquals("com.example.expenses", answer[0].getPackage());
        // The data extra doubles as the failure message and must contain "success".
        assertTrue(answer[0].getStringExtra("data"), answer[0].getStringExtra("data").contains("success"));
    }

    @Test
    public void aSavedLoginWithAGestureLockAsksForTheGestureFirst() {
        d.logIn();
        // A gesture password is stored and enabled, and apk verity is set to "true", all under the
        // same account name as the login.
        MXSharePreferenceEngine.saveGesturePwd(d.app, "alice", "0123");
        MXSharePreferenceEngine.enableGesturePwd(d.app, "alice");
        MXSharePreferenceEngine.setApkVerity(d.app, "alice", "true");
        d.open(LoadingActivity.class);
        Activity next = d.next();
        assertTrue(next instanceof GesturePasswordActivity);
        // The gesture screen must stay open rather than finish straight away.
        assertFalse(next.isFinishing());
    }
}
