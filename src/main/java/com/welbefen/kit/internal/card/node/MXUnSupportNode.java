/*
 * Card node with no fields of its own; it is serializable through MXCardNode and carries only the
 * base data.
 */
package com.welbefen.kit.internal.card.node;

public class MXUnSupportNode extends MXCardNode {
}
