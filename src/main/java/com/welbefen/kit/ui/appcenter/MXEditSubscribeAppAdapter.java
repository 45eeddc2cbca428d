/*
 * Renders the edit grid from the owner's list: category rows as full-width headers and apps as
 * single-column tiles. A tile shows a delete icon when its oid is in the selected set and an add
 * icon otherwise. Default-installed apps that are in the set show no icon and ignore taps. The
 * adapter never changes the selection itself. Taps go to the Handler as what == 1 messages with
 * the position in arg1. The owner then updates the oid set through
 * clearAddedOids/addSubscribeAppList and calls notifyDataSetChanged.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MXEditSubscribeAppAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list object, kept as is. Changes the owner makes to it appear on the next
     * notify.
     */
    private List<AppInfo> dataList;

    /**
     * Oids rendered as selected. Membership is tested with contains, so duplicates are harmless.
     */
    private List<String> addedAdppOids = new ArrayList<String>();

    private Handler handler;

    public MXEditSubscribeAppAdapter(@Nullable List<AppInfo> dataList) {
        this.dataList = dataList;
    }

    /**
     * Appends without clearing, so callers call clearAddedOids first when rebuilding the set.
     */
    public void addSubscribeAppList(List<String> apps) {
        addedAdppOids.addAll(apps);
    }

    public void clearAddedOids() {
        addedAdppOids.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is an app tile. Every other type, including the -1 that getItemViewType returns
        // for category rows, inflates the category header layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_edit_subscribe_app_item_layout, parent, false);
            return new AllAppViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_edit_subscribe_app_category_item_layout, parent, false);
            return new CategoryViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppInfo tempAppNode = this.dataList.get(position);
        if (tempAppNode == null) {
            return;
        }
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.nameView.setText(tempAppNode.getName());
        } else if (holder instanceof AllAppViewHolder) {
            AllAppViewHolder appViewHolder = (AllAppViewHolder) holder;
            appViewHolder.nicknameView.setText(tempAppNode.getName());
            String iconUrl = ImageUtil.resolveUrl(tempAppNode.getAvatar_url());
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, appViewHolder.avatarView, MXKit.getInstance().getAppIconImageOptions(), false);
            }
            int appOid = tempAppNode.getOid();
            // All three icons are set on every bind because view holders are recycled and would
            // otherwise keep another row's state. addedButton ends up hidden in every branch.
            if (addedAdppOids.contains(String.valueOf(appOid))) {
                // A default-installed app cannot be removed, so it shows neither add nor delete.
                if (tempAppNode.isIs_default_install()) {
                    appViewHolder.addedButton.setVisibility(View.GONE);
                    appViewHolder.addButton.setVisibility(View.GONE);
                    appViewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    appViewHolder.addedButton.setVisibility(View.GONE);
                    appViewHolder.addButton.setVisibility(View.GONE);
                    appViewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                appViewHolder.addButton.setVisibility(View.VISIBLE);
                appViewHolder.addedButton.setVisibility(View.GONE);
                appViewHolder.deleteButton.setVisibility(View.GONE);
            }
            // The listener reads the row again at click time using the position captured when the
            // row was bound. Default-installed apps send nothing, and without a handler taps are
            // ignored.
            holder.itemView.setOnClickListener(view -> {
                AppInfo tempNode = dataList.get(position);
                if (tempNode == null) {
                    return;
                }
                if (tempNode.isIs_default_install()) {
                    return;
                }
                if (null != handler) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // On an empty list it falls back to the default type. With getItemCount at 0 no rows are
        // bound anyway.
        if (dataList == null || dataList.isEmpty()) {
            return super.getItemViewType(position);
        }
        AppInfo tempAppNode = dataList.get(position);
        if (tempAppNode == null) {
            return 1;
        }
        // Type 0 marks a category row. -1 routes it to the header layout in onCreateViewHolder.
        if (tempAppNode.getType() == 0) {
            return -1;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Assumes a GridLayoutManager is already set when the adapter is attached. The activity
        // sets it before calling setAdapter.
        GridLayoutManager gridManger = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridManger != null) {
            final int spanCount = gridManger.getSpanCount();

            // Category rows take the full span count (4 in the activity) so each header sits on
            // its own row. App rows and null rows take one column.
            gridManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (dataList.isEmpty()) {
                        return 1;
                    } else {
                        AppInfo tempAppNode = dataList.get(position);
                        if (tempAppNode == null) {
                            return 1;
                        }
                        if (tempAppNode.getType() == 0) {
                            return spanCount;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * Until a handler is set, taps on tiles have no effect.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Holds the avatar, the name and the three icons whose visibility onBindViewHolder sets on
     * each bind.
     */
    static class AllAppViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        TextView nicknameView;

        ImageView addedButton;

        ImageView addButton;

        ImageView deleteButton;

        public AllAppViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.app_avatar_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.brand_service_nickname);
            addedButton = (ImageView) itemView.findViewById(R.id.added_btn);
            addButton = (ImageView) itemView.findViewById(R.id.add_btn);
            deleteButton = (ImageView) itemView.findViewById(R.id.del_btn);
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.mx_app_category_name_view);
        }
    }
}
