/*
 * Stores the resolution as one unparsed string; callers that need width and height must split it
 * themselves, and it is null until set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A stored version of an image attachment, with its resolution ("width*height").
 */
public class AttachmentVersionPo extends AbstractPO {
    private String resolution;

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
