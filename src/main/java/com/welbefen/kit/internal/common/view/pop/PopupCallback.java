/*
 * Lets a popup report its visibility; GroupListPopup sends true after showing.
 */
package com.welbefen.kit.internal.common.view.pop;

public interface PopupCallback {

    public abstract void onVisibilityChanged(boolean visible);

}
