/*
 * Pager adapter whose pages are ready-made views held in a list, each view serving as its own key
 * object.
 */
package com.welbefen.kit.ui.appcenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of the tabbed all-apps view, one category a page.
 */
public class MXAllAppViewPagerAdapter extends PagerAdapter {

    private final List<MXCategoryChildAppView> dataList;

    public MXAllAppViewPagerAdapter(List<MXCategoryChildAppView> dataList) {
        this.dataList = dataList;
    }

    /**
     * The live list is returned, so changes to it reach the pager only after notifyDataSetChanged.
     */
    public List<MXCategoryChildAppView> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views stay in the list after destroyItem removes them, so a page that comes back reuses
        // the same view.
        View page = dataList.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
