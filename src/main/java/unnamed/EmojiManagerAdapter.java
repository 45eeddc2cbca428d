/*
 * Adapts a list of Emoji to a grid of thumbnails with an optional selection mode. Index 0 can hold
 * a placeholder emoji with an empty uuid, which is drawn with a separate placeholder image and can
 * never be selected. setEditMode(true) removes index 0 and shows checkboxes, setEditMode(false)
 * puts a new empty Emoji back at index 0, and both clear the selection. In edit mode a tap toggles
 * the item's checkbox, updates selectedEmojis, and posts a message with what 17 and the selection
 * size in arg1 to the handler given at construction.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EmojiManagerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    /**
     * The constructor replaces this with the caller's list, so setEmojis, insertEmoji and
     * setEditMode change that list in place.
     */
    private List<Emoji> emojis = new ArrayList<Emoji>();
    /**
     * Membership is decided by AccountHolder.isSameEmoji rather than equals, so a different Emoji
     * instance that isSameEmoji matches counts as selected.
     */
    private List<Emoji> selectedEmojis = new ArrayList<Emoji>();

    private Context context;
    private boolean editMode = false;
    private Handler handler;

    public EmojiManagerAdapter(Context context, Handler handler, List<Emoji> emojis) {
        this.context = context;
        this.handler = handler;
        this.emojis = emojis;
        inflater = LayoutInflater.from(context);
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis.clear();
        this.emojis.addAll(emojis);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 1, just after the placeholder slot, so the list needs at least one element;
     * the grid is not redrawn until notifyDataSetChanged is called.
     */
    public void insertEmoji(Emoji emoji) {
        this.emojis.add(1, emoji);
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Emoji getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmojiViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_emoji_manager, parent, false);
            viewHolder = new EmojiViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.placeholderView = (ImageView) convertView.findViewById(R.id.iv_place);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbx);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rv_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        final Emoji emoji = getItem(position);


        // Both conditions are needed: only an empty-uuid item at the first position is drawn as
        // the placeholder, and in edit mode index 0 holds a real emoji that takes the normal
        // branch.
        if (position == 0 && TextUtils.isEmpty(emoji.getUuid())) {
            viewHolder.placeholderView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.placeholderView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(emoji.getThumbnail())) {
                String imageUrl = PathUtils.getImageUrl(emoji.getThumbnail());
                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView);
            }
        }

        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            // The check state is recomputed from selectedEmojis on every bind, because recycled
            // views still carry the check state of the item they last showed.
            if (isSelected(emoji)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        final EmojiViewHolder clickedHolder = viewHolder;
        // Listeners are replaced on each bind so they capture this position and emoji; inside them
        // editMode is the field, read at the moment of the tap.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(editMode, position, emoji, clickedHolder);
            }
        });
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(editMode, position, emoji, clickedHolder);
            }
        });

        return convertView;
    }

    private void handleItemClick(boolean editMode, int position, Emoji emoji, EmojiViewHolder viewHolder) {
        if (!editMode)
            return;
        // The placeholder item at the first position cannot be selected
        if (position == 0 && TextUtils.isEmpty(emoji.getUuid()))
            return;

        // The new state is the inverse of what the checkbox shows now, which matches
        // selectedEmojis because getView synced the box when it bound this row.
        boolean newSelectItemStatus = !viewHolder.checkBox.isChecked();
        viewHolder.checkBox.setChecked(newSelectItemStatus);
        updateSelection(newSelectItemStatus, emoji);
        // arg1 is the count after this toggle, so selecting two items and then deselecting one
        // sends 1, 2, then 1.
        Message message = new Message();
        message.what = 17;
        message.arg1 = selectedEmojis.size();
        handler.sendMessage(message);
    }


    private void updateSelection(boolean checked, Emoji emoji) {
        if (checked) {
            // Adds without a duplicate check; handleItemClick only reaches this branch when the
            // box was unchecked.
            selectedEmojis.add(emoji);
        } else {
            if (isSelected(emoji)) {
                removeSelected(emoji);
            }
        }
    }

    private boolean isSelected(Emoji emoji) {
        for (Emoji selectedEmoji : selectedEmojis) {
            if (AccountHolder.getInstance().isSameEmoji(selectedEmoji, emoji)) {
                return true;
            }
        }
        return false;
    }

    private void removeSelected(Emoji emoji) {
        Emoji selectedEmoji = null;
        for (Emoji emojiCache : selectedEmojis) {
            if (AccountHolder.getInstance().isSameEmoji(emojiCache, emoji)) {
                selectedEmoji = emojiCache;
                break;
            }
        }
        if (selectedEmoji != null) {
            selectedEmojis.remove(selectedEmoji);
        }
    }

    public void clearSelection() {
        selectedEmojis.clear();
    }

    /**
     * Removal at index 0 needs a non-empty list, and clearing the selection makes every checkbox
     * start unchecked after a mode switch.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedEmojis.clear();
        if (editMode) {
            emojis.remove(0);
        } else {
            emojis.add(0, new Emoji());
        }
        notifyDataSetChanged();
    }

    public List<Emoji> getSelectedEmojis() {
        return selectedEmojis;
    }


    public class EmojiViewHolder {
        ImageView imageView;
        ImageView placeholderView;
        CheckBox checkBox;
        RelativeLayout container;
    }
}
