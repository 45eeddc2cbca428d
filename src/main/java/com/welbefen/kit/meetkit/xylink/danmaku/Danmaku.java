/*
 * Contract for a subtitle renderer: given a command and a view size, it draws itself once per
 * frame.
 */
package com.welbefen.kit.meetkit.xylink.danmaku;

import android.graphics.Canvas;

public interface Danmaku {

    void setCommand(DanmakuCommand command);

    boolean isFinished();

    void setSize(int width, int height);

    void draw(Canvas canvas);

    float getHeight();

    float getWidth();

    void release();

}
