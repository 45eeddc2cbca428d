/*
 * Builds its layout in code: a title field from the inherited input helper, passed 50 as its
 * limit, stored in the inherited titleInput, and a checkbox that starts checked.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;

/**
 * A sign-up note: a title, and whether members reply with the fixed sign-up text.
 */
public class CallNoteFragment extends NoteTypeFragment {

    private CheckBox callText;

    public static CallNoteFragment newInstance() {
        return new CallNoteFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleInput = input(getContext(), R.string.mx_chat_group_note_call_title, 50);
        callText = new CheckBox(getContext());
        callText.setText(R.string.mx_chat_group_note_call_text);
        callText.setChecked(true);
        root.addView(titleInput);
        root.addView(callText);
        return root;
    }

    public boolean hasCallText() {
        // False before onCreateView has made the checkbox; once made, true until the user unchecks
        // it.
        return callText != null && callText.isChecked();
    }
}
