/*
 * Renders a card's like component as a horizontal row holding an optional count, a like icon and a
 * loading spinner drawn in the same slot as the icon. While CardMessageNotifier has a pending
 * message for the card id, component type and component id, the spinner shows and the row ignores
 * clicks. A click shows the spinner, disables the row and sends the toggled value through
 * sendLikeAction, which marks the request pending and clears it on success or error. Nodes of
 * other types produce no view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardLikeNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

public class LikeNodeViewFactory extends CardNodeRenderer {

  /**
   * Builds the payload {"card_id", "component_id", "data": {"type": "click", "data": value}} and
   * sends it as a JSON string.
   */
  private void sendLikeAction(Context context, String cardId, String componentType, String componentId,
      boolean value) {
    JSONObject paramObject = new JSONObject();
    paramObject.put("card_id", (Object) cardId);
    paramObject.put("component_id", (Object) componentId);
    JSONObject outDataObject = new JSONObject();
    outDataObject.put("type", (Object) "click");
    outDataObject.put("data", (Object) value);
    paramObject.put("data", (Object) outDataObject);

    // Marking before sending means a view rebuilt during the request finds the pending id and
    // shows the spinner; both callbacks clear it so an error does not leave the component pending.
    markPending(cardId, componentType, componentId);

    sendEvent(context, paramObject.toJSONString(), new MXCommonCallBack() {

      @Override
      public void mxError(Object obj) {
        CardMessageNotifier.removePendingMessage(cardId, componentType, componentId);
      }

      @Override
      public void onSuccess(Object obj) {
        CardMessageNotifier.removePendingMessage(cardId, componentType, componentId);
      }
    });
  }

  @Override
  public @Nullable View buildView(Context context, CardRenderContext cardRenderContext, CardContext cardContext, MXCardNode cardNode) {
    // Any other node type falls through to the null return at the end.
    if (cardNode instanceof MXCardLikeNode) {
      //校验可见性
      if (!cardNode.isDisplay()) {
        return null;
      }
      String cardId = cardContext.getCardId();
      String componentId = cardNode.getId();
      String componentType = cardNode.getType();
      MXCardLikeNode likeNode = (MXCardLikeNode) cardNode;
      boolean value = likeNode.isValue();
      String count = likeNode.getCount();
      boolean disable = likeNode.isDisabled();
      String align = cardNode.getAlign();
      // Left alignment is the default, so a missing or unknown align value keeps it.
      int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
      if (TextUtils.equals(align, "left")) {
        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
      } else if (TextUtils.equals(align, "center")) {
        gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
      } else if (TextUtils.equals(align, "right")) {
        gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
      }
      int defaultColor = MXThemeSkinPreferenceUtil.getThemeColor(context);
      LinearLayout rootLayout = new LinearLayout(context);
      rootLayout.setGravity(gravity);
      rootLayout.setOrientation(LinearLayout.HORIZONTAL);
      // The count is omitted when empty or exactly the string "0".
      if (!TextUtils.isEmpty(count) && !TextUtils.equals("0", count)) {
        TextView countTextView = new TextView(context);
        countTextView.setTextSize(12);
        // Disabled takes precedence over the liked state; a liked count uses the theme color, the
        // others fixed colors.
        if (disable) {
          countTextView.setTextColor(Color.parseColor("#660A0D17"));
        } else {
          if (value) {
            countTextView.setTextColor(defaultColor);
          } else {
            countTextView.setTextColor(Color.parseColor("#0A0D17"));
          }
        }
        countTextView.setText(count);
        // maxWidth is in dp with 0 meaning 60; subtracting 23 leaves room for the 19 dp icon and
        // its 4 dp margin, so the default caps the count at 37 dp, and a width of 23 or less sets
        // no cap.
        int maxWidth = cardNode.getMaxWidth();
        if (maxWidth == 0) {
          maxWidth = 60;
        }
        maxWidth = maxWidth - 23;
        if (maxWidth > 0) {
          countTextView.setMaxWidth(WindowUtils.dip2px(context, maxWidth));
        }
        rootLayout.addView(countTextView);
      }

      ImageView likeImageView = new ImageView(context);
      if (disable) {
        // mutate gives this view its own drawable state, so the color filters set below do not
        // reach other users of the same resource; the disabled icon keeps its own colors.
        Drawable drawable = context.getDrawable(R.drawable.mx_card_like_disable_icon);
        likeImageView.setBackground(drawable.mutate());
      } else {
        if (value) {
          Drawable drawable = context.getDrawable(R.drawable.mx_card_like_select_icon);
          drawable = drawable.mutate();
          drawable.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
          likeImageView.setBackground(drawable);
        } else {
          Drawable drawable = context.getDrawable(R.drawable.mx_card_like_normal_icon);
          drawable = drawable.mutate();
          drawable.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
          likeImageView.setBackground(drawable);
        }
      }
      int widthDimens = WindowUtils.dip2px(context, 19);
      // The same params object is reused for the spinner, so it occupies the same 19 dp square
      // with the same 4 dp left margin.
      LinearLayout.LayoutParams likeImageViewLayoutParams = new LinearLayout.LayoutParams(widthDimens, widthDimens);
      likeImageViewLayoutParams.leftMargin = WindowUtils.dip2px(context, 4);
      rootLayout.addView(likeImageView, likeImageViewLayoutParams);

      ImageView loadingImageView = new ImageView(context);
      loadingImageView.setImageResource(R.drawable.mx_card_loading_view_icon);
      rootLayout.addView(loadingImageView, likeImageViewLayoutParams);

      boolean pending = false;
      // Pending state is read from the notifier on every build, so a row rebuilt while its request
      // is in flight comes back with the spinner and clicks disabled.
      String messageId = CardMessageNotifier.getPendingMessageId(cardId, componentType, componentId);
      if (TextUtils.isEmpty(messageId)) {
        loadingImageView.setAnimation(null);
        loadingImageView.setVisibility(View.GONE);
        likeImageView.setVisibility(View.VISIBLE);
      } else {
        loadingImageView.setVisibility(View.VISIBLE);
        likeImageView.setVisibility(View.GONE);
        Animation animation = createLoadingAnimation();
        loadingImageView.setAnimation(animation);
        pending = true;
      }
      // A disabled view does not fire its click listener, which stops repeat sends while a request
      // is pending.
      if (disable || pending) {
        rootLayout.setEnabled(false);
      } else {
        rootLayout.setEnabled(true);
      }
      // Disabled nodes get no listener at all.
      if (!disable) {
        rootLayout.setOnClickListener(view -> {
          loadingImageView.setVisibility(View.VISIBLE);
          likeImageView.setVisibility(View.GONE);
          Animation animation = createLoadingAnimation();
          loadingImageView.setAnimation(animation);
          rootLayout.setEnabled(false);
          // Sends the opposite of the value captured when the view was built; the row stays
          // disabled after the click, so it cannot send again.
          sendLikeAction(context, cardId, componentType, componentId, !value);
        });
      }
      return rootLayout;
    }
    return null;
  }
}
