/*
 * Package-private holder for a name together with two int fields, index and count.
 */
package com.welbefen.kit.internal.common.util;

class ItemData {
    String name;
    int index;
    int count;
}
