/*
 * Keeps the whole document as one Editable in which each line is a paragraph: a text line carries
 * bold StyleSpans, and an image line is a single image character covered by a BlockImageSpan.
 * Content goes in through insertBlockText and insertBlockImage and comes out through getContent,
 * which splits on newlines and turns spans back into block-relative offsets. One text watcher,
 * installed in the constructor, both bolds freshly typed characters and detects image removals by
 * comparing span counts with imageCount. Taps on images reach listeners stored per span through
 * onTouchEvent.
 */
package com.welbefen.kit.ui.widget.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.StyleBtnVm;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multi-paragraph editor of text (with bold ranges) and images, one image per paragraph. The
 * content reads back as blocks: "block_normal_text" paragraphs and "image" paragraphs.
 */
public class CustomRichEditText extends EditText {

    /** Told when editing removed an image paragraph. */
    public interface OnImageDelete {
        void onImageDelete();
    }

    /**
     * Block type strings that getContent writes; insertBlockText does not check a block's type.
     */
    public static final String BLOCK_TEXT = "block_normal_text";
    public static final String BLOCK_IMAGE = "image";
    private static final String TYPE_BOLD = "bold";
    /** Stands for an image in the text; the image span covers it. */
    private static final String IMAGE_CHAR = "\uFFFC";

    /**
     * Keyed by span instance; only spans inserted with a non-null listener are stored, and only
     * clearContent empties the map.
     */
    private final Map<BlockImageSpan, OnImageClickListener> imageClickListeners = new HashMap<BlockImageSpan, OnImageClickListener>();
    private OnImageDelete onImageDelete;
    private StyleBtnVm boldButton;
    /**
     * Bold typing mode: while true, the watcher bolds each insertion; only a bold-button tap with
     * no selection flips it.
     */
    private boolean boldOn;
    /**
     * Image span count after the last change; the watcher reports a deletion only when the new
     * count is lower, so every path that adds or clears images must keep it current.
     */
    private int imageCount;

    public CustomRichEditText(Context context) {
        this(context, null);
    }

