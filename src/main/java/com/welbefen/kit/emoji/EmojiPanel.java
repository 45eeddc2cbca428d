/*
 * Builds a paged emoji picker entirely in code: a ViewPager fills the space above a bar holding a
 * scrolling row of group tabs and the send button. load flattens the repository's groups into
 * pages, with pageColumns giving each page's column count and groupFirstPage giving each tab's
 * first page. The adapter, the tabs and selectTabForPage all read these lists. While attached, the
 * panel listens to EmojiRepository and rebuilds everything on the UI thread after a change.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji picker under an input box: pages of the emoji groups (small emoji seven to a row with
 * a delete key, stickers four to a row), a tab per group, and a send key. A small emoji goes into
 * the bound EditText as its key; a sticker goes to the listener (a long press previews it).
 */
public class EmojiPanel extends LinearLayout implements EmojiRepository.EmojiRepoListener {

    /**
     * What happens with a sticker the user picked, and with the send key.
     */
    public interface OnEmojiSendListener {
        void onStickerClick(Emoji emoji);

        void onSendClick();
    }

    private final ViewPager pager;
    private final LinearLayout tabs;
    private final Button sendButton;
    /**
     * pages and pageColumns run in parallel, one entry per pager page. groupFirstPage has one
     * entry per tab, so tab child i and groupFirstPage index i always describe the same group.
     */
    private final List<Emoji[]> pages = new ArrayList<>();
    private final List<Integer> pageColumns = new ArrayList<>();
    private final List<Integer> groupFirstPage = new ArrayList<>();
    private EditText editText;
    /**
     * Starts at Integer.MAX_VALUE, so every key fits until a caller sets a limit.
     */
    private int maxInsertLength = Integer.MAX_VALUE;
    private OnEmojiSendListener listener;
    private EmojiPreviewPopup previewPopup;

