/*
 * Link span for an at mention. It restyles its text with its own color, size and typeface and,
 * when clicked, opens its url through NativeOperation and UrlAppLaunchHelper. A span built with an
 * empty url looks the same but does nothing on click.
 */
package com.welbefen.kit.internal.markdown;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import io.noties.markwon.LinkResolver;

public class CustomAtSpan extends URLSpan {
    private static final String DEFAULT_COLOR = "#2F7DCD";

    private final io.noties.markwon.core.MarkwonTheme theme;
    private final String url;
    private final String userId;
    private final int color;
    private final int textSize;
    private final boolean bold;
    private final boolean italic;
    private final LinkResolver renderProps;

    public CustomAtSpan(@NonNull io.noties.markwon.core.MarkwonTheme theme, @NonNull String url, @NonNull String userId, int color, int textSize, boolean bold, boolean italic, @NonNull LinkResolver renderProps) {
        super(url);
        this.theme = theme;
        this.url = url;
        this.userId = userId;
        this.renderProps = renderProps;
        this.color = color;
        this.textSize = textSize;
        this.bold = bold;
        this.italic = italic;
    }

    @Override
    public void onClick(View widget) {
        // This empty check is what makes spans for non-numeric or missing ids inert, since
        // AtTagHandler passes an empty url for them.
        if (!TextUtils.isEmpty(url)) {
            NativeOperation operation = new NativeOperation();
            operation.construct(url);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(widget.getContext(), operation, url, null, false);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super.updateDrawState is not called, so URLSpan's link color and underline are not
        // applied; the color passed in is used instead.
        ds.setColor(this.color);
        if (this.bold && this.italic) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (this.bold) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (this.italic) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        // textSize is treated as sp and converted with the system display metrics, not those of
        // the view.
        ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, Resources.getSystem().getDisplayMetrics()));
    }
}
