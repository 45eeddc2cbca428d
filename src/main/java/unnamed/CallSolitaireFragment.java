/*
 * Only adds a factory that puts the id in the arguments under "solitaire_id"; everything else
 * comes from GroupNoteDetailFragment.
 */
package unnamed;

import android.os.Bundle;

/**
 * The detail of a sign-up note; it lists and edits the sign-ups as a group note does.
 */
public class CallSolitaireFragment extends GroupNoteDetailFragment {

    public static CallSolitaireFragment newInstance(String solitaireId) {
        CallSolitaireFragment fragment = new CallSolitaireFragment();
        Bundle bundle = new Bundle();
        bundle.putString("solitaire_id", solitaireId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
