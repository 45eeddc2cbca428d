/*
 * Holds two text fields, cn and en, that Emoji.getDescription returns; both stay null until set,
 * and nothing here picks one by locale.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * The description of an emoji in Chinese and English.
 */
public class EmojiDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cn;
    private String en;

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
