/*
 * Keeps the note as the children of one vertical LinearLayout inside the scroll view. EditText
 * children are text blocks, and FrameLayout children tagged with an Attachment record are
 * attachments. Inserts, removals and backspace all edit that child list directly, and getEditInfos
 * reads it back in order, so the tag is the only link between a view and its data. lastFocused
 * tracks where the next attachment goes, and fillingSaved, set before saved content is loaded,
 * changes how the first insert treats the empty block the constructor creates.
 */
package com.welbefen.kit.internal.common.view.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.SafeBoxEditInfo;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Vertical editor of a safety-deposit-box note: a column of text blocks and attachment
 * blocks (image, video, file).
 * <p>
 * An attachment is inserted after the text block that has focus (at the end when none has),
 * and a text block is kept after every attachment so the user can type below it. Each
 * attachment has a remove button; removing it merges the text blocks around it.
 * <p>
 * {@link #getEditInfos()} lists the blocks in order: text blocks with non-blank text as
 * {@link FileType#TEXT} (inputStr), images as {@link FileType#IMAGE}, videos as
 * {@link FileType#VIDEO}, other files as {@link FileType#UNKNOWN}. An attachment that came
 * from saved content (inserted with a {@link CollectionObject}) has fileId = its file id and no
 * imagePath; a newly picked one has its local path as imagePath and fileId 0.
 */
public class RichTextEditor extends ScrollView {

    public interface OnRichTextClickListener {
        void onRichTextClick(CollectionObject object, FileType type);
    }

    private final LinearLayout container;
    private OnRichTextClickListener clickListener;
    /**
     * The text block that last gained focus. It can point at a block already merged away, so
     * insertAttachment checks that it is still a child and still focused.
     */
    private EditText lastFocused;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill the viewport so the column of a short note still spans the whole height.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        container.setPadding(pad, pad, pad, pad);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The editor always starts with one empty text block, so there is somewhere to type.
        addTextBlock(0, "");
    }

    /**
     * True when the editor shows saved content: the first inserted content then comes first and
     * the empty leading text block is dropped once something is inserted before any typing.
     * False (a new note) keeps the empty block at the top for typing.
     */
    private boolean fillingSaved;

    /**
     * Must be called before content is inserted, since insertAttachment reads the flag on every
     * insert.
     */
    public void setInsertText(boolean isUpdate) {
        this.fillingSaved = isUpdate;
    }

    public void setOnRichTextClickListener(OnRichTextClickListener listener) {
        this.clickListener = listener;
    }

    /** Adds a text block holding the saved text (collection title). */
    public void insertText(CollectionObject collection) {
        // A null collection adds an empty block. The text fills the trailing block when that block
        // is empty; otherwise a new block is appended at the end. Either way, text goes after all
        // existing content, not at the focus.
        String text = collection == null ? "" : collection.getTitle();
        EditText last = lastTextBlock();
        if (last != null && last.getText().length() == 0) {
            last.setText(text);
        } else {
            addTextBlock(container.getChildCount(), text);
        }
    }

    /**
     * Inserts an image block through insertAttachment. Pass the saved collection to keep its file
     * id, or null and a local path for a new pick.
     */
    public void insertImage(CollectionObject collection, String path, boolean isUpdate) {
        insertAttachment(collection, path, FileType.IMAGE);
    }

    public void insertVideo(CollectionObject collection, String path, boolean isUpdate) {
        insertAttachment(collection, path, FileType.VIDEO);
    }

    public void insertFile(CollectionObject collection, String path, boolean isUpdate) {
        insertAttachment(collection, path, FileType.UNKNOWN);
    }

    /**
     * Walks the children in display order. Blank text blocks are skipped, non-blank text is kept
     * untrimmed, and views that are neither text blocks nor tagged attachments add nothing. For
     * example, ["", image, "hi "] gives IMAGE, then TEXT "hi ".
     */
    public List<SafeBoxEditInfo> getEditInfos() {
        List<SafeBoxEditInfo> infos = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    SafeBoxEditInfo info = new SafeBoxEditInfo();
                    info.setType(FileType.TEXT);
                    info.setInputStr(text);
                    infos.add(info);
                }
            } else if (child.getTag() instanceof Attachment) {
                Attachment a = (Attachment) child.getTag();
                SafeBoxEditInfo info = new SafeBoxEditInfo();
                info.setType(a.type);
                if (a.collection != null) {
                    info.setFileId(a.collection.getFile_id());
                } else {
                    info.setImagePath(a.path);
                }
                infos.add(info);
            }
        }
        return infos;
    }

    // ------------------------------------------------------------------ blocks

    private static final class Attachment {
        final CollectionObject collection;
        final String path;
        final FileType type;

        Attachment(CollectionObject collection, String path, FileType type) {
            this.collection = collection;
            this.path = path;
            this.type = type;
        }
    }

    private void insertAttachment(CollectionObject collection, String path, FileType type) {
        int index;
        // First case: a saved note whose only block is the untouched empty one. That block is
        // dropped, so the first attachment sits at the top.
        if (fillingSaved && container.getChildCount() == 1 && isEmptyText(container.getChildAt(0))) {
            container.removeViewAt(0);
            index = 0;
        } else if (lastFocused != null && lastFocused.getParent() == container && lastFocused.isFocused()) {
            index = container.indexOfChild(lastFocused) + 1;
        } else {
            index = container.getChildCount();
        }
        View block = buildAttachmentView(collection, path, type);
        container.addView(block, index);
        // Keep a text block after the attachment.
        View next = index + 1 < container.getChildCount() ? container.getChildAt(index + 1) : null;
        // For example, children [T0, A, T1] with T0 focused put the new attachment at index 1. The
        // next child is then A, so a text block is added at index 2, giving [T0, new, empty, A,
        // T1]. Appending at the end always gets a new trailing block.
        if (!(next instanceof EditText)) {
            EditText text = addTextBlock(index + 1, "");
            // Focus moves to the new block only while composing; while saved content is being
            // loaded, focus is left alone.
            if (!fillingSaved) {
                text.requestFocus();
            }
        }
    }

    private boolean isEmptyText(View v) {
        return v instanceof EditText && ((EditText) v).getText().length() == 0;
    }

    /**
     * Returns null when the last child is an attachment.
     */
    private EditText lastTextBlock() {
        int n = container.getChildCount();
        View last = n == 0 ? null : container.getChildAt(n - 1);
        return last instanceof EditText ? (EditText) last : null;
    }

    private EditText addTextBlock(int index, String text) {
        final EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setSingleLine(false);
        edit.setMinHeight(dp(40));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setText(text);
        // Recording the block on focus gain is what lets insertAttachment place content after it.
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocused = edit;
            }
        });
        // Backspace at the start of a text block removes the attachment above it.
        edit.setOnKeyListener((v, keyCode, event) -> {
            // Only a caret at position 0 with no selection counts. Returning true consumes the
            // key, so nothing else is deleted; anywhere else the key falls through to normal
            // editing.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && edit.getSelectionStart() == 0 && edit.getSelectionEnd() == 0) {
                int i = container.indexOfChild(edit);
                if (i > 0 && container.getChildAt(i - 1).getTag() instanceof Attachment) {
                    removeAttachment(container.getChildAt(i - 1));
                    return true;
                }
            }
            return false;
        });
        container.addView(edit, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private View buildAttachmentView(final CollectionObject collection, final String path, final FileType type) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setTag(new Attachment(collection, path, type));
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = dp(6);
        flp.bottomMargin = dp(6);
        frame.setLayoutParams(flp);

        // Images and videos get a 200 dp preview. An empty path shows a placeholder icon, http or
        // https paths load as URLs, and anything else loads as a local file.
        if (type == FileType.IMAGE || type == FileType.VIDEO) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.parseColor("#EEEEEE"));
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
            if (TextUtils.isEmpty(path)) {
                image.setImageResource(R.drawable.mx_file_image_90x90);
                image.setScaleType(ImageView.ScaleType.CENTER);
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                ImageLoader.getInstance().displayImage(path, image);
            } else {
                ImageLoader.getInstance().displayImage(new File(path), image);
            }
            if (type == FileType.VIDEO) {
                TextView play = new TextView(getContext());
                play.setText("\u25B6");
                play.setTextColor(Color.WHITE);
                play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                frame.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        } else {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(10);
            // The wide right padding keeps the file name clear of the remove button in the
            // top-right corner.
            row.setPadding(pad, pad, dp(40), pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#F5F5F5"));
            bg.setCornerRadius(dp(6));
            row.setBackground(bg);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(R.drawable.mx_file_attach_90x90);
            row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(getContext());
            // Saved files take their name and size from the collection, new picks from the local
            // file; a size of zero hides the size line.
            String fileName = collection != null ? collection.getFile_name()
                    : (path == null ? "" : new File(path).getName());
            long size = collection != null ? collection.getFile_size()
                    : (path == null ? 0 : new File(path).length());
            name.setText(fileName + (size > 0 ? "\n" + FileUtil.formatFileSize(size) : ""));
            name.setPadding(dp(10), 0, 0, 0);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            frame.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView remove = new TextView(getContext());
        remove.setText("\u2715");
        remove.setGravity(Gravity.CENTER);
        remove.setTextColor(Color.WHITE);
        GradientDrawable rbg = new GradientDrawable();
        rbg.setShape(GradientDrawable.OVAL);
        rbg.setColor(Color.parseColor("#99000000"));
        remove.setBackground(rbg);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END);
        rlp.setMargins(dp(6), dp(6), dp(6), dp(6));
        frame.addView(remove, rlp);
        // Removal goes through removeAttachment, so the text blocks around the attachment are
        // merged just as with backspace.
        remove.setOnClickListener(v -> removeAttachment(frame));

        frame.setOnClickListener(v -> {
            if (clickListener == null) {
                return;
            }
            // Listeners always receive a CollectionObject. For a new pick it is built here, with
            // url set to the local path.
            CollectionObject target = collection;
            if (target == null) {
                // A new pick: hand over what is known locally.
                target = new CollectionObject();
                target.setUrl(path);
                target.setFile_name(path == null ? null : new File(path).getName());
            }
            clickListener.onRichTextClick(target, type);
        });
        return frame;
    }

    private void removeAttachment(View block) {
        // A block no longer in the container is ignored, so a second removal does nothing.
        int i = container.indexOfChild(block);
        if (i < 0) {
            return;
        }
        container.removeViewAt(i);
        // Merge the text blocks that are now next to each other.
        if (i > 0 && i < container.getChildCount()
                && container.getChildAt(i - 1) instanceof EditText && container.getChildAt(i) instanceof EditText) {
            EditText above = (EditText) container.getChildAt(i - 1);
            EditText below = (EditText) container.getChildAt(i);
            int cursor = above.getText().length();
            String belowText = below.getText().toString();
            if (!belowText.isEmpty()) {
                above.append(above.getText().length() > 0 ? "\n" + belowText : belowText);
            }
            container.removeView(below);
            above.requestFocus();
            // The caret lands where the text above used to end, at the join.
            above.setSelection(Math.min(cursor, above.getText().length()));
        }
        // If removing the last child leaves the editor empty, a fresh empty block is added so
        // there is still somewhere to type.
        if (container.getChildCount() == 0) {
            addTextBlock(0, "");
        }
    }

    private int dp(int v) {
        // Converts density-independent pixels to pixels for this display, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
