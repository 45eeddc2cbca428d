// Stand-in for the photoedit library (cn.jarlen, not served by any registry): the drawing board view: shows the picture being drawn on, passes strokes to its helper and reports taps.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingBoardView extends View {
    /** Told about a tap on the board (a touch that drew nothing). */
    public interface c {
        void a();
    }

    private c clickListener;
    private b drawer;
    private boolean moved;
    private float downX;
    private float downY;

    public DrawingBoardView(Context context) {
        super(context);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawingBordViewClickListener(c listener) {
        clickListener = listener;
    }

    void setDrawer(b drawer) {
        this.drawer = drawer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer != null) {
            canvas.drawBitmap(drawer.d(), 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float slop = 8 * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                if (drawer != null) {
                    drawer.startStroke(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    moved = true;
                }
                if (moved && drawer != null) {
                    drawer.strokeTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && clickListener != null) {
                    clickListener.a();
                }
                return true;
            default:
                return true;
        }
    }
}
