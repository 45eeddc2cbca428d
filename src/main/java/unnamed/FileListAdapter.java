/*
 * Backs a list view of files, turning each DecorateFilePO into a row with a selection icon,
 * thumbnail, name, size, creator, date and a download flag or progress bar. A row tap in selection
 * mode is posted to the Handler. Otherwise it goes to the click listener, a web page for the
 * file's owa URL, the image viewer, or downloadFile, in that order of preference. downloadFile
 * attaches a DownloadObserver whose callbacks update the file's status and call
 * notifyDataSetChanged, so getView redraws the row for its new state. The selection mode,
 * long-click and handler settings are shared by all rows and read each time a row is bound.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.DateTimeUtils;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlUtils;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.FileService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileListAdapter extends BaseAdapter {

    /** Told when a file row is tapped, with the row's progress bar. */
    public interface FileClickListener {
        /**
         * Reached only when file download is enabled and the file has a non-empty owa URL; the
         * progress bar passed in belongs to the tapped row.
         */
        void onFileClick(ProgressBar progressBar, FilePO file);
    }
    /**
     * selectAll writes -3 and -4 directly, which equal SELECT_ALL and SELECT_NONE, and selectState
     * starts at -4, meaning none selected.
     */
    public static final int SELECT_ALL = -3;
    public static final int SELECT_NONE = -4;
    private FileClickListener clickListener;
    private Context context;
    /**
     * getCount, getItem and getView all index into this list by position, and selectAll changes
     * the checked flag of its elements in place.
     */
    private ArrayList<DecorateFilePO> files;
    /**
     * Receives code 2048 with an Integer position when a row is tapped in selection mode, and code
     * 1024 with a String position on a long click; it must be set before selection mode is turned
     * on, because the tap path sends to it without checking.
     */
    private Handler handler = null;
    private boolean longClickEnabled = false;
    private boolean selectionMode = false;
    private int selectState = -4;
    /**
     * Read once per bound row to see whether an image file has been cached, using the file's
     * hashString as the key.
     */
    private final MXPreferenceEngine preferenceEngine;

    /**
     * Holds the row's child views, found once when the row is inflated and kept in the row's tag
     * so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        ImageView checkView;
        ImageView downloadedFlag;
        ProgressBar progressBar;
        ImageView selectedIcon;
        ImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        TextView creatorView;
        TextView dateView;
    }

    public FileListAdapter(Context context, ArrayList<DecorateFilePO> files) {
        this.context = context;
        this.files = files;
        preferenceEngine = MXPreferenceEngine.getInstance(context);
    }

    /**
     * Returns null when the current identity's display groups do not contain the name, and also
     * when the cached group map has no matching key; otherwise it returns the group stored under
     * that key.
     */
    private GroupPO findGroup(String display_group) {
        HashMap<String, GroupPO> all_groups = CacheManager.getInstance().getGroupMap();
        if (!CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getDisplayGroups().contains(display_group)) {
            return null;
        }
        for (String key : all_groups.keySet()) {
            if (TextUtils.equals(key, display_group)) {
                return all_groups.get(key);
            }
        }
        return null;
    }

    /**
     * Both paths are canonicalized, so "." and ".." segments are resolved before the prefix test.
     * Example: root "/data/dl/" with name "../x" resolves to "/data/x", which does not start with
     * "/data/dl/", so the result is false. An empty name resolves to the root itself, which lacks
     * the trailing separator, so it is also rejected. The name is appended with no separator, so
     * the root must end with one for plain names to pass. Any IOException counts as outside the
     * root.
     */
    private static boolean isWithinDownloadRoot(String root, String name) {
        try {
            File base = new File(root).getCanonicalFile();
            File target = new File(root + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Files already marked downloaded are opened straight from the download root. Otherwise the
     * observer is attached first and the download is started afterwards, so start and progress
     * callbacks reach this row. Names that would resolve outside the download root are ignored
     * silently.
     */
    public void downloadFile(final ProgressBar progressBar, final FilePO file) {
        if (!isWithinDownloadRoot(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), file.getName())) {
            return;
        }
        DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
        FileStatus status = downloaderManager.getStatus(file);
        if (status == FileStatus.DOWNLOADED) {
            String downloadUrl = file.getDownload_url();
            FileOpener fileOpener = new FileOpener(context);
            fileOpener.open(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + file.getName(), file.getCatalog(), file.getContent_type(), file.getId(), downloadUrl, context);
            return;
        }
        file.setListener(new DownloadObserver() {
            @Override
            public void progress(long current, long total) {
                // An unknown or zero total returns before any arithmetic, which also prevents a
                // division by zero below.
                if (total == 0) {
                    return;
                }
                progressBar.incrementProgressBy(1);
                progressBar.setMax(100);
                double p = 0.0d;
                if (total != 0) {
                    // The division is on longs, so it truncates before widening to double: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    p = (current * 100) / total;
                }
                progressBar.setProgress((int) p);
            }

            @Override
            public void completed() {
                file.setStatus(FileStatus.DOWNLOADED);
                ((DecorateFilePO) file).setFileStatus(FileStatus.DOWNLOADED);
                KitCommonUtils.showToast(FileListAdapter.this.context, file.getName() + FileListAdapter.this.context.getResources().getString(R.string.mx_notification_file_download_complete_message), Toast.LENGTH_SHORT);
                String downloadUrl = file.getDownload_url();
                FileOpener fileOpener = new FileOpener(FileListAdapter.this.context);
                fileOpener.open(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + file.getName(), file.getCatalog(), file.getContent_type(), file.getId(), downloadUrl, FileListAdapter.this.context);
                // Redraws the list so the row swaps its progress bar for the downloaded flag.
                FileListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void error(String result) {
                // Returning to UNDOWNLOAD hides the progress bar on the next redraw, so the row
                // can be tapped again to retry.
                file.setStatus(FileStatus.UNDOWNLOAD);
                ((DecorateFilePO) file).setFileStatus(FileStatus.UNDOWNLOAD);
                FileListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void start() {
                // Marks the file DOWNLOADING so getView shows the row's progress bar.
                file.setStatus(FileStatus.DOWNLOADING);
                ((DecorateFilePO) file).setFileStatus(FileStatus.DOWNLOADING);
                FileListAdapter.this.notifyDataSetChanged();
            }
        });
        DownloaderManager.getInstance(context).downloadWithPrompt(context, file, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DecorateFilePO file = this.files.get(position);
        ViewHolder holder;
        // The layout is inflated without a parent. The holder is stored in the view's tag so a
        // recycled convertView reuses its views.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mx_net_file_complex_item, null);
            holder = new ViewHolder();
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
            holder.creatorView = (TextView) convertView.findViewById(R.id.file_creator);
            holder.dateView = (TextView) convertView.findViewById(R.id.file_create_date);
            holder.checkView = (ImageView) convertView.findViewById(R.id.file_ischeck);
            holder.downloadedFlag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (selectionMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            if (file.isChecked()) {
                Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.mx_icon_forwardmsg_checked);
                // Tint the checked icon with the theme color unless the default title bar style is used
                if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this.context) != 0) {
                    // mutate() keeps the tint on this drawable instance instead of on the state
                    // shared with other users of the same resource.
                    drawable.mutate().setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this.context), PorterDuff.Mode.SRC_IN);
                }
                holder.selectedIcon.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.mx_icon_forwardmsg_normal);
                holder.selectedIcon.setImageDrawable(drawable);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        String thumbnailUrl = UrlUtils.buildUrl(file.getThumbnail_url());
        // The thumbnail URL is rebuilt on each bind, so a recycled row's image view is pointed at
        // the current file's thumbnail.
        ImageLoader.getInstance().displayImage(thumbnailUrl, holder.thumbnail, Constant.FILE_THUMBNAIL_OPTIONS);
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(KitCommonUtils.formatFileSize(file.getSize()));
        holder.creatorView.setText(file.getFileCreator());
        // The created_at value is parsed to milliseconds first, then formatted for display.
        long createdTime = DateTimeUtils.parseTime(this.context, file.getCreated_at());
        String createdDate = DateTimeUtils.formatTime(this.context, createdTime);
        holder.dateView.setText(createdDate);
        // The flag and the progress bar are set on every bind, because a recycled row may still
        // show the previous file's state.
        switch (file.getFileStatus()) {
            case UNDOWNLOAD:
                holder.downloadedFlag.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                holder.downloadedFlag.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADED:
                holder.downloadedFlag.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                holder.downloadedFlag.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }
        long startTime = System.currentTimeMillis();
        // Images already cached locally are flagged as downloaded
        if ("image".equalsIgnoreCase(file.getCatalog()) && Boolean.parseBoolean(preferenceEngine.readPreferenceValue(file.hashString()))) {
            // Applied after the status switch, so a cached image shows the flag even when its
            // status is UNDOWNLOAD. A missing or non-"true" preference value parses to false.
            holder.downloadedFlag.setVisibility(View.VISIBLE);
        }
        String costLog = "is local cast " + (System.currentTimeMillis() - startTime) + "ms";
        // A final copy lets the click listener reach this row's progress bar.
        final ViewHolder viewHolder = holder;
        // The listener is replaced on each bind, because a recycled view now stands for a
        // different position and file.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a tap only reports the position, leaving the checked state for
                // the handler's owner to change.
                if (FileListAdapter.this.selectionMode) {
                    Message message = FileListAdapter.this.handler.obtainMessage(2048, Integer.valueOf(position));
                    FileListAdapter.this.handler.sendMessage(message);
                    return;
                }
                // Order of checks: with download enabled and an owa URL, the listener wins if one
                // is set. Otherwise any owa URL opens as a web page. With no owa URL and download
                // disabled, only images open. With download enabled, images open in the viewer and
                // other files download.
                boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                if (fileDownloadEnabled && !TextUtils.isEmpty(file.getOwa_url()) && FileListAdapter.this.clickListener != null) {
                    FileListAdapter.this.clickListener.onFileClick(viewHolder.progressBar, file);
                    return;
                }
                if (!TextUtils.isEmpty(file.getOwa_url())) {
                    // The owa URL is relative, so it is prefixed with the configured server host.
                    String owaUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + file.getOwa_url();
                    MXWebActivity.loadUrl(FileListAdapter.this.context, owaUrl);
                    return;
                }
                if (!fileDownloadEnabled) {
                    // The catalog check is case-sensitive here, unlike the cached-image check
                    // above.
                    if (!TextUtils.equals(file.getCatalog(), "image")) {
                        KitCommonUtils.showToastRes(FileListAdapter.this.context, R.string.mx_error_file_download_forbidden, 0);
                        return;
                    }
                    FileListAdapter.this.openImageDetails(file);
                    return;
                }
                if (TextUtils.equals(file.getCatalog(), "image")) {
                    FileListAdapter.this.openImageDetails(file);
                } else {
                    FileListAdapter.this.downloadFile(viewHolder.progressBar, file);
                }
            }
        });
        if (longClickEnabled) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the event, so no tap follows a long press even in
                    // selection mode.
                    if (FileListAdapter.this.selectionMode) {
                        return true;
                    }
                    if (FileListAdapter.this.handler != null) {
                        Message message = FileListAdapter.this.handler.obtainMessage(1024, String.valueOf(position));
                        FileListAdapter.this.handler.sendMessage(message);
                    }
                    return true;
                }
            });
        } else {
            // Clearing the listener keeps a recycled row from keeping a long-click handler set
            // while long click was enabled.
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * Sends the inverse of isFollowed. On success the toast shows the new state, the file's flag
     * is flipped and the list is redrawn. Failure is left to the base callback's handling.
     */
    public void toggleFollow(final FilePO file, final boolean isFollowed) {
        new FileService().setFollowed(file.getId(), !isFollowed, new ServiceCallback(this.context, true, this.context.getString(R.string.mx_warning_dialog_title), this.context.getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object result) {
                KitCommonUtils.showToast(this.mContext, isFollowed ? this.mContext.getResources().getString(R.string.mx_circle_unfollowed) : this.mContext.getResources().getString(R.string.mx_circle_followed), Toast.LENGTH_SHORT);
                file.setIs_followed_by(!isFollowed);
                FileListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    public int getSelectState() {
        return this.selectState;
    }

    /**
     * Opens the viewer with a one-image list at position 0. Original images use the download URL
     * as their normal URL; others use the thumbnail URL with "/1280x1280" appended. Both kinds
     * keep the download URL as the original.
     */
    public void openImageDetails(FilePO file) {
        String url;
        ArrayList<ImageUrl> urls = new ArrayList<>();
        ImageUrl imageUrl = new ImageUrl();
        imageUrl.setThumbnailUrl(file.getThumbnail_url());
        if (file.isOriginal_image()) {
            url = file.getDownload_url();
        } else {
            url = file.getThumbnail_url() + "/1280x1280";
        }
        imageUrl.setNormalUrl(url);
        imageUrl.setOrignalUrl(file.getDownload_url());
        imageUrl.setMxFileId(file.getFile_id());
        imageUrl.setUpload(true);
        urls.add(imageUrl);
        Intent intent = new Intent(this.context, ImageDetailsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", urls);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        this.context.startActivity(intent);
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    /**
     * Redraws every row so the selection icons appear or disappear at once.
     */
    public void setSelectionMode(boolean state) {
        this.selectionMode = state;
        notifyDataSetChanged();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setClickListener(FileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * On a null or empty list nothing changes, not even selectState. Otherwise every file gets the
     * same checked flag, and selectState becomes SELECT_ALL or SELECT_NONE to match.
     */
    public void selectAll(boolean select) {
        if (this.files != null && this.files.size() != 0) {
            if (select) {
                this.selectState = -3;
            } else {
                this.selectState = -4;
            }
            Iterator<DecorateFilePO> it = this.files.iterator();
            while (it.hasNext()) {
                it.next().setChecked(select);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does not redraw the list; rows pick up the new setting the next time getView binds them.
     */
    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }
}
