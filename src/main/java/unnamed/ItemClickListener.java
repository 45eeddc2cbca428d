/*
 * Callback interface. adapter is the list's adapter and position is the tapped row's index in it.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Tap on a row of a BaseQuickAdapter list.
 */
public interface ItemClickListener {
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
