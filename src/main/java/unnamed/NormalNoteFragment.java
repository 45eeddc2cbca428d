/*
 * Builds its three inputs in code in a vertical layout and exposes their trimmed text for the
 * screen that submits the note.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;

/**
 * A normal group note: title, the format members fill in, and an example line.
 */
public class NormalNoteFragment extends NoteTypeFragment {

    private EditText contentInput;
    private EditText subtitleInput;

    public static NormalNoteFragment newInstance() {
        return new NormalNoteFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Assigns the inherited titleInput, which getTitle and onShow read; limits are 50, 500 and
        // 200 characters.
        titleInput = input(getContext(), R.string.mx_chat_group_note_normal_title, 50);
        contentInput = input(getContext(), R.string.mx_chat_group_note_format_hint, 500);
        subtitleInput = input(getContext(), R.string.mx_chat_group_note_example_hint, 200);
        root.addView(titleInput);
        root.addView(contentInput);
        root.addView(subtitleInput);
        // Each call to onCreateView replaces all three fields with fresh inputs, so the getters
        // read the newest view.
        return root;
    }

    /**
     * Null until onCreateView has run; afterwards surrounding whitespace is trimmed, so a blank
     * entry returns an empty string.
     */
    public String getContent() {
        return contentInput == null ? null : contentInput.getText().toString().trim();
    }

    public String getSubtitle() {
        return subtitleInput == null ? null : subtitleInput.getText().toString().trim();
    }
}
