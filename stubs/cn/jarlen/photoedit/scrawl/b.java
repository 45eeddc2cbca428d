// Stand-in for the photoedit library (cn.jarlen, not served by any registry): draws the pen strokes of a DrawingBoardView into a copy of the picture, under the member names the code calls.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class b {
    private final Bitmap picture;
    private final Canvas canvas;
    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public b(Context context, DrawingBoardView board, Bitmap bitmap) {
        picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(picture);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setStrokeJoin(Paint.Join.ROUND);
        board.setDrawer(this);
    }

    /** Sets the pen: its width is the pen bitmap's width, its colour the given one. */
    public void a(DrawAttribute.DrawStatus status, Bitmap penBitmap, int color) {
        pen.setColor(color);
        pen.setStrokeWidth(penBitmap == null ? 8f : Math.max(1, penBitmap.getWidth()));
    }

    /** The picture with everything drawn so far. */
    public Bitmap d() {
        return picture;
    }

    void startStroke(float x, float y) {
        lastX = x;
        lastY = y;
    }

    void strokeTo(float x, float y) {
        canvas.drawLine(lastX, lastY, x, y, pen);
        lastX = x;
        lastY = y;
    }
}
