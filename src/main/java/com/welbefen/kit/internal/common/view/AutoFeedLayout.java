/*
 * Lays children out left to right in rows, starting a new row when a child would cross the right
 * padding. onMeasure measures each child without limits and records its top-left corner in childXs
 * and childYs. It then sets this view's height from the rows. onLayout places children at the
 * stored points, so it depends on a prior measure pass over the same children. Spacing and padding
 * come from this view's own styleable attributes, not from the View padding.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.kit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此控件是可以在线性顺序中定位子项目的布局，如果空间不足，则延续到下一行。
 */
public class AutoFeedLayout extends ViewGroup {
    /**
     * Padding values read from the AutoLineFeedLayout attributes; onMeasure uses these instead of
     * the View's own padding.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    /**
     * Without attributes, the spacings stay at 10 and every padding at 0.
     */
    public AutoFeedLayout(Context context) {
        super(context);
        childXs = new ArrayList<Integer>();
        childYs = new ArrayList<Integer>();
    }


    public AutoFeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public AutoFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Each attribute present in XML overrides its default, and dimensions are truncated to whole
     * pixels.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AutoLineFeedLayout);
        int count = array.getIndexCount();
        int index = 0;
        for (int i = 0; i < count; i++) {
            index = array.getIndex(i);
            if (index == R.styleable.AutoLineFeedLayout_horizontalSpacing) {
                horizontalSpacing = (int) array.getDimension(index, 0f);
            } else if (index == R.styleable.AutoLineFeedLayout_verticalSpacing) {
                verticalSpacing = (int) array.getDimension(index, 0f);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingBottom) {
                paddingBottom = (int) array.getDimension(index, 0f);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingLeft) {
                paddingLeft = (int) array.getDimension(index, 0f);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingRight) {
                paddingRight = (int) array.getDimension(index, 0f);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingTop) {
                paddingTop = (int) array.getDimension(index, 0f);
            }
        }

        childXs = new ArrayList<Integer>();
        childYs = new ArrayList<Integer>();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getWidth();
        int count = getChildCount();


        View child = null;
        // Coordinates come from the last onMeasure, where child i uses entry i.
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            //先将子view进行摆放,并且将右下坐标设置为摆左上放坐标+测量的宽高(左上坐标的计算在onMeasure方法中)
            child.layout(childXs.get(i),childYs.get(i), childXs.get(i) + width,childYs.get(i) + height);
        }

    }




    private List<Integer> childXs;
    private List<Integer> childYs;
    /**
     * onMeasure计算每个子view的左上坐标和布局总高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int selfWidth = measureSize(widthMeasureSpec);

        // 记录一下自己摆左上放坐标 循环的时候用左边位置的距离和顶部位置的距离来定位下一个子view的摆放 这里左边位置距离默认为paddingLeft
        int cuLeft = paddingLeft;
        int cuTop = paddingTop + 0;
        int rowHeight = 0;

        childXs.clear();
        childYs.clear();
        View view = null;
        //布局需要选一个方向，我这是按从上到下从左到右的
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            // Measured with UNSPECIFIED specs, so each child takes its preferred size and is never
            // shrunk to fit the row.
            view.measure(0,0);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            //当子控件的右边坐标（只要一个宽度） > 自身宽度 - paddingRight
            //如果不大于 是不决定这一行是否要换行的 继续添加 大于才换行
            if (cuLeft + childWidth > selfWidth - paddingRight && cuLeft > paddingLeft) {
                cuLeft = paddingLeft; //左边从头的左边开始
                // The next row starts below by the height of the previous row's tallest child,
                // plus the spacing.
                cuTop = cuTop + rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            childXs.add(cuLeft);
            childYs.add(cuTop);
            cuLeft = cuLeft + childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        //计算布局总高度
        View lastChild = getChildAt(childCount - 1);
        //最后一行最高的view的高度
        int trulyCuTop = lastChild != null ? rowHeight : 0;
        // Height is the last row's top plus its tallest child plus the bottom padding; with no
        // children it is paddingTop plus paddingBottom.
        int selfHeight = cuTop + trulyCuTop + paddingBottom;
        setMeasuredDimension(measureSize(widthMeasureSpec),  selfHeight);
    }


    /**
     * EXACTLY and AT_MOST use the given size; UNSPECIFIED falls back to 400 px.
     */
    private int measureSize(int measureSpec) {
        int result = 400;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    /**
     * 水平子视图之间固定的间距
     */
    private int horizontalSpacing = 10;

    /**
     * 子视图之间的固定垂直间距
     */
    private int verticalSpacing = 10;
}
