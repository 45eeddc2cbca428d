/*
 * Turns a buttons card node into a LinearLayout of button views, or returns null when there is
 * nothing to show. In "list" mode it inflates one row per button child itself and styles each row
 * from the button's disabled flag and colour. Each row gets a click that either sends a card
 * action or launches a URL and then sends the action. In every other mode it hands each child to
 * the factory that renderContext registers for the child's type. It lays the results out in one
 * row or one column depending on how many children there are.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.card.node.MXCardButtonsNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

public class CardButtonsRenderer extends CardNodeRenderer {

    /**
     * Returns null for a node of another class, for a node whose isDisplay() is false, or for a
     * node with a null or empty contents list. Otherwise it returns the container, which may hold
     * no children if none of them yields a view.
     */
    @Override
    public @Nullable View buildView(Context context, CardRenderContext renderContext, CardContext cardContext,final MXCardNode mxCardNode) {
        if(!(mxCardNode instanceof MXCardButtonsNode)){
            return null;
        }
        if(!mxCardNode.isDisplay()){
            return null;
        }
        MXCardButtonsNode buttonsNode = (MXCardButtonsNode) mxCardNode;
        String mode = buttonsNode.getMode();
        List<MXCardNode> contents = buttonsNode.getContents();
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        LinearLayout container = new LinearLayout(context);
        // Mode is compared with TextUtils.equals, so a null mode falls through to the row/column
        // layout rather than the list.
        if (TextUtils.equals(mode, "list")) {
            container.setOrientation(LinearLayout.VERTICAL);
            // i indexes all contents, including children skipped below, so a skipped child still
            // counts as a position in the separator test.
            for (int i = 0; i < contents.size(); i++) {
                MXCardNode childNode = contents.get(i);
                if (!(childNode instanceof MXCardButtonNode)) {
                    continue;
                }
                // These ids are captured as finals for the click lambda. componentType is the
                // parent buttons node's type, not the child's, so loading state is keyed by card
                // id, buttons node type and button id.
                final String conversationId = cardContext.getConversationId();
                final String cardId = cardContext.getCardId();
                final String componentType = mxCardNode.getType();
                final String componentId = childNode.getId();

                @SuppressLint("InflateParams") View listModeItemView = View.inflate(context,
                        R.layout.mx_card_button_list_item_layout,
                        null);
                View topLineView = listModeItemView.findViewById(R.id.mx_card_button_list_mode_top_line);
                View bottomLineView = listModeItemView.findViewById(R.id.mx_card_button_list_mode_bottom_line);
                TextView buttonLabelView = listModeItemView.findViewById(R.id.mx_card_list_button_label);
                ImageView buttonArrowIcon = listModeItemView.findViewById(R.id.mx_card_list_button_arrow_icon);
                final ImageView buttonLoadingView = listModeItemView.findViewById(R.id.mx_card_list_button_loading_icon);
                // Both separator lines are hidden at the first and last index and shown at every
                // index between. With three contents only index 1 shows them; with one or two
                // contents none do.
                if (i == 0 || i == contents.size() - 1) {
                    topLineView.setVisibility(View.GONE);
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    topLineView.setVisibility(View.VISIBLE);
                    bottomLineView.setVisibility(View.VISIBLE);
                }
                final MXCardButtonNode buttonNode = (MXCardButtonNode) childNode;
                buttonLabelView.setText(buttonNode.getLabel());
                boolean buttonDisabled = buttonNode.isDisabled();
                String labelColor = buttonNode.getColor();
                // A disabled row gets no click listener, so taps on it do nothing.
                if (buttonDisabled) {
                    buttonLabelView.setTextColor(Color.parseColor("#660A0D17"));
                    // mutate() gives this row its own drawable state, so the colour filter does
                    // not tint other views that use the same resource. DST_IN keeps the icon's own
                    // pixels and scales their alpha by the filter colour's alpha.
                    Drawable drawable = context.getDrawable(R.drawable.mx_card_view_right_icon).mutate();
                    drawable.setColorFilter(Color.parseColor("#660A0D17"), PorterDuff.Mode.DST_IN);
                    buttonArrowIcon.setBackground(drawable);
                } else {
                    int color = Color.parseColor("#0A0D17");
                    // An unparseable colour string makes Color.parseColor throw
                    // IllegalArgumentException. That exception is swallowed and the default colour
                    // stays.
                    if (!TextUtils.isEmpty(labelColor)) {
                        try {
                            color = Color.parseColor(labelColor);
                        } catch (Exception ignored) {
                        }
                    }
                    buttonLabelView.setTextColor(color);
                    buttonArrowIcon.setBackground(context.getDrawable(R.drawable.mx_card_view_right_icon).mutate());
                    // A non-empty loading state for this card, component type and button id leaves
                    // the row without a click listener, so a row built while loading has no click
                    // handling at all.
                    boolean loading = !TextUtils.isEmpty(
                            CardMessageNotifier.getLoadingState(cardId, componentType, componentId));
                    if (!loading) {
                        listModeItemView.setOnClickListener(view -> {
                            String app_url = buttonNode.getApp_url();
                            String url = buttonNode.getUrl();
                            // The payload is {"card_id", "component_id", "data": {"type":
                            // "click"}}, serialized with toJSONString and sent the same way on
                            // both paths below.
                            com.alibaba.fastjson.JSONObject responseJsonObject = new com.alibaba.fastjson.JSONObject();
                            responseJsonObject.put("card_id", cardId);
                            responseJsonObject.put("component_id", componentId);
                            com.alibaba.fastjson.JSONObject responseData = new com.alibaba.fastjson.JSONObject();
                            responseData.put("type", "click");
                            responseJsonObject.put("data", responseData);

                            if (TextUtils.isEmpty(app_url) && TextUtils.isEmpty(url)) {
                                //如果两者都为空那么就回调给接口
                                markButtonLoading(cardId, componentType, componentId);
                                // markButtonLoading runs before the action is sent, and the
                                // callback gets the same three ids that were marked.
                                sendCardAction(context, responseJsonObject.toJSONString(),
                                        new ButtonActionCallback(this, cardId, componentType, componentId));
                            } else {
                                // construct receives app_url even when it is empty and only url is
                                // set.
                                NativeOperation operation = new NativeOperation();
                                operation.construct(app_url);
                                if (!TextUtils.isEmpty(app_url) && app_url.startsWith("native://")) {
                                    operation.getExtParamMap().put("type", conversationId);
                                }
                                // The button is marked loading and the card action is sent only
                                // when launchAnyUrl returns true. When it returns false, nothing
                                // is marked or sent.
                                if(UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, app_url, url, false)){
                                    markButtonLoading(cardId, componentType, componentId);
                                    sendCardAction(context, responseJsonObject.toJSONString(),
                                            new ButtonLaunchCallback(this, cardId, componentType, componentId));
                                }
                            }
                        });
                    }
                }
                container.addView(listModeItemView);
            }
        } else {
            // For example, two buttons go side by side and three or more stack. The count is of
            // contents, not of views actually built, so a child whose factory returns null still
            // counts.
            if (contents.size() < 3) {
                // If button count < 3, the buttons should be put in single
                // row, like below.
                // | button 1 || button 2 |
                container.setOrientation(LinearLayout.HORIZONTAL);
                // Width 0 with weight 1 splits the row evenly. 6dp on each side gives 12dp between
                // two buttons and 6dp at the outer edges.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.f;
                lp.leftMargin = WindowUtils.dip2px(context, 6f);
                lp.rightMargin = WindowUtils.dip2px(context, 6f);
                addChildViews(context, contents, renderContext, cardContext, container, lp);
            } else {
                // If button count >= 3, the buttons should be put in multiple
                // rows, like below.
                // | button 1 |
                // | button 2 |
                // | button 3 |
                container.setOrientation(LinearLayout.VERTICAL);
                // Each stacked button fills the width. The 6dp top and bottom margins give 12dp
                // between neighbours.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = WindowUtils.dip2px(context, 6f);
                lp.bottomMargin = WindowUtils.dip2px(context, 6f);
                addChildViews(context, contents, renderContext, cardContext, container, lp);
            }
        }

        return container;
    }


    /**
     * Looks up a factory by each child's type in renderContext and adds the built view with lp.
     * Children with no factory, or whose factory returns null, are skipped. The same lp instance
     * is passed for every child.
     */
    private void addChildViews(Context context, List<MXCardNode> childContents, CardRenderContext renderContext,
                               CardContext cardContext, LinearLayout parent, LinearLayout.LayoutParams lp) {
        for (MXCardNode childNode : childContents) {
            CardViewFactory factory = renderContext.get(childNode.getType());
            if (factory != null) {
                View child = factory.buildView(context, renderContext, cardContext, childNode);
                if (child != null) {
                    parent.addView(child, lp);
                }
            }
        }
    }
}
