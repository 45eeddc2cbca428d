/*
 * Reacts to taps on rows of the pan list by type, using the row id as the index into the
 * activity's displayList. A group or directory tap updates parentId and restarts the folder
 * loader. A file tap either asks to send the file (when serving a conversation or a Cordova
 * caller) or moves it through the preview/download path. That path is gated by the upload and
 * download status that FileUploadManager and FileDownloadManager report for the row's content URI.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.ui.widget.MXDialog;

import unnamed.FileDownloadManager;
import unnamed.FileUploadManager;
import unnamed.PanFileItem;

class ItemClickHandler implements AdapterView.OnItemClickListener {

    final PanMainActivity activity;

    ItemClickHandler(PanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Any tap leaves the shared-area state; a later load result sets it again from the entry.
        activity.inSharedArea = false;
        // ListView reports a negative id for header rows, such as the sharing-area header added in
        // initView, so those taps are ignored.
        if (id < 0) {
            return;
        }

        if (id > activity.displayList.size()) {
            return;
        }

        // The row id is used directly as the displayList index, so the adapter's ids must match
        // displayList positions.
        switch (activity.displayList.get((int) id).getType()) {
            case PanMainActivity.TYPE_GROUP:// 分组
                // Groups are shown in root mode, so the adapter keeps type labels on, and the
                // sharing header is hidden while inside one.
                activity.rootMode = true;
                activity.fileSharingLayout.setVisibility(View.GONE);
                activity.parentId = activity.displayList.get((int) id).getFid();
                activity.loadFolder(activity.parentId, false, activity.displayList.get((int) id).getName(), 20002);
                break;
            case PanMainActivity.TYPE_DIR:// 文件夹
                // Leaving the root (parentId 0) for a folder turns root mode off. Inside a group,
                // parentId is already non-zero, so rootMode stays as it was.
                if (activity.parentId == 0) {
                    activity.rootMode = false;
                }
                // While the search header is visible, the folder opened from the results is
                // recorded under the current keyword, so handleBack can rerun that search.
                if (activity.searchHeader.getVisibility() == View.VISIBLE) {
                    activity.lastParentIds.put(activity.searchKeyword, activity.displayList.get((int) id).getFid());
                }
                activity.fileSharingLayout.setVisibility(View.GONE);
                activity.parentId = activity.displayList.get((int) id).getFid();
                activity.loadFolder(activity.parentId, false, activity.displayList.get((int) id).getName(), 20002);
                // Sets parentId first so that the move/save button is rechecked against the folder
                // being opened, before the loader result arrives.
                activity.updateSaveButton();
                break;
            case PanMainActivity.TYPE_FILE:// 文件
                // 在聊天窗口或js中打开，只可以发送不可以保存。
                if ((activity.conversationId >= 0) || activity.openedFromJs) {
                    // When serving a conversation or JS caller, a file can only be sent. The
                    // confirm button passes both the server fid and the row id so the send path
                    // can find it again.
                    long fileId = activity.displayList.get((int) id).getFid();
                    MXDialog.Builder builder = new MXDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(R.string.mx_pan_send_file_to_conversation));
                    builder.setPositiveButton(activity.getResources().getString(R.string.mx_dialog_ok), new SendConfirmListener(this, fileId, id));
                    builder.setNegativeButton(activity.getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } else { // 非上述情况，须提供预览、下载功能

                    PanFileItem item = activity.displayList.get((int) id);
                    // The row's content URI string is the key under which the upload and download
                    // managers track this item.
                    String uri = PanStoreUri.PanStoreColumns.getUriForId(activity, item.getLocalId()).toString();
                    // 还在上传中，无法发送、处理
                    String uploadState = FileUploadManager.getInstance().getUploadStatus(uri, item.getUploadStatus());
                    // A file whose upload is not complete cannot be opened; the tap is ignored.
                    if (!TextUtils.equals(uploadState, "upload_complete")) {
                        return;
                    }

                    // 还在下载中，无法处理、发送
                    String downState = FileDownloadManager.getInstance().getDownloadStatus(uri, item.getDownloadStatus());
                    // A download already running offers to stop it instead of starting another
                    // one.
                    if (TextUtils.equals(downState, "download_loading")) {
                        activity.confirmStopDownload(item);
                        return;
                    }

                    // Finished uploads with no running download are opened from local storage, or
                    // offered for preview or download.
                    activity.openOrDownloadFile((int) id);
                }
        }
    }
}
