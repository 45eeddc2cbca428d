/*
 * Renders a multi-select card component in one of two layouts: an inline list of toggleable rows
 * (open mode, the default) or a collapsed field that shows chosen values as removable chips and
 * opens a bottom sheet of options. The selection lives in the package-visible selectedValues list.
 * The open-mode row click, deselectOption and OptionClickListener each change that list, build a
 * card_id/component_id/data payload from it, and, when a renderer is present, store a loading
 * state and submit the payload with a callback. setSelectNode must run first: it loads the initial
 * values and reads any stored pending state, which decides where spinners show and whether input
 * is disabled.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welbefen.kit.internal.card.node.MXCardMultiSelectNode;
import com.welbefen.kit.internal.card.node.SelectOption;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.wheel.ActionSheetDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.CardValueStore;
import unnamed.CardContext;
import unnamed.CardNodeRenderer;

/**
 * The constructors add no children, so the view stays empty until setSelectNode runs, and stays
 * empty if the node has no options.
 */
public class MXCardMultiSelectView extends LinearLayout {

    /**
     * Used as the default when the node gives no mode. setSelectNode compares only against this
     * value, so any other string, MODE_COLLAPSE included, renders the collapsed layout.
     */
    private static final String MODE_OPEN = "open";

    private static final String MODE_COLLAPSE = "collapse";

    private CardContext cardContext;

    /**
     * Current selection, in the order values were added. It is package-visible so
     * OptionClickListener can replace its contents. Rows, chips and every submitted payload are
     * built from it.
     */
    List<String> selectedValues = new ArrayList<>();

    public MXCardMultiSelectView(Context context) {
        this(context, null);
    }

    /**
     * A linear scan that returns the first non-null option whose value matches. TextUtils.equals
     * treats two nulls as equal. It returns null when nothing matches, and the chip loop then
     * skips that key.
     */
    private SelectOption findOption(String selectValue, List<SelectOption> items) {
        for (int i = 0; i < items.size(); ++i) {
            SelectOption option = items.get(i);
            if (option == null) {
                continue;
            }
            if (TextUtils.equals(selectValue, option.getValue())) {
                return option;
            }
        }
        return null;
    }

