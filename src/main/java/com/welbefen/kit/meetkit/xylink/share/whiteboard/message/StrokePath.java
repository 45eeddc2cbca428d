/*
 * Holds one stroke as it is drawn and sent. Incoming points go into rawPoints; drainSegments takes
 * small batches from it, moves the points it uses into smoothedPoints, and returns control points
 * in which each batch starts where the previous one ended. Separately, addPoint queues points for
 * the network, and toLineMessage turns them into a LineMessage once enough have built up; the
 * first message also carries width and colour. setEnded lets both paths flush the last few points.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

import com.valvirex.sdk.model.LineMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StrokePath {
    private static final int DEFAULT_SIZE = 200;
    private float color[];
    private int   width;
    private long timestamp = -1;
    private boolean ended = false;
    private boolean sent = false; // 消息是否已发送。如果未发送，在下一次发送消息时，需要带上笔触颜色和粗细。
    private ArrayList<Vec2f> points;
    /**
     * 需要发送的点
     */
    private List<StrokePoint> pendingPoints;
    /**
     * 平滑过的点
     */
    private List<StrokePoint> smoothedPoints = Collections.synchronizedList(new ArrayList<StrokePoint>());;
    /**
     * 原始点
     */
    private List<StrokePoint> rawPoints = Collections.synchronizedList(new ArrayList<StrokePoint>());;
    private boolean finalized;
    private boolean closed;
    /**
     * True when the last batch ended at the midpoint after the second-to-last smoothed point.
     */
    private boolean tailSkipped;

    public static final float ALPHA_FULL = 1.f;
    public static final float ALPHA_HALF = 0.5f;
    public static final float ALPHA_NONE = 0.f;
    private static final float[] DEFAULT_COLOR ={ 1.f, 0.f, 0.f, 1.f };

    public StrokePath() {
        this(DEFAULT_COLOR,DEFAULT_SIZE);
    }

    public StrokePath(float[] color, int width, long timestamp) {
        this(color, width);
        this.timestamp = timestamp;
    }

    public StrokePath(float[] color, int width) {
        this.color = color;
        this.width = width;
        this.timestamp = -1;
        ended = false;
        // Only exposed through getPoints; nothing in this class writes to it.
        points = new ArrayList<Vec2f>(3);
        pendingPoints = new ArrayList<>(4);
        sent = false;
    }

    /**
     * Casts to int, so only the low 32 bits are printed, lowercase and without zero padding; e.g.
     * 0xFF0000FF gives "#ff0000ff" and 0 gives "#0".
     */
    private String toHexColor(long argb) {
        return "#" + Integer.toHexString((int)argb);
    }

    public void addPoint(StrokePoint p) {
        pendingPoints.add(p);
    }

    public synchronized void addRawPoint(StrokePoint p) {
        rawPoints.add(p);
    }

    /**
     * True exactly when drainSegments would return a nonzero count for the same state: 5 raw
     * points for the first batch, 4 afterwards, and after the stroke ends 2 (or 1 if some are
     * already smoothed).
     */
    public boolean hasEnoughPoints() {
        return smoothedPoints.isEmpty() && rawPoints.size() > 4
                || !smoothedPoints.isEmpty() && rawPoints.size() > 3
                || isEnded() && (smoothedPoints.isEmpty() && rawPoints.size() >= 2 || !smoothedPoints.isEmpty() && rawPoints.size() >= 1);
    }

    public float[] getColor() {
        return color;
    }
    /**
     * Returns the newest raw point, falling back to the newest smoothed one, or null if the stroke
     * has no points.
     */
    public synchronized StrokePoint getLastPoint() {
        StrokePoint lastPoint = null;
        if (rawPoints.size() > 0) {
            lastPoint = rawPoints.get(rawPoints.size() - 1);
        } else if (smoothedPoints.size() > 0) {
            lastPoint = smoothedPoints.get(smoothedPoints.size() - 1);
        }

        return lastPoint;
    }
    public ArrayList<Vec2f> getPoints() {
        return points;
    }

    /**
     * 从原始消息里截取几个点用于平滑
     * @param ret 截取的点
     * @return 截取的点数
     */
    public synchronized int drainSegments(StrokePoint[] ret) {
        // First batch: raw x = 0,1,2,3,4 yields 0,1,2 and then x = 3 as the midpoint of points 2
        // and 4; four points move to smoothed and point 4 stays raw.
        if (smoothedPoints.isEmpty() && rawPoints.size() > 4) {
            ret[0] = rawPoints.remove(0);
            ret[1] = rawPoints.remove(0);
            ret[2] = rawPoints.remove(0);
            ret[3] = rawPoints.remove(0);
            StrokePoint next = rawPoints.get(0);
            moveToSmoothed(ret[0]); moveToSmoothed(ret[1]); moveToSmoothed(ret[2]); moveToSmoothed(ret[3]);
            tailSkipped = true;
            ret[3] = new StrokePoint((ret[2].getX() + next.getX()) / 2, (ret[2].getY() + next.getY()) / 2);
            return 4;
        } else if (!smoothedPoints.isEmpty() && rawPoints.size() > 3) {
            // Starts at the midpoint of the second-to-last smoothed point and the next raw point,
            // the same point where the previous batch ended. Continuing the example, with raw
            // 4,5,6,7 this yields 3,4,5 and then the midpoint of 5 and 7, which is 6.
            StrokePoint penultimate = smoothedPoints.get(smoothedPoints.size() - 2);
            ret[1] = rawPoints.remove(0);
            ret[0] = new StrokePoint((penultimate.getX() + ret[1].getX()) / 2, (penultimate.getY() + ret[1].getY()) / 2);
            ret[2] = rawPoints.remove(0);
            ret[3] = rawPoints.remove(0);
            StrokePoint next = rawPoints.get(0);
            moveToSmoothed(ret[1]); moveToSmoothed(ret[2]); moveToSmoothed(ret[3]);
            tailSkipped = true;
            ret[3] = new StrokePoint((ret[2].getX() + next.getX()) / 2, (ret[2].getY() + next.getY()) / 2);
            return 4;
        } else {
            // Once the stroke has ended, smaller batches of 3 or 2 points flush whatever is left;
            // the last raw point stays in rawPoints when a 3-point batch is returned.
            if (isEnded()) {
                if (smoothedPoints.isEmpty() && rawPoints.size() > 2) {
                    ret[0] = rawPoints.remove(0);
                    ret[1] = rawPoints.remove(0);
                    ret[2] = rawPoints.get(0);
                    moveToSmoothed(ret[0]); moveToSmoothed(ret[1]);
                    ret[2] = new StrokePoint((ret[1].getX() + ret[2].getX()) / 2, (ret[1].getY() + ret[2].getY()) / 2);
                    return 3;
                } else if (!smoothedPoints.isEmpty() && rawPoints.size() > 1) {
                    // If the last batch skipped its tail, that batch ended halfway to the
                    // second-to-last smoothed point, so that point is the join; otherwise the last
                    // smoothed point is.
                    StrokePoint penultimate = smoothedPoints.get(smoothedPoints.size() - (tailSkipped ? 2 : 1));
                    ret[1] = rawPoints.remove(0);
                    ret[0] = new StrokePoint((penultimate.getX() + ret[1].getX()) / 2, (penultimate.getY() + ret[1].getY()) / 2);
                    ret[2] = rawPoints.get(0);
                    moveToSmoothed(ret[1]);
                    tailSkipped = false;
                    ret[2] = new StrokePoint((ret[1].getX() + ret[2].getX()) / 2, (ret[1].getY() + ret[2].getY()) / 2);
                    return 3;
                } else if (smoothedPoints.isEmpty() && rawPoints.size() > 1) {
                    ret[0] = rawPoints.remove(0);
                    ret[1] = rawPoints.remove(0);
                    moveToSmoothed(ret[0]); moveToSmoothed(ret[1]);
                    return 2;
                } else if (!smoothedPoints.isEmpty() && rawPoints.size() >= 1) {
                    // With one raw point left, draws a straight segment from the last smoothed
                    // point to it.
                    ret[0] = smoothedPoints.get(smoothedPoints.size() - 1);
                    ret[1] = rawPoints.remove(0);
                    moveToSmoothed(ret[1]);
                    return 2;
                }
            }
            return 0;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isEnded() {
        return ended;
    }

    public synchronized boolean isSmoothed(StrokePoint point) {
        return smoothedPoints.contains(point);
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Synchronized version for callers outside; moveToSmoothed has no lock of its own and is used
     * inside drainSegments, which already holds it.
     */
    public synchronized void commitSmoothed(StrokePoint point) {
        rawPoints.remove(point);
        smoothedPoints.add(point);
    }

    public void moveToSmoothed(StrokePoint point) {
        rawPoints.remove(point);
        smoothedPoints.add(point);
    }

    /**
     * The timestamp parameter, not the field, feeds the colour code. Sending needs more than 4
     * pending points on the first message and more than 3 later; once the stroke has ended, 2 and
     * 1 are enough.
     */
    public LineMessage toLineMessage(long timestamp, PenType penType) {
        boolean canSend = ended && (!sent && pendingPoints.size() > 1 || sent && pendingPoints.size() > 0)
                || !ended && (!sent && pendingPoints.size() > 4 || sent && pendingPoints.size() > 3);
        if (!canSend) {
            return null;
        }
        LineMessage msg = new LineMessage();
        for (int i = 0; i < pendingPoints.size(); i++) {
            StrokePoint p = pendingPoints.get(i);
            LineMessage.PointInfo info = new LineMessage.PointInfo();
            info.setX(p.getX());
            info.setY(p.getY());
            if (!sent && i == 0) {
                info.setW(getWidth());
                // The value is shifted left one byte and the low byte gets the alpha: 0xff for
                // opaque, 127 for translucent; the eraser zeroes it all. For example 0xFF0000
                // becomes 0xFF0000FF, sent as "#ff0000ff".
                timestamp <<= 8;
                if (PenType.TRANSLUCENT == penType) {
                    timestamp |= 127;
                } else if (PenType.ERASER == penType) {
                    timestamp = 0;
                } else {
                    timestamp |= 0xff;
                }
                info.setC(toHexColor(timestamp));
            } else if (isEnded() && i == pendingPoints.size() - 1) {
                info.setW(0);
            }
            msg.getP().add(info);
        }

        pendingPoints.clear();
        sent = true;
        return msg;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
