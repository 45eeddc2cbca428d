/*
 * Sets the tool bar's background to the theme colour read at call time.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

/**
 * Paints a screen's tool bar in the current theme colour.
 */
public class ToolBarHelper {

    public static void applyTheme(Context context, View toolBar) {
        // A null tool bar is ignored.
        if (toolBar != null) {
            toolBar.setBackgroundColor(MXThemeSkinPreferenceUtil.getThemeColor(context));
        }
    }
}
