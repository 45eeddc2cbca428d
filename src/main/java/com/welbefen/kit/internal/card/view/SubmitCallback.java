/*
 * Completion callback for the dialog's submit. On error and on success alike, it clears the
 * pending component state in CardValueStore, keyed by the listener's card id, type and component
 * id, and ignores the result object.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardValueStore;

class SubmitCallback implements MXCommonCallBack {

    final OptionClickListener optionClickListener;

    SubmitCallback(final OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    @Override
    public void mxError(Object o) {
        CardValueStore.clearPending(this.optionClickListener.cardId, this.optionClickListener.type,
                this.optionClickListener.componentId);
    }

    @Override
    public void onSuccess(Object o) {
        CardValueStore.clearPending(this.optionClickListener.cardId, this.optionClickListener.type,
                this.optionClickListener.componentId);
    }
}
