/*
 * Plain public fields with no logic; width and height stay 0 unless set.
 */
package com.welbefen.kit.api.bean;

/**
 * Whether a local image file is a GIF, with its size in pixels when it is.
 */
public class GifInfo {
    public boolean isGif;
    public int width;
    public int height;
}
