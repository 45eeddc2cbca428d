/*
 * A name and position label anchored near the bottom-left of a cell or of the screen, using fixed
 * dp sizes that differ between landscape and portrait. initViews inflates the layout, then caches
 * the pixel sizes and the display size once. Callers set the cell and view sizes, and
 * setLayoutPosition then derives the box from the orientation and writes it straight onto the root
 * view's bounds. setContentSize gives the name and position views matching widths, and stacks the
 * position view under the name view. Orientations other than landscape and portrait leave both the
 * box and the text views unchanged.
 */
package com.welbefen.kit.meetkit.xylink.face;

import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;

public class NameplateFaceView extends FaceView {

    private static final String TAG = "NameplateFaceView";

    /**
     * These two fields are read only in initViews, so later comparisons use the display size from
     * construction time.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Set by setViewSize and used only to compare against the screen size when choosing a branch
     * in setLayoutPosition.
     */
    private int viewHeight;
    private int viewWidth;

    private int unusedIntZ;

    private int startX;
    private int startY;
    private int endX;
    private int endY;

    private TextView nameView;
    private TextView positionView;

    private View rootView;
    private Context context;

    private long faceId;
    private long participantId;

    private int unusedIntA;

    /**
     * Set by setCellSize. In portrait, when the cell is shorter than the screen, cellHeight
     * becomes the bottom reference.
     */
    private int cellWidth;
    private int cellHeight;
    private int nameSmallHeight;
    private int nameBigHeight;

    private int unusedIntD;
    private int unusedIntE;

    private float viewPosX;
    private float viewPosY;
    /**
     * This is the value getViewWidth returns until setLayoutPosition replaces it with the
     * landscape or portrait width.
     */
    private int viewWidthValue = 496;

    private final boolean layoutReady = true;
    public static final int LARGE_CELL_THRESHOLD = 360;

    private static final int NAME_HEIGHT_LANDSCAPE_DP = 48;
    private static final int POSITION_HEIGHT_LANDSCAPE_DP = 32;
    private static final int EDGE_MARGIN_LANDSCAPE_DP = 30;
    private static final int BOTTOM_MARGIN_LANDSCAPE_DP = 48;
    private static final int LEFT_MARGIN_LANDSCAPE_DP = 115;
    private static final int WIDTH_LANDSCAPE_ALT_DP = 292;

    private static final int NAME_HEIGHT_PORTRAIT_ALT_DP = 34;
    private static final int POSITION_HEIGHT_PORTRAIT_ALT_DP = 22;

    /**
     * These pixel sizes are filled in by initViews from the dp constants.
     */
    private int nameHeightLandscape;
    private int positionHeightLandscape;
    private int widthLandscape;

    private int nameHeightPortrait;
    private int positionHeightPortrait;
    private int widthPortrait;

    private static final int SMALL_OFFSET_DP = 32;
    private static final int SMALL_OFFSET_ALT_DP = 34;
    private static final int MINOR_OFFSET_DP = 22;
    private static final int MAJOR_OFFSET_DP = 292;

    private static final int EDGE_MARGIN_PORTRAIT_DP = 30;
    private static final int TOP_MARGIN_DP = 48;
    private static final int BOTTOM_LIMIT_DP = 225;
    private static final int RIGHT_LIMIT_DP = 247;

    private static final int WIDTH_PORTRAIT_DP = 244;
    private static final int WIDTH_PORTRAIT_ALT_DP = 244;

    private static final int SPACING_LARGE = 80;
    private static final int SPACING_SMALL = 10;

