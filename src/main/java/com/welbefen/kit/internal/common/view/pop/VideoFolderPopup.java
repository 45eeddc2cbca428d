/*
 * Lists the device's videos grouped by folder in a grid, plus an extra all-videos group, and
 * records which group the user taps. The constructor queries MediaStore once through
 * loadVideoGroups and passes the resulting list to VideoGroupAdapter. It keeps the same list for
 * click lookups, so grid positions match indexes in mediaItems. A tap stores the group, dismisses
 * the popup and marks the cell as selected; callers read the choice through getSelectedGroup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.VideoGroupAdapter;

public class VideoFolderPopup extends PopupWindow {


    private List<VideoGroupItem> mediaItems = new ArrayList();
    /**
     * Both maps are keyed by bucket id and are filled only while loadVideoGroups walks the cursor.
     * countsByBucket holds the number of non-empty files in each bucket.
     */
    private Map<String, VideoGroupItem> itemsByBucket = new HashMap();
    private Map<String, Integer> countsByBucket = new HashMap();
    private ContentResolver resolver = null;
    private Context context = null;
    private View contentView = null;
    /**
     * Starts as an empty VideoGroupItem, so getSelectedGroup returns this placeholder, not null,
     * until a cell is tapped.
     */
    private VideoGroupItem selectedGroup;

    private GridView gridView;

    private VideoGroupAdapter adapter;

    private LinearLayout mediaLayout;

    public VideoFolderPopup(Context context) {
        this.context = context;

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView = LayoutInflater.from(context).inflate(R.layout
                .mx_sd_card_media_folder, null);
        this.setContentView(contentView);

        resolver = this.context.getContentResolver();
        // resolver must already be set, because loadVideoGroups queries through it.
        mediaItems = this.loadVideoGroups();
        selectedGroup = new VideoGroupItem();

        gridView = (GridView) contentView.findViewById(R.id.media_gv);
        adapter = new VideoGroupAdapter(context, mediaItems);
        gridView.setAdapter(adapter);

        mediaLayout = (LinearLayout) contentView.findViewById(R.id.media_ll);
        mediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGroup = mediaItems.get(position);
                dismiss();
                adapter.selectItem(position);
            }
        });
    }

    private List<VideoGroupItem> loadVideoGroups() {
        String[] columns = new String[]{MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        // Rows come newest first, so the first row seen for each bucket is that bucket's newest
        // video.
        Cursor cursor = this.resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        VideoGroupItem allVideoItems = new VideoGroupItem();
        allVideoItems.setGroupID(context.getResources().getString(R.string.mx_video_title));
        allVideoItems.setName(context.getResources().getString(R.string.mx_video_title));
        if (cursor != null) {
            // The all-videos count is the raw row count, so it also includes the zero-length files
            // that the bucket counts skip.
            allVideoItems.setGroupPictureCount(cursor.getCount());
        }
        if (cursor != null && cursor.getCount() > 0) {
            // The newest video supplies the thumbnail of the "all videos" group
            if (cursor.moveToNext()) {
                allVideoItems.setID(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                allVideoItems.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                allVideoItems.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                // Steps back before the first row so the loop below also processes the newest
                // video.
                cursor.moveToPrevious();
            }
            while (cursor.moveToNext()) {
                String groupID = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                // File.length is 0 for a file that is empty or missing, and such rows are left out
                // of every bucket.
                if (file.length() == 0) {
                    continue;
                }
                if (itemsByBucket.containsKey(groupID)) {
                    int count = countsByBucket.get(groupID).intValue();
                    count++;
                    countsByBucket.put(groupID, Integer.valueOf(count));
                    continue;
                }
                VideoGroupItem group = new VideoGroupItem();
                group.setID(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                group.setGroupID(groupID);
                group.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                group.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                group.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                itemsByBucket.put(groupID, group);
                countsByBucket.put(groupID, 1);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        List<VideoGroupItem> groups = new ArrayList();
        groups.add(allVideoItems);
        Set<Map.Entry<String, VideoGroupItem>> entries = itemsByBucket.entrySet();
        for (Map.Entry<String, VideoGroupItem> entry : entries) {
            VideoGroupItem g = entry.getValue();
            // Buckets with no name, or with a name starting with drawable-, are dropped after
            // counting.
            if (g == null || TextUtils.isEmpty(g.getName()) || g.getName().startsWith("drawable-")) {
                continue;
            }
            g.setGroupPictureCount(countsByBucket.get(g.getGroupID()).intValue());
            groups.add(g);
        }
        // Sorts newest first by latest date added. For example, rows X@300, Y@200 and X@100 give
        // all-videos at 300 with count 3, X at 300 with count 2 and Y at 200 with count 1, sorted
        // all-videos, X, Y. Collections.sort is stable, so all-videos stays ahead of a bucket that
        // has the same date.
        Collections.sort(groups, new Comparator<VideoGroupItem>() {
            @Override
            public int compare(VideoGroupItem lhs, VideoGroupItem rhs) {
                return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
            }
        });
        return groups;
    }

    public VideoGroupItem getSelectedGroup() {
        return selectedGroup;
    }


}
