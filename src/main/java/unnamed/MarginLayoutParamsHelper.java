/*
 * Version-guarded wrappers around MarginLayoutParams for relative margins and layout direction.
 * From API 17 (JELLY_BEAN_MR1) on, each call goes to the platform method. Below that, start and
 * end map to the left and right margins, direction reads as 0, isMarginRelative reports false, and
 * direction setters do nothing.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup.MarginLayoutParams;

public final class MarginLayoutParamsHelper
{
	private MarginLayoutParamsHelper() {}

	public static int getLayoutDirectionCompat(final MarginLayoutParams params)
	{
		int layoutDirection;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutDirection = params.getLayoutDirection();
		}
		else {
			layoutDirection = 0;
		}
		// Any direction other than 0 or 1 is mapped to 0, so an input of 2 returns 0.
		int n = layoutDirection;
		if (layoutDirection != 0) {
			n = layoutDirection;
			if (layoutDirection != 1) {
				n = 0;
			}
		}
		return n;
	}

	public static int getMarginEndCompat(final MarginLayoutParams marginLayoutParams) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return marginLayoutParams.getMarginEnd();
		}
		// Before API 17, end is treated as the right margin.
		return marginLayoutParams.rightMargin;
	}

	public static int getMarginStartCompat(final MarginLayoutParams marginLayoutParams) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return marginLayoutParams.getMarginStart();
		}
		return marginLayoutParams.leftMargin;
	}

	public static boolean isMarginRelativeCompat(final MarginLayoutParams marginLayoutParams) {
		// The && short-circuits, so isMarginRelative is never called on older versions.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && marginLayoutParams.isMarginRelative();
	}

	public static void resolveLayoutDirectionCompat(final MarginLayoutParams params, final int layoutDirection)
	{
		// On older versions layout direction cannot be resolved, so the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			params.resolveLayoutDirection(layoutDirection);
		}
	}

	public static void setLayoutDirectionCompat(final MarginLayoutParams marginLayoutParams, final int layoutDirection) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			marginLayoutParams.setLayoutDirection(layoutDirection);
		}
	}

	public static void setMarginEndCompat(final MarginLayoutParams marginLayoutParams, final int n) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			marginLayoutParams.setMarginEnd(n);
		}
		else {
			marginLayoutParams.rightMargin = n;
		}
	}

	public static void setMarginStartCompat(final MarginLayoutParams marginLayoutParams, final int n) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			marginLayoutParams.setMarginStart(n);
		}
		else {
			marginLayoutParams.leftMargin = n;
		}
	}
}
