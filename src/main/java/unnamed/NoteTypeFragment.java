/*
 * Base for note kinds: subclasses create titleInput when their view is built, and this class reads
 * and focuses it.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * One kind of group note on the "new note" screen; the screen reads its title when submitting.
 */
public abstract class NoteTypeFragment extends Fragment {

    protected EditText titleInput;

    /**
     * Null before a subclass has set titleInput; otherwise the trimmed text.
     */
    public String getTitle() {
        return titleInput == null ? null : titleInput.getText().toString().trim();
    }

    /** Called when the user switches to this kind. */
    public void onShow() {
        if (titleInput != null) {
            titleInput.requestFocus();
        }
    }

    /**
     * hint is a string resource id. setFilters replaces any existing filters, so the length cap is
     * the only one, and the filter cuts input beyond maxLength.
     */
    protected static EditText input(Context context, int hint, int maxLength) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return input;
    }
}
