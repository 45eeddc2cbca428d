/*
 * Serializable holder for the chosen beauty type, the types made active since the last none
 * choice, and each type's last level.
 */
package com.welbefen.kit.meetkit.xylink.effect.beauty;

import android.util.ArrayMap;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class BeautyEffectSaveModel implements Serializable {
    public String effectType;
    public Set<String> effectiveEffectTypes = new HashSet<>();
    public ArrayMap<String, Integer> effectLevelMap = new ArrayMap<>();
}
