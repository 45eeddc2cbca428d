/*
 * Crop subclass with a create factory and withDefaults, which sets the square flag and returns the
 * same instance for chaining.
 */
package com.welbefen.kit.internal.common.view.crop;

import android.net.Uri;

/**
 * Starts a crop of a picture into a file; see {@link Crop}. The default crop is square.
 */
public class ImageCropper extends Crop {

    private ImageCropper(Uri source, Uri destination) {
        super(source, destination);
    }

    public static ImageCropper create(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public Crop withDefaults() {
        return asSquare();
    }
}
