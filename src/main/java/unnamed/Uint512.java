package unnamed;

import org.bouncycastle.math.raw.Nat256;
import org.bouncycastle.math.raw.Nat;

/**
 * x and y hold 16 words each, split into halves at offset 8. zz receives 32 words, with the half
 * at offset 0 holding the low words.
 */
public abstract class Uint512 {

    public static void multiply(int[] x, int[] y, int[] zz) {
        // Low half times low half goes into zz from 0, and high times high goes into zz from 16.
        // The middle term is then built from these products and the half differences.
        Nat256.mul(x, y, zz);
        Nat256.mul(x, 8, y, 8, zz, 16);

        // These carries are accumulated so they can be added back into the top words at the end.
        int c24 = Nat256.addToEachOther(zz, 8, zz, 16);
        int c1 = c24 + Nat256.addTo(zz, 24, zz, 16, Nat256.addTo(zz, 0, zz, 8, 0) + c24);

        int[] t3 = Nat256.create();
        int[] t4 = Nat256.create();

        // Karatsuba: the sign of the middle term depends on the signs of both differences
        boolean negate = Nat256.diff(x, 8, x, 0, t3, 0) != Nat256.diff(y, 8, y, 0, t4, 0);

        int[] tt = Nat256.createExt();
        Nat256.mul(t3, t4, tt);

        // Propagate the accumulated carry into the top words
        Nat.addWordAt(32, c1 + (negate ? Nat.addTo(16, tt, 0, zz, 8) : Nat.subFrom(16, tt, 0, zz, 8)), zz, 24);
    }

    public static void square(int[] x, int[] zz) {
        Nat256.square(x, zz);
        Nat256.square(x, 8, zz, 16);

        int c24 = Nat256.addToEachOther(zz, 8, zz, 16);
        int c1 = c24 + Nat256.addTo(zz, 24, zz, 16, Nat256.addTo(zz, 0, zz, 8, 0) + c24);

        int[] t1 = Nat256.create();

        // The difference is squared, so its sign has no effect and the middle term is always
        // subtracted.
        Nat256.diff(x, 8, x, 0, t1, 0);

        int[] t2 = Nat256.createExt();
        Nat256.square(t1, t2);

        // Propagate the accumulated carry into the top words
        Nat.addWordAt(32, c1 + Nat.subFrom(16, t2, 0, zz, 8), zz, 24);
    }
}
