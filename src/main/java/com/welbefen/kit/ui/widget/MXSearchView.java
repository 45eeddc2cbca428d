/*
 * Builds a search bar by inflating the search layout once in the constructor and adding it as this
 * layout's only child. It then insets the inner search row horizontally by a fixed dimension on
 * both sides.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;

public class MXSearchView extends LinearLayout {

    public MXSearchView(Context context) {
        this(context, null);
    }

    public MXSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * 根据界面规范设置界面大小及内边距
     *
     * @param attrs 参数列表
     */
    private void initView(AttributeSet attrs) {
        // Inflated with no parent, so the root's own layout attributes are dropped and the params
        // passed to addView decide its size.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mx_search_layout, null);
        // Width 0 with weight 1 lets the child take the leftover width of the row, at the fixed
        // 44dp height.
        LayoutParams lp = new LayoutParams(0, (int)getContext().getResources().getDimension(R.dimen.mx_dp_44), 1);
        addView(rootView, lp);
        int padding = (int)getContext().getResources().getDimension(R.dimen.mx_dp_18);
        LinearLayout linearSearch = rootView.findViewById(R.id.linearSearch);
        // The cast needs the search row's params to be LinearLayout params. Setting them back
        // applies the new margins.
        LinearLayout.LayoutParams linearSearchLP = (LayoutParams)linearSearch.getLayoutParams();
        linearSearchLP.setMargins(padding, 0, padding, 0);
        linearSearch.setLayoutParams(linearSearchLP);

    }

}
