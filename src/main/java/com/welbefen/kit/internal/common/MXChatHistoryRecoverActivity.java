/*
 * Lets the user pick a time range (one year, half a year, three months, or a custom month) and
 * re-downloads chat history for it. On confirm, the push connection is stopped. In push-dependent
 * mode this goes through `MqttClientManager` with a callback that gets this activity; otherwise
 * the push service is killed and `startRecover` runs at once. `startRecover` saves the choice as
 * JSON under the current account, then runs `HistoryMessageDownloader` on an I/O thread and shows
 * its progress, success or failure on the main thread. Passing that same JSON as `recover_param`,
 * with `"result":"success"` as added on completion, reopens the screen straight on its result
 * view. Leaving the screen stores an empty value in place of the saved JSON and relaunches the
 * push task.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.HistoryMessageDownloader;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.wheel.DateWheelPicker;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.MqttPushStarter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.schedulers.Schedulers;
import unnamed.CacheManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MqttClientManager;

public class MXChatHistoryRecoverActivity extends BaseActivity {
  /**
   * Values of `selectTimeType` for the three preset ranges. A custom month uses -1, and -999 means
   * nothing is selected yet.
   */
  private static final int               SELECT_ONE_YEAR     = 0;
  private static final int               SELECT_HALF_YEAR    = 1;
  private static final int               SELECT_THREE_MONTHS = 2;
  private              ImageButton       backButton;
  private              TextView          titleView;
  private              ImageView         recoverIconView;
  private              TextView          tipView;
  private              TextView          desView;
  private              TextView          oneYearView;
  private              TextView          halfYearView;
  private              TextView          threeMonthView;
  private              TextView          customView;
  private              TextView          confirmView;
  private              RelativeLayout    selectParentLayout;
  private              ProgressBar       requestLoadingBar;
  private              ProgressBar       recoverLoadingBar;
  private              RelativeLayout    resultLayout;
  private              ImageView         resultIcon;
  private              TextView          resultTip;
  private              TextView          resultTimeRange;
  private              TextView          resultButton;
  private              int               selectTimeType      = -999;
  private              String            beginDate;
  /**
   * How many years back the custom month picker's calendar is set; it defaults to 3 when the
   * intent has no value.
   */
  private              int               earlyYear;
  /**
   * Set in `onSubscribe` and disposed on exit, so leaving stops the running download.
   */
  private              Disposable        disposable;
  /**
   * True from the confirm click until the download reports an error or completion. While it is
   * true, exiting asks for confirmation first. It is `volatile` because it is written from
   * different callbacks.
   */
  private volatile boolean           recovering          = false;

  /**
   * Both branches do the same cleanup. Only the recovering case shows an OK/Cancel dialog first,
   * and only OK runs the cleanup.
   */
  private void confirmExit() {
    if (recovering) {
      KitCommonUtils.showTextButtonsDialog(this, getString(R.string.mx_alert), getString(R.string.mx_chat_history_recover_cancel_dialog_tip),
                                           getString(R.string.mx_ok), getString(R.string.mx_cancel),
                                           (dialog, which) -> {
                                             if (disposable != null) {
                                               disposable.dispose();
                                             }
                                             UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                                             if (userAccount != null) {
                                               // Replaces the saved recovery JSON for this account
                                               // with an empty string.
                                               MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this).setHoldBackMessagePullAndArrive(userAccount.getAccount_id(), "");
                                             }
                                             // Restarts the push task, which the confirm click
                                             // stopped before recovery began.
                                             MqttPushStarter.getInstance().launchPushTask("active_launch_task", true);
                                             finish();
                                           }, null, true);
    } else {
      if (disposable != null) {
        disposable.dispose();
      }
      UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
      if (userAccount != null) {
        MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this).setHoldBackMessagePullAndArrive(userAccount.getAccount_id(), "");
      }
      MqttPushStarter.getInstance().launchPushTask("active_launch_task", true);
      finish();
    }
  }

  /**
   * `end` is always today. For a preset, `begin` is today moved back by one year, six months or
   * three months, then set to the first of that month. For example, with the three-month option on
   * any day of a month, the start shows as the 1st of the month three months earlier.
   */
  private void updateTimeRangeText() {
    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    String end = sdf.format(c1.getTime());
    String begin = "";
    if (selectTimeType == SELECT_ONE_YEAR) {
      c2.add(Calendar.YEAR, -1);
      c2.set(Calendar.DAY_OF_MONTH, 1);
      begin = sdf.format(c2.getTime());
    } else if (selectTimeType == SELECT_HALF_YEAR) {
      c2.add(Calendar.MONTH, -6);
      c2.set(Calendar.DAY_OF_MONTH, 1);
      begin = sdf.format(c2.getTime());
    } else if (selectTimeType == SELECT_THREE_MONTHS) {
      c2.add(Calendar.MONTH, -3);
      c2.set(Calendar.DAY_OF_MONTH, 1);
      begin = sdf.format(c2.getTime());
    } else {
      // `beginDate` is expected as `yyyy-MM-dd`. If it is empty or fails to parse, `begin` stays
      // empty and the text ends in only " - " plus today's date.
      try {
        if (!TextUtils.isEmpty(beginDate)) {
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          Date date = format.parse(beginDate);
          begin = sdf.format(date);
        }
      } catch (Exception ignore) {
        // ignore
      }
    }
    resultTimeRange.setText(getString(R.string.mx_chat_history_recover_time_range_tip) + begin + " - " + end);
  }

  private void showLoading() {
    selectParentLayout.setVisibility(View.GONE);
    requestLoadingBar.setVisibility(View.GONE);
    recoverLoadingBar.setVisibility(View.VISIBLE);
  }

  /**
   * With `selectTimeType` at -999 and `beginDate` null, the confirm button's check rejects the
   * next click until a range is chosen.
   */
  private void resetSelection() {
    selectTimeType = -999;
    beginDate = null;
    oneYearView.setSelected(false);
    halfYearView.setSelected(false);
    threeMonthView.setSelected(false);
    customView.setSelected(false);
    Drawable startDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
    customView.setCompoundDrawablesWithIntrinsicBounds(null, null, startDrawable, null);
    customView.setText(R.string.mx_chat_history_recover_select_custom_time);
  }

  /**
   * `param` is a JSON string holding `selectTimeType`, optional `beginDate` and `result`; it makes
   * `onCreate` open on the result view instead of the selection form.
   */
  public static void launch(Context context, String param, int earlyYear) {
    Intent intent = new Intent(context, MXChatHistoryRecoverActivity.class);
    intent.putExtra("recover_param", param);
    intent.putExtra("early_year", earlyYear);
    context.startActivity(intent);
  }

  /**
   * Opens the fresh selection form, because no `recover_param` extra is set.
   */
  public static void start(Context context, int earlyYear) {
    Intent intent = new Intent(context, MXChatHistoryRecoverActivity.class);
    intent.putExtra("early_year", earlyYear);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_history_recover_layout);
    backButton = findViewById(R.id.title_left_button);
    titleView = findViewById(R.id.title_name);
    Drawable drawable = getResources().getDrawable(R.drawable.mx_btn_back).mutate();
    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
    backButton.setImageDrawable(drawable);
    backButton.setOnClickListener(v -> confirmExit());
    titleView.setText(R.string.mx_chat_history_recover_title);
    recoverIconView = findViewById(R.id.mx_chat_history_recover_icon_view);
    tipView = findViewById(R.id.mx_chat_history_recover_tip_view);
    desView = findViewById(R.id.mx_chat_history_recover_des_view);
    oneYearView = findViewById(R.id.mx_chat_history_recover_select_one_year_view);
    halfYearView = findViewById(R.id.mx_chat_history_recover_select_half_year_view);
    threeMonthView = findViewById(R.id.mx_chat_history_recover_select_three_month_view);
    customView = findViewById(R.id.mx_chat_history_recover_select_custom_view);
    confirmView = findViewById(R.id.mx_chat_history_recover_confirm_view);
    selectParentLayout = findViewById(R.id.mx_chat_history_recover_select_parent_layout);
    requestLoadingBar = findViewById(R.id.mx_request_history_message_loading);
    recoverLoadingBar = findViewById(R.id.mx_recover_history_message_loading);
    resultLayout = findViewById(R.id.mx_recover_history_message_result_layout);
    resultIcon = findViewById(R.id.mx_recover_history_message_result_icon);
    resultTip = findViewById(R.id.mx_recover_history_message_result_tip);
    resultTimeRange = findViewById(R.id.mx_recover_history_message_result_time_range);
    resultButton = findViewById(R.id.mx_chat_history_recover_result_btn_view);
    earlyYear = getIntent().getIntExtra("early_year", 3);
    String param = getIntent().getStringExtra("recover_param");
    // With a saved param, the type and begin date are restored first so that
    // `updateTimeRangeText`, called from the result views, shows the same range. Only `result`
    // equal to `"success"` shows success; anything else, including no `result` key, shows failure.
    if (TextUtils.isEmpty(param)) {
      resetSelection();
    } else {
      //已经提起过恢复操作
      JSONObject jsonObject = JSON.parseObject(param);
      if (jsonObject.containsKey("selectTimeType")) {
        selectTimeType = jsonObject.getIntValue("selectTimeType");
      }
      if (jsonObject.containsKey("beginDate")) {
        beginDate = jsonObject.getString("beginDate");
      }
      String result = jsonObject.getString("result");
      if (!TextUtils.isEmpty(result) && TextUtils.equals(result, "success")) {
        showSuccess();
      } else {
        showFailure();
      }
    }
    oneYearView.setOnClickListener(v -> selectOneYear());
    halfYearView.setOnClickListener(v -> selectHalfYear());
    threeMonthView.setOnClickListener(v -> selectThreeMonths());
    customView.setOnClickListener(v -> {
      Calendar calendar = Calendar.getInstance();
      // The picker gets a calendar set `earlyYear` years before now, for example three years back
      // with the default.
      calendar.add(Calendar.YEAR, 0 - earlyYear);
      DateWheelPicker.showYearMonthPicker(MXChatHistoryRecoverActivity.this, calendar, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The chosen date string arrives as the clicked view's tag and is shown as-is on the
          // custom option. `selectTimeType` is set to -1 so no preset branch matches.
          beginDate = (String) v.getTag();
          selectTimeType = -1;
          customView.setText(beginDate);
          oneYearView.setSelected(false);
          halfYearView.setSelected(false);
          threeMonthView.setSelected(false);
          customView.setSelected(true);
          // `mutate()` gives this drawable its own state, so the white tint does not change the
          // untinted icon that the preset methods load.
          Drawable startDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon).mutate();
          startDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
          customView.setCompoundDrawablesWithIntrinsicBounds(null, null, startDrawable, null);
        }
      }, null);
    });
    confirmView.setOnClickListener(v -> {
      // A preset leaves `selectTimeType` at 0 or above, and a custom choice sets `beginDate`. With
      // neither, a toast is shown and nothing starts.
      if (TextUtils.isEmpty(beginDate) && selectTimeType < 0) {
        KitCommonUtils.showToastResIdShort(this, R.string.mx_chat_history_recover_select_time_range_empty_tip);
        return;
      }
      tipView.setText(R.string.mx_chat_history_recover_loading_tip);
      selectParentLayout.setVisibility(View.GONE);
      requestLoadingBar.setVisibility(View.VISIBLE);
      recoverLoadingBar.setVisibility(View.GONE);
      // Set before the push connection is stopped, so an exit during the stop or the download goes
      // through the confirmation dialog.
      recovering = true;
      if (MXKit.getInstance().isPushDependentMode()) {
        // In this branch `startRecover` is not called here; the activity is handed to
        // `ChatHistoryRecoverCallback` instead.
        MqttClientManager.getInstance().disconnectAndClear(new ChatHistoryRecoverCallback(MXChatHistoryRecoverActivity.this));
      } else {
        // The service is killed only when the stored MQTT status is not `STOPPED`; in both cases
        // recovery starts immediately afterwards.
        if (MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus() != Constant.MqttConnectStatus.STOPPED) {
          PushConnectService.killService(ContextProvider.getContext());
        }
        MXChatHistoryRecoverActivity.this.startRecover();
      }
    });
  }

  /**
   * Hides the intro and selection views and shows the result panel with a failure icon. Its button
   * changes to retry, which clears the selection and brings back the intro and the form.
   */
  final void showFailure() {
    recoverIconView.setVisibility(View.GONE);
    tipView.setVisibility(View.GONE);
    desView.setVisibility(View.GONE);
    selectParentLayout.setVisibility(View.GONE);
    requestLoadingBar.setVisibility(View.GONE);
    recoverLoadingBar.setVisibility(View.GONE);
    resultLayout.setVisibility(View.VISIBLE);
    resultIcon.setImageResource(R.drawable.mx_recover_history_message_failure_icon);
    resultTip.setText(R.string.mx_chat_history_recover_failure_tip);
    updateTimeRangeText();
    resultButton.setText(R.string.mx_wifi_warning_repeat);
    resultButton.setOnClickListener(v -> {
      resetSelection();
      tipView.setText(R.string.mx_chat_history_recover_tip);
      recoverIconView.setVisibility(View.VISIBLE);
      tipView.setVisibility(View.VISIBLE);
      desView.setVisibility(View.VISIBLE);
      selectParentLayout.setVisibility(View.VISIBLE);
      requestLoadingBar.setVisibility(View.GONE);
      recoverLoadingBar.setVisibility(View.GONE);
      resultLayout.setVisibility(View.GONE);
    });
  }

  /**
   * Shows the result panel with a success icon. Its OK button goes through `confirmExit`, which
   * clears the saved recovery JSON and restarts the push task.
   */
  private void showSuccess() {
    recoverIconView.setVisibility(View.GONE);
    tipView.setVisibility(View.GONE);
    desView.setVisibility(View.GONE);
    selectParentLayout.setVisibility(View.GONE);
    requestLoadingBar.setVisibility(View.GONE);
    recoverLoadingBar.setVisibility(View.GONE);
    resultLayout.setVisibility(View.VISIBLE);
    resultIcon.setImageResource(R.drawable.mx_recover_history_message_success_icon);
    resultTip.setText(R.string.mx_chat_history_recover_success_tip);
    updateTimeRangeText();
    resultButton.setText(R.string.mx_ok);
    resultButton.setOnClickListener(v -> confirmExit());
  }

  /**
   * Each preset method selects only its own option, clears any custom date, and restores the
   * custom option's untinted icon and default label.
   */
  private void selectHalfYear() {
    selectTimeType = SELECT_HALF_YEAR;
    beginDate = null;
    oneYearView.setSelected(false);
    halfYearView.setSelected(true);
    threeMonthView.setSelected(false);
    customView.setSelected(false);
    Drawable startDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
    customView.setCompoundDrawablesWithIntrinsicBounds(null, null, startDrawable, null);
    customView.setText(R.string.mx_chat_history_recover_select_custom_time);
  }

  private void selectThreeMonths() {
    selectTimeType = SELECT_THREE_MONTHS;
    beginDate = null;
    oneYearView.setSelected(false);
    halfYearView.setSelected(false);
    threeMonthView.setSelected(true);
    customView.setSelected(false);
    Drawable startDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
    customView.setCompoundDrawablesWithIntrinsicBounds(null, null, startDrawable, null);
    customView.setText(R.string.mx_chat_history_recover_select_custom_time);
  }

  private void selectOneYear() {
    selectTimeType = SELECT_ONE_YEAR;
    beginDate = null;
    oneYearView.setSelected(true);
    halfYearView.setSelected(false);
    threeMonthView.setSelected(false);
    customView.setSelected(false);
    Drawable startDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
    customView.setCompoundDrawablesWithIntrinsicBounds(null, null, startDrawable, null);
    customView.setText(R.string.mx_chat_history_recover_select_custom_time);
  }

  /**
   * Without a current user this returns before saving anything or starting a download.
   */
  final void startRecover() {
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    if (userAccount == null) {
      return;
    }
    int accountId = userAccount.getAccount_id();
    JSONObject recoverParam = new JSONObject();
    recoverParam.put("selectTimeType", selectTimeType);
    if (!TextUtils.isEmpty(beginDate)) {
      recoverParam.put("beginDate", beginDate);
    }
    String recoverParamJson = recoverParam.toJSONString();
    // The choice is saved before downloading begins, without a result key, so reopening from this
    // JSON shows the failure view unless completion later adds `"success"`.
    MXPreferenceEngine.getInstance(this).setHoldBackMessagePullAndArrive(accountId, recoverParamJson);
    // `HistoryMessageDownloader` acts as the emitter. Work runs on the I/O scheduler, and every
    // observer callback runs on the main thread, so the views can be touched directly.
    Observable.create(new HistoryMessageDownloader(this, selectTimeType, beginDate))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<JSONObject>() {
        @Override
        public void onSubscribe(Disposable d) {
          disposable = d;
        }

        @Override
        public void onNext(JSONObject o) {
          // Type 1 is a reported error: it shows the message and returns to the selection form
          // rather than the failure view. Type 2 is progress. Any other type is ignored.
          int type = o.getIntValue("type");
          if (type == 1) {//错误
            String message = o.getString("message");
            KitCommonUtils.showToastCharSequence(MXChatHistoryRecoverActivity.this, message);
            recovering = false;
            tipView.setText(R.string.mx_chat_history_recover_tip);
            selectParentLayout.setVisibility(View.VISIBLE);
            requestLoadingBar.setVisibility(View.GONE);
            recoverLoadingBar.setVisibility(View.GONE);
          } else if (type == 2) {//进度
            int total = o.getIntValue("total");
            int progress = o.getIntValue("progress");
            // Integer percent: for example, progress 37 of total 200 gives 3700 / 200 = 18.
            int percent = progress * 100 / total;
            recoverLoadingBar.setProgress(percent);
            requestLoadingBar.setVisibility(View.GONE);
            recoverLoadingBar.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onError(Throwable e) {
          // The failure view is shown and the parameters are saved again only when the error has a
          // non-empty message; `recovering` is cleared either way.
          String message = e.getMessage();
          if (!TextUtils.isEmpty(message)) {
            KitCommonUtils.showToastCharSequence(MXChatHistoryRecoverActivity.this, message);
            showFailure();
            MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this).setHoldBackMessagePullAndArrive(accountId, recoverParamJson);
          }
          recovering = false;
        }

        @Override
        public void onComplete() {
          showSuccess();
          // Adding `"result":"success"` to the saved JSON means a later `launch` with it opens
          // straight on the success view.
          recoverParam.put("result", "success");
          MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this).setHoldBackMessagePullAndArrive(accountId, recoverParam.toJSONString());
          recovering = false;
        }
      });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Any key other than back keeps the default handling. Back is consumed and routed to
    // `confirmExit`, so it cannot skip the push restart.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    confirmExit();
    return true;
  }
}
