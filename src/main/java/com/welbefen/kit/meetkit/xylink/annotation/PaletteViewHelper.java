/*
 * Connects annotation toolbars to one PaletteView. Each bind method installs a listener on a
 * toolbar that turns its clicks into drawing-state changes on that view and, where a callback is
 * given, passes the clicks on to it. Pen choices from every toolbar go through applyPen, which
 * sets stroke width, color and alpha by pen type; penColor maps toolbar color codes to colors. The
 * simple toolbar's clear opens a confirmation dialog that erases the view and sends a clear-all
 * message through the SDK. getDisplaySize is separate and computes screen size for an activity.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.log.L;
import android.view.Display;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.valvirex.sdk.model.ClearAllLineMessage;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.util.JsonUtil;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.dialog.PermissionDialog;
import com.welbefen.kit.meetkit.xylink.share.whiteboard.message.PenType;
import com.welbefen.kit.meetkit.xylink.utils.DeviceUtils;
import com.welbefen.kit.meetkit.xylink.utils.ScreenUtils;

public class PaletteViewHelper {
    private static final String TAG = "PaletteViewHelper";
    /**
     * Set once in the constructor and shared by every listener installed here, so binding several
     * toolbars makes them all drive the same view.
     */
    private PaletteView paletteView;

    public PaletteViewHelper(PaletteView paletteView) {
        this.paletteView = paletteView;
    }

    /**
     * On the simple toolbar, clear asks for confirmation in a dialog, and stop disables drawing.
     * Start re-enables drawing and applies the pen; pen changes only apply the pen.
     */
    public void bindSimpleToolbar(MarkToolbar toolbar) {
        toolbar.setListener(new ToolbarListener() {

            @Override
            public void onClearClicked() {
                showClearDialog();
            }

            @Override
            public void onPenSelected(PenType type, int color) {

                applyPen(type, color);
            }

            @Override
            public void onDrawStopped() {
                paletteView.setEnableDraw(false);
            }

            @Override
            public void onDrawStarted(PenType type, int color) {

                paletteView.setEnableDraw(true);
                applyPen(type, color);
            }
        });
    }


    /**
     * Every callback call is guarded, so callback may be null. Unlike the other binds, this one
     * never toggles setEnableDraw: start and stop only notify the callback, and start then applies
     * the pen. Plain clear only notifies, leaving the view's strokes to the callback.
     */
    public void bindShareScreenToolbar(ShareScreenMarkToolbar toolbar, final ShareScreenMarkCallback callback) {

        toolbar.setShareScreenMarkListener(new ShareScreenMarkListener() {

            @Override
            public void onClearClicked() {
                if (callback != null) {
                    callback.onClearRequested();
                }
            }


            @Override
            public void onClearAllClicked() {
                if (callback != null) {
                    callback.onClearAll();
                }
                // The callback runs before the local clear, while the strokes are still on the
                // view.
                paletteView.clear();
            }

            @Override
            public void onPenSelected(PenType type, int color) {
                applyPen(type, color);


            }

            @Override
            public void onDrawStopped() {
                if (callback != null) {
                    callback.onMarkStopped();
                }
            }

            @Override
            public void onContextRequired() {
                if (callback != null) {
                    callback.onContextReady(paletteView.getContext());
                }
            }

            @Override
            public void onDrawStarted(PenType type, int color) {

                if (callback != null) {
                    callback.onMarkStarted();
                }

                applyPen(type, color);
            }
        });
    }

    /**
     * A null toolbar is logged and skipped, but a null callback is allowed.
     */
    public void bindMarkToolbar(MarkToolbar toolbar, final MarkCallback callback) {

        if (toolbar == null) {
            L.i(TAG, "mark toolbar is null!");
            return;
        }

        toolbar.setListener(new ToolbarListener() {

            @Override
            public void onClearClicked() {
                if (callback != null) {
                    callback.onClearRequested();
                }
            }


            @Override
            public void onPenSelected(PenType type, int color) {

                applyPen(type, color);
            }

            @Override
            public void onDrawStopped() {
                // Drawing is disabled before the callback hears of the stop.
                paletteView.setEnableDraw(false);
                if (callback != null) {
                    callback.onMarkStopped();
                }
            }

            @Override
            public void onDrawStarted(PenType type, int color) {

                // On start, the view is enabled and the pen applied before the callback runs, so
                // the callback sees a ready pen.
                paletteView.setEnableDraw(true);
                applyPen(type, color);
                if (callback != null) {
                    callback.onMarkStarted();
                }
            }
        });
    }


    /**
     * Opaque gives width 3 at alpha 255 and translucent width 18 at alpha 127. The eraser gives
     * width 30 with color 0 and alpha 0. Any other type leaves the pen as it was.
     */
    private void applyPen(PenType type, int color) {

        if (type == PenType.OPAQUE)

        {
            paletteView.setFrontPenWidth(3);
            paletteView.setLocalPenColor(penColor(color), 255);
        }

        if (type == PenType.TRANSLUCENT) {
            paletteView.setFrontPenWidth(18);
            paletteView.setLocalPenColor(penColor(color), 127);
        } else if (type == PenType.ERASER) {
            paletteView.setFrontPenWidth(30);
            paletteView.setLocalPenColor(0, 0);
        }
    }

    /**
     * Three known codes map to fixed colors; any other value, 0 included, gets the default color.
     */
    private int penColor(int color) {

        int res = 0;

        switch (color) {
            case 1579032:
                res = Color.parseColor("#181818");
                break;
            case 16737894:
                res = Color.parseColor("#ff6666");
                break;
            case 16762726:
                res = Color.parseColor("#ffc766");
                break;
            default:
                res = Color.parseColor("#2081bf");
                break;
        }

        return res;
    }

    /**
     * On confirm, the local view is cleared first and then a ClearAllLineMessage is sent as JSON
     * through the SDK instance. Cancel does nothing.
     */
    private void showClearDialog() {

        PermissionDialog dialog = new PermissionDialog.Builder()
                .setTitle(paletteView.getContext().getString(R.string.clear_annotation_title))
                .setContent(paletteView.getContext().getString(R.string.clear_annotation_content))
                .setPositiveText(paletteView.getContext().getString(R.string.sure))
                .setNegativeText(paletteView.getContext().getString(R.string.cancel)).build();
        // Only a button closes the dialog.
        dialog.setCancelable(false);

        dialog.setDialogListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onPositiveClick(Button button) {
                paletteView.clear();
                ClearAllLineMessage message = new ClearAllLineMessage();
                String content = JsonUtil.toJson(message);
                NemoSDK.getInstance().sendAnnotationMessage(content);
            }

            @Override
            public void onNegativeClick(Button button) {

            }
        });

        // The dialog shows only when the view's context is a FragmentActivity; otherwise nothing
        // is shown or cleared.
        if (paletteView.getContext() instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) paletteView.getContext()).getSupportFragmentManager(), PaletteViewHelper.class.getSimpleName());
        }
    }

    /**
     * 返回width, height
     */
    public int[] getDisplaySize(Activity activity) {

        Point point = new Point();
        //获取屏幕尺寸
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getSize(point);
        int width = point.x;
        int height = point.y;

        // Only in portrait on a full-screen device with a notch and a hidden navigation bar is the
        // bar's height added. For example, 1080×2200 with a bar of 120 gives {1080, 2320}. In
        // landscape the size is returned as read.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && DeviceUtils.isFullScreenDevice()) {
            boolean hasNotch = ScreenUtils.hasNotch(activity);
            if (hasNotch) {
                boolean isShowNavBar = ScreenUtils.isNavigationBarShown(activity);
                if (!isShowNavBar) {
                    int navBarHeight = ScreenUtils.getNavigationBarHeight(activity);
                    height += navBarHeight;
                }
            }
        }
        return new int[]{width, height};
    }


}
