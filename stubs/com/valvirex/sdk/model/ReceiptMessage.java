// Stand-in for the video SDK's com.valvirex.sdk.model.ReceiptMessage (its binary is not served): acknowledges a received annotation stroke.
package com.valvirex.sdk.model;

public class ReceiptMessage extends BaseMessage {
    private final String cid;

    public ReceiptMessage(String cid) {
        super(3);
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}
