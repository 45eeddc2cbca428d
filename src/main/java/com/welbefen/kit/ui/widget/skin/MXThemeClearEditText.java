/*
 * An edit text with a right-hand clear icon and a theme-coloured text and cursor. It keeps its own
 * focus listener and text watcher registered and wraps one external listener of each kind. That
 * way callers of setOnFocusChangeListener and addTextChangedListener still get events, while the
 * icon logic runs first. The icon shows only while the field is focused and non-empty, and tapping
 * it empties the text. innerRefreshTheme picks the text and cursor colour from the remote or local
 * theme.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

import java.lang.reflect.Field;

public class MXThemeClearEditText extends MXThemeBaseEditText {

    private Drawable mClearDrawable;
    /**
     * Last focus state, set by the wrapped focus listener and read by afterTextChanged.
     */
    private boolean hasFocus;

    /**
     * Holds a single external watcher; each addTextChangedListener call replaces it rather than
     * adding another.
     */
    @Nullable
    private TextWatcher mSubTextWatcher;
    @Nullable
    private OnFocusChangeListener mSubOnFocusChangeListener;
    
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MXThemeClearEditText.this.hasFocus = hasFocus;
            // The icon is updated before the external listener is told, so that listener sees the
            // new icon state.
            if (hasFocus) {
                setClearIconVisible(getText().length() > 0);
            } else {
                setClearIconVisible(false);
            }

            if (mSubOnFocusChangeListener != null) {
                mSubOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mSubTextWatcher != null) {
                mSubTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if (mSubTextWatcher != null) {
                mSubTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While unfocused, text changes leave the icon hidden.
            if (hasFocus) {
                setClearIconVisible(s.length() > 0);
            }

            if (mSubTextWatcher != null) {
                mSubTextWatcher.afterTextChanged(s);
            }
        }
    };

    public MXThemeClearEditText(Context context) {
        this(context, null);
    }

    public MXThemeClearEditText(Context context, AttributeSet attrs) {
        // Passing R.attr.editTextStyle keeps the default edit-text style when inflated from XML.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Theme colours are applied first; init then sets up the icon and installs the listeners.
        refreshTheme(ThemeParams.getInstance(getContext()));
        init();
    }

    private void init() {
        // Index 2 is the right drawable: a layout icon wins over the default, and either one gets
        // 24dp square bounds because setCompoundDrawables uses bounds as given.
        mClearDrawable = getCompoundDrawables()[2];
        if (null == mClearDrawable) {
            mClearDrawable = getResources().getDrawable(R.drawable.icon_login_clear);
        }
        int size = WindowUtils.dip2px(getContext(), 24);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);

        // Installs the internal listeners, which forward to the external ones
        setOnFocusChangeListener(null);
        addTextChangedListener(null);
    }

    private void setCursorDrawable(int color) {
        setCursorVisible(true);
        setCursorDrawableColor(this, color);
    }

    /**
     * Reaches TextView's private cursor fields by reflection. It reads the cursor resource id,
     * loads that drawable twice, tints both copies SRC_IN and stores the pair as the editor's
     * cursor drawables. Any Throwable, such as a missing field, is swallowed and the cursor stays
     * as it was.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Removing before adding keeps exactly one internal watcher registered however often this
        // is called; passing null just clears the external watcher.
        this.mSubTextWatcher = watcher;
        super.removeTextChangedListener(mTextWatcher);
        super.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams){
        ThemeDelegate theme = getThemeDelegate();
        theme.setThemeGroup("group-4");
        // A remote theme uses the stored preference colour for text and cursor; otherwise both use
        // login_text_common_color.
        if (themeParams.getIsRemoteTheme()) {
            setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            setCursorDrawable(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        } else {
            setTextColor(getContext().getResources().getColor(R.color.login_text_common_color));
            setCursorDrawable(getContext().getResources().getColor(R.color.login_text_common_color));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // A tap clears only if it ends in the strip between getTotalPaddingRight and the
                // inner padding, where the right drawable sits. The event is passed on to super
                // either way.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }



    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Stores the caller's listener and always registers the internal one in its place, so the
        // icon logic cannot be displaced; null just clears the external listener.
        this.mSubOnFocusChangeListener = listener;
        super.setOnFocusChangeListener(mOnFocusChangeListener);
    }
}