    /**
     * This view declares no default size.
     */
    @Override
    public int getDefaultHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return 0;
    }

    public NameplateFaceView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the dimension fields are filled in before any layout method
     * can run. Because View.inflate with a non-null root returns that root, rootView is this view
     * itself.
     */
    @Override
    public void initViews(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.layout_nameplate_face_view, this);
        nameView = (TextView) rootView.findViewById(R.id.face_view_name_tv);
        positionView = (TextView) rootView.findViewById(R.id.face_view_position_tv);
        nameHeightLandscape = DensityUtils.dpToPx(getContext(), (float) NAME_HEIGHT_LANDSCAPE_DP);
        positionHeightLandscape = DensityUtils.dpToPx(getContext(), (float) POSITION_HEIGHT_LANDSCAPE_DP);
        // Landscape uses 292 dp for the width and 48 dp for the name height. Portrait uses 244 dp
        // for the width and 34 dp for the name height.
        widthLandscape = DensityUtils.dpToPx(getContext(), (float) WIDTH_LANDSCAPE_ALT_DP);
        nameHeightPortrait = DensityUtils.dpToPx(getContext(), (float) NAME_HEIGHT_PORTRAIT_ALT_DP);
        positionHeightPortrait = DensityUtils.dpToPx(getContext(), (float) POSITION_HEIGHT_PORTRAIT_ALT_DP);
        widthPortrait = DensityUtils.dpToPx(getContext(), (float) WIDTH_PORTRAIT_DP);

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        // These hold the same values as nameHeightLandscape and nameHeightPortrait.
        nameBigHeight = DensityUtils.dpToPx(getContext(), (float) NAME_HEIGHT_LANDSCAPE_DP);
        nameSmallHeight = DensityUtils.dpToPx(getContext(), (float) NAME_HEIGHT_PORTRAIT_ALT_DP);
    }

    @Override
    public int getEndX() {
        return endX;
    }

    @Override
    public int getEndY() {
        return endY;
    }

    @Override
    public long getFaceId() {
        return faceId;
    }

    @Override
    public long getParticipantId() {
        return participantId;
    }

    @Override
    public int getStartX() {
        return startX;
    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public int getViewWidth() {
        return viewWidthValue;
    }

    @Override
    public void setViewPosition(float x, float y) {
        viewPosX = x;
        viewPosY = y;
    }

    @Override
    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void setCellSize(int w, int h) {
        cellWidth = w;
        cellHeight = h;
    }

    /**
     * Both text views share one width. The position view's top margin equals the name height, so
     * it sits directly under the name.
     */
    @Override
    public void setContentSize() {
        int orientation = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams nameParams;
        RelativeLayout.LayoutParams positionParams;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            L.i(TAG, "setContentSize   横屏");

            nameParams = new RelativeLayout.LayoutParams(
                    widthLandscape,
                    nameHeightLandscape);
            nameParams.setMargins(0, 0, 0, 0);
            nameView.setLayoutParams(nameParams);

            positionParams = new RelativeLayout.LayoutParams(
                    widthLandscape,
                    positionHeightLandscape);
            // For example, if dpToPx yields 96 px for 48 dp, the position text starts 96 px below
            // the top.
            positionParams.setMargins(0, nameHeightLandscape, 0, 0);
            positionView.setLayoutParams(positionParams);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            L.i(TAG, "setContentSize   竖屏");

            // This condition only adds a log line; the sizes that follow are the same either way.
            if (isMoreCells() && isInSpeaker()) {
                L.i(TAG, "setContentSize   竖屏 1 + n");
            }

            nameParams = new RelativeLayout.LayoutParams(
                    widthPortrait - 0,
                    nameHeightPortrait);
            nameParams.setMargins(0, 0, 0, 0);
            nameView.setLayoutParams(nameParams);

            positionParams = new RelativeLayout.LayoutParams(
                    widthPortrait - 0,
                    positionHeightPortrait);
            positionParams.setMargins(0, nameHeightPortrait + 0, 0, 0);
            positionView.setLayoutParams(positionParams);
        }
    }

    @Override
    public void setFaceId(long faceId) {
        this.faceId = faceId;
        // A face id of -1 hides the whole view, because rootView is this view; any other id shows
        // it.
        if (faceId == -1) {
            rootView.setVisibility(GONE);
        } else {
            rootView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setLayoutPosition(boolean changed, int l, int t, int r, int b) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // When both the cell and the view are narrower than the screen, the left margin is
            // shifted left by half the horizontal gap. For example, screen 1920, cell 1440 and a
            // 230 px margin give 230 - 240 = -10.
            if (cellWidth < screenWidth && viewWidth < screenWidth) {
                L.i(TAG, "setLayoutPosition   横屏 mCellW < screenWidth");
                startX = DensityUtils.dpToPx(getContext(), (float) LEFT_MARGIN_LANDSCAPE_DP) - (screenWidth - cellWidth) / 2;
            } else {
                L.i(TAG, "setLayoutPosition   横屏");
                startX = DensityUtils.dpToPx(getContext(), (float) LEFT_MARGIN_LANDSCAPE_DP);
            }
            endX = startX + widthLandscape;

            // The label's bottom sits 48 dp above the screen bottom. For example, screenHeight
            // 1080 with 96, 96 and 64 px gives endY 984 and startY 824.
            endY = screenHeight - DensityUtils.dpToPx(getContext(), (float) NAME_HEIGHT_LANDSCAPE_DP);
            startY = endY - nameHeightLandscape - positionHeightLandscape;

            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_big));
            positionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_small));

            viewWidthValue = widthLandscape;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In this branch the 30 is raw pixels rather than dp, and the bottom is measured from
            // cellHeight. For example, cellHeight 800 gives endY 770 and, with heights of 68 and
            // 44 px, startY 658.
            if (cellHeight < screenHeight && viewHeight < screenHeight) {
                L.i(TAG, "setLayoutPosition   竖屏 - mCellH < screenHeight");
                startX = 30;
                endY = cellHeight - 30;
                startY = endY - nameHeightPortrait - positionHeightPortrait;
                endX = startX + widthPortrait;
            } else {
                // For a full-screen cell, the box is inset 30 dp from the left edge and from the
                // screen bottom.
                L.i(TAG, "setLayoutPosition   竖屏- mCellH = screenHeight");
                startX = DensityUtils.dpToPx(getContext(), (float) EDGE_MARGIN_PORTRAIT_DP);
                endX = startX + widthPortrait;
                endY = screenHeight - DensityUtils.dpToPx(getContext(), (float) EDGE_MARGIN_PORTRAIT_DP);
                startY = endY - nameHeightPortrait - positionHeightPortrait;
            }
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_small));
            positionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_small));
            viewWidthValue = widthPortrait;
        }

        // Bounds are set directly on the view. In any other orientation, the previous box values
        // are applied again.
        rootView.setLeft(getStartX());
        rootView.setRight(getEndX());
        rootView.setTop(getStartY());
        rootView.setBottom(getEndY());
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setParticipantId(long participantid) {
        this.participantId = participantid;
    }

    @Override
    public void setPosition(String position) {
        // A null or empty position hides its view, but the text is still set.
        if (TextUtils.isEmpty(position)) {
            positionView.setVisibility(GONE);
        } else {
            positionView.setVisibility(VISIBLE);
        }
        positionView.setText(position);
    }

    public NameplateFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NameplateFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
