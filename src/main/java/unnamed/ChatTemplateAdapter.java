/*
 * Shows template group kinds in a grid, binding an icon and a name for each template. When
 * showEmptyView is on and the data list is empty, the adapter reports one item of its own view
 * type and binds it as a "no data" cell with the icon hidden. Otherwise counting, view types and
 * binding are left to BaseQuickAdapter.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplate;

import java.util.List;

/**
 * Scene (template) group kinds as grid cells: icon and name. With the empty view on, an empty
 * list shows one "no data" cell instead.
 */
public class ChatTemplateAdapter extends BaseQuickAdapter<ChatTemplate, BaseViewHolder> {

    /**
     * View type of the placeholder cell; all other types come from BaseQuickAdapter.
     */
    private static final int TYPE_EMPTY = -1;

    private boolean showEmptyView;

    public ChatTemplateAdapter(List<ChatTemplate> data) {
        super(R.layout.mx_chat_grid_cell, data);
    }

    /**
     * This only changes what the next count and bind see; the caller must refresh the adapter for
     * the change to appear.
     */
    public void setShowEmptyView(boolean showEmptyView) {
        this.showEmptyView = showEmptyView;
    }

    private boolean isEmptyShown() {
        return showEmptyView && getData().isEmpty();
    }

    @Override
    public int getItemCount() {
        // For example, with the flag on and no templates the count is 1; with the flag off and no
        // templates it is the base count.
        return isEmptyShown() ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyShown() ? TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The placeholder never reaches convert, because there is no template at this position.
        if (getItemViewType(position) == TYPE_EMPTY) {
            ((ImageView) holder.getView(R.id.mx_chat_cell_icon)).setVisibility(View.GONE);
            holder.setText(R.id.mx_chat_cell_name, holder.itemView.getContext().getString(R.string.mx_no_data));
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatTemplate template) {
        ImageView icon = holder.getView(R.id.mx_chat_cell_icon);
        // The placeholder branch hides this icon, so every template bind makes it visible again.
        icon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(template.getIcon_url()), icon);
        holder.setText(R.id.mx_chat_cell_name, template.getName());
    }
}
