/*
 * Exercises the To-dos app opened from the app-centre tab. The add helper opens its list, creates
 * each to-do on a new BackLogActivity and resumes the list after each one. One test then opens the
 * user's contact profile, goes through its to-do icon into the calendar and looks on the current
 * pager page for both titles. The other opens a to-do from the list, switches it to edit through
 * the more menu, saves a new title and checks that the list, resumed, shows it. The tests run with
 * ShadowSdkSandboxActivityAuthority as a Robolectric shadow.
 */
package com.welbefen.kit.internal.backlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.internal.contact.ContactDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BL1-BL3: to-dos added in the To-dos app of the app-centre tab, found on their day in my to-do calendar, and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class BackLogTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Opens To-dos from the app-centre tab and adds each to-do on its new to-do screen. */
    private AllBackLogActivity add(ClientTabActivity main, String... titles) {
        // Each call opens the app anew, so the list returned is the one every given title was
        // added on.
        d.openApp(main, "Work", "To-dos");
        AllBackLogActivity list = d.next(AllBackLogActivity.class);
        for (String title : titles) {
            // Each title gets its own create screen; the list must be resumed before the next tap
            // so it is the foreground screen again.
            d.tap(list, R.id.title_right_save_button);
            BackLogActivity create = d.next(BackLogActivity.class);
            d.type(create, R.id.mx_backlog_title_edit_text, title);
            d.tap(create, R.id.mx_backlog_bottom_btn);
            // The create screen closes only after the save completes, so the next round waits for
            // that.
            d.waitFor(create::isFinishing);
            d.resume(list);
        }
        return list;
    }

    /** Two new to-dos start today: my profile's to-do calendar opens on today's page and lists both. */
    @Test
    public void twoNewToDosShowOnTheirDayInTheCalendar() {
        ClientTabActivity main = d.logIn();
        add(main, "Send the report", "Book the room");

        // The profile is reached through the contact tree by company, department and name.
        ContactDetailActivity me = d.openContact(main, "Northwind Trading", "Engineering", "Alice Chen");
        // The icon only shows after the profile has loaded the user's to-dos, so it is waited for
        // before tapping.
        d.waitFor(() -> me.findViewById(R.id.mx_backlog_new_icon).isShown());
        d.tap(me, R.id.mx_backlog_new_icon);
        MXBackLogCalendarActivity calendar = d.next(MXBackLogCalendarActivity.class);
        ViewPager days = calendar.findViewById(R.id.mx_backlog_view_pager);
        // Pages are found by their position as tag; the current item is the page the calendar
        // opened on.
        View today = days.findViewWithTag(days.getCurrentItem());
        d.waitFor(() -> ClientDriver.showing(today, "Send the report") != null && ClientDriver.showing(today, "Book the room") != null);
        // Shown and of non-zero height: the titles must be visible on the page, not only present
        // in the view tree.
        assertTrue(today.isShown() && today.getHeight() > 0);
    }

    /** A to-do opened from the list and edited: the save button says what it does, and the new title is kept. */
    @Test
    public void anEditedToDoKeepsItsNewTitle() {
        AllBackLogActivity list = add(d.logIn(), "Call the bank");
        AdapterView<?> rows = list.findViewById(R.id.mx_backlog_list_view);
        // The row is picked by its title, so the test does not depend on where the new to-do lands
        // in the list.
        d.tapRow(rows, "Call the bank");
        BackLogActivity detail = d.next(BackLogActivity.class);
        // The more button only shows once the detail has loaded.
        d.waitFor(() -> detail.findViewById(R.id.title_right_more).isShown());
        d.tap(detail, R.id.title_right_more);
        // The menu is a dialog; its edit entry is found by text, and its parent list is tapped at
        // that row.
        View edit = ClientDriver.showing(d.dialog().getWindow().getDecorView(), detail.getString(R.string.mx_backlog_edit));
        d.tapRow((AdapterView<?>) edit.getParent(), detail.getString(R.string.mx_backlog_edit));
        TextView save = detail.findViewById(R.id.mx_backlog_bottom_btn_text);
        // In edit mode the bottom button reads mx_complete, so the user sees that it saves.
        assertEquals(detail.getString(R.string.mx_complete), save.getText().toString());
        d.type(detail, R.id.mx_backlog_title_edit_text, "Call the bank at ten");
        d.tap(detail, R.id.mx_backlog_bottom_btn);
        // The title text view shows again once the edit is saved and the screen is back in view
        // mode.
        d.waitFor(() -> detail.findViewById(R.id.mx_backlog_title_tv).isShown());
        d.tap(detail, R.id.title_left_button);
        d.resume(list); // the list as the server now has it
        // The list is matched on the new title, so a list still showing the old title keeps the
        // wait going.
        d.waitFor(() -> ClientDriver.showing(rows, "Call the bank at ten") != null);
    }
}
