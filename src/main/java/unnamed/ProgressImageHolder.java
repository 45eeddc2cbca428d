/*
 * Mutable holder pairing a progress bar and an image view with a visibility flag and a progress
 * value, so both views and their state travel together. Each setter only stores its argument:
 * nothing here pushes visible or progress into the views, so whoever reads the holder must apply
 * them.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class ProgressImageHolder {
    private ProgressBar progressBar;
    private boolean visible;
    /**
     * Kept as given with no range check, so any int value is stored.
     */
    private int progress;
    private ImageView imageView;

    public ProgressImageHolder(ProgressBar progressBar,ImageView imageView, boolean visible, int progress) {
        this.progressBar = progressBar;
        this.visible = visible;
        this.progress = progress;
        this.imageView  =imageView;
    }

    public int getProgress() {
        return progress;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
