/*
 * Shows actions for an uploaded file in a bottom menu: an optional save-to-cloud row when
 * isShowSaveToCloud is 5, then preview and download rows chosen by tag as in the other file
 * dialogs. Preview opens the online-view URL directly without a permission request, and download
 * only forwards the tap to the listener set through setOnDownloadClickListener. Each row dismisses
 * the dialog after acting.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class FileUploadBottomDialog extends ContentVerticalBaseBottomDialog {

    private FilePO mFile;
    private Context mContext;
    private View.OnClickListener onDownloadClickListener;
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud;
    private int tag;

    public FileUploadBottomDialog(@NonNull Context context, FilePO filePO, int isShowSaveToCloud, int tag) {
        super(context);
        mContext = context;
        mFile = filePO;
        // Requires an Activity context; any other Context throws ClassCastException.
        mPermissionRequest = new PermissionRequest((Activity) mContext);
        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = tag;
    }

    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mFile.getOwa_url();
                // For example, "/owa/view?id=7" becomes server host + that path; absolute http or
                // https URLs, null and empty values pass through.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }
                MXWebActivity.loadUrl(mContext, url);
                dismiss();
            }
        });

    }

    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the file id with the fixed code 1000.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(mContext, mFile.getId(), 1000);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView dwnlTextView = makeTextView();
        dwnlTextView.setText(R.string.mx_ask_file_download);

        // Added before the tag rows, unlike the collection and conversation dialogs, which add it
        // after them.
        if (isShowSaveToCloud == 5) {
            addStorageTextView();
        }


        // tag 1 gives preview and download, 2 preview, 3 download, and 4 download labelled look;
        // other values add neither row.
        if (tag == 1) {
            addPreviewTextView();
            addView(dwnlTextView);
        } else if (tag == 2) {
            addPreviewTextView();
        } else if (tag == 3) {
            addView(dwnlTextView);
        } else if (tag == 4) {
            addView(dwnlTextView);
            dwnlTextView.setText(R.string.mx_chat_file_look);
        }

        dwnlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download behavior lives entirely in the caller's listener; with none set,
                // the tap only dismisses.
                if (onDownloadClickListener != null) {
                    onDownloadClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setOnDownloadClickListener(View.OnClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }
}
