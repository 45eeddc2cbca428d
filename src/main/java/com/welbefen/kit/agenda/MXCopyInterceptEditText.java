/*
 * Provides an edit text whose paste action is handled here: the first clipboard item's text is
 * normalized by AccountHolder.normalizeText and written into the field, with the cursor placed at
 * the end and capped by any length filter. Other context-menu actions go to the superclass.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.MXVariableEditText;

import unnamed.AccountHolder;

/**
 * 改变了复制粘贴原有的行为，直接拦截了粘贴的复制处理
 */
public class MXCopyInterceptEditText extends MXVariableEditText {
    public MXCopyInterceptEditText(Context context) {
        this(context, null);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs) {
        // The two-argument constructor, used by layout inflation, passes editTextStyle as the
        // default style attribute so the view is styled as a standard edit text.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void pasteText(String pasteString) {
        if (pasteString != null) {
            String content = AccountHolder.normalizeText(pasteString);
            // setText replaces the whole field, so existing text is discarded rather than the clip
            // being inserted at the cursor.
            setText(content);
            InputFilter[] inputFilters = getFilters();
            // max stays -1 when no LengthFilter is set; with several, the last one in the array
            // wins. Example: a 30-character paste with a LengthFilter of 20 puts the cursor at 20,
            // and with no filter at 30.
            int max = -1;
            for (InputFilter filter : inputFilters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    max = ((InputFilter.LengthFilter) filter).getMax();
                }
            }
            int length = content.length();
            // 光标不超过长度限制；没有长度限制时放在末尾
            setSelection(max >= 0 && length > max ? max : length);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only paste is intercepted, and only the first clip item is used. With no clipboard
        // service, an empty clip or a first item without text, handling falls back to super.
        if (id == android.R.id.paste) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData data = cm.getPrimaryClip();

                if (data != null) {
                    ClipData.Item item = data.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null) {
                        pasteText(text.toString());
                        return true;
                    }
                }
            }

        }
        return super.onTextContextMenuItem(id);
    }
}
