/*
 * Modular arithmetic on 384-bit integers stored as 12 little-endian 32-bit words, built on the
 * Bouncy Castle Nat and Nat384 routines. PRIME_COMPLEMENT_12 serves as the modulus: results are
 * compared against it and corrected by addReduction or subtractReduction, each of which adds a
 * fixed pattern of plus and minus one words with carry. Products and squares are 24 words wide;
 * reduceWideModP folds them back to 12 words and hands its final carry to addCarryReduce.
 * addModOrder and subtractModOrder apply the same overflow-then-correct scheme to 24-word values
 * using ORDER_COMPLEMENT.
 */
package unnamed;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat384;
import java.math.BigInteger;

public class SecP384R1Field {
    private static final long MASK_32 = 4294967295L;
    private static final int NEG_ONE_E = -1;
    private static final int NEG_ONE_F = -1;
    /**
     * Word 0 is least significant. Both tables end in -1, so callers test the top word before
     * running a full comparison.
     */
    static final int[] PRIME_COMPLEMENT_12 = new int[]{-1, 0, 0, -1, -2, -1, -1, -1, -1, -1, -1, -1};
    static final int[] PRIME_COMPLEMENT_24 = new int[]{1, -2, 0, 2, 0, -2, 0, 2, 1, 0, 0, 0, -2, 1, 0, -2, -3, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] ORDER_COMPLEMENT = new int[]{-1, 1, -1, -3, -1, 1, -1, -3, -2, -1, -1, -1, 1, -2, -1, 1, 2};

    public static void addModP(int[] x, int[] y, int[] z) {
        // A carry out of 384 bits, or a sum at or above the modulus, triggers one correction.
        // Testing z[11] == -1 first skips the full comparison whenever the top word is not all
        // ones.
        if (Nat.add(12, x, y, z) != 0 || z[11] == -1 && Nat.gte(12, z, PRIME_COMPLEMENT_12)) {
            addReduction(z);
        }
    }

    public static void addModOrder(int[] x, int[] y, int[] z) {
        // On overflow, or when z is at or above PRIME_COMPLEMENT_24, ORDER_COMPLEMENT is added
        // into the low 17 words. A carry from them ripples upward from word 17, and any carry past
        // word 23 is ignored.
        if (Nat.add(24, x, y, z) != 0 || z[23] == -1 && Nat.gte(24, z, PRIME_COMPLEMENT_24)) {
            if (Nat.addTo(ORDER_COMPLEMENT.length, ORDER_COMPLEMENT, z) != 0) {
                Nat.incAt(24, z, ORDER_COMPLEMENT.length);
            }
        }
    }

    public static void doubleModP(int[] x, int[] z) {
        if (Nat.shiftUpBit(12, x, 0, z) != 0 || z[11] == -1 && Nat.gte(12, z, PRIME_COMPLEMENT_12)) {
            addReduction(z);
        }
    }

    /**
     * Adds 1 at word 0, subtracts 1 at word 1, and adds 1 at words 3 and 4. Carries go through a
     * signed long, whose arithmetic shift turns a borrow into -1. Word 2 changes only when a carry
     * reaches it. Example: x[0] = 0xFFFFFFFF and x[1] = 0 give x[0] = 0 with carry 1, then 0 + 1 -
     * 1 leaves x[1] = 0 with no carry.
     */
    private static void addReduction(int[] x) {
        long x_0 = x[0] & MASK_32;
        x_0 += 1;
        x[0] = (int) x_0;
        x_0 >>= 32;
        x_0 += x[1] & MASK_32;
        x_0 -= 1;
        x[1] = (int) x_0;
        x_0 >>= 32;
        if (x_0 != 0) {
            x_0 += x[2] & MASK_32;
            x[2] = (int) x_0;
            x_0 >>= 32;
        }
        x_0 += x[3] & MASK_32;
        x_0 += 1;
        x[3] = (int) x_0;
        x_0 >>= 32;
        x_0 += MASK_32 & x[4];
        x_0 += 1;
        x[4] = (int) x_0;
        x_0 >>= 32;
        if (x_0 != 0) {
            Nat.incAt(12, x, 5);
        }
    }

    public static int[] fromBigInteger(BigInteger x) {
        int[] z = Nat.fromBigInteger(384, x);

        // One conditional subtraction brings a value at or above the modulus table back below it.
        if (z[11] == -1 && Nat.gte(12, z, PRIME_COMPLEMENT_12)) {
            Nat.subFrom(12, PRIME_COMPLEMENT_12, z);
        }

        return z;
    }

