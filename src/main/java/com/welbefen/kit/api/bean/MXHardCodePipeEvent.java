/*
 * Wraps a Runnable as a pipe step whose execute runs it synchronously on the calling thread and
 * then reports completion.
 */
package com.welbefen.kit.api.bean;

import com.welbefen.kit.api.callback.MXPipeEventCallBack;

/**
 * A pipe event that runs a fixed piece of code and then tells its callback it is done.
 */
public class MXHardCodePipeEvent extends MXBasePipeEvent {

    private final Runnable runnable;

    /**
     * With no runnable, execute only reports completion.
     */
    public MXHardCodePipeEvent() {
        this(null);
    }

    public MXHardCodePipeEvent(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute() {
        // If the runnable throws, onComplete is not reached; this class itself never calls onFail.
        if (runnable != null) {
            runnable.run();
        }
        MXPipeEventCallBack callBack = getEventCallBack();
        if (callBack != null) {
            callBack.onComplete();
        }
    }
}
