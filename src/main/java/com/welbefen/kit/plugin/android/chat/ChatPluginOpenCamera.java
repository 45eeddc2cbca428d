package com.welbefen.kit.plugin.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;

/**
 * Asks whether to take a picture or choose one from the media library for the open conversation;
 * the camera (request code 2, into a file under the image folder) or the picker answers the screen
 * that asked, as the chat's own camera button.
 */
public class ChatPluginOpenCamera extends MXPlugin {

    static final int REQUEST_CAPTURE = 2;

    public static void showDialog(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        new MXDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_pic_src))
                .setItems(new String[]{context.getString(R.string.mx_dialog_option_from_camera),
                        context.getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            File photo = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(),
                                    System.currentTimeMillis() + "TEMP.jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A content URI of the app's file provider: a file URI may not leave the
                            // app since Android 7.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(context, photo));
                            ((Activity) context).startActivityForResult(intent, REQUEST_CAPTURE);
                        } else {
                            ChatPluginSendImage.sendImage(context);
                        }
                    }
                }).show();
    }
}
