/*
 * An edit text whose cursor is tinted with the group-4 theme colour on each theme refresh. It does
 * this by swapping the editor's cursor drawable through reflection on TextView's private fields.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

import java.lang.reflect.Field;

public class MXThemeCursorEditText extends MXThemeBaseEditText{


    public MXThemeCursorEditText(Context context) {
        this(context, null);
    }

    public MXThemeCursorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void modifyCursorDrawable(@ColorInt int color) {
        try {
            Field fieldCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fieldCursorDrawableRes.setAccessible(true);
            // Field.get returns a boxed Integer that the cast unboxes. A value of 0 means no
            // cursor resource was set, so the module's rectangle cursor shape is used instead.
            int drawableRes = (int) fieldCursorDrawableRes.get(this);
            if (drawableRes == 0) {
                drawableRes = R.drawable.mx_shape_rectangle_edit_text_cursor;
            }

            // 获取Editor
            Field fieldEditor = TextView.class.getDeclaredField("mEditor");
            fieldEditor.setAccessible(true);
            Object editor = fieldEditor.get(this);
            // 获取mCursorDrawable
            Field fieldCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fieldCursorDrawable.setAccessible(true);
            // 修改mCursorDrawable
            Drawable[] cursorDrawables = new Drawable[1];
            // The editor's cursor field gets a one-element array holding a fresh copy. If
            // getDrawable returns null, that null is stored untinted.
            cursorDrawables[0] = ContextCompat.getDrawable(getContext(), drawableRes);
            if (cursorDrawables[0] != null) {
                cursorDrawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            fieldCursorDrawable.set(editor, cursorDrawables);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate theme = getThemeDelegate();
        theme.setThemeGroup("group-4");
        // The cursor tint is applied only below API 28. Newer versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            modifyCursorDrawable(theme.getThemeGroupColorInt());
        }
    }
}
