/*
 * Binds server file entries to the complex file-row layout, showing thumbnail, name, size, creator
 * and creation date. The selected list is shared with the caller, so the ticks follow its changes
 * on the next bind. Membership is decided by contains, that is by equals.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.DateTimeUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Server files to pick from; the files in the selected list carry a tick.
 */
public class FileSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<FilePO> files;
    private final List<FilePO> selectedFiles;

    public FileSelectAdapter(Context context, List<FilePO> files, List<FilePO> selectedFiles) {
        this.context = context;
        this.files = files;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public FilePO getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_net_file_complex_item, parent, false);
            // These three views are hidden once, when a row is created. No bind shows them again,
            // so recycled rows stay the same.
            convertView.findViewById(R.id.icon_selected).setVisibility(View.GONE);
            convertView.findViewById(R.id.file_downloaded_flag).setVisibility(View.GONE);
            convertView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
        // Every field below is set on each bind, including a null creator for plain FilePO
        // entries, so nothing from a recycled row's earlier file remains.
        FilePO file = files.get(position);
        // The thumbnail URL goes through UrlUtils.buildUrl before loading with the shared
        // file-thumbnail options.
        ImageLoader.getInstance().displayImage(UrlUtils.buildUrl(file.getThumbnail_url()),
                (ImageView) convertView.findViewById(R.id.file_thumbnail), Constant.FILE_THUMBNAIL_OPTIONS);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.file_size)).setText(KitCommonUtils.formatFileSize(file.getSize()));
        ((TextView) convertView.findViewById(R.id.file_creator)).setText(
                file instanceof DecorateFilePO ? ((DecorateFilePO) file).getFileCreator() : null);
        ((TextView) convertView.findViewById(R.id.file_create_date)).setText(
                DateTimeUtils.formatTime(context, DateTimeUtils.parseTime(context, file.getCreated_at())));
        // The tick shows only for files found in the selected list. contains scans that list on
        // every bind, so binding cost grows with the size of the selection.
        convertView.findViewById(R.id.file_ischeck).setVisibility(selectedFiles.contains(file) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
