/*
 * A single, eagerly created instance holds two plain fields. They outlive any one activity but not
 * the process, and no access to them is synchronized.
 */
package com.welbefen.kit.internal.core;

/**
 * Process-wide state the circle screen keeps across its restarts: where the camera writes the
 * picture being taken, and whether the feed must be reloaded when the screen comes back.
 */
public class KitState {
    private static final KitState INSTANCE = new KitState();

    private String cameraOutputPath;
    /**
     * Starts false; within this class, resetCircleRefreshMark is the only method that writes it.
     */
    private boolean circleRefreshNeeded;

    private KitState() {
    }

    public static KitState getInstance() {
        return INSTANCE;
    }

    public String getCameraOutputPath() {
        return cameraOutputPath;
    }

    public void setCameraOutputPath(String cameraOutputPath) {
        this.cameraOutputPath = cameraOutputPath;
    }

    public boolean isCircleRefreshNeeded() {
        return circleRefreshNeeded;
    }

    public void resetCircleRefreshMark() {
        circleRefreshNeeded = false;
    }
}
