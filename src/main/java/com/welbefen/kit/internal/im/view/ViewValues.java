package com.welbefen.kit.internal.im.view;

/**
 * One colour segment of the colour seek bar: its share of the bar in percent and its colour.
 */
public class ViewValues {
    public float percent;
    public int colorRes;
}
