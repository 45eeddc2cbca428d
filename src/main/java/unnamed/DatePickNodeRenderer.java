/*
 * Renders a date or date-time picker node of a card and sends the chosen value back as a card
 * action. createView builds the view from the node's value, range, mode and disabled flag. It
 * shows a loading state while CardValueStore holds a pending value for the same card, form and
 * component key. setupPickerClick opens the matching wheel picker, and its callback switches the
 * view to loading and calls submitSelection. submitSelection marks the key pending and clears it
 * when the request succeeds or fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardDatePickNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.view.wheel.DateWheelPicker;

import java.util.Calendar;

import org.joda.time.DateTime;

public class DatePickNodeRenderer extends CardNodeRenderer {
  private void submitSelection(final Context context, final String cardId, final String formId,
      final String componentId, long selValue, final View bEnab) {
    JSONObject json = new JSONObject();
    json.put("card_id", cardId);
    json.put("component_id", componentId);
    JSONObject data = new JSONObject();
    data.put("type", "select");
    data.put("data", selValue);
    json.put("data", data);
    // Marking pending before the request means a view recreated while it is in flight renders as
    // loading and disabled. Both callbacks clear the mark, so after a failure the picker is
    // enabled again on the next createView.
    markPending(cardId, formId, componentId);
    submitCardAction(context, json.toJSONString(), new MXCommonCallBack() {
      @Override
      public void onSuccess(Object o) {
        CardValueStore.clearPendingValue(cardId, formId, componentId);
      }

      @Override
      public void mxError(Object o) {
        CardValueStore.clearPendingValue(cardId, formId, componentId);
      }
    });
  }

  private void showDatePicker(
      Context context,
      long initValue,
      long rangeStart,
      long rangeEnd,
      String placeHolder,
      String tag,
      View.OnClickListener clickListener) {
    // Zero means no lower bound was given and is replaced with a fixed early date in the default
    // time zone; a real bound at epoch zero is treated as unset too.
    if (rangeStart == 0) {
      Calendar c = Calendar.getInstance(); // 当时的日期和时间
      c.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
      c.set(Calendar.MILLISECOND, 0);
      rangeStart = c.getTimeInMillis();
    }
    // An unset end becomes midnight on the last day of the current year, moved 100 years ahead.
    if (rangeEnd == 0) {
      Calendar c = Calendar.getInstance();
      c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
      c.set(Calendar.MILLISECOND, 0);
      c.add(Calendar.YEAR, 100);
      rangeEnd = c.getTimeInMillis();
    }
    // An inverted range shows no picker at all, so the click has no visible effect.
    if (rangeStart > rangeEnd){
      return;
    }
    DateWheelPicker.showDatePicker(context, initValue, rangeStart, rangeEnd, clickListener, null);
  }

  private void showTimePicker(
      Context context,
      long initValue,
      long rangeStart,
      long rangeEnd,
      String placeHolder,
      String tag,
      View.OnClickListener clickListener) {
    if (rangeStart == 0) {
      Calendar c = Calendar.getInstance(); // 当时的日期和时间
      c.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
      c.set(Calendar.MILLISECOND, 0);
      rangeStart = c.getTimeInMillis();
    }
    if (rangeEnd == 0) {
      Calendar c = Calendar.getInstance();
      c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
      c.set(Calendar.MILLISECOND, 0);
      c.add(Calendar.YEAR, 100);
      rangeEnd = c.getTimeInMillis();
    }
    if (rangeStart > rangeEnd){
      return;
    }
    DateWheelPicker.showFullDateTimePicker(context, initValue, rangeStart, rangeEnd, clickListener, null);
  }

  @Override
  @androidx.annotation.Nullable
  public View createView(Context context,
      CardRenderContext renderContext, CardContext cardContext, MXCardNode node) {
    // Nodes of another type, and hidden ones, render as nothing, so callers must handle a null
    // view.
    if (!(node instanceof MXCardDatePickNode)) {
      return null;
    }
    if (!node.isDisplay()) {
      return null;
    }
    final String cardId = cardContext.getCardId();
    final String nodeId = node.getId();
    // The node's type string serves as the formId part of the pending-value key, the same key
    // submitSelection marks and clears.
    final String formId = node.getType();
    final String placeHolder = ((MXCardDatePickNode) node).getPlaceholder();
    final String tag = ((MXCardDatePickNode) node).getMode();
    final boolean mDisabled = ((MXCardDatePickNode) node).isDisabled();
    final long rangeStart = ((MXCardDatePickNode) node).getStart();
    final long rangeEnd = ((MXCardDatePickNode) node).getEnd();
    final long selTime = ((MXCardDatePickNode) node).getValue();
    final View root = View.inflate(context, R.layout.mx_card_date_pick_layout, null);
    final TextView mText = (TextView) root.findViewById(R.id.mx_date_pick_value_text);
    final ImageView mPick = (ImageView) root.findViewById(R.id.mx_date_pick_icon);
    final ImageView mLoading = (ImageView) root.findViewById(R.id.mx_loading_view);
    // A zero value shows the placeholder if there is one. Otherwise the text is formatted in the
    // default time zone by mode, e.g. "date" shows only year-month-day, and any other mode leaves
    // it empty.
    if (selTime == 0) {
      if (!TextUtils.isEmpty(placeHolder)) {
        mText.setText(placeHolder);
      }
    } else if (TextUtils.equals(tag, "date")) {
      DateTime dateTime = new DateTime(selTime);
      mText.setText(dateTime.toString("yyyy-MM-dd"));
    } else if (TextUtils.equals(tag, "time")) {
      DateTime dateTime = new DateTime(selTime);
      mText.setText(dateTime.toString("yyyy-MM-dd HH:mm:ss"));
    }

    boolean isDone = true;
    // A non-empty pending value means a submission for this component is still in flight, so the
    // view starts in the loading state.
    String mValue = CardValueStore.getPendingValue(cardId, formId, nodeId);
    if (!TextUtils.isEmpty(mValue)) {
      isDone = false;
    }
    if (isDone) {
      mLoading.setAnimation(null);
      mLoading.setVisibility(View.GONE);
      mPick.setVisibility(View.VISIBLE);
    } else {
      mLoading.setVisibility(View.VISIBLE);
      mPick.setVisibility(View.GONE);
      // 加载中
      mLoading.setAnimation(loadingAnimation());
    }

    // Disabled nodes and in-flight submissions both block clicks; a disabled node also gets no
    // listener below.
    if (mDisabled || !isDone) {
      root.setEnabled(false);
    } else {
      root.setEnabled(true);
    }

    if (!mDisabled) {
      root.setOnClickListener(new DatePickClickListener(this, tag, context, selTime,
          rangeStart, rangeEnd, cardId, nodeId, mLoading, mPick, root, formId));
    }
    return root;
  }

  public void setupPickerClick(String tag, final Context context, long selTime,
      long rangeStart, long rangeEnd, String cardId, String nodeId,
      final ImageView mLoading, final ImageView mPick, final View root, final String formId, View v) {
    if (TextUtils.equals(tag, "date")) {
      showDatePicker(context, selTime, rangeStart, rangeEnd, cardId, nodeId,
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The picker is expected to put the chosen epoch milliseconds on the clicked view's
              // tag as a String; any other tag throws on the cast or the parse.
              long mSelectValue = Long.parseLong((String) v.getTag());
              mLoading.setVisibility(View.VISIBLE);
              mPick.setVisibility(View.GONE);
              mLoading.setAnimation(loadingAnimation());
              // Disabling root before submitting keeps a second pick from being sent while the
              // first is pending.
              root.setEnabled(false);
              submitSelection(context, cardId, formId, nodeId, mSelectValue, root);
            }
          });
    } else if (TextUtils.equals(tag, "time")) {
      // Time mode follows the same flow; any other mode opens no picker.
      showTimePicker(context, selTime, rangeStart, rangeEnd, cardId, nodeId,
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              long mSelectValue = Long.parseLong((String) v.getTag());
              mLoading.setVisibility(View.VISIBLE);
              mPick.setVisibility(View.GONE);
              mLoading.setAnimation(loadingAnimation());
              root.setEnabled(false);
              submitSelection(context, cardId, formId, nodeId, mSelectValue, root);
            }
          });
    }
  }
}
