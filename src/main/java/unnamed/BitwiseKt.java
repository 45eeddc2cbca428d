/*
 * Bitwise and, or, xor and inversion for byte and short values. Each operation runs on the values
 * widened to int and casts the result back, which keeps only the low 8 or 16 bits.
 */
package unnamed;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseKt {

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte andByte(byte byteFrom, byte byteFrom2) {
        // Sign extension does not leak into the result here: for (byte)-1 & 0x0F the int result is
        // 15, which fits in a byte unchanged.
        return (byte) (byteFrom & byteFrom2);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short andShort(short shortFrom, short shortFrom2) {
        return (short) (shortFrom & shortFrom2);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte invByte(byte byteFrom) {
        // Inverting 0x0F gives int -16, whose low byte is 0xF0, so the result is byte -16.
        return (byte) ~byteFrom;
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short invShort(short shortFrom) {
        return (short) ~shortFrom;
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte orByte(byte byteFrom, byte byteFrom2) {
        return (byte) (byteFrom | byteFrom2);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short orShort(short shortFrom, short shortFrom2) {
        return (short) (shortFrom | shortFrom2);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte xorByte(byte byteFrom, byte byteFrom2) {
        return (byte) (byteFrom ^ byteFrom2);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short xorShort(short shortFrom, short shortFrom2) {
        return (short) (shortFrom ^ shortFrom2);
    }
}
