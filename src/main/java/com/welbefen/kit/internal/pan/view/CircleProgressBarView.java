/*
 * Draws a background circle, a green progress arc and a small filled square at the view's centre.
 * onSizeChanged computes the centre, radius and arc bounds that onDraw relies on, so nothing is
 * placed correctly before the first layout. setProgress converts a percentage to a sweep angle and
 * calls invalidate to redraw. All paints are built once in the constructor.
 */
package com.welbefen.kit.internal.pan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressBarView extends View {
    private Context context;
    /**
     * Half the side of the centre square, so the square is 16 px across.
     */
    private int boundOffset = 8;//目前为8个PX
    private String backgroundColor = "#00000000";//设置无色
    private String progressColor = "#09BB07";//设置绿色
    /*背景边框大小*/
    private int borderWidth = 8;//8px
    private int backgroundStrokeWidth = 8;/*背景颜色的宽度8px*/
    private int progressStrokeWidth = 8;/*进度条的宽度8px*/
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private float centerX;
    private float centerY;
    private float radius;
    private float progressValue;
    private float sweepAngle;
    private RectF arcBounds = new RectF();
    private ProgressListener listener;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//坐标画笔抗锯齿
        this.context = context;
        initPaints();
        initTextPaint();
    }

    private void drawCenterRect(Canvas canvas) {
        RectF bounds = new RectF();
        bounds.set(centerX - boundOffset,
                centerY - boundOffset,
                centerX + boundOffset,
                centerY + boundOffset
        );

        canvas.drawRect(bounds, textPaint);
    }

    /**
     * Every stroke paint uses round caps, so the arc ends are rounded rather than flat.
     */
    private Paint createPaint(int strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private void initPaints() {
        // The background colour has zero alpha, so the background ring is drawn but invisible.
        int backgroundColorhex = Color.parseColor(backgroundColor);
        backgroundPaint = createPaint(backgroundStrokeWidth, backgroundColorhex);

        int progressColorhex = Color.parseColor(progressColor);
        progressPaint = createPaint(progressStrokeWidth, progressColorhex);
    }

    private void initTextPaint() {
        // textPaint keeps the default fill style, which is why the centre square is solid rather
        // than outlined.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#09BB07"));
        textPaint.setTextAlign(Paint.Align.CENTER);//居中对齐
        textPaint.setAntiAlias(true);//抗锯齿
    }

    /**
     * Rounds to one decimal place: 12.34 becomes 123.4, rounds to 123, then divides back to 12.3.
     */
    public static float roundToOneDecimal(float value) {
        return (float) (Math.round(value * 10.0f) / 10.0);
    }

    public CircleProgressBarView setProgress(float value) {
        progressValue = value;
        // Maps a 0 to 100 percentage to degrees; for example, 25 gives a 90 degree sweep.
        sweepAngle = 360f * value / 100;

        invalidate();
        return this;
    }

    public CircleProgressBarView setProgressListener(ProgressListener progressListener) {
        this.listener = progressListener;
        return this;
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        // Start angle 180 is the leftmost point of the circle, because Android measures angles
        // clockwise from 3 o'clock; the arc grows clockwise from there.
        canvas.drawArc(arcBounds, 180, sweepAngle, false, progressPaint);
        drawCenterRect(canvas);//画中心的方形定位点
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division truncates odd sizes before conversion to float. For example, w = 100
        // and h = 80 give centre (50, 40) and radius 40 - 8 = 32, so arcBounds is (18, 8, 82, 72).
        // Subtracting the wider stroke keeps the stroke inside the view.
        centerX = w / 2;
        centerY = h / 2;
        float radius = (w < h ? w : h) / 2 - Math.max(backgroundStrokeWidth, progressStrokeWidth);
        this.radius = radius;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public interface ProgressListener {
        void onProgress(float progressValue);
    }

}
