/*
 * Binds each explanation page of a template to an app row: a picture, a title and the text, with
 * the row's action label cleared.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;

import java.util.List;

/**
 * The explanation pages of a scene group kind: picture (the first of its urls), title and text.
 */
public class ChatTemplateDetailAdapter extends BaseQuickAdapter<ChatTemplateDesDetail, BaseViewHolder> {

    public ChatTemplateDetailAdapter(List<ChatTemplateDesDetail> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatTemplateDesDetail detail) {
        ImageView picture = holder.getView(R.id.mx_chat_app_icon);
        String urls = detail.getDetail_photo_urls();
        // The urls field is a comma-separated list, and only its first entry, trimmed, is shown:
        // "a.png, b.png" loads "a.png". An empty field hides the picture.
        if (TextUtils.isEmpty(urls)) {
            picture.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(urls.split(",")[0].trim()), picture);
        }
        holder.setText(R.id.mx_chat_app_title, detail.getDetail_title());
        holder.setText(R.id.mx_chat_app_subtitle, detail.getDetail_info());
        // The shared row layout has an action label that this list does not use, so it is blanked.
        holder.setText(R.id.mx_chat_app_action, "");
    }
}
