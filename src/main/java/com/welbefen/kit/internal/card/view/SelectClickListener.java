/*
 * Click listener that passes each click, together with the clicked view, to the single-select
 * view's submitSelection along with the container, ids, renderer and placeholder captured at
 * construction.
 */
package com.welbefen.kit.internal.card.view;

import android.view.View;
import android.widget.LinearLayout;

import unnamed.CardNodeRenderer;

public final class SelectClickListener implements View.OnClickListener {
    public final MXCardSelectView selectView;
    public final String type;
    public final LinearLayout container;
    public final String cardId;
    public final String componentId;
    public final CardNodeRenderer handler;
    public final String placeholder;

    public SelectClickListener(MXCardSelectView selectView, String type, LinearLayout container, String cardId, String componentId, CardNodeRenderer handler,String placeholder) {
        this.selectView = selectView;
        this.type = type;
        this.container = container;
        this.cardId = cardId;
        this.componentId = componentId;
        this.handler = handler;
        this.placeholder = placeholder;
    }

    @Override
    public final void onClick(View it) {
        // The argument order differs from the constructor's: type, container, cardId, componentId,
        // handler, placeholder, then the clicked view.
        selectView.submitSelection(type, container, cardId, componentId, handler,placeholder,it);
    }
}
