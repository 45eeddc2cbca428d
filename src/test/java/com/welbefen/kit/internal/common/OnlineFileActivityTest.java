/*
 * Uploads a picture to the online files through the in-app picker. After login, the right title
 * button opens a dialog, and its camera entry shows a list of sources. The second source starts
 * the picker for a result, and the test checks the picker's action. It then writes a small file to
 * the cache and returns its path as the picker's result. Finally it polls the server's
 * uploaded-files listing until the file's name appears.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The online files: uploading one picked in the app's own picture picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class OnlineFileActivityTest {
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
    public void uploadsAPicturePickedInTheApp() throws Exception {
        d.logIn();
        OnlineFileActivity files = d.open(OnlineFileActivity.class); // no screen of the app opens it
        d.tap(files, R.id.title_right_button);
        d.tap(d.dialog().findViewById(R.id.camera));
        // listIn locates the list of sources by walking the dialog's view tree rather than by an
        // id.
        ListView sources = listIn(d.dialog().getWindow().getDecorView());
        sources.performItemClick(sources.getChildAt(1), 1, 1); // from the pictures
        Intent gallery = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals("luminous.ACTION_MULTIPLE_PICK", gallery.getAction());
        File picture = new File(d.app.getCacheDir(), "whiteboard.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The result carries a one-entry String array of paths under GalleryActivity.ALL_PATH_KEY,
        // delivered through the shadow as if the picker had returned.
        shadowOf(files).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(GalleryActivity.ALL_PATH_KEY, new String[]{picture.getPath()}));
        // The upload runs asynchronously, so the server listing is polled until the name appears
        // in it.
        d.waitFor(() -> myUploads().contains("whiteboard.png"));
    }

    /**
     * Depth-first search that returns the first ListView it meets, the view itself included. It
     * returns null when the tree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The files Alice uploaded, as the server lists them. */
    private String myUploads() {
        try {
            // Queries the server directly, with the stored access token as a bearer header, so the
            // check does not depend on any screen.
            HttpURLConnection c = (HttpURLConnection) new URL(d.server.getHttpUrl() + "/api/v1/users/101/uploaded_files").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // IO failures are rethrown as AssertionError, so the lambda passed to waitFor needs no
            // checked exception and a failed request fails the test.
            throw new AssertionError(e);
        }
    }
}
