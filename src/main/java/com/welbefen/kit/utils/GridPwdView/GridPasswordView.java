/*
 * A six-cell PIN entry built in code. An invisible numeric EditText fills the whole view and holds
 * the real text, while a row of six TextViews above it shows a dot for each typed digit. The
 * hidden field's TextWatcher redraws the cells and notifies the listener after every edit, and
 * tapping the row refocuses the field and asks for the soft keyboard.
 */
package com.welbefen.kit.utils.GridPwdView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-digit password box: one cell per digit, each shown as a dot. The digits are typed into a
 * hidden field; the listener hears every change and the full password once all cells are filled.
 */
public class GridPasswordView extends FrameLayout {

    public interface OnPasswordChangedListener {
        void onTextChanged(String password);

        void onInputFinish(String password);
    }

    /**
     * Used for the length filter, the cell count and the completion test, so changing it changes
     * all three together.
     */
    private static final int LENGTH = 6;
    private final EditText input;
    private final TextView[] cells = new TextView[LENGTH];
    /**
     * Null until set. With no listener the cells still update, but nothing is reported.
     */
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        // Number class with the password variation, so the keyboard offers digits and the field
        // treats its text as a password.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter stops input at six characters, so the text never exceeds the cell count.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        // Fully transparent yet still laid out and focusable, so it receives key input while only
        // the cells are seen.
        input.setAlpha(0f);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout row = new LinearLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, Color.LTGRAY);
        row.setBackground(border);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(20);
            cells[i] = cell;
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Added after the input, so the row draws on top and takes the taps; its click listener
        // then hands focus back to the hidden field.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Cell i shows a dot while the text has more than i characters. For example,
                    // three digits fill cells 0 to 2 and blank cells 3 to 5, and deleting clears
                    // cells from the end.
                    cells[i].setText(i < password.length() ? "\u25CF" : "");
                }
                if (listener != null) {
                    listener.onTextChanged(password);
                    // onInputFinish follows onTextChanged in the same pass. It fires each time the
                    // text reaches six characters, including after a delete and retype.
                    if (password.length() == LENGTH) {
                        listener.onInputFinish(password);
                    }
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /** Focuses the hidden field and opens the number keyboard. */
    public void forceInputViewGetFocus() {
        // Focusability is set again before requestFocus, since requestFocus does nothing on a view
        // that cannot take focus.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The null check guards the service lookup. SHOW_IMPLICIT marks the request as not made
        // explicitly by the user, so the system may decline to show the keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
