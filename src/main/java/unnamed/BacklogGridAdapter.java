/*
 * Builds each tile in code as a vertical LinearLayout with the count TextView at index 0 and the
 * name TextView at index 1. getView relies on that child order when it reuses a convertView. A
 * tile whose item has a null title is blank and does nothing when tapped; otherwise tapping
 * launches the app whose id is in the item's title through the app center manager.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.backlog.bean.BackLogItem;

import java.util.List;

/**
 * One page of the workbench's to-do panel: each tile shows the name of a to-do source and how
 * many to-dos it holds, and opens that app when tapped. Items without an app (page padding) stay
 * empty.
 */
public class BacklogGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<BackLogItem> items;

    public BacklogGridAdapter(Context context, List<BackLogItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled LinearLayout is taken to be a tile from newTile, so its children 0 and 1
        // must be the count and the name.
        LinearLayout tile = convertView instanceof LinearLayout ? (LinearLayout) convertView : newTile();
        TextView count = (TextView) tile.getChildAt(0);
        TextView name = (TextView) tile.getChildAt(1);
        final BackLogItem item = items.get(position);
        // A recycled tile may still hold an earlier item's text and listener, so padding items
        // clear both.
        if (item.getTitle() == null) {
            count.setText(null);
            name.setText(null);
            tile.setOnClickListener(null);
            return tile;
        }
        // The badge list carries the source's name in url and its app id in title (BackLogApi).
        count.setText(String.valueOf(item.getCount()));
        name.setText(item.getUrl());
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final item is captured, so the listener launches the app of this position
                // even after the tile is reused later.
                MXUIEngine.getInstance().getAppCenterManager().launchAppById(context, item.getTitle(), null, false, false, null);
            }
        });
        return tile;
    }

    private LinearLayout newTile() {
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        // 8 dp in pixels, cut to an int: at density 2.0 it is 16 px, at 1.5 it is 12.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tile.setPadding(padding, padding, padding, padding);
        TextView count = new TextView(context);
        count.setTextSize(20);
        TextView name = new TextView(context);
        name.setTextSize(12);
        name.setSingleLine(true);
        tile.addView(count);
        tile.addView(name);
        return tile;
    }
}
