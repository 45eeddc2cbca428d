/*
 * Places children left to right and starts a new row when the next child would pass the right
 * padding. onMeasure counts the wrapped rows and stores the shared row height in lineHeight, and
 * onLayout reuses that stored value. Layout therefore depends on a measure pass having run first,
 * and every row has the same height.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

  public FlowLayout(Context context) {
    super(context);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Written in onMeasure and read in onLayout, where each wrap advances yPos by it; it is 0 when
   * no child is visible.
   */
  private int lineHeight;

  /**
   * Carries per-child spacing in pixels; width and height are passed as 0 because children are
   * measured against the row width, not their params.
   */
  public static class FlowLayoutParams extends ViewGroup.LayoutParams {
    public final int horizontalSpacing;
    public final int verticalSpacing;

    public FlowLayoutParams( int horizontalSpacing, int verticalSpacing) {
      super(0, 0);
      this.horizontalSpacing = horizontalSpacing;
      this.verticalSpacing = verticalSpacing;
    }
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof FlowLayoutParams;
  }

  /**
   * Every generated params object uses 1-pixel spacing and ignores the given params or XML
   * attributes. checkLayoutParams rejects any other type, so the casts in onLayout and onMeasure
   * hold.
   */
  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new FlowLayoutParams(1, 1);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new FlowLayoutParams(1, 1);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(1, 1);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int count = getChildCount();
    final int width = r - l;
    int xPos = getPaddingLeft();
    int yPos = getPaddingTop();

    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
        // Same wrap test as onMeasure, with the right edge at width minus the right padding;
        // children are top-aligned within their row.
        if (xPos + childWidth > width - getPaddingRight()) {
          xPos = getPaddingLeft();
          yPos += lineHeight;
        }
        child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);
        // Spacing follows every child, including the last one on a row, so it counts toward the
        // next wrap test.
        xPos += childWidth + lp.horizontalSpacing;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int maxChildHeight = 0;

    final int count = getChildCount();
    int xPos = getPaddingLeft();
    int yPos = getPaddingTop();
    int rows = 0;

    int childHeightMeasureSpec;
    // Under AT_MOST, each child gets the height left inside the padding as its cap; otherwise its
    // height is unconstrained.
    if (mode == MeasureSpec.AT_MOST) {
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST);
    } else {
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST), childHeightMeasureSpec);
        final int childWidth = child.getMeasuredWidth();
        // Row height is the tallest child plus its vertical spacing, and all rows share it.
        maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        // With sizeWidth 300, zero padding, spacing 1 and widths 100, 100, 120, xPos goes
        // 0→101→202. Then 202+120 exceeds 300, so rows becomes 1 and the third child starts a new
        // row. Children are measured no wider than sizeWidth, so the first child never wraps.
        if (xPos + childWidth > getPaddingLeft() + sizeWidth) {
          xPos = getPaddingLeft();
          rows++;
        }
        xPos += childWidth + lp.horizontalSpacing;
      }
    }

    lineHeight = maxChildHeight;
    // rows counts wraps, so there are rows+1 rows. With rows 1 and lineHeight 40, the content
    // height below is paddingTop + 80, without bottom padding.
    yPos = getPaddingTop() + rows * maxChildHeight;

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height;

    // UNSPECIFIED uses the content height, AT_MOST caps it at the spec height minus vertical
    // padding, and EXACTLY uses that reduced height. Width always takes the full spec size.
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      height = yPos + maxChildHeight;
    } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
      height = yPos + maxChildHeight;
      if (height > sizeHeight) {
        height = sizeHeight;
      }
    } else {
      height = sizeHeight;
    }

    setMeasuredDimension(width, height);
  }
}
