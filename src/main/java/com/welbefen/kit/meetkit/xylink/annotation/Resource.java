package com.welbefen.kit.meetkit.xylink.annotation;

import java.io.Serializable;

/**
 * Something shared into a meeting (a picture), passed between screens whole.
 */
public interface Resource extends Serializable {
    /** The resource's id in its store; 0 for one that has none. */
    long getId();
}
