/*
 * Builds the panel lazily as a PopupWindow holding a title and a column of key rows, and rebuilds
 * the rows from scratch on every show, set switch, shift toggle or new key order. Every character
 * key goes through type and the delete key through deleteLast; both re-encrypt the whole plain
 * text and mirror the change at the end of the edit text. done dismisses the panel and signals the
 * field. All state lives in this one instance: the current set, shift state, key order and
 * encrypted text persist between shows until clearText or setSupportType.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.internal.common.util.SafeTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The safe keyboard of one {@link SafeKeyBoardEditText}: an in-app key panel shown at the
 * bottom of the activity instead of the system input method.
 * <p>
 * Typed text is only kept encrypted ({@link #getEncryptContent()}, read back with
 * {@link SafeTextUtils#decrypt(String)}). The edit text shows the typed characters when
 * plain-text display is on, otherwise one "•" per character. The panel does not take focus, so
 * the rest of the screen stays usable; the owner dismisses it when its field loses focus.
 * <p>
 * Key order: a {@link KeyboardRandomKey} given with {@link #setKeyboardRandomKey} is used as is;
 * otherwise showing with {@code disorder = true} shuffles once for this keyboard; otherwise the
 * keys are in the usual order.
 */
public class KeyBoardDialogUtils {

    /**
     * Bit flags for setSupportType that combine with |; SUPPORT_ALL is 1 | 2 | 4 = 7.
     */
    public static final int SUPPORT_LETTER = 1;
    public static final int SUPPORT_NUMBER = 2;
    public static final int SUPPORT_SYMBOL = 4;
    public static final int SUPPORT_ALL = SUPPORT_LETTER | SUPPORT_NUMBER | SUPPORT_SYMBOL;

    /**
     * Key-set indices; nextSupportedMode cycles through them modulo 3, and modeFlag maps each to
     * its SUPPORT_ flag.
     */
    private static final int MODE_LETTER = 0;
    private static final int MODE_NUMBER = 1;
    private static final int MODE_SYMBOL = 2;

    private final Activity activity;
    private PopupWindow popup;
    private LinearLayout keysContainer;
    private TextView titleView;
    private EditText editText;

    /**
     * null means nothing has been typed; deleteLast sets it back to null when the last character
     * is removed.
     */
    private String encryptContent;
    private boolean displayPlainText;
    /**
     * Key order given by the caller; when set, it wins over ownShuffle.
     */
    private KeyboardRandomKey randomKey;
    /**
     * This keyboard's own shuffle, created at most once on a disordered show and kept, so later
     * shows reuse the same order.
     */
    private KeyboardRandomKey ownShuffle;
    private String keyboardTitle;
    private int supportType = SUPPORT_ALL;
    /**
     * -1 means no key set has been chosen yet; show then picks the first supported one.
     */
    private int mode = -1;
    /**
     * Only letter mode reads it, and it persists across set switches and shows.
     */
    private boolean upperCase;

    public KeyBoardDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void show(EditText target) {
        show(target, false);
    }

