/*
 * Drives the unified search screen through ClientDriver after a seeded login. One test reaches the
 * screen from the messages tab and types a name; the other opens it limited to apps and turns a
 * found app into a common app. The recursive helpers walk the view tree, one to find visible
 * matching text and one to find the row that owns an app button. Results are polled with waitFor
 * rather than read once, since they appear only after typing. Each test gets a fresh driver in
 * start, which stop shuts down.
 */
package com.welbefen.kit.internal.common.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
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

/** Unified search: typing a name shows the matching people; a found app is made common from its row. */
@RunWith(RobolectricTestRunner.class)
public class CommonSearchActivityTest {
    /**
     * One driver per test: start creates it and logs in, stop ends it, and its app context builds
     * intents and opens the database.
     */
    private ClientDriver d;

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
     * Depth-first: a view that is not VISIBLE returns false before its children are looked at, so
     * text inside a hidden container never counts. Otherwise any TextView containing the text, at
     * any depth, gives true.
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
        d.tap(d.open(MXChatActivity.class), R.id.search_btn); // the messages tab's search box
        CommonSearchActivity screen = d.next(CommonSearchActivity.class);
        d.type(screen, R.id.search_input, "bob");
        View results = screen.findViewById(R.id.viewResultContent);
        d.waitFor(() -> shows(results, "Bob Li"));
        assertTrue(shows(results, "Bob Li"));
    }

    /**
     * Finds the first TextView containing the text, then climbs parents until findViewById sees
     * mx_handle_app_btn beneath it. That way the button tapped belongs to the same row as the
     * matched name. The text must sit inside such a row, and null comes back only when no TextView
     * matches.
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
     * Reads the common apps of the cached current user's current identity straight from the
     * database. The check therefore sees what the tap stored, not what the screen shows, and is
     * true when any entry's app id matches.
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
        // The search_types extra holds only "app", limiting the search to app results so the row
        // found below is an app row with its handle button.
        intent.putStringArrayListExtra("search_types", new ArrayList<String>(Arrays.asList("app")));
        CommonSearchActivity screen = d.open(CommonSearchActivity.class, intent);
        d.type(screen, R.id.search_input, "Directory");
        View results = screen.findViewById(R.id.viewResultContent);
        d.waitFor(() -> shows(results, "Directory"));
        // The app must start out not common; otherwise the final wait would pass without the tap
        // doing anything.
        assertFalse(common("directory"));
        d.tap(rowOf(results, "Directory").findViewById(R.id.mx_handle_app_btn));
        // Polls the database until the row's button has written the app into the common list.
        d.waitFor(() -> common("directory"));
    }
}