    /**
     * Builds a new bottom sheet on each call. The adapter gets its own copy of selectedValues, so
     * toggles inside the dialog leave the view's selection alone until OK is pressed. Cancel only
     * dismisses, which drops those toggles.
     */
    private void showOptionDialog(final CardNodeRenderer cardNodeRenderer, final List<SelectOption> items,
            final String cardId, final String type, final String componentId, final ImageView arrowIcon,
            final ImageView loadingIcon, final View rootView) {
        final int length = items.size();
        final ActionSheetDialog dialog = new ActionSheetDialog(getContext(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_select_collapse_wheel_layout, null);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mx_card_select_option_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()) {

            @Override
            public boolean canScrollVertically() {
                // Scrolling is allowed only above four options. For example, 6 options scroll
                // inside the fixed 210dp height set below, while 4 options keep the layout's own
                // height and cannot scroll.
                return length > 4;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        // The cast requires the RecyclerView's parent in this layout to be a LinearLayout; any
        // other parent type throws ClassCastException.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (length > 4) {
            layoutParams.height = WindowUtils.dip2px(this.getContext(), 210);
            recyclerView.setLayoutParams(layoutParams);
        }
        final OptionAdapter adapter = new OptionAdapter(items);
        adapter.setSelectedValues(selectedValues);
        recyclerView.setAdapter(adapter);
        final TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        final TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // OK passes the adapter, the dialog, and the collapsed row's root, arrow and loading icon
        // to OptionClickListener, which copies the adapter's selection back and submits it.
        ok.setOnClickListener(
                new OptionClickListener(this, dialog, adapter, cardId, componentId, cardNodeRenderer, rootView,
                        arrowIcon, loadingIcon, type));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (dialog.isShowing()) {
            return;
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Returns a new animation on each call: one full turn per second around the view's centre,
     * repeating without end. It is package-visible so OptionClickListener can start the same
     * spinner.
     */
    final RotateAnimation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    /**
     * Removes the value stored as the given view's tag (the chips' delete icons carry their option
     * value as tag) and submits the remaining selection. A tag that is not selected returns with
     * no effect. With a null renderer the value is still removed locally but nothing is stored or
     * submitted. This method changes no icons or enabled states itself.
     */
    public void deselectOption(final String cardId, final String componentId, final CardNodeRenderer cardNodeRenderer,
            final String cardType, final View view) {
        String key = (String) view.getTag();
        if (!selectedValues.contains(key)) {
            return;
        }
        selectedValues.remove(key);
        // This payload shape is shared by every submit path: {card_id, component_id,
        // data:{type:"select", data:[values]}}. For example, removing "b" from [a,b,c] sends
        // data.data = [a,c].
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type","select");
        JSONArray values = new JSONArray();
        values.addAll(selectedValues);
        data.put("data",values);
        jsonObject.put("data",data);
        if (cardNodeRenderer != null) {
            JSONObject valueJson = new JSONObject();
            valueJson.put("loading", true);
            JSONArray value = new JSONArray();
            // The selected values are copied in one by one, so "value" is a flat array. The
            // open-mode row click stores only the toggled key instead.
            value.addAll(selectedValues);
            valueJson.put("value", value);
            // The stored state has the same shape, a loading flag plus a value array, that
            // setSelectNode parses from CardValueStore.getComponentState.
            cardNodeRenderer.setComponentState(cardId, cardType, componentId, valueJson);
            cardNodeRenderer.submitAction(getContext(), jsonObject.toJSONString(), new MultiSelectResultCallback(this, cardId, cardType, componentId));
        }
    }

    public void setSelectNode(CardNodeRenderer cardNodeRenderer, MXCardMultiSelectNode selectNode,
            CardContext cardContext) {
        // Kept from this call. The shown code reads it only here, where prepare() runs before the
        // card id is taken from it.
        this.cardContext = cardContext;
        String mode = MODE_OPEN;
        if (!TextUtils.isEmpty(selectNode.getMode())) {
            mode = selectNode.getMode();
        }
        final List<SelectOption> options = selectNode.getOptions();
        // If there are no options, the method returns before prepare(), before any selection is
        // loaded, and before any child is added.
        if (options == null || options.isEmpty()) {
            return;
        }
        cardContext.prepare();
        final String cardId = cardContext.getCardId();
        final String componentId = selectNode.getId();
        final String type = selectNode.getType();
        final boolean disable = selectNode.isDisabled();
        List<String> currValue = selectNode.getCurrentValues();
        if (currValue != null && !currValue.isEmpty()) {
            // The node's current values are appended to whatever selectedValues already holds.
            this.selectedValues.addAll(currValue);
        }
        // A non-empty stored state means a submission is pending. loading becomes true, and the
        // state's value array lists the keys whose rows show a spinner. For example,
        // {"loading":true,"value":["b"]} spins row b and disables every row. If parsing fails,
        // loading stays true but currentValues stays null, so rows are disabled and no spinner
        // shows.
        final String status = CardValueStore.getComponentState(cardId, type, componentId);
        boolean loading = false;
        List<String> currentValues = null;
        if (!TextUtils.isEmpty(status)) {
            loading = true;
            try {
                JSONObject jsonObject = JSON.parseObject(status);
                currentValues = JSON.parseArray(jsonObject.getJSONArray("value").toJSONString(), String.class);
            } catch (Exception e) {
                /*ignore*/
            }
        }
        if (TextUtils.equals(mode,MODE_OPEN)) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Both drawables are mutated before tinting, so the theme colour filter does not
            // change other users of the same resource. Each drawable is then shared by all rows
            // built in this pass.
            Drawable defaultSelectDrawable = getResources().getDrawable(R.drawable.mx_radio_background_uncheck).mutate();
            Drawable selectDrawable = getResources().getDrawable(R.drawable.mx_select_background_check).mutate();
            int bgColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
            selectDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            for (int i = 0; i < options.size(); ++i) {
                final SelectOption selectOption = options.get(i);
                if (selectOption == null) {
                    continue;
                }
                String text = selectOption.getLabel();
                String value = selectOption.getValue();
                View root = View.inflate(getContext(), R.layout.mx_card_multi_select_layout, null);
                TextView textView = (TextView) root.findViewById(R.id.selectText);
                ImageView imageView = (ImageView) root.findViewById(R.id.selectIcon);
                ImageView mLoading = (ImageView) root.findViewById(R.id.loading_view);
                textView.setText(text);
                // The tag holds the option value as a string, and the click handler reads it back
                // as the toggle key. A null value becomes the string "null".
                root.setTag(String.valueOf(value));
                // The check icon comes from the local selection, while the spinner comes only from
                // the pending values read from the store.
                if (this.selectedValues.contains(value)) {
                    imageView.setImageDrawable(selectDrawable);
                } else {
                    imageView.setImageDrawable(defaultSelectDrawable);
                }
                if (currentValues != null && currentValues.contains(value)) {
                    mLoading.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    RotateAnimation rotateAnimation = getRotateAnimation();
                    mLoading.setAnimation(rotateAnimation);
                } else {
                    mLoading.setAnimation(null);
                    mLoading.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                // A row is clickable only when the node is neither disabled nor pending.
                if (!disable && !loading) {
                    root.setEnabled(true);
                } else {
                    root.setEnabled(false);
                }
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                p.topMargin = WindowUtils.dip2px(getContext(), 3f);
                p.bottomMargin = WindowUtils.dip2px(getContext(), 3f);
                linearLayout.addView(root, p);
                final View finalRoot = root;
                final LinearLayout finalLinearLayout = linearLayout;
                root.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every row is disabled before the toggle, so no second tap can be made
                        // until the view is rebuilt. Only the tapped row swaps its icon for a
                        // spinner.
                        for (int i = 0; i < finalLinearLayout.getChildCount(); ++i) {
                            View temp = finalLinearLayout.getChildAt(i);
                            if (temp != null) {
                                temp.setEnabled(false);
                            }
                        }
                        ImageView mImageView = (ImageView) finalRoot.findViewById(R.id.selectIcon);
                        mImageView.setVisibility(View.GONE);
                        ImageView loading = (ImageView) finalRoot.findViewById(R.id.loading_view);
                        loading.setAnimation(getRotateAnimation());
                        loading.setVisibility(View.VISIBLE);
                        String key = (String) finalRoot.getTag();
                        // Toggle: an existing key is removed and a missing one appended. For
                        // example, tapping b on [a,b] gives [a], and tapping it again gives [a,b].
                        if (selectedValues.contains(key)) {
                            selectedValues.remove(key);
                        } else {
                            selectedValues.add(key);
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("card_id", cardId);
                        jsonObject.put("component_id", componentId);
                        JSONObject data = new JSONObject();
                        data.put("type","select");
                        JSONArray dataArray = new JSONArray();
                        dataArray.addAll(selectedValues);
                        data.put("data",dataArray);
                        jsonObject.put("data",data);
                        // With a null renderer the selection still changes locally, but the rows
                        // stay disabled with the spinner running and nothing is sent.
                        if (cardNodeRenderer != null) {
                            JSONObject valueJson = new JSONObject();
                            valueJson.put("loading", true);
                            JSONArray value = new JSONArray();
                            // Because only this key is stored, a rebuild from the pending state
                            // spins just the tapped row. For example, tapping b stores value [b]
                            // even when a is also selected.
                            value.add(key);
                            valueJson.put("value", value);
                            cardNodeRenderer.setComponentState(cardId, type, componentId, valueJson);
                            cardNodeRenderer.submitAction(getContext(), jsonObject.toJSONString(),
                                    new MultiSelectCallback(MXCardMultiSelectView.this, cardId, type, componentId));
                        }
                    }
                });
            }
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Both layouts use the same 10dp side margins.
            flp.leftMargin = WindowUtils.dip2px(this.getContext(), 10);
            flp.rightMargin = WindowUtils.dip2px(this.getContext(), 10);
            frameLayout.addView(linearLayout, flp);
            linearLayout.setVisibility(View.VISIBLE);
            addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            View root = View.inflate(getContext(), R.layout.mx_card_collapse_multi_select_layout, null);
            TextView placeText = (TextView) root.findViewById(R.id.mx_select_place_text);
            FlowLayout flowLayout = (FlowLayout) root.findViewById(R.id.mx_select_value_layout);
            ImageView arrow = (ImageView) root.findViewById(R.id.mx_select_arrow_icon);
            ImageView loadingIcon = (ImageView) root.findViewById(R.id.mx_select_loading_icon);
            placeText.setText(selectNode.getPlaceholder());
            // While a submission is pending, the arrow is hidden and the loading icon spins in its
            // place.
            if (loading) {
                arrow.setVisibility(GONE);
                loadingIcon.setVisibility(VISIBLE);
                loadingIcon.setAnimation(getRotateAnimation());
            } else {
                loadingIcon.setAnimation(null);
                arrow.setVisibility(VISIBLE);
                loadingIcon.setVisibility(GONE);
            }
            if (!disable && !loading) {
                root.setEnabled(true);
            } else {
                root.setEnabled(false);
            }
            // The placeholder text shows only when nothing is selected; otherwise the chip list
            // replaces it.
            if (selectedValues.isEmpty()) {
                flowLayout.setVisibility(GONE);
                placeText.setVisibility(VISIBLE);
            } else {
                flowLayout.setVisibility(VISIBLE);
                placeText.setVisibility(GONE);
                flowLayout.removeAllViews();
                flowLayout.invalidate();
                for (int i = 0; i < selectedValues.size(); ++i) {
                    String key = selectedValues.get(i);
                    // A key with no matching option gets no chip, but it stays in selectedValues
                    // and is still included in later payloads.
                    SelectOption value = findOption(key, selectNode.getOptions());
                    if (value == null) {
                        continue;
                    }
                    View selectValue = View.inflate(getContext(), R.layout.mx_card_collapse_multi_select_item_layout,
                            null);
                    TextView valueText = (TextView) selectValue.findViewById(R.id.mx_card_multi_select_value_text);
                    ImageView deleteImageView = (ImageView) selectValue.findViewById(R.id.mx_card_multi_select_value_delete);
                    // deselectOption reads this tag as the key to remove.
                    deleteImageView.setTag(value.getValue());
                    valueText.setText(value.getLabel());
                    FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(5, 5);
                    lp.height = LayoutParams.WRAP_CONTENT;
                    lp.width = LayoutParams.WRAP_CONTENT;
                    flowLayout.addView(selectValue, flowLayout.getChildCount(), lp);
                    flowLayout.invalidate();
                    // Chip deletion follows the same rule as the row: it is blocked when the node
                    // is disabled or pending.
                    deleteImageView.setEnabled(!disable && !loading);
                    deleteImageView.setOnClickListener(
                            new MultiSelectClickListener(this, cardId, componentId, cardNodeRenderer, type));
                }
            }
            // The root is disabled above when the node is disabled or pending, and a disabled view
            // does not deliver this click, so the dialog cannot open then.
            root.setOnClickListener(
                    view -> showOptionDialog(cardNodeRenderer, options, cardId, type, componentId, arrow, loadingIcon,
                            root));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.leftMargin = WindowUtils.dip2px(getContext(), 10);
            lp.rightMargin = WindowUtils.dip2px(getContext(), 10);
            addView(root, lp);
        }
    }

    public MXCardMultiSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardMultiSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * dialog adapter
     */
    static class OptionAdapter extends BaseQuickAdapter<SelectOption, OptionViewHolder> {

        /**
         * Adapter-local selection. Row taps edit it, and OptionClickListener reads it through
         * getSelectedValues when OK is pressed.
         */
        private List<String> selectedValues = new ArrayList<>();

        public OptionAdapter(List<SelectOption> data) {
            super(R.layout.mx_card_select_option_layout, data);
        }

        @Override
        protected void convert(@NotNull OptionViewHolder helper, SelectOption item) {
            helper.labelView.setText(item.getLabel());
            getItemPosition(item);
            if (selectedValues != null && selectedValues.contains(item.getValue())) {
                // The drawable is mutated on each bind, so the tint applies to this copy only.
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_select_icon).mutate();
                int bgColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
                drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                helper.iconView.setBackground(drawable);
            } else {
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon);
                helper.iconView.setBackground(drawable);
            }
            helper.itemView.setOnClickListener(v -> {
                String value = item.getValue();
                if (selectedValues != null) {
                    if (selectedValues.contains(value)) {
                        selectedValues.remove(value);
                    } else {
                        selectedValues.add(value);
                    }
                } else {
                    selectedValues = new ArrayList<>();
                    selectedValues.add(value);
                }
                notifyDataSetChanged();
            });
        }

        /**
         * Returns the live list, not a copy. OptionClickListener copies its elements into the
         * view's list.
         */
        public List<String> getSelectedValues() {
            return this.selectedValues;
        }

        /**
         * Clears the list, then copies the elements in, so the adapter's list and the caller's
         * list stay separate objects. A null argument makes addAll throw.
         */
        public void setSelectedValues(List<String> selectedValues) {
            this.selectedValues.clear();
            this.selectedValues.addAll(selectedValues);
        }
    }

    /**
     * Looks up the icon, label and divider views by id once, when the row view is created, so
     * convert can reuse them.
     */
    static class OptionViewHolder extends BaseViewHolder {

        private ImageView iconView;
        private TextView labelView;
        private View dividerView;

        public OptionViewHolder(@NotNull View view) {
            super(view);
            this.iconView = view.findViewById(R.id.mx_card_select_option_icon);
            this.labelView = view.findViewById(R.id.mx_card_select_option_label);
            this.dividerView = view.findViewById(R.id.mx_card_select_option_divider);
        }
    }
}
