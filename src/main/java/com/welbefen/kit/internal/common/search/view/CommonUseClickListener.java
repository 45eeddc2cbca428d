/*
 * Handles taps on the common-use toggle of an app search row. It holds the row's view, item and
 * button so the callbacks can update that button afterwards. An app flagged "Y" goes through the
 * delete dialog with a DeleteCallback. Otherwise the app is added using the view's subscription
 * limit and an AddCallback.
 */
package com.welbefen.kit.internal.common.search.view;

import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.search.bean.AppSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.widget.MXButton;

import unnamed.CacheManager;

class CommonUseClickListener implements View.OnClickListener {
  final AppSearchResultView resultView;
  final BaseSearchResult item;
  final MXButton button;

  CommonUseClickListener(AppSearchResultView resultView, BaseSearchResult item, MXButton button) {
    this.resultView = resultView;
    this.item = item;
    this.button = button;
  }

  @Override
  public void onClick(View view) {
    final AppInfo appInfo = ((AppSearchResult) item).getAppInfo();
    final AppCenterService appcenterService = new AppCenterService();
    if (TextUtils.equals("Y", appInfo.getCommonUse())) {//from common use--to--not common
      HandleAppCenterData.getInstance().showDeleteDialog(resultView.getContext(), appInfo, new DeleteCallback(this));//这里会处理点击之后的业务
    } else {
      UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
      // Adding requires a cached user with a current identity. Without one the tap does nothing
      // and the button stays as it is.
      if (null != currentUser && null != currentUser.getCurrentIdentity()) {
        HandleAppCenterData.getInstance().addCommonUseApp(resultView.getContext(), appInfo, resultView.subscribeAppMaxNum, new AddCallback(this));
      }
    }
  }
}
