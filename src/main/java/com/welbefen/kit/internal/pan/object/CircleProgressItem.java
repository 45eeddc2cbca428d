/*
 * Pairs a circular progress view with a selected flag; the empty constructor leaves the view null
 * and selected false.
 */
package com.welbefen.kit.internal.pan.object;

import com.welbefen.kit.internal.pan.view.CircleProgressBarView;

public class CircleProgressItem {
    public boolean selected;
    public CircleProgressBarView progressView;
    public CircleProgressItem(){

    }
    public CircleProgressItem(CircleProgressBarView progressView, boolean selected) {
        this.progressView = progressView;
        this.selected = selected;
    }
}
