/*
 * start() records the wall-clock start time. stop(), only when the recorder was set to AMR_NB and
 * has an output path, writes the AMR file header and then one byte per whole 20 ms that passed.
 * For other formats, or with no path, no file is written.
 */
package com.welbefen.client;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the device's microphone, for the test host (registered in robolectric.properties):
 * Robolectric's MediaRecorder writes no file. This one writes, at stop(), an AMR-NB recording (the
 * format of voice messages) to the file the code names: silence, one no-data frame per 20 ms
 * between start() and stop() (on the wall clock, as the code times its recordings).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    /**
     * Wall-clock milliseconds at the last start(), which stop() subtracts from the current time.
     */
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB || getOutputPath() == null) {
            return;
        }
        // Elapsed time divided by 20 ms and cut down to an int: 1000 ms gives 50 frames, 59 ms
        // gives 2, and anything under 20 ms gives none, leaving a file that holds only the header.
        byte[] frames = new byte[(int) ((System.currentTimeMillis() - started) / 20)];
        // A no-data frame consists only of its one-byte header, so every frame here takes exactly
        // one byte.
        Arrays.fill(frames, (byte) 0x7C); // frame type 15, no data
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // "#!AMR\n" is the magic that opens a single-channel AMR-NB file in the AMR storage
            // format; it is written as ASCII.
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            out.write(frames);
        } catch (IOException e) {
            // The IOException is rethrown unchecked because the overridden stop() can't declare
            // it.
            throw new IllegalStateException(e);
        }
    }
}
