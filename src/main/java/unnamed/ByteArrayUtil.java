/*
 * Packs and unpacks 32-bit ints as four little-endian bytes, joins byte arrays of equal length,
 * computes a ceiling base-2 logarithm and a power-of-two test, and prints bytes to standard output
 * with running indices. The methods share no state and work only on their arguments.
 */
package unnamed;

public class ByteArrayUtil {

    // Transfer little-endian 4-byte to int
    public int readIntLittleEndian(byte[] input) {
        // Masking with 0xff stops a negative byte such as -1 from sign-extending into the higher
        // bits; bytes {1, 2, 0, 0} give 1 + 2*256 = 513.
        int output = (input[0] & 0xff) | ((input[1] & 0xff) << 8) | ((input[2] & 0xff) << 16);
        output |= ((input[3] & 0xff) << 24);
        return output;
    }

    public int readIntLittleEndianAt(byte[] input, int position) {
        // Each post-increment moves to the next byte, so position through position+3 must lie
        // inside the array.
        int output = (input[position++] & 0xff) | ((input[position++] & 0xff) << 8) | ((input[position++] & 0xff) << 16);
        output |= ((input[position++] & 0xff) << 24);
        return output;
    }

    public byte[] concatenate(byte[][] input) {
        // The output is sized from the first row times the row count, so every row must be exactly
        // as long as input[0], and an empty outer array fails at input[0].
        byte[] output = new byte[input.length * input[0].length];
        int offset = 0;
        for (int i = 0; i < input.length; i++) {
            System.arraycopy(input[i], 0, output, offset, input[i].length);
            offset += input[i].length;
        }
        return output;
    }

    public int ceilLog2(int input) {
        // For input 5 the loop takes lo from 2 to 4 (h=2), then to 8 (h=3), and returns 3; any
        // input of 2 or less, including 0 and negatives, returns 1.
        int h = 1;
        int lo = 2;
        while (lo < input) {
            lo <<= 1;
            h++;
        }
        return h;
    }

    public byte[] intToLittleEndianBytes(int input) {
        byte[] output = new byte[4];
        output[0] = (byte) (input & 0xFF);
        output[1] = (byte) ((input >> 8) & 0xFF);
        output[2] = (byte) ((input >> 16) & 0xFF);
        output[3] = (byte) ((input >> 24) & 0xFF);
        return output;
    }

    public void printBytes(String message, byte[] input) {
        System.out.println(message);
        int k = 0;
        for (int i = 0; i < input.length; i++) {
            System.out.println(k + ";" + " " + input[i]);
            k++;
        }
    }

    public void printMatrix(String message, byte[][] input) {
        System.out.println(message);
        int k = 0;
        for (int i = 0; i < input.length; i++) {
            // Every row is walked to the first row's length, so no row may be shorter than
            // input[0].
            for (int j = 0; j < input[0].length; j++) {
                System.out.println(k + ";" + " " + input[i][j]);
                k++;
            }
        }
    }

    public boolean isPowerOfTwo(int x) {
        int currentPower;
        // The loop doubles until currentPower reaches or passes x: x=6 stops at 8 and gives false,
        // while any x of 1 or less leaves 1, so only x=1 is true there.
        for (currentPower = 1; currentPower < x; currentPower <<= 1) {
        }
        return x == currentPower;
    }

}
