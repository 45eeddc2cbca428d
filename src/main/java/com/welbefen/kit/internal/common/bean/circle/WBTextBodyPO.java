/*
 * Keeps two forms of the same post text side by side. The two strings are set independently, and
 * nothing here derives one from the other.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * The text of a circle post, plain and rich (with mentions and topics marked up).
 */
public class WBTextBodyPO extends AbstractPO {
    private String plain;
    private String rich;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }
}
