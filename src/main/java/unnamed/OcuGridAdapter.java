/*
 * Backs a grid of service accounts: getView turns each owner into an avatar-and-name cell, or into
 * an empty spacer for placeholder entries. enterDeleteMode and exitDeleteMode flip a shared flag
 * and redraw every cell, which shows or hides each cell's delete mark. A tap on a mark posts to
 * the handler given through setHandler, if one is set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * The subscribed service accounts as a grid of avatars with names. In delete mode each account
 * shows a delete mark; tapping it sends message 0 with the account's person id (as text) to the handler.
 */
public class OcuGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConversationOCUOwner> owners;
    private Handler handler;
    private boolean deleteMode;

    public OcuGridAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void enterDeleteMode() {
        deleteMode = true;
        notifyDataSetChanged();
    }

    public void exitDeleteMode() {
        deleteMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConversationOCUOwner owner = owners.get(position);
        // A placeholder becomes a bare view 60 dp tall. It is never a LinearLayout, so the
        // instanceof check below makes a later bind of that recycled view get null instead of
        // casting it.
        if (owner.isPlaceHolder()) {
            View placeholder = new View(context);
            placeholder.setMinimumHeight(ContactRows.dp(context, 60));
            return placeholder;
        }
        LinearLayout row = (LinearLayout) ContactRows.bind(context, convertView instanceof LinearLayout ? convertView : null,
                owner.getAvatar_url(), true, owner.getPerson_name(), null, null);
        // The mark is found by its tag, so a recycled cell reuses its mark rather than gaining a
        // second one.
        ImageView deleteMark = (ImageView) row.findViewWithTag("delete");
        if (deleteMark == null) {
            deleteMark = new ImageView(context);
            deleteMark.setTag("delete");
            deleteMark.setImageResource(android.R.drawable.ic_delete);
            row.addView(deleteMark);
        }
        deleteMark.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // The listener is set on every bind so that it names the owner now shown; e.g. id 1234 is
        // sent as message 0 with the text "1234".
        deleteMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, String.valueOf(owner.getPublic_person_id())));
                }
            }
        });
        return row;
    }
}
