/*
 * Yields longs from first toward last by step and stops once a value equals last. A range whose
 * direction disagrees with the sign of step is empty from the start.
 */
package unnamed;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {

    private final long end;
    private boolean hasMore;
    private long next;
    private final long step;

    public LongRangeIterator(long first, long last, long step) {
        boolean nonEmpty = true;
        this.step = step;
        this.end = last;
        // Empty when step > 0 and first > last, or when step <= 0 and first < last; for example
        // first 5, last 1, step 1 gives no values.
        if (step <= 0 ? first < last : first > last) {
            nonEmpty = false;
        }
        this.hasMore = nonEmpty;
        this.next = !nonEmpty ? this.end : first;
    }

    public final long getStep() {
        return this.step;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Reaching end returns it once and clears hasMore; a further call throws. For example 1..3
        // with step 1 yields 1, 2, 3.
        if (value == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}
