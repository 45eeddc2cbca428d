/*
 * Tests whether a span starts or ends at a given position; text that is not Spanned always gives
 * false.
 */
package unnamed;

import android.text.Spanned;

public abstract class SpanUtils {
	private SpanUtils() {
	}

	public static boolean isSpanEndAt(int position, CharSequence cs, Object span) {
		return ((cs instanceof Spanned) && ((Spanned) cs).getSpanEnd(span) == position);
	}

	public static boolean isSpanStartAt(int position, CharSequence cs, Object span) {
		return ((cs instanceof Spanned) && ((Spanned) cs).getSpanStart(span) == position);
	}
}
