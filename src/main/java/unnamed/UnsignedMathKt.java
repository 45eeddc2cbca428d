/*
 * Integer and long division and remainder that read both operands as unsigned bit patterns,
 * forwarding to the JDK's Integer and Long helpers. Example: dividing -1 by 2 treats -1 as
 * 4294967295, giving 2147483647.
 */
package unnamed;

public final class UnsignedMathKt {

	@kotlin.SinceKotlin(version = "1.3")
	@kotlin.ExperimentalUnsignedTypes
	@kotlin.internal.InlineOnly
	private static final int divideUnsignedInt(int dividend, int divisor) {
		// A divisor of zero throws ArithmeticException.
		return Integer.divideUnsigned(dividend, divisor);
	}

	@kotlin.SinceKotlin(version = "1.3")
	@kotlin.ExperimentalUnsignedTypes
	@kotlin.internal.InlineOnly
	private static final long divideUnsignedLong(long dividend, long divisor) {
		return Long.divideUnsigned(dividend, divisor);
	}

	@kotlin.SinceKotlin(version = "1.3")
	@kotlin.ExperimentalUnsignedTypes
	@kotlin.internal.InlineOnly
	private static final int remainderUnsignedInt(int dividend, int divisor) {
		return Integer.remainderUnsigned(dividend, divisor);
	}

	@kotlin.SinceKotlin(version = "1.3")
	@kotlin.ExperimentalUnsignedTypes
	@kotlin.internal.InlineOnly
	private static final long remainderUnsignedLong(long dividend, long divisor) {
		// Example: remainderUnsigned(-1, 10) treats -1 as 18446744073709551615 and gives 5.
		return Long.remainderUnsigned(dividend, divisor);
	}
}
