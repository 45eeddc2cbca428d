/*
 * Binds a list of AppInfo items to RecyclerView rows that show an avatar, a name, install and
 * update badges, a delete marker and download progress text. viewHolderMap records which holder
 * was last bound for each app id; the download callbacks registered through updateDownUIByAppId
 * use getBoundHolder to check that the holder still shows that app before they touch it.
 * installApp queues an app, and the next bind of that app hands its row view to the
 * OnAppInstallListener and removes it from the queue. A "silent" resource flag stops every
 * download callback from changing the UI and limits badges to type 1 apps.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;

public class AppCenterRecyclerviewAdapter extends RecyclerView.Adapter<AppCenterRecyclerviewAdapter.ViewHolder> {

    /**
     * Apps waiting for their row to be bound so the install listener can fire; installApp and
     * removeInstallApp lock on this list while changing it.
     */
    private final ArrayList<AppInfo> waitInstallItems = new ArrayList<>();
    private final UserAccount mUserAccount;
    private final AppCenterManager appCenterManager;
    /**
     * Read from the resource "mx_app_loading_is_silent" (default false); when true, the download
     * callbacks return early and showUpdateFlag badges only type 1 apps.
     */
    private final boolean isSilent;
    private OnAppInstallListener onAppInstallListener;
    /**
     * App id to the holder last bound for it; RecyclerView recycles holders, so an entry may point
     * to a holder that now shows another app, and getBoundHolder checks for that.
     */
    private HashMap<String, ViewHolder> viewHolderMap = new HashMap<String, ViewHolder>();
    private List<AppInfo> datas;
    private Context context;
    private LayoutInflater inflater;
    private boolean isDeleteStatus = false;
    private AppCenterDownloadManager mDownloadManager;
    private final ImageLoader mImageLoader;
    private OnItemClickListener onItemClickListener;

    /**
     * This constructor sets no click listener, yet ViewHolder.onClick calls onItemClickListener
     * directly, so setOnItemClickListener must be called before rows can be clicked.
     */
    public AppCenterRecyclerviewAdapter(List<AppInfo> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mDownloadManager = AppCenterDownloadManager.getInstance();
        mImageLoader = ImageLoader.getInstance();
        mUserAccount = CacheManager.getInstance().getCurrentUser();
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        isSilent = ResourceUtils.getBooleanByNameOrDefault(context, "mx_app_loading_is_silent", false);
    }

    public AppCenterRecyclerviewAdapter(List<AppInfo> datas, Context context, OnItemClickListener onItemClickListener) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        mDownloadManager = AppCenterDownloadManager.getInstance();
        mImageLoader = ImageLoader.getInstance();
        mUserAccount = CacheManager.getInstance().getCurrentUser();
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        isSilent = ResourceUtils.getBooleanByNameOrDefault(context, "mx_app_loading_is_silent", false);
    }

    /**
     * add data to this ArrayList
     */
    public void addAll(List<AppInfo> datas) {
        // datas is the list passed to the constructor, so appending here also changes the caller's
        // list; notifyDataSetChanged then rebinds every row.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * clear this ArrayList, then add data to it
     */
    public void addAllAfterClear(List<AppInfo> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies only when the flag really changes, which saves a full rebind when the state is
     * already off.
     */
    public void disabeDeleteStatus() {
        if (isDeleteStatus) {
            isDeleteStatus = false;
            notifyDataSetChanged();
        }
    }

    public void enableDeleteStatus() {
        if (!isDeleteStatus) {
            isDeleteStatus = true;
            notifyDataSetChanged();
        }
    }

    public List<AppInfo> getDatas() {
        return this.datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private ImageView getAppNeedInstallFlagIcon(ViewHolder holder) {
        return holder.needInstallFlagImage;
    }

    private ImageView getAppNewFlagIcon(ViewHolder holder) {
        return holder.newFlagImage;
    }

    // 根据分辨率判断是否需要边框
    private boolean isBoderShown() {
        // A border is drawn only when the stroke dimension for the current resources is not zero.
        return context.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke) != 0;
    }

    /**
     * Type 0 apps are never queued, and an app that is already waiting (by AppInfo.equals) is not
     * added a second time.
     */
    public void installApp(AppInfo appInfo) {
        synchronized (waitInstallItems) {
            if (appInfo.getType() != 0) {
                if (!waitInstallItems.contains(appInfo)) {
                    waitInstallItems.add(appInfo);
                }
            }
        }
    }

    public boolean isDeleteStatus() {
        return isDeleteStatus;
    }

    /**
     * 显示更新标签
     */
    private void showUpdateFlag(AppInfo appInfo, ViewHolder holder) {

        // Both badges are hidden first, so a recycled row keeps no stale badge. A silent adapter
        // goes on only for type 1; otherwise types 1 and 3 go on. Then local version 0 shows "need
        // install", and a higher server version shows "new". Example: a type 3 app with local
        // version 5 and server version 7 shows "new" when not silent and nothing when silent.
        ImageView needInstallIcon = getAppNeedInstallFlagIcon(holder);
        ImageView newFlagIcon = getAppNewFlagIcon(holder);
        needInstallIcon.setVisibility(View.GONE);
        newFlagIcon.setVisibility(View.GONE);

        if (isSilent) {
            if (appInfo.getType() != 1) {
                return;
            }
        }

        if (appInfo.getType() != 3) {
            if (appInfo.getType() != 1) {
                return;
            }
        }

        int localVersion = appCenterManager.getCurrentVersion(context, appInfo);
        int serverVersion = appInfo.getVersion_code();
        if (localVersion == 0) {
            needInstallIcon.setVisibility(View.VISIBLE);
        } else if (serverVersion > localVersion) {
            newFlagIcon.setVisibility(View.VISIBLE);
        }
    }

    public void removeInstallApp(AppInfo appInfo) {
        synchronized (waitInstallItems) {
            if (waitInstallItems.contains(appInfo)) {
                waitInstallItems.remove(appInfo);
            }
        }
    }

    /**
     * delete data in this ArrayList
     */
    public void removeItem(int idx) {
        // Only the removed position is notified, so later rows shift with an animation; idx must
        // be a valid index into datas.
        this.datas.remove(idx);
        notifyItemRemoved(idx);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null item returns before anything is reset, so the holder keeps whatever it showed
        // last.
        AppInfo app = datas.get(position);
        if (app == null) {
            return;
        }
        if (holder != null) {
            viewHolderMap.put(app.getApp_id(), holder);
        }
        View view = holder.rootView;
        final ImageView removeStatus = holder.removeStatusImage;
        if (removeStatus != null) {
            if (isDeleteStatus) {
                removeStatus.setVisibility(View.VISIBLE);
            } else {
                removeStatus.setVisibility(View.GONE);
            }
        }

        // The progress text is registered with the download manager under this app id on each
        // bind, and it stays visible only while that app is downloading.
        mDownloadManager.addProgressView(app.getApp_id(), holder.progressText);
        if (mDownloadManager.appIsDownloading(app.getApp_id())) {
            holder.progressText.setVisibility(View.VISIBLE);
        } else {
            holder.progressText.setVisibility(View.GONE);
        }
        // Placeholders with the id "more" are left as they are; other placeholders hide their
        // content with INVISIBLE, which keeps the row's space in the layout.
        if (app.isPlaceHolder()) {
            if (!"more".equals(app.getApp_id())) {
                holder.infoContainer.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
                getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
                getAppNewFlagIcon(holder).setVisibility(View.GONE);
            }

        } else {
            holder.infoContainer.setVisibility(View.VISIBLE);
            mImageLoader.displayRoundedImage(app.getAvatar_url(), holder.avatarImage, 10);
            if (app.getAvatar_url() != null) {
                mImageLoader.displayRoundedImage(app.getAvatar_url(), holder.avatarImage, 10);
            } else {
                holder.avatarImage.setImageResource(R.drawable.mx_brand_default_head);
            }

            // The add button replaces the avatar and hides both badges, and showUpdateFlag is
            // skipped for it further down.
            if (app.isAppCenterAddButton()) {
                holder.avatarImage.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
                getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
                getAppNewFlagIcon(holder).setVisibility(View.GONE);
            }
            holder.nameText.setText(app.getName());

            // Update badges are worked out only when a user with a current identity is cached.
            if (mUserAccount != null && mUserAccount.getCurrentIdentity() != null) {
                if (app.isAppCenterAddButton()) {
                } else {
                    showUpdateFlag(app, holder);
                }
            }

            // A queued app fires the install listener once, with this row's view, when it is
            // bound, and is then removed from the queue; the listener's boolean result is not
            // used.
            if (waitInstallItems.contains(app)) {
                if (onAppInstallListener != null) {
                    onAppInstallListener.onInstall(app, view);
                }
                removeInstallApp(app);
            }
        }
    }

    @Override
    public AppCenterRecyclerviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the same layout, whatever the viewType.
        View view = inflater.inflate(R.layout.mx_cmcontact_public_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setOnAppInstallListener(OnAppInstallListener onAppInstallListener) {
        this.onAppInstallListener = onAppInstallListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the holder for id only if it is laid out and its current position still holds that
     * app. Example: the holder bound for "a" is recycled to position 3, which shows "b", so the id
     * check fails and null is returned, and "b"'s row is not overwritten.
     */
    private ViewHolder getBoundHolder(String id) {
        ViewHolder holder = viewHolderMap.get(id);
        if (holder == null) {
            return null;
        }
        int pos = holder.getLayoutPosition();
        if (pos < 0 || pos >= datas.size()) {
            return null;
        }
        AppInfo app = datas.get(pos);
        if (app == null || !id.equals(app.getApp_id())) {
            return null;
        }
        return holder;
    }

    /**
     * The argument is an app id; a listener is registered with the auto-download helper only if a
     * row for that id has been bound. Each callback below checks that the id is known, that the
     * adapter is not silent, and that its holder is still bound before it changes the row.
     */
    public void updateDownUIByAppId(String type) {
        if (!viewHolderMap.containsKey(type)) {
            return;
        }
        AppCenterAutoDownHelper.getInstance().addDownListener(type, new AppCenterManager.OnAPPUpgradeListener() {

            @Override
            public void onDownloadComplete(String id) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder == null) {
                    return;
                }
                // Keeps the progress text visible with the completion string until the install
                // completes or fails.
                viewHolder.progressText.setText(context.getString(R.string.mx_tip_complete));
                viewHolder.progressText.setVisibility(View.VISIBLE);

            }

            @Override
            public void onInstallComplete(String id) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder == null) {
                    return;
                }
                viewHolder.progressText.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateFail(String id, MXError error) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder != null) {
                    viewHolder.progressText.setVisibility(View.GONE);
                }
                // After a failure, every row is rebound, so showUpdateFlag works out the badges
                // again from the local and server versions.
                notifyDataSetChanged();
            }

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {

            }

            @Override
            public void onProgressUpdate(int progress, String id) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder == null) {
                    return;
                }
                viewHolder.progressText.setText(progress + "%");
                viewHolder.progressText.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStart(String id) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder == null) {
                    return;
                }
                viewHolder.progressText.setVisibility(View.VISIBLE);
                // A download starts at 0%, and both badges are hidden while the progress is shown.
                viewHolder.progressText.setText("0%");
                viewHolder.needInstallFlagImage.setVisibility(View.GONE);
                viewHolder.newFlagImage.setVisibility(View.GONE);

            }

            @Override
            public void onStartInstall(String id) {
                if (!viewHolderMap.containsKey(id)) {
                    return;
                }
                if (isSilent) {
                    return;
                }
                ViewHolder viewHolder = getBoundHolder(id);
                if (viewHolder == null) {
                    return;
                }
                // During installation the text is cleared but the view stays visible, so the row
                // keeps its progress area.
                viewHolder.progressText.setText("");
                viewHolder.progressText.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Called from onBindViewHolder for an app queued by installApp, with the row view of that app.
     */
    public interface OnAppInstallListener {

        boolean onInstall(AppInfo info, View itemView);
    }

    public interface OnItemClickListener {

        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder);
    }

    /**
     * Finds every child view once and makes itself the click and long-click listener for the whole
     * row.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View rootView;
        ImageView avatarImage;
        TextView nameText;
        TextView progressText;
        Switch addSwitch;
        ImageView removeStatusImage;
        ImageView newFlagImage, needInstallFlagImage;
        RelativeLayout infoContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            avatarImage = (ImageView) itemView.findViewById(R.id.app_avatar_iv);
            nameText = (TextView) itemView.findViewById(R.id.brand_service_nickname);
            newFlagImage = (ImageView) itemView.findViewById(R.id.app_new_flag);
            needInstallFlagImage = (ImageView) itemView.findViewById(R.id.app_need_install_flag);
            progressText = (TextView) itemView.findViewById(R.id.app_upgrade_progress);
            infoContainer = (RelativeLayout) itemView.findViewById(R.id.app_info_container);
            removeStatusImage = (ImageView) itemView.findViewById(R.id.app_remove_status_img);
            addSwitch = (Switch) itemView.findViewById(R.id.app_add_switch);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the layout position, which can differ from the adapter position while a data
            // change has not yet been laid out.
            onItemClickListener.onItemClick(getLayoutPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(getLayoutPosition(), v, this);
            // Returning false reports the long press as not consumed by this listener.
            return false;
        }
    }
}
