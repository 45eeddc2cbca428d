/*
 * Drives a person's profile screen: opening it for person 102, adding him to the common contacts,
 * tapping his phone row, and reaching the logged-in user's own calendar. Each test builds a fresh
 * ClientDriver, and logs in itself because the calendar test enters through d.logIn and the
 * contacts tab rather than SeedLogin. The custom shadow from @Config applies to every test. Each
 * result is read only after a waitFor, since it appears after the screen loads. Results come from
 * the screen's person field, the database, the current dialog or the web view's last loaded URL.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.dialog.ContactDetailBottomDialog;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/** A person's profile: adding him to my common contacts, calling him from his phone row, and my schedule from my own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ContactDetailActivityTest {
    /**
     * Created per test in start; login is left to each test because they reach the app in
     * different ways.
     */
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void profileShowsThePersonAndAddsHimToCommonContacts() {
        SeedLogin.login(d, "alice", "Alice2024");
        Intent intent = new Intent(d.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.PERSON_ID_EXTRA, 102);
        ContactDetailActivity screen = d.open(ContactDetailActivity.class, intent);
        // person is filled in once the profile has loaded, so the name can be checked only after
        // it becomes non-null.
        d.waitFor(() -> screen.person != null);
        assertEquals("Bob Li", screen.person.getName());
        // The switch must store a personal contact link from the logged-in user, 101, to person
        // 102, and the wait reads it from the database.
        d.tap(screen.findViewById(R.id.mx_swith_common_person));
        d.waitFor(() -> ChatDatabase.getInstance(screen).hasPersonalContact(101, 102));
    }

    /**
     * My schedule, from the calendar row of my profile (reached from the contacts tab): the
     * calendar app, installed on the way, opens on my day.
     */
    @Test
    public void theCalendarRowOpensMyDayInTheCalendarApp() {
        // openContact walks the contacts tab down through the company and department to the
        // logged-in user's own profile.
        ContactDetailActivity me = d.openContact(d.logIn(), "Northwind Trading", "Engineering", "Alice Chen");
        d.waitFor(() -> me.findViewById(R.id.ll_contact_me_calendar).isShown());
        d.tap(me, R.id.ll_contact_me_calendar);
        // With the calendar app not yet installed, the row first raises an install prompt; the
        // wait holds until its positive button is visible, not merely built.
        d.waitFor(() -> d.dialog() instanceof AlertDialog && d.dialog().isShowing() // the install prompt
                && ((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        MXWebActivity calendar = d.next(MXWebActivity.class);
        // The calendar's web view is the first child of webview_container.
        WebView page = (WebView) ((ViewGroup) calendar.findViewById(R.id.webview_container)).getChildAt(0);
        // The page must really be laid out, meaning shown with a positive measured height, not
        // just attached.
        assertTrue(calendar.findViewById(R.id.webview_title).isShown() && page.isShown() && page.getMeasuredHeight() > 0);
        // The loaded URL must end with the calendar page path plus a hash giving user id 101 and
        // the day view; the URL itself is the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/apps/calendar/www/index.html#?user_id=101&type=dayView"));
    }

    /**
     * Returns the first TextView, depth-first, whose text with spaces removed contains the given
     * text. A number shown in groups therefore still matches plain digits. Visibility is not
     * checked, and null means no match.
     */
    private static View showing(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace(" ", "").contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePhoneRowOffersTheCallOptions() {
        SeedLogin.login(d, "alice", "Alice2024");
        Intent intent = new Intent(d.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.PERSON_ID_EXTRA, 102);
        ContactDetailActivity screen = d.open(ContactDetailActivity.class, intent);
        View content = screen.findViewById(R.id.contact_detail_content);
        // The same TextView that matched is tapped, and the bottom dialog with the call options
        // must be showing right after the tap, with no wait.
        d.waitFor(() -> showing(content, "13800000002") != null);
        d.tap(showing(content, "13800000002"));
        assertTrue(d.dialog() instanceof ContactDetailBottomDialog && d.dialog().isShowing());
    }
}
