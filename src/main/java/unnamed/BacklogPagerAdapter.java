/*
 * The page views are made beforehand by the caller; the adapter only adds them to and removes them
 * from the ViewPager as pages come and go, and each page's key object is the view itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of views, one given view a page, for a ViewPager.
 */
public class BacklogPagerAdapter extends PagerAdapter {

    private final List<? extends View> pages;

    public BacklogPagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // The view must have no parent when added here; destroyItem removes it so it can be added
        // again later.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
