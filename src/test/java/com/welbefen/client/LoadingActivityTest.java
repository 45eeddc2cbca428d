package com.welbefen.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welbefen.client.activity.SystemNewsActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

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

    @Test
    public void aSavedLoginOpensTheMainScreenAtOnce() {
        d.logIn();
        d.open(LoadingActivity.class);
        assertTrue(d.next() instanceof ClientTabActivity);
    }

    @Test
    public void aSavedLoginWithAGestureLockAsksForTheGestureFirst() {
        d.logIn();
        MXSharePreferenceEngine.saveGesturePwd(d.app, "alice", "0123");
        MXSharePreferenceEngine.enableGesturePwd(d.app, "alice");
        MXSharePreferenceEngine.setApkVerity(d.app, "alice", "true");
        d.open(LoadingActivity.class);
        Activity next = d.next();
        assertTrue(next instanceof GesturePasswordActivity);
        assertFalse(next.isFinishing());
    }
}
