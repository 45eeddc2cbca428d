/*
 * Makes radio buttons in nested layouts act as one group. After inflation it walks the view tree
 * depth-first, gathers every RadioButton, gives each its position as id and hooks its check
 * listener. A check then unchecks all the other buttons and reports the id. The updating flag
 * keeps those unchecks made in code from re-entering this logic.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons may sit in several rows (nested layouts), so one check unchecks the
 * others wherever they are. Its buttons are known by their position: on inflation each gets its
 * index (0, 1, ...) as id.
 */
public class MultiLineRadioGroup extends LinearLayout {

    /** Told the id (= index) of the button that was checked. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    /**
     * Holds the buttons in depth-first order; a button's index in this list is also its id.
     */
    private final List<RadioButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    /**
     * True while this class itself is changing check states, so the per-button listeners ignore
     * the changes it causes.
     */
    private boolean updating;

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is cleared first, so a second pass does not add the same buttons twice.
        buttons.clear();
        collect(this);
        for (int i = 0; i < buttons.size(); i++) {
            // These ids replace any set in XML, so a lookup by id must use 0, 1, ... in tree
            // order.
            buttons.get(i).setId(i);
        }
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                final RadioButton button = (RadioButton) child;
                buttons.add(button);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton b, boolean checked) {
                        // Unchecked events are ignored, so only a button becoming checked drives
                        // the group.
                        if (checked && !updating) {
                            check(button);
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    private void check(RadioButton checked) {
        updating = true;
        for (RadioButton b : buttons) {
            if (b != checked) {
                b.setChecked(false);
            }
        }
        // The flag is cleared before the listener runs, so a listener that checks another button
        // is handled as a normal check.
        updating = false;
        if (listener != null) {
            listener.onCheckedChanged(this, checked.getId());
        }
    }

    /** Unchecks every button without telling the listener. */
    public void clearCheckState() {
        updating = true;
        for (RadioButton b : buttons) {
            b.setChecked(false);
        }
        updating = false;
    }

    /** The id of the checked button, or -1. */
    public int getCheckedRadioButtonId() {
        for (RadioButton b : buttons) {
            if (b.isChecked()) {
                return b.getId();
            }
        }
        return View.NO_ID;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
