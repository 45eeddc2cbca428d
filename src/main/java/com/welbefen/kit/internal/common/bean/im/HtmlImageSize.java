/*
 * Pairs an image URL with its width and height; the ints start at 0 until set, so a 0 can mean no
 * size was recorded.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * Measured size of an image shown in an HTML message, kept by URL.
 */
public class HtmlImageSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageUrl;
    /**
     * Width and height carry no unit or bound here, and negative values are stored as given.
     */
    private int width;
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
