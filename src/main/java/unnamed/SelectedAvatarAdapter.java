/*
 * RecyclerView adapter over the caller's selection list. The list is held by reference, so each
 * bind shows whatever it holds at that moment. Removing a chat is left to the handler's owner,
 * which must update the list and notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * The strip of avatars of the chats picked so far. Tapping one posts what == 1 with that
 * conversation to the handler, which removes it from the selection.
 */
public class SelectedAvatarAdapter extends RecyclerView.Adapter<SelectedAvatarAdapter.AvatarHolder> {

    private final Context context;
    private final List<Conversation> selected;
    /**
     * May be null; taps are then ignored.
     */
    private Handler handler;

    public SelectedAvatarAdapter(Context context, List<Conversation> selected) {
        this.context = context;
        this.selected = selected;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @NonNull
    @Override
    public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.mx_chat_select_avatar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
        // Captures this conversation rather than the position, so the message names the right chat
        // even if positions shift before the tap is handled.
        final Conversation conversation = selected.get(position);
        ImageUtil.displayAvatar(holder.avatar, ImageUtil.resolveUrl(conversation.getAvatar_url()));
        holder.avatar.setOnClickListener(v -> {
            if (handler != null) {
                // The message has what 1 and the conversation as obj.
                handler.sendMessage(handler.obtainMessage(1, conversation));
            }
        });
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;

        AvatarHolder(View view) {
            super(view);
            // The item layout's root must be an ImageView, since the whole view is cast to one.
            avatar = (ImageView) view;
        }
    }
}
