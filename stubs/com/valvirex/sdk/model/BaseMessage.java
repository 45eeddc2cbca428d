// Stand-in for the video SDK's com.valvirex.sdk.model.BaseMessage (its binary is not served): an annotation message, known by its type.
package com.valvirex.sdk.model;

public class BaseMessage {
    private int type;

    public BaseMessage() {
    }

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
