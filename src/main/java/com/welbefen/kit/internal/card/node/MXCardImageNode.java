/*
 * Image card node with an image string, a ratio string and a preview flag, each stored as given.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardImageNode extends MXCardNode implements Serializable {

    private String image;
    private String ratio;
    /**
     * Starts true, so isPreview returns true unless setPreview(false) is called.
     */
    private boolean preview = true;


    public String getImage() {
        return image;
    }

    public String getRatio() {
        return ratio;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
