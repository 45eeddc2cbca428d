/*
 * Keeps committed lines in an offscreen bitmap and draws the stroke in progress over it. One touch
 * gesture builds a Path for the screen and a LineMessage for the meeting side by side; on release
 * the path goes into the bitmap and the message is sent as JSON through the SDK. Lines from others
 * go into the same bitmap through drawLine. Colours travel as "#rrggbbaa" on a line's first point,
 * or "#0" for the eraser, which is colour 0 with alpha 0. The bitmap exists only after the first
 * non-zero size; before that drawLine drops lines, although a local stroke is still sent.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvirex.sdk.model.LineMessage;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.util.JsonUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * The annotation layer over a shared picture or the whiteboard. While drawing is on, the user's
 * strokes are drawn here and each finished stroke goes to the meeting as a line message; lines of
 * the others are drawn with {@link #drawLine}.
 */
public class PaletteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private Bitmap bitmap;
    private Canvas canvas;
    private Path currentPath;
    private LineMessage currentLine;
    private boolean enableDraw;
    /**
     * Default width in pixels, full opacity; colour 0 with alpha 0 turns the pen into an eraser.
     */
    private int penWidth = 3;
    private int penColor = Color.parseColor("#2081bf");
    private int penAlpha = 255;

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    public boolean isEnableDraw() {
        return enableDraw;
    }

    /** The local pen's width in pixels. */
    public void setFrontPenWidth(int width) {
        this.penWidth = width;
    }

    /** The local pen's colour and opacity (0 and 0 make it an eraser). */
    public void setLocalPenColor(int color, int alpha) {
        this.penColor = color;
        this.penAlpha = alpha;
    }

    /** Wipes every line. */
    public void clear() {
        if (bitmap != null) {
            // Only the local layer is cleared; nothing is sent.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap only grows and keeps its old lines at the top-left: turning 1080x1920 to
        // 1920x1080 gives a 1920x1920 bitmap.
        if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() < w || bitmap.getHeight() < h)) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(Math.max(w, old == null ? 0 : old.getWidth()), Math.max(h, old == null ? 0 : old.getHeight()), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
                old.recycle();
            }
        }
    }

    private void applyPen(int color, int alpha, float width) {
        paint.setStrokeWidth(width);
        // Colour 0 with alpha 0 selects CLEAR, which wipes the pixels the stroke covers; any other
        // pen draws normally, and setAlpha overrides the colour's own alpha.
        if (alpha == 0 && color == 0) {
            paint.setXfermode(clearMode);
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setXfermode(null);
            paint.setColor(color);
            paint.setAlpha(alpha);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        // Only a normal pen is previewed here; an eraser stroke is written into the bitmap during
        // each move.
        if (currentPath != null && !(penAlpha == 0 && penColor == 0)) {
            applyPen(penColor, penAlpha, penWidth);
            c.drawPath(currentPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraw) {
            // Returning false lets touches reach the views underneath while drawing is off.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentLine = new LineMessage();
                currentLine.setCid(UUID.randomUUID().toString());
                LineMessage.PointInfo first = point(x, y);
                // Only the first point carries width and colour, which is where drawLine reads
                // them.
                first.setW(penWidth);
                first.setC(penAlpha == 0 && penColor == 0 ? "#0"
                        : String.format(Locale.ROOT, "#%06x%02x", penColor & 0xffffff, penAlpha));
                currentLine.getP().add(first);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    currentLine.getP().add(point(x, y));
                    // Redrawing the whole eraser path on every move shows the erasing at once;
                    // clearing the same pixels twice gives the same result.
                    if (penAlpha == 0 && penColor == 0 && canvas != null) {
                        applyPen(0, 0, penWidth);
                        canvas.drawPath(currentPath, paint);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is committed and sent just like a finished one.
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    if (canvas != null) {
                        applyPen(penColor, penAlpha, penWidth);
                        canvas.drawPath(currentPath, paint);
                    }
                    LineMessage.PointInfo last = point(x, y);
                    currentLine.getP().add(last);
                    // The finished line is sent only once, after its last point is added.
                    NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(currentLine));
                }
                currentPath = null;
                currentLine = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private static LineMessage.PointInfo point(float x, float y) {
        LineMessage.PointInfo p = new LineMessage.PointInfo();
        p.setX(x);
        p.setY(y);
        return p;
    }

    /** Draws another participant's line: its first point gives width and colour ("#rrggbbaa", "#0" erases). */
    public void drawLine(LineMessage line) {
        if (line == null || line.getP().isEmpty() || canvas == null) {
            return;
        }
        LineMessage.PointInfo first = line.getP().get(0);
        String c = first.getC();
        int color = 0;
        int alpha = 0;
        if (c != null && c.length() == 9) {
            // Parses the eight hex digits: "#2081bfff" gives colour 0xff2081bf and alpha 255.
            long v = Long.parseLong(c.substring(1), 16);
            color = (int) (0xff000000L | (v >> 8));
            alpha = (int) (v & 0xff);
        } else if (c == null || !"#0".equals(c)) {
            color = penColor;
            alpha = 255;
        }
        Path path = new Path();
        for (int i = 0; i < line.getP().size(); i++) {
            LineMessage.PointInfo p = line.getP().get(i);
            if (i == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        // A missing or non-positive width takes the local pen's width.
        applyPen(color, alpha, first.getW() > 0 ? first.getW() : penWidth);
        canvas.drawPath(path, paint);
        invalidate();
    }
}
