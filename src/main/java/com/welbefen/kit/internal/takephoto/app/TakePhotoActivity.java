/*
 * Forwards the activity's create, save-state and result callbacks to a lazily built PhotoTaker,
 * which reports back through the three listener methods. Subclasses override those methods to use
 * the outcome.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;

/**
 * Base of the screens that take photos: owns a PhotoTaker, hands it the saved state and the
 * activity results, and receives its outcome through the TakeResultListener methods.
 */
public class TakePhotoActivity extends BaseActivity implements PhotoTaker.TakeResultListener {
    private PhotoTaker takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The taker receives the saved state before BaseActivity.onCreate, and so before any code
        // a subclass runs after its own super call.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public PhotoTaker getTakePhoto() {
        if (takePhoto == null) {
            // Built on first use from this activity, which is passed as both constructor
            // arguments; later calls return the same instance.
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(ImageSelection imageSelection) {
    }

    @Override
    public void takeFail(ImageSelection imageSelection, String msg) {
        // A null or empty message ends quietly; any other message is shown as a short toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void takeCancel() {
    }
}
