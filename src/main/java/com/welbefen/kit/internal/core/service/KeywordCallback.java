/*
 * A SearchServiceCallback whose getWord simply returns getKeyword(), so both names read the same
 * value.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

/**
 * A search callback whose callers read the keyword as its "word".
 */
public class KeywordCallback extends SearchServiceCallback {

    public KeywordCallback(Context context, String word) {
        super(context, word);
    }

    public String getWord() {
        return getKeyword();
    }
}
