/*
 * Freehand drawing view. Each touch sequence builds a Path from the finger positions, and every
 * stroke is drawn with one red, round-jointed stroke paint on a transparent background. Finished
 * strokes are kept in a list. onDraw replays that list and then the stroke in progress after each
 * invalidate issued by onTouchEvent.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DrawBoard extends View{

    private Paint paint;
    /**
     * Completed strokes, in the order they were drawn. currentPath is the stroke being drawn, and
     * after ACTION_UP it is also the last entry of this list.
     */
    private List<Path> paths;
    private Path currentPath;

    public DrawBoard(Context context) {
        this(context,null);
    }

    public DrawBoard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DrawBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
    private void initialize(){
        setBackgroundColor(Color.TRANSPARENT);
        paths=new ArrayList<>();

        paint = new Paint();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);  //创建画笔
        paint.setStrokeJoin(Paint.Join.ROUND);//设置画笔结合处为圆角
        paint.setStrokeCap(Paint.Cap.ROUND);//定义画笔的形状样式为圆形
        // No stroke width is set, so the paint keeps the default width of zero, which Android
        // draws as a one-pixel hairline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);//设置画笔颜色

    }
    public void clear() {
       paths.clear();
    }
    @Override
    public void onDraw(Canvas canvas) {
        // 根据路径Path和画笔Paint绘画
        for(int i=0;i<paths.size();i++){
            canvas.drawPath(paths.get(i), paint);
        }
        if(currentPath!=null)
            canvas.drawPath(currentPath, paint);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {//判断事件
            case MotionEvent.ACTION_DOWN: //按下时，创建一个Path对象，调用moveTo()将这个点设置为线段的起点
                currentPath=new Path();
                currentPath.moveTo(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE: //移动时，调用lineTo()将路径添加到线段上
                currentPath.lineTo(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP: // 抬起时，将Path对象保存
                paths.add(currentPath);
                break;
        }
        invalidate();
        // Returning true claims the gesture at ACTION_DOWN. That is what makes the view receive
        // the MOVE and UP events that extend the path and then save it.
        return  true;
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }
}
