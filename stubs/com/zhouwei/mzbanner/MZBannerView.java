// Stand-in for MZBannerView (not served by any registry): a ViewPager banner that turns its pages every few seconds while started.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerHolder;
import unnamed.BannerHolderCreator;

public class MZBannerView<T> extends FrameLayout {
    private static final long PAGE_DELAY_MS = 3000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> pages = new ArrayList<>();
    private boolean started;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages the loop stops for good: a later setPages does not restart
            // it, only start does.
            if (!started || pages.size() < 2) {
                return;
            }
            // From the last page it scrolls back to 0 (3 pages: 0, 1, 2, 0), sweeping across the
            // pages between.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
            handler.postDelayed(this, PAGE_DELAY_MS);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one page per item; each page's view comes from a holder the creator makes. */
    public void setPages(List<T> data, final BannerHolderCreator creator) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                BannerHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Starts turning the pages. */
    public void start() {
        started = true;
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, PAGE_DELAY_MS);
    }

    /** Stops turning the pages. */
    public void pause() {
        started = false;
        handler.removeCallbacks(turnPage);
    }
}
