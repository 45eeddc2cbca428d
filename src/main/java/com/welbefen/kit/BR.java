/*
 * Bindable property ids used by the binder mapper; its name table maps 0 and 1 back to these
 * names.
 */
package com.welbefen.kit;

public class BR {
    public static final int _all = 0;

    public static final int data = 1;
}
