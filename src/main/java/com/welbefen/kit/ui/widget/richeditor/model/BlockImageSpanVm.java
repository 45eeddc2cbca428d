/*
 * Generic holder: the span object is fixed at construction, while the draft flag defaults to false
 * and can be set later. getContent hands the span object back out as an image block's object.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

/**
 * What an image block carries: the caller's object for it, and whether it came from a draft.
 */
public class BlockImageSpanVm<T> {
    private final T spanObject;
    private boolean fromDraft;

    public BlockImageSpanVm(T spanObject) {
        this.spanObject = spanObject;
    }

    public T getSpanObject() {
        return spanObject;
    }

    public boolean isFromDraft() {
        return fromDraft;
    }

    public void setFromDraft(boolean fromDraft) {
        this.fromDraft = fromDraft;
    }
}
