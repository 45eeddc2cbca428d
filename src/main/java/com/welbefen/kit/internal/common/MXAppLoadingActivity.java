/*
 * Shows a waiting screen while an app-center app is being loaded. `launch` packs the app info,
 * package size and download URL into the intent, and `onCreate` reads them back through
 * `handleIntent`. It then fills in the name, size and icon, and registers the activity as the app
 * center's loading listener so that `onFinish` can close it. The header's exit button cancels the
 * download for that URL and removes the app id from the upgrade and launch-helper bookkeeping
 * before finishing.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.view.avi.AVLoadingIndicatorView;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.upgrade.AppUpgradeManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.MXSmallProgramHeader;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXAppLoadingActivity extends BaseActivity implements AppCenterManager.OnAppLoadingListener {
  private TextView          appNameView;
  private ImageView         iconView;
  private TextView          sizeView;
  private AVLoadingIndicatorView loadingView;
  private AppInfo           appInfo;
  private String            downloadUrl;
  private String            packageSize;

  /**
   * 启动应用加载过渡页面
   *
   * @param context     上下文
   * @param appInfo     应用信息
   * @param packageSize 安装包大小
   * @param downloadUrl 下载地址
   */
  public static void launch(Context context, AppInfo appInfo, String packageSize, String downloadUrl) {
    // The extra keys written here must match the ones `handleIntent` reads; `AppInfo` travels as a
    // `Serializable` extra.
    Intent intent = new Intent(context, MXAppLoadingActivity.class);
    intent.putExtra("launch_app", appInfo);
    intent.putExtra("package_size", packageSize);
    intent.putExtra("down_load_url", downloadUrl);
    // Asks `BaseActivity` to open this screen with a bottom-to-top animation.
    intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
    context.startActivity(intent);
  }

  private void handleIntent() {
    // `appInfo` is dereferenced right after this in `onCreate`, so callers must always supply it.
    appInfo = (AppInfo) getIntent().getSerializableExtra("launch_app");
    MXLog.log("apps", "[MXAppLoadingActivity] app info {} ", appInfo);
    packageSize = getIntent().getStringExtra("package_size");
    MXLog.log("apps", "[MXAppLoadingActivity] packageSize {} ", packageSize);
    downloadUrl = getIntent().getStringExtra("down_load_url");
    MXLog.log("apps", "[MXAppLoadingActivity] downloadUrl {} ", downloadUrl);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_app_loading_layout);
    ThemeUtils.handleStatusBarColor(this, ContextCompat.getColor(this, R.color.mx_white));
    loadingView = findViewById(R.id.mx_app_loading_av);
    appNameView = findViewById(R.id.mx_launch_app_name);
    iconView = findViewById(R.id.mx_launch_app_icon);
    sizeView = findViewById(R.id.mx_launch_app_size);
    MXSmallProgramHeader mxSmallProgramHeader = findViewById(R.id.mx_small_program_header);
    mxSmallProgramHeader.setShowFloatPopMenu(false);
    mxSmallProgramHeader.setOnExit(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the `downloadUrl` field filled in by `handleIntent`; the click can only happen
        // after `onCreate` has finished, so the field is set by then.
        DownloaderManager.getInstance(MXAppLoadingActivity.this).cancelTask(downloadUrl);
        // The same app id is dropped from every tracking collection so the app is no longer seen
        // as upgrading, installing or loading.
        AppUpgradeManager.upgradingApps.remove(appInfo.getApp_id());
        AppcenterLaunchHelper.getInstance().getInstallingApps().remove(appInfo.getApp_id());
        AppcenterLaunchHelper.getInstance().removeFromLoadingApps(appInfo.getApp_id());
        AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
        finish();
      }
    });
    // Must run before the views are filled, because the lines below read `appInfo` and
    // `packageSize`.
    handleIntent();
    appNameView.setText(appInfo.getName());
    // An empty or missing size hides the size line instead of showing an empty formatted string.
    if (TextUtils.isEmpty(packageSize)) {
      sizeView.setVisibility(View.GONE);
    } else {
      sizeView.setText(getString(R.string.mx_app_loading_size_text, packageSize));
    }
    ImageLoader imageLoader = ImageLoader.getInstance();

    // A null avatar URL falls back to the bundled default head image.
    if (appInfo.getAvatar_url() != null) {
      Uri url = Uri.parse(appInfo.getAvatar_url());
      imageLoader.displayImage(url, iconView, MXKit.getInstance().getAppIconImageOptions(), false);
      imageLoader.displayImage(appInfo.getAvatar_url(), iconView, MXKit.getInstance().getAppIconImageOptions());
    } else {
      iconView.setImageResource(R.drawable.mx_brand_default_head);
    }

    // Only one listener is set on the shared `AppCenterManager`, so the most recently created
    // loading screen is the one that receives `onFinish`.
    MXUIEngine.getInstance().getAppCenterManager().setOnAppLoadingListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onFinish() {
    finish();
  }
}