    public EmojiPanel(Context context) {
        this(context, null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        scroll.addView(tabs);
        bar.addView(scroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText(R.string.mx_chat_send);
        // The listener is read at click time, so it may be set after construction.
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendClick();
            }
        });
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTabForPage(position);
            }
        });
        // In a layout editor preview the repository is not read, which leaves the pager empty.
        if (!isInEditMode()) {
            load();
        }
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Small emoji are inserted only while their key fits into this many characters.
     */
    public void setMaxInsertLength(int maxInsertLength) {
        this.maxInsertLength = maxInsertLength;
    }

    public void setSendVisible(boolean visible) {
        sendButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnEmojiSendListener(OnEmojiSendListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The panel listens only while attached, and is removed again on detach, so the repository
        // does not keep calling a panel that is off screen.
        EmojiRepository.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiRepository.removeListener(this);
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
    }

    @Override
    public void onUpdated() {
        // init runs inside ThreadHelper.runOnWorker. load touches views, so it is posted back to
        // the view's thread afterwards.
        ThreadHelper.runOnWorker(() -> { // the groups changed as a whole (my stickers): built again from the store
            EmojiRepository.init(getContext());
            post(this::load);
        });
    }

    @Override
    public void onGroupUpdated(EmojiGroup group, boolean withIcons) {
        // The whole panel is rebuilt, whatever group changed and whatever the value of withIcons.
        post(this::load);
    }

    private void load() {
        // The lists and the tabs are cleared first, so a reload replaces the old content rather
        // than appending to it.
        pages.clear();
        pageColumns.clear();
        groupFirstPage.clear();
        tabs.removeAllViews();
        List<EmojiGroup> groups = EmojiRepository.getGroups(false);
        if (groups != null) {
            for (EmojiGroup group : groups) {
                Emoji[][] groupPages = EmojiRepository.getPages(group);
                // A null group, or one without pages, gets no tab and no groupFirstPage entry,
                // which keeps the tabs and groupFirstPage aligned. Example: groups of 3 and 2
                // pages give groupFirstPage [0, 3] and five pages.
                if (group == null || groupPages == null || groupPages.length == 0) {
                    continue;
                }
                final int first = pages.size();
                groupFirstPage.add(first);
                for (Emoji[] page : groupPages) {
                    // The first emoji decides a page's layout. If it is small or backed by a
                    // resource (resId other than -1), the page gets 7 columns; anything else,
                    // including an empty page, gets 4.
                    boolean small = page.length > 0 && (page[0].isSmall() || page[0].getResId() != -1);
                    pages.add(page);
                    pageColumns.add(small ? 7 : 4);
                }
                addTab(group, first);
            }
        }
        // A fresh adapter rebuilds every page. The tab highlight is set directly here, because
        // otherwise only onPageSelected updates it.
        pager.setAdapter(new EmojiPagerAdapter());
        selectTabForPage(0);
    }

    private void addTab(EmojiGroup group, final int firstPage) {
        ImageView tab = new ImageView(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.mx_dp_44);
        tab.setPadding(8, 8, 8, 8);
        // The icon falls back in order: the group thumbnail, then the first emoji's drawable when
        // its resId is positive, then that emoji's thumbnail loaded by path.
        if (group.getThumbnail() != null) {
            ImageLoader.getInstance().displayImage(PathUtils.resolvePath(group.getThumbnail()), tab);
        } else if (pages.get(firstPage).length > 0 && pages.get(firstPage)[0].getResId() > 0) {
            tab.setImageResource(pages.get(firstPage)[0].getResId());
        } else if (pages.get(firstPage).length > 0) { // stickers without a group picture: the first one's
            ImageLoader.getInstance().displayImage(PathUtils.resolvePath(pages.get(firstPage)[0].getThumbnail()), tab);
        }
        // Each tab captures its own firstPage, so a tap jumps to that group's first page.
        tab.setOnClickListener(v -> pager.setCurrentItem(firstPage));
        tabs.addView(tab, new LayoutParams(size, size));
    }

    private void selectTabForPage(int page) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            int start = groupFirstPage.get(i);
            // Tab i spans from its own first page up to the next tab's first page, or to the end
            // for the last tab. With [0, 3] and five pages, page 4 selects tab 1 only.
            int end = i + 1 < groupFirstPage.size() ? groupFirstPage.get(i + 1) : pages.size();
            tabs.getChildAt(i).setSelected(page >= start && page < end);
        }
    }

    private void onEmojiClick(Emoji emoji) {
        if (emoji.isDelete()) {
            if (editText != null) {
                // A down event and then an up event of KEYCODE_DEL are sent, so the EditText
                // handles them like a real backspace press.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return;
        }
        // Recording happens before the branch, so both small emoji and stickers become recent. The
        // delete key has already returned and is never recorded.
        EmojiRepository.markRecent(emoji);
        if (emoji.isSmall() || emoji.getResId() != -1) {
            String key = emoji.getKey();
            if (editText != null && key != null && key.length() <= maxInsertLength) {
                // getSelectionStart gives -1 when the field has no cursor; clamping to 0 then puts
                // the key at the start. A selected range is not replaced: the key is inserted at
                // its start.
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, key);
            }
        } else if (listener != null) {
            listener.onStickerClick(emoji);
        }
    }

    private void preview(View anchor, Emoji emoji, int position) {
        // Only stickers are previewed; small emoji, the delete key and the add key return without
        // a popup.
        if (emoji.isSmall() || emoji.isDelete() || emoji.isAdd()) {
            return;
        }
        // One popup is created on the first long press and reused for every later one.
        if (previewPopup == null) {
            previewPopup = new EmojiPreviewPopup(getContext());
        }
        EmojiPreviewPopup.PreviewParams params = new EmojiPreviewPopup.PreviewParams();
        params.anchor = anchor;
        params.size = anchor.getWidth();
        params.anchorX = position;
        params.path = emoji.getPath();
        params.thumbnail = emoji.getThumbnail();
        params.key = emoji.getKey();
        params.offsetX = anchor.getWidth();
        anchor.getLocationInWindow(params.location);
        previewPopup.show(params);
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = new GridView(getContext());
            int columns = pageColumns.get(position);
            grid.setNumColumns(columns);
            final EmojiGridAdapter adapter = new EmojiGridAdapter(pages.get(position), columns);
            // Descriptions are hidden on 7-column pages, which is the small-emoji layout.
            adapter.setHideDescription(columns == 7);
            grid.setAdapter(adapter);
            // Each page's listeners capture that page's own adapter, so a grid index maps to the
            // right emoji.
            grid.setOnItemClickListener((parent, view, index, id) -> onEmojiClick(adapter.getItem(index)));
            grid.setOnItemLongClickListener((parent, view, index, id) -> {
                preview(view, adapter.getItem(index), index);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the grid itself as the page key, so the key is the view to
            // remove; for the same reason isViewFromObject compares by identity.
            container.removeView((View) object);
        }
    }
}
