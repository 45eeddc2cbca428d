package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

public class FileCollectionBottomDialog extends ContentVerticalBaseBottomDialog {

    private CollectionObject mCollectionObject;
    private Context mContext;
    /**
     * Built from the Activity in the constructor and shared by the preview and download rows.
     */
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud;
    private int tag;


    public FileCollectionBottomDialog(@NonNull Context context, CollectionObject collectionObject, int maxSize, int isShowSaveToCloud, int tag) {
        super(context);
        mContext = context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mPermissionRequest = new PermissionRequest((Activity) mContext);
        mCollectionObject = collectionObject;
        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = tag;
    }

    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        String url = mCollectionObject.getOwa_url();
                        // Relative online-view paths get the server host prefixed, e.g. host +
                        // "/owa/view". http and https URLs pass through unchanged, and so do null
                        // or empty ones.
                        if (!TextUtils.isEmpty(mCollectionObject.getOwa_url()) && !mCollectionObject.getOwa_url().startsWith("http")) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + mCollectionObject.getOwa_url();
                        }
                        MXWebActivity.loadUrl(getContext(), url);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
                // Dismisses right after starting the permission request, whatever the user
                // answers.
                dismiss();
            }
        });
    }

    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the file id with the fixed code 1303.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(), mCollectionObject.getFile_id(), 1303);
                dismiss();
            }
        });
    }

    private boolean isExistLocalFile(String name) {

        // Joins root and name by plain concatenation, so the root needs its trailing separator for
        // root + "report.pdf" to land inside it; only existence is tested.
        String pathString = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + name;
        File file = new File(pathString);
        return file.exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CollectionObject co = mCollectionObject;
        final TextView dwnlTextView = makeTextView();
        dwnlTextView.setText(R.string.mx_ask_file_download);
        //如果文件已经下载则显示看文件操作
        if ((FileDbService.getInstance(getContext()).existsByDownloadUrl(co.getDownload_url()) && isExistLocalFile(co.getFile_name())) || co.getDownload_url().startsWith("file://")) {
            dwnlTextView.setText(R.string.mx_chat_file_look);
        }

        // tag 1 adds preview then download, 2 preview only, 3 download only, and 4 download forced
        // to the look label. Any other value adds neither row, though the listener below is still
        // set.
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
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        FileOpener fo = new FileOpener(getContext());
                        if (co.getDownload_url().startsWith("file://")) {
                            fo.openLocalFile(co.getDownload_url().replaceFirst("file://", ""), co.getContent_type(), getContext());

                        } else {
                            FilePO filePO = new FilePO();
                            filePO.setName(co.getFile_name());
                            // created_at must hold a decimal long; any other string throws
                            // NumberFormatException before the download starts.
                            filePO.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(co.getCreated_at())));
                            filePO.setDownload_url(co.getDownload_url());
                            filePO.setThumbnail_url(co.getThumbnail_url());
                            filePO.setSize(co.getFile_size());
                            filePO.setContent_type(co.getContent_type());
                            filePO.setCreator_id(co.getSender_id());
                            //提示下载
                            KitCommonUtils.downloadAndOpenFile(mContext, filePO, true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
                dismiss();
            }
        });
        // The save row is added after the tag rows.
        if (isShowSaveToCloud == 5) {
            addStorageTextView();
        }
    }
}
