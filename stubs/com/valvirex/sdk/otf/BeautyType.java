// Stand-in for the video SDK's com.valvirex.sdk.otf.BeautyType (its binary is not served): the names of the camera picture's beauty effects.
package com.valvirex.sdk.otf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a String that names a beauty effect. */
@Retention(RetentionPolicy.SOURCE)
public @interface BeautyType {
    String NONE = "BeautyNone";
    String DERMABRASION = "Smooth";
    String WHITENING = "Whiten";
    String RUDDY = "Blush";
}
