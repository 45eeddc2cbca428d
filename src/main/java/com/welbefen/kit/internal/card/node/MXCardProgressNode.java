/*
 * Progress card node: a title, a count out of a total with a unit, default and active colours, and
 * flags for active state, percent display and animation. Every value is stored as given, and
 * nothing is derived from them.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardProgressNode extends MXCardNode implements Serializable {

    private String title;
    /**
     * Count and total are stored separately. Nothing here computes a ratio or guards a total of 0,
     * so any percentage is left to the code that reads them.
     */
    private int count;
    private int total;
    private String unit;
    private String defaultColor;
    private String activeColor;
    private boolean active;
    /**
     * Starts true, so percent display is on unless setShowPercent(false) is called; the other
     * flags start false.
     */
    private boolean showPercent = true;
    private String percentPositin;
    private boolean isAnimation;

    public String getActiveColor() {
        return activeColor;
    }

    public int getCount() {
        return count;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getPercentPositin() {
        return percentPositin;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public boolean isShowPercent() {
        return showPercent;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveColor(String activeColor) {
        this.activeColor = activeColor;
    }

    /**
     * setAnimation pairs with isAnimation, so JavaBeans introspection sees a single property named
     * animation.
     */
    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setPercentPositin(String percentPositin) {
        this.percentPositin = percentPositin;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
