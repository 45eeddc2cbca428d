/*
 * Lists one image per string in avatarUrls. onCreateViewHolder inflates the item layout, and the
 * holder looks up its ImageView once. onBindViewHolder then passes the string at each position,
 * with the size given to the constructor, to ImageUtil.displayUserAvatarById.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>{

    private Context context;
    private List<String> avatarUrls;
    private int avatarSize;

    public AvatarAdapter (Context context, List<String> avatarUrls, int avatarSize) {
        this.context = context;
        this.avatarUrls = avatarUrls;
        this.avatarSize = avatarSize;
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
        String url = avatarUrls.get(position);
        // Null or empty strings skip loading, so a recycled holder keeps whatever image it last
        // showed.
        if (!TextUtils.isEmpty(url))
            ImageUtil.displayUserAvatarById(holder.avatarView, url, avatarSize);
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout parameters on the item's root element are
        // not applied against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_combine_confirm_avatar_item, null);
        AvatarViewHolder avatarViewHolder = new AvatarViewHolder(view);
        return avatarViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so binding never reads it.
        return avatarUrls == null ? 0: avatarUrls.size();
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;

        public AvatarViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.seleced_avatar);
        }
    }
}
