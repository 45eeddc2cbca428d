/*
 * Card node grouping images in a list typed as MXCardNode, so a node of any kind can be stored in
 * it.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardImageListNode extends MXCardNode implements Serializable {

    private List<MXCardNode> images;

    public List<MXCardNode> getImages() {
        return images;
    }

    public void setImages(List<MXCardNode> images) {
        this.images = images;
    }
}
