/*
 * Binds a list of Conversation objects to rows showing an avatar image and a name, reusing
 * recycled row views through ViewHolder tags. Avatars are loaded from the server host joined with
 * the conversation's avatar path. When a conversation has no name, the interlocutor name is shown
 * instead; if that is also missing, it is derived and written back to ChatDatabase before display.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class GraphGroupConversationAdapter extends BaseAdapter {

    private Context context;
    private List<Conversation> conversations;
    private ImageLoader imageLoader = null;

    public GraphGroupConversationAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int i) {
        return conversations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the list position, so it changes when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Conversation conversation = conversations.get(i);
        ViewHolder viewHolder = null;

        // A fresh row stores its views in a ViewHolder tag; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mx_group_contact_item, null);
            viewHolder.nameText = ((TextView) view.findViewById(R.id.conversation_name));
            viewHolder.avatarImage = ((ImageView) view.findViewById(R.id.conversation_avatar));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both null and empty avatar paths count as missing.
        if (conversation.getAvatar_url() != null && !"".equals(conversation.getAvatar_url())) {
            String url = MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url();
            imageLoader.displayImage(url, viewHolder.avatarImage, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous conversation's
            // avatar.
            viewHolder.avatarImage.setImageDrawable(null);
        }

        if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
            viewHolder.nameText.setText(conversation.getConversation_name());
        } else {

            // A missing interlocutor name is computed on the Conversation and saved through
            // updateInterlocutorNames, so this work runs again only for rows whose name is still
            // empty.
            if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {

                conversation.convertInterlocutor_user_name(context);

                ChatDatabase chatDatabase = ChatDatabase.getInstance(context);

                chatDatabase.updateInterlocutorNames(conversation);
            }

            viewHolder.nameText.setText(conversation.getInterlocutor_user_name());
        }

        return view;
    }

    class ViewHolder {
        View rootView;
        TextView nameText;
        ImageView avatarImage;
    }
}
