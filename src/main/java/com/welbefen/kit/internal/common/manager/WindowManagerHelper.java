/*
 * Adds draggable floating views through the system WindowManager and tracks them, so they can be
 * removed one at a time or all together. getWindowManager must run first, because the add and
 * remove methods use wm directly. createView builds layout params for a non-focusable phone-type
 * window at the top-left, with sizes given in dp. windowManagerAddView attaches a touch listener
 * that drags the window with the finger, then adds the view. One lock object guards the list of
 * added views.
 */
package com.welbefen.kit.internal.common.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerHelper {

    /**
     * Set only by getWindowManager; every other method reads it as is.
     */
    private WindowManager wm;

    /**
     * 保存已经通过windowmanager 添加的view
     */
    private List<View> addedViewList = new ArrayList<View>();

    private static WindowManagerHelper windowManagerHelp;

    /**
     * Lock shared by adding, removing and clearing views.
     */
    private final Object object = new Object();

    /**
     * mTouchStartX and mTouchStartY hold the touch offset inside the view at ACTION_DOWN; x and y
     * hold the latest raw screen position. These fields are shared by every added view.
     */
    private float mTouchStartX, mTouchStartY, x, y;

    /**
     * Value returned by the touch listener. ACTION_DOWN sets it to false; ACTION_UP sets it to
     * true when the press lasted more than 100 ms.
     */
    private boolean isSurfaceViewClick;

    private long startTime = 0, endTime = 0;// 用于判断是否是单击事件

    public WindowManagerHelper() {
        isSurfaceViewClick = false;
        mTouchStartX = mTouchStartY = 0;
    }

    public static WindowManagerHelper getInstance() {
        if (windowManagerHelp == null) {
            windowManagerHelp = new WindowManagerHelper();
        }
        return windowManagerHelp;
    }

    public void clearView() {
        synchronized (object) {
            // A view the window manager rejects is logged and skipped. The list is still emptied
            // afterwards, including failed views.
            for (int i = 0; i < addedViewList.size(); i++) {
                try {
                    wm.removeView(addedViewList.get(i));

                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            addedViewList.clear();
        }
    }

    public WindowManager.LayoutParams createView(Context mContext, int width, int height) {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Sizes are converted from dp to pixels before the window is added.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        // 设置长宽
        params.width = WindowUtils.dip2px(mContext, width);
        params.height = WindowUtils.dip2px(mContext, height);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
        // FLAG_NOT_FOCUSABLE keeps key input away from it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置悬浮窗的开始位置，从左上角开始
        params.x = 0;
        params.y = 0;

        return params;
    }

    public WindowManager getWindowManager(Context mContext) {
        if (wm == null) {
            wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return wm;
    }

    public void removeView(View view) {
        synchronized (object) {
            try {
                // If removeView throws, the list removal is skipped and the view stays tracked.
                wm.removeView(view);
                addedViewList.remove(view);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    /**
     * 通过windowManager 添加视图
     */
    public void windowManagerAddView(final View view, final WindowManager.LayoutParams params) {
        synchronized (object) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    x = event.getRawX();
                    y = event.getRawY() - 25; // 25是系统状态栏的高度
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 获取相对View的坐标，即以此View左上角为原点
                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            // 设置为默认值
                            isSurfaceViewClick = false;
                            // 设置开始按下时间
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The window origin is the raw finger position minus the grab offset,
                            // so the grabbed point stays under the finger. Example: raw (300, 525)
                            // grabbed at (40, 10) gives y = 525 - 25 = 500 and params (260, 490).
                            params.x = (int) (x - mTouchStartX);
                            params.y = (int) (y - mTouchStartY);
                            wm.updateViewLayout(v, params); // 刷新显示
                            break;
                        case MotionEvent.ACTION_UP:
                            params.x = (int) (x - mTouchStartX);
                            params.y = (int) (y - mTouchStartY);
                            wm.updateViewLayout(v, params); // 刷新显示

                            mTouchStartX = mTouchStartY = 0;
                            // 设置结束时间
                            endTime = System.currentTimeMillis();
                            // A 250 ms press gives true and an 80 ms press gives false.
                            isSurfaceViewClick = (endTime - startTime) > 0.1 * 1000L;

                            break;
                    }
                    return isSurfaceViewClick;
                }
            });
            // A view is tracked once even if it is added again, but wm.addView is still called
            // each time.
            if (!addedViewList.contains(view)) {
                addedViewList.add(view);
            }
            wm.addView(view, params);
        }
    }
}
