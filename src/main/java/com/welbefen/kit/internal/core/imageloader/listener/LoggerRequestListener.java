/*
 * Logs Glide request results under the category glide, prefixing each message with the bracketed
 * tag. Failures are always logged, with the model and the exception message or an empty string;
 * successes are logged with the data source only when logSuccess is set.
 */
package com.welbefen.kit.internal.core.imageloader.listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * A Glide request listener that logs failed loads under its tag (and successful ones too when
 * asked); it lets Glide handle both results.
 */
public class LoggerRequestListener<T> implements RequestListener<T> {

    private final String tag;
    private final boolean logSuccess;

    public LoggerRequestListener(String tag) {
        // Defaults to logging failures only.
        this(tag, false);
    }

    public LoggerRequestListener(String tag, boolean logSuccess) {
        this.tag = tag;
        this.logSuccess = logSuccess;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        MXLog.log("glide", "[" + tag + "] load failed: {} {}", model, e != null ? e.getMessage() : "");
        // Returning false leaves Glide to run its normal failure handling, such as showing the
        // error placeholder on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        if (logSuccess) {
            MXLog.log("glide", "[" + tag + "] loaded {} from {}", model, dataSource);
        }
        // False again, so Glide still delivers the resource to the target as usual.
        return false;
    }
}
