/*
 * Request callback for a multi-select card component that treats failure and success the same way:
 * both clear the pending mark stored in CardValueStore under its card id, component type and
 * component id.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardValueStore;

class MultiSelectResultCallback implements MXCommonCallBack {
    final  MXCardMultiSelectView  multiSelectView;
    final String cardId;
    final String type;
    final String componentId;

    MultiSelectResultCallback(MXCardMultiSelectView view,String cardId,String type,String componentId) {
        this.multiSelectView = view;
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
