/*
 * Completion handler for the delete dialog that CommonUseClickListener opens. On success it reads
 * the result item and toggle button from that listener. On the main thread it then re-derives the
 * button from the app's common-use flag at that moment: "Y" gives the selected state and delete
 * label, and any other value gives the add label. Errors leave the button as it was.
 */
package com.welbefen.kit.internal.common.search.view;

import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.search.bean.AppSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.ui.widget.MXButton;

class DeleteCallback implements MXCommonCallBack {
  final CommonUseClickListener clickListener;

  DeleteCallback(CommonUseClickListener clickListener) {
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
