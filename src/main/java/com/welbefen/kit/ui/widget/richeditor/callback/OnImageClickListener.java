/*
 * Callback that CustomRichEditText invokes from its touch handling, passing the tapped image span.
 */
package com.welbefen.kit.ui.widget.richeditor.callback;

import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

/**
 * Told when an image paragraph of the rich editor is tapped.
 */
public interface OnImageClickListener {
    void onClick(BlockImageSpan imageSpan);
}
