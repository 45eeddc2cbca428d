/*
 * Fields are set only through Builder, which writes straight into one instance, so build() returns
 * the same object every time and later builder calls still change it. CustomRichEditText reads the
 * type at tap time, shows iconLightResId while bold typing is on and iconNormalResId otherwise,
 * and skips a resource id of 0.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import android.view.View;
import android.widget.ImageView;

/**
 * A style button of the rich editor (type "bold"): the view tapped, the icon it shows and the
 * icons for off and on.
 */
public class StyleBtnVm {
    private String type;
    private ImageView ivIcon;
    private int iconNormalResId;
    private int iconLightResId;
    private View clickedView;

    public String getType() {
        return type;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public int getIconNormalResId() {
        return iconNormalResId;
    }

    public int getIconLightResId() {
        return iconLightResId;
    }

    public View getClickedView() {
        return clickedView;
    }

    public static class Builder {
        /**
         * This single instance is shared by all builder calls and returned by build().
         */
        private final StyleBtnVm vm = new StyleBtnVm();

        public Builder setType(String type) {
            vm.type = type;
            return this;
        }

        public Builder setIvIcon(ImageView icon) {
            vm.ivIcon = icon;
            return this;
        }

        public Builder setIconNormalResId(int resId) {
            vm.iconNormalResId = resId;
            return this;
        }

        public Builder setIconLightResId(int resId) {
            vm.iconLightResId = resId;
            return this;
        }

        public Builder setClickedView(View view) {
            vm.clickedView = view;
            return this;
        }

        public StyleBtnVm build() {
            return vm;
        }
    }
}
