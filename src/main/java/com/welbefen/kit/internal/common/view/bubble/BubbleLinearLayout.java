/*
 * Draws a white rounded bubble with a soft shadow and a triangular arrow on its top edge, behind
 * its children. The arrow's x position comes from the constructor, and onDraw clamps it to the
 * straight part of the top edge.
 */
package com.welbefen.kit.internal.common.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * A white speech bubble with a small arrow on its top edge, {@code arrowOffset} pixels from the
 * left, pointing at what the popup belongs to.
 */
public class BubbleLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int arrowOffset;
    private final float arrowSize;
    private final float radius;

    public BubbleLinearLayout(Context context, int arrowOffset) {
        super(context);
        this.arrowOffset = arrowOffset;
        arrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(radius / 2, 0, 1, 0x33000000);
        // A software layer is used so the shadow layer set on the paint is drawn around the path.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // Top padding of arrowSize keeps the children below the arrow.
        setPadding(0, (int) arrowSize, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        // Inset by radius/2 at the sides and bottom to leave room for the shadow; the body starts
        // just below the arrow.
        path.addRoundRect(new RectF(radius / 2, arrowSize, w - radius / 2, h - radius / 2), radius, radius, Path.Direction.CW);
        // Keeps the arrow off the corners: with width 200, radius 12 and arrow size 14, offsets
        // past 160 draw at 160 and offsets below 12 draw at 12.
        float x = Math.max(radius, Math.min(w - radius - arrowSize * 2, arrowOffset));
        path.moveTo(x, arrowSize);
        path.lineTo(x + arrowSize, 0);
        path.lineTo(x + arrowSize * 2, arrowSize);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
