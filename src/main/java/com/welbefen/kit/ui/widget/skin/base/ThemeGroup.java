/*
 * Constants for the colour group names a delegate can be set to, with a source-only annotation
 * that lets lint check String parameters against them. The private constructor keeps the class
 * from being instantiated.
 */
package com.welbefen.kit.ui.widget.skin.base;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The colour groups of a skin: "default" and "group-1" to "group-8".
 */
public final class ThemeGroup {
    public static final String DEFAULT = "default";
    public static final String GROUP_1 = "group-1";
    public static final String GROUP_2 = "group-2";
    public static final String GROUP_3 = "group-3";
    public static final String GROUP_4 = "group-4";
    public static final String GROUP_5 = "group-5";
    public static final String GROUP_6 = "group-6";
    public static final String GROUP_7 = "group-7";
    public static final String GROUP_8 = "group-8";

    private ThemeGroup() {
    }

    @StringDef({DEFAULT, GROUP_1, GROUP_2, GROUP_3, GROUP_4, GROUP_5, GROUP_6, GROUP_7, GROUP_8})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Group {
    }
}
