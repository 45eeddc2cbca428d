// Stand-in for the photoedit library (cn.jarlen, not served by any registry): a text placed on an OperateView.
package cn.jarlen.photoedit.operate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextObject {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    float x;
    float y;

    TextObject(String text, float x, float y, float textSize) {
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        commit();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public String getText() {
        return text;
    }

    /** Takes the current text and style into the object's bounds. */
    public void commit() {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        bounds.set(x + r.left, y + r.top, x + r.right, y + r.bottom);
    }

    boolean contains(float px, float py) {
        return bounds.contains(px, py);
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        bounds.offset(dx, dy);
    }

    void draw(Canvas canvas, boolean selected) {
        canvas.drawText(text, x, y, paint);
        if (selected) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            canvas.drawRect(bounds, frame);
        }
    }
}
