// Stand-in for the photoedit library (cn.jarlen, not served by any registry): a picture on which texts are placed and dragged; a tap on a text tells the listener.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {
    /** Told which text was tapped. */
    public interface a {
        void a(TextObject selected);
    }

    private final Bitmap background;
    private final List<TextObject> texts = new ArrayList<>();
    private boolean multiAdd;
    private a listener;
    private TextObject selected;
    private boolean moved;
    private float lastX;
    private float lastY;

    public OperateView(Context context, Bitmap background) {
        super(context);
        this.background = background;
    }

    /** With multiAdd on, added texts are kept side by side; off, a new text replaces the others. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(a listener) {
        this.listener = listener;
    }

    /** Places the text on the picture and selects it. */
    public void a(TextObject text) {
        if (!multiAdd) {
            texts.clear();
        }
        texts.add(text);
        selected = text;
        invalidate();
    }

    /** Ends editing: the selection frame goes, so the view shows only the picture and the texts. */
    public void e() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        for (TextObject text : texts) {
            text.draw(canvas, text == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                for (int i = texts.size() - 1; i >= 0; i--) {
                    if (texts.get(i).contains(x, y)) {
                        selected = texts.get(i);
                        break;
                    }
                }
                moved = false;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    selected.moveBy(x - lastX, y - lastY);
                    moved = true;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (selected != null && !moved && listener != null) {
                    listener.a(selected);
                }
                return true;
            default:
                return true;
        }
    }
}
