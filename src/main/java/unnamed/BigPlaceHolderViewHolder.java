/*
 * Gives a conversation list row a blank view 96 dp high, 288 px at density 3.0, with AbsListView
 * layout params because it sits in a list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * A tall blank row, kept where the list needs room (a big placeholder message).
 */
public class BigPlaceHolderViewHolder extends ConversationItemBase {

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        int height = (int) (96 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
