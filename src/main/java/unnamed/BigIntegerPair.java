package unnamed;

import java.math.BigInteger;

/**
 * No setters, so both values are fixed once constructed; nulls are not rejected.
 */
public class BigIntegerPair {
    private BigInteger x;
    private BigInteger y;

    public BigIntegerPair(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    // The accessors return the constructor arguments in reverse order.
    public BigInteger getFirst() {
        return this.y;
    }

    public BigInteger getSecond() {
        return this.x;
    }
}
