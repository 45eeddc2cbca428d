/*
 * An immutable pair of floats; toString prints it as "(x, y)", e.g. "(12.5, 40.0)" for x 12.5 and
 * y 40.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

/**
 * A point of a whiteboard stroke, in the board's coordinates.
 */
public class StrokePoint {

    private final float x;
    private final float y;

    public StrokePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
