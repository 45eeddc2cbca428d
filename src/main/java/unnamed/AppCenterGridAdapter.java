/*
 * Fills each grid tile from the AppInfo at its position. A reused tile has its badges cleared
 * first, so no badge carries over from another app. Placeholders only hide the tile's content, and
 * the add button gets a fixed image. Other apps get an icon, a badge from comparing the listed
 * version with the installed one, and in delete mode a remove mark. The download manager is handed
 * each tile's progress text so it can update it. Apps queued by addAppItem wait in a list that
 * getView drains, which fires the install listener once per queued app.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.third.grid.ColumnGridAdapter;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the workbench grid (MXAppCenterView): icon, name, the install/new badges and the
 * download progress. In delete mode each app shows a remove mark, whose tap asks the grid's
 * handler (message 0, the app id) to remove the app. An app added with addAppItem is installed
 * when its tile is first shown.
 */
public class AppCenterGridAdapter extends ColumnGridAdapter {

    /**
     * Apps queued by addAppItem until their tile is first drawn; every read and write holds this
     * list's own lock.
     */
    private final List<AppInfo> waitInstallItems = new ArrayList<AppInfo>();
    private Handler publicGridHandler;
    private OnInstallListener onInstallListener;
    private boolean deleteMode;

    public AppCenterGridAdapter(Context context, List<AppInfo> items, int columnCount) {
        super(context, items, columnCount);
    }

    public void setPublicGridHandler(Handler handler) {
        this.publicGridHandler = handler;
    }

    public void setOnInstallListener(OnInstallListener listener) {
        this.onInstallListener = listener;
    }

    public void setData(List<AppInfo> apps) {
        replaceItems(apps);
    }

    public void addAppItem(AppInfo appInfo) {
        synchronized (waitInstallItems) {
            waitInstallItems.add(appInfo);
        }
        appendItem(appInfo);
    }

    public void removeAppById(String appId) {
        // Iterates over a copy, so removeItem can change the adapter's items during the loop;
        // every item with the id is removed, and a null appId removes nothing.
        for (Object item : new ArrayList<Object>(getItems())) {
            if (appId != null && appId.equals(((AppInfo) item).getApp_id())) {
                removeItem(item);
            }
        }
    }

    /**
     * Only read in getView, so tiles already on screen show or hide the remove mark only after the
     * grid redraws them.
     */
    public void enableDeleteMode() {
        deleteMode = true;
    }

    public void disableDeleteMode() {
        deleteMode = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mx_cmcontact_public_list_item, parent, false);
        final AppInfo app = (AppInfo) getItem(position);
        View info = view.findViewById(R.id.app_info_container);
        ImageView avatar = (ImageView) view.findViewById(R.id.app_avatar_iv);
        TextView name = (TextView) view.findViewById(R.id.brand_service_nickname);
        ImageView newFlag = (ImageView) view.findViewById(R.id.app_new_flag);
        ImageView needInstallFlag = (ImageView) view.findViewById(R.id.app_need_install_flag);
        TextView progress = (TextView) view.findViewById(R.id.app_upgrade_progress);
        ImageView remove = (ImageView) view.findViewById(R.id.app_remove_status_img);
        // Every badge is reset before binding because a recycled convertView may still show
        // another app's flags or remove mark.
        newFlag.setVisibility(View.GONE);
        needInstallFlag.setVisibility(View.GONE);
        remove.setVisibility(View.GONE);
        // A placeholder keeps its cell's space (INVISIBLE, not GONE) but shows no content and no
        // progress text.
        if (app.isPlaceHolder()) {
            info.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.GONE);
            return view;
        }
        info.setVisibility(View.VISIBLE);
        name.setText(app.getName());
        AppCenterDownloadManager downloadManager = AppCenterDownloadManager.getInstance();
        // Registers this tile's progress text with the download manager under the app id; the text
        // is visible only while that app is downloading.
        downloadManager.addProgressView(app.getApp_id(), progress);
        progress.setVisibility(downloadManager.appIsDownloading(app.getApp_id()) ? View.VISIBLE : View.GONE);
        if (app.isAppCenterAddButton()) {
            avatar.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
            return view;
        }
        if (app.getAvatar_url() != null) {
            ImageLoader.getInstance().displayRoundedImage(app.getAvatar_url(), avatar, 10);
        } else {
            avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        // Only these two types get an install or update badge: an installed version of 0 shows the
        // install flag, and a listed version above the installed one shows the new flag, e.g.
        // listed 5 over installed 3.
        if (app.getType() == 1 || app.getType() == 3) {
            int localVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(getContext(), app);
            if (localVersion == 0) {
                needInstallFlag.setVisibility(View.VISIBLE);
            } else if (app.getVersion_code() > localVersion) {
                newFlag.setVisibility(View.VISIBLE);
            }
        }
        if (deleteMode) {
            remove.setVisibility(View.VISIBLE);
            // The listener captures this position's app, so a recycled tile's mark always sends
            // the id of the app it now shows.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (publicGridHandler != null) {
                        publicGridHandler.obtainMessage(0, app.getApp_id()).sendToTarget();
                    }
                }
            });
        }
        // List.remove returns true only when the app was still queued (matched by AppInfo.equals),
        // so the install fires once, on the first bind after addAppItem.
        boolean install;
        synchronized (waitInstallItems) {
            install = waitInstallItems.remove(app);
        }
        if (install && onInstallListener != null) {
            onInstallListener.onInstall(app, view);
        }
        return view;
    }

    public interface OnInstallListener {
        boolean onInstall(AppInfo appInfo, View view);
    }
}