    /**
     * The steps run in order: take over the target, stop the system keyboard both on later focus
     * and right now, settle key order and set, then rebuild the keys on every call so changed
     * settings show. The field's show event fires only when the panel goes from hidden to shown.
     */
    public void show(EditText target, boolean disorder) {
        if (activity == null || activity.isFinishing() || target == null) {
            return;
        }
        editText = target;
        editText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        // A shuffle is made only if none exists yet, so disorder on later calls, or after
        // setKeyboardRandomKey, changes nothing.
        if (disorder && randomKey == null && ownShuffle == null) {
            ownShuffle = new KeyboardRandomKey(activity);
        }
        if (popup == null) {
            buildPopup();
        }
        // Re-chosen when unset or when setSupportType has dropped the current set.
        if (mode < 0 || !supports(modeFlag(mode))) {
            mode = firstSupportedMode();
        }
        renderKeys();
        if (!popup.isShowing()) {
            View anchor = activity.getWindow().getDecorView();
            // Anchored to the decor view at the bottom, spanning the full width.
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (target instanceof SafeKeyBoardEditText) {
                ((SafeKeyBoardEditText) target).showSafeKeyBoardEvent();
            }
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Clears only the encrypted text; characters already shown in the edit text stay.
     */
    public void clearText() {
        encryptContent = null;
    }

    /** The typed text, encrypted; "" when nothing was typed. */
    public String getEncryptContent() {
        return encryptContent == null ? "" : encryptContent;
    }

    public void setIsDisplayPlainText(boolean isDisplayPlainText) {
        this.displayPlainText = isDisplayPlainText;
    }

    /**
     * Takes effect at once if the panel is showing, otherwise at the next show.
     */
    public void setKeyboardRandomKey(KeyboardRandomKey keyboardRandomKey) {
        this.randomKey = keyboardRandomKey;
        if (popup != null && popup.isShowing()) {
            renderKeys();
        }
    }

    public void setKeyboardTitle(String keyboardTitle) {
        // Safe to call before the panel exists, because buildPopup applies the stored title.
        this.keyboardTitle = keyboardTitle;
        updateTitle();
    }

    /** Which key sets are offered: a mix of SUPPORT_LETTER, SUPPORT_NUMBER, SUPPORT_SYMBOL. */
    public void setSupportType(int keyBoardSupportType) {
        // A value with none of the three bits falls back to all sets; for example, 8 gives 7.
        // Resetting mode makes the next show pick a supported set.
        this.supportType = (keyBoardSupportType & SUPPORT_ALL) == 0 ? SUPPORT_ALL : keyBoardSupportType;
        mode = -1;
    }

    // ---------------------------------------------------------------- typing

    private void type(char c) {
        // Each key decrypts the whole text, appends one character and encrypts again, so the plain
        // text exists only in locals; a null decrypt result counts as empty.
        String plain = SafeTextUtils.decrypt(encryptContent);
        encryptContent = SafeTextUtils.encrypt((plain == null ? "" : plain) + c);
        if (editText != null) {
            // Appends at the end of the field and moves the cursor there, whatever the cursor
            // position was.
            editText.append(displayPlainText ? String.valueOf(c) : "\u2022");
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Drops the last plain character and the last shown character separately; each step is skipped
     * when its side is empty.
     */
    private void deleteLast() {
        String plain = SafeTextUtils.decrypt(encryptContent);
        if (!TextUtils.isEmpty(plain)) {
            plain = plain.substring(0, plain.length() - 1);
            encryptContent = plain.isEmpty() ? null : SafeTextUtils.encrypt(plain);
        }
        if (editText != null) {
            CharSequence shown = editText.getText();
            if (shown.length() > 0) {
                editText.getText().delete(shown.length() - 1, shown.length());
            }
        }
    }

    /**
     * Dismisses first, then signals a SafeKeyBoardEditText target.
     */
    private void done() {
        dismiss();
        if (editText instanceof SafeKeyBoardEditText) {
            ((SafeKeyBoardEditText) editText).hideSafeKeyBoardEvent();
        }
    }

    // ---------------------------------------------------------------- layout

    private void buildPopup() {
        // Built once, lazily from show; keysContainer is the only part that renderKeys rebuilds
        // later.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#D1D5DB"));
        int pad = dp(4);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setPadding(0, dp(4), 0, dp(6));
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        keysContainer = new LinearLayout(activity);
        keysContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(keysContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Not focusable, so the edit text keeps focus while keys are tapped; outside touches do
        // not dismiss it.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(false);
        popup.setTouchable(true);
        updateTitle();
    }

    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(keyboardTitle);
            // Hidden when the title is empty or null, so no blank strip shows.
            titleView.setVisibility(TextUtils.isEmpty(keyboardTitle) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns null when neither order is set, which chars turns into the fixed order.
     */
    private KeyboardRandomKey order() {
        return randomKey != null ? randomKey : ownShuffle;
    }

    /**
     * A shuffled list, when given, replaces the fixed string as is.
     */
    private List<Character> chars(String fixed, List<Character> shuffled) {
        if (shuffled != null) {
            return shuffled;
        }
        List<Character> list = new ArrayList<>();
        for (char c : fixed.toCharArray()) {
            list.add(c);
        }
        return list;
    }

    /**
     * Removes every row before adding new ones, so repeated calls never stack keys.
     */
    private void renderKeys() {
        keysContainer.removeAllViews();
        KeyboardRandomKey o = order();
        // Number pad: three rows of three, then switch, the tenth digit and delete, so the list
        // needs at least ten entries.
        if (mode == MODE_NUMBER) {
            List<Character> d = chars(KeyboardRandomKey.DIGITS, o == null ? null : o.getDigits());
            for (int r = 0; r < 3; r++) {
                LinearLayout row = newRow();
                for (int i = 0; i < 3; i++) {
                    addCharKey(row, d.get(r * 3 + i), 1f);
                }
                keysContainer.addView(row);
            }
            LinearLayout last = newRow();
            addSwitchKey(last);
            addCharKey(last, d.get(9), 1f);
            addActionKey(last, "\u232B", 1f, v -> deleteLast());
            keysContainer.addView(last);
        } else {
            List<Character> keys = mode == MODE_SYMBOL
                    ? chars(KeyboardRandomKey.SYMBOLS, o == null ? null : o.getSymbols())
                    : chars(KeyboardRandomKey.LETTERS, o == null ? null : o.getLetters());
            // Letters are split 10, 9, 7 for 26 keys and symbols 11, 11, 10 for 32. The index
            // guard stops early if the list is shorter, and any extra entries are not shown.
            int[] rowSizes = mode == MODE_SYMBOL ? new int[]{11, 11, 10} : new int[]{10, 9, 7};
            int index = 0;
            for (int r = 0; r < rowSizes.length; r++) {
                LinearLayout row = newRow();
                // Shift sits at the start of the last letter row; its label shows the current
                // state, and a tap re-renders in the other case.
                if (r == rowSizes.length - 1 && mode == MODE_LETTER) {
                    addActionKey(row, upperCase ? "\u21EA" : "\u21E7", 1.5f, v -> {
                        upperCase = !upperCase;
                        renderKeys();
                    });
                }
                for (int i = 0; i < rowSizes[r] && index < keys.size(); i++, index++) {
                    char c = keys.get(index);
                    addCharKey(row, upperCase && mode == MODE_LETTER ? Character.toUpperCase(c) : c, 1f);
                }
                if (r == rowSizes.length - 1) {
                    addActionKey(row, "\u232B", 1.5f, v -> deleteLast());
                }
                keysContainer.addView(row);
            }
            // Letter and symbol sets end here with switch, a wide space key and OK, then return;
            // the OK row below belongs to the number pad only.
            LinearLayout bottom = newRow();
            addSwitchKey(bottom);
            addActionKey(bottom, " ", 4f, v -> type(' '));
            addActionKey(bottom, activity.getString(android.R.string.ok), 1.5f, v -> done());
            keysContainer.addView(bottom);
            return;
        }
        LinearLayout bottom = newRow();
        addActionKey(bottom, activity.getString(android.R.string.ok), 1f, v -> done());
        keysContainer.addView(bottom);
    }

    /** Key that moves to the next supported key set; left out when only one set is offered. */
    private void addSwitchKey(LinearLayout row) {
        // When the next supported set is the current one, only one set is offered, and a blank,
        // untappable spacer keeps the row's layout.
        final int next = nextSupportedMode();
        if (next == mode) {
            addActionKey(row, "", 1f, null);
            return;
        }
        // The label names the set that the key moves to.
        String label = next == MODE_LETTER ? "ABC" : next == MODE_NUMBER ? "123" : "#+=";
        addActionKey(row, label, 1.5f, v -> {
            mode = next;
            renderKeys();
        });
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Each row is 48dp tall, and its keys fill that height.
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return row;
    }

    private void addCharKey(LinearLayout row, final char c, float weight) {
        addActionKey(row, String.valueOf(c), weight, v -> type(c));
    }

    /**
     * A null listener makes a transparent key with no click handling, used as a spacer. Width
     * comes from weight, because width 0 with weights shares the row; for example, space takes 4
     * parts against OK's 1.5.
     */
    private void addActionKey(LinearLayout row, String label, float weight, View.OnClickListener l) {
        TextView key = new TextView(activity);
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.BLACK);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Key taps play no click sound.
        key.setSoundEffectsEnabled(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(l == null ? Color.TRANSPARENT : Color.WHITE);
        bg.setCornerRadius(dp(5));
        key.setBackground(bg);
        if (l != null) {
            key.setOnClickListener(l);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        int m = dp(3);
        lp.setMargins(m, m, m, m);
        row.addView(key, lp);
    }

    // ---------------------------------------------------------------- modes

    private boolean supports(int flag) {
        return (supportType & flag) != 0;
    }

    /**
     * Any value other than letter or number maps to symbol.
     */
    private static int modeFlag(int m) {
        return m == MODE_LETTER ? SUPPORT_LETTER : m == MODE_NUMBER ? SUPPORT_NUMBER : SUPPORT_SYMBOL;
    }

    /**
     * Falls back to letters only if no flag is set, which setSupportType and the SUPPORT_ALL
     * default prevent.
     */
    private int firstSupportedMode() {
        for (int m = MODE_LETTER; m <= MODE_SYMBOL; m++) {
            if (supports(modeFlag(m))) {
                return m;
            }
        }
        return MODE_LETTER;
    }

    /**
     * Tries the following sets in cycle order, wrapping around. Example with letters and numbers
     * offered: from letter (0) it tries 1, number, and returns it; from number it tries 2, not
     * offered, then 0. With only one set, i = 3 lands back on mode itself.
     */
    private int nextSupportedMode() {
        for (int i = 1; i <= 3; i++) {
            int m = (mode + i) % 3;
            if (supports(modeFlag(m))) {
                return m;
            }
        }
        return mode;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: at density 1.5, dp(5) is 7.5 + 0.5 = 8.
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
