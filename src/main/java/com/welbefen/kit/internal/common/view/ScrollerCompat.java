/*
 * Wraps either Scroller or OverScroller behind one fling-and-poll interface, chosen once by create
 * from the running SDK level. A caller starts motion with fling, then calls computeScrollOffset on
 * each frame and reads getCurrX and getCurrY while it returns true. forceFinished stops the
 * motion.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat {
    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean computeScrollOffset();

    /**
     * overX and overY are the overscroll distances; only the OverScroller delegate uses them.
     */
    public abstract void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    /**
     * Below Gingerbread, the API level that added OverScroller, the legacy Scroller is used.
     */
    public static ScrollerCompat create(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScrollerDelegate(context);
        } else {
            return new OverScrollerDelegate(context);
        }
    }

    private static class LegacyScrollerDelegate extends ScrollerCompat {
        private Scroller scroller;

        public LegacyScrollerDelegate(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        /**
         * Scroller.fling has no overscroll arguments, so overX and overY are dropped and the fling
         * stops at the min and max bounds.
         */
        @Override
        public void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            scroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY);
        }

    }

    /**
     * TargetApi marks this class as used only from Gingerbread on, which create guarantees.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class OverScrollerDelegate extends ScrollerCompat {
        private OverScroller overScroller;

        public OverScrollerDelegate(Context context) {
            overScroller = new OverScroller(context);
        }

        @Override
        public void forceFinished(boolean finished) {
            overScroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return overScroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return overScroller.getCurrY();
        }

        @Override
        public boolean computeScrollOffset() {
            return overScroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            overScroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY, overX, overY);

        }
    }
}
