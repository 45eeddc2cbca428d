/*
 * Request callback for a single-select card component: both failure and success clear the pending
 * mark in CardValueStore for its card id, component type and component id.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardValueStore;

class SingleSelectCallback implements MXCommonCallBack {
    final  MXCardSelectView  view;
    final String cardId;
    final String type;
    final String componentId;

    SingleSelectCallback(MXCardSelectView view,String cardId,String type,String componentId) {
        this.view = view;
        this.cardId = cardId;
        this.type = type;
        this.componentId = componentId;
    }

    @Override
    public void mxError(Object data) {
        CardValueStore.clearPending(cardId, type, componentId);
    }

    @Override
    public void onSuccess(Object data) {
        CardValueStore.clearPending(cardId, type, componentId);
    }
}
