/*
 * Callback interface. view is the tapped child, not the whole row, and position is the row's index
 * in the adapter.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Tap on a child view of a row, one of those the adapter registered with addChildClickViewIds.
 */
public interface ItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
