/*
 * Drives the unified search screen under Robolectric after a seeded login, and checks what appears
 * in its result container. Each test opens the search either from the chat screen's search button
 * or directly with an intent, types into the search input, and then polls the view tree until the
 * expected text appears. One test checks that the company section never shows a row for text typed
 * and cleared at once. Another taps an app row's button and polls the local database until that
 * app is among the current identity's common apps.
 */
package com.welbefen.kit.internal.common.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.view.GlobalSearchResultView;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.service.SeedLogin;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * Unified search: typing a name shows the matching people, and the company's search shows its
 * rows; a found app is made common from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSearchActivityTest {
    private ClientDriver d;

    /**
     * A new driver is built and logged in before each test and stopped after it, so every helper
     * and test uses the driver in field d.
     */
    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Depth-first search that returns true if any TextView in the subtree contains the text as a
     * substring. A view that is not VISIBLE returns false at once, so its whole subtree is skipped
     * even when its children are marked visible. This is what lets the assertFalse checks treat a
     * hidden section as showing nothing.
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typingANameShowsThePerson() {
        // The search screen is reached by tapping the chat screen's button, and next() hands back
        // the activity that tap started.
        d.tap(d.open(MXChatActivity.class), R.id.search_btn); // the messages tab's search box
        CommonSearchActivity screen = d.next(CommonSearchActivity.class);
        d.type(screen, R.id.search_input, "bob");
        View results = screen.findViewById(R.id.viewResultContent);
        // Results arrive asynchronously, so the test polls first; the assertion then fails the
        // test if the wait returned without the name shown.
        d.waitFor(() -> shows(results, "Bob Li"));
        assertTrue(shows(results, "Bob Li"));
    }

    /** The section that shows the company's search, or null. */
    private static View companySection(CommonSearchActivity screen) {
        // Only direct children of the result container are checked, and the first
        // GlobalSearchResultView wins.
        ViewGroup results = (ViewGroup) screen.findViewById(R.id.viewResultContent);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof GlobalSearchResultView) {
                return results.getChildAt(i);
            }
        }
        return null;
    }

    /** The chat tab's search asks the company's search too: its row shows the person found, with their title. */
    @Test
    public void theCompanySearchShowsItsRow() {
        d.tap(d.open(MXChatActivity.class), R.id.search_btn);
        CommonSearchActivity screen = d.next(CommonSearchActivity.class);
        d.type(screen, R.id.search_input, "bob");
        // The section is looked up right after typing, before any answer arrives, so it must
        // already be a child of the container by then.
        View company = companySection(screen);
        d.waitFor(() -> shows(company, "Bob Li"));
        // The test waits only for the name and then expects the title in the same section, so both
        // must come from the same answer.
        assertTrue(shows(company, "Android Developer"));
    }

    /** Words typed and wiped before the company's answer for them comes: that answer shows no row. */
    @Test
    public void anAnswerForWipedWordsShowsNoRow() throws InterruptedException {
        d.tap(d.open(MXChatActivity.class), R.id.search_btn);
        CommonSearchActivity screen = d.next(CommonSearchActivity.class);
        TextView input = (TextView) screen.findViewById(R.id.search_input);
        // The text is set on the input directly rather than through d.type, so both changes happen
        // before the main looper runs any queued answer.
        input.setText("bob");
        input.setText(""); // before the screen handles any answer
        View company = companySection(screen);
        long end = System.currentTimeMillis() + 3000; // the stand-in answers well within this
        // Each pass idles the main looper to deliver pending answers, then sleeps 20 ms. That
        // gives about 150 polls in the window, and the loop ends early if the name ever shows.
        while (System.currentTimeMillis() < end && !shows(company, "Bob Li")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(shows(company, "Bob Li"));
    }

    /**
     * Finds the first TextView in depth-first order whose text contains the given text. It then
     * climbs parents until it reaches a view whose subtree holds the app button, and returns that
     * ancestor as the row. It returns null when no TextView matches.
     */
    private static View rowOf(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            View row = view;
            while (row.findViewById(R.id.mx_handle_app_btn) == null) {
                row = (View) row.getParent();
            }
            return row;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the common-app list stored for the current user's current identity and matches ids
     * with equals. The argument is on the left, so entries with a null id simply do not match.
     */
    private boolean common(String appId) {
        for (AppInfo app : ChatDatabase.getInstance(d.app).getCommonApps(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())) {
            if (appId.equals(app.getApp_id())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFoundAppIsMadeCommon() {
        Intent intent = new Intent(d.app, CommonSearchActivity.class);
        // Restricting "search_types" to "app" makes the results hold app rows with the button that
        // rowOf climbs to.
        intent.putStringArrayListExtra("search_types", new ArrayList<String>(Arrays.asList("app")));
        CommonSearchActivity screen = d.open(CommonSearchActivity.class, intent);
        d.type(screen, R.id.search_input, "Directory");
        View results = screen.findViewById(R.id.viewResultContent);
        d.waitFor(() -> shows(results, "Directory"));
        // Confirming the app is not common yet means the later wait proves that the tap itself
        // added it.
        assertFalse(common("directory"));
        d.tap(rowOf(results, "Directory").findViewById(R.id.mx_handle_app_btn));
        // The tap's effect reaches the database later, so the test polls the database rather than
        // the view.
        d.waitFor(() -> common("directory"));
    }
}
