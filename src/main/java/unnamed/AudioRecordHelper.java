/*
 * Wraps one MediaRecorder at a time: a start first stops and releases any running recording,
 * builds a new timestamped file path, then sets source, format, encoder, limits and output before
 * prepare and start. If any step throws, the recorder is released and recordPath is cleared, which
 * is how callers see a failed start. stopRecord ends and releases the recorder but keeps
 * recordPath, so the file can still be found after stopping.
 */
package unnamed;

import android.media.MediaRecorder;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

/**
 * Records the microphone into a new file under a folder: AMR for the "amr" format, otherwise AAC
 * in an MPEG-4 file named with the format as its extension (m4a when none is given). A limited
 * recording stops by itself after limitedTime seconds or maxFileSize bytes (0: no limit).
 */
public class AudioRecordHelper {

    private MediaRecorder recorder;
    private String recordPath;

    public void start(String format, String parentPath) {
        startWithLimit(format, parentPath, 0, 0);
    }

    public void startWithLimit(String format, String parentPath, int limitedTime, int maxFileSize) {
        // Stopping first means two starts in a row never leave an earlier recorder holding the
        // microphone.
        stopRecord();
        boolean amr = "amr".equalsIgnoreCase(format);
        // Examples: "AMR" gives AMR encoding and the extension "amr"; null or "" gives "m4a";
        // "mp3" gives an MPEG-4 AAC file named with ".mp3".
        String extension = format == null || format.isEmpty() ? "m4a" : format.toLowerCase();
        new File(parentPath).mkdirs();
        // The millisecond timestamp keeps file names apart, as in record_<millis>.m4a.
        recordPath = new File(parentPath, "record_" + System.currentTimeMillis() + "." + extension).getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(amr ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(amr ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC);
            if (limitedTime > 0) {
                // Seconds become milliseconds: 60 gives 60000.
                recorder.setMaxDuration(limitedTime * 1000);
            }
            if (maxFileSize > 0) {
                recorder.setMaxFileSize(maxFileSize);
            }
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            // Released here so a failed start leaves no recorder behind, and stopRecord then has
            // nothing to stop.
            recorder.release();
            recorder = null;
            recordPath = null;
        }
    }

    /** The file of the last recording started, or null when it could not start. */
    public String getRecordPath() {
        return recordPath;
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            MXLog.e("mx_app_warning", e);
        }
        // Release runs even when stop threw, so the recorder is always freed.
        recorder.release();
        recorder = null;
    }
}
