/*
 * Holds one annotation stroke (pen type, color, id, timestamp, points and finished flag) and
 * serializes the whole object to JSON.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.graphics.Point;

import com.valvirex.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PenStroke {

    public int type;
    public int color;
    public String id;
    public long timestamp;
    public List<Point> points;
    public boolean finished = false;

    public PenStroke(int type, int color, String id) {
        this.type = type;

        this.color = color;
        this.id = id;
        points = new ArrayList<>();
    }

    public void addPoint(Point p) {
        points.add(p);
    }

    /**
     * The copy gets its own list but the same Point objects. Its timestamp and finished flag start
     * at 0 and false.
     */
    public PenStroke copy() {

        PenStroke penStroke = new PenStroke(type, color, id);
        penStroke.points.addAll(points);
        return penStroke;
    }

    public String toJson() {

        return JsonUtil.toJson(this);

    }
}
