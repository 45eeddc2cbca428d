/*
 * A VideoView subclass whose three constructors only pass through to VideoView, so layout, sizing
 * and playback all come from the platform class. The three forms allow creation both from code and
 * from layout XML.
 */
package com.welbefen.kit.ui.widget.streamingMedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The streaming video player of the media screen; it keeps the video's proportions within the
 * space it is given.
 */
public class LYunVideoView extends VideoView {

    public LYunVideoView(Context context) {
        super(context);
    }

    public LYunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LYunVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
