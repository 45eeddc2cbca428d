/*
 * Holds the current meeting in one process-wide instance: meetingStarted records every field and
 * stamps the start time, meetingEnded nulls them, and the getters read them back. Every method
 * synchronizes on the instance, so a reader never sees half an update, though two separate getter
 * calls may fall on either side of a start or end.
 */
package com.welbefen.kit.meetkit.xylink.utils;

/**
 * The meeting this device is in, if any: its number, name, password and conversation, and who
 * started it.
 */
public class MeetingStateManager {

    private static final MeetingStateManager INSTANCE = new MeetingStateManager();

    private String meetingNumber;
    private String meetingName;
    private String password;
    private String conversationId;
    private String creatorName;
    private int callType;
    private long startTime;

    public static MeetingStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void meetingStarted(String number, String name, String password, String conversationId,
            String creatorName, int callType) {
        this.meetingNumber = number;
        this.meetingName = name;
        this.password = password;
        this.conversationId = conversationId;
        this.creatorName = creatorName;
        this.callType = callType;
        // The start time is taken here in wall-clock milliseconds rather than passed in, so it
        // marks when this call ran.
        this.startTime = System.currentTimeMillis();
    }

    public synchronized void meetingEnded() {
        meetingNumber = null;
        meetingName = null;
        password = null;
        conversationId = null;
        creatorName = null;
        startTime = 0;
    }

    /**
     * Whether a meeting is running rests on the number alone, so a meeting started with a null
     * number reads as not in progress.
     */
    public synchronized boolean isMeetingInProgress() {
        return meetingNumber != null;
    }

    public synchronized String getMeetingNumber() {
        return meetingNumber;
    }

    public synchronized String getMeetingName() {
        return meetingName;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized String getConversationId() {
        return conversationId;
    }

    public synchronized String getCreatorName() {
        return creatorName;
    }

    public synchronized int getCallType() {
        return callType;
    }

    public synchronized long getStartTime() {
        return startTime;
    }
}
