/*
 * Opens LaunchShareActivity with several kinds of share (plain text, a PDF behind a content uri,
 * several image files) and follows it through the folder grant to ConversationSelecterActivity. A
 * text share is checked through what App2AppDataStore holds. File and picture shares are checked
 * from the receiving side: shareIntoBobsChat picks the peer's chat and confirms, and the test then
 * polls the ChatPeer's items for a message of the expected message_type. Each test starts with a
 * fresh ClientDriver.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import unnamed.App2AppDataStore;

/**
 * Sharing text from another app into a chat; on Android 11 and later the screen first asks for
 * the Android/data folder, which the user grants in the system's folder picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchShareActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * An ACTION_SEND text/plain intent whose EXTRA_TEXT is the exact string the tests later expect
     * in App2AppDataStore.
     */
    private Intent shareText() {
        return new Intent(d.app, LaunchShareActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see the report");
    }

    @Test
    public void sharedTextGoesToTheChatPicker() {
        d.logIn();
        d.grantDataFolder(d.open(LaunchShareActivity.class, shareText()));
        assertTrue(d.next() instanceof ConversationSelecterActivity);
        // The shared text must be held by the App2AppDataStore singleton once the picker is open.
        assertEquals("see the report", App2AppDataStore.getInstance().getData());
    }

    @Test
    public void sharingWhileLoggedOutAsksForALoginFirstThenGoesOn() {
        d.firstStart();
        // firstStart followed by next moves past the screen that follows the first start, so the
        // share opens with no saved login.
        d.next();
        d.grantDataFolder(d.open(LaunchShareActivity.class, shareText()));
        LoginActivity login = d.next(LoginActivity.class);
        // The login screen carries the start_type_app2app flag, and once the login succeeds the
        // share goes on to the picker.
        assertTrue(login.getIntent().getBooleanExtra("start_type_app2app", false));
        d.type(login, R.id.client_login_name, "alice");
        d.type(login, R.id.client_login_password, "Alice2024");
        d.tap(login, R.id.client_login_button);
        assertTrue(d.next() instanceof ConversationSelecterActivity); // the share goes on after the login
        assertEquals("see the report", App2AppDataStore.getInstance().getData());
    }

    /** A PDF opened from a file manager, which hands over a content uri, goes into the chat picked. */
    @Test
    public void aDocumentOpenedThroughAContentUriGoesIntoTheChatPicked() throws Exception {
        // The peer sends a message first, so a chat with it exists and shows up in the picker's
        // list.
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.sendTo(101, "send me the report");
        d.logIn();
        Uri report = Uri.parse("content://com.example.files/document/report.pdf");
        // Robolectric's content resolver shadow serves these bytes for the uri; they are only a
        // PDF header and some text.
        shadowOf(d.app.getContentResolver()).registerInputStream(report, new ByteArrayInputStream("%PDF-1.4 report".getBytes()));
        shareIntoBobsChat(new Intent(d.app, LaunchShareActivity.class).setAction(Intent.ACTION_VIEW).setDataAndType(report, "application/pdf"));
        d.waitFor(() -> {
            try {
                // IOException from reading the peer's items is rethrown as AssertionError, because
                // the lambda can't throw a checked exception; the test then fails instead of
                // waiting on.
                return bob.items().stream().anyMatch(m -> "file".equals(((JSONObject) m).getString("message_type")));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Two pictures shared from a gallery app go, after the folder grant, into the chat picked (decoded and made smaller first). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoSharedPicturesGoIntoTheChatPicked() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.sendTo(101, "send me the photos");
        d.logIn();
        ArrayList<Uri> pictures = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            // mkdirs comes first because the Pictures directory may not exist yet in the test's
            // file system.
            picture.getParentFile().mkdirs();
            // Real 8x8 PNG files, so the native graphics mode set on this test can decode and
            // shrink them.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
            pictures.add(Uri.fromFile(picture));
        }
        shareIntoBobsChat(new Intent(d.app, LaunchShareActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));
        d.waitFor(() -> {
            try {
                // Exactly two image messages must arrive; extra ones keep the wait going.
                return bob.items().stream().filter(m -> "image".equals(((JSONObject) m).getString("message_type"))).count() == 2;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Starts the share, grants the folder, picks the chat with bob and confirms the send. */
    private void shareIntoBobsChat(Intent share) {
        d.grantDataFolder(d.open(LaunchShareActivity.class, share));
        ConversationSelecterActivity selecter = d.next(ConversationSelecterActivity.class);
        ListView rows = selecter.findViewById(com.welbefen.kit.R.id.list);
        // Row 0 is a header, so the wait lasts until a second row exists, and row 1 is the one
        // tapped.
        d.waitFor(() -> rows.getChildCount() > 1); // a header, then the chat with bob
        d.tapItem(rows, 1);
        // The confirmation dialog is a DialogFragment tagged "MessageCombineForwardDialog" that
        // appears asynchronously; its tv_confirm is tapped only after the fragment is found.
        d.waitFor(() -> selecter.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog") != null);
        d.tap(((DialogFragment) selecter.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog"))
                .getDialog().findViewById(com.welbefen.kit.R.id.tv_confirm));
    }
}
