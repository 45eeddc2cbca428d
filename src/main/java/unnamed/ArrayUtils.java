/*
 * Grows and fills primitive and object arrays whose used length is tracked by the caller, as a
 * growable list without a wrapper object. Each append or insert either writes into spare capacity
 * of the given array or copies into a larger array sized by newCapacity. It returns whichever
 * array now holds the data, so callers must keep the returned reference and then increment their
 * own size.
 */
package unnamed;

import java.lang.reflect.Array;

final class ArrayUtils {
    /**
     * Static helpers only; the private constructor prevents instantiation.
     */
    private ArrayUtils() {
    }

    /**
     * Writes val at slot curSize, copying the curSize live elements into a new array first when
     * cur is full; e.g. curSize 8 with length 8 grows to 16. curSize must not exceed cur.length.
     */
    public static int[] appendInt(int[] cur, int curSize, int val) {
        if (curSize + 1 > cur.length) {
            int[] n = new int[newCapacity(curSize)];
            System.arraycopy(cur, 0, n, 0, curSize);
            cur = n;
        }

        cur[curSize] = val;
        return cur;
    }

    public static long[] appendLong(long[] cur, int curSize, long val) {
        if (curSize + 1 > cur.length) {
            long[] n = new long[newCapacity(curSize)];
            System.arraycopy(cur, 0, n, 0, curSize);
            cur = n;
        }

        cur[curSize] = val;
        return cur;
    }

    public static <T> T[] appendObject(T[] cur, int curSize, T val) {
        if (curSize + 1 > cur.length) {
            // The new array uses cur's runtime component type, so a String[] grows into a String[]
            // and the cast back to T[] holds for the caller.
            Object[] n = (Object[]) Array.newInstance(cur.getClass().getComponentType(), newCapacity(curSize));
            System.arraycopy(cur, 0, n, 0, curSize);
            cur = (T[]) n;
        }

        cur[curSize] = val;
        return cur;
    }

    public static boolean[] appendBoolean(boolean[] cur, int curSize, boolean val) {
        if (curSize + 1 > cur.length) {
            boolean[] n = new boolean[newCapacity(curSize)];
            System.arraycopy(cur, 0, n, 0, curSize);
            cur = n;
        }

        cur[curSize] = val;
        return cur;
    }

    /**
     * Shifts elements index..currentSize-1 right by one and puts element at index; index must lie
     * in 0..currentSize. With spare room the shift is in place; otherwise prefix, element and tail
     * go into a new array, e.g. size 4, length 4, index 1 gives 8 slots holding old[0], element,
     * old[1..3].
     */
    public static int[] insertInt(int[] array, int currentSize, int index, int element) {
        int[] nue;
        if (currentSize + 1 <= array.length) {
            // arraycopy copes with overlapping source and destination as if through a temporary
            // copy.
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            nue = array;
        } else {
            nue = new int[newCapacity(currentSize)];
            System.arraycopy(array, 0, nue, 0, index);
            nue[index] = element;
            System.arraycopy(array, index, nue, index + 1, array.length - index);
        }

        return nue;
    }

    public static long[] insertLong(long[] array, int currentSize, int index, long element) {
        long[] nue;
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            nue = array;
        } else {
            nue = new long[newCapacity(currentSize)];
            System.arraycopy(array, 0, nue, 0, index);
            nue[index] = element;
            System.arraycopy(array, index, nue, index + 1, array.length - index);
        }

        return nue;
    }

    public static <T> T[] insertObject(T[] array, int currentSize, int index, T element) {
        Object[] nue;
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            nue = (Object[]) array;
        } else {
            nue = (Object[]) Array.newInstance(array.getClass().getComponentType(), newCapacity(currentSize));
            System.arraycopy(array, 0, nue, 0, index);
            nue[index] = element;
            System.arraycopy(array, index, nue, index + 1, array.length - index);
        }

        return (T[]) nue;
    }

    public static boolean[] insertBoolean(boolean[] array, int currentSize, int index, boolean element) {
        boolean[] nue;
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            nue = array;
        } else {
            nue = new boolean[newCapacity(currentSize)];
            System.arraycopy(array, 0, nue, 0, index);
            nue[index] = element;
            System.arraycopy(array, index, nue, index + 1, array.length - index);
        }

        return nue;
    }

    // Growth policy: at least 8 slots, otherwise double the current size
    public static int newCapacity(int currentSize) {
        // Example: sizes 0 to 4 all give 8; size 5 gives 10, size 16 gives 32.
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
