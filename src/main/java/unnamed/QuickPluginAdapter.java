/*
 * Lists quick apps in the shared app-row layout and forwards taps as messages to a handler
 * supplied after construction.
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

import java.util.List;

/**
 * Quick apps of a group that are not on its quick bar: icon, name and description. Tapping a row
 * posts what == 1 with the app to the handler, which opens it.
 */
public class QuickPluginAdapter extends BaseQuickAdapter<MXChatQuickApp, BaseViewHolder> {

    /**
     * Null until setHandler is called; taps before then are ignored.
     */
    private Handler handler;

    public QuickPluginAdapter(List<MXChatQuickApp> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void convert(BaseViewHolder holder, final MXChatQuickApp app) {
        // Uses the more-plugin icon when it is non-null, otherwise the bottom-bar icon; an empty
        // but non-null more-plugin icon still wins.
        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(app.getMore_plugin_icon() != null ? app.getMore_plugin_icon() : app.getBottom_icon()),
                (ImageView) holder.getView(R.id.mx_chat_app_icon));
        holder.setText(R.id.mx_chat_app_title, app.getName());
        holder.setText(R.id.mx_chat_app_subtitle, app.getDescribe());
        holder.setText(R.id.mx_chat_app_action, "");
        holder.itemView.setOnClickListener(v -> {
            if (handler != null) {
                // The app captured for this row travels as the message's obj, so the handler
                // receives the tapped item itself.
                handler.sendMessage(handler.obtainMessage(1, app));
            }
        });
    }
}
