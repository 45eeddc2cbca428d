package com.welbefen.kit.internal.im.view;

/**
 * Plain mutable holder for one float and one int.
 */
public class ViewValues {
    public float floatValue;
    public int intValue;
}
