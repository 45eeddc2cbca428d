/*
 * ListView adapter for app search results, backed by a list that the owning activity holds and
 * refills; the activity sets the condition before notifying so the keyword is highlighted. Each
 * row shows the highlighted name, a rounded icon, category names looked up in the local database
 * for the identity captured at construction, an add or remove button chosen by the common-use
 * flag, and a progress view registered with the download manager. The button hands the add or
 * remove to HandleAppCenterData and redraws on the main thread after success.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.widget.MXButton;

import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppSearchAdapter extends BaseAdapter {
    private Context context;
    private String condition;
    /**
     * Captured once in the constructor; it stays 0 if no user or identity existed then, and
     * category lookups use it.
     */
    private int currentUseId;
    /**
     * Read once at construction and passed to addCommonUseApp as the subscription limit.
     */
    private int maxSubscribeAppNum;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    private List<AppInfo> list;

    public AppSearchAdapter(Context context, List<AppInfo> list, String condition) {
        this.context = context;
        this.list = list;
        this.condition = condition;
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUseId = currentUser.getCurrentIdentity().getId() ;
        }
        maxSubscribeAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
    }

    @Override public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses a recycled row through the ViewHold kept in its tag, so findViewById runs only when a
     * row is first inflated.
     */
    @Override public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHold viewHold;
        if (view == null) {
            view = View.inflate(context, R.layout.mx_app_search_item_layout, null);
            viewHold = new ViewHold();
            viewHold.icon = (RoundedImageView) view.findViewById(R.id.mx_app_icon);
            viewHold.name = (TextView) view.findViewById(R.id.mx_app_name);
            viewHold.position = (TextView) view.findViewById(R.id.mx_app_position);
            viewHold.handleButton = (MXButton) view.findViewById(R.id.mx_handle_app_btn);
            viewHold.upgradeProgress = (TextView) view.findViewById(R.id.app_upgrade_progress);
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }

        // highlightKeyword yields markup rendered through Html.fromHtml; an empty result falls
        // back to the plain name.
        String appName = ListLogFormatter.highlightKeyword(context, new StringBuilder(list.get(position).getName()), condition, 0);
        if (TextUtils.isEmpty(appName)) {
            viewHold.name.setText(list.get(position).getName());
        } else {
            viewHold.name.setText(Html.fromHtml(appName));
        }

        int appIconRoundPixels = MXKit.getInstance().getAppIconRoundPixels();
        viewHold.icon.setCornerRadius(appIconRoundPixels);
        ImageLoader.getInstance().displayImage(Uri.parse(list.get(position).getAvatar_url()), viewHold.icon);
        List<String> categories = list.get(position).getCategories();
        String categoryIds = "";
        // Null or empty categories show the "others" label. Otherwise each id is looked up and the
        // names are joined with " | ", and unknown ids add nothing: ids named Office, Tools, HR
        // give "Office | Tools | HR", while an unknown last id gives "Office | Tools | ".
        if (categories == null || categories.size() == 0) {
            categoryIds = context.getString(R.string.mx_app_category_others);
        } else {
            for (int i = 0; i < categories.size(); i++) {
                String id = categories.get(i);
                AppInfo categoryApp =  ChatDatabase.getInstance(context).queryAppInfo(currentUseId,id) ;
                categoryIds = categoryIds + (categoryApp == null ? "" : (i == categories.size() -1 ? categoryApp.getName() : categoryApp.getName() + " | "));
            }
        }
        viewHold.position.setText(categoryIds);
        // Apps installed by default get no add or remove button.
        if (list.get(position).isIs_default_install()) {
            viewHold.handleButton.setVisibility(View.GONE);
        } else {
            viewHold.handleButton.setVisibility(View.VISIBLE);
        }

        // Only the exact value "Y" marks a common-use app (selected button, delete text); any
        // other value, null included, shows add.
        if (TextUtils.equals("Y", list.get(position).getCommonUse())) {
            viewHold.handleButton.setSelected(true);
            viewHold.handleButton.setText(R.string.mx_app_search_item_handle_app_delete);
        } else {
            viewHold.handleButton.setSelected(false);
            viewHold.handleButton.setText(R.string.mx_app_search_item_handle_app_add);
        }
        // Binds this row's progress view to the app id on every bind so the download manager can
        // update it; visibility follows the current download state.
        AppCenterDownloadManager.getInstance().addProgressView(list.get(position).getApp_id(), viewHold.upgradeProgress);
        if (AppCenterDownloadManager.getInstance().appIsDownloading(list.get(position).getApp_id())) {
            viewHold.upgradeProgress.setVisibility(View.VISIBLE);
        } else {
            viewHold.upgradeProgress.setVisibility(View.GONE);
        }

        viewHold.handleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The item is read at click time, so the click acts on whatever item sits at this
                // position then.
                AppInfo appInfo = list.get(position);
                AppCenterService appCenterService = new AppCenterService();
                if (TextUtils.equals("Y", appInfo.getCommonUse())) {
                    HandleAppCenterData.getInstance().showDeleteDialog(context, appInfo, new MXCommonCallBack() {
                        @Override public void onSuccess(Object o) {
                            // notifyDataSetChanged is moved onto the main thread with
                            // ThreadHelper.runOnMain, because it redraws views.
                            ThreadHelper.runOnMain(() -> {
                                notifyDataSetChanged();
                            });
                        }

                        @Override public void mxError(Object o) {

                        }
                    });
                } else {
                    HandleAppCenterData.getInstance().addCommonUseApp(context, appInfo, maxSubscribeAppNum, new MXCommonCallBack() {
                        @Override public void onSuccess(Object o) {
                            ThreadHelper.runOnMain(() -> {
                                notifyDataSetChanged();
                            });
                        }

                        @Override public void mxError(Object o) {

                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Cached child views of one row, stored in the row's tag by getView.
     */
    class ViewHold {
        RoundedImageView icon;
        TextView name;
        TextView position;
        Button handleButton;
        TextView upgradeProgress;
    }
}
