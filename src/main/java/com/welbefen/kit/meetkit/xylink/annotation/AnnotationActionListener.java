/*
 * Declares the callbacks an annotation surface reports: history steps, clearing, closing, text
 * input, saving, resizing, visibility and reset.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

public interface AnnotationActionListener {

    void onUndo();

    void onRedo();

    void onClear();

    void onClose();

    void onText(String content);

    void onSave();

    void onSizeChanged(int w, int h, int oldW, int oldH);

    void onShow();

    void onHide();

    void onReset();


}
