/*
 * Holds three independent hand-raise flags: hand up, hand down and end of speech. Nothing here
 * keeps them mutually exclusive, so callers must clear the others themselves. Standard Java
 * serialization can write it.
 */
package com.welbefen.kit.meetkit.xylink.bean;

import java.io.Serializable;

public class HandUpState implements Serializable {

    private boolean isEndspeech;
    private boolean isHanddown;
    private boolean isHandup;

    public boolean isEndspeech() {
        return isEndspeech;
    }

    public boolean isHanddown() {
        return isHanddown;
    }

    public boolean isHandup() {
        return isHandup;
    }

    public void setEndspeech(boolean endspeech) {
        isEndspeech = endspeech;
    }

    public void setHanddown(boolean handdown) {
        isHanddown = handdown;
    }

    public void setHandup(boolean handup) {
        isHandup = handup;
    }
}
