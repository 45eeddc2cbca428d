/*
 * Binds emoji cells for a grid. Each cell shows a bundled drawable or a loaded thumbnail, an
 * optional name in the device language, and a delete icon. A cell is one quarter or one seventh of
 * the screen width, depending on the column count. After bindPager, scrolling the pager's first
 * page fades the selected cell's icon into its delete icon. setEmojis replaces the list and
 * refreshes the views.
 */
package com.welbefen.kit.emoji;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class EmojiGridAdapter extends BaseAdapter {

    private final List<Emoji> items;
    private final int columns;
    private final boolean chineseLocale;
    /**
     * -1 means no cell cross-fades. pageOffset is the delete icon's alpha at that cell, and the
     * emoji icon gets one minus it.
     */
    private int selectedPosition = -1;
    private float pageOffset = 0f;
    private boolean hideDescription;

    EmojiGridAdapter(Emoji[] items, int columns) {
        // Copied into an ArrayList so setEmojis can clear and refill it without touching the
        // caller's array.
        this.items = new ArrayList<>(Arrays.asList(items));
        this.columns = columns;
        // Only the language code is compared, so any Chinese locale, whatever its region, shows
        // the Chinese description.
        chineseLocale = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    private void setSquareSize(ImageView image, int size) {
        ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) image.getLayoutParams();
        layout.width = size;
        layout.height = size;
        image.setLayoutParams(layout);
    }

    void bindPager(ViewPager pager, int position) {
        // Without a pager or pager adapter the cross-fade is turned off by resetting both values.
        if (pager == null || pager.getAdapter() == null) {
            selectedPosition = -1;
            pageOffset = 0f;
            return;
        }

        selectedPosition = position;

        // Each call adds another listener to the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only scrolling between page 0 and page 1 counts. At rest on page 0 the offset is
                // 0, so pageOffset is 1: the delete icon is fully shown and the emoji is
                // transparent. Halfway through the swipe both icons are at 0.5.
                if (position != 0) return;
                pageOffset = 1f - positionOffset;
                // A NaN offset falls back to 1, the at-rest value.
                if (Float.isNaN(pageOffset)) pageOffset = 1f;
                notifyDataSetChanged();
            }
        });
    }

    Emoji[] getEmojiArray() {
        Emoji[] array = new Emoji[items.size()];
        items.toArray(array);
        return array;
    }

    @Override
    public Emoji getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Emoji e = getItem(position);
        final EmojiViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.emoji_item_layout, parent, false);
            holder = new EmojiViewHolder(convertView);
        } else
            holder = (EmojiViewHolder) convertView.getTag();

        // -1 means the emoji has no bundled drawable, so its thumbnail is loaded from the resolved
        // path instead.
        if (e.getResId() != -1)
            holder.icon.setImageResource(e.getResId());
        else {
            final String tk = PathUtils.resolvePath(e.getThumbnail());
            ImageLoader.getInstance().displayImage(tk, holder.icon);
        }

        // The name is hidden when descriptions are switched off, for small emojis, or when the
        // emoji has no description.
        if (hideDescription || e.isSmall() || e.getDescription() == null)
            holder.nameText.setVisibility(View.GONE);
        else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(chineseLocale ? e.getDescription().getCn() : e.getDescription().getEn());
        }
        // The selected position is checked before the delete flag, so the cross-fade takes
        // precedence there.
        if (selectedPosition == position) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setAlpha(pageOffset);
            holder.icon.setAlpha(1f - pageOffset);
        } else if (e.isDelete()) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setAlpha(1f);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setAlpha(1f);
        }

        // 单元格宽度为屏幕宽度除以列数
        final int cellWidth;
        final int emojiSize;
        // In the 4-column layout the icon is 67% of the cell: a 1080px screen gives 270px cells
        // and 180px icons. Add entries get 20dp padding, a cover background and a grey tint. Other
        // entries have these cleared so a recycled add cell doesn't keep them.
        if (columns == 4) {
            cellWidth = parent.getResources().getDisplayMetrics().widthPixels / 4;
            emojiSize = (int) (cellWidth * .67);
            final int paddingRes = e.isAdd() ? R.dimen.mx_dp_20 : R.dimen.mx_dp_8;

            if (e.isAdd()) {
                holder.icon.setBackgroundResource(R.drawable.emoji_add_btn_cover);
                holder.icon.setColorFilter(Color.parseColor("#6C6C6C"));
            } else {
                holder.icon.setBackgroundResource(0);
                holder.icon.clearColorFilter();
            }

            final int padding = parent.getResources().getDimensionPixelSize(paddingRes);
            holder.icon.setPadding(padding, padding, padding, padding);
        } else {
            // Any column count other than 4 uses sevenths: a 1080px screen gives 154px cells and,
            // at 82%, 126px icons.
            cellWidth = parent.getResources().getDisplayMetrics().widthPixels / 7;
            emojiSize = (int) (cellWidth * .82f);
        }

        // Only the width is set; the cell's height comes from its layout.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.width = cellWidth;
        convertView.setLayoutParams(layoutParams);
        setSquareSize(holder.icon, emojiSize);
        setSquareSize(holder.deleteIcon, emojiSize);
        return convertView;
    }

    public void setHideDescription(boolean hideDescription) {
        this.hideDescription = hideDescription;
    }

    void setEmojis(final Emoji[] emojis) {
        if (emojis != null) {
            items.clear();
            items.addAll(Arrays.asList(emojis));
            notifyDataSetChanged();
        }
    }

    /**
     * The constructor stores the holder as the view's tag, which is how getView finds it when a
     * view is recycled.
     */
    private static class EmojiViewHolder {
        final ImageView icon, deleteIcon;
        final TextView nameText;

        EmojiViewHolder(View v) {
            icon = v.findViewById(R.id.emojiIcon);
            deleteIcon = v.findViewById(R.id.delIcon);
            nameText = v.findViewById(R.id.emojiName);
            v.setTag(this);
        }
    }

}
