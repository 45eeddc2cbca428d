/*
 * Serializable switches for the photo flow: image correction and use of the app's own gallery,
 * both false by default. The private constructor means instances come only from
 * TakePhotoOptionsBuilder, whose with methods each set one flag and return the builder for
 * chaining.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
    private boolean correctImage; // 图像矫正(纠偏)
    private boolean withOwnGallery; // 使用自己的相册

    private TakePhotoOptions() {
        super();
    }

    public boolean isCorrectImage() {
        return correctImage;
    }

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public void setCorrectImage(boolean correctImage) {
        this.correctImage = correctImage;
    }

    public void setWithOwnGallery(boolean withOwnGallery) {
        this.withOwnGallery = withOwnGallery;
    }

    /**
     * Builder模式构造TakePhotoOptions
     */
    public static class TakePhotoOptionsBuilder {
        private TakePhotoOptions options = new TakePhotoOptions();

        /**
         * Returns the same instance on every call, so with calls made after build also change
         * options already handed out.
         */
        public TakePhotoOptions build() {
            return options;
        }

        public TakePhotoOptionsBuilder withCorrectImage(boolean correctImage) {
            options.setCorrectImage(correctImage);
            return this;
        }


        public TakePhotoOptionsBuilder withOwnGallery(boolean withOwnGallery) {
            options.setWithOwnGallery(withOwnGallery);
            return this;
        }
    }
}
