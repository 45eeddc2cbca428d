package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.BadgeUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.List;

import unnamed.CacheManager;

/**
 * Binds app and category tiles: name, rounded icon, update flags, unread badge and download
 * progress.
 */
public class MXTabAppGridAdapter extends BaseQuickAdapter<AppInfo, MXTabAppGridAdapter.TabAppViewHolder>
{

    public MXTabAppGridAdapter(@Nullable List<AppInfo> data)
    {
        super(R.layout.mx_tab_app_item_layout, data);
    }

    @Override
    protected void convert(TabAppViewHolder tabAppViewHolder, AppInfo appInfo)
    {
        tabAppViewHolder.nameView.setText(appInfo.getName());

        String avatarUrl = ImageUtil.resolveUrl(appInfo.getAvatar_url());

        int radius = MXKit.getInstance().getAppIconRoundPixels();
        tabAppViewHolder.avatarView.setCornerRadius(radius);

        if (!TextUtils.isEmpty(avatarUrl))
        {
            ImageLoader.getInstance().displayImage(avatarUrl, tabAppViewHolder.avatarView);
        }

        showUpdateFlag(appInfo, tabAppViewHolder);

        setUnReadCount(appInfo, tabAppViewHolder);

        // Re-registers the progress view for this app id on every bind. Visibility is set in both
        // branches so a recycled holder never keeps another app's progress.
        AppCenterDownloadManager.getInstance().addProgressView(appInfo.getApp_id(), tabAppViewHolder.progressView);

        //应用已经有进度了，需要显示进度
        if (AppCenterDownloadManager.getInstance().appIsDownloading(appInfo.getApp_id()))
        {
            tabAppViewHolder.progressView.setVisibility(View.VISIBLE);
        }
        else
        {
            tabAppViewHolder.progressView.setVisibility(View.GONE);
        }

    }

    /**
     * Add-button tiles and sessions without a current identity show no badge. A category tile
     * shows the sum of its member apps' unread counts.
     */
    private void setUnReadCount(AppInfo appInfo, TabAppViewHolder tabAppViewHolder)
    {
        if (appInfo.isAppCenterAddButton())
        {
            tabAppViewHolder.unreadView.setVisibility(View.GONE);
            return;
        }

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null ||
                userAccount.getCurrentIdentity() == null)
        {
            tabAppViewHolder.unreadView.setVisibility(View.GONE);
            return;
        }

        int userId = userAccount.getCurrentIdentity().getId();

        //应用分类
        if (appInfo.getType() == 0)
        {
            List<AppInfo> classificationApps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(getContext(), appInfo.getApps());
            int classUnCount = 0;
            for (AppInfo classAppInfo : classificationApps)
            {
                int unCount = MXPreferenceEngine.getInstance(getContext()).getAppUnreadCount(classAppInfo.getApp_id(), userId);
                classUnCount = classUnCount + unCount;
            }

            BadgeUtils.setCornerBadge(tabAppViewHolder.unreadView, classUnCount, MXKit.getInstance().getAppIconRoundPixels(), 13.0F);
        }
        else
        {
            int unCount = MXPreferenceEngine.getInstance(getContext()).getAppUnreadCount(appInfo.getApp_id(), userId);
            BadgeUtils.setCornerBadge(tabAppViewHolder.unreadView, unCount, MXKit.getInstance().getAppIconRoundPixels(), 13.0F);
        }
    }


    /**
     * Both flags are hidden first because holders are reused. Only type 1 entries get a flag.
     */
    private void showUpdateFlag(AppInfo appInfo, TabAppViewHolder tabAppViewHolder)
    {
        ImageView installFlagView = tabAppViewHolder.installFlagView;
        ImageView newFlagView = tabAppViewHolder.newFlagView;

        installFlagView.setVisibility(View.GONE);
        newFlagView.setVisibility(View.GONE);

        //只有应用 ，没有分类显示
        if (appInfo.getType() != 1)
        {
            return;
        }


        int version = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(getContext(), appInfo);
        int new_version = appInfo.getVersion_code();

        // A current version of 0 shows the install flag. Otherwise the new flag shows only when
        // the server version is higher, for example installed 3 and server 5 gives the flag, while
        // 5 and 5 gives none.
        if (version == 0)
        {
            installFlagView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (new_version > version)
            {
                newFlagView.setVisibility(View.VISIBLE);
            }
        }
    }

    static class TabAppViewHolder extends BaseViewHolder
    {
        RoundedImageView avatarView;

        TextView nameView;

        TextView unreadView;

        TextView progressView;

        ImageView newFlagView;

        ImageView installFlagView;

        public TabAppViewHolder(View itemView)
        {
            super(itemView);
            avatarView = itemView.findViewById(R.id.app_avatar_iv);
            nameView = itemView.findViewById(R.id.brand_service_nickname);
            unreadView = itemView.findViewById(R.id.app_unread_tv);
            progressView = itemView.findViewById(R.id.app_upgrade_progress);
            newFlagView = itemView.findViewById(R.id.app_new_flag);
            installFlagView = itemView.findViewById(R.id.app_need_install_flag);
        }
    }
}
