/*
 * Plain data holder of one saved paragraph. It reuses RichEditorBlock.InlineStyleEntity for styled
 * ranges and ImageVm for the picture, so a text paragraph fills text and inlineStyleEntities and
 * an image paragraph fills image. No conversion to or from RichEditorBlock happens here, and all
 * fields start null.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;

import java.util.List;

/**
 * A paragraph of a saved draft (JSON: blockType, text, inlineStyleEntities, image).
 */
public class DraftEditorBlock {
    private String blockType;
    private String text;
    private List<RichEditorBlock.InlineStyleEntity> inlineStyleEntities;
    private ImageVm image;

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<RichEditorBlock.InlineStyleEntity> getInlineStyleEntities() {
        return inlineStyleEntities;
    }

    public void setInlineStyleEntities(List<RichEditorBlock.InlineStyleEntity> inlineStyleEntities) {
        this.inlineStyleEntities = inlineStyleEntities;
    }

    public ImageVm getImage() {
        return image;
    }

    public void setImage(ImageVm image) {
        this.image = image;
    }
}
