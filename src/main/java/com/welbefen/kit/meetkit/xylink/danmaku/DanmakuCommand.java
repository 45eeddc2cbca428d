/*
 * Holds one subtitle push message as raw strings; nothing is parsed or validated here. TextDanmaku
 * interprets the values later, filling in defaults for empty ones and falling back when a value
 * cannot be parsed. The four-argument constructor leaves every optional styling field null, which
 * TextDanmaku treats as empty.
 */
package com.welbefen.kit.meetkit.xylink.danmaku;

public class DanmakuCommand {
    /**
     * 行为:  "push"
     * <p>
     * 消息内容:  "内容"
     * <p>
     * 字幕位置:   "top","middle","bottom"
     * <p>
     * 滚动:  "滚动(1:滚动,0:不滚动)"
     * <p>
     * 字号(可选):  "1.small(小 17sp)  2.middle(中 21sp)  3.big(大 25sp)"
     * <p>
     * 字幕背景透明度(可选):  "透明度(百分数，0-100)"
     * <p>
     * 字幕背景颜色(可选):  "颜色(RGB格式  "#FFFFFF")"
     * <p>
     * 字幕字体颜色(可选): "#000000"
     * <p>
     * 字幕滚动速度(可选): 1.low(慢) 2.middle(中) 3.high(快)
     */
    private String action;
    /**
     * Before drawing, newlines become spaces, and null or empty text becomes an empty string.
     */
    private String content;
    /**
     * Empty and unrecognised values both place the strip at the top.
     */
    private String location;
    /**
     * Only the exact string "1" scrolls; anything else, null included, draws the text centred and
     * still.
     */
    private String scroll;

    /**
     * Empty and unrecognised values both fall back to middle.
     */
    private String fontSize;
    /**
     * Read as a whole-number percentage and scaled to 0-255, so "50" gives 127. Empty means 0,
     * which is fully transparent; a non-number gives 255.
     */
    private String backgroundAlpha;
    /**
     * When empty, white is used under the alpha, and the text also gets a black outline.
     */
    private String backgroundRGB;
    /**
     * Empty means white; a string that Color.parseColor rejects gives black.
     */
    private String fontRGB;
    /**
     * "low", "middle" and "high" become 1, 3 and 5 pixels moved per frame; any other value gives
     * 3.
     */
    private String scrollSpeed;

    public DanmakuCommand(String action, String content, String location, String scroll) {
        this.action = action;
        this.content = content;
        this.location = location;
        this.scroll = scroll;
    }

    public DanmakuCommand(String action, String content, String location, String scroll, String fontSize, String backgroundAlpha, String backgroundRGB, String fontRGB, String scrollSpeed) {
        this.action = action;
        this.content = content;
        this.location = location;
        this.scroll = scroll;
        this.fontSize = fontSize;
        this.backgroundAlpha = backgroundAlpha;
        this.backgroundRGB = backgroundRGB;
        this.fontRGB = fontRGB;
        this.scrollSpeed = scrollSpeed;
    }

    public String getAction() {
        return action;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public String getBackgroundRGB() {
        return backgroundRGB;
    }

    public String getContent() {
        return content;
    }

    public String getFontRGB() {
        return fontRGB;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getLocation() {
        return location;
    }

    public String getScroll() {
        return scroll;
    }

    public String getScrollSpeed() {
        return scrollSpeed;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBackgroundRGB(String backgroundRGB) {
        this.backgroundRGB = backgroundRGB;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFontRGB(String fontRGB) {
        this.fontRGB = fontRGB;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setScroll(String scroll) {
        this.scroll = scroll;
    }

    public void setScrollSpeed(String scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    @Override
    public String toString() {
        return "DanmakuCommand{" +
                "action='" + action + '\'' +
                ", content='" + content + '\'' +
                ", location='" + location + '\'' +
                ", scroll=" + scroll +
                ", fontSize='" + fontSize + '\'' +
                ", backgroundAlpha='" + backgroundAlpha + '\'' +
                ", backgroundRGB='" + backgroundRGB + '\'' +
                ", fontRGB='" + fontRGB + '\'' +
                ", scrollSpeed='" + scrollSpeed + '\'' +
                '}';
    }
}
