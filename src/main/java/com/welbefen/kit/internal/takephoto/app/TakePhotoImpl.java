/*
 * Launches the camera for a photo and reports the captured image's file path to a
 * TakeResultListener. onPickFromCapture picks an output URI suited to the Android version, keeps
 * it in fields and starts the capture Intent with request code 1003. The host must then forward
 * onActivityResult, which resolves that URI to a path and reports success, failure or cancel.
 * Because the camera runs in another activity, the URIs, source type and options are written to
 * and read back from the saved-instance Bundle, so they survive recreation of the host.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.takephoto.model.ActivityOrFragment;
import com.welbefen.kit.internal.takephoto.model.ActivityResult;
import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TakePhotoOptions;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import unnamed.CaptureIntentFactory;
import unnamed.FilePathResolver;
import unnamed.IntentLauncher;

public class TakePhotoImpl implements PhotoTaker {

    /**
     * URI handed to the camera as its output target; its form depends on the SDK branch taken in
     * onPickFromCapture.
     */
    private Uri outputUri;
    private TakeResultListener resultListener;
    private ActivityOrFragment activity;
    private TakePhotoOptions takePhotoOptions;
    private boolean showCompressDialog;

    private Uri tempUri;
    /**
     * Plain file URI of the output file, set only on the N-to-P branch where outputUri is a
     * FileProvider content URI; it is passed along with outputUri when the final path is resolved.
     */
    private Uri filePathUri;
    private TImage.FromType fromType;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = ActivityOrFragment.fromActivity(activity);
        this.resultListener = listener;
    }

    private void resetOptions() {
        takePhotoOptions = null;
    }

    /**
     * Inserts an empty row into MediaStore images, on external storage when it is mounted and
     * otherwise on internal storage, and returns the new row's content URI for the camera to write
     * into.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return activity.getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else {
            return activity.getActivity().getApplicationContext().getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * A first message means failure and goes to takeFail, and any further messages are ignored;
     * with no message, takeSuccess is called. Options are cleared either way.
     */
    private void notifyTakeResult(ImageSelection imageSelection, String... msg) {
        if (msg.length > 0) {
            resultListener.takeFail(imageSelection, msg[0]);
        } else {
            resultListener.takeSuccess(imageSelection);
        }
        resetOptions();
    }

    private void finishTake(ImageSelection imageSelection, String... msg) {
        notifyTakeResult(imageSelection, msg);

    }

    @Override
    public void onPickFromGallery(Uri outputUri) {

    }

    @Override
    public void onPickFromCapture(File outputFile) {
        fromType = TImage.FromType.CAMERA;
        MXLog.log("mxdebug", "[onPickFromCapture]SDK version:{}", Integer.valueOf(Build.VERSION.SDK_INT));
        // On Q and later the passed file is not used and the photo goes to a new MediaStore row.
        // On N to P a FileProvider URI is needed because file URIs cannot be shared with the
        // camera app. Older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputUri = createImageUri();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filePathUri = Uri.fromFile(outputFile);
            MXLog.log("mxdebug", "[onPickFromCapture]this.filePutUri:{}", filePathUri);
            outputUri = FileProvider.getUriForFile(activity.getActivity(), KitCommonUtils.getFileProviderAuthority(activity.getActivity().getApplicationContext()), outputFile);
        } else {
            outputUri = Uri.fromFile(outputFile);
        }
        MXLog.log("mxdebug", "[onPickFromCapture]this.outPutUri:{}", outputUri);
        try {
            // 1003 is the request code of the camera capture
            IntentLauncher.startActivityForResult(activity, new ActivityResult(CaptureIntentFactory.getCaptureIntent(outputUri), 1003));
        } catch (TException e) {
            MXLog.log("mxdebug", "[onPickFromCapture]this.TException:{}", e);
            // If the launch fails, failure is reported with an empty path and the exception's
            // detail message.
            finishTake(ImageSelection.ofImage(TImage.of("", fromType)), e.getDetailMessage());
            MXLog.e("mx_app_warning", e);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MXLog.log("mxdebug", "[onActivityResult]requestCode:{}", Integer.valueOf(requestCode));
        // Other request codes are ignored. Any result code other than RESULT_OK, such as the user
        // backing out, is reported as a cancel.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    MXLog.log("mxdebug", "[onActivityResult]outPutUri {} and fromType {}", outputUri, fromType);
                    finishTake(ImageSelection.ofImage(TImage.of(FilePathResolver.getFilePath(outputUri, filePathUri, activity.getActivity()), fromType)));
                } catch (TException e) {
                    MXLog.log("mxdebug", "[onActivityResult]TException:{}", e);
                    // When the path cannot be resolved, the image is reported with the raw output
                    // URI instead, together with the failure message.
                    finishTake(ImageSelection.ofImage(TImage.of(outputUri, fromType)), e.getDetailMessage());
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                resultListener.takeCancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle is null on a fresh start. Otherwise the fields saved by onSaveInstanceState
        // are restored under the same keys, so the two methods must keep their keys in step.
        if (savedInstanceState != null) {
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
            showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
            outputUri = savedInstanceState.getParcelable("outPutUri");
            tempUri = savedInstanceState.getParcelable("tempUri");
            filePathUri = savedInstanceState.getParcelable("filePathUri");
            fromType = (TImage.FromType) savedInstanceState.getSerializable("fromType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takePhotoOptions", takePhotoOptions);
        outState.putBoolean("showCompressDialog", showCompressDialog);
        outState.putParcelable("outPutUri", outputUri);
        outState.putParcelable("tempUri", tempUri);
        outState.putParcelable("filePathUri", filePathUri);
        outState.putSerializable("fromType", fromType);
    }

}
