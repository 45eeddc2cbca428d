/*
 * Robolectric tests of the strongbox screens after a login, with ShadowSdkSandboxActivityAuthority
 * installed. SafetyDepositBoxNewActivity lists the boxes, and its plus menu opens
 * SafetyDepositBoxEditActivity. That editor's RichTextEditor takes text blocks, pictures from
 * GalleryActivity and files from the file picker. Picker answers are handed back with
 * receiveResult instead of running the pickers. Saved boxes are checked in the list, in a reopened
 * editor, or on the server through boxMessages, which reads the newest favourite's messages over
 * HTTP. newEntry and pickFile are the steps the tests share.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.SafeBoxEditInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.view.richtext.RichTextEditor;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The strongbox, past its licence and its password (the stand-in grants no licence, so the test
 * opens the box the way the gate would): a new entry of each kind from its "+" menu, with a
 * picture and a file picked in the editor; entries saved and listed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class SafetyDepositBoxTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        // Each test builds its own ClientDriver, and tearDown stops it, so saved boxes do not
        // carry from one test to the next.
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void eachEntryOfThePlusMenuOpensTheEditorWhereAPictureAndAFileArePicked() throws Exception {
        d.logIn();
        SafetyDepositBoxNewActivity box = d.open(SafetyDepositBoxNewActivity.class);
        SafetyDepositBoxEditActivity editor = null;
        // The four plus-menu entries are opened in turn. Each editor except the last is closed
        // with the back button while still empty. The last one, from the file entry, is kept for
        // the picture and file steps.
        for (int entry : new int[]{R.id.btn_save_text, R.id.btn_save_photo, R.id.btn_save_video, R.id.btn_save_file}) {
            if (editor != null) {
                d.tap(editor, R.id.title_left_button); // nothing written: it closes
                assertTrue(editor.isFinishing());
            }
            editor = newEntry(box, entry);
        }

        File picture = new File(d.app.getCacheDir(), "receipt.png");
        // An 8 by 8 RGB PNG is written to the cache directory, so the gallery result points to a
        // real picture file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        d.tap(editor, R.id.iv_safe_box_edit_image);
        // The tap must have started GalleryActivity for a result. receiveResult then hands back
        // the picture's path in all_path with IS_ORIGN_IMAGE_ENABLE set, as if one had been
        // picked.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{picture.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));

        File contract = new File(d.app.getCacheDir(), "contract.txt");
        Files.write(contract.toPath(), "signed".getBytes());
        d.tap(editor, R.id.iv_safe_box_edit_file);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        List<String> paths = Collections.singletonList(contract.getPath());
        List<String> names = Collections.singletonList("contract.txt");
        // The file picker's answer is a FilePickerParcelObject stored under its canonical class
        // name, holding one path and one name. The other arguments are empty lists, two
        // one-element false flag arrays, a count of 1, null and 0.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(),
                new FilePickerParcelObject(paths, names, new ArrayList<>(), new ArrayList<>(), new boolean[1], new boolean[1], 1, null, 0)));

        RichTextEditor content = editor.findViewById(R.id.richeditor);
        List<SafeBoxEditInfo> items = content.getEditInfos();
        // Exactly two edit items are expected, the picture first and then the file. The picture
        // has type IMAGE and keeps its own path, while the .txt file has type UNKNOWN.
        assertEquals(2, items.size());
        assertEquals(FileType.IMAGE, items.get(0).getType());
        assertEquals(picture.getPath(), items.get(0).getImagePath());
        assertEquals(FileType.UNKNOWN, items.get(1).getType());
        ArrayList<View> fileRow = new ArrayList<>();
        // The file's row is found by its name text and must be visible, not only present.
        content.findViewsWithText(fileRow, "contract.txt", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, fileRow.size());
        assertTrue(fileRow.get(0).isShown());
    }

    @Test
    public void aNoteAndAPictureSavedInTheBoxAreListedWhenItOpensAgain() throws Exception {
        d.logIn();
        SafetyDepositBoxNewActivity box = d.open(SafetyDepositBoxNewActivity.class);
        SafetyDepositBoxEditActivity note = newEntry(box, R.id.btn_save_text);
        // The first child of the editor's first child group is taken as the text block a new note
        // starts with.
        RichTextEditor content = note.findViewById(R.id.richeditor);
        ((EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).setText("Locker code 4711");
        d.tap(note, R.id.finish_edit_btn);
        d.waitFor(note::isFinishing);

        SafetyDepositBoxEditActivity photo = newEntry(box, R.id.btn_save_photo);
        File picture = new File(d.app.getCacheDir(), "passport.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        d.tap(photo, R.id.iv_safe_box_edit_image);
        // The photo entry gets the same gallery result as before, without checking the started
        // intent.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{picture.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));
        d.tap(photo, R.id.finish_edit_btn);
        d.waitFor(photo::isFinishing);

        // Leaving the box and opening it again makes the list load the saved entries afresh. The
        // wait needs two rows and at least one row view laid out.
        d.tap(box, R.id.title_left_button);
        ListView list = d.open(SafetyDepositBoxNewActivity.class).findViewById(R.id.list);
        d.waitFor(() -> list.getCount() == 2 && list.getChildCount() > 0);
        View shown = list.getChildAt(0).findViewById(R.id.image_content); // newest first
        assertTrue(shown.isShown() && shown.getWidth() > 0);
        list.setSelection(1); // down to the note, below the picture
        d.waitFor(() -> ClientDriver.showing(list, "Locker code 4711") != null);
    }

    @Test
    public void aBoxOfFourItemsOpensWithAllOfThemAndKeepsThemWhenItsTextChanges() throws Exception {
        d.logIn();
        SafetyDepositBoxNewActivity box = d.open(SafetyDepositBoxNewActivity.class);
        SafetyDepositBoxEditActivity editor = newEntry(box, R.id.btn_save_text);
        // One box gets four items in order: the note, the picture, the file and a trailing text
        // block. The trailing text is typed into the last child of the block group after the
        // picker results are in.
        ViewGroup blocks = (ViewGroup) ((RichTextEditor) editor.findViewById(R.id.richeditor)).getChildAt(0);
        ((EditText) blocks.getChildAt(0)).setText("Passport X1234567");
        File picture = new File(d.app.getCacheDir(), "visa.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        d.tap(editor, R.id.iv_safe_box_edit_image);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{picture.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));
        File contract = new File(d.app.getCacheDir(), "contract.txt");
        Files.write(contract.toPath(), "signed".getBytes());
        d.tap(editor, R.id.iv_safe_box_edit_file);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(
                FilePickerParcelObject.class.getCanonicalName(), new FilePickerParcelObject(Collections.singletonList(contract.getPath()),
                        Collections.singletonList("contract.txt"), new ArrayList<>(), new ArrayList<>(), new boolean[1], new boolean[1], 1, null, 0)));
        ((EditText) blocks.getChildAt(blocks.getChildCount() - 1)).setText("Keep with the visa");
        d.tap(editor, R.id.finish_edit_btn);
        d.waitFor(editor::isFinishing);

        d.tap(box, R.id.title_left_button);
        ListView list = d.open(SafetyDepositBoxNewActivity.class).findViewById(R.id.list);
        // tapRow finds the row by its first item's text. A count of 1 shows that the four items
        // make up one box, not four.
        d.tapRow(list, "Passport X1234567"); // the box's row shows its first item
        assertEquals(1, list.getCount());
        SafetyDepositBoxEditActivity opened = d.next(SafetyDepositBoxEditActivity.class);
        RichTextEditor content = opened.findViewById(R.id.richeditor);
        List<SafeBoxEditInfo> items = content.getEditInfos();
        // Once reopened, the editor holds all four items with the picture second, and both the
        // trailing text and the file row are shown.
        assertEquals(4, items.size());
        assertEquals(FileType.IMAGE, items.get(1).getType());
        assertTrue(ClientDriver.showing(content, "Keep with the visa") != null);
        ArrayList<View> fileRow = new ArrayList<>();
        content.findViewsWithText(fileRow, "contract.txt", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(fileRow.get(0).isShown());
        ((EditText) ClientDriver.showing(content, "Passport X1234567")).setText("Passport X7654321");
        // Only the first note's text is changed before saving again.
        d.tap(opened, R.id.finish_edit_btn);
        d.waitFor(opened::isFinishing);

        // The favourites endpoint is read directly with the stored access token. The first item's
        // messages must hold the changed note and still keep the picture, the file and the
        // trailing text, in that order.
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.getHttpUrl() + "/api/v1/favorites").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token());
        JSONArray kept = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("items").getJSONObject(0).getJSONArray("messages");
        assertEquals("[Passport X7654321, image visa.png, file contract.txt, Keep with the visa]", kept.stream().map(o -> (JSONObject) o)
                .map(m -> m.containsKey("body") ? m.getString("body") : m.getString("message_type") + " " + m.getString("name")).collect(Collectors.toList()).toString());
    }

    /** A save that failed while the network was down, tapped again once it is back, keeps the note once. */
    @Test
    public void aSaveTriedAgainAfterTheNetworkCameBackKeepsTheNoteOnce() throws Exception {
        d.logIn();
        SafetyDepositBoxEditActivity note = newEntry(d.open(SafetyDepositBoxNewActivity.class), R.id.btn_save_text);
        ((EditText) ((ViewGroup) ((RichTextEditor) note.findViewById(R.id.richeditor)).getChildAt(0)).getChildAt(0)).setText("Locker code 4711");
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        config.switchHttpServerConfig(d.app, "http://127.0.0.1:1"); // the network goes down
        d.tap(note, R.id.finish_edit_btn);
        // The spinner hiding marks the end of the failed save. The second tap, made after the
        // server address is restored, must store the note only once.
        View spinner = note.findViewById(R.id.firstloading);
        d.waitFor(() -> !spinner.isShown());
        config.switchHttpServerConfig(d.app, d.server.getHttpUrl()); // and comes back
        d.tap(note, R.id.finish_edit_btn);
        d.waitFor(note::isFinishing);
        assertEquals("[Locker code 4711]", boxMessages().toString());
    }

    /** A picture whose upload failed while the network was down is not shown as saved; tapped again once it is back, it is. */
    @Test
    public void aPictureWhoseUploadFailedIsSavedWhenTheSaveIsTriedAgain() throws Exception {
        d.logIn();
        SafetyDepositBoxEditActivity photo = newEntry(d.open(SafetyDepositBoxNewActivity.class), R.id.btn_save_photo);
        File picture = new File(d.app.getCacheDir(), "passport.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        d.tap(photo, R.id.iv_safe_box_edit_image);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{picture.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        config.switchHttpServerConfig(d.app, "http://127.0.0.1:1"); // the network goes down
        d.tap(photo, R.id.finish_edit_btn);
        View spinner = photo.findViewById(R.id.firstloading);
        d.waitFor(() -> !spinner.isShown());
        // A failed upload must end with the connect-fail toast, not with a saved box.
        assertEquals(photo.getString(R.string.mx_error_connect_fail_pls_try_later), ShadowToast.getTextOfLatestToast());
        config.switchHttpServerConfig(d.app, d.server.getHttpUrl()); // and comes back
        d.tap(photo, R.id.finish_edit_btn);
        d.waitFor(photo::isFinishing);
        // After the retry the box holds only the picture, listed by its file name.
        assertEquals("[image passport.png]", boxMessages().toString());
    }

    /** A file put in above a file the box already holds is saved above it. */
    @Test
    public void aFilePutInAboveOneTheBoxHoldsIsSavedAboveIt() throws Exception {
        d.logIn();
        SafetyDepositBoxNewActivity box = d.open(SafetyDepositBoxNewActivity.class);
        SafetyDepositBoxEditActivity editor = newEntry(box, R.id.btn_save_text);
        ((EditText) ((ViewGroup) ((RichTextEditor) editor.findViewById(R.id.richeditor)).getChildAt(0)).getChildAt(0)).setText("Passport X1234567");
        pickFile(editor, "contract.txt");
        d.tap(editor, R.id.finish_edit_btn);
        d.waitFor(editor::isFinishing);

        d.tap(box, R.id.title_left_button);
        // The box is reopened and the note's text is focused, which decides where the next file
        // goes. The saved order must put visa.txt between the note and the older contract.txt.
        d.tapRow(d.open(SafetyDepositBoxNewActivity.class).findViewById(R.id.list), "Passport X1234567");
        SafetyDepositBoxEditActivity opened = d.next(SafetyDepositBoxEditActivity.class);
        ClientDriver.showing(opened.findViewById(R.id.richeditor), "Passport X1234567").requestFocus(); // below the note
        pickFile(opened, "visa.txt");
        d.tap(opened, R.id.finish_edit_btn);
        d.waitFor(opened::isFinishing);
        assertEquals("[Passport X1234567, file visa.txt, file contract.txt]", boxMessages().toString());
    }

    /** Picks a new file of that name in the editor's file picker. */
    private void pickFile(SafetyDepositBoxEditActivity editor, String name) throws Exception {
        // Each picked file is first written into the cache directory, so the path in the picker
        // result exists.
        File file = new File(d.app.getCacheDir(), name);
        Files.write(file.toPath(), "signed".getBytes());
        d.tap(editor, R.id.iv_safe_box_edit_file);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(
                FilePickerParcelObject.class.getCanonicalName(), new FilePickerParcelObject(Collections.singletonList(file.getPath()),
                        Collections.singletonList(name), new ArrayList<>(), new ArrayList<>(), new boolean[1], new boolean[1], 1, null, 0)));
    }

    /** A picture that can't be read is left out of the box, and the note beside it is saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a phone
    public void aPictureThatCantBeReadIsLeftOutAndTheNoteIsSaved() throws Exception {
        d.logIn();
        SafetyDepositBoxEditActivity editor = newEntry(d.open(SafetyDepositBoxNewActivity.class), R.id.btn_save_text);
        ViewGroup blocks = (ViewGroup) ((RichTextEditor) editor.findViewById(R.id.richeditor)).getChildAt(0);
        ((EditText) blocks.getChildAt(0)).setText("Locker code 4711");
        // This .png holds plain text and cannot be decoded as a picture. Only the note may reach
        // the server.
        File broken = new File(d.app.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        d.tap(editor, R.id.iv_safe_box_edit_image);
        // Unlike the other picture results, this one carries no IS_ORIGN_IMAGE_ENABLE extra.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{broken.getPath()}));
        d.tap(editor, R.id.finish_edit_btn);
        d.waitFor(editor::isFinishing);
        assertEquals("[Locker code 4711]", boxMessages().toString());
    }

    /** The messages of the user's newest box, as the server keeps them: a note's text, or a file's type and name. */
    private List<String> boxMessages() throws Exception {
        // The request sends the logged-in user's access token as a Bearer header. A failed request
        // throws from getInputStream and so fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.getHttpUrl() + "/api/v1/favorites").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token());
        // The newest box is taken to be the first item the endpoint returns. A message with a body
        // gives its text; any other gives its message_type and name, as in "file contract.txt".
        JSONArray kept = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("items").getJSONObject(0).getJSONArray("messages");
        return kept.stream().map(o -> (JSONObject) o)
                .map(m -> m.containsKey("body") ? m.getString("body") : m.getString("message_type") + " " + m.getString("name")).collect(Collectors.toList());
    }

    /** In the favourites, a note kept in the box stays listed when the favourite above it is deleted. */
    @Test
    public void aBoxNoteStaysInTheFavouritesWhenTheOneAboveItIsDeleted() throws Exception {
        d.logIn();
        SafetyDepositBoxEditActivity note = newEntry(d.open(SafetyDepositBoxNewActivity.class), R.id.btn_save_text);
        ((EditText) ((ViewGroup) ((RichTextEditor) note.findViewById(R.id.richeditor)).getChildAt(0)).getChildAt(0)).setText("Locker code 4711");
        d.tap(note, R.id.finish_edit_btn);
        d.waitFor(note::isFinishing);
        // A chat message from bob is added to the favourites after the note, so it is the newest
        // favourite and the first row.
        JSONObject hi = new ChatPeer(d.server, "bob", "Bob2024x").sendTo(101, "hi alice");
        new CollectionService().addMessageToCollection(hi.getIntValue("id"), new ServiceCallback(d.app));

        ListView list = d.open(MXCollectionActivity.class).findViewById(R.id.list);
        d.waitFor(() -> ClientDriver.showing(list, "hi alice") != null && ClientDriver.showing(list, "Locker code 4711") != null);
        list.getChildAt(0).performLongClick(); // newest first: the chat message
        // The positive button of the dialog that the long click opens is tapped. Once the chat
        // message is gone, the note's row must still be shown with a height above zero.
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        d.waitFor(() -> ClientDriver.showing(list, "hi alice") == null);
        View shown = ClientDriver.showing(list, "Locker code 4711");
        assertTrue(shown != null && shown.getHeight() > 0);
    }

    private SafetyDepositBoxEditActivity newEntry(SafetyDepositBoxNewActivity box, int entry) {
        // The plus button is found by its "+" text anywhere in the window, and the first match is
        // tapped. The entry is then tapped in the latest popup window, and the editor it starts is
        // returned.
        ArrayList<View> plus = new ArrayList<>();
        box.getWindow().getDecorView().findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
        d.tap(plus.get(0));
        d.tap(shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(entry));
        return d.next(SafetyDepositBoxEditActivity.class);
    }
}
