/*
 * An always-indeterminate ProgressBar in the platform's default progress style; it spins whenever
 * it is visible and takes no progress values.
 */
package com.welbefen.kit.internal.common.view.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner of the app loading screen; it turns while shown.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
