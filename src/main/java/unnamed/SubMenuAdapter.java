/*
 * List adapter that shows the names of conversation sub-menu entries, one row per entry, reusing
 * recycled rows through a holder kept in each row's tag. getTotalHeight builds and measures every
 * row off-screen, so a caller can size the list to show all entries at once.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;

import java.util.List;

public class SubMenuAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationOcuMenu> menus;
    private ListView listView;

    public SubMenuAdapter(Context context, List<ConversationOcuMenu> menus, ListView listView) {
        this.context = context;
        this.menus = menus;
        this.listView = listView;
    }

    /**
     * Sums unconstrained row heights plus one divider between each pair of adjacent rows: three
     * 40px rows with a 1px divider give 120 + 2 = 122; no rows give 0.
     */
    public int getTotalHeight() {
        int totalHeight = 0;
        for (int i = 0; i < getCount(); i++) {
            // Passing null forces a fresh row to be inflated for measuring rather than reusing
            // one.
            View listItem = getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.mx_ocu_sub_menu_devider_height);
        totalHeight += (getCount() > 0 ? (getCount() - 1) : 0) * height;
        return totalHeight;
    }

    /**
     * True only for the final index, so with four menus only position 3 matches.
     */
    public boolean isLastPosition(int position) {
        return getCount() == position + 1;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        ConversationOcuMenu currentMenu = menus.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_footer_custom_submenu_item, null);
            holder.titleView = ((TextView) view.findViewById(R.id.conversation_footer_submenu_title));
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder, which skips another findViewById.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.titleView.setText(currentMenu.getName());

        if (currentMenu.getMenu_type() == 1) {

        } else if (currentMenu.getMenu_type() == 2) {

        }
        return view;
    }

    class ViewHolder {
        TextView titleView;
    }
}
