package com.welbefen.kit.meetkit.xylink.annotation;

import java.io.Serializable;

/**
 * Something shared into a meeting (a picture), passed between screens whole.
 */
public interface Resource extends Serializable {
}
