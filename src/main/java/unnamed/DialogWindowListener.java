/*
 * Moves a dialog window when WindowObserver reports the keyboard showing or hiding. init must run
 * before the first event so the resting offset is known; otherwise restingY stays 0.
 */
package unnamed;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps a bottom dialog above the soft keyboard: while the keyboard is open the window sits at
 * the bottom, lifted by the keyboard height.
 */
public class DialogWindowListener implements WindowObserver.Listener {

    private final Window window;
    private int restingY;

    public DialogWindowListener(Window window) {
        this.window = window;
    }

    /** Remembers where the window sits without a keyboard. */
    public void init() {
        restingY = window.getAttributes().y;
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (visible) {
            // Keeps the horizontal gravity and forces bottom vertical gravity, so y counts up from
            // the bottom edge. For example, CENTER becomes CENTER_HORIZONTAL|BOTTOM, and with
            // restingY 0 and an 800 px keyboard, y becomes 800.
            params.gravity = (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
            params.y = restingY + height;
        } else {
            params.y = restingY;
        }
        window.setAttributes(params);
    }
}
