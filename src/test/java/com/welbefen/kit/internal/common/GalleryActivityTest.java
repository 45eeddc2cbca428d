/*
 * Exercises the picture picker's folder popup. One test opens the popup from the middle title and
 * lets the main looper run its show. It then sends a down and an up at the centre of the dim area
 * and expects the popup to close. The other test installs Pictures as the MediaStore provider,
 * with three rows in two folders. It checks that the first grid cell shows the all-pictures title
 * with a count of 3.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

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
        // idleFor advances the main looper by 100 ms, so posted work such as showing the popup has
        // run before the popup is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow folders = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        // the dim area holds nothing to read: the user's finger lands in its middle
        View dim = folders.getContentView().findViewById(R.id.media_ll);
        assertTrue(dim.isShown() && dim.getWidth() > 0 && dim.getHeight() > 0);
        // getLocationInWindow fills at[0] and at[1] with the view's left and top in window
        // coordinates, and the touch point is that origin plus half the size. For example, an
        // origin of (0, 200) with a 1080x600 view gives (540, 500).
        int[] at = new int[2];
        dim.getLocationInWindow(at);
        View window = dim.getRootView();
        // A down and then an up are dispatched to the root view, which routes them to the view
        // under the point like a real tap. Each event is recycled once it has been dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, at[0] + dim.getWidth() / 2f, at[1] + dim.getHeight() / 2f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        // idle runs whatever the touch posted, such as the dismiss, before the popup's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folders.isShowing());
    }

    /** Three pictures, a download among them added after the newest camera picture: "all" stays on top and counts them all. */
    @Test
    public void theFolderListCountsEveryPictureOnTop() throws Exception {
        Pictures.rows = new Object[][]{ // newest first, as the app asks: id, added, folder id, folder, file
                {3, 100, "1", "Camera", picture("c3.jpg")},
                {2, 300, "2", "Download", picture("d2.jpg")},
                {1, 50, "1", "Camera", picture("c1.jpg")}};
        // Registers Pictures under the MediaStore authority so the gallery's queries read these
        // rows. Registration must happen before the gallery opens.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        GalleryActivity gallery = d.open(GalleryActivity.class);
        d.tap(gallery, R.id.middle_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView folders = shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.media_gv);
        // The first cell must show the all-pictures title and "(3)", the total across both
        // folders. This must hold even though the Download picture has the largest added value.
        assertNotNull(ClientDriver.showing(folders.getChildAt(0), gallery.getString(R.string.mx_gallery_title)));
        assertNotNull(ClientDriver.showing(folders.getChildAt(0), "(3)"));
    }

    /**
     * Writes a three-byte file into the cache dir and returns its path, so the DATA column names a
     * file that exists.
     */
    private String picture(String name) throws IOException {
        File file = new File(d.app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    /** The phone's picture store: the rows above, with the columns each query asks for. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the test before the provider is registered. The field is static, so the provider
         * instance that Robolectric creates reads the same rows.
         */
        static Object[][] rows;
        /**
         * The order of values within each entry of rows. A projection column is mapped to a row
         * value by its index in this list.
         */
        static final List<String> COLUMNS = List.of(ImageColumns._ID, ImageColumns.DATE_ADDED, ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int at = COLUMNS.indexOf(projection[i]);
                    values[i] = at >= 0 ? row[at] : ImageColumns.SIZE.equals(projection[i]) ? 3 : "image/jpeg";
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; there is nothing else to prepare.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
