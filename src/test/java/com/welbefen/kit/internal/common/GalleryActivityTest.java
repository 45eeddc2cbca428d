package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app's own picture picker, as a chat opens it: its list of folders. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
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
    public void theFolderListClosesOnATapOnTheDimArea() {
        GalleryActivity gallery = d.open(GalleryActivity.class);
        d.tap(gallery, R.id.middle_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow folders = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        // the dim area holds nothing to read: the user's finger lands in its middle
        View dim = folders.getContentView().findViewById(R.id.media_ll);
        assertTrue(dim.isShown() && dim.getWidth() > 0 && dim.getHeight() > 0);
        int[] at = new int[2];
        dim.getLocationInWindow(at);
        View window = dim.getRootView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, at[0] + dim.getWidth() / 2f, at[1] + dim.getHeight() / 2f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folders.isShowing());
    }
}
