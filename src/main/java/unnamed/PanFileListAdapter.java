/*
 * Binds network-drive entries of three kinds (group, dir and file) to list rows and drives the
 * actions on each row. getView inflates or reuses a row and picks its icon and section header. For
 * files it reads the upload and download status keyed by the item's content uri, and registers the
 * row's progress views under that same uri so progress follows the item rather than the recycled
 * row. The options button opens MoreOptionsListener, whose menu depends on upload status and leads
 * to forward, move, rename, delete, stop or retry. Those actions write to the content provider or
 * call the server, then notify PanListenerHub's onListChanged, while editMode, forwardMode and
 * markedPosition let the host dim, disable or hide row actions.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.pan.activity.PanSubareaDetailsActivity;
import com.welbefen.kit.internal.pan.db.PanStoreDao;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.internal.pan.object.CircleProgressItem;
import com.welbefen.kit.internal.pan.object.ProgressBarItem;
import com.welbefen.kit.internal.pan.view.CircleProgressBarView;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PanFileListAdapter处理网盘列表显示逻辑
 * <p>
 * 根据item类型显示，item分为三种类型：group、dir和file。
 * 文件上传下载以uri为维度，列表更新时，根据uri显示对应的进度
 */
public class PanFileListAdapter extends BaseAdapter {

    /**
     * Handles a tap on a row's options button. The holder, item type and position are captured at
     * bind time, so the menu acts on items.get(position) as the list stands when the tap happens.
     */
    class MoreOptionsListener implements View.OnClickListener {

        private ViewHolder holder;
        private int position;
        private String fileType;
        public MoreOptionsListener(ViewHolder holder, String fileType, int position) {
            this.holder = holder;
            this.position = position;
            this.fileType = fileType;
        }

