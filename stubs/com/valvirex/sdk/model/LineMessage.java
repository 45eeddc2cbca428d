// Stand-in for the video SDK's com.valvirex.sdk.model.LineMessage (its binary is not served): an annotation stroke, its points and the id it is acknowledged by.
package com.valvirex.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class LineMessage extends BaseMessage {

    /** One point of a stroke; the first carries the pen width and colour. */
    public static class PointInfo {
        private float x;
        private float y;
        private float w;
        private String c;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setW(float w) {
            this.w = w;
        }

        public void setC(String c) {
            this.c = c;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getW() {
            return w;
        }

        /** "#rrggbbaa"; "#0" for the eraser. */
        public String getC() {
            return c;
        }
    }

    private String cid;
    private final List<PointInfo> p = new ArrayList<>();

    public LineMessage() {
        super(1);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<PointInfo> getP() {
        return p;
    }
}
