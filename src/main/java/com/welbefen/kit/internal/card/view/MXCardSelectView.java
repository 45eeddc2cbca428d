/*
 * Renders one select component of a card, either as an inline list of options or as a collapsed
 * field that opens a bottom-sheet picker, and sends the user's choice through the
 * CardNodeRenderer. setSelectNode reads the node's options, current value and any stored component
 * state; a non-empty stored state counts as loading, which disables interaction and shows a
 * spinning icon. On a changed choice, both paths first record a loading state
 * {"loading":true,"value":[choice]} through the renderer and then submit
 * {"card_id","component_id","data":{"type":"select","data":[choice]}}. The picker's confirm
 * callback clears the pending entry in CardValueStore on both success and error.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.node.SelectOption;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.wheel.ActionSheetDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.CardContext;
import unnamed.CardNodeRenderer;
import unnamed.CardValueStore;

public class MXCardSelectView extends LinearLayout {

    public MXCardSelectView(Context context) {
        this(context, null);
    }

    public MXCardSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Default mode, used when the node gives no mode.
     */
    private static final String MODE_OPEN = "open";
    private static final String MODE_COLLAPSE = "collapse";

    /**
     * Builds the views for one select node and appends them to this layout, choosing inline rows
     * for mode "open" and the collapsed field otherwise.
     */
    public void setSelectNode(final CardNodeRenderer nodeRenderer, MXCardSelectNode childNode, CardContext context) {
        // A null or empty mode falls back to "open"; any other string, not only "collapse", takes
        // the collapsed branch below.
        String model = TextUtils.isEmpty(childNode.getMode()) ? MODE_OPEN : childNode.getMode();
        List<SelectOption> options = childNode.getOptions();
        // With no options, the method returns before touching the context, so nothing is added.
        if (options == null || options.isEmpty()) {
            return;
        }
        context.prepare();
        final String cardId = context.getCardId();
        final String componentId = childNode.getId();
        final String type = childNode.getType();
        boolean disabled = childNode.isDisabled();
        String cacheValue = childNode.getCurrentValue();
        List<String> loadingValueArray = null;


        // Any non-empty stored state for this card, type and component marks the whole component
        // as loading.
        String cache = CardValueStore.getComponentState(cardId, type, componentId);
        boolean loading = !TextUtils.isEmpty(cache);
        if (loading) {
            // The state is parsed for its "value" array, for example
            // {"loading":true,"value":["b"]} gives ["b"]. If parsing throws, the list stays null:
            // the component is still disabled but no row shows a spinner.
            try {
                JSONObject jsonObject = JSON.parseObject(cache);
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                String value = jsonArray.toJSONString();
                loadingValueArray = JSON.parseArray(value, String.class);
            } catch (Exception e) {
            }
        }

        if (TextUtils.equals(model, MODE_OPEN)) {
            FrameLayout selectLayout = new FrameLayout(getContext());
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            // mutate() gives these drawables their own state, so the theme tint does not reach
            // other users of the same resource. One pair of instances is shared by every row built
            // in this call.
            Drawable normalIcon = getResources().getDrawable(R.drawable.mx_radio_background_uncheck).mutate();
            Drawable selectedIcon = getResources().getDrawable(R.drawable.mx_select_background_check).mutate();
            selectedIcon.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);

            for (int i = 0; i < options.size(); i++) {
                SelectOption selectOption = options.get(i);
                if (selectOption != null) {
                    String label = selectOption.getLabel();
                    String value = selectOption.getValue();
                    View itemView = View.inflate(getContext(), R.layout.mx_card_multi_select_layout, null);
                    TextView info = (TextView) itemView.findViewById(R.id.selectText);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.selectIcon);
                    ImageView loadingView = (ImageView) itemView.findViewById(R.id.loading_view);
                    info.setText(label);
                    // The tag carries the option's value, which submitSelection reads back from
                    // the tapped row.
                    itemView.setTag(value);
                    // Only the row whose value equals the node's current value shows the checked
                    // icon.
                    if (TextUtils.equals(value, cacheValue)) {
                        imageView.setImageDrawable(selectedIcon);
                    } else {
                        imageView.setImageDrawable(normalIcon);
                    }
                    // Rows whose value is in the loading list swap their icon for a spinning
                    // loading view.
                    if (loadingValueArray != null && loadingValueArray.contains(value)) {
                        loadingView.setVisibility(VISIBLE);
                        imageView.setVisibility(GONE);
                        loadingView.setAnimation(getRotateAnimation());
                    } else {
                        loadingView.setAnimation(null);
                        loadingView.setVisibility(GONE);
                        imageView.setVisibility(VISIBLE);
                    }
                    // A loading state disables every row, including rows with no spinner.
                    if (disabled || loading) {
                        itemView.setEnabled(false);
                    } else {
                        itemView.setEnabled(true);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = WindowUtils.dip2px(getContext(), 3);
                    params.bottomMargin = WindowUtils.dip2px(getContext(), 3);
                    contentLayout.addView(itemView, params);
                    // Each row's listener captures the current value and container as they were at
                    // render time.
                    itemView.setOnClickListener(new SelectClickListener(this, cacheValue, contentLayout, cardId, componentId, nodeRenderer, type));
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = WindowUtils.dip2px(getContext(), 10);
            params.rightMargin = WindowUtils.dip2px(getContext(), 10);
            selectLayout.addView(contentLayout, params);
            contentLayout.setVisibility(VISIBLE);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(selectLayout, linearParams);

        } else {
            //折叠模式，展示选中值，点击弹出选择器，选完后，滑轮消失 触发刷新
            View selectView = View.inflate(getContext(), R.layout.mx_card_collapse_select_layout, null);
            TextView value = (TextView) selectView.findViewById(R.id.mx_select_value_text);
            ImageView arrowView = (ImageView) selectView.findViewById(R.id.mx_select_arrow_icon);
            ImageView loadingView = (ImageView) selectView.findViewById(R.id.mx_select_loading_icon);
            if (loading) {
                arrowView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                loadingView.setAnimation(getRotateAnimation());
            } else {
                loadingView.setAnimation(null);
                arrowView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
            }

            if (disabled || loading) {
                selectView.setEnabled(false);
            } else {
                selectView.setEnabled(true);
            }
            // The field shows the matching option's label. A null or empty current value, or a
            // value that matches no option, shows the placeholder instead.
            if (TextUtils.isEmpty(cacheValue)) {
                value.setText(childNode.getPlaceholder());
            } else {
                SelectOption option = findOptionByValue(cacheValue, childNode.getOptions());
                if (option != null) {
                    value.setText(option.getLabel());
                } else {
                    value.setText(childNode.getPlaceholder());
                }
            }

            // These copies are captured by the click lambda, so the picker opens with the values
            // from this render.
            final List<SelectOption> finalOptions = options;
            final String finalCacheValue = cacheValue;
            final String finalCardId = cardId;
            final String finalComponentId = componentId;
            selectView.setOnClickListener(v -> {
                showCollapseWheel(nodeRenderer, finalOptions, finalCardId, type, finalComponentId, finalCacheValue, arrowView, loadingView, selectView);
            });

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = WindowUtils.dip2px(getContext(), 10);
            linearParams.rightMargin = WindowUtils.dip2px(getContext(), 10);
            addView(selectView, linearParams);

        }
    }

    /**
     * Linear search that returns the first non-null option whose value equals the given one, or
     * null if none matches.
     */
    private SelectOption findOptionByValue(String value, List<SelectOption> list) {
        for (int i = 0; i < list.size(); i++) {
            SelectOption selectOption = list.get(i);
            if (selectOption != null) {
                if (TextUtils.equals(value, selectOption.getValue())) {
                    return selectOption;
                }
            }

        }
        return null;
    }

    /**
     * Builds a bottom-sheet dialog with a list of options preselected to the current value, and
     * wires its OK button to a ConfirmClickListener and its cancel button to dismiss.
     */
    private void showCollapseWheel(final CardNodeRenderer nodeRenderer, final List<SelectOption> options, final String cardId, final String type, final String componentId, final String cacheValue, final ImageView arrowView, final ImageView loadingView, final View selectView) {

        final int count = options.size();
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext(), R.style.ActionSheetDialogStyle);
        final View wheelView = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_select_collapse_wheel_layout, null);
        RecyclerView optionView = (RecyclerView) wheelView.findViewById(R.id.mx_card_select_option_view);
        // Vertical scrolling is enabled only when there are more than four options.
        optionView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return count > 4;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionView.getLayoutParams();
        // For example, 5 options fix the list at 210dp and let it scroll. With 3 options the
        // layout's own height stands and the list does not scroll.
        if (count > 4) {
            layoutParams.height = WindowUtils.dip2px(getContext(), 210);
            optionView.setLayoutParams(layoutParams);
        }
        OptionAdapter optionAdapter = new OptionAdapter(options);
        // The adapter starts with the current value checked. Taps change only this adapter state
        // until OK is pressed.
        optionAdapter.setSelectedValue(cacheValue);
        optionView.setAdapter(optionAdapter);
        TextView okView = (TextView) wheelView.findViewById(R.id.tv_ok);
        TextView cancelView = (TextView) wheelView.findViewById(R.id.tv_cancel);


        okView.setOnClickListener(new ConfirmClickListener(this, actionSheetDialog, optionAdapter, cacheValue, cardId, componentId, nodeRenderer, selectView, arrowView, loadingView, type));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetDialog.dismiss();
            }
        });

        if (actionSheetDialog.isShowing()) {
            return;
        }
        actionSheetDialog.setContentView(wheelView);
        actionSheetDialog.show();
    }

    /**
     * List adapter for the picker that tracks one selected value and draws a checked or normal
     * icon per row.
     */
    static class OptionAdapter extends BaseQuickAdapter<SelectOption, OptionViewHolder> {

        private String selectedValue;

        public OptionAdapter(List<SelectOption> list) {
            super(R.layout.mx_card_select_option_layout, list);
        }

        @Override
        protected void convert(@NotNull OptionViewHolder optionViewHolder, SelectOption selectOption) {
            optionViewHolder.label.setText(selectOption.getLabel());
            getItemPosition(selectOption);
            // Only the row matching selectedValue gets the theme-tinted checked icon. The icon is
            // set as background, not as image source.
            if (TextUtils.equals(selectOption.getValue(), selectedValue)) {
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_select_icon).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
                optionViewHolder.icon.setBackground(drawable);

            } else {
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon);
                optionViewHolder.icon.setBackground(drawable);
            }

            // Tapping the already selected row does nothing. Otherwise the selection moves and
            // every row is redrawn, so the old row's icon returns to normal.
            optionViewHolder.itemView.setOnClickListener(v -> {
                String value = selectOption.getValue();
                if (TextUtils.equals(selectOption.getValue(), selectedValue)) {
                    return;
                }
                selectedValue = value;
                notifyDataSetChanged();
            });
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
        }
    }

    static class OptionViewHolder extends BaseViewHolder {

        private ImageView icon;
        private TextView label;
        private View divider;

        public OptionViewHolder(@NotNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.mx_card_select_option_icon);
            label = (TextView) itemView.findViewById(R.id.mx_card_select_option_label);
            divider = itemView.findViewById(R.id.mx_card_select_option_divider);
        }
    }

    /**
     * Confirm handler for the picker, holding the views and ids captured when the picker was
     * opened.
     */
    class ConfirmClickListener implements OnClickListener {

        final ActionSheetDialog actionSheetDialog;
        final OptionAdapter optionAdapter;
        final String cacheValue;
        final String cardId;
        final String componentId;
        final CardNodeRenderer nodeRenderer;
        final View selectView;
        final ImageView arrowView;
        final ImageView loadingView;
        final MXCardSelectView mxCardValuePickerView;
        final String type;

        /**
         * The selectedValue argument is stored as cacheValue, the value current at render time,
         * and later compared with the adapter's choice.
         */
        ConfirmClickListener(MXCardSelectView mxCardSelectView,
                             ActionSheetDialog actionSheetDialog,
                             OptionAdapter optionAdapter,
                             String selectedValue,
                             String cardId,
                             String componentId,
                             CardNodeRenderer nodeRenderer,
                             final View selectView,
                             final ImageView arrowView,
                             final ImageView loadingView,
                             String type) {
            this.mxCardValuePickerView = mxCardSelectView;
            this.actionSheetDialog = actionSheetDialog;
            this.optionAdapter = optionAdapter;
            this.cacheValue = selectedValue;
            this.cardId = cardId;
            this.componentId = componentId;
            this.nodeRenderer = nodeRenderer;
            this.selectView = selectView;
            this.arrowView = arrowView;
            this.loadingView = loadingView;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes before the comparison, so OK always dismisses it, even when
            // nothing is sent.
            actionSheetDialog.dismiss();
            String selected = optionAdapter.getSelectedValue();
            // An unchanged selection sends no action and leaves the field's views as they are.
            if (TextUtils.equals(selected, cacheValue)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("card_id", cardId);
            jsonObject.put("component_id", componentId);
            JSONObject datajSon = new JSONObject();
            datajSon.put("type", "select");
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(selected);
            datajSon.put("data", jsonArray);
            jsonObject.put("data", datajSon);

            // Without a renderer, the dialog is dismissed but the views are not changed and
            // nothing is submitted.
            if (nodeRenderer != null) {
                if (selectView != null) {
                    // The field is disabled and the arrow is replaced by a spinner, matching what
                    // setSelectNode shows for a stored loading state.
                    selectView.setEnabled(false);
                }
                if (arrowView != null) {
                    arrowView.setVisibility(GONE);
                }

                if (loadingView != null) {
                    loadingView.setVisibility(VISIBLE);
                    loadingView.setAnimation(mxCardValuePickerView.getRotateAnimation());
                }

                JSONObject loadingDataJson = new JSONObject();
                loadingDataJson.put("loading", true);
                JSONArray loadingArray = new JSONArray();
                loadingArray.add(selected);
                loadingDataJson.put("value", loadingArray);
                // The state uses the same "value" array key that setSelectNode parses, recorded
                // before the action is submitted.
                nodeRenderer.setComponentState(cardId, type, componentId, loadingDataJson);

                // The payload carries the single chosen value, e.g.
                // {"card_id":"c1","component_id":"s1","data":{"type":"select","data":["b"]}}.
                nodeRenderer.submitAction(mxCardValuePickerView.getContext(), jsonObject.toJSONString(), new ConfirmCallback(this));
            }
        }

        /**
         * Callback for the submitted action. Success and error both clear the pending entry for
         * the same card, type and component, and neither touches the views.
         */
        class ConfirmCallback implements MXCommonCallBack {

            final ConfirmClickListener confirmClickListener;

            ConfirmCallback(ConfirmClickListener mxCardValuePickerView) {
                this.confirmClickListener = mxCardValuePickerView;
            }

            @Override
            public void mxError(Object mError) {
                CardValueStore.clearPending(confirmClickListener.cardId, confirmClickListener.type, confirmClickListener.componentId);
            }

            @Override
            public void onSuccess(Object mObject) {
                CardValueStore.clearPending(confirmClickListener.cardId, confirmClickListener.type, confirmClickListener.componentId);
            }
        }

    }

    /**
     * Handles a tap on an inline row. It compares the row's tagged value with the render-time
     * value, locks the list, shows a spinner on the tapped row, then records the loading state and
     * submits the action.
     */
    public void submitSelection(String cacheValue, LinearLayout contentLayout, String cardId, String componentId, CardNodeRenderer nodeRenderer, String nodeType, View itemView) {

        String value = (String) itemView.getTag();
        // Tapping the row that is already current returns before any view or state changes.
        if (TextUtils.equals(value, cacheValue)) {
            return;
        }

        // Every row in the container is disabled so no second choice can be made while this one is
        // in flight.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (child != null) {
                child.setEnabled(false);
            }
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.selectIcon);
        imageView.setVisibility(GONE);
        ImageView loadingView = (ImageView) itemView.findViewById(R.id.loading_view);
        loadingView.setVisibility(VISIBLE);
        loadingView.setAnimation(getRotateAnimation());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);
        JSONObject datajSon = new JSONObject();
        datajSon.put("type", "select");
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(value);
        datajSon.put("data", jsonArray);
        jsonObject.put("data", datajSon);

        // The view changes above happen even with a null renderer, but the state update and action
        // happen only when it is present.
        if (nodeRenderer != null) {
            JSONObject loadingDataJson = new JSONObject();
            loadingDataJson.put("loading", true);
            JSONArray loadingArray = new JSONArray();
            loadingArray.add(value);
            loadingDataJson.put("value", loadingArray);
            // The state has the same shape that setSelectNode reads back to show the spinner, e.g.
            // {"loading":true,"value":["b"]}.
            nodeRenderer.setComponentState(cardId, nodeType, componentId, loadingDataJson);

            nodeRenderer.submitAction(getContext(), jsonObject.toJSONString(), new SingleSelectCallback(this, cardId, nodeType, componentId));
        }

    }

    /**
     * Returns a new animation that spins a view one full turn about its own center every 1000 ms
     * and repeats without end. Each caller gets its own instance.
     */
    final RotateAnimation getRotateAnimation() {
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1 * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }
}
