/*
 * Builds each cell in code as a label with a spinner laid over its centre. On every bind it maps
 * the item's share type to a label and a system icon, then applies the item's enabled and progress
 * flags. Taps go to the one listener set by setOnItemClickListener, with the adapter position at
 * tap time. The list is kept by reference, so changes to it need the usual adapter notify calls.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.menu.CallShareDialog;

import java.util.List;

/**
 * The cells of the call's share menu: share the screen, pictures or the whiteboard. A disabled
 * cell is greyed and can't be tapped; a busy one shows a spinner.
 */
public class ShareMenuAdapter extends RecyclerView.Adapter<ShareMenuAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<CallShareDialog.ShareItem> items;
    private OnItemClickListener listener;

    public ShareMenuAdapter(Context context, List<CallShareDialog.ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // This is 12 dp in pixels, rounded: at density 2.0 it is 24, giving 24 px padding, a 12 px
        // gap to the icon and a 48 px spinner.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setCompoundDrawablePadding(pad / 2);
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ProgressBar spinner = new ProgressBar(context);
        // The spinner shares the frame with the label, centred over it; its visibility is set on
        // each bind from the item's progress flag.
        cell.addView(spinner, new FrameLayout.LayoutParams(pad * 2, pad * 2, Gravity.CENTER));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell, label, spinner);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CallShareDialog.ShareItem item = items.get(position);
        int text;
        int icon;
        // Only SHARE_SCREEN and SHARE_PHOTO are matched; every other type falls to the whiteboard
        // text and icon.
        switch (item.getShareType()) {
            case SHARE_SCREEN:
                text = R.string.mx_meeting_share_screen;
                icon = android.R.drawable.ic_menu_share;
                break;
            case SHARE_PHOTO:
                text = R.string.button_share_image;
                icon = android.R.drawable.ic_menu_gallery;
                break;
            default:
                text = R.string.mx_meeting_share_whiteboard;
                icon = android.R.drawable.ic_menu_edit;
                break;
        }
        holder.label.setText(text);
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        // Disabled cells are not clickable and are drawn at 40% opacity. Both are set on every
        // bind because cells are reused.
        holder.itemView.setEnabled(item.isEnabled());
        holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);
        holder.spinner.setVisibility(item.isProgressing() ? View.VISIBLE : View.GONE);
        // The position is read at tap time rather than captured, because the cell may have moved
        // since binding. NO_POSITION and items disabled by then are ignored. The listener is also
        // read at tap time, so it may be set after binding.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION && items.get(pos).isEnabled()) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;
        final ProgressBar spinner;

        Holder(View itemView, TextView label, ProgressBar spinner) {
            super(itemView);
            this.label = label;
            this.spinner = spinner;
        }
    }
}
