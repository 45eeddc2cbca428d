/*
 * A label placed just below a face rectangle, at least minWidth pixels wide and centered on the
 * face when the face is narrower. setLayoutPosition takes the face's left, right and bottom edges,
 * mirrors them for the front camera, and picks big or small text based on the face width. It then
 * clips the bottom to the cell height. setContentSize reads the box and name height that
 * setLayoutPosition computed, so it has to run afterwards. A face id of -1 hides only the header
 * layout.
 */
package com.welbefen.kit.meetkit.xylink.face;

import android.content.Context;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;

public class ScanNameplateFaceView extends FaceView {
    private static final String TAG = "ScanNameplateFaceView";

    private TextView nameView;
    private TextView positionView;

    private int startX;
    private int startY;
    private int endX;
    private int endY;

    private View rootView;
    private long faceId;
    private long participantId;
    /**
     * These are the pixel heights for 78 dp and 58 dp, chosen by face width in setLayoutPosition.
     */
    private int nameHeightBig;
    private int nameHeightSmall;

    private int cellHeight;
    /**
     * These two fields record whether the view's height grew between calls to setLayoutPosition.
     */
    private boolean sizeChanged;
    private int lastHeight;
    private Context context;
    private int currentNameHeight;

    RelativeLayout headerLayout;
    private int nameFaceDivide;
    private int screenWidth;
    private int defaultWidth;
    private int defaultHeight;
    /**
     * The minimum label width, in raw pixels rather than dp.
     */
    private int minWidth = 496;
    /**
     * Compared against the raw pixel width endX - startX.
     */
    public static final int BIG_NAME_THRESHOLD=360;

    private static final int NAME_HEIGHT_BIG_DP =78;
    private static final int NAME_HEIGHT_SMALL_DP =58;
    private static final int NAME_FACE_DIVIDE_DP =10;
    private static final int DEFAULT_WIDTH_DP = 200;
    private static final int DEFAULT_HEIGHT_DP = 288;

    @Override
    public int getDefaultHeight() {
        return defaultHeight;
    }

    @Override
    public int getDefaultWidth() {
        return defaultWidth;
    }

    public ScanNameplateFaceView(Context context) {
        super(context);
        initViews(context);
    }



    @Override
    public void initViews(Context context) {
        // screenWidth is captured here once and is used for front-camera mirroring.
        rootView = View.inflate(context, R.layout.layout_scan_nameplate_face_view, this);
        nameView = (TextView) rootView.findViewById(R.id.face_view_name_tv);
        positionView = (TextView) rootView.findViewById(R.id.face_view_position_tv);

        nameHeightBig = DensityUtils.dpToPx(getContext(), NAME_HEIGHT_BIG_DP);
        nameHeightSmall = DensityUtils.dpToPx(getContext(), NAME_HEIGHT_SMALL_DP);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        defaultWidth = DensityUtils.dpToPx(getContext(), DEFAULT_WIDTH_DP);
        defaultHeight = DensityUtils.dpToPx(getContext(), DEFAULT_HEIGHT_DP);

        nameFaceDivide = DensityUtils.dpToPx(getContext(), NAME_FACE_DIVIDE_DP);

        this.context = context;

    }

    public long getFaceId() {
        return faceId;
    }

    /**
     * Unlike NameplateFaceView, a face id of -1 hides only headerLayout, not the whole view.
     */
    public void setFaceId(long faceid) {
        this.faceId = faceid;
        if (faceid == -1) {
            headerLayout.setVisibility(GONE);
        } else {
            headerLayout.setVisibility(VISIBLE);
        }
    }


    public long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(long participantid) {
        this.participantId = participantid;
    }

    /**
     * Position and view size are ignored here; only the cell height matters.
     */
    @Override
    public void setViewPosition(float x, float y) {

    }

    @Override
    public void setViewSize(int w, int h) {

    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * A null or empty position hides its view, and the text is set in both branches.
     */
    public void setPosition(String position) {
        if (TextUtils.isEmpty(position)) {
            positionView.setVisibility(GONE);
            positionView.setText(position);
        } else {
            positionView.setVisibility(VISIBLE);
            positionView.setText(position);
        }
    }

    @Override
    public void setCellSize(int w, int h) {
        // Only the height is kept; it caps endY in setLayoutPosition.
        cellHeight = h;
    }

    /**
     * The header is minWidth wide and currentNameHeight tall, and that height is 0 until
     * setLayoutPosition runs. For a face 600 px wide, the excess is 104, so the margins are 72 on
     * the left and 92 on the right. A narrower face gets margins of 20 and 40.
     */
    @Override
    public void setContentSize() {
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                minWidth,
                currentNameHeight);
        int leftMargin = 20;
        int rightMargin = 40;
        headerParams.setMargins(leftMargin + (endX - startX >= minWidth ? (endX - startX - minWidth) / 2 : 0), 0, rightMargin + (endX - startX >= minWidth ? (endX - startX - minWidth) / 2 : 0), 0);
        headerLayout.setLayoutParams(headerParams);
    }

    @Override
    public void setLayoutPosition(boolean changed, int l, int t, int r, int b) {
        // A front-camera image is mirrored. Example: screenWidth 1080, l=100, r=300 gives startX
        // 780, endX 980. Mirroring applies whether or not changed is true.
        if (isFrontCamera()) {
            startX = screenWidth - r;
            endX = screenWidth - l;
        } else {
            startX = l;
            endX = r;
        }
        // The label starts 25 px below the face's bottom edge b.
        int topMargin = 25;
        startY = topMargin + b;

        // For example, a face 400 px wide exceeds 360 and gets the big heights and text sizes.
        if (endX - startX > BIG_NAME_THRESHOLD) {
            currentNameHeight = nameHeightBig;
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_big));
            positionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_big));
            endY = startY + nameHeightBig;
        } else {
            currentNameHeight = nameHeightSmall;
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_small));
            positionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_small));
            endY = startY + nameHeightSmall;
        }

        // If setCellSize was never called, cellHeight is 0 and endY is capped at 0.
        if (endY > cellHeight) {
            endY = cellHeight;
        }


        L.i(TAG, "screenWidth:" + screenWidth);
        L.i(TAG, "nameHeightInPxBig:" + nameHeightBig);
        L.i(TAG, "nameFaceDivide:" + nameFaceDivide);
        L.i(TAG, "width:" + getWidth());
        L.i(TAG, "height:" + getHeight());
        // lastHeight starts at 0, so the first call sees growth whenever the view already has a
        // height.
        sizeChanged = (getHeight() - lastHeight) > 0 ? true : false;
        lastHeight = getHeight();
        // The bounds go through the getters so that the widening to minWidth is applied.
        rootView.setLeft(getStartX());
        rootView.setRight(getEndX());
        rootView.setTop(getStartY());
        rootView.setBottom(getEndY());

    }

    /**
     * For example, startX 100 and endX 300 give a width of 200, below 496. The result is 100 - 148
     * = -48, which centers the label on the face.
     */
    @Override
    public int getStartX() {
        if (endX - startX >= minWidth) {
            return startX;
        } else {
            return startX - (minWidth - (endX - startX)) / 2;
        }

    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public int getEndX() {
        // Continuing the example: -48 + 496 = 448, so the label extends equally past both sides of
        // the face.
        return getStartX() + getViewWidth();
    }

    @Override
    public int getEndY() {
        return endY;
    }

    @Override
    public int getViewWidth() {
        // The face width if it reaches minWidth, otherwise minWidth.
        return endX - startX >= minWidth ? (endX - startX) : minWidth;
    }

    public ScanNameplateFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ScanNameplateFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
