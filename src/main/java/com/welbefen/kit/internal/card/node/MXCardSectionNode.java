/*
 * Section card node whose only added content is a SectionFields object, stored and returned as
 * given.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardSectionNode extends MXCardNode implements Serializable {
    private SectionFields fields;

    public SectionFields getFields() {
        return fields;
    }

    public void setFields(SectionFields fields) {
        this.fields = fields;
    }
}
