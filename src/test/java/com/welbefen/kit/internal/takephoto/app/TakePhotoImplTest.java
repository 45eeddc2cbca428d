/*
 * Checks that TakePhotoImpl, inside a Robolectric activity, starts the camera for a result with an
 * output Uri, and that the answer fed back through onActivityResult reaches the right listener
 * callback. The listener records which callback fired, and each test asserts on that record.
 * onPickFromCapture must come first, because it starts the camera request that onActivityResult
 * later answers.
 */
package com.welbefen.kit.internal.takephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.welbefen.kit.internal.takephoto.model.ImageSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Taking a photo: the camera is asked to write the picture where the app wants it, and giving
 * up in the camera is told as a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoImplTest {

    @Test
    public void theCameraIsAskedForAPictureAndACancelIsTold() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is an anonymous class, so it cannot assign a local variable. It writes into
        // this one-slot array instead, which stays null if no callback fires.
        final String[] outcome = {null};
        TakePhotoImpl taker = new TakePhotoImpl(host, new PhotoTaker.TakeResultListener() {
            @Override
            public void takeSuccess(ImageSelection imageSelection) {
                outcome[0] = "success";
            }

            @Override
            public void takeFail(ImageSelection imageSelection, String msg) {
                outcome[0] = "fail";
            }

            @Override
            public void takeCancel() {
                outcome[0] = "cancel";
            }
        });
        // The target file lives in the activity's cache dir. The started intent carries a Uri for
        // the picture rather than this File.
        taker.onPickFromCapture(new File(host.getCacheDir(), "shot.jpg"));
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The same request code is passed back to onActivityResult below; this test sends no other
        // code.
        assertEquals(1003, camera.requestCode);
        assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));

        // A cancelled result with null data must reach takeCancel and not takeFail.
        taker.onActivityResult(1003, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcome[0]);
    }

    @Test
    public void aPictureTheMediaStoreHasNoRowForIsToldAsAFailure() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] outcome = {null};
        TakePhotoImpl taker = new TakePhotoImpl(host, new PhotoTaker.TakeResultListener() {
            @Override
            public void takeSuccess(ImageSelection imageSelection) {
                outcome[0] = "success";
            }

            @Override
            public void takeFail(ImageSelection imageSelection, String msg) {
                outcome[0] = "fail";
            }

            @Override
            public void takeCancel() {
                outcome[0] = "cancel";
            }
        });
        taker.onPickFromCapture(new File(host.getCacheDir(), "shot.jpg"));
        // This is the Uri the camera was told to write to; deleting through the content resolver
        // removes the row behind it.
        Uri picture = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the row the app made for the picture is gone by the time the camera answers
        host.getContentResolver().delete(picture, null, null);

        // An OK result with null data leaves the picture to be found through the saved Uri. With
        // its row gone, the outcome must be takeFail.
        taker.onActivityResult(1003, Activity.RESULT_OK, null);
        assertEquals("fail", outcome[0]);
    }
}
