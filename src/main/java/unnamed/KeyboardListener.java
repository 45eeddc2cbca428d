/*
 * Adapts WindowObserver.Listener to a plain Callback, passing visibility and height through
 * unchanged. The callback must not be null, or every event throws.
 */
package unnamed;

/**
 * Hands keyboard changes seen by a WindowObserver to a callback.
 */
public class KeyboardListener implements WindowObserver.Listener {

    public interface Callback {
        void onKeyboardChanged(boolean keyboardVisible, int keyboardHeight);
    }

    private final Callback callback;

    public KeyboardListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        callback.onKeyboardChanged(visible, height);
    }
}
