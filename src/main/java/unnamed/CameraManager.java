/*
 * A process-wide camera holder for the scanner: init makes the single instance and get returns it
 * (null before init). Use runs openDriver, startPreview, repeated requestPreviewFrame, then
 * stopPreview and closeDriver. Each requested frame comes back as a Handler message and is cropped
 * with getFramingRect into a zxing luminance source; barcodeMode switches the crop from a square
 * to a strip.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The camera of the code scanner: shows its preview on the scanner's surface and hands single
 * preview frames to the decoder, cut to the framing square (QR codes) or the wide strip (bar codes).
 */
public class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private boolean barcodeMode;

    public static void init(Context context) {
        // Later calls keep the first instance.
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, which becomes an IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // The surface is attached only when the camera is first opened; a later call with
            // another holder keeps the first one.
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release, so the previewing flag is false again for a
            // camera opened later.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first means a frame requested earlier is not
            // delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void setBarcodeMode(boolean barcodeMode) {
        this.barcodeMode = barcodeMode;
    }

    public boolean isBarcodeMode() {
        return barcodeMode;
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's bytes as obj
     * and its width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: the callback fires for a single frame and is then removed, so the decoder
            // must ask again for each next frame; with no preview running nothing is requested.
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            });
        }
    }

    /**
     * The part of the frame inside the frame the scanner shows: a centred square, or a strip a
     * third as high for bar codes.
     */
    public Rect getFramingRect(int width, int height) {
        // Example: a 1280x720 frame gives side 540 and left 370; the square has top 90 and ends at
        // 910,630, while in bar code mode the height is 180, top 270, ending at 910,450.
        int side = Math.min(width, height) * 3 / 4;
        int frameHeight = barcodeMode ? side / 3 : side;
        int left = (width - side) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + side, top + frameHeight);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect(width, height);
        // The crop is in frame pixels; the final false means the image is not flipped
        // horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
