/*
 * Callback interface that receives the adapter, the pressed row view and the row's position.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Long press on a row of a BaseQuickAdapter list; returns true when it consumed the press.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
