/*
 * Groups three unrelated single-method callback interfaces; the outer interface declares nothing
 * of its own.
 */
package unnamed;

/**
 * The listeners an ActivityResourceHolder tells when the soft keyboard shows or hides.
 */
public interface NoteLoadListener {

    interface Callback {
        void onVisibilityChanged(boolean show);
    }

    interface OnKeyboardChangeListener {
        void onKeyboardChanged(boolean showing);
    }

    interface Listener {
        void onLoadChanged(boolean isLoading);
    }
}
