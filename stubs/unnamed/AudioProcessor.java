// Stand-in for the video SDK's audio processor (unnamed.AudioProcessor; its native media engine is not served): takes the decoded far-end audio, with no engine to hand it to.
package unnamed;

public final class AudioProcessor {
    private static final AudioProcessor INSTANCE = new AudioProcessor();

    private AudioProcessor() {
    }

    public static AudioProcessor getInstance() {
        return INSTANCE;
    }

    public void onPeopleAudio(byte[] data) {
    }

    public void onExtraSourceAudio(byte[] data) {
    }

    public void onPlaybackAudio(byte[] data) {
    }
}
