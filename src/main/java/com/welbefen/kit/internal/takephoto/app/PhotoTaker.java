/*
 * Abstracts picking an image from the gallery or the camera. Implementations are driven by their
 * host's lifecycle callbacks and report the outcome through TakeResultListener.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welbefen.kit.internal.takephoto.model.ImageSelection;

import java.io.File;

public interface PhotoTaker {
    public void onPickFromGallery(Uri outputUri);

    public void onPickFromCapture(File outputFile);


    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onCreate(Bundle savedInstanceState);

    public void onSaveInstanceState(Bundle outState);

    /**
     * Receives exactly one of success, failure with a message, or cancellation per pick.
     */
    interface TakeResultListener {
        void takeSuccess(ImageSelection imageSelection);
        void takeFail(ImageSelection imageSelection, String msg);
        void takeCancel();
}

}
