/*
 * Serializable holder for the chosen filter type, its current level and each filter's last level.
 */
package com.welbefen.kit.meetkit.xylink.effect.filter;

import android.util.ArrayMap;

import java.io.Serializable;

public class FilterEffectSaveModel implements Serializable {
    public String effectType;
    public int effectLevel;
    public ArrayMap<String, Integer> effectLevelMap = new ArrayMap<>();
}
