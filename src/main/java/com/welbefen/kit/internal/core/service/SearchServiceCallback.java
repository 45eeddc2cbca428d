/*
 * Pairs a ServiceCallback with the keyword it was made for, so the handler can compare it with the
 * current keyword and drop stale results; all other behaviour is inherited unchanged.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

/**
 * A ServiceCallback that remembers the keyword its search was made for, so a late answer to an
 * older keyword can be told apart.
 */
public class SearchServiceCallback extends ServiceCallback {
    private final String keyword;

    public SearchServiceCallback(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
