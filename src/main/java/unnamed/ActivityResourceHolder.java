/*
 * Listens to global layout passes of the activity's decor view and reports only changes in the
 * keyboard's state, so repeated layouts with the keyboard unchanged notify no one. The three
 * optional listeners from the builder are told in a fixed order. Watching begins as soon as
 * build() returns; start, resume, stop and release only add or remove the one layout listener, and
 * a flag makes repeated calls do nothing more.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches whether the soft keyboard of an activity is shown: the keyboard is taken to be up when
 * the window's visible part is more than a sixth shorter than its root view. The listener is told
 * of each change until stop() or release().
 */
public class ActivityResourceHolder {

    private final View root;
    private final NoteLoadListener.Callback callback;
    private final NoteLoadListener.OnKeyboardChangeListener keyboardChangeListener;
    private final NoteLoadListener.Listener listener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The last reported state; it starts false, so a first layout with the keyboard already down
     * reports nothing.
     */
    private boolean shown;
    /**
     * Whether layoutListener is registered right now.
     */
    private boolean watching;

    private ActivityResourceHolder(Builder builder) {
        root = builder.activity.getWindow().getDecorView();
        callback = builder.callback;
        keyboardChangeListener = builder.keyboardChangeListener;
        listener = builder.listener;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // height > 0 skips passes before the root has a size. With a root 1920 px tall,
                // visible 1100 px hides 820 > 320, so the keyboard counts as shown; visible 1800
                // px hides 120, which counts as hidden.
                boolean nowShown = height > 0 && height - visible.height() > height / 6;
                if (nowShown != shown) {
                    shown = nowShown;
                    notifyListeners(nowShown);
                }
            }
        };
        // Watching begins when the holder is built, so callers need not call start first.
        start();
    }

    private void notifyListeners(boolean show) {
        if (callback != null) {
            // Listeners are told in this order: callback, keyboard listener, load listener; each
            // may be null and is then skipped.
            callback.onVisibilityChanged(show);
        }
        if (keyboardChangeListener != null) {
            keyboardChangeListener.onKeyboardChanged(show);
        }
        if (listener != null) {
            listener.onLoadChanged(show);
        }
    }

    /** Watches again after stop(). */
    public void start() {
        if (!watching) {
            // The watching flag keeps the same listener from being registered twice.
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            watching = true;
        }
    }

    /** The same as start(), for the screens that call it on resume. */
    public void resume() {
        start();
    }

    public void stop() {
        if (watching) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            watching = false;
        }
    }

    public void release() {
        // Only stops watching; start may still be called afterwards.
        stop();
    }

    /**
     * Builds the watcher. Its set-up steps (withDefaults, configure, prepare, ...) all keep the one
     * default way of watching and are there for the callers that name them.
     */
    public static class Builder {

        private final Activity activity;
        private NoteLoadListener.Callback callback;
        private NoteLoadListener.OnKeyboardChangeListener keyboardChangeListener;
        private NoteLoadListener.Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDefaults() {
            return this;
        }

        public Builder withDefaultOptions() {
            return this;
        }

        public Builder applyDefaults() {
            return this;
        }

        public Builder configure() {
            return this;
        }

        public Builder prepare() {
            return this;
        }

        public Builder observeKeyboard() {
            return this;
        }

        public Builder withDetector() {
            return this;
        }

        /**
         * The two setListener overloads are chosen by argument type, so a bare null argument won't
         * compile without a cast.
         */
        public Builder setListener(NoteLoadListener.Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setListener(NoteLoadListener.Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnKeyboardChangeListener(NoteLoadListener.OnKeyboardChangeListener listener) {
            this.keyboardChangeListener = listener;
            return this;
        }

        public ActivityResourceHolder build() {
            return new ActivityResourceHolder(this);
        }
    }
}
