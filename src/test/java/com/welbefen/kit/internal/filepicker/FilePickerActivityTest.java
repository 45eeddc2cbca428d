/*
 * Tests FilePickerActivity on a folder under the app's external files directory holding a
 * subfolder and three files. The picker's list is found by searching the window's view tree, and
 * tapFile clicks an adapter item by its file name. One test ticks several files, unticks one,
 * confirms and reads the FilePickerParcelObject from the result intent. Another confirms with
 * nothing ticked, and the last scrolls to a row and picks it by tapping the row that shows its
 * name.
 */
package com.welbefen.kit.internal.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/**
 * Picking files on the device: several files are ticked (one untick), confirmed, and handed back
 * to the screen that asked, with pictures marked as such.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    private ClientDriver driver;
    private File folder;

    @Before
    public void setUp() throws Exception {
        driver = new ClientDriver();
        SeedLogin.login(driver, "alice", "Alice2024");
        // The subfolder and three files give the list a known set of rows; photo.jpg is the one
        // expected to be flagged a picture.
        folder = new File(driver.app.getExternalFilesDir(null), "picks");
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "agenda.txt").toPath(), "agenda".getBytes());
        Files.write(new File(folder, "photo.jpg").toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2});
        Files.write(new File(folder, "zz.pdf").toPath(), "%PDF".getBytes());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Depth-first search: a visible ListView is returned as it stands, but one found below the
     * root counts only if its adapter has items, otherwise the search goes on; null when none is
     * found.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) root).getChildAt(i));
                if (l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0) {
                    return l;
                }
            }
        }
        return null;
    }

    private void tapFile(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof File && name.equals(((File) a.getItem(i)).getName())) {
                // Clicks position i with the same i as id and no row view, as a tap on that row
                // would.
                list.performItemClick(null, i, i);
                driver.waitFor(() -> true);
                return;
            }
        }
        // No File item in the adapter carries that name.
        throw new AssertionError("no file " + name);
    }

    @Test
    public void pickedFilesGoBackToTheAskingScreen() {
        FilePickerActivity picker = driver.open(FilePickerActivity.class, new Intent(driver.app, FilePickerActivity.class)
                .putExtra("MultiFileItem", true).putExtra("StartDirectory", folder.getAbsolutePath()));
        ListView list = findList(picker.getWindow().getDecorView());
        // Positions 0 and 1 are the root and parent rows, so the subfolder comes right after them.
        assertEquals("sub", ((File) list.getAdapter().getItem(2)).getName()); // after the root and parent rows

        tapFile(list, "agenda.txt");
        tapFile(list, "photo.jpg");
        tapFile(list, "zz.pdf");
        // A second tap on a ticked file unticks it, leaving two picked.
        tapFile(list, "zz.pdf"); // taken back
        driver.tap(picker, R.id.file_selected_size_btn);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        FilePickerParcelObject result = shadowOf(picker).getResultIntent()
                .getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        // fileNames, filePaths and imageFlags run in parallel: index 0 is agenda.txt, not a
        // picture, and index 1 is photo.jpg, a picture.
        assertEquals(2, result.count);
        assertEquals("agenda.txt", result.fileNames.get(0));
        assertEquals(new File(folder, "photo.jpg").getAbsolutePath(), result.filePaths.get(1));
        assertFalse(result.imageFlags[0]);
        assertTrue(result.imageFlags[1]);
    }

    @Test
    public void nothingPickedKeepsThePickerOpen() {
        FilePickerActivity picker = driver.open(FilePickerActivity.class, new Intent(driver.app, FilePickerActivity.class)
                .putExtra("MultiFileItem", true).putExtra("StartDirectory", folder.getAbsolutePath()));
        // Nothing is ticked, so confirming must not finish the picker.
        driver.tap(picker, R.id.file_selected_size_btn);
        assertFalse(picker.isFinishing());
    }

    /** Below the storage root the picker lists the root and parent rows, then each file under its own name: minutes.txt is picked by it. */
    @Test
    public void aFileIsPickedByTheNameItShows() throws Exception {
        Files.write(new File(folder, "minutes.txt").toPath(), "minutes".getBytes());
        // Without the MultiFileItem extra, unlike the tests above.
        FilePickerActivity picker = driver.open(FilePickerActivity.class, new Intent(driver.app, FilePickerActivity.class)
                .putExtra("StartDirectory", folder.getAbsolutePath()));
        ListView list = findList(picker.getWindow().getDecorView());
        assertEquals(picker.getString(R.string.mx_conversation_file_pick_bootfile), shownName(list, 0));
        assertEquals("sub", shownName(list, 2));
        // Rows run root 0, parent 1, sub 2, agenda.txt 3, so minutes.txt is at 4, ahead of
        // photo.jpg and zz.pdf.
        int minutes = 4; // after agenda.txt
        list.setSelection(minutes); // the user scrolls down to it
        // Running the main looper for 100 ms lets the list lay out the rows scrolled into view
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("minutes.txt", shownName(list, minutes));
        driver.tapItem(list, minutes);
        driver.tap(picker, R.id.file_selected_size_btn);

        FilePickerParcelObject result = shadowOf(picker).getResultIntent()
                .getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        assertEquals(Collections.singletonList("minutes.txt"), result.fileNames);
    }

    private static String shownName(ListView list, int position) {
        // getChildAt counts only the rows on screen, so the adapter position is offset by the
        // first visible position: if that is 2, position 4 is child 2.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.filename)).getText().toString();
    }
}
