/*
 * Holds two BigInteger values set once at construction and read back through getFirst and
 * getSecond; no shown method changes them.
 */
package unnamed;

import java.math.BigInteger;

public class BigIntegerPair {
    private BigInteger x;
    private BigInteger y;

    public BigIntegerPair(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public BigInteger getFirst() {
        return this.x;
    }

    public BigInteger getSecond() {
        return this.y;
    }
}
