/*
 * Renders app search results as rows in resultContainer. Each AppSearchResult gets an icon, a
 * highlighted title, detail text, a common-use toggle button and a download progress label. The
 * toggle hands off to CommonUseClickListener, which uses AddCallback or DeleteCallback to refresh
 * that same button. Tapping the row launches the app through AppcenterLaunchHelper, unless the app
 * is installing, already loading or mid-download.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.search.bean.AppSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.MXButton;

public class AppSearchResultView extends SearchResultView {

  /**
   * Read once when the view is created. CommonUseClickListener passes it to addCommonUseApp as the
   * subscription limit.
   */
  int subscribeAppMaxNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();

  public AppSearchResultView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AppSearchResultView(Context context) {
    super(context);
  }

  @Override
  protected void bindItem(BaseSearchResult item) {
    View itemView;
    // Items of any other type are skipped and add no row.
    if (item instanceof AppSearchResult) {
      itemView = LayoutInflater.from(context).inflate(R.layout.mx_app_search_item_layout, null);
      ImageView icon = (ImageView) itemView.findViewById(R.id.mx_app_icon);
      TextView app_name = (TextView) itemView.findViewById(R.id.mx_app_name);
      TextView name_details = (TextView) itemView.findViewById(R.id.mx_app_position);
      MXButton commonUseButton = (MXButton) itemView.findViewById(R.id.mx_handle_app_btn);
      TextView pb = (TextView) itemView.findViewById(R.id.app_upgrade_progress);
      // A null or empty avatar URL falls back to the bundled default icon.
      if (item.getAvatarUrl() != null && !"".equals(item.getAvatarUrl())) {
        String resolvedUrl = ImageUtil.resolveUrl(item.getAvatarUrl());
        ImageLoader.getInstance().displayImage(Uri.parse(resolvedUrl), icon, MXKit.getInstance().getAppIconImageOptions(), false);
      } else {
        icon.setImageResource(R.drawable.mx_default_icon_avatar);
      }

      if (!TextUtils.isEmpty(item.getTitle())) {
        app_name.setText(Html.fromHtml(item.getTitle()));
      }
      name_details.setText(item.getContent());
      final AppSearchResult appResult = (AppSearchResult) item;
      // Only the exact string "Y" counts as common use; null or any other value shows the add
      // label.
      if (TextUtils.equals("Y", appResult.getAppInfo().getCommonUse())) {
        commonUseButton.setSelected(true);
        commonUseButton.setText(R.string.mx_app_search_item_handle_app_delete);
      } else {
        commonUseButton.setSelected(false);
        commonUseButton.setText(R.string.mx_app_search_item_handle_app_add);
      }
      // The label is registered with the download manager under the app id. It is then shown only
      // if that app is already downloading when the row is bound.
      AppCenterDownloadManager.getInstance().addProgressView(appResult.getAppInfo().getApp_id(), pb);
      if (AppCenterDownloadManager.getInstance().appIsDownloading(appResult.getAppInfo().getApp_id())) {
        pb.setVisibility(VISIBLE);
      } else {
        pb.setVisibility(GONE);
      }
      commonUseButton.setOnClickListener(new CommonUseClickListener(this, item, commonUseButton));
      itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          final AppInfo appInfo = ((AppSearchResult) item).getAppInfo();
          if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {//正在安装中,不让进行操作
            return;
          }
          AppCenterManager.OnAppClickListener click = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
          // With no app listener registered the launch goes ahead; a registered listener can veto
          // it by returning false.
          boolean isOk = null != click ? click.onClick(context, appInfo.getApp_id()) : true;
          if (isOk) {
            boolean loadingAppContain = AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id());
            if (loadingAppContain)
              return;
            // A progress text containing "%" means a download is under way, so a second launch is
            // not started.
            String dbProgress = appInfo.getProgressText();
            if (!TextUtils.isEmpty(dbProgress)) {
              if (dbProgress.contains("%")) {
                return;
              }
            }
            // The loading view is shown before being handed to the helper, which receives it even
            // when it is null.
            if (loadingView != null) {
              loadingView.setVisibility(VISIBLE);
            }
            AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
            appInfo.setScenario_id(1304);
            AppcenterLaunchHelper.getInstance().launch(context, appInfo, true);
          }
        }
      });
      resultContainer.addView(itemView);
    }
  }
}
