/*
 * Handles the OK button of the collapsed-mode option dialog. It closes the dialog, replaces the
 * view's selection with the adapter's, and builds the select payload. When a renderer is present,
 * it also disables the collapsed row, swaps its arrow for a spinner and stores a pending loading
 * state, then submits with SubmitCallback. SubmitCallback reads the card id, type and component id
 * back from this listener's fields.
 */
package com.welbefen.kit.internal.card.view;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.view.wheel.ActionSheetDialog;

import java.util.List;

import unnamed.CardNodeRenderer;

class OptionClickListener implements View.OnClickListener {

    final MXCardMultiSelectView multiSelectView;

    final ActionSheetDialog dialog;

    final MXCardMultiSelectView.OptionAdapter adapter;

    /**
     * These identifiers are package-visible because SubmitCallback reads them to clear the pending
     * state.
     */
    final String cardId;

    final String componentId;

    final CardNodeRenderer cardNodeRenderer;

    final View rootView;

    final ImageView arrowIcon;

    final ImageView loadingIcon;

    final String type;

    OptionClickListener(MXCardMultiSelectView multiSelectView, ActionSheetDialog dialog,
            MXCardMultiSelectView.OptionAdapter adapter, String cardId, String componentId,
            CardNodeRenderer cardNodeRenderer, View rootView,
            ImageView arrowIcon, ImageView loadingIcon, String type) {
        this.multiSelectView = multiSelectView;
        this.dialog = dialog;
        this.adapter = adapter;
        this.cardId = cardId;
        this.componentId = componentId;
        this.cardNodeRenderer = cardNodeRenderer;
        this.rootView = rootView;
        this.arrowIcon = arrowIcon;
        this.loadingIcon = loadingIcon;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        List<String> newSelectedValues = adapter.getSelectedValues();
        // The list is cleared and refilled rather than reassigned, so the view keeps the same list
        // object. For example, an adapter holding [a,c] fully replaces a view selection of [a,b].
        multiSelectView.selectedValues.clear();
        multiSelectView.selectedValues.addAll(newSelectedValues);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type","select");
        JSONArray values = new JSONArray();
        values.addAll(multiSelectView.selectedValues);
        data.put("data",values);
        jsonObject.put("data",data);
        // Without a renderer, only the local selection changes. No spinner shows, nothing is
        // submitted, and the chips are not rebuilt here.
        if (cardNodeRenderer != null) {
            // Each view is null-checked separately, so a missing view skips only its own visual
            // change.
            if (rootView != null) {
                rootView.setEnabled(false);
            }
            if (arrowIcon != null) {
                arrowIcon.setVisibility(View.GONE);
            }
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setAnimation(multiSelectView.getRotateAnimation());
            }
            JSONObject valueJson = new JSONObject();
            valueJson.put("loading", true);
            JSONArray value = new JSONArray();
            // The selected values are copied in one by one, so "value" is a flat array.
            value.addAll(multiSelectView.selectedValues);
            valueJson.put("value", value);
            cardNodeRenderer.setComponentState(cardId, type, componentId, valueJson);
            cardNodeRenderer.submitAction(multiSelectView.getContext(), jsonObject.toJSONString(),
                    new SubmitCallback(this));
        }
    }
}
