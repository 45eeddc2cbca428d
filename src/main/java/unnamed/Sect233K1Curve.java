/*
 * Defines a Koblitz elliptic curve over a binary field of degree 233 with trinomial reduction,
 * middle term 74, coefficients a = 0 and b = 1, and cofactor 4. Points, field elements and scalar
 * multiplication are produced through the factory overrides, so callers get this curve's own point
 * and element types and a Koblitz multiplier.
 */
package unnamed;

import java.math.BigInteger;

public class Sect233K1Curve extends CurveField.AbstractF2m {
    // Coordinate system used by default and the only one supported
    private static final int DEFAULT_COORDS = 6;

    /**
     * Shared point at infinity with no coordinates, returned by getInfinity on each call.
     */
    protected Sect233K1Point infinity = new Sect233K1Point(this, null, null);

    public Sect233K1Curve() {
        super(233, 74, 0, 0);

        this.coefficientA = fromBigInteger(BigInteger.valueOf(0));
        this.coefficientB = fromBigInteger(BigInteger.valueOf(1));
        // The group order is decoded as an unsigned big-endian value from the hex string.
        this.order = new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode("8000000000000000000000000000069D5BB915BCD46EFB1AD5F173ABDF"));
        this.cofactor = BigInteger.valueOf(4);
        this.coord = DEFAULT_COORDS;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Only the default coordinate system is accepted; any other value returns false.
        return coord == DEFAULT_COORDS;
    }

    @Override
    public boolean isKoblitz() {
        return true;
    }

    public int getK1() {
        return 74;
    }

    public int getK2() {
        return 0;
    }

    public int getK3() {
        return 0;
    }

    public int getM() {
        return 233;
    }

    public boolean isTrinomial() {
        return true;
    }

    @Override
    protected CurveField cloneCurve() {
        // A fresh instance, rebuilt by the constructor with the same constants.
        return new Sect233K1Curve();
    }

    @Override
    protected ScalarMultiplier createDefaultMultiplier() {
        return new KoblitzMultiplier();
    }

    @Override
    protected ECPoint createRawPoint(FieldElement x, FieldElement y,
                                 boolean withCompression) {
        return new Sect233K1Point(this, x, y, withCompression);
    }

    @Override
    protected ECPoint createRawPointWithZs(FieldElement x,
                                  FieldElement y, FieldElement[] zs, boolean withCompression) {
        return new Sect233K1Point(this, x, y, zs, withCompression);
    }

    @Override
    public FieldElement fromBigInteger(BigInteger bigInteger) {
        return new Sect233FieldElement(bigInteger);
    }

    @Override
    public int getFieldSize() {
        return 233;
    }

    @Override
    public ECPoint getInfinity() {
        return this.infinity;
    }
}
