package unnamed;

public final class UnsignedMathKt {

	@kotlin.i0(version = "1.3")
	@kotlin.i
	@kotlin.internal.f
	private static final int divideUnsignedInt(int dividend, int divisor) {
		// Each of these private helpers passes its arguments unchanged to the matching UnsignedOps
		// method.
		return UnsignedOps.divideInt(dividend, divisor);
	}

	@kotlin.i0(version = "1.3")
	@kotlin.i
	@kotlin.internal.f
	private static final long divideUnsignedLong(long dividend, long divisor) {
		return UnsignedOps.divideLong(dividend, divisor);
	}

	@kotlin.i0(version = "1.3")
	@kotlin.i
	@kotlin.internal.f
	private static final int remainderUnsignedInt(int dividend, int divisor) {
		return UnsignedOps.remainderInt(dividend, divisor);
	}

	@kotlin.i0(version = "1.3")
	@kotlin.i
	@kotlin.internal.f
	private static final long remainderUnsignedLong(long dividend, long divisor) {
		return UnsignedOps.remainderLong(dividend, divisor);
	}
}
