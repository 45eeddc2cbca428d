/*
 * Lets the user pick an image folder from a grid popup built from the device's MediaStore images.
 * loadGroups runs once, in the constructor: it queries images newest first, groups them by bucket,
 * and puts an all-images entry in front whose count is the sum of the listed folders. The grid
 * adapter shows that list, and a tap stores the chosen group and closes the popup. Callers read
 * the choice through getSelectedGroup, which returns an empty GalleryGroupItem until a folder is
 * tapped.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GalleryFolderAdapter;

public class MediaFolderPopup extends PopupWindow {

  private Context context;
  private View view;
  private GridView gridView;
  private LinearLayout mediaLayout;
  private List<GalleryGroupItem> groups = new ArrayList<GalleryGroupItem>();

  /**
   * Both maps are keyed by bucket id. groupMap holds the item built from the first row seen for
   * each bucket, and countMap counts that bucket's non-empty image files. loadGroups fills them,
   * and they remain as fields afterwards.
   */
  private Map<String, GalleryGroupItem> groupMap = new HashMap<String, GalleryGroupItem>();
  private Map<String, Integer> countMap = new HashMap<String, Integer>();;

  private ContentResolver resolver = null;
  private GalleryFolderAdapter adapter;
  private GalleryGroupItem selectedGroup;

  public MediaFolderPopup(Context context, boolean showGifMedias) {
    this.context = context;
    setBackgroundDrawable(new BitmapDrawable());
    setOutsideTouchable(true);
    setFocusable(true);
    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

    view = LayoutInflater.from(this.context).inflate(R.layout.mx_sd_card_media_folder, null);
    setContentView(view);
    this.resolver = this.context.getContentResolver();
    groups = loadGroups(showGifMedias);
    selectedGroup = new GalleryGroupItem();
    gridView = (GridView) view.findViewById(R.id.media_gv);
    mediaLayout = (LinearLayout) view.findViewById(R.id.media_ll);
    mediaLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MediaFolderPopup.this.dismiss();
      }

    });
    adapter = new GalleryFolderAdapter(this.context, groups);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes groups directly, so position 0 selects the all-images entry.
        selectedGroup = groups.get(position);
        MediaFolderPopup.this.dismiss();
        adapter.setSelectedIndex(position);
      }

    });
  }

  private List<GalleryGroupItem> loadGroups(boolean showGifMedias) {
    String[] projection =
        new String[] { ImageColumns._ID, ImageColumns.DATE_ADDED, ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA };
    // db is the all-images entry. Both its id and its name are the gallery title string, and it is
    // first in the returned list even when the query finds no rows.
    GalleryGroupItem db = new GalleryGroupItem();
    Cursor cursor = null;
    try {
      //Show all images when showGifMedias is true
      cursor =
          resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
              showGifMedias ? (""):("mime_type like 'image/%' AND mime_type NOT like '%/gif'"), null, ImageColumns._ID + " DESC");

      db.setGroupID(this.context.getResources().getString(R.string.mx_gallery_title));
      db.setName(this.context.getResources().getString(R.string.mx_gallery_title));

      if (cursor != null && cursor.getCount() > 0) {
        // Reads the first row for the all-images date and thumbnail, then steps back so the loop
        // below starts from that same row.
        if (cursor.moveToNext()) {
          db.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(ImageColumns.DATE_ADDED)));
          db.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(ImageColumns.DATA)));
          cursor.moveToPrevious();
        }

        String bucketID;
        while (cursor.moveToNext()) {
          bucketID = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
          String imagePath = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
          File file = new File(imagePath);
          // File.length() returns 0 both for missing and for empty files, so such rows are skipped
          // and counted in no folder.
          if (file.length() == 0) {
            continue;
          }

          // Later rows of a known bucket only raise its count; the group keeps the name, date and
          // thumbnail of its first row, which in descending _ID order is the newest.
          if (groupMap.containsKey(bucketID)) {
            int count = countMap.get(bucketID);
            countMap.put(bucketID, count + 1);
            continue;
          }

          GalleryGroupItem group = new GalleryGroupItem();
          group.setGroupID(bucketID);
          group.setName(cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME)));
          group.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(ImageColumns.DATE_ADDED)));
          group.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(ImageColumns.DATA)));
          groupMap.put(bucketID, group);
          countMap.put(bucketID, 1);
        }

      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    List<GalleryGroupItem> list = new ArrayList<GalleryGroupItem>();
    list.add(db);

    for (Map.Entry<String, GalleryGroupItem> entry : groupMap.entrySet()) {
      GalleryGroupItem group = entry.getValue();
      // Buckets whose name is null, empty or starts with "drawable-" are left out of the list, and
      // their images also do not add to the all-images total.
      if (group.getName() == null || "".equals(group.getName()) || group.getName().startsWith("drawable-")) {
        continue;
      }
      group.setGroupPictureCount(countMap.get(group.getGroupID()));
      list.add(group);
    }

    // Only the sublist after the all-images entry is sorted, with the largest LatestDateAdded
    // first; sorting the sublist view reorders the backing list in place.
    Collections.sort(list.subList(1, list.size()), new Comparator<GalleryGroupItem>() {

      @Override
      public int compare(GalleryGroupItem lhs, GalleryGroupItem rhs) {
        return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
      }
    });

    // The total is summed from the folders that were kept. For example, folders of 3 and 5 images
    // plus a skipped "drawable-" folder of 2 give the first entry a count of 8.
    int totalCount = 0;
    for (int i = 1; i < list.size(); i++) {
      totalCount += list.get(i).getGroupPictureCount();
    }
    db.setGroupPictureCount(totalCount);

    return list;
  }

  public GalleryGroupItem getSelectedGroup() {
    return selectedGroup;
  }

}
