/*
 * Lets themed views of different base types expose their ThemeDelegate through one type.
 */
package com.welbefen.kit.ui.widget.skin.base;

/**
 * A view that keeps its theme settings (group, states, support flag) in a ThemeDelegate.
 */
public interface ThemeSupport {
    ThemeDelegate getThemeDelegate();
}
