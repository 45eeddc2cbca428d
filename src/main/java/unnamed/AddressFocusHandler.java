/*
 * Lets the compose screen move input focus to an address box that asks for it.
 */
package unnamed;

import android.view.View;

/**
 * Told when an address box given focus on init wants the input focus; the compose screen that
 * holds the boxes moves it there.
 */
public interface AddressFocusHandler {
    void onRequestFocus(View addressBox);
}
