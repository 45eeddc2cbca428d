/*
 * Pen modes; toLineMessage encodes each one differently into a stroke's colour value.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

public enum PenType {
	OPAQUE,
	TRANSLUCENT,
	ERASER
}
