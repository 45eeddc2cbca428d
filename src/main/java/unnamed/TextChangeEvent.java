/*
 * Immutable pair of the watched view and the Editable given to afterTextChanged, stored as passed,
 * not copied.
 */
package unnamed;

import android.text.Editable;
import android.widget.TextView;

/**
 * A change of a text view's text, as TextChangeObservable.from reports it.
 */
public class TextChangeEvent {

    private final TextView view;
    private final Editable editable;

    public TextChangeEvent(TextView view, Editable editable) {
        this.view = view;
        this.editable = editable;
    }

    public TextView view() {
        return view;
    }

    public Editable editable() {
        return editable;
    }
}
