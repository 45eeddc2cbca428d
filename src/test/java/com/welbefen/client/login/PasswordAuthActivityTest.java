/*
 * Robolectric tests of the login screens: a full login, the request headers given by the login
 * answer, a refused password, switching accounts, a password reset by SMS code, and the avatar
 * shown on a second visit. passwordScreen walks from a first start to alice's password screen.
 * resetThePassword goes through the forgotten-password path from there. Several tests share both
 * helpers.
 */
package com.welbefen.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.MXKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import server.StandInServer;

/** Logging in: employee number, password, SMS code; a wrong password; a forgotten one; another account. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAuthActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Up to the password screen for alice. */
    private PasswordAuthActivity passwordScreen() {
        Activity screen = d.firstStart();
        // Screens before the password screen are passed to actAsAlice. The type check right after
        // next() keeps the password screen itself from being passed.
        while (!(screen instanceof PasswordAuthActivity)) {
            screen = d.next();
            if (!(screen instanceof PasswordAuthActivity)) {
                d.actAsAlice(screen);
            }
        }
        return (PasswordAuthActivity) screen;
    }

    @Test
    public void aNewUserLogsInWithPasswordAndSmsCode() {
        assertTrue(d.logIn() instanceof ClientTabActivity);
    }

    /** The request headers the login answer gives the web apps go with their pages. */
    @Test
    public void theLoginsRequestHeadersGoWithTheWebApps() throws Exception {
        // The ClientDriver from setUp is stopped. A new one is built from a temporary seed file,
        // which is the default seed with a request_headers entry added. tearDown then stops the
        // new one.
        d.stop();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(StandInServer.DEFAULT_SEED).toPath()), StandardCharsets.UTF_8));
        seed.put("request_headers", JSON.parseObject("{\"X-Company\":\"welbefen\"}"));
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        d = new ClientDriver(seedFile.getPath());
        d.logIn();
        // The headers from the seed's login answer must come back for a web app URL on the same
        // server.
        assertEquals(Collections.singletonMap("X-Company", "welbefen"), MXKit.getInstance().getCustomHeaders(d.server.getHttpUrl() + "/apps/notices"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        PasswordAuthActivity screen = passwordScreen();
        d.type(screen, R.id.et_password_auth_login_input, "Wrong2024");
        d.tap(screen, R.id.btn_password_auth_login);
        // The test waits for a toast before reading it. No next started activity means the login
        // did not move on.
        d.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.login_check_password_failed), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void anotherAccountIsChosenFromThePasswordScreen() {
        d.tap(passwordScreen(), R.id.tv_password_switch_account);
        EmployeeNumberActivity number = d.next(EmployeeNumberActivity.class);
        d.type(number, R.id.et_employee_number_input, "bob");
        d.tap(number, R.id.btn_employee_number_next);
        // The name typed on the employee number screen must reach the next password screen as its
        // login_name extra.
        assertEquals("bob", d.next(PasswordAuthActivity.class).getIntent().getStringExtra("login_name"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        resetThePassword();
        assertTrue(d.next() instanceof ClientTabActivity);
    }

    /** The password screen shown again for the account she is logged in with shows her avatar. */
    @Test
    public void theAccountsAvatarShowsOnThePasswordScreen() {
        resetThePassword(); // a login with the password, which lets it log in with the password alone
        d.next(ClientTabActivity.class);
        // Opening PasswordAuthActivity again while logged in must show the avatar view, and the
        // wait lasts until an image is set on it.
        ImageView avatar = d.open(PasswordAuthActivity.class).findViewById(R.id.iv_password_auth_user_avatar);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        d.waitFor(() -> avatar.getDrawable() != null);
    }

    private void resetThePassword() {
        PasswordAuthActivity screen = passwordScreen();
        d.tap(screen, R.id.tv_password_auth_forget);
        VerificationCodeActivity verification = d.next(VerificationCodeActivity.class);
        d.tap(verification, R.id.btn_verification_sms_code_send);
        // After the send tap, the test waits until the server holds a code for alice. It then
        // types that code along with the ID card and employee fields.
        d.waitFor(() -> d.server.lastCode("alice") != null);
        d.type(verification, R.id.et_idcard, "110101");
        d.type(verification, R.id.et_employee, "alice");
        d.type(verification, R.id.et_verification_sms_code_input, d.server.lastCode("alice"));
        d.tap(verification, R.id.btn_verification_code_next);
        ResetPasswordActivity reset = d.next(ResetPasswordActivity.class);
        // The new password is typed twice, matching, before the reset screen's login button is
        // tapped.
        d.type(reset, R.id.et_password_auth_new_input, "Alice2025x");
        d.type(reset, R.id.et_password_auth_new_repeat, "Alice2025x");
        d.tap(reset, R.id.btn_password_auth_login);
    }
}
