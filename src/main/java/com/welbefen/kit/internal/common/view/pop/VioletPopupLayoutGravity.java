/*
 * Plain enum of three constants with no fields or behaviour.
 */
package com.welbefen.kit.internal.common.view.pop;

/**
 * Where a popup lines up under its anchor: with the anchor's left edge, centre or right edge.
 */
public enum VioletPopupLayoutGravity {
    LEFT, CENTER, RIGHT
}
