/*
 * An abstract RelativeLayout base for a label overlay that is tied to one face and one
 * participant. Subclasses supply the text, ids, sizing and a bounding box, which they expose
 * through getStartX, getStartY, getEndX and getEndY. Three boolean flags start false and are plain
 * fields that subclasses read during layout. Setting a flag does not trigger a new layout.
 */
package com.welbefen.kit.meetkit.xylink.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class FaceView extends RelativeLayout {

    /**
     * NameplateFaceView reads this together with inSpeaker in its portrait branch of
     * setContentSize.
     */
    private boolean moreCells = false;

    private boolean inSpeaker = false;

    /**
     * When this is true, ScanNameplateFaceView mirrors its horizontal bounds against the screen
     * width.
     */
    private boolean frontCamera = false;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isInSpeaker() {
        return inSpeaker;
    }

    public boolean isMoreCells() {
        return moreCells;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setInSpeaker(boolean inSpeaker) {
        this.inSpeaker = inSpeaker;
    }

    public void setMoreCells(boolean moreCells) {
        this.moreCells = moreCells;
    }

    /**
     * These constructors only pass through to RelativeLayout; each subclass constructor then calls
     * initViews itself.
     */
    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    public abstract void initViews(Context context);

    /**
     * NameplateFaceView returns 0 for both; ScanNameplateFaceView returns pixel sizes derived from
     * dp constants.
     */
    public abstract int getDefaultHeight();
    public abstract int getDefaultWidth();

    /**
     * Both subclasses treat a face id of -1 as a request to hide their content.
     */
    public abstract long getFaceId();

    public abstract void setFaceId(long faceId);

    public abstract long getParticipantId();

    public abstract void setParticipantId(long participantId);

    public abstract void setViewPosition(float x, float y);
    public abstract void setViewSize(int w, int h);

    public abstract void setName(String name);

    public abstract void setPosition(String position);

    public abstract void setContentSize();

    public abstract int getStartX();

    public abstract int getStartY();

    public abstract int getEndX();

    public abstract int getEndY();

    public abstract int getViewWidth();

    public abstract void setCellSize(int w, int h);
    /**
     * This computes the box returned by the start and end getters. NameplateFaceView ignores every
     * argument, while ScanNameplateFaceView uses l, r and b as a face rectangle.
     */
    public abstract void setLayoutPosition(boolean changed, int l, int t, int r, int b);


}
