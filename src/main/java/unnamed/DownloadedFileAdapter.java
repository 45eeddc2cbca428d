/*
 * Backs a list view of downloaded file entries, binding each DecorateFilePO to a recycled row that
 * shows a selection icon, a thumbnail or type icon, the name, the creator, the download date with
 * size, and a downloaded marker. The caller supplies the list, and selectAll and setSelectionMode
 * change the per-file checked flags or the mode and then call notifyDataSetChanged so getView
 * redraws every row. selectionState is only stored here: selectAll writes it, and getView never
 * reads it, so other code reads or overrides it through the getter and setter.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadedFileAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor, so getCount and getItem index into the caller's list
     * directly, and it must be non-null before the list view asks for rows.
     */
    private ArrayList<DecorateFilePO> files;

    private Context context;

    /**
     * When true, getView shows the selection icon on every row. It changes only through
     * setSelectionMode.
     */
    private boolean selectionMode = false;

    // -3: all selected, -4: none selected
    private int selectionState = -4;

    public DownloadedFileAdapter(Context context, ArrayList<DecorateFilePO> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Returns the cached group only if the current identity lists the id among its display groups.
     * It returns null otherwise, or when no key matches. The scan uses TextUtils.equals, so a null
     * id can match a null key.
     */
    private GroupPO findGroup(String group_id) {
        HashMap<String, GroupPO> groupsMap = CacheManager.getInstance().getGroupMap();
        if (!CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getDisplayGroups().contains(group_id)) {
            return null;
        }

        for (String key : groupsMap.keySet()) {
            if (TextUtils.equals(key, group_id)) {
                return groupsMap.get(key);
            }
        }
        return null;
    }

    public int getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(int selectionState) {
        this.selectionState = selectionState;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // The redraw makes every visible row show or hide its selection icon to match the new
        // mode.
        this.notifyDataSetChanged();
    }

    public void selectAll(boolean isSelectedAll) {
        // With a null or empty list, the method returns early, so the state is left unchanged and
        // no redraw happens.
        if (null == files || files.size() == 0) {
            return;
        }
        selectionState = isSelectedAll ? -3 : -4;
        for (DecorateFilePO file : files) {
            file.setChecked(isSelectedAll);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot and not the file when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DecorateFilePO file = files.get(position);
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its child views. A recycled row reuses
        // the ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mx_downloaded_file_item, null);
            holder = new ViewHolder();

            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.creator = (TextView) convertView.findViewById(R.id.file_creator);
            holder.createDate = (TextView) convertView.findViewById(R.id.file_create_date);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.downloadedFlag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (selectionMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            // The drawable is mutated before tinting so the color filter applies to this copy and
            // not to other users of the same resource.
            if (file.isChecked()) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.mx_icon_forwardmsg_checked);
                // Tint the checked icon with the theme color unless the title bar style is 0.
                if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) != 0) {
                    drawable.mutate().setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                }
                holder.selectedIcon.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.mx_icon_forwardmsg_normal);
                holder.selectedIcon.setImageDrawable(drawable);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        String thumbnail_url = file.getThumbnail_url();
        if (thumbnail_url == null || "".equals(thumbnail_url)) {
            // Without a thumbnail URL, the icon is chosen from the content type. When the content
            // type is empty, the image view is cleared.
            if (!TextUtils.isEmpty(file.getContent_type())) {
                MXLog.log("mxmail", "[DownLoadedFileAdapter][showFile] file.getContent_type {}", file.getContent_type());
                String newContentType;
                // With a file name, the content type is refined using the name. Otherwise the
                // plain content type is mapped for viewing.
                if (!TextUtils.isEmpty(file.getName())) {
                    newContentType = MimeTypeUtil.getQualityContentType(context, null, file.getContent_type(), file.getName());
                    MXLog.log("mxmail", "[DownLoadedFileAdapter][showFile] new ContentType {}", newContentType);
                } else {
                    newContentType = MimeTypeUtil.getMimeTypeForViewing(file.getContent_type(), file.getName());
                }
                // The resolved MIME type selects a bundled icon resource, which replaces whatever
                // a recycled row showed before.
                int icon = FileUtil.getFileIconResource(newContentType);
                holder.thumbnail.setImageResource(icon);
            } else {
                holder.thumbnail.setImageDrawable(null);
            }
        } else {
            // A remote thumbnail goes through the shared image loader with the attachment display
            // options, which fill the view when loading finishes.
            String path = PathUtils.buildThumbnailUrl(thumbnail_url);
            ImageLoader.getInstance().displayImage(path, holder.thumbnail, Constant.attachOptions);
        }
        holder.name.setText(file.getName());
        String type = file.getOriginal_type();
        // Defaults to 0 when the original type is empty or not numeric, so such files fall through
        // to the status switch. For example, "6" parses to 6, while "abc" logs the error and stays
        // 0.
        int file_type = 0;
        if (!TextUtils.isEmpty(type)) {
            try {
                file_type = Integer.parseInt(type);
            } catch (NumberFormatException nfe) {
                MXLog.e("error", nfe);
            }

        }
        // type 6: the file is stored at a local path
        if (file_type == 6) {
            // For local files, the marker reflects only whether the file exists on disk right now.
            // The download status is ignored.
            File tmpFile = new File(file.getLocal_file_path());
            if (tmpFile.exists()) {
                holder.downloadedFlag.setVisibility(View.VISIBLE);
            } else {
                holder.downloadedFlag.setVisibility(View.GONE);
            }
        } else {
            // Only DOWNLOADED shows the marker, and every other status hides it. Each branch sets
            // visibility explicitly because a recycled row would otherwise keep the previous row's
            // marker.
            switch (file.getFileStatus()) {
                case UNDOWNLOAD:
                    holder.downloadedFlag.setVisibility(View.GONE);
                    break;
                case DOWNLOADING:
                    holder.downloadedFlag.setVisibility(View.GONE);
                    break;
                case DOWNLOADED:
                    holder.downloadedFlag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.downloadedFlag.setVisibility(View.GONE);
                    break;
            }
        }
        holder.creator.setText(file.getFileCreator());

        long time = file.getDownload_at();
        // The date text stays null when download_at is 0 or negative, so the size appears only
        // together with a date. A positive time gives the formatted day, two spaces and the size,
        // while 0 clears the text view.
        String dateStr = null;
        if (time > 0) {
            dateStr = DateUtils.formatDayTime(context, time);
        }

        if (dateStr != null) {
            dateStr += "  " + KitCommonUtils.formatFileSize(file.getSize());
        }
        holder.createDate.setText(dateStr);
        return convertView;
    }


    /**
     * Caches a row's child views at inflation so recycled rows skip findViewById on each bind.
     */
    public static class ViewHolder {
        ImageView thumbnail;
        ImageView downloadedFlag;
        ImageView selectedIcon;
        TextView name;
        TextView creator;
        TextView createDate;
    }
}
