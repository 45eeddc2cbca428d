/*
 * Keeps an announcement's title and content as plain strings; both start null and the setters
 * store any value, so rendering code must handle null.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An announcement post: its title and content.
 */
public class AnnouceAttachmentPO extends AbstractPO {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
