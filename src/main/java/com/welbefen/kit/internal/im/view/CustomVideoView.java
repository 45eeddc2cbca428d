/*
 * A VideoView that sizes itself from a video width and height given through its setters (default
 * 480×640) rather than from the loaded media, fitting the video to one side of the available box
 * while keeping its aspect ratio. Every touch is consumed and only shows the attached
 * MediaController. The rotation flag is stored and returned for callers and is not used in layout.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    /**
     * Result of the last onMeasure pass; the initial values are overwritten on every measure.
     */
    private int measuredWidth = 480;
    private int measuredHeight = 480;
    /**
     * Used only as an aspect ratio in onMeasure; set these before layout, or request a new layout
     * afterwards, for a change to take effect.
     */
    private int videoWidth = 480;
    private int videoHeight = 640;
    private boolean realRotation = false;

    MediaController mediaController;

    public boolean getIsRoration() {
        return realRotation;
    }

    public int getmVideoHeight() {
        return videoHeight;
    }

    public int getmVideoWidth() {
        return videoWidth;
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size given by the spec for exactly and at-most specs, and 0 for an unspecified spec.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        // Tall box: a portrait video fills it, and a landscape or square video keeps the full
        // width with a scaled height. Example: box 1080×1920 with video 1280×720 gives 1080 ×
        // 720/1280 = 607.
        if (height > width) {
            if (videoHeight > videoWidth) {
                measuredHeight = height;
                measuredWidth = width;
            } else {
                measuredWidth = width;
                measuredHeight = (int) ((float) width * ((float) videoHeight / (float) videoWidth));
            }

        } else {
            // Wide or square box: a portrait video keeps the full height with a scaled width (box
            // 1920×1080, video 720×1280 gives 607 wide), and a landscape or square video fills the
            // box.
            if (videoHeight > videoWidth) {
                measuredHeight = height;
                measuredWidth = (int) ((float) height * ((float) videoWidth / (float) videoHeight));
            } else {
                measuredHeight = height;
                measuredWidth = width;
            }
        }

        // A 1×1 video size falls back to the base VideoView measurement.
        if (videoHeight == videoWidth && videoHeight == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base touch handling is never called, and true is always returned, so every touch is
        // consumed here and only ever shows the controller.
        if (mediaController != null) {
            if (!mediaController.isShowing()) {
                mediaController.show();
            }
        }
        return true;
    }

    @Override
    public void setMediaController(MediaController mediaController) {
        super.setMediaController(mediaController);
        // Kept so onTouchEvent can show the controller.
        this.mediaController = mediaController;
    }

    public void setRealRotation(boolean realRotation) {
        this.realRotation = realRotation;
    }


    public void setmVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public void setmVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

}
