/*
 * Two calls with no arguments or results; each implementer decides what starting and stopping
 * mean.
 */
package com.welbefen.kit.meetkit.xylink;

/**
 * What drives a meeting screen: started when the screen is shown, stopped when it goes.
 */
public interface BasePresenter {
    void start();

    void stop();
}
