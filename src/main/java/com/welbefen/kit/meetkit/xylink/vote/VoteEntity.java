/*
 * An immutable value that holds a vote's id, title, kind, stage and the URL of its answer page.
 * All fields are set once in the constructor and only read afterwards.
 */
package com.welbefen.kit.meetkit.xylink.vote;

/**
 * A vote, quiz or evaluation the meeting's host started: its page and what kind it is.
 */
public class VoteEntity {

    private final String id;
    private final String title;
    /**
     * Kept as a raw string rather than an enum, so kinds other than the documented ones pass
     * through unchanged.
     */
    private final String voteType;
    private final String processType;
    private final String webViewUrl;

    /**
     * @param voteType    e.g. "VOTE", "ANSWER", "EVALUATION"
     * @param processType the stage it's in, e.g. "START", "PUBLISH"
     */
    public VoteEntity(String id, String title, String voteType, String processType, String webViewUrl) {
        // Values are stored as given; none is checked, so any of them may be null.
        this.id = id;
        this.title = title;
        this.voteType = voteType;
        this.processType = processType;
        this.webViewUrl = webViewUrl;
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

    /** The page the participant answers on. */
    public String getWebViewUrl() {
        return webViewUrl;
    }
}
