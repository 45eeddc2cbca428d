/*
 * Tab adapter whose convert colours each row by comparing its index in the data with
 * selectedPosition.
 */
package com.welbefen.kit.ui.news.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.news.common.NewsCategories;

import java.util.List;

/**
 * The sub-category tabs of a news category; the selected one is highlighted.
 */
public class NewsSubcateAdapter extends BaseQuickAdapter<NewsCategories, BaseViewHolder> {

    /**
     * Starts at 0, so the first tab is highlighted. Setting it does not redraw rows; they change
     * colour the next time they are bound.
     */
    private int selectedPosition;

    public NewsSubcateAdapter(List<NewsCategories> data) {
        super(R.layout.mx_news_subcate_item, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsCategories item) {
        TextView name = holder.getView(R.id.mx_news_subcate_name);
        name.setText(item.getName());
        // indexOf compares with equals, which NewsCategories does not override, so this finds the
        // same instance. That search runs once per bound row.
        boolean selected = getData().indexOf(item) == selectedPosition;
        name.setTextColor(getContext().getResources().getColor(selected ? R.color.news_text_selected : R.color.news_detail_reading_color));
    }
}
