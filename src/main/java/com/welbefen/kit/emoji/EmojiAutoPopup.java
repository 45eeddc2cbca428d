/*
 * Shows a transparent dropdown popup of emoji tiles beside an anchor view, and the popup closes
 * itself five seconds after the last touch. show requires a non-null anchor and dismisses any
 * popup already showing. It then rebuilds the tiles from a PopupParams through populateEmojis and
 * schedules a close task on the main handler. The content root must be a GestureFrameLayout whose
 * first child's first child holds the tiles. Touches on that root pause the close timer on press
 * and restart it on release.
 */
package com.welbefen.kit.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * 自动弹出的表情选择窗口
 */
public final class EmojiAutoPopup extends PopupWindow {

    private final LayoutInflater inflater;
    /**
     * Created on the first show and reused afterwards, so removeCallbacks can cancel a close task
     * that an earlier show posted.
     */
    private Runnable dismissTask;

    public EmojiAutoPopup(final Context context) {
        super(context);

        inflater = LayoutInflater.from(context);

        final View root = inflater.inflate(R.layout.emoji_auto_pop_layout, null);
        root.setClickable(false);
        root.setLongClickable(false);

        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(root);
    }

    /**
     * Clears the group, then adds one inflated item per emoji. Each item is tagged with its Emoji,
     * so the shared click listener can tell which one was tapped, and each icon is sized to the
     * 64dp dimension; a null emojis list throws NullPointerException.
     */
    private void populateEmojis(final ViewGroup group, final PopupParams data) {
        group.removeAllViews();
        for (final Emoji e : data.emojis) {
            final View v = inflater.inflate(R.layout.emoji_popup_window_item_layout, group, false);
            v.setTag(e);

            final ImageView icon = v.findViewById(R.id.emojiIcon);
            final String tk = PathUtils.resolvePath(e.getThumbnail()),
                    sk = PathUtils.resolvePath(e.getPath());

            icon.setBackgroundResource(R.drawable.selector_emoji_popup_wiondow_item_bg);
            // Both the resolved thumbnail path and the resolved source path are passed to the
            // image loader for this icon.
            ImageLoader.getInstance().displayImage(
                    tk, sk, icon, ImageLoader.DEFAULT_OPTIONS, true);

            v.setOnClickListener(data.clickListener);

            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
            layout.width = layout.height = group.getResources().getDimensionPixelOffset(R.dimen.mx_dp_64);

            icon.setLayoutParams(layout);
            group.addView(v, layout);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(final PopupParams data) {
        if (data.anchor == null)
            throw new IllegalArgumentException("params.anchor is null");

        // Closes any popup already showing before its content is replaced and shown again at the
        // new anchor.
        dismiss();

        final GestureFrameLayout rootLayout = (GestureFrameLayout) getContentView();

        // 表情项放在根布局第一个子视图的第一个子视图中
        final ViewGroup tipLayout = (ViewGroup) rootLayout.getChildAt(0), gridRootLayout = (ViewGroup) tipLayout.getChildAt(0);
        populateEmojis(gridRootLayout, data);
        // Fills the params' two-element location array with the anchor's window coordinates.
        data.anchor.getLocationInWindow(data.location);

        // 推迟关闭任务
        Runnable delayedCloseTask = dismissTask;

        if (delayedCloseTask == null)
            delayedCloseTask = this::dismiss;

        // Removing before posting leaves only one pending close: for example, two show calls two
        // seconds apart produce a single close five seconds after the second call.
        ThreadHelper.mainHandler().removeCallbacks(delayedCloseTask);
        ThreadHelper.mainHandler().postDelayed(delayedCloseTask, 5000);
        dismissTask = delayedCloseTask;

        final Runnable runnable = delayedCloseTask;
        rootLayout.setOnTouchEventListener(event -> {
            switch (event.getAction()) {
                // 触摸时推迟关闭任务
                case MotionEvent.ACTION_DOWN:
                    // While a finger is down no close is pending, so the popup stays open however
                    // long the press lasts.
                    ThreadHelper.mainHandler().removeCallbacks(runnable);
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the same task is posted again, so the popup closes five seconds
                    // after the last touch ends.
                    ThreadHelper.mainHandler().postDelayed(runnable, 5000);
                    break;
            }
        });

        // Measures with unconstrained specs so the content width is known before the popup is
        // placed.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A negative getWidth() is a layout constant such as WRAP_CONTENT rather than pixels, so
        // in that case the measured content width is used instead.
        final int popupWidth = getWidth() >= 0 ? getWidth() : rootLayout.getMeasuredWidth();
        // An x offset of anchor width minus popup width lines up the popup's right edge with the
        // anchor's right edge: a 300px popup under a 100px anchor is shifted 200px left.
        showAsDropDown(data.anchor, -popupWidth + data.anchor.getWidth(), 0);
    }

    public final static class PopupParams {
        /**
         * 点击事件监听器
         */
        public View.OnClickListener clickListener;

        /**
         * 锚定视图
         */
        public View anchor;
        /**
         * 表情数据
         */
        public List<Emoji> emojis;

        /**
         * Holds the anchor's x and y window coordinates, which show writes.
         */
        private final int[] location;

        public PopupParams() {
            location = new int[2];
        }
    }
}
