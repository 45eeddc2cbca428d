/*
 * Draggable floating ball. On construction it inflates layout_floating, registers itself with
 * MiniProgramsBallHelper under its app id, and reads the system touch slop. Drags move the window
 * by writing into the layout params passed in through setParams and calling updateViewLayout, so
 * setParams must run before touches arrive. On lift, movement within the touch slop counts as a
 * tap and calls the ClickListener; a larger movement animates the ball toward the nearer screen
 * side with a bounce.
 */
package com.welbefen.kit.internal.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class MiniProgramsBallView extends FrameLayout {

	/**
	 * Touch-down position inside the view, used to keep the grabbed point under the finger while
	 * dragging.
	 */
	private float downX;
	private float downY;
	/**
	 * Touch-down screen position, compared at ACTION_UP against the touch slop.
	 */
	private float rawDownX;
	private float rawDownY;

	private int touchSlop;

	private ImageView iconView;
	private ClickListener clickListener;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private float rawX;
	private float rawY;
	private ValueAnimator animator;

	public interface ClickListener {
		void onClick();
	}

	public MiniProgramsBallView(@NonNull Context context, int index, String appId) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.layout_floating, this);
		iconView = (ImageView) findViewById(R.id.float_id);
		MiniProgramsBallHelper.getInstance().putFloatView(appId, this);
		touchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
	}

	public void setParams(WindowManager.LayoutParams lp) {
		layoutParams = lp;
	}

	public void setFloatingIcon(String icon) {
		ImageLoader.getInstance().displayImage(icon, iconView, MXKit.getInstance().getAppIconImageOptions());
	}

	public void setFloatOnClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getFloatOrder(String appId) {
		return MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
	}

	public View getFloatView(String appId) {
		return MiniProgramsBallHelper.getInstance().getFloatView(appId);
	}

	/**
	 * Set only at ACTION_UP; DOWN events and small MOVE events return the value left by the
	 * previous gesture.
	 */
	private boolean moved = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int totalDeltaX = (int) event.getRawX();
		int totalDeltaY = (int) event.getRawY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			rawDownX = event.getRawX();
			rawDownY = event.getRawY();
			cancelAnimator();
			break;
		case MotionEvent.ACTION_MOVE:
			float offX = event.getX();
			float offY = event.getY();
			// 当用户手指按下后，触屏偏移量3px以上，则认为发生了拖动
			if (Math.abs(downX - offX) > 3 || Math.abs(downY - offY) > 3) {
				// Window origin is the finger's screen position minus the grab offset: with the
				// finger at raw x 500, holding the ball 30px from its left edge, x becomes 470.
				layoutParams.x = (int) (totalDeltaX - downX);
				layoutParams.y = (int) (totalDeltaY - downY);
				windowManager.updateViewLayout(this, layoutParams);
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			rawX = event.getRawX();
			rawY = event.getRawY();
			// The tap test uses screen distance against touchSlop, independent of the 3px drag
			// threshold above.
			moved = (Math.abs(rawX - rawDownX) > touchSlop) || (Math.abs(rawY - rawDownY) > touchSlop);
			if (!moved) {
				if (clickListener != null) {
					clickListener.onClick();
				}
				return false;
			} else {
				animatorEvent();
			}
			break;
		}
		return moved;
	}

	// 松手后贴靠到屏幕较近的一侧
	private void animatorEvent() {
		int startX = layoutParams.x;
		int targetX;
		// Checks whether the ball's centre is past mid-screen. With screen width 1080 and ball
		// width 120, startX 600 gives 1320 > 1080, so the target is 1080 - 120 + 100 = 1060;
		// startX 300 gives 720, so the target is 10.
		if ((2 * startX + getWidth()) > WindowUtils.getScreenWidth(getContext().getApplicationContext())) {
			targetX = WindowUtils.getScreenWidth(getContext().getApplicationContext()) - getWidth() + 100;
		} else {
			targetX = 10;
		}
		animator = ObjectAnimator.ofInt(startX, targetX);
		animator.addUpdateListener(animation -> {
			layoutParams.x = (int) animation.getAnimatedValue();
			// Skipping detached views avoids calling updateViewLayout on a removed ball, which
			// WindowManager rejects with an exception.
			if (isAttachedToWindow()) {
				windowManager.updateViewLayout(this, layoutParams);
			}
		});
		startBounceAnimation();
	}

	/**
	 * Called on touch down so a running snap animation does not fight the new drag.
	 */
	private void cancelAnimator() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}

	private void startBounceAnimation() {
		animator.setInterpolator(new BounceInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// This also runs when the animator is cancelled, so the field is nulled either way
				// and a later cancelAnimator skips it.
				animator.removeAllUpdateListeners();
				animator.removeAllListeners();
				animator = null;
			}
		});
		animator.setDuration(2000).start();
	}

}
