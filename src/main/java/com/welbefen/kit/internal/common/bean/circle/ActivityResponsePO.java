/*
 * Groups three MessageAttributePO holders, one per answer, each carrying ids and a count; any of
 * them stays null when the data lacks it, so readers must check before reading ids or count.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * Who answered an event yes, no or maybe.
 */
public class ActivityResponsePO extends AbstractPO {
    private MessageAttributePO yes;
    private MessageAttributePO no;
    private MessageAttributePO maybe;

    public MessageAttributePO getYes() {
        return yes;
    }

    public void setYes(MessageAttributePO yes) {
        this.yes = yes;
    }

    public MessageAttributePO getNo() {
        return no;
    }

    public void setNo(MessageAttributePO no) {
        this.no = no;
    }

    public MessageAttributePO getMaybe() {
        return maybe;
    }

    public void setMaybe(MessageAttributePO maybe) {
        this.maybe = maybe;
    }
}
