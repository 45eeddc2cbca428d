// Stand-in for the video SDK's vulture.module.call.nativemedia.NativeDataSourceManager (its native media library is not served): no call produces audio here, so no source has data; mixing is done in Java.
package vulture.module.call.nativemedia;

public final class NativeDataSourceManager {

    private NativeDataSourceManager() {
    }

    /** Fills the buffer with the source's audio; there is none without native media. */
    public static boolean getAudioData(String sourceId, int sourceKey, byte[] buffer, int length, int sampleRate) {
        return false;
    }

    /** Hands played audio back to the echo canceller; there is none without native media. */
    public static void putLoopbackData(String sourceId, byte[] data, int length, int sampleRate, long triggerTime) {
    }

    /** Mixes 16-bit little-endian PCM from {@code add} into {@code target}, clipping. */
    public static void mixAudioBuffer(byte[] target, byte[] add, int length) {
        for (int i = 0; i + 1 < length && i + 1 < add.length; i += 2) {
            int a = (short) ((target[i] & 0xff) | (target[i + 1] << 8));
            int b = (short) ((add[i] & 0xff) | (add[i + 1] << 8));
            int sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, a + b));
            target[i] = (byte) sum;
            target[i + 1] = (byte) (sum >> 8);
        }
    }
}
