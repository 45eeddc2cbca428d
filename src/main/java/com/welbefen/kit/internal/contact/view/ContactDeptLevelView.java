/*
 * Breadcrumb bar for a department path such as "A/B/C". setFullDepartmentName splits the path on
 * "/" and hides the whole view when the path is null, empty or has fewer than two segments.
 * Otherwise it rebuilds the row, with a clickable item for each ancestor and plain text for the
 * last segment. A click on an ancestor passes its index, the total number of levels and the path
 * up to that level to the listener set through setOnDepartmentClickListener.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

public class ContactDeptLevelView extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout deptContainer;
    private DepartmentClickListener listener;

    public interface DepartmentClickListener {
        void onDepartmentClick(int index, int level, String fullName);
    }

    public ContactDeptLevelView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Builds one clickable level. Its text takes the current theme color, and the arrow after it
     * is tinted gray only for the level just before the last one, with the theme color otherwise.
     * For "A/B/C" (totalLevel 3), level 1 gets the gray arrow and level 0 the themed one.
     */
    private View createLevelItem(String title, String fullDeptName, int levelIndex, int totalLevel) {
        View deptLevelView = View.inflate(getContext(), R.layout.mx_contact_dept_level_click_text, null);
        TextView levelView = deptLevelView.findViewById(R.id.mx_dept_title_level_click_view);
        ImageView deptArrow = deptLevelView.findViewById(R.id.mx_dept_title_level_arrow_click);

        String colorString = MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext());
        levelView.setTextColor(Color.parseColor(colorString));
        levelView.setText(title);

        if (levelIndex == totalLevel - 2) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_mm_submenu).mutate();
            drawable.setColorFilter(Color.parseColor("#999AA3"), PorterDuff.Mode.SRC_IN);
            deptArrow.setBackground(drawable);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_mm_submenu).mutate();
            drawable.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN);
            deptArrow.setBackground(drawable);
        }
        // Rebuilds the path prefix that ends at this level by joining segments 0 to levelIndex
        // with "/", so "A/B/C" at levelIndex 1 gives "A/B".
        String[] deptName = fullDeptName.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < deptName.length; i++) {
            if (i <= levelIndex) {
                stringBuilder.append(deptName[i]);
                if (i < levelIndex) {
                    stringBuilder.append("/");
                }
            }
        }
        String dataFullName = stringBuilder.toString();
        // The listener field is read at click time, so a listener set after the items exist still
        // gets clicks, and with none set the clicks do nothing.
        levelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDepartmentClick(levelIndex, totalLevel, dataFullName);
            }
        });
        return deptLevelView;
    }


    private View createPlainItem(String title) {
        View levelName = View.inflate(getContext(), R.layout.mx_contact_dept_level_normal_text, null);
        TextView levelView = levelName.findViewById(R.id.mx_dept_title_level_normal_view);
        levelView.setText(title);
        return levelName;
    }

    public ContactDeptLevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactDeptLevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View levelView = View.inflate(getContext(), R.layout.mx_contact_dept_title_level_layout, null);
        scrollView = levelView.findViewById(R.id.mx_dept_scroll_view);
        deptContainer = levelView.findViewById(R.id.mx_dept_title_layout);
        addView(levelView);
    }


    public void setFullDepartmentName(String fullDeptName) {
        // Hiding returns before removeAllViews, so the items of a previous path stay in the
        // container while the view is gone.
        if (TextUtils.isEmpty(fullDeptName)) {
            setVisibility(View.GONE);
            return;
        }

        // String.split drops trailing empty strings, so "A/" gives one segment and is hidden like
        // a single name.
        String[] deptName = fullDeptName.split("/");
        if (deptName.length < 2) {
            setVisibility(View.GONE);
            return;
        }
        // Old items are removed first so that repeated calls do not pile up levels.
        deptContainer.removeAllViews();
        for (int i = 0; i < deptName.length; i++) {
            String levelValue = deptName[i];
            if (i == deptName.length - 1) {
                View levelView = createPlainItem(levelValue);
                deptContainer.addView(levelView);
            } else {
                View levelView = createLevelItem(levelValue, fullDeptName, i, deptName.length);
                deptContainer.addView(levelView);
            }
        }
        setVisibility(View.VISIBLE);
    }


    public void setOnDepartmentClickListener(DepartmentClickListener listener) {
        this.listener = listener;
    }
}
