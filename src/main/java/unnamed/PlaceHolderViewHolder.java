/*
 * Supplies a fixed-height empty view as the list's leading row; it binds no message data, so only
 * its creation is defined here.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * A blank row kept at the head of the list (a placeholder message).
 */
public class PlaceHolderViewHolder extends ConversationItemBase {

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int height = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
