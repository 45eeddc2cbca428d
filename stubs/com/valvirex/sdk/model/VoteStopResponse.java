// Stand-in for the video SDK's com.valvirex.sdk.model.VoteStopResponse (its binary is not served): the end of a vote.
package com.valvirex.sdk.model;

public class VoteStopResponse {
    private String id;
    private long endTime;

    public VoteStopResponse() {
    }

    public VoteStopResponse(String id, long endTime) {
        this.id = id;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }
}
