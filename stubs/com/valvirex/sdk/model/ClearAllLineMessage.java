// Stand-in for the video SDK's com.valvirex.sdk.model.ClearAllLineMessage (its binary is not served): clears every annotation stroke.
package com.valvirex.sdk.model;

public class ClearAllLineMessage extends BaseMessage {
    public ClearAllLineMessage() {
        super(2);
    }
}
