// Stand-in for the video SDK's unnamed.SdkBase (not in the first commit): the base of its session interfaces.
package unnamed;

public interface SdkBase {
    /** The largest picture the device sends, e.g. "1280_720". */
    String getVideoMaxResolutionTx();

    void setVideoMaxResolutionTx(String resolution);

    /** The sample rate the audio output runs at. */
    int getAudioSampleRate();

    /** The recording source the microphone is opened with. */
    int getAudioSource();

    /** Whether the audio is dumped for debugging. */
    boolean isAudioDumpEnabled();

    void setAudioDumpEnabled(boolean enabled);

    /** The sample rate the audio capture runs at. */
    int getSampleRate();

    /** Whether the device's own echo canceller is used. */
    boolean isHardwareAec();
}
