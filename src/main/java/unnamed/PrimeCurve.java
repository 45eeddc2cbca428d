/*
 * Defines one fixed elliptic curve over a prime field. The constructor sets the modulus PRIME,
 * coefficient a from CurveConstants, b = 5, the group order, cofactor 1 and coordinate system 2.
 * Points are created as PrimePoint and field elements as PrimeFieldElement. A single shared point
 * with null coordinates serves as infinity.
 */
package unnamed;

import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class PrimeCurve extends CurveField.Config {
    public static final BigInteger PRIME = new BigInteger(1,
            Hex.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFE56D"));
    private static final int COORD_JACOBIAN = 2;
    protected PrimePoint infinity;

    public PrimeCurve() {
        super(PRIME);
        this.infinity = new PrimePoint(this, null, null);

        this.coefficientA = this.fromBigInteger(CurveConstants.COEFFICIENT_A);
        this.coefficientB = this.fromBigInteger(BigInteger.valueOf(5));
        this.order = new BigInteger(1, Hex.decode("010000000000000000000000000001DCE8D2EC6184CAF0A971769FB1F7"));
        this.cofactor = BigInteger.valueOf(1);
        // 2 matches COORD_JACOBIAN, the only value supportsCoordinateSystem accepts.
        this.coordinateSystem = 2;
    }

    @Override
    public boolean supportsCoordinateSystem(int coordinateSystem) {
        return coordinateSystem == COORD_JACOBIAN;
    }

    public BigInteger getPrime() {
        return PRIME;
    }

    @Override
    protected CurveField cloneCurve() {
        // All parameters come from the constructor, so a clone is simply a new instance.
        return new PrimeCurve();
    }

    @Override
    protected ECPoint createRawPoint(FieldElement x, FieldElement y, boolean withCompression) {
        return new PrimePoint(this, x, y, withCompression);
    }

    @Override
    protected ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression) {
        return new PrimePoint(this, x, y, zs, withCompression);
    }

    @Override
    public FieldElement fromBigInteger(BigInteger x) {
        return new PrimeFieldElement(x);
    }

    @Override
    public int getFieldSize() {
        // Field size is the bit length of PRIME.
        return PRIME.bitLength();
    }

    @Override
    public ECPoint getInfinity() {
        return this.infinity;
    }

}
