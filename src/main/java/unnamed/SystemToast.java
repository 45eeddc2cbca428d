/*
 * Adapts the platform Toast to ToastApi. Each instance wraps one Toast created up front with empty
 * text and short duration. Setters forward to it and return this for chaining, and show and cancel
 * act on it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements ToastApi {
    private Toast toast;
    private Context context;

    public SystemToast(Context context) {
        this.context = context;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static ToastApi makeText(Context context, String text, long duration) {
        return new SystemToast(context).setText(text).setDuration(duration);
    }

    @Override
    public ToastApi setGravity(int gravity, int offsetX, int offsetY) {
        toast.setGravity(gravity, offsetX, offsetY);
        return this;
    }

    @Override
    public ToastApi setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public void showText(String text, long duration) {
        // Builds and shows a separate toast, so this instance's own toast, text and settings stay
        // as they were.
        new SystemToast(context).setText(text).setDuration(duration).show();
    }

    @Override
    public void cancel() {
        if (null != toast) {
            toast.cancel();
        }
    }

    @Override
    public ToastApi setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        // Narrowed to int, as the platform Toast takes LENGTH_SHORT or LENGTH_LONG.
        toast.setDuration((int) duration);
        return this;
    }

    @Override
    public ToastApi setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        if (null != toast) {
            toast.show();
        }
    }
}
