/*
 * Drives the QR scanner as a loop across two threads. The constructor starts the preview and
 * requests a frame. decodeHandler on the worker thread expects DECODE messages with the frame
 * bytes in obj and the width and height in arg1 and arg2. decode runs ZXing and posts
 * DECODE_SUCCEEDED or DECODE_FAILED back to this main-thread handler. A failure requests the next
 * frame, while a success goes to the activity, and the loop waits for RESTART_PREVIEW.
 */
package com.welbefen.kit.internal.qr;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import unnamed.CameraManager;

/**
 * Runs the scan: asks the camera for a frame, decodes it with ZXing on a worker thread, and either
 * hands the result to the scanner screen or asks for the next frame. RESTART_PREVIEW (10007)
 * starts looking again after a result was shown.
 */
public final class CaptureActivityHandler extends Handler {

    static final int RESTART_PREVIEW = 10007;
    private static final int DECODE = 10008;
    private static final int DECODE_SUCCEEDED = 10009;
    private static final int DECODE_FAILED = 10010;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Cleared by quitSynchronously; once false, every main-thread message is ignored, so no new
     * frame is requested.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        // A hint left out when its argument is null lets the reader use its defaults, for example
        // trying every format it supports.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        try {
            // decodeWithState reuses the hints set in the constructor; the reset in finally clears
            // the reader's state after every frame, whether it succeeded or failed.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int[] pixels = source.renderThumbnail();
            Bitmap thumbnail = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // The result and a mutable thumbnail copy travel in an Object array that handleMessage
            // unpacks by index: 0 is the Result, 1 is the Bitmap.
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, thumbnail.copy(Bitmap.Config.ARGB_8888, true)}).sendToTarget();
        } catch (ReaderException e) {
            sendEmptyMessage(DECODE_FAILED);
        } finally {
            reader.reset();
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case RESTART_PREVIEW:
            case DECODE_FAILED:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                Object[] found = (Object[]) message.obj;
                // No frame is requested after a success, so scanning pauses until RESTART_PREVIEW
                // arrives.
                activity.handleDecode((Result) found[0], (Bitmap) found[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the camera and the decoding, waiting for the worker thread to end.
     */
    public void quitSynchronously() {
        // Set first so that messages still queued, or posted by a frame that is being decoded, are
        // dropped by handleMessage.
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms. A late decode message from a frame still running is either
            // removed below or ignored because running is false.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The null token removes every pending message and callback of this handler.
        removeCallbacksAndMessages(null);
    }
}
