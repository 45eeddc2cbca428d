/*
 * ViewPager that can be locked so it neither intercepts nor handles touches, which leaves gestures
 * to its child views.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

	private boolean locked = false;

	public HackyViewPager(Context context) {
		super(context);
	}
	
	 public boolean isLocked() {
         return locked;
     }

     public void toggleLocked() {
         locked = !locked;
     }

public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When unlocked, an IllegalArgumentException from the base interception is caught and
		// treated as no interception; when locked, it always returns false.
		if (!locked)
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		   return false;	
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits on locked, so the base pager never sees the event and cannot start a
        // swipe.
        return !locked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
