/*
 * createView runs once per holder; onBind then fills that view for a position's data.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * One page of an MZBannerView: builds its view once, then binds each page's data to it.
 */
public interface BannerHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
