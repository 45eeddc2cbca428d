/*
 * List adapter for a list of gallery folders. Each row shows the folder thumbnail, loaded
 * asynchronously through the shared ImageLoader, its picture count in parentheses, its name and a
 * marker on the selected row. Rows are reused through a ViewHolder stored as the row view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {
	public class ViewHolder {
		ImageView thumbnail;
		TextView filesCount;
		TextView folderName;
		ImageView selectedIcon;
	}

	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private List<GalleryGroupItem> mGroups = null;

	private ImageLoader mImageLoader = null;

	/**
	 * Bitmaps that recycleBitmaps releases.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * Position of the row that shows the selected icon. It takes effect when rows are next bound
	 * through getView.
	 */
	private int mSelectedIndex = 0;

	public GalleryFolderAdapter(Context context, List<GalleryGroupItem> groups) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		mGroups = groups;
	}

	public void setSelectedIndex(int index) {
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
		}
	}

	/**
	 * Recycles each non-null bitmap in mBitmaps that is not already recycled. An entry that is
	 * already recycled is skipped, so calling this twice is harmless.
	 */
	public void recycleBitmaps() {
		if (mBitmaps.size() > 0) {
			for (int i = 0; i < mBitmaps.size(); i++) {
				Bitmap bitmap = mBitmaps.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public GalleryGroupItem getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated only when there is no view to reuse. A reused row gets its
		// holder back from the tag set on the first pass.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mx_sd_card_medial_folder_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.folder_thumb);
			holder.filesCount = (TextView) convertView.findViewById(R.id.media_files_count);
			holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.media_selected_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the bound position on the thumbnail under the layout id as key, so the row's
		// current position can be read back from the image view.
		holder.thumbnail.setTag(R.layout.mx_sd_card_medial_folder_item, position);
		GalleryGroupItem item = mGroups.get(position);
		try {
			ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
			int width = params.width;
			int height = params.height;
			// The placeholder is set first, so a recycled row does not keep showing the previous
			// folder's image while the new one loads.
			holder.thumbnail.setImageResource(R.drawable.mx_image_placeholder);
			mImageLoader.displayImage("file://" + item.getGroupThumbnailPath(), holder.thumbnail,
					Constant.imagePlaceholderRgbDataOptions.override(width, height));
			// A count of 12 is shown as "(12)".
			holder.filesCount.setText(String.format("(%s)", String.valueOf(item.getGroupPictureCount())));
			holder.folderName.setText(item.getName());

			if (mSelectedIndex == position) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure while binding is logged and the row is still returned, possibly only
			// partly filled.
			MXLog.e("mx_app_warning", e);
		}
		return convertView;
	}

}
