/*
 * Request callback for a multi-select card component: on failure and on success alike it clears
 * the pending mark for its card id, component type and component id in CardValueStore, so the
 * component is no longer treated as busy.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardValueStore;

class MultiSelectCallback implements MXCommonCallBack {
    final  MXCardMultiSelectView  multiSelectView;
    final String cardId;
    final String type;
    final String componentId;

    MultiSelectCallback(MXCardMultiSelectView view,String cardId,String type,String componentId) {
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
