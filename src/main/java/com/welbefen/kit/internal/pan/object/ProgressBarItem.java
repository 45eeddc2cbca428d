/*
 * Pairs an Android ProgressBar with a visible flag; the empty constructor leaves the bar null and
 * visible false.
 */
package com.welbefen.kit.internal.pan.object;

import android.widget.ProgressBar;

public class ProgressBarItem {
    public boolean visible;
    public ProgressBar progressBar;
    public ProgressBarItem(){

    }
    public ProgressBarItem( ProgressBar progressBar ,boolean visible) {
        this.progressBar = progressBar;
        this.visible = visible;
    }
}
