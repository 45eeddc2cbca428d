/*
 * Offers three upload sources, camera, audio and video, as icons in a dialog. Every icon click
 * closes this dialog after starting its action. Audio and video open pickers through
 * KitCommonUtils, while camera first asks in an MXDialog whether to take a photo or pick from the
 * media library. The photo path writes into a temp file under the kit's image engine path. The
 * context must be an Activity, because both launch methods cast it to start activities for a
 * result.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

public class UploadTypeDialog extends Dialog{


    ImageView cameraIcon;
    ImageView videoIcon;
    ImageView audioIcon;
    final int fileRequestCode = 77777;
    final int pickRequestCode = 99999;
    final int captureRequestCode = 8888;
    final int thumbnailSize = 12;
    String tempFileName;
    Context context;
    TextView titleView;
    /**
     * Public so the caller can read the photo after the capture result; it is null when storage
     * was not mounted.
     */
    public File tempFile;

    public UploadTypeDialog(Context pContext, int themeResId) {
        super(pContext,themeResId);
        this.context=pContext;
    }
    public void createTempFile(String ext){
        // Named from the current time in milliseconds plus "TEMP." and the extension, as in
        // <millis>TEMP.jpg.
        tempFileName=System.currentTimeMillis()+"TEMP."+ext;
        // Without mounted external storage, tempFile is cleared.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            tempFile = null;
            return;
        }
        tempFile=new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(),tempFileName);
        try {
            // If creation fails, the error is logged and tempFile still points at the intended
            // path.
            tempFile.createNewFile();
        } catch (IOException e) {
          MXLog.e("mx_app_warning", e);
        }

    }

    View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if(id==R.id.camera){
                new MXDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(
                                new String[] {
                                        context.getString(R.string.mx_dialog_option_from_camera),
                                        context.getString(R.string.mx_dialog_option_from_media_library) },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Option 0 is the camera, and any other option is the
                                        // media library picker, matching the order of the items
                                        // array above.
                                        if (which == 0) {
                                            MXKit.getInstance()
                                                    .refreshInitTimestamp();
                                            launchCamera();
                                        }
                                        else {
                                            launchMultiPicker();
                                        }

                                    }
                                }).show();
            }else if(id==R.id.audio){
                KitCommonUtils.showAudioPicker(context);

            }else if(id==R.id.video){
                KitCommonUtils.showVideoPicker(context,0);

            }
            // Runs right after the chooser is shown. The chooser is a separate dialog built on
            // context, so this dialog closes on its own.
            dismiss();
        }
    };

    public void launchMultiPicker() {
        // setPackage limits the implicit action to activities in this app; the result comes back
        // with request code 3.
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        intent.setPackage(context.getPackageName());
        ((Activity) context).startActivityForResult(intent, 3);
    }

    public void launchCamera(){
        createTempFile("jpg");
        // Stops when no temp file could be set up, so no capture starts without an output target.
        if (tempFile == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to tempFile; the result comes back
        // with request code 2.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(context, tempFile));
        ((Activity)context).startActivityForResult(intent, 2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_uploadfile_type_dialog);
        cameraIcon = (ImageView) findViewById(R.id.camera);
        audioIcon = (ImageView) findViewById(R.id.audio);
        videoIcon = (ImageView) findViewById(R.id.video);
        cameraIcon.setOnClickListener(itemClickListener);
        audioIcon.setOnClickListener(itemClickListener);
        videoIcon.setOnClickListener(itemClickListener);

    }
}
