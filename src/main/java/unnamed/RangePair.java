/*
 * Holds either an int range or a long range, depending on which constructor ran; the other pair of
 * fields stays zero. Equality and hashing cover all four fields, so an int pair and a long pair
 * with the same numbers are not equal.
 */
package unnamed;

public class RangePair {
    private int startInt;
    private int endInt;
    private long startLong;
    private long endLong;

    public RangePair(int startInt, int endInt) {
        this.startInt = startInt;
        this.endInt = endInt;
    }

    public RangePair(long startLong, long endLong) {
        this.startLong = startLong;
        this.endLong = endLong;
    }

    public int getEndInt() {
        return this.endInt;
    }

    public long getEndLong() {
        return this.endLong;
    }

    public int getStartInt() {
        return this.startInt;
    }

    public long getStartLong() {
        return this.startLong;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RangePair)) {
            return false;
        }
        RangePair rangePair = (RangePair) obj;
        if (rangePair.endInt == this.endInt && rangePair.startInt == this.startInt && rangePair.endLong == this.endLong && rangePair.startLong == this.startLong) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int ints = this.startInt ^ this.endInt;
        long start = this.startLong;
        long end = this.endLong;
        // Folds each long into 32 bits by XORing its low and high halves, then XORs in the ints;
        // e.g. RangePair(5L, 1L << 32) gives 5 ^ 0 ^ 0 ^ 1 = 4.
        return ints ^ ((int) start) ^ ((int) (start >> 32)) ^ ((int) end) ^ ((int) (end >> 32));
    }
}
