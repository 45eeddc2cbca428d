/*
 * Builds shared icon outlines once, in a static block, and wraps a chosen outline in a
 * ShapeDrawable with a given colour and style. PathShape maps path coordinates from a fixed
 * viewport onto the drawable's bounds, so the paths are written in viewport units.
 */
package com.welbefen.kit.mail.k9.view;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public class PathIcon {
    public static final Path circlePath = new Path();
    public static final Path leftArcPath = new Path();

    public static final Path rightArcPath = new Path();

    public static final Path rightArcPathCopy = new Path();

    public static final Path starPath = new Path();

    public static final Path checkPath = new Path();

    private ShapeDrawable drawable;

    /**
     * The viewport and stroke width depend on which shared path is passed. starPath gets a 280 by
     * 280 viewport, checkPath a stroke width of 50, and any other path a 320 by 320 viewport with
     * width 20. When isStroke is false the shape is filled as well as outlined.
     */
    public PathIcon(int color, boolean isStroke, Path path) {
        // The star is drawn on a smaller viewport than the other shapes
        if (path.equals(starPath)) {
            drawable = new ShapeDrawable(new PathShape(path, 280, 280));
        } else {
            drawable = new ShapeDrawable(new PathShape(path, 320, 320));
        }
        if (path.equals(checkPath)) {
            drawable.getPaint().setStrokeWidth(50);
        } else {
            drawable.getPaint().setStrokeWidth(20);
        }
        if (isStroke) {
            drawable.getPaint().setStyle(Paint.Style.STROKE);
        } else {
            drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }
        drawable.getPaint().setColor(color);
    }

    static {
        // Circle centred at (160, 160) with radius 70, inside the 320 viewport.
        circlePath.addCircle(80 + 80, 80 + 80, 70, Path.Direction.CW);
        circlePath.close();
        // Three arcs of radius 80 joined end to end. The first is the left half of the circle
        // about (160, 160), running from (160, 240) up to (160, 80). Arcs about (240, 80) and
        // (240, 240) then lead through (240, 160) back to the start.
        rightArcPath.addArc(new RectF(80, 80, 240, 240), 90, 180);
        rightArcPath.arcTo(new RectF(160, 0, 320, 160), 180, -90);
        rightArcPath.arcTo(new RectF(160, 160, 320, 320), 270, -90);
        rightArcPath.close();
        rightArcPathCopy.addArc(new RectF(80, 80, 240, 240), 90, 180);
        rightArcPathCopy.arcTo(new RectF(160, 0, 320, 160), 180, -90);
        rightArcPathCopy.arcTo(new RectF(160, 160, 320, 320), 270, -90);
        rightArcPathCopy.close();
        // Mirror of rightArcPath across x = 160, built from the right half of the middle circle
        // and arcs about (80, 80) and (80, 240).
        leftArcPath.addArc(new RectF(80, 80, 240, 240), 90, -180);
        leftArcPath.arcTo(new RectF(0, 0, 160, 160), 0, 90);
        leftArcPath.arcTo(new RectF(0, 160, 160, 320), 270, 90);
        leftArcPath.close();
        starPath.moveTo(140, 60);
        starPath.lineTo(170, 110);
        starPath.lineTo(220, 120);
        starPath.lineTo(180, 160);
        starPath.lineTo(200, 220);
        starPath.lineTo(140, 190);
        starPath.lineTo(80, 220);
        starPath.lineTo(100, 160);
        starPath.lineTo(60, 120);
        starPath.lineTo(110, 110);
        starPath.lineTo(140, 60);
        starPath.close();
        // Open polyline of two strokes that is never closed, drawn with the wider stroke width.
        checkPath.moveTo(10, 160);
        checkPath.lineTo(120, 280);
        checkPath.lineTo(300, 40);

    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }
}
