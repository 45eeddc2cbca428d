// Stand-in for the video SDK's com.valvirex.util.Booleans (its binary is not served): booleans carried as ints in messages.
package com.valvirex.util;

public final class Booleans {
    private Booleans() {
    }

    public static boolean i2b(int value) {
        return value != 0;
    }

    public static int b2i(boolean value) {
        return value ? 1 : 0;
    }
}
