// Stand-in for the video SDK's com.valvirex.module.call.data.ContentStateInfo (its binary is not served): the content-sharing state of a call.
package com.valvirex.module.call.data;

public class ContentStateInfo {
    private final String state;

    public ContentStateInfo(String state) {
        this.state = state;
    }

    /** "CONTENT_STATE_IDLE", "CONTENT_STATE_RECEIVING", ... */
    public String getState() {
        return state;
    }
}
