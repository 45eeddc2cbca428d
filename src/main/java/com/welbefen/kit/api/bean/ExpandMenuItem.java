/*
 * Serializable data holder for one entry of an expandable menu: a label, image references for the
 * selected and unselected states, a type, a position, a target url and its way. It only stores the
 * values callers set and returns them unchanged, with no logic or validation.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class ExpandMenuItem implements Serializable {
    private String name;
    private String selectImg;
    private String unSelectImg;
    private String type;
    /**
     * order is a primitive int, so an item whose order was never set reads as 0.
     */
    private int order;
    private String url;
    private String way;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectImg() {
        return selectImg;
    }

    public void setSelectImg(String selectImg) {
        this.selectImg = selectImg;
    }

    public String getUnSelectImg() {
        return unSelectImg;
    }

    public void setUnSelectImg(String unSelectImg) {
        this.unSelectImg = unSelectImg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }


}
