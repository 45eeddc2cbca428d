/*
 * ImageSpan that also keeps the picture's file path and the caller's BlockImageSpanVm, so
 * CustomRichEditText can turn it back into an image block; the path is also passed to ImageSpan as
 * its source string.
 */
package com.welbefen.kit.ui.widget.richeditor.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;

/**
 * An image paragraph in the rich editor.
 */
public class BlockImageSpan extends ImageSpan {
    private final BlockImageSpanVm<?> blockImageSpanVm;
    private final String path;

    public BlockImageSpan(Drawable drawable, String path, BlockImageSpanVm<?> vm) {
        super(drawable, path);
        this.path = path;
        this.blockImageSpanVm = vm;
    }

    public BlockImageSpanVm<?> getBlockImageSpanVm() {
        return blockImageSpanVm;
    }

    public String getPath() {
        return path;
    }
}
