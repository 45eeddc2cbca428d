// Stand-in for the photoedit library (cn.jarlen, not served by any registry): a picture on which finger strokes paint the mosaic layer.
package cn.jarlen.photoedit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawMosaicView extends View {
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    /** The picture with the strokes painted so far, at the picture's own size. */
    private Bitmap result;
    private Canvas resultCanvas;
    private float lastX;
    private float lastY;

    public DrawMosaicView(Context context) {
        super(context);
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    {
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeWidth(30);
    }

    /** The picture to paint on, read from a file path. */
    public void setMosaicBackgroundResource(String path) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            return;
        }
        result = picture.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        invalidate();
    }

    /** The layer the strokes reveal, the same size as the picture. */
    public void setMosaicResource(Bitmap mosaic) {
        brush.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setMosaicBrushWidth(int width) {
        brush.setStrokeWidth(width);
    }

    /** The picture with the painted strokes; null before a picture is set. */
    public Bitmap getMosaicBitmap() {
        return result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (result == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / result.getWidth(), (float) getHeight() / result.getHeight());
        float w = result.getWidth() * scale;
        float h = result.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(result, null, imageRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (result == null || brush.getShader() == null || imageRect.width() <= 0) {
            return false;
        }
        float scale = result.getWidth() / imageRect.width();
        float x = (event.getX() - imageRect.left) * scale;
        float y = (event.getY() - imageRect.top) * scale;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        resultCanvas.drawLine(lastX, lastY, x, y, brush);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
