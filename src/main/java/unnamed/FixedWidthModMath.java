/*
 * Modular arithmetic on values held as seven 32-bit int words, least significant word first, kept
 * below MODULUS. Wider 14-word values are handled against WIDE_MODULUS. Each operation writes into
 * a caller-supplied array and ends with at most one correction step: subtractP after a carry out
 * of the top word or when the result is still at least MODULUS, and addP after a borrow. Products
 * and squares are built at 14 words with Nat224 and folded back to seven words by reduce.
 */
package unnamed;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat224;
import java.math.BigInteger;

public class FixedWidthModMath {

	/**
	 * The top word is all ones, so any seven-word value at or above MODULUS also has word 6 equal
	 * to -1; each range check tests that word before calling the slower gte, and the wide checks
	 * test word 13 the same way.
	 */
	static final int[] MODULUS = {
            1, 0, 0, -1, -1, -1, -1
    };
	static final int[] WIDE_MODULUS = {
            1, 0, 0, -2, -1, -1, 0, 2,
            0, 0, -2, -1, -1, -1
    };

	private static final int[] WIDE_MODULUS_COMPLEMENT = {
            -1, -1, -1, 1, 0, 0, -1, -3,
            -1, -1, 1
    };
	private static final long WORD_MASK = 0xffffffffL;
	private static final int MODULUS_TOP_WORD = -1;
	private static final int WIDE_MODULUS_TOP_WORD = -1;

	public static void add(int[] x, int[] y, int[] z) {
		if (Nat224.add(x, y, z) != 0
				|| ((z[6] == -1) && (Nat224.gte(z, MODULUS)))) {
			subtractP(z);
		}
	}

	public static void addWide(int[] xx, int[] yy, int[] zz) {
		if (Nat.add(14, xx, yy, zz) != 0
				|| ((zz[13] == -1) && (Nat.gte(14, zz, WIDE_MODULUS)))) {
			if (Nat.addTo(WIDE_MODULUS_COMPLEMENT.length, WIDE_MODULUS_COMPLEMENT, zz) != 0) {
				Nat.incAt(14, zz, WIDE_MODULUS_COMPLEMENT.length);
			}
		}
	}

	public static void doubleValue(int[] x, int[] z) {
		if (Nat.shiftUpBit(7, x, 0, z) != 0
				|| ((z[6] == -1) && (Nat224.gte(z, MODULUS)))) {
			subtractP(z);
		}
	}

	public static int[] fromBigInteger(BigInteger value) {
		int[] z = Nat224.fromBigInteger(value);
		if ((z[6] == -1) && (Nat224.gte(z, MODULUS))) {
			Nat224.subFrom(MODULUS, z);
		}
		return z;
	}

	public static void halve(int[] x, int[] z) {
		// An even x halves exactly with a one-bit right shift. An odd x first has MODULUS added,
		// whose word 0 is 1, which makes the sum even. The carry out of that add comes back in as
		// the new top bit.
		if ((x[0] & 0x1) == 0) {
			Nat.shiftDownBit(7, x, 0, z);
		} else {
			Nat.shiftDownBit(7, z, Nat224.add(x, MODULUS, z));
		}
	}

	public static void invert(int[] x, int[] z) {
		if (Nat224.isZero(x)) {
			Nat224.zero(z);
		} else {
			Nat224.sub(MODULUS, x, z);
		}
	}

	public static void multiply(int[] x, int[] y, int[] z) {
		int[] tt = Nat224.createExt();
		Nat224.mul(x, y, tt);
		reduce(tt, z);
	}

	public static void negateWide(int[] xx, int[] yy, int[] zz) {
		if (Nat.sub(14, xx, yy, zz) != 0) {
			if (Nat.subFrom(WIDE_MODULUS_COMPLEMENT.length, WIDE_MODULUS_COMPLEMENT, zz) != 0) {
				Nat.decAt(14, zz, WIDE_MODULUS_COMPLEMENT.length);
			}
		}
	}