    public static void halveModP(int[] x, int[] z) {
        // An even value halves by a shift. An odd one first has the table added; the table's word
        // 0 is -1, so the sum is even, and the addition's carry c becomes the new top bit.
        if ((x[0] & 1) == 0) {
            Nat.shiftDownBit(12, x, 0, z);
        } else {
            int c = Nat.add(12, x, PRIME_COMPLEMENT_12, z);
            Nat.shiftDownBit(12, z, c);
        }
    }

    public static void multiplyModP(int[] x, int[] y, int[] z) {
        // The full product lands in a 24-word scratch array before being folded to 12 words.
        int[] tt = Nat.create(24);
        Nat384.mul(x, y, tt);
        reduceWideModP(tt, z);
    }

    public static void negateModP(int[] x, int[] z) {
        // Zero maps to zero; any other x gives the table minus x.
        if (Nat.isZero(12, x)) {
            Nat.zero(12, z);
        } else {
            Nat.sub(12, PRIME_COMPLEMENT_12, x, z);
        }
    }

    /**
     * Adds fixed combinations of the upper twelve words into the lower twelve, one column at a
     * time, carrying or borrowing through a signed long. The -1 in t0 reaches words 0, 1, 3 and 4
     * as -1, +1, -1 and -1. The cc++ at the end passes one extra unit to addCarryReduce, whose +c,
     * -c, +c, +c on those same words cancels it.
     */
    public static void reduceWideModP(int[] xx, int[] z) {
        long xx_0 = xx[0] & MASK_32;
        long xx_1 = xx[1] & MASK_32;
        long xx_2 = xx[2] & MASK_32;
        long xx_3 = xx[3] & MASK_32;
        long xx_4 = xx[4] & MASK_32;

        long xx_5 = xx[5] & MASK_32;
        long xx_6 = xx[6] & MASK_32;
        long xx_7 = xx[7] & MASK_32;
        long xx_8 = xx[8] & MASK_32;

        long xx_9 = xx[9] & MASK_32;
        long xx_10 = xx[10] & MASK_32;
        long xx_11 = xx[11] & MASK_32;
        long xx_12 = xx[12] & MASK_32;
        long xx_13 = xx[13] & MASK_32;
        long xx_14 = xx[14] & MASK_32;
        long xx_15 = xx[15] & MASK_32;
        long xx_16 = xx[16] & MASK_32;
        long xx_17 = xx[17] & MASK_32;
        long xx_18 = xx[18] & MASK_32;
        long xx_19 = xx[19] & MASK_32;
        long xx_20 = xx[20] & MASK_32;
        long xx_21 = xx[21] & MASK_32;
        long xx_22 = xx[22] & MASK_32;
        long xx_23 = xx[23] & MASK_32;

        long t0 = xx_12 + xx_20;
        t0 -= 1;
        long t1 = xx_13 + xx_22;
        long t2 = xx_14 + xx_22 + xx_23;
        long t3 = xx_15 + xx_23;
        long t4 = xx_17 + xx_21;
        long t5 = xx_21 - xx_23;
        long t6 = t0 + t5;
        long t7 = xx_22 - xx_23;

        long cc = 0;

        cc += xx_0;
        cc += t6;
        z[0] = (int) cc;
        cc >>= 32;

        cc += xx_1;
        cc += xx_23;
        cc -= t0;
        cc += t1;
        z[1] = (int) cc;
        cc >>= 32;

        cc += xx_2;
        cc -= xx_21;
        cc -= t1;
        cc += t2;
        z[2] = (int) cc;
        cc >>= 32;

        cc += xx_3;
        cc -= t2;
        cc += t3;
        cc += t6;
        z[3] = (int) cc;
        cc >>= 32;

        cc += xx_4;
        cc += xx_16;
        cc += xx_21;
        cc += t1;
        cc -= t3;
        cc += t6;
        z[4] = (int) cc;
        cc >>= 32;

        cc += xx_5;
        cc -= xx_16;
        cc += t1;
        cc += t2;
        cc += t4;
        z[5] = (int) cc;
        cc >>= 32;

        cc += xx_6;
        cc += xx_18;
        cc -= xx_17;
        cc += t2;
        cc += t3;
        z[6] = (int) cc;
        cc >>= 32;

        cc += xx_7;
        cc += xx_16;
        cc += xx_19;
        cc -= xx_18;
        cc += t3;
        z[7] = (int) cc;
        cc >>= 32;

        cc += xx_8;
        cc += xx_16;
        cc += xx_17;
        cc += xx_20;
        cc -= xx_19;
        z[8] = (int) cc;
        cc >>= 32;

        cc += xx_9;
        cc += xx_18;
        cc -= xx_20;
        cc += t4;
        z[9] = (int) cc;
        cc >>= 32;

        cc += xx_10;
        cc += xx_18;
        cc += xx_19;
        cc -= t5;
        cc += t7;
        z[10] = (int) cc;
        cc >>= 32;

        cc += xx_11;
        cc += xx_19;
        cc += xx_20;
        cc -= t7;
        z[11] = (int) cc;
        cc >>= 32;
        cc++;

        addCarryReduce((int) cc, z);
    }

