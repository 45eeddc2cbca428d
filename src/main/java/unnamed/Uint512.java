package unnamed;

/**
 * x and y hold 16 words each, split into halves at offset 8. zz receives 32 words, with the half
 * at offset 0 holding the low words.
 */
public abstract class Uint512 {

    public static void multiply(int[] x, int[] y, int[] zz) {
        // Low half times low half goes into zz from 0, and high times high goes into zz from 16.
        // The middle term is then built from these products and the half differences.
        BigIntUtil.mul(x, y, zz);
        BigIntUtil.mulAt(x, 8, y, 8, zz, 16);

        // These carries are accumulated so they can be added back into the top words at the end.
        int c24 = BigIntUtil.addToEachOther(zz, 8, zz, 16);
        int c1 = c24 + BigIntUtil.addTo(zz, 24, zz, 16, BigIntUtil.addTo(zz, 0, zz, 8, 0) + c24);

        int[] t3 = BigIntUtil.create();
        int[] t4 = BigIntUtil.create();

        // Karatsuba: the sign of the middle term depends on the signs of both differences
        boolean negate = BigIntUtil.diff(x, 8, x, 0, t3, 0) != BigIntUtil.diff(y, 8, y, 0, t4, 0);

        int[] tt = BigIntUtil.createExt();
        BigIntUtil.mul(t3, t4, tt);

        // Propagate the accumulated carry into the top words
        NatUtil.addWordAt(32, c1 + (negate ? NatUtil.addTo(16, tt, 0, zz, 8) : NatUtil.subFrom(16, tt, 0, zz, 8)), zz, 24);
    }

    public static void square(int[] x, int[] zz) {
        BigIntUtil.square(x, zz);
        BigIntUtil.squareAt(x, 8, zz, 16);

        int c24 = BigIntUtil.addToEachOther(zz, 8, zz, 16);
        int c1 = c24 + BigIntUtil.addTo(zz, 24, zz, 16, BigIntUtil.addTo(zz, 0, zz, 8, 0) + c24);

        int[] t1 = BigIntUtil.create();

        // The difference is squared, so its sign has no effect and the middle term is always
        // subtracted.
        BigIntUtil.diff(x, 8, x, 0, t1, 0);

        int[] t2 = BigIntUtil.createExt();
        BigIntUtil.square(t1, t2);

        // Propagate the accumulated carry into the top words
        NatUtil.addWordAt(32, c1 + NatUtil.subFrom(16, t2, 0, zz, 8), zz, 24);
    }
}
