/*
 * Plays mono 16-bit PCM through an AudioTrack from a dedicated thread that, every 20 ms frame,
 * pulls audio from native data sources, mixes it and writes it out. A people source forms the base
 * frame; content and extra sources are mixed into it when they return data, and people and extra
 * frames are also copied to AudioProcessor on a pool thread. When loopback ids are set, each mixed
 * frame is also pushed back to native code, stamped with the time it should be heard. Callers must
 * call configure before startPlay, and call configure again after stopPlay, which releases the
 * track.
 */
package unnamed;

import android.log.L;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioPlayer {

    private static final String TAG = "AudioPlay";

    /**
     * Created by configure and read by the playback thread without locking; stopPlay joins that
     * thread before releasing and nulling it.
     */
    private AudioTrack audioTrack;
    private Thread trackingThread;
    /**
     * Gate for the playback loop: startPlay sets it to start exactly one thread, and stopPlay
     * clears it so the loop ends after its current frame.
     */
    private AtomicBoolean isTracking;
    private volatile boolean mute = false;
    /**
     * Source ids are volatile because setters run on other threads; the loop rereads them every
     * frame, so a change takes effect on the next 20 ms frame, and null disables that source.
     */
    private volatile String peopleSourceId = null;
    private volatile String contentSourceId = null;
    private volatile String loopbackSourceId = null;
    private volatile String extraLoopbackSourceId = null;
    private volatile String extraSourceId = null;
    /**
     * Stays at -1 until set, which keeps the extra source off because the loop reads it only when
     * the key is above 2.
     */
    private volatile int extraSourceKey = -1;
    private volatile String contentLoopbackSourceId = null;

    public AudioPlayer() {
        isTracking = new AtomicBoolean(false);
    }

    /**
     * Runs on AsyncTask's pool so analysis never delays the playback thread.
     */
    private void feedPeople(byte[] data) {
        AudioProcessor.getInstance().onPeopleAudio(data);
    }

    private void feedExtra(byte[] data) {
        AudioProcessor.getInstance().onExtraSourceAudio(data);
    }

    /**
     * Returns without starting anything if configure has not produced a track or if a playback
     * thread is already running.
     */
    public void startPlay() {
        if (audioTrack == null) {
            L.w(TAG, "startPlay: audioTracker is null");
            return;
        }

        L.i(TAG, "startPlay: sampleRate: " + audioTrack.getSampleRate());

        // The compare-and-set lets only one caller start the thread, even when two calls race.
        if (!isTracking.compareAndSet(false, true)) {
            L.w(TAG, "startPlay: isAudioTracking value is not expected");
            return;
        }

        trackingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Urgent audio priority lowers the risk of underruns while the loop feeds the
                // track.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                L.i(TAG, "startPlay: tracking thread enter, id: " + trackingThread.getId());

                try {
                    audioTrack.play();//tracker开始播放
                } catch (Exception e) {
                    L.w(TAG, "startPlay: audioTracker play failed, message is " + e.getMessage());
                    return;
                }

                // Bytes in 20 ms of mono 16-bit audio: at 48000 Hz, 48000 * 2 * 20 / 1000 = 1920
                // bytes.
                int size = (audioTrack.getSampleRate() * 2 * 20) / 1000;
                byte[] peopleData = new byte[size];
                byte[] contentData = new byte[size];
                byte[] extraData = new byte[size];
                // Never written, so it stays all zeros and serves as the silent frame while muted.
                byte[] muteData = new byte[size];

                // Counts bytes written to the track, not samples; the loopback blocks compare it
                // with the playback head to find how much is still queued.
                long totalAudioSampleCount = 0;
                while (isTracking.get()) {
                    if (peopleSourceId != null) {
                        // The people source is read with key 0 and the content source with key 2;
                        // the extra source uses extraSourceKey.
                        if (!NativeDataSourceManager.getAudioData(peopleSourceId,
                                0, peopleData, peopleData.length,
                                audioTrack.getSampleRate())) {
                            L.w(TAG, "DataSourceManager.getAudioData failed, sourceId: " + peopleSourceId);
                            //if get data from people source failed,
                            //just sleep 5ms to let arrival source data, and padding data with 0
                            SystemClock.sleep(5L);
                            Arrays.fill(peopleData, (byte) 0);
                        } else {
                            // The frame buffers are reused on the next pass, so the pool task gets
                            // its own copy, taken before content or extra audio is mixed in.
                            final byte[] peopleCopy = peopleData.clone();
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> feedPeople(peopleCopy));
                        }
                    } else {
                        //null source, padding data with 0
                        Arrays.fill(peopleData, (byte) 0);
                    }

                    if (contentSourceId != null) {
                        if (NativeDataSourceManager.getAudioData(contentSourceId,
                                2, contentData, contentData.length,
                                audioTrack.getSampleRate())) {
                            // Mixes in place into peopleData, which then holds the frame that is
                            // played and looped back.
                            NativeDataSourceManager.mixAudioBuffer(peopleData, contentData, peopleData.length);
                        }
                    }

                    // The extra frame is sent to AudioProcessor unmixed and is then also added to
                    // the played frame.
                    if (extraSourceId != null && extraSourceKey > 2) {
                        if (NativeDataSourceManager.getAudioData(extraSourceId, extraSourceKey,
                                extraData, extraData.length, audioTrack.getSampleRate())) {
                            final byte[] extraCopy = extraData.clone();
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> feedExtra(extraCopy));
                            NativeDataSourceManager.mixAudioBuffer(peopleData, extraData, peopleData.length);
                        }
                    }

                    // Only the main loopback logs at warning level; the content and extra loopback
                    // blocks below repeat the same timing with error-level logs.
                    if (loopbackSourceId != null) {
                        //bytes written so far minus bytes played by the tracker (2 bytes per sample)
                        long unPlayedLength = totalAudioSampleCount
                                - audioTrack.getPlaybackHeadPosition() * 2;

                        if (unPlayedLength < 0) {
                            //if unPlayedLength < 0, meaning totalAudioSampleCount miss-counted
                            L.w(TAG, "AudioPlay something wrong, sourceId: " + peopleSourceId
                                + ", totalCount = " + totalAudioSampleCount + ", remainData = "
                                + unPlayedLength);
                            // Subtracting the negative gap raises the byte count to what the track
                            // reports as played, so later frames compute their delay from a
                            // corrected base.
                            totalAudioSampleCount -= unPlayedLength;
                            //no need sleep, just correct current totalAudioSampleCount
                            unPlayedLength = 0;
                        }

                        // Turns queued bytes into 100 ns units (1000 * 10000 per second): 1920
                        // queued bytes at 48000 Hz give 1920 * 10000000 / 96000 = 200000 units, or
                        // 20 ms.
                        long unPlayedLengthNs = unPlayedLength * 1000 * 10000
                                / (audioTrack.getSampleRate() * 2);
                        // nanoTime / 100 uses the same 100 ns units, so the trigger time is now
                        // plus the time before this frame is heard.
                        long triggerTime = System.nanoTime() / 100 + unPlayedLengthNs;

                        // Sends the same frame as the track plays, so a muted track loops back
                        // silence.
                        NativeDataSourceManager.putLoopbackData(loopbackSourceId, mute ? muteData : peopleData,
                                peopleData.length, audioTrack.getSampleRate(), triggerTime);
                    }

                    // Same timing as the main loopback, for the content loopback id.
                    if (contentLoopbackSourceId != null) {
                        //bytes written so far minus bytes played by the tracker (2 bytes per sample)
                        long unPlayedLength = totalAudioSampleCount
                                - audioTrack.getPlaybackHeadPosition() * 2;

                        if (unPlayedLength < 0) {
                            //if unPlayedLength < 0, meaning totalAudioSampleCount miss-counted
                            L.e(TAG, "AudioPlay something wrong, sourceId: " + peopleSourceId
                                + ", totalCount = " + totalAudioSampleCount + ", remainData = "
                                + unPlayedLength);
                            totalAudioSampleCount -= unPlayedLength;
                            //no need sleep, just correct current totalAudioSampleCount
                            unPlayedLength = 0;
                        }

                        long unPlayedLengthNs =
                                (unPlayedLength * 1000 * 10000) / (audioTrack.getSampleRate() * 2);
                        long triggerTime = (System.nanoTime() / 100) + unPlayedLengthNs;

                        NativeDataSourceManager.putLoopbackData(contentLoopbackSourceId, mute ? muteData : peopleData,
                                peopleData.length, audioTrack.getSampleRate(), triggerTime);
                    }


                    // Same timing again for the extra loopback id; all three blocks run against
                    // the same byte count before this frame is written.
                    if (extraLoopbackSourceId != null) {
                        //bytes written so far minus bytes played by the tracker (2 bytes per sample)
                        long unPlayedLength = totalAudioSampleCount
                                - audioTrack.getPlaybackHeadPosition() * 2;

                        if (unPlayedLength < 0) {
                            //if unPlayedLength < 0, meaning totalAudioSampleCount miss-counted
                            L.e(TAG, "AudioPlay something wrong, sourceId: " + extraSourceId
                                + ", totalCount = " + totalAudioSampleCount + ", remainData = "
                                + unPlayedLength);
                            totalAudioSampleCount -= unPlayedLength;
                            //no need sleep, just correct current totalAudioSampleCount
                            unPlayedLength = 0;
                        }

                        long unPlayedLengthNs =
                                (unPlayedLength * 1000 * 10000) / (audioTrack.getSampleRate() * 2);
                        long triggerTime = (System.nanoTime() / 100) + unPlayedLengthNs;

                        NativeDataSourceManager.putLoopbackData(extraLoopbackSourceId, mute ? muteData : peopleData,
                                peopleData.length, audioTrack.getSampleRate(), triggerTime);
                    }

                    // AudioProcessor gets the mixed frame even while muted, because the mute
                    // choice is made only at the write.
                    AudioProcessor.getInstance().onPlaybackAudio(peopleData);
                    // A blocking stream-mode write, so it paces the loop at about one frame per 20
                    // ms.
                    int result = audioTrack.write(mute ? muteData : peopleData, 0, peopleData.length);
                    // A short or negative result sleeps 5 ms so a failing track does not spin the
                    // loop.
                    if (result != peopleData.length) {
                        L.i(TAG, "startPlay: Tracker Thread error with result=" + result);
                        SystemClock.sleep(5L);
                    }

                    // Negative error codes are left out, so the byte count tracks only data the
                    // track accepted.
                    if (result >= 0) totalAudioSampleCount += result;
                }

                // The track is stopped on this thread after the last write; stopPlay waits for
                // this before it releases the track.
                try {
                    audioTrack.stop();
                } catch (Exception e) {
                    L.w(TAG, "startPlay: audioTracker stop failed, message is " + e.getMessage());
                }
                L.i(TAG, "startPlay: audio tracking thread exit");
            }
        }, "Audio Tracker");

        trackingThread.start();
    }

    /**
     * Keys of 2 or below leave the extra source off even when an id is set.
     */
    public void setExtraSourceKey(int key) {
        L.i(TAG, "setExtraSourceKey: source key from " + extraSourceKey + " to " + key);
        extraSourceKey = key;
    }

    /**
     * Builds a new track each time; on failure it is only logged and audioTrack keeps its earlier
     * value, which may be null.
     */
    public void configure(int streamType, int sampleRate) {
        L.i(TAG, "AudioPlay config input: streamType=" + streamType
                + ", sampleRate=" + sampleRate);
        // The minimum buffer for mono 16-bit at this rate becomes the track's buffer size, which
        // keeps the queue, and so the loopback delay, short.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioTrack = new AudioTrack(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(streamType)
                            .build(),
                    new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    minBufferSize,
                    AudioTrack.MODE_STREAM,
                    0);
            L.i(TAG, "AudioPlay config success: minBufferSize = " + minBufferSize
                    + ", sampleRate = " + audioTrack.getSampleRate());
        } catch (Exception e) {
            L.w(TAG, "AudioPlay construct: create audio tracker failed, message is " + e.getMessage());
        }
    }

    public void setMute(Boolean mute) {
        L.i(TAG, "setMute: change mute from " + this.mute + " to " + mute);
        this.mute = mute;
    }

    public void setPeopleSourceId(String audioId) {
        L.i(TAG, "setPeopleSourceId: source id from " + peopleSourceId + " to " + audioId);
        peopleSourceId = audioId;
    }

    /**
     * Resets mute first, so the next session starts unmuted even if no track exists.
     */
    public void stopPlay() {
        L.i(TAG, "stopPlay: stop play");

        mute = false;
        if (audioTrack == null) {
            L.i(TAG, "stopPlay: stop play failed, audioTracker is null");
            return;
        }

        // Clearing the flag ends the loop; join then waits until the thread has stopped the track.
        isTracking.set(false);
        if (trackingThread != null) {
            try {
                // After an interrupt the thread may still be running, but the reference is dropped
                // anyway.
                trackingThread.join();
            } catch (InterruptedException e) {
                L.w(TAG, "stopPlay: audioTrackingThread join failed, message is " + e.getMessage());
            } finally {
                trackingThread = null;
            }
        }

        if (audioTrack != null) {
            try {
                // Releasing only after the join means release never runs while the loop is writing
                // to the track.
                audioTrack.release();
            } catch (Exception e) {
                L.w(TAG, "startPlay: audioTracker release failed, message is " + e.getMessage());
            } finally {
                audioTrack = null;
            }
        }
    }

    public void setContentSourceId(String audioId) {
        L.i(TAG, "setContentSourceId: source id from " + contentSourceId + " to " + audioId);
        contentSourceId = audioId;
    }

    /**
     * The three loopback ids are independent; any that are non-null get every frame.
     */
    public void setLoopbackSourceId(String id) {
        L.i(TAG, "setLoopbackSourceId: source id from " + loopbackSourceId + " to " + id);
        loopbackSourceId = id;
    }

    public void setExtraSourceId(String id) {
        L.i(TAG, "setExtraSourceId: source id from " + extraSourceId + " to " + id);
        extraSourceId = id;
    }

    public void setExtraLoopbackSourceId(String id) {
        L.i(TAG, "setExtraLoopbackId: source id from " + extraLoopbackSourceId + " to " + id);
        extraLoopbackSourceId = id;
    }

    public void setContentLoopbackSourceId(String id) {
        L.i(TAG, "setContentLoopbackId: source id from " + contentLoopbackSourceId + " to " + id);
        contentLoopbackSourceId = id;
    }
}