        @Override
        public void onClick(View currentView) {
            // Menu entries come from the current upload status only; a status matching none of the
            // four branches leaves the list empty.
            final List< String > options = new ArrayList< String >();
            PanFileItem item = items.get(position);
            // The content uri built from the local row id is the key shared by the upload and
            // download managers and the progress registries for this item.
            final String uri = PanStoreUri.PanStoreColumns.getUriForId(activity, item.getLocalId()).toString();
            final String status = FileUploadManager.getInstance().getUploadStatus(uri, item.getUploadStatus());
            if(TextUtils.equals(status,"upload_complete")){
                // Forward is offered only for files; directories get move, rename and delete.
                if (!TextUtils.isEmpty(fileType) && "file".equals(fileType)){
                    options.add(activity.getResources().getString(R.string.mx_pan_forward));
                }
                options.add(activity.getResources().getString(R.string.mx_move));
                options.add(activity.getResources().getString(R.string.mx_rename));
                options.add(activity.getResources().getString(R.string.mx_delete));
            }else if(TextUtils.equals(status,"uploading")){
                    options.add(activity.getResources().getString(R.string.mx_pan_upload_stop_item));
                    options.add(activity.getResources().getString(R.string.mx_delete));
            }else if(TextUtils.equals(status,"upload_stop")){
                    options.add(activity.getResources().getString(R.string.mx_pan_upload_continue_upload_item));
                    options.add(activity.getResources().getString(R.string.mx_delete));
            }else if(TextUtils.equals(status,"upload_error")) {
                options.add(activity.getResources().getString(R.string.mx_pan_upload_reupload_item));
                options.add(activity.getResources().getString(R.string.mx_delete));
            }
            MXDialog.Builder builder = new MXDialog.Builder(activity);
            // The chosen entry is mapped back to an action by comparing its label with the
            // resource strings, so every option label must stay distinct.
            builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {

                @Override
                @RequiresApi(api = 16)
                public void onClick(DialogInterface dialog, int which) {
                    if(options.get(which).equals(activity.getResources().getString(R.string.mx_pan_forward))){
                        PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                        if (callback != null) {
                            callback.onForward(position);
                        }
                    } else if (options.get(which).equals(activity.getResources().getString(R.string.mx_move))) {
                        // Recording the moved item's position and its parent id lets getView and
                        // isEnabled dim and disable that directory while the listed folder is its
                        // own parent (selectedId equal to parentId).
                        selectedPosition = position;
                        selectedId = items.get(position).getParentId();
                        PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                        if (callback != null) {
                            callback.onMove(selectedPosition, String.valueOf(items.get(position).getFileId()), String.valueOf(items.get(position).getParentId()));
                        }
                    }else if (options.get(which).equals(activity.getResources().getString(R.string.mx_rename))) {
                        // The row's name TextView is passed along so the rename result can update
                        // the visible label directly.
                        showRenameDialog(position,fileType , holder.nameText);
                    }  else if (options.get(which).equals(activity.getResources().getString(R.string.mx_delete))) {
                        MXDialog.Builder deleteDialog = new MXDialog.Builder(activity);
                        deleteDialog.setTitle(activity.getResources().getString(R.string.mx_warning_dialog_title));
                        String deleteInfo = null;
                        // deleteInfo stays null for any type other than file or dir.
                        if (!TextUtils.isEmpty(fileType) && "file".equals(fileType)){
                            deleteInfo = activity.getResources().getString(R.string.mx_pan_delete_file_message);
                        }else if(!TextUtils.isEmpty(fileType) && "dir".equals(fileType)){
                            deleteInfo = activity.getResources().getString(R.string.mx_pan_delete_message);
                        }
                        deleteDialog.setMessage(deleteInfo);
                        deleteDialog.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Items still uploading, stopped or failed are removed locally.
                                // Their uploader is stopped and dropped, then the store row is
                                // deleted by _id and current_user_id, with no server call.
                                if (TextUtils.equals(status, "upload_error") || TextUtils.equals(status,"upload_stop") || TextUtils.equals(status,"uploading")) {
                                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                                    // Without a current identity no store row can be matched, so
                                    // the delete is abandoned here.
                                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                                        return;
                                    }
                                    FileUploader uploader = FileUploadManager.getInstance().getUploader(uri);
                                    if (uploader != null) {
                                        uploader.stop();
                                    }
                                    FileUploadManager.getInstance().removeUploader(uri);
                                    String currentIdentifyId = String.valueOf(currentUser.getCurrentIdentity().getId());
                                    String pfsId = String.valueOf(items.get(position).getLocalId());
                                    // Argument order follows the placeholders: local id for _id
                                    // first, then the identity id for current_user_id.
                                    String[] selectionArgs = { pfsId, currentIdentifyId };
                                    activity.getContentResolver().delete(PanStoreUri.PanStoreColumns.getContentUri(activity),
                                            "_id = ? and current_user_id = ?", selectionArgs);
                                    PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                                    if (callback != null) {
                                        callback.onListChanged();
                                    }
                                } else {
                                    // Uploaded items are deleted on the server by file id; local
                                    // cleanup runs only in the success callback.
                                    final PanFileItem deletedItem = items.get(position);
                                    new PanFileApi().deleteFile(String.valueOf(deletedItem.getFileId()), new ServiceCallback(activity) {

                                        @Override
                                        public void failure(MXError error) {
                                            super.failure(error);
                                        }

                                        @Override
                                        public void success(Object result) {
                                            super.success(result);
                                            KitCommonUtils.showToast(this.context, this.context.getResources().getString(R.string.mx_pan_delete_toast_text), Toast.LENGTH_SHORT);
                                            this.context.getContentResolver();
                                            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                                            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                                                return;
                                            }
                                            // The item was captured when the request was sent, so
                                            // later list changes do not affect which entry is removed.
                                            PanStoreDao dao = PanStoreDao.getInstance(this.context);
                                            dao.deleteDirectoryRecursive(deletedItem.getFileId());

                                            // Example: a parent path of "/docs" or "docs" both
                                            // give sdCardFolder + "/panfiles/docs"; the branch
                                            // only avoids doubling or omitting the separator.
                                            String relativePath = new PanFileApi().getFullPath(this.context, String.valueOf(deletedItem.getParentId()));
                                            String savePath = null;
                                            if(relativePath.startsWith(File.separator)){
                                                savePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles" + relativePath;
                                            }else{
                                                savePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + relativePath;
                                            }
                                            // Only a local copy at savePath/name is removed; if
                                            // none exists nothing happens.
                                            File checkExists = new File(savePath + File.separator + deletedItem.getName());
                                            if (checkExists.exists()) {
                                                checkExists.delete();
                                            }
                                            PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                                            if (callback != null) {
                                                callback.onListChanged();
                                            }
                                        }
                                    });
                                }
                               // The confirm dialog closes as soon as the local delete or the
                               // server request has been issued, before any server answer.
                               dialog.dismiss();
                            }
                        });
                        deleteDialog.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog deleteConfirmDialog = deleteDialog.create();
                        deleteConfirmDialog.setCancelable(true);
                        deleteConfirmDialog.show();
                    }else if (options.get(which).equals(activity.getResources().getString(R.string.mx_pan_upload_stop_item))) {
                        // Stopping an upload halts and forgets the uploader for this uri, then
                        // persists "upload_stop" so later binds and this menu see the stopped
                        // state.
                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                            return;
                        }
                        //停止上传
                       FileUploader uploader = FileUploadManager.getInstance().getUploader(uri);
                       if (uploader != null) {
                           uploader.stop();
                       }
                       FileUploadManager.getInstance().removeUploader(uri);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("file_upload_status","upload_stop");
                        activity.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(activity),
                                contentValues, "current_user_id = ? and _id = ? ",
                                new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()),String.valueOf(items.get(position).getLocalId())});
                        PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                        if (callback != null) {
                            callback.onListChanged();
                        }
                    } else if (options.get(which).equals(activity.getResources().getString(R.string.mx_pan_upload_continue_upload_item))) {
                        //继续上传
                        retryUpload(activity,position);
                    } else if (options.get(which).equals(activity.getResources().getString(R.string.mx_pan_upload_reupload_item))) {
                        //上传失败后重新触发上传
                        retryUpload(activity,position);
                    }

                }

            });
            builder.create();
            builder.show();
        }

    }

    /**
     * Caches a row's child views on the convertView tag so recycled rows skip findViewById.
     * infoText and infoContainer are two alternative layouts of the same size, creator and time
     * details, and only one of them is shown at a time.
     */
    private class ViewHolder {

        RelativeLayout itemLayout;
        ImageView fileIcon;
        TextView nameText;

        //create_time status
        TextView infoText;

        ImageView moreButton;
        ImageView shareIcon;
        ImageView completedIcon;
        TextView areaNameText;

        ProgressBar uploadProgress;
        CircleProgressBarView downloadProgress;

        //分拆后的信息列（两行时才显示）
        RelativeLayout infoContainer;
        TextView sizeText;
        TextView creatorText;
        TextView timeText;
    }
    /**
     * Runs when the download ring is tapped. It stops the download for the item's uri and blanks
     * file_download_status for the current identity, so the next bind takes the reset branch and
     * hides the ring. Without a current identity the store is left unchanged, but the listener is
     * still told the list changed.
     */
    private void clearDownloadStatus(final  int pos) {
        PanFileItem item = items.get(pos);
        //item为空不处理
        if(item == null)
            return;
        // The uri must be built the same way as in getView, because the download manager keys its
        // work by this string.
        String uri = PanStoreUri.PanStoreColumns.getUriForId(activity, item.getLocalId()).toString();
        //停止下载
        FileDownloadManager.getInstance().stopDownload(uri);
        //重置为默认状态
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            String currentIdentifyId = String.valueOf(currentUser.getCurrentIdentity().getId());
            String pfsId = String.valueOf(item.getLocalId());
            // Selection arguments follow the where clause: identity id first, then local id.
            String[] selectionArgs = { currentIdentifyId, pfsId };
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_download_status","");
            activity.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(activity),
                    contentValues, "current_user_id = ? and _id = ? ",
                    selectionArgs);

        }
        PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
        if (callback != null) {
            callback.onListChanged();
        }
    }

    protected Handler callbackHandler = null;
    Activity activity;
    List< PanFileItem > items;
    /**
     * Set when Move is chosen; together with selectedId and parentId it decides which directory
     * row is disabled in edit mode.
     */
    private int selectedPosition;
    private long selectedId;
    /**
     * Id of the folder currently listed. It is compared with selectedId as strings in getView and
     * isEnabled.
     */
    private long parentId;
    private int sortMode = 0;
    private int viewMode = 0;
    private boolean editMode = false;
    private boolean forwardMode = false;
    private boolean showTypeLabel = false;
    private final int defaultIcon = R.drawable.mx_ic_launcher;

    /**
     * The list is kept by reference. Changes the caller makes to it show up on the next getCount
     * or getView.
     */
    public PanFileListAdapter(Activity activity, List< PanFileItem > items, long parentId) {
        this.activity = activity;
        this.items = items;
        this.parentId = parentId;
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void setShowTypeLabel(boolean showTypeLabel) {
        this.showTypeLabel = showTypeLabel;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Swaps the backing list. Listeners created earlier read items when they fire, so their
     * captured positions then refer to the new list.
     */
    public void setItems(List< PanFileItem > items) {
        this.items = items;
    }

    public void setForwardMode(boolean forwardMode) {
        this.forwardMode = forwardMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so item ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.pan_personal_fils_item, null);
            holder = new ViewHolder();

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.file_sharing_layout);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);

            holder.nameText = (TextView) convertView.findViewById(R.id.file_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.files_info);

            holder.moreButton = (ImageView) convertView.findViewById(R.id.more_option);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.pan_subarea_details);
            holder.completedIcon = (ImageView) convertView.findViewById(R.id.download_completed_icon);

            holder.areaNameText = (TextView) convertView.findViewById(R.id.area_name);
            holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.mx_pan_upload_progress_bar);
            holder.downloadProgress = (CircleProgressBarView) convertView.findViewById(R.id.mx_pan_download_progress);

            //两行信息列
            holder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.file_info_container);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.creatorText = (TextView) convertView.findViewById(R.id.file_creator);
            holder.timeText = (TextView) convertView.findViewById(R.id.file_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // previousItemType stays null for the first row, which always shows its section header.
        String previousItemType = null;
        holder.nameText.setText(items.get(position).getName());
        String type = items.get(position).getType();
        if (position != 0) {
            previousItemType = items.get(position - 1).getType();
        }
        int resId;
        Drawable fileIconDrawable;
        //设置文件icon,如果是图片类型需要根据全路径，已存在就直接加载图片
        resId = items.get(position).getIconResId();
        fileIconDrawable = ContextCompat.getDrawable(activity,resId);
        if(TextUtils.equals(type,"file")){
           if(resId == R.drawable.mx_file_image_90x90) {
               //本地路径
               String localPath = items.get(position).getLocalPath();
               if(!TextUtils.isEmpty(localPath)) {
                   File imgFile = new File(localPath);
                   if (imgFile.exists()) {
                       ImageLoader.getInstance().displayImage(imgFile, holder.fileIcon);
                   }else{
                       holder.fileIcon.setImageDrawable(fileIconDrawable);
                   }
               }else{
                   holder.fileIcon.setImageDrawable(fileIconDrawable);
               }
           }else{
               holder.fileIcon.setImageDrawable(fileIconDrawable);
           }
        }else{
            //其他类型显示icon
            holder.fileIcon.setImageDrawable(fileIconDrawable);
        }

        // Each case sets visibility on the views it uses, because the reused holder may have been
        // bound to an item of another type.
        switch (type) {
            case "group":
                holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_file_sharing));
                // Group rows set the sharing label but keep it hidden; the share icon takes the
                // place of the options button.
                holder.areaNameText.setVisibility(View.GONE);
                holder.shareIcon.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                holder.infoText.setVisibility(View.GONE);
                holder.uploadProgress.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.completedIcon.setVisibility(View.GONE);
                holder.infoContainer.setVisibility(View.GONE);

                holder.shareIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the share icon fetches the group by file id and opens
                        // PanSubareaDetailsActivity with the response's "name" and "membership"
                        // fields.
                        new PanFileApi().getGroup(String.valueOf(items.get(position).getFileId()), new ServiceCallback(activity) {

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);

                                String groupName = ((JSONObject)result).getString("name");
                                String groupMember = ((JSONObject)result).getString("membership");
                                Intent intent = new Intent(this.context, PanSubareaDetailsActivity.class);
                                intent.putExtra("group_name", groupName);
                                intent.putExtra("group_member", groupMember);
                                this.context.startActivity(intent);

                            }
                        });
                    }
                });
                break;
            case "dir":
                holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_personal_dirs));
                holder.infoText.setVisibility(View.GONE);
                holder.infoContainer.setVisibility(View.GONE);
                // The section header shows on the first row and wherever the type differs from the
                // previous row. For example, [dir, dir, file] shows headers on rows 0 and 2. When
                // showTypeLabel is set, the shorter type label replaces the default text.
                if (previousItemType == null) {
                    holder.areaNameText.setVisibility(View.VISIBLE);
                    if (showTypeLabel) {
                        holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_dir));
                    }
                } else {
                    if (type.equals(previousItemType)) {
                        holder.areaNameText.setVisibility(View.GONE);
                    } else {
                        if (showTypeLabel) {
                            holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_dir));
                        }
                        holder.areaNameText.setVisibility(View.VISIBLE);
                    }
                }
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.shareIcon.setVisibility(View.GONE);
                holder.completedIcon.setVisibility(View.GONE);
                holder.uploadProgress.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                // Any marked position of 0 or more hides the options button on every dir and file
                // row, not only on the marked one.
                if (markedPosition >= 0) {
                    holder.moreButton.setVisibility(View.GONE);
                }
                holder.moreButton.setOnClickListener(new MoreOptionsListener(holder, type, position));


                break;

            case "file":

                holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_personal_files));
                if (previousItemType == null) {
                    holder.areaNameText.setVisibility(View.VISIBLE);
                    if (showTypeLabel) {
                        holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_file));
                    }
                } else {
                    if (type.equals(previousItemType)) {
                        holder.areaNameText.setVisibility(View.GONE);
                    } else {
                        holder.areaNameText.setVisibility(View.VISIBLE);
                        if (showTypeLabel) {
                            holder.areaNameText.setText(activity.getResources().getString(R.string.mx_pan_file));
                        }
                    }
                }
                //文件类型操作为上传下载显示动态刷新
                holder.downloadProgress.setVisibility(View.VISIBLE);
                if (items.get(position).isDownloaded()) {
                    holder.completedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.completedIcon.setVisibility(View.GONE);
                }
                holder.shareIcon.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);

                final String uri = PanStoreUri.PanStoreColumns.getUriForId(activity, items.get(position).getLocalId()).toString();
                //获取上传状态
                String status = FileUploadManager.getInstance().getUploadStatus(uri, items.get(position).getUploadStatus());
                //获取下载状态
                String downloadStatus = FileDownloadManager.getInstance().getDownloadStatus(uri, items.get(position).getDownloadStatus());
                //添加到下载或者上传列表
                UploadProgressRegistry.getInstance().register(uri, new ProgressBarItem(holder.uploadProgress, false));
                DownloadProgressRegistry.getInstance().register(uri, new CircleProgressItem(holder.downloadProgress, false));

               //根据上传状态分别显示
                if (TextUtils.equals(status,"upload_complete")){
                    if(TextUtils.equals(downloadStatus,"download_complete")){
                        holder.downloadProgress.setVisibility(View.GONE);
                        String localPath = items.get(position).getLocalPath();
                        File imgFile = new  File(localPath);
                        // A "download_complete" status shows the tick only while the local file
                        // still exists.
                        if(imgFile.exists()){
                            holder.completedIcon.setVisibility(View.VISIBLE);
                        }else{
                            holder.completedIcon.setVisibility(View.GONE);
                        }
                        DownloadProgressRegistry.getInstance().deactivate(uri);
                    }else if(TextUtils.equals(downloadStatus,"download_loading")){
                        holder.completedIcon.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        DownloadProgressRegistry.getInstance().activate(uri);
                    }else{
                        //下载状态空，或者下载出错，下载停止,重置状态
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.completedIcon.setVisibility(View.GONE);
                        DownloadProgressRegistry.getInstance().deactivate(uri);
                    }

                    UploadProgressRegistry.getInstance().deactivate(uri);

                    String fileSize = KitCommonUtils.formatFileSize((items.get(position).getSize()));
                    String timeString = DateUtils.formatRelativeTimeMillis(activity, items.get(position).getCreatedAt());
                    //信息展示单独开处理
                    bindInfoLine(fileSize,items.get(position).getCreatorName(),timeString);

                    holder.uploadProgress.setVisibility(View.GONE);
                    holder.infoText.setTextColor(activity.getResources().getColor(R.color.mx_grey_light));
                }else if (TextUtils.equals(status,"uploading")) {
                    //上传中
                    holder.infoText.setVisibility(View.GONE);
                    holder.infoContainer.setVisibility(View.GONE);
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setVisibility(View.GONE);
                    // Only the uploading state activates the upload bar; every other state
                    // deactivates it so stale progress does not reach this row.
                    UploadProgressRegistry.getInstance().activate(uri);
                } else if(TextUtils.equals(status,"upload_error")){
                    //上传失败，处理上传行的显示状态,重置下载行，使其消失
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.infoContainer.setVisibility(View.GONE);
                    holder.uploadProgress.setVisibility(View.GONE);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.infoText.setText(R.string.mx_pan_upload_error);
                    holder.infoText.setTextColor(activity.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));

                    UploadProgressRegistry.getInstance().deactivate(uri);
                } else if(TextUtils.equals(status,"upload_stop")){
                    //停止上传,处理上传行的显示状态,重置下载行，使其消失
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.infoContainer.setVisibility(View.GONE);
                    holder.uploadProgress.setVisibility(View.GONE);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.infoText.setText(R.string.mx_pan_upload_stop);
                    holder.infoText.setTextColor(activity.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));

                    UploadProgressRegistry.getInstance().deactivate(uri);
                }

                holder.moreButton.setOnClickListener(new MoreOptionsListener(holder, type, position));
                // Tapping the download ring cancels that download and resets its state through
                // clearDownloadStatus.
                holder.downloadProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDownloadStatus(position);
                    }
                });
                if (markedPosition >= 0) {
                    holder.moreButton.setVisibility(View.GONE);
                }
                break;
        }

        // Edit mode dims all files and the directory being moved, using the same rule as
        // isEnabled, and hides options. Forward mode dims files only. Otherwise alpha goes back to
        // 1, since a recycled row may still be dimmed.
        if (editMode) {
            if (items.get(position).getType().equals("dir") && selectedPosition == position
                    && String.valueOf(selectedId).equals(String.valueOf(parentId))) {
                holder.itemLayout.setAlpha(0.6f);
            } else if (items.get(position).getType().equals("file")) {
                holder.itemLayout.setAlpha(0.6f);
            } else {
                holder.itemLayout.setAlpha(1f);
            }
            holder.moreButton.setVisibility(View.GONE);
        } else if(isForwardMode()){
            if(items.get(position).getType().equals("file")){
                holder.itemLayout.setAlpha(0.6f);
            }else{
                holder.itemLayout.setAlpha(1f);
            }
            holder.moreButton.setVisibility(View.GONE);
        }else {
            holder.itemLayout.setAlpha(1f);
        }
        return convertView;
    }
    /**
     * Holds the row most recently bound by getView. bindInfoLine reads it, so it is meaningful
     * only during a getView call.
     */
    private ViewHolder holder;

    @RequiresApi(api = 16)
    private void showRenameDialog(final int position , final String fileType, final  TextView nameTextView) {
        MXDialog.Builder builder = new MXDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.mx_rename));
        final EditText renameEditText = new EditText(activity);
        String name = items.get(position).getName();
        if (!TextUtils.isEmpty(fileType) && "file".equals(fileType) && name.lastIndexOf(".") != -1) {
            fileExtension = name.substring(name.lastIndexOf(".") + 1);
            baseName = name.substring(0, name.lastIndexOf("."));
        } else {
            baseName = items.get(position).getName();
        }
        String hintString = null;
        if(!TextUtils.isEmpty(fileType) && "file".equals(fileType)){
            hintString = activity.getResources().getString(R.string.mx_pan_please_input_file_name);
        }else if(!TextUtils.isEmpty(fileType) && "dir".equals(fileType)){
            hintString = activity.getResources().getString(R.string.mx_pan_please_input_dir_name);
        }
        renameEditText.setHint(hintString);
        renameEditText.setText(baseName);
        renameEditText.setBackground(activity.getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
        renameEditText.setTextSize(13);
        // Putting the cursor after the prefilled base name lets the user append or delete from the
        // end right away.
        renameEditText.setSelection(renameEditText.getText().length());
        renameEditText.requestFocus();

        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        renameEditText.setLayoutParams(flp);

        builder.setView(renameEditText);

        builder.setPositiveButton(activity.getResources().getString(R.string.mx_ok), new RenameClickListener(this, fileType, renameEditText, position, nameTextView));
        builder.setNegativeButton(activity.getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog so the focused field can be
        // typed into at once.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Mirrors getView's dimming. In edit mode, files and the directory being moved are not
     * clickable; in forward mode, files are not. In normal mode every row is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (editMode) {
            if (items.get(position).getType().equals("file")) {
                return false;
            }
            if (items.get(position).getType().equals("dir") && position == selectedPosition
                    && String.valueOf(selectedId).equals(String.valueOf(parentId))) {
                return false;
            }
            return true;
        } else if(isForwardMode()){
            if (items.get(position).getType().equals("file")) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public long getParentId() {
        return parentId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public long getSelectedId() {
        return selectedId;
    }

    public List< PanFileItem > getItems() {
        return items;
    }

    /**
     * A value of -1 means no mark; any value of 0 or more hides the options buttons in getView.
     */
    private int markedPosition = -1;

    private boolean selectAll = false;

    public boolean isSelectAll() {
        return selectAll;
    }

    public boolean isShowTypeLabel() {
        return showTypeLabel;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isForwardMode() {
        return forwardMode;
    }

    public void setMarkedPosition(int position) {
        markedPosition = position;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Package-private so RenameClickListener can read the extension split off by the latest
     * showRenameDialog call.
     */
    String fileExtension = null;
    private String baseName = null;

    /**
     * First tries size, creator and time as one "·"-joined string measured at the width left
     * beside the icon. If that wraps to two or more lines, the three parts go into the separate
     * views in infoContainer instead. For example, a 1080 px screen with 48 padding, a 120 icon
     * and 32 margin gives maxWidth 880.
     */
    private void bindInfoLine(String size, String creator, String time){
        String infoString = size + " · " + creator + " · " + time;
        holder.infoText.setVisibility(View.GONE);
        holder.infoText.setText(infoString);

        WindowManager windowManager = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
        // This is the full display width, not the width of the list view.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int paddingLeft = activity.getResources().getDimensionPixelOffset(R.dimen.mx_item_only_text_padding_left);
        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.mx_pan_icon_size);
        int marginRight = activity.getResources().getDimensionPixelOffset(R.dimen.mx_pan_file_info_margin_right);
        int maxWidth = screenWidth - paddingLeft - iconSize - marginRight;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with an AT_MOST width spec builds the text layout, so getLineCount reflects
        // the wrapped text before the row is laid out.
        holder.infoText.measure(widthSpec, heightSpec);
        if(holder.infoText.getLineCount() >= 2){
            holder.infoText.setVisibility(View.GONE);
            holder.infoContainer.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.creatorText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);

            holder.sizeText.setText(size);
            // In the split layout the separators move to the start of the creator and time texts.
            holder.timeText.setText(" · " + time);
            holder.creatorText.setText(" · " + creator);

        } else{
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoContainer.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            holder.creatorText.setVisibility(View.GONE);
            holder.infoText.setText(infoString);
        }
    }

    /**
     * Serves both continue and re-upload. It needs a current identity and an existing source file,
     * and shows a toast without changing anything when the file is gone. Otherwise it marks the
     * row "uploading" and starts the upload, so the rebind shows the progress bar.
     */
    private void retryUpload(Context context,int position){
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        PanFileItem item = items.get(position);
        String uri = PanStoreUri.PanStoreColumns.getUriForId(context,item.getLocalId()).toString();
        if(item != null){
            File checkExists = new File(item.getSourcePath());
            if(!checkExists.exists()){
                KitCommonUtils.showToast(context,
                        context.getResources().getString(R.string.mx_file_not_exist), Toast.LENGTH_SHORT);
                return;
            }else{
                ContentValues content = new ContentValues();
                // The status is written before startUpload, so the store already reads "uploading"
                // when the list refreshes.
                content.put("file_upload_status","uploading");
                context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context), content , "current_user_id = ? and _id = ? ", new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()),
                        String.valueOf(item.getLocalId())});
                //继续上传
                FileUploadManager.getInstance().startUpload(context,uri,item.getParentId(),item.getName(),item.getSourcePath());
                PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
                if (callback != null) {
                    callback.onListChanged();
                }
            }
        }
    }
}
