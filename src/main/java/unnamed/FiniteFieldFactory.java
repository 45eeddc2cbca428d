package unnamed;

import java.math.BigInteger;

/**
 * Prebuilt Galois field implementations, shared through static fields.
 */
public abstract class FiniteFieldFactory {

    /**
     * Prebuilt field over the two-element field.
     */
    static final FiniteField GF2 = new PrimeField(BigInteger.valueOf(2L));

    /**
     * Prebuilt field for characteristic 3.
     */
    static final FiniteField GF3 = new PrimeField(BigInteger.valueOf(3L));

    /**
     * Constructs a binary Galois field over an irreducible polynomial given by its
     * exponents without the leading term. The first exponent must be 0 (the constant term).
     * @param polynomialExponents the polynomial as a set of exponents, monotonically
     * increasing.
     * @return a new field
     */
    public static FiniteField createBinaryField(int[] polynomialExponents) {
        // An empty exponent array fails here with an index exception before any check.
        if (polynomialExponents[0] != 0) {
            throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
        }

        for (int i = 1; i < polynomialExponents.length; ++i) {
            // Strictly increasing: a repeated exponent such as {0, 1, 1} is rejected.
            if (polynomialExponents[i] <= polynomialExponents[i - 1])
                throw new IllegalArgumentException("Polynomial exponents must be montonically increasing");
        }

        return new BinaryField(
                GF2,
                new BinaryPolynomial(polynomialExponents)
        );
    }

    /**
     * Construct a prime Galois field, with the characteristic provided.
     * The shared instances are returned for characteristic 2 and 3.
     * @param characteristic the field's characteristic
     * @return the field
     */
    public static FiniteField createPrimeField(BigInteger characteristic) {
        int len = characteristic.bitLength();
        // The sign check comes first because bitLength ignores sign, e.g. -5 has bitLength 3;
        // bitLength below 2 means 0 or 1.
        if (characteristic.signum() <= 0 || len < 2) {
            throw new IllegalArgumentException("'characteristic' must be >= 2");
        }

        // Only 2 and 3 have bitLength 2, so these get the shared instances instead of new fields.
        if (len < 3) {
            int iChar = characteristic.intValue();
            if (iChar == 2) {
                return GF2;
            }
            else if (iChar == 3) {
                return GF3;
            }
        }
        return new PrimeField(characteristic);
    }
}
