/*
 * A plain bean holding eight colour strings of a managed skin, one per field, each stored by its
 * setter and read back unchanged. No value is checked or parsed here, so an absent field stays
 * null and any formatting is left to the reader.
 */
package com.welbefen.kit.ui.widget.skin.bean;

/**
 * The eight colours (hex without '#') of a server-managed skin, saved as group-1 to group-8.
 */
public class RemoteThemeGroup {
    /**
     * Values are raw strings. A reader that passes one to Color.parseColor must prefix '#' first,
     * as the title bar button does with its group default. Nothing in this class ties a field to a
     * group number.
     */
    private String headerWord;
    private String menuWord;
    private String headerBackground;
    private String themeColor;
    private String chatBubble;
    private String addressList;
    private String mine;
    private String other;

    public String getHeaderWord() {
        return headerWord;
    }

    public void setHeaderWord(String headerWord) {
        this.headerWord = headerWord;
    }

    public String getMenuWord() {
        return menuWord;
    }

    public void setMenuWord(String menuWord) {
        this.menuWord = menuWord;
    }

    public String getHeaderBackground() {
        return headerBackground;
    }

    public void setHeaderBackground(String headerBackground) {
        this.headerBackground = headerBackground;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getChatBubble() {
        return chatBubble;
    }

    public void setChatBubble(String chatBubble) {
        this.chatBubble = chatBubble;
    }

    public String getAddressList() {
        return addressList;
    }

    public void setAddressList(String addressList) {
        this.addressList = addressList;
    }

    public String getMine() {
        return mine;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
