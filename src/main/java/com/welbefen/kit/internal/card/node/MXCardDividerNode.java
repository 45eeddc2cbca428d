/*
 * Divider card node that adds no fields; it carries only what MXCardNode provides.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardDividerNode extends MXCardNode implements Serializable {
}
