/*
 * Named placements that StampPainter turns into one left/top offset for a single stamp, or into a
 * repeating shader for TILE.
 */
package com.welbefen.kit.internal.common.util.rubberStamp;

/**
 * Where a stamp goes on the picture: one of the nine cells of a 3x3 grid, the top left corner
 * (CUSTOM), or repeated over the whole picture (TILE).
 */
public enum RubberStampPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT,
    CUSTOM, TILE
}