	// Reduces a 14-word value into 7 words modulo MODULUS
	public static void reduce(int[] xx, int[] z) {
		long xx10 = xx[10] & 0xffffffffL;
		long xx11 = xx[11] & 0xffffffffL;
		long xx12 = xx[12] & 0xffffffffL;
		long xx13 = xx[13] & 0xffffffffL;

		// t0, t1 and t2 are each subtracted at words 0 to 2 and added back at words 3 to 5. The -1
		// inside t0 cancels the +1 on the final carry, which is likewise subtracted at word 0 and
		// added at word 3.
		long t0 = (xx[7] & 0xffffffffL) + xx11 - 1L;
		long t1 = (xx[8] & 0xffffffffL) + xx12;
		long t2 = (xx[9] & 0xffffffffL) + xx13;

		// cc is a signed accumulator: cc >> 32 is an arithmetic shift, so it passes a borrow on as
		// a negative amount and a carry as a positive one.
		long cc = (xx[0] & 0xffffffffL) - t0 + 0L;
		long z0 = cc & 0xffffffffL;
		cc = (cc >> 32) + ((xx[1] & 0xffffffffL) - t1);
		z[1] = (int) cc;
		cc = (cc >> 32) + ((xx[2] & 0xffffffffL) - t2);
		z[2] = (int) cc;
		cc = (cc >> 32) + ((xx[3] & 0xffffffffL) + t0 - xx10);
		long z3 = cc & 0xffffffffL;
		cc = (cc >> 32) + ((xx[4] & 0xffffffffL) + t1 - xx11);
		z[4] = (int) cc;
		cc = (cc >> 32) + ((xx[5] & 0xffffffffL) + t2 - xx12);
		z[5] = (int) cc;
		cc = (cc >> 32) + ((xx[6] & 0xffffffffL) + xx10 - xx13);
		z[6] = (int) cc;
		cc = (cc >> 32) + 1L;

		// The carry left above word 6 is folded back in as +1 at word 3 and -1 at word 0, the same
		// pairing that subtractP uses.
		z3 += cc;

		z0 -= cc;
		z[0] = (int) z0;
		cc = z0 >> 32;
		if (cc != 0L) {
			cc += (z[1] & 0xffffffffL);
			z[1] = (int) cc;
			cc = (cc >> 32) + (z[2] & 0xffffffffL);
			z[2] = (int) cc;
			z3 += cc >> 32;
		}
		z[3] = (int) z3;

		// A carry past word 3 continues upward from word 4. If that carry runs past word 6, or the
		// value is still at least MODULUS, one subtractP finishes the reduction.
		if (((z3 >> 32 != 0L) && (Nat.incAt(7, z, 4) != 0))
				|| ((z[6] == -1) && (Nat224.gte(z, MODULUS)))) {
			subtractP(z);
		}
	}

	// Folds a single overflow word back into the 7-word value
	public static void reduceWord(int x, int[] z) {
		long cc;
		if (x != 0) {
			long xx = x & 0xffffffffL;
			cc = (z[0] & 0xffffffffL) - xx + 0L;
			z[0] = (int) cc;
			cc >>= 32;
			if (cc != 0L) {
				cc += (z[1] & 0xffffffffL);
				z[1] = (int) cc;
				cc = (cc >> 32) + (z[2] & 0xffffffffL);
				z[2] = (int) cc;
				cc >>= 32;
			}
			cc += (z[3] & 0xffffffffL) + xx;
			z[3] = (int) cc;
			cc >>= 32;
		} else {
			cc = 0L;
		}
		if (((cc != 0L) && (Nat.incAt(7, z, 4) != 0))
				|| ((z[6] == -1) && (Nat224.gte(z, MODULUS)))) {
			subtractP(z);
		}
	}

	public static void square(int[] x, int[] z) {
		if (Nat.inc(7, x, z) != 0
				|| ((z[6] == -1) && (Nat224.gte(z, MODULUS)))) {
			subtractP(z);
		}
	}

	public static void squareReduced(int[] x, int[] z) {
		int[] tt = Nat224.createExt();
		Nat224.square(x, tt);
		reduce(tt, z);
	}

	public static void squareRepeated(int[] x, int n, int[] z) {
		int[] tt = Nat224.createExt();
		Nat224.square(x, tt);
		// The counter is checked only after a reduce, so n = 3 squares three times, and any n of 1
		// or less still squares once.
		while (true) {
			reduce(tt, z);
			if (--n <= 0) {
				return;
			}
			Nat224.square(z, tt);
		}
	}

	public static void subtract(int[] x, int[] y, int[] z) {
		// A borrow means the result wrapped past zero, and addP adds MODULUS back once.
		if (Nat224.sub(x, y, z) != 0) {
			addP(z);
		}
	}

	public static void subtractWide(int[] x, int[] y, int[] zz) {
		if (Nat224.mulAddTo(x, y, zz) != 0
				|| ((zz[13] == -1) && (Nat.gte(14, zz, WIDE_MODULUS)))) {
			if (Nat.addTo(WIDE_MODULUS_COMPLEMENT.length, WIDE_MODULUS_COMPLEMENT, zz) != 0) {
				Nat.incAt(14, zz, WIDE_MODULUS_COMPLEMENT.length);
			}
		}
	}

	private static void addP(int[] z) {
		long cc = (z[0] & 0xffffffffL) + 1L;
		z[0] = (int) cc;
		cc >>= 32;
		if (cc != 0L) {
			cc += (z[1] & 0xffffffffL);
			z[1] = (int) cc;
			cc = (cc >> 32) + (z[2] & 0xffffffffL);
			z[2] = (int) cc;
			cc >>= 32;
		}
		cc += (z[3] & 0xffffffffL) - 1L;
		z[3] = (int) cc;
		if (cc >> 32 != 0L) {
			Nat.decAt(7, z, 4);
		}
	}

	/**
	 * Adds -1 at word 0 and +1 at word 3, carrying through words 1 and 2 and then past word 3 with
	 * Nat.incAt.
	 */
	private static void subtractP(int[] z) {
		long cc = (z[0] & 0xffffffffL) - 1L;
		z[0] = (int) cc;
		cc >>= 32;
		if (cc != 0L) {
			cc += (z[1] & 0xffffffffL);
			z[1] = (int) cc;
			cc = (cc >> 32) + (z[2] & 0xffffffffL);
			z[2] = (int) cc;
			cc >>= 32;
		}
		cc += (z[3] & 0xffffffffL) + 1L;
		z[3] = (int) cc;
		if (cc >> 32 != 0L) {
			Nat.incAt(7, z, 4);
		}
	}
}
