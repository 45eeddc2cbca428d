/*
 * Binds each app row's name and icon for the reorder list, and moves rows when the activity's drag
 * callback calls move. Move shifts one item through adjacent swaps, then notifies a single move.
 */
package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class MXSubscribeAppSortAdapter extends BaseQuickAdapter<AppInfo, MXSubscribeAppSortAdapter.AppSortViewHolder> {

    public MXSubscribeAppSortAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.mx_subscribe_app_sort_item_layout, data);
    }

    @Override
    protected void convert(AppSortViewHolder helper, AppInfo item) {
        // A null item leaves the recycled row showing its previous contents.
        if (null == item) {
            return;
        }
        helper.appName.setText(item.getName());
        String avatarUrl = ImageUtil.resolveUrl(item.getAvatar_url());
        // No image request is made without a resolved URL.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(
                    avatarUrl,
                    helper.appIcon,
                    MXKit.getInstance().getAppIconImageOptions(),
                    false);
        }
    }

    class AppSortViewHolder extends BaseViewHolder {

        ImageView appIcon;
        TextView appName;

        public AppSortViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
        }
    }

    /**
     * Adjacent swaps shift every item between the two positions by one. For example, move(1, 3)
     * swaps 1 with 2, then 2 with 3, so the item at 1 lands at 3 and the items at 2 and 3 become 1
     * and 2.
     */
    public void move(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getData(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getData(), i, i - 1);
            }
        }
        // One move notification matches the net effect of the swaps.
        notifyItemMoved(fromPosition, toPosition);
    }
}
