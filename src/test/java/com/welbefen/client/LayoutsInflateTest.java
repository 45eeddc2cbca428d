/*
 * Inflates every layout the app owns into a throwaway FrameLayout inside an AppCompatActivity
 * themed with R.style.AppTheme, after a login. Layout ids come from reflection over R.layout's
 * public fields, and only those with a matching XML file under src/main/res/layout are counted.
 * All failures are gathered into one assertion message rather than stopping at the first one.
 */
package com.welbefen.client;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of src/main/res inflates in an AppCompat-themed screen of the logged-in app (its
 * custom views read the kit's configuration and the current user): custom views, their attrs and styles.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    private ClientDriver d;

    @After
    public void tearDown() {
        // The field is only set inside the test, so it stays null when the test fails before that
        // point.
        if (d != null) d.stop();
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        d = new ClientDriver();
        d.logIn();
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the built activity before create(), so the activity is created under
        // AppTheme.
        screen.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = screen.create().get();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // The path is relative to the working directory, so this check only finds files when
            // the test runs from the module root.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue; // a library's own
            count++;
            try {
                // attachToRoot is true with a real parent, so the layout params of each XML root
                // are resolved against a FrameLayout.
                activity.getLayoutInflater().inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable t) {
                // Inflation errors arrive wrapped in outer exceptions; this walks down to the
                // innermost cause and stops if a throwable lists itself as its own cause, so the
                // message names the real failure.
                Throwable c = t;
                while (c.getCause() != null && c.getCause() != c) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        // Fails when no layout matched at all, for instance when the working directory is wrong,
        // instead of passing with zero checks.
        assertTrue("no layouts found", count > 0);
        assertTrue(failed.size() + " of " + count + " layouts don't inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