    /**
     * Folds a 32-bit overflow above word 11 back in with addReduction's word pattern, scaled by
     * cc32 read as unsigned. With cc32 of 0, only the final check runs. If the carry from word 5
     * overflows, or the result is still at or above the table, one addReduction finishes the job.
     */
    public static void addCarryReduce(int cc32, int[] z) {
        long cc = 0;
        if (cc32 != 0) {
            long c = cc32 & MASK_32;

            cc += z[0] & MASK_32;
            cc += c;
            z[0] = (int) cc;
            cc >>= 32;

            cc += z[1] & MASK_32;
            cc -= c;
            z[1] = (int) cc;
            cc >>= 32;

            if (cc != 0) {
                cc += z[2] & MASK_32;
                z[2] = (int) cc;
                cc >>= 32;
            }

            cc += z[3] & MASK_32;
            cc += c;
            z[3] = (int) cc;
            cc >>= 32;

            cc += MASK_32 & z[4];
            cc += c;
            z[4] = (int) cc;
            cc >>= 32;
        }

        if ((cc != 0 && Nat.incAt(12, z, 5) != 0) || (z[11] == -1 && Nat.gte(12, z, PRIME_COMPLEMENT_12))) {
            addReduction(z);
        }
    }

    public static void squareModP(int[] x, int[] z) {
        int[] tt = Nat.create(24);
        Nat384.square(x, tt);
        reduceWideModP(tt, z);
    }

    /**
     * Performs count squarings with a reduction after each; count 3 does square-reduce three
     * times. Because of the do-while, a count of 0 or less still squares once.
     */
    public static void squareRepeatedModP(int[] x, int count, int[] z) {
        int[] tt = Nat.create(24);
        Nat384.square(x, tt);
        do {
            reduceWideModP(tt, z);
            if (--count > 0) {
                Nat384.square(z, tt);
            } else {
                return;
            }
        } while (count > 0);
    }

    /**
     * Mirror of addReduction: subtracts 1 at words 0, 3 and 4 and adds 1 at word 1. A final borrow
     * goes to Nat.decAt from word 5.
     */
    private static void subtractReduction(int[] z) {
        long c = z[0] & MASK_32;
        c -= 1;
        z[0] = (int) c;
        c >>= 32;

        c += z[1] & MASK_32;
        c += 1;
        z[1] = (int) c;
        c >>= 32;

        if (c != 0) {
            c += z[2] & MASK_32;
            z[2] = (int) c;
            c >>= 32;
        }

        c += z[3] & MASK_32;
        c -= 1;
        z[3] = (int) c;
        c >>= 32;

        c += MASK_32 & z[4];
        c -= 1;
        z[4] = (int) c;
        c >>= 32;

        if (c != 0) {
            Nat.decAt(12, z, 5);
        }
    }

    public static void subtractModP(int[] x, int[] y, int[] z) {
        // A borrow means x - y wrapped below zero in 384 bits, so subtractReduction is applied
        // once.
        if (Nat.sub(12, x, y, z) != 0) {
            subtractReduction(z);
        }
    }

    public static void subtractModOrder(int[] x, int[] y, int[] z) {
        // On a borrow, ORDER_COMPLEMENT is subtracted from the low 17 words, and any further
        // borrow ripples from word 17.
        if (Nat.sub(24, x, y, z) != 0) {
            if (Nat.subFrom(ORDER_COMPLEMENT.length, ORDER_COMPLEMENT, z) != 0) {
                Nat.decAt(24, z, ORDER_COMPLEMENT.length);
            }
        }
    }

    public static void mulBySmallModP(int[] x, int[] z) {
        // Computes 2x by a one-bit shift, with the same correction as doubleModP.
        if (Nat.shiftUpBit(12, x, 0, z) != 0 || (z[11] == -1 && Nat.gte(12, z, PRIME_COMPLEMENT_12))) {
            addReduction(z);
        }
    }
}
