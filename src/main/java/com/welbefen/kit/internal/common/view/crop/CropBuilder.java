/*
 * Subclass that adds only a create factory over Crop's constructor; configuration and starting
 * come entirely from Crop.
 */
package com.welbefen.kit.internal.common.view.crop;

import android.net.Uri;

/**
 * Starts a crop of a picture into a file; see {@link Crop}.
 */
public class CropBuilder extends Crop {

    private CropBuilder(Uri source, Uri destination) {
        super(source, destination);
    }

    public static CropBuilder create(Uri source, Uri destination) {
        return new CropBuilder(source, destination);
    }
}
