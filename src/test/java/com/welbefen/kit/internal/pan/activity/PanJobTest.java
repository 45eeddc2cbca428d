/*
 * Drives the cloud disk screens with a Robolectric client driver logged in as one user. It taps
 * menus and dialogs the way a user would, then checks both the screen's displayList and the
 * server's own listing. setUp gives each test a fresh ClientDriver, and tearDown stops it. The
 * helpers find the latest dialog, walk its view tree for its list or text field, and tap entries
 * by the text of a string resource. Each step waits on a driver condition, so one dialog has
 * closed before the next is looked up.
 */
package com.welbefen.kit.internal.pan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.PanFileItem;

/**
 * The cloud disk as a user meets it, against the stand-in server: make a folder, upload a file
 * picked on the device, rename it, download it, and delete it; move a file into a folder, then delete another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class PanJobTest {

    private ClientDriver driver;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own driver, and alice is seeded before any screen opens.
        driver = new ClientDriver();
        SeedLogin.login(driver, "alice", "Alice2024");
    }

    @After
    public void tearDown() {
        // Stops the driver even when a test fails, so the next test starts from a new one.
        driver.stop();
    }

    /** Taps the entry with this label in the list dialog on screen. */
    private void choose(Activity screen, int label) {
        // Always the most recently shown dialog, so the menu must already be open when this is
        // called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        ListAdapter a = list.getAdapter();
        String text = screen.getString(label);
        for (int i = 0; i < a.getCount(); i++) {
            // Matches the whole entry text against the resource string, not a prefix.
            if (text.contentEquals((CharSequence) a.getItem(i))) {
                list.performItemClick(null, i, i);
                // A wait whose condition holds at once, giving the driver one pass of waitFor
                // after the click.
                driver.waitFor(() -> true);
                return;
            }
        }
        // A missing entry fails the test here instead of tapping nothing.
        throw new AssertionError("no entry " + text);
    }

    /**
     * Depth-first search that returns the first ListView met in child order, or null when the tree
     * has none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as findList, returning the first EditText found or null.
     */
    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Types into the dialog's field and confirms it. */
    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Assumes the dialog holds a text field; without one, findEdit returns null and this line
        // throws.
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        driver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void confirm() {
        driver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static PanFileItem find(PanMainActivity pan, String name) {
        // Walks a copy of displayList, so the loop sees a snapshot; the first item whose name
        // matches is returned, and null means no such row.
        for (PanFileItem item : new ArrayList<>(pan.displayList)) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /** Taps the "more" button of the row. */
    private void more(PanMainActivity pan, PanFileItem item) {
        ListView list = pan.findViewById(R.id.pan_list);
        // List positions count header views, so item 2 under one header sits at position 3.
        int position = pan.displayList.indexOf(item) + list.getHeaderViewsCount();
        list.setSelection(position); // scrolled to the row
        // Advances the main looper 100 ms so the scroll is laid out before any child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only visible rows; with position 3 and first visible position 1 this
        // is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition()); // the row as the list shows it
        driver.tap(row.findViewById(R.id.more_option));
    }

    /** Uploads a file of these words through the add menu, as the file picker returns it; answers the picker's intent. */
    private Intent upload(PanMainActivity pan, String name, String words) throws Exception {
        driver.tap(pan, R.id.add_btn);
        choose(pan, R.string.mx_pan_upload_files);
        // The picker's launch intent is kept so the result can be delivered against it and the
        // caller can check its target.
        Intent pick = shadowOf(pan).getNextStartedActivityForResult().intent;
        File local = new File(driver.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(words.getBytes(StandardCharsets.UTF_8));
        }
        List<String> path = Collections.singletonList(local.getAbsolutePath());
        // Describes exactly one picked file: its local path, its name, a single false in each flag
        // array, a count of 1 and its byte length.
        FilePickerParcelObject picked = new FilePickerParcelObject(new ArrayList<>(path), new ArrayList<>(Collections.singletonList(name)),
                new ArrayList<>(path), new ArrayList<>(path), new boolean[]{false}, new boolean[]{false}, 1, null, local.length());
        shadowOf(pan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), picked));
        // Waits until the row exists and its upload status reads upload_complete, not merely until
        // it is listed.
        driver.waitFor(() -> find(pan, name) != null && "upload_complete".equals(find(pan, name).getUploadStatus()));
        return pick;
    }

    /** The Cloud Disk tile of the app-centre tab opens the cloud disk, which lists its shared area. */
    @Test
    public void theCloudDiskTileOpensTheCloudDisk() {
        driver.openApp(driver.logIn(), "Tools", "Cloud Disk");
        PanMainActivity pan = driver.next(PanMainActivity.class);
        // Waits until the list shows the shared-area label, then checks that the list was laid out
        // with a height.
        driver.waitFor(() -> ClientDriver.showing(pan.findViewById(R.id.pan_list), pan.getString(R.string.mx_pan_file_sharing_subarea)) != null);
        assertTrue(pan.findViewById(R.id.pan_list).getHeight() > 0);
    }

    /** A pull on the list from its top syncs the cloud disk; the pull's loading line then goes, and the shared area shows. */
    @Test
    public void aPullOnTheListEndsItsRefresh() {
        PanMainActivity pan = driver.open(PanMainActivity.class);
        ListView list = pan.findViewById(R.id.pan_list);
        String shared = pan.getString(R.string.mx_pan_file_sharing_subarea), loading = pan.getString(R.string.mx_xlistview_header_hint_loading);
        driver.waitFor(() -> ClientDriver.showing(list, shared) != null);
        long now = SystemClock.uptimeMillis();
        for (int y = 100; y <= 900; y += 200) {
            // Five events at y 100, 300, 500, 700 and 900, 100 ms apart: DOWN first, UP last and
            // MOVE between. Y is capped at 700, so the UP lands where the last move ended after a
            // 600 px drag downward.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, y == 100 ? MotionEvent.ACTION_DOWN : y == 900 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, Math.min(y, 700), 0));
        }
        // Checked at once after the gesture, before any wait, so the loading line must appear
        // synchronously.
        assertNotNull(ClientDriver.showing(list, loading)); // the pull started a sync
        driver.waitFor(() -> ClientDriver.showing(list, loading) == null);
        assertNotNull(ClientDriver.showing(list, shared));
    }

    @Test
    public void folderUploadRenameDownloadDelete() throws Exception {
        PanMainActivity pan = driver.open(PanMainActivity.class);

        // a new folder
        driver.tap(pan, R.id.add_btn);
        choose(pan, R.string.mx_pan_create_new_files);
        answer("Reports");
        driver.waitFor(() -> find(pan, "Reports") != null);
        // A folder is told from a file by its type string dir.
        assertEquals("dir", find(pan, "Reports").getType());

        // upload a file the picker returned
        Intent pick = upload(pan, "notes.txt", "meeting notes");

        // rename it
        more(pan, find(pan, "notes.txt"));
        choose(pan, R.string.mx_rename);
        answer("minutes");
        // The rename keeps the extension, so the answer minutes yields minutes.txt.
        driver.waitFor(() -> find(pan, "minutes.txt") != null);

        // download it
        PanFileItem file = find(pan, "minutes.txt");
        ListView list = pan.findViewById(R.id.pan_list);
        int index = pan.displayList.indexOf(file);
        // Clicks the row as a list click: position includes headers, while the id passed is the
        // plain displayList index.
        list.performItemClick(null, index + list.getHeaderViewsCount(), index);
        choose(pan, R.string.mx_pan_download);
        // Only after isDownloaded holds is getLocalPath read, and the bytes must match what was
        // uploaded.
        driver.waitFor(() -> find(pan, "minutes.txt").isDownloaded());
        assertEquals("meeting notes", new String(java.nio.file.Files.readAllBytes(new File(find(pan, "minutes.txt").getLocalPath()).toPath()),
                StandardCharsets.UTF_8));

        // delete it
        more(pan, find(pan, "minutes.txt"));
        choose(pan, R.string.mx_delete);
        confirm();
        driver.waitFor(() -> find(pan, "minutes.txt") == null);
        // Deleting the file must leave the sibling folder in place.
        assertNotNull(find(pan, "Reports"));
        // The upload's picker intent was aimed at the FilePickerActivity class.
        assertTrue(pick.getComponent().getClassName().endsWith("FilePickerActivity"));
    }

    /** After a move, the first screen again takes its rows' actions: a file deleted there leaves its list. */
    @Test
    public void aFileDeletedAfterAMoveLeavesTheList() throws Exception {
        driver.openApp(driver.logIn(), "Tools", "Cloud Disk");
        PanMainActivity pan = driver.next(PanMainActivity.class);
        upload(pan, "alpha.txt", "alpha");
        upload(pan, "beta-report.txt", "beta");
        driver.tap(pan, R.id.add_btn);
        choose(pan, R.string.mx_pan_create_new_files);
        answer("Designs");
        driver.waitFor(() -> find(pan, "Designs") != null);

        // move alpha.txt into Designs
        more(pan, find(pan, "alpha.txt"));
        choose(pan, R.string.mx_move);
        // Choosing move opens a second PanMainActivity, used to pick the target folder.
        PanMainActivity mover = driver.next(PanMainActivity.class);
        ListView targets = mover.findViewById(R.id.pan_list);
        driver.waitFor(() -> find(mover, "Designs") != null);
        // Scrolls the target row into view first, so tapRow can find it among the shown rows.
        targets.setSelection(targets.getHeaderViewsCount() + mover.displayList.indexOf(find(mover, "Designs"))); // scrolled to it
        driver.tapRow(targets, "Designs");
        // Save stays disabled until a target is chosen, so the test waits for it before tapping.
        driver.waitFor(() -> mover.findViewById(R.id.tv_pan_main_option_move_save).isEnabled());
        driver.tap(mover, R.id.tv_pan_main_option_move_save);
        // After save, the mover finishes; it is then destroyed and the first screen resumed, as on
        // returning to it.
        driver.waitFor(mover::isFinishing);
        driver.destroyFinished();
        driver.resume(pan);
        // The resumed first screen must drop the moved file from its list.
        driver.waitFor(() -> find(pan, "alpha.txt") == null);

        // delete beta-report.txt from the first screen
        more(pan, find(pan, "beta-report.txt"));
        choose(pan, R.string.mx_delete);
        confirm();
        // Waits for the latest toast to equal this exact text before checking the list.
        driver.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        driver.waitFor(() -> find(pan, "beta-report.txt") == null);
        ListView list = pan.findViewById(R.id.pan_list);
        // Only the folder remains on the first screen: alpha.txt moved away and beta-report.txt
        // was deleted.
        assertEquals(Collections.singletonList("Designs"), pan.displayList.stream().map(PanFileItem::getName).collect(Collectors.toList()));
        assertNotNull(ClientDriver.showing(list, "Designs"));
        assertNull(ClientDriver.showing(list, "beta-report.txt"));
        // Asks the server directly as alice, so the result does not rest on the client's list; the
        // expected list holds alpha.txt and Designs in that order, without beta-report.txt.
        assertEquals(Arrays.asList("alpha.txt", "Designs"), new ChatPeer(driver.server, "alice", "Alice2024").cloudDisk());
    }
}
