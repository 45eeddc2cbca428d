/*
 * Wraps one or more TImage picks and keeps the first list entry as the single image, so callers
 * that want one result can use getImage.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.util.ArrayList;

public class ImageSelection {
    private TImage image;
    private ArrayList<TImage> images;

    private ImageSelection(ArrayList<TImage> images) {
        this.images = images;
        // A null or empty list leaves image null. The list reference is stored as given, and the
        // two setters are independent, so later image need not equal images.get(0).
        if (images != null && !images.isEmpty()) {
            this.image = images.get(0);
        }
    }

    public static ImageSelection ofImage(TImage image) {
        ArrayList<TImage> images = new ArrayList<TImage>(1);
        images.add(image);
        return new ImageSelection(images);
    }

    public static ImageSelection ofImages(ArrayList<TImage> images) {
        return new ImageSelection(images);
    }

    public TImage getImage() {
        return image;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public void setImage(TImage image) {
        this.image = image;
    }

    public void setImages(ArrayList<TImage> images) {
        this.images = images;
    }
}
