/*
 * Completion handler for the add-to-common-use request that CommonUseClickListener starts. On
 * success it takes the result item and toggle button from that listener. On the main thread it
 * then sets the button's selected state and label from the app's common-use flag as read at that
 * moment: "Y" gives the delete label, and any other value gives the add label. Errors leave the
 * button unchanged.
 */
package com.welbefen.kit.internal.common.search.view;

import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.search.bean.AppSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.ui.widget.MXButton;

class AddCallback implements MXCommonCallBack {
  final CommonUseClickListener clickListener;

  AddCallback(CommonUseClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onSuccess(Object response) {
    BaseSearchResult item = clickListener.item;
    MXButton commonUseButton = clickListener.button;
    ThreadHelper.runOnMain(() -> {
      if (TextUtils.equals("Y", ((AppSearchResult) item).getAppInfo().getCommonUse())) {
        commonUseButton.setSelected(true);
        commonUseButton.setText(R.string.mx_app_search_item_handle_app_delete);
      } else {
        commonUseButton.setSelected(false);
        commonUseButton.setText(R.string.mx_app_search_item_handle_app_add);
      }
    });
  }

  @Override
  public void mxError(Object error) {

  }
}
