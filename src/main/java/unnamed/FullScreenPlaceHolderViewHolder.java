/*
 * Makes an empty list row as tall as the whole display, so the conversation rows that follow it
 * are pushed to the bottom when they are few.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * A blank row one screen high, so a short conversation starts at the bottom of the list.
 */
public class FullScreenPlaceHolderViewHolder extends ConversationItemBase {

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        // The height is the full display height in pixels, not the list's own height, so the row
        // is at least one screen tall.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels));
        return view;
    }
}
