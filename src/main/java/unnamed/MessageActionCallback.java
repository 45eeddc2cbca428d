/*
 * Callback interface: add-contact gets the text as a String, collect, copy and forward get a
 * CharSequence, and close gets only the view.
 */
package unnamed;

import android.view.View;

/**
 * What the action menu over a message text reports back. aText is the text acted on.
 */
public interface MessageActionCallback {

    void onAddContact(View view, String aText);

    void onCollect(View view, CharSequence aText);

    void onCopy(View view, CharSequence aText);

    void onForward(View view, CharSequence aText);

    void onClose(View view);
}
