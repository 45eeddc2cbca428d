/*
 * Feeds a RecyclerView with one avatar-and-name cell per service account. onCreateViewHolder only
 * builds an empty cell, and onBindViewHolder fills it from the owner at that position. It also
 * wires tap and long press to the one listener given through setOwnerListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * The subscribed service accounts as a grid of avatars with names; a tap opens one, a long press
 * offers to unsubscribe.
 */
public class OcuOwnerAdapter extends RecyclerView.Adapter<OcuOwnerAdapter.Holder> {

    public interface OnItemClickListener {
        void openConversation(View view, int position);
    }

    public interface OnItemLongClickListener {
        void showDeleteDialog(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<ConversationOCUOwner> owners;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public OcuOwnerAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    /** The screen that handles taps and long presses. */
    public <T extends OnItemClickListener & OnItemLongClickListener> void setOwnerListener(T listener) {
        // The type bound makes the caller pass one object that handles both taps and long presses,
        // so the two fields always hold the same listener, or both stay null before any call.
        this.clickListener = listener;
        this.longClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(ContactRows.bind(context, null, null, true, null, null, null));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ConversationOCUOwner owner = owners.get(position);
        ContactRows.bind(context, holder.itemView, owner.getAvatar_url(), true, owner.getPerson_name(), null, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after items move; for a cell already removed, RecyclerView gives
                    // NO_POSITION (-1).
                    clickListener.openConversation(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.showDeleteDialog(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no tap follows it, even when no
                // listener is set.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return owners.size();
    }
}
