package com.welbefen.kit.internal.common.util;

/**
 * Which external networks (communities) a list shows; the tabs of the network list follow this
 * order.
 */
public enum NetworkListType {
    NETWORK_OURS
}
