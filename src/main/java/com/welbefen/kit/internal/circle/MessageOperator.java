/*
 * Two values that say whether a post was deleted or changed.
 */
package com.welbefen.kit.internal.circle;

/**
 * What a screen did to a circle post, handed back to the feed so it can update its copy.
 */
public enum MessageOperator {
    DELETE, UPDATE
}
