/*
 * The three video layouts a caller can pick: speaker, gallery or custom.
 */
package com.welbefen.kit.meetkit.xylink.utils;

public enum LayoutMode {
    MODE_SPEAKER,
    MODE_GALLERY,
    MODE_CUSTOM,
}
