/*
 * Shows an enlarged emoji preview bubble above a grid cell, with clipping disabled so the bubble
 * may extend past the window edges. show needs a non-null anchor and dismisses any preview already
 * showing. applySize then makes the popup twice p.size, makes the icon 1.8 times p.size, and picks
 * a bubble background by column. Finally the bubble is placed above the anchor, clamped to the
 * screen edges.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

final class EmojiPreviewPopup extends PopupWindow {
    private final ImageView previewIcon;
    private final int maxX, edgeMargin;

    EmojiPreviewPopup(final Context context) {
        super(context);

        setClippingEnabled(false);

        final View v = View.inflate(context, com.welbefen.kit.R.layout.emoji_preview_layout, null);
        previewIcon = v.findViewById(com.welbefen.kit.R.id.emojiIcon);
        previewIcon.setCropToPadding(true);
        previewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Padding is in raw pixels, with extra room at the bottom of the image.
        previewIcon.setPadding(16, 16, 16, 44);

        final ConstraintLayout.LayoutParams iconLayout = (ConstraintLayout.LayoutParams) previewIcon.getLayoutParams();
        iconLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        previewIcon.setLayoutParams(iconLayout);

        v.findViewById(com.welbefen.kit.R.id.emojiName).setVisibility(View.GONE);

        v.setClickable(false);
        v.setLongClickable(false);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        v.setBackgroundColor(0);
        setContentView(v);

        // Both values are in pixels. maxX is the screen width minus the margin, taken once when
        // the popup is built.
        edgeMargin = 16;
        maxX = v.getResources().getDisplayMetrics().widthPixels - edgeMargin;
    }

    private void applySize(final PreviewParams p) {
        // For example, a size of 100 gives a 200px square popup and a 180px icon.
        setWidth(p.size * 2);
        setHeight(p.size * 2);

        final ViewGroup.LayoutParams layout = previewIcon.getLayoutParams();
        layout.width = layout.height = (int) (p.size * 1.8F);
        previewIcon.setLayoutParams(layout);

        final String tk = PathUtils.resolvePath(p.thumbnail),
                sk = PathUtils.resolvePath(p.path);
        ImageLoader.getInstance().displayImage(
                tk, sk, previewIcon, ImageLoader.DEFAULT_OPTIONS, true);

        // 序号为4的倍数和余数为3的前景不同
        int fgId = com.welbefen.kit.R.drawable.mx_emoji_preview_fg_center;

        // anchorX is read as a column in a 4-column grid. Columns 0, 4, 8 get the left background;
        // 3, 7, 11 get the right one; all others get the center one.
        if (p.anchorX % 4 == 0)
            fgId = com.welbefen.kit.R.drawable.mx_emoji_preview_fg_left;
        else if ((p.anchorX + 1) % 4 == 0)
            fgId = com.welbefen.kit.R.drawable.mx_emoji_preview_fg_right;

        previewIcon.setBackgroundResource(fgId);
    }

    void show(final PreviewParams p) {
        if (p.anchor == null)
            throw new IllegalArgumentException("params.anchor is null");

        dismiss();
        applySize(p);

        // rt puts the popup's bottom edge at the anchor's top y, so the bubble sits directly above
        // it.
        final int x = p.location[0], rt = p.location[1] - getHeight();
        int rl = edgeMargin;
        // An anchor at or left of the margin leaves the bubble at the margin. Otherwise the bubble
        // is centred on x + offsetX/2. For example, width 200, x 300 and offsetX 80 give rl = 300
        // - 60 = 240.
        if (x > edgeMargin) {
            // 右侧遮挡，改为右对齐
            if (x + p.offsetX >= maxX) {
                // When the anchor's right end reaches maxX, the bubble's right edge is pinned to
                // maxX.
                rl = maxX - getWidth();
            } else
                rl = x - (getWidth() - p.offsetX) / 2;
        }

        // Any negative left position is clamped to 0.
        showAtLocation(p.anchor, Gravity.NO_GRAVITY, rl <= 0 ? 0 : rl, rt);
    }

    public static class PreviewParams {
        /**
         * size is in pixels; anchorX is the cell's index, used only to choose the background.
         */
        int size, anchorX;

        String path, thumbnail, key;

        View anchor;
        int offsetX, unusedInt;
        final int[] location;

        public PreviewParams() {
            location = new int[2];
        }

    }

}