    public CustomRichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomRichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added once per view, so every edit passes through it, including programmatic appends and
        // inserts.
        addTextChangedListener(new TextWatcher() {
            private int boldStart = -1;
            private int boldEnd = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the inserted range start to start + count only when bold typing is on
                // and something was inserted; a pure deletion (count 0) leaves -1, so nothing is
                // styled. Example: typing one character at offset 5 records 5..6.
                boldStart = boldOn && count > 0 ? start : -1;
                boldEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The span is set once the change is complete, and the length check skips a
                // recorded range that no longer fits. Exclusive ends keep the span from stretching
                // over the next insertion, so each typed run gets its own span.
                if (boldStart >= 0 && boldEnd <= s.length()) {
                    s.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    boldStart = -1;
                }
                // Counted over the whole text after every edit, so removing several images in one
                // edit still produces a single callback.
                int images = s.getSpans(0, s.length(), BlockImageSpan.class).length;
                if (images < imageCount && onImageDelete != null) {
                    imageCount = images;
                    onImageDelete.onImageDelete();
                }
                // Also raises the count when images are added, so a later drop is measured from
                // the new total.
                imageCount = images;
            }
        });
    }

    public void setOnImageDeleteListener(OnImageDelete listener) {
        this.onImageDelete = listener;
    }

    /** Wires the bold button: a tap bolds the selection, or turns bold typing on or off. */
    public void initStyleButton(final StyleBtnVm vm) {
        boldButton = vm;
        updateBoldIcon();
        if (vm.getClickedView() != null) {
            vm.getClickedView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is read at tap time, so a button of any other type does nothing.
                    if (!TYPE_BOLD.equals(vm.getType())) {
                        return;
                    }
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // A non-empty selection is styled directly; a bare cursor instead switches
                    // bold typing for later input and refreshes the icon.
                    if (start >= 0 && end > start) {
                        toggleBold(start, end);
                    } else {
                        boldOn = !boldOn;
                        updateBoldIcon();
                    }
                }
            });
        }
    }

    private void updateBoldIcon() {
        if (boldButton != null && boldButton.getIvIcon() != null) {
            // A resource id of 0 means no icon was given for that state, so the current image is
            // left as it is.
            int res = boldOn ? boldButton.getIconLightResId() : boldButton.getIconNormalResId();
            if (res != 0) {
                boldButton.getIvIcon().setImageResource(res);
            }
        }
    }

    /**
     * Removes bold from the selection if any bold span is found in it, keeping the parts of each
     * span that lie outside the selection; only when none is found is the whole range bolded.
     * Example: bold 2..10 with selection 4..6 leaves bold on 2..4 and 6..10. A partly bold
     * selection therefore ends up unbolded, not fully bold.
     */
    private void toggleBold(int start, int end) {
        Editable text = getEditableText();
        StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
        boolean removed = false;
        for (StyleSpan span : spans) {
            if (span.getStyle() == Typeface.BOLD) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                removed = true;
                if (spanStart < start) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (!removed) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void clearContent() {
        // imageCount is zeroed before the text is cleared, so the watcher sees no drop and does
        // not report the removed images as deleted.
        imageClickListeners.clear();
        imageCount = 0;
        setText("");
    }

    /** Appends a text paragraph with its bold ranges. */
    public void insertBlockText(RichEditorBlock block) {
        Editable text = getEditableText();
        // A newline is added only when the text doesn't already end with one, so each block starts
        // its own line without blank lines in between.
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
        int base = text.length();
        String content = block.getText() == null ? "" : block.getText();
        text.append(content);
        if (block.getInlineStyleEntityList() != null) {
            for (RichEditorBlock.InlineStyleEntity entity : block.getInlineStyleEntityList()) {
                // Entity offsets are relative to the block's text. Example: existing "ab" and
                // block "cd" with bold offset 1 length 1: the newline makes base 3, so the span
                // covers 4..5, the "d". Entities that are not bold, are empty or run outside the
                // appended text are skipped.
                int start = base + entity.getOffset();
                int end = start + entity.getLength();
                if (TYPE_BOLD.equals(entity.getInlineType()) && start >= base && end <= text.length() && end > start) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Leaves the cursor at the end, so the next appended block or typed text follows this one.
        setSelection(text.length());
    }

    /** Inserts the picture as its own paragraph at the cursor, scaled to the editor's width. */
    public void insertBlockImage(String path, BlockImageSpanVm<?> vm, OnImageClickListener listener) {
        // decodeFile yields null for an unreadable file; a light grey box, width by half the
        // width, then stands in so the paragraph still has a size.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Before layout the view width is 0, so the screen width less padding is used instead.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        }
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            // Scales down to the available width and keeps the aspect ratio, but never scales up.
            // Example: a 2000×1000 bitmap with width 1000 gets bounds 1000×500, and a 400×300
            // bitmap keeps 400×300.
            int w = Math.min(width, bitmap.getWidth());
            int h = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * w / bitmap.getWidth();
            drawable.setBounds(0, 0, w, h);
        } else {
            drawable = new android.graphics.drawable.ColorDrawable(0xFFEEEEEE);
            drawable.setBounds(0, 0, width, width / 2);
        }
        BlockImageSpan span = new BlockImageSpan(drawable, path, vm);
        Editable text = getEditableText();
        // getSelectionStart is -1 when there is no cursor, which makes the insert happen at the
        // start.
        int at = Math.max(0, getSelectionStart());
        SpannableStringBuilder insert = new SpannableStringBuilder();
        // A leading newline is added only when the cursor is mid-line and a trailing one is always
        // added, so the image character sits alone on its line; getContent relies on this to emit
        // it as an image block.
        if (at > 0 && text.charAt(at - 1) != '\n') {
            insert.append('\n');
        }
        int spanStart = insert.length();
        insert.append(IMAGE_CHAR);
        insert.setSpan(span, spanStart, spanStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert.append('\n');
        text.insert(at, insert);
        // Kept in step so the watcher's next comparison starts from a count that includes this
        // image.
        imageCount = text.getSpans(0, text.length(), BlockImageSpan.class).length;
        if (listener != null) {
            imageClickListeners.put(span, listener);
        }
        // Places the cursor after the trailing newline, at the start of the line below the image.
        setSelection(Math.min(text.length(), at + insert.length()));
    }

    /** The paragraphs, in order; empty text paragraphs are left out. */
    public List<RichEditorBlock> getContent() {
        List<RichEditorBlock> blocks = new ArrayList<RichEditorBlock>();
        Editable text = getEditableText();
        int lineStart = 0;
        // Walks the text line by line. The <= bound visits the last line even when it is empty,
        // and lineEnd + 1 then moves past the end, which stops the loop.
        while (lineStart <= text.length()) {
            int lineEnd = text.toString().indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            BlockImageSpan[] images = text.getSpans(lineStart, lineEnd, BlockImageSpan.class);
            // A line holding image spans yields one image block per span, and any other characters
            // on that line are dropped; otherwise only a non-empty line yields a text block.
            if (images.length > 0) {
                for (BlockImageSpan image : images) {
                    RichEditorBlock block = new RichEditorBlock();
                    block.setBlockType(BLOCK_IMAGE);
                    block.setBlockImageSpanObtainObject(image.getBlockImageSpanVm().getSpanObject());
                    blocks.add(block);
                }
            } else if (lineEnd > lineStart) {
                RichEditorBlock block = new RichEditorBlock();
                block.setBlockType(BLOCK_TEXT);
                block.setText(text.subSequence(lineStart, lineEnd).toString());
                List<RichEditorBlock.InlineStyleEntity> entities = new ArrayList<RichEditorBlock.InlineStyleEntity>();
                for (StyleSpan span : text.getSpans(lineStart, lineEnd, StyleSpan.class)) {
                    if (span.getStyle() == Typeface.BOLD) {
                        // Bold spans are clipped to the line and made line-relative. Example: text
                        // "hi\nyo" with bold on 1..5 gives the first line offset 1 length 1 and
                        // the second line offset 0 length 2.
                        int start = Math.max(lineStart, text.getSpanStart(span));
                        int end = Math.min(lineEnd, text.getSpanEnd(span));
                        if (end > start) {
                            entities.add(new RichEditorBlock.InlineStyleEntity(TYPE_BOLD, start - lineStart, end - start));
                        }
                    }
                }
                block.setInlineStyleEntityList(entities);
                blocks.add(block);
            }
            lineStart = lineEnd + 1;
        }
        return blocks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is checked; the touch point becomes a character offset after
        // padding is removed and scroll is added.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getLayout() != null) {
            Layout layout = getLayout();
            int line = layout.getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            int offset = layout.getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
            BlockImageSpan[] spans = getEditableText().getSpans(offset, offset, BlockImageSpan.class);
            if (spans.length > 0) {
                OnImageClickListener listener = imageClickListeners.get(spans[0]);
                if (listener != null) {
                    listener.onClick(spans[0]);
                }
            }
        }
        // The event always goes on to EditText, so tapping an image still moves the cursor as
        // usual.
        return super.onTouchEvent(event);
    }
}
