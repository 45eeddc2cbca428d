/*
 * Walks phone registration end to end through ClientDriver, from the phone number to the main tab.
 * Codes are read back from the fake server: the picture code by the hash the SMS screen stores in
 * its captchaHash field, and the SMS code by the phone number. Each step's screen comes from
 * d.next(), so the order of taps decides which activity is checked next. A second test checks that
 * the back key shows a confirm dialog and that only its positive button finishes the screen. The
 * below helper compares window positions to check the layout order of the attribute fields.
 */
package com.welbefen.client.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.api.MXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Registering a new account by phone: number, picture code and SMS code, password, the company's attributes, logged in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {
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
    public void aNewPhoneRegistersAndIsLoggedIn() {
        // The first start opens a screen that is taken off the driver's queue here, so the later
        // next() calls see only the registration screens.
        d.firstStart();
        d.next();
        String phone = "13900000077";
        // Both extras put the screen into phone-registration mode; the attribute screen's title is
        // checked against that mode further on.
        PhoneActivity phoneScreen = d.open(PhoneActivity.class, new Intent(d.app, PhoneActivity.class)
                .putExtra("is_register", true).putExtra("phone_register", true));
        d.type(phoneScreen, R.id.input_phone_number, phone);
        d.tap(phoneScreen, R.id.next_btn);
        SMSCodeActivity sms = d.next(SMSCodeActivity.class);
        // captchaHash is a private field set once the picture code has been loaded, so it is read
        // by reflection and the test waits until it is non-null.
        d.waitFor(() -> ReflectionHelpers.getField(sms, "captchaHash") != null);
        String captcha = d.server.lastCode(ReflectionHelpers.getField(sms, "captchaHash"));
        d.type(sms, R.id.input_graphic_code, captcha);
        d.tap(sms, R.id.sms_btn);
        // The SMS code is only issued after the picture code has been accepted, so the test waits
        // for the server to have one for this number.
        d.waitFor(() -> d.server.lastCode(phone) != null);
        d.type(sms, R.id.input_sms_code, d.server.lastCode(phone));
        d.tap(sms, R.id.next_btn);
        PasswordActivity password = d.next(PasswordActivity.class);
        // Both password fields get the same value; the password screen is expected to go on only
        // when they match.
        d.type(password, R.id.set_password, "Newbie2024");
        d.type(password, R.id.set_password_again, "Newbie2024");
        d.tap(password, R.id.next_btn);
        // the company asks for a name and an e-mail address too
        AttrsSettingActivity attributes = d.next(AttrsSettingActivity.class);
        ViewGroup fields = attributes.findViewById(R.id.params_container);
        TextView title = attributes.findViewById(R.id.title_name);
        // The title must read as phone registration, not as a generic attribute screen.
        assertEquals(attributes.getString(R.string.regist_by_phone), title.getText().toString());
        // Checks the order title, first field, then second field above the next button; below is
        // false when the upper view has zero height, so an unlaid-out view fails.
        assertTrue(below(title, fields.getChildAt(0)) && below(fields.getChildAt(1), attributes.findViewById(R.id.next_btn)));
        ((TextView) fields.getChildAt(0)).setText("Newbie Wu");
        ((TextView) fields.getChildAt(1)).setText("newbie@northwind.example");
        d.tap(attributes, R.id.next_btn);
        // Submitting the attributes logs the new account in; the name typed in the first field
        // becomes the current user's name.
        assertTrue(d.next() instanceof ClientTabActivity);
        assertEquals("Newbie Wu", MXAPI.getInstance(d.app).currentUser().getName());
    }

    /** The back key asks before leaving the registration; only "yes" closes the screen. */
    @Test
    public void backAsksBeforeLeavingTheRegistration() {
        d.firstStart();
        d.next();
        PhoneActivity phoneScreen = d.open(PhoneActivity.class, new Intent(d.app, PhoneActivity.class)
                .putExtra("is_register", true).putExtra("phone_register", true));
        // The back key is sent as a down and an up event, the pair an activity handles as one back
        // press.
        phoneScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phoneScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) d.dialog();
        assertNotNull(ClientDriver.showing(ask.getWindow().getDecorView(), phoneScreen.getString(R.string.quit_regist)));
        // The dialog alone must not close the screen; only the positive button does.
        assertFalse(phoneScreen.isFinishing());
        d.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(phoneScreen.isFinishing());
    }

    /** Whether the second view shows below the first on the screen. */
    private static boolean below(View above, View view) {
        // Window coordinates: index 0 is x, index 1 is y.
        int[] a = new int[2];
        int[] b = new int[2];
        above.getLocationInWindow(a);
        view.getLocationInWindow(b);
        // Example: an upper view at y 100 with height 40 needs the other view at y 140 or more; a
        // height of 0 always gives false.
        return b[1] >= a[1] + above.getHeight() && above.getHeight() > 0;
    }
}
