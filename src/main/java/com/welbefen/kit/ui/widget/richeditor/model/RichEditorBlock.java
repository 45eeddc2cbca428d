/*
 * Data holder that CustomRichEditText both reads and writes: getContent builds one per paragraph,
 * and insertBlockText reads the text and entity list back in. An image block built by getContent
 * carries only its type and the object, so its text and entity list stay null; a text block built
 * there always has a list, possibly empty, while insertBlockText also accepts a null list.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import java.util.List;

/**
 * One paragraph of the rich editor: "block_normal_text" with its styled ranges, or "image" with
 * the object the image was inserted with.
 */
public class RichEditorBlock {

    /** A styled range of a text block (type "bold"; offset and length in characters). */
    public static class InlineStyleEntity {
        private String inlineType;
        /**
         * Counted from the start of this block's text, not the whole editor; insertBlockText adds
         * the paragraph's base offset and getContent subtracts it.
         */
        private int offset;
        /**
         * insertBlockText skips entries whose length is zero or negative.
         */
        private int length;

        public InlineStyleEntity() {
        }

        public InlineStyleEntity(String inlineType, int offset, int length) {
            this.inlineType = inlineType;
            this.offset = offset;
            this.length = length;
        }

        public String getInlineType() {
            return inlineType;
        }

        public void setInlineType(String inlineType) {
            this.inlineType = inlineType;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    private String blockType;
    private String text;
    private List<InlineStyleEntity> inlineStyleEntityList;
    /**
     * Whatever object was placed in the BlockImageSpanVm at insertion, returned untyped.
     */
    private Object blockImageSpanObtainObject;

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

    public List<InlineStyleEntity> getInlineStyleEntityList() {
        return inlineStyleEntityList;
    }

    public void setInlineStyleEntityList(List<InlineStyleEntity> inlineStyleEntityList) {
        this.inlineStyleEntityList = inlineStyleEntityList;
    }

    public Object getBlockImageSpanObtainObject() {
        return blockImageSpanObtainObject;
    }

    public void setBlockImageSpanObtainObject(Object object) {
        this.blockImageSpanObtainObject = object;
    }
}
