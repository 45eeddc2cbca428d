/*
 * Base type for events passed through a pipe: each carries a key, a block flag and an optional
 * callback, and subclasses supply the work in execute. The base class only stores these values and
 * never calls execute itself.
 */
package com.welbefen.kit.api.bean;

import androidx.annotation.Nullable;

import com.welbefen.kit.api.callback.MXPipeEventCallBack;

public abstract class MXBasePipeEvent {
    private String eventKey;
    /**
     * An event is not blocking unless a caller sets this.
     */
    private boolean blockEvent = false;
    @Nullable
    private MXPipeEventCallBack eventCallBack;


    /**
     * execute event
     */
    public abstract void execute();

    @Nullable
    public MXPipeEventCallBack getEventCallBack() {
        return eventCallBack;
    }

    public void setEventCallBack(@Nullable MXPipeEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public boolean isBlockEvent() {
        return blockEvent;
    }

    public void setBlockEvent(boolean blockEvent) {
        this.blockEvent = blockEvent;
    }
}
