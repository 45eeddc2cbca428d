/*
 * Wraps one string, m_url, with a getter and a setter. It is stored as given, with no checks.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A post made through a web form: the page that shows it on a phone.
 */
public class WebAttachmentPO extends AbstractPO {
    private String m_url;

    public String getM_url() {
        return m_url;
    }

    public void setM_url(String m_url) {
        this.m_url = m_url;
    }
}
