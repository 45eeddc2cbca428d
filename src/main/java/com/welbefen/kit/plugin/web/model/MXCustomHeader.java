/*
 * Gson-bound description of a custom header bar, with one title slot in the middle and up to two
 * side slots on each edge. Each slot is a nested static class whose field names match the JSON
 * keys. Any slot missing from the JSON stays null, so readers must null-check each getter.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MXCustomHeader {
    private TitleSlot middle;

    private SideSlot left_1;

    private SideSlot left_2;

    private SideSlot right_1;

    private SideSlot right_2;

    public SideSlot getLeft_1() {
        return left_1;
    }

    public SideSlot getLeft_2() {
        return left_2;
    }

    public TitleSlot getMiddle() {
        return middle;
    }

    public SideSlot getRight_1() {
        return right_1;
    }

    public SideSlot getRight_2() {
        return right_2;
    }

    public void setLeft_1(SideSlot left_1) {
        this.left_1 = left_1;
    }

    public void setLeft_2(SideSlot left_2) {
        this.left_2 = left_2;
    }

    public void setMiddle(TitleSlot middle) {
        this.middle = middle;
    }

    public void setRight_1(SideSlot right_1) {
        this.right_1 = right_1;
    }

    public void setRight_2(SideSlot right_2) {
        this.right_2 = right_2;
    }

    /**
     * Static nested, so Gson can build it without an outer MXCustomHeader instance. title holds a
     * list of strings and may be null; active is a plain int with no range check here and reads 0
     * when absent.
     */
    public static class TitleSlot{
        private List<String> title;
        private String subtitle;
        private boolean hidden;
        @SerializedName("default")
        private boolean defaultX;
        private String action;
        private int active;

        public String getAction() {
            return action;
        }

        public int getActive() {
            return active;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<String> getTitle() {
            return title;
        }

        public boolean isDefaultX() {
            return defaultX;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public void setDefaultX(boolean defaultX) {
            this.defaultX = defaultX;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }
    }

    /**
     * content and action are free strings that stay null when absent; disable, hidden and
     * preventDefault read false when the JSON lacks them.
     */
    public static class SideSlot{
        private String content;
        private String action;
        private boolean disable;
        /**
         * Bound to the JSON key "default" the same way as in TitleSlot.
         */
        @SerializedName("default")
        private boolean defaultX;
        private boolean hidden;
        private boolean preventDefault;

        public String getAction() {
            return action;
        }

        public String getContent() {
            return content;
        }

        public boolean isDefaultX() {
            return defaultX;
        }

        public boolean isDisable() {
            return disable;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isPreventDefault() {
            return preventDefault;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDefaultX(boolean defaultX) {
            this.defaultX = defaultX;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setPreventDefault(boolean preventDefault) {
            this.preventDefault = preventDefault;
        }
    }
}
