// Stand-in for the video SDK's com.valvirex.sdk.model.VoteStartResponse (its binary is not served): the start of a vote.
package com.valvirex.sdk.model;

public class VoteStartResponse {
    private String id;
    private String title;
    private String voteType;
    private String processType;
    private String url;

    public VoteStartResponse() {
    }

    /**
     * @param voteType "VOTE", "ANSWER" or "EVALUATION"; {@code url} is the page to answer on
     */
    public VoteStartResponse(String id, String title, String voteType, String processType, String url) {
        this.id = id;
        this.title = title;
        this.voteType = voteType;
        this.processType = processType;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVoteType() {
        return voteType;
    }

    public String getProcessType() {
        return processType;
    }

    public String getUrl() {
        return url;
    }
}
