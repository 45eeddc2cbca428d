/*
 * Keeps, in one process-wide instance, the switch-account flag that the login screens check and
 * the last conflict message. Every exit path and reset clear the flag; only reset also clears the
 * message.
 */
package com.welbefen.client.core;

/**
 * The client's login state that outlives single screens: whether the login screens run as a
 * "custom" flow opened over a logged-in session (switch account), which shows their close buttons,
 * and the message of the last conflict that logged the user out.
 */
public class ClientCoreManager {

    private static final ClientCoreManager instance = new ClientCoreManager();

    private boolean customFlow;
    private String conflictMessage;

    public static ClientCoreManager getInstance() {
        return instance;
    }

    public boolean isCustomFlow() {
        return customFlow;
    }

    /**
     * Answers the same field as isCustomFlow; both names read one flag.
     */
    public boolean isCustomLoginFlow() {
        return customFlow;
    }

    public void setCustomFlow(boolean customFlow) {
        this.customFlow = customFlow;
    }

    /**
     * The user closed the flow without logging in.
     */
    public void exitCustomLoginFlow() {
        customFlow = false;
    }

    /**
     * The flow ended, by a login or by closing all of its screens.
     */
    public void finishCustomLoginFlow() {
        // Clears the flag exactly as exitCustomLoginFlow does; the two differ only in name.
        customFlow = false;
    }

    public void saveConflictMessage(String message) {
        conflictMessage = message;
    }

    /**
     * A new login clears what the previous session left.
     */
    public void reset() {
        customFlow = false;
        conflictMessage = null;
    }
}
