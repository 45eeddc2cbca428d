/*
 * Click listener that passes each click, together with the clicked view, to the multi-select
 * view's deselectOption along with the component type, card id, renderer and component id captured
 * at construction.
 */
package com.welbefen.kit.internal.card.view;

import android.view.View;

import unnamed.CardNodeRenderer;

public final class MultiSelectClickListener implements View.OnClickListener {
    public final MXCardMultiSelectView multiSelectView;
    public final String type;
    public final String cardId;
    public final CardNodeRenderer handler;
    public final String componentId;

    public MultiSelectClickListener(MXCardMultiSelectView multiSelectView, String type, String cardId, CardNodeRenderer handler, String componentId) {
        this.multiSelectView = multiSelectView;
        this.type = type;
        this.cardId = cardId;
        this.handler = handler;
        this.componentId = componentId;
    }

    @Override
    public final void onClick(View it) {
        multiSelectView.deselectOption(type, cardId, handler, componentId, it);
    }
}
