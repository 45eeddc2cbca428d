/*
 * Binds quick-app rows through the static bind helper, which sets the icon, title, subtitle and an
 * action button whose click sends a Handler message carrying that row's app. convert supplies the
 * delete text, the current edit handler and the value 1. move reorders the backing list in place,
 * then reports the move to the adapter. The handler is captured when a row is bound, so rows bound
 * before setEditHandler keep a null handler, and ignore clicks, until they are bound again.
 */
package unnamed;

import android.os.Handler;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;

import java.util.Collections;
import java.util.List;

/**
 * Quick apps on the quick bar while it is edited. "Remove" posts what == 1 with the app to the
 * edit handler; rows can be dragged into a new order.
 */
public class AddedAppAdapter extends BaseQuickAdapter<MXChatQuickApp, BaseViewHolder> {

    private Handler editHandler;

    public AddedAppAdapter(List<MXChatQuickApp> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    public void setEditHandler(Handler editHandler) {
        this.editHandler = editHandler;
    }

    /** Moves the row at from to to, as a drag does. */
    public void move(int from, int to) {
        // Any index outside the list makes this a no-op, with no notification.
        if (from < 0 || to < 0 || from >= getData().size() || to >= getData().size()) {
            return;
        }
        if (from < to) {
            // On [A,B,C,D] with from 1 and to 3, the sublist [B,C,D] becomes [C,D,B], giving
            // [A,C,D,B]: the moved row lands at to and the rows between shift up one.
            Collections.rotate(getData().subList(from, to + 1), -1);
        } else {
            // With from 3 and to 1, [B,C,D] becomes [D,B,C]. When from equals to, the one-element
            // sublist is unchanged, but the move is still notified.
            Collections.rotate(getData().subList(to, from + 1), 1);
        }
        notifyItemMoved(from, to);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MXChatQuickApp app) {
        bind(holder, app, R.string.mx_app_search_item_handle_app_delete, editHandler, 1);
    }

    static void bind(BaseViewHolder holder, final MXChatQuickApp app, int actionText, final Handler handler, final int what) {
        // The more-plugin icon wins whenever it is non-null, even if empty; only null falls back
        // to the bottom icon.
        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(app.getMore_plugin_icon() != null ? app.getMore_plugin_icon() : app.getBottom_icon()),
                (ImageView) holder.getView(R.id.mx_chat_app_icon));
        holder.setText(R.id.mx_chat_app_title, app.getName());
        holder.setText(R.id.mx_chat_app_subtitle, app.getDescribe());
        holder.setText(R.id.mx_chat_app_action, holder.itemView.getContext().getString(actionText));
        // The listener is replaced on every bind, so a recycled row posts only the app it
        // currently shows.
        holder.getView(R.id.mx_chat_app_action).setOnClickListener(v -> {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(what, app));
            }
        });
    }
}
