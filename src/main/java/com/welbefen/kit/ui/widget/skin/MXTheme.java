/*
 * Declares the one call a skinned view takes to repaint with the given theme parameters.
 */
package com.welbefen.kit.ui.widget.skin;

import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A view that repaints itself in the current skin.
 */
public interface MXTheme {
    void refreshTheme(ThemeParams themeParams);
}
