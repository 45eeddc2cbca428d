/*
 * Shows a list of FilePO records as picker rows and tracks which of them are selected. The
 * constructor fixes the displayed list, while setItems swaps in the selection list. getView builds
 * or reuses a row, then fills in the thumbnail, name, origin label, checkbox state, and a
 * date-plus-size line. It reads the caches, the chat database and the kit configuration to label
 * where each file came from. Selection is matched by download URL and name, not by object
 * identity.
 */
package com.welbefen.kit.internal.filepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ChatDatabase;

public class FilePickerAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources and open the chat database and person cache.
     */
    Context context;

    /**
     * Only controls whether each row's checkbox is visible; the selected or normal background is
     * set either way.
     */
    private boolean multiSelect;

    /**
     * Selected files, compared against each row through indexOfFile; starts empty, so every row
     * shows as unselected until setItems is called.
     */
    private List<FilePO> items = new ArrayList<FilePO>();

    /**
     * The displayed records; getCount and getView read this list directly, and it is the list
     * passed to the constructor.
     */
    ArrayList<FilePO> files;

    public FilePickerAdapter(Context context, ArrayList<FilePO> files, boolean multiSelect) {
        this.context = context;
        this.files = files;
        this.multiSelect = multiSelect;
    }

    /**
     * Returns the group whose cache key equals the id under TextUtils.equals, or null when no key
     * matches.
     */
    private GroupPO findGroup(String id) {
        HashMap<String, GroupPO> groupMap = CacheManager.getInstance().getGroupMap();
        for (String key : groupMap.keySet()) {
            if (TextUtils.equals(key, id)) {
                return groupMap.get(key);
            }
        }

        return null;
    }

    /**
     * Returns the index of the file with the same download URL and name, or -1.
     */
    public int indexOfFile(List<FilePO> items, FilePO findKey) {
        // An empty list returns -1. TextUtils.equals counts two nulls as equal, so two files that
        // both lack a URL match when their names are equal.
        for (int i = 0; i < items.size(); i++) {
            boolean sameDownloadUrl = TextUtils.equals(items.get(i).getDownload_url(), findKey.getDownload_url());
            boolean sameName = TextUtils.equals(items.get(i).getName(), findKey.getName());
            if (sameDownloadUrl && sameName) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Replaces the selection reference and redraws, so each visible checkbox is recomputed in
     * getView.
     */
    public void setItems(List<FilePO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a reused row skips findViewById.
     */
    class ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView creator;
        TextView createDate;
        ImageView checkBox;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilePO file = files.get(position);
        ViewHolder holder = null;
        // A recycled row keeps whatever text and images it showed before, so each field below is
        // set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_download_file_plugin, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.creator = (TextView) convertView.findViewById(R.id.file_creator);
            holder.createDate = (TextView) convertView.findViewById(R.id.file_create_date);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (multiSelect) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
        }
        String url = file.getThumbnail_url();
        if (url != null && !"".equals(url)) {
            if (!url.startsWith("http") && !url.startsWith("file://")) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + file.getThumbnail_url();
            }

            ImageLoader.getInstance().displayImage(url, holder.thumbnail, Constant.FILE_THUMBNAIL_OPTIONS);
        }
        else if (!TextUtils.isEmpty(file.getContent_type())) {
            int imagePlugin = FileUtil.getIconResByContentType(file.getContent_type());
            holder.thumbnail.setImageResource(imagePlugin);
        }
        holder.nameView.setText(file.getName());

        // The current identity's id scopes the conversation lookups in cases 1 and 3.
        int loginUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        CachePerson person = PersonCacheManager.getInstance().getPerson(context, file.getCreator_id());
        int originType = 0;
        int originId = 0;
        // If original_type fails to parse, both values stay 0 and the default branch runs. If only
        // original_id fails, the type is kept and the id stays 0.
        try {
            originType = Integer.parseInt(file.getOriginal_type());
            originId = Integer.parseInt(file.getOriginal_id());
        }
        catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        // Origin type picks the label: 1 is a chat, 2 the creator, 3 an ocu chat, 4 a group, 5 a
        // link, 6 mail, and anything else is the creator or the link label.
        switch (originType) {
            case 1:
                ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                Conversation chat = chatDatabase.getConversation(originId, loginUserId);
                if (chat != null) {
                    // An unnamed conversation is labelled with the other user's name. A named
                    // secret chat shows a fixed string with no name.
                    if (TextUtils.isEmpty(chat.getName())) {
                        holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi),
                                                             chat.getInterlocutor_user_name()));
                    }
                    else {
                        if (chat.isSecretChat()) {
                            holder.creator.setText(context.getResources()
                                    .getString(R.string.mx_conversation_secret_file_download_from));
                        }
                        else {
                            holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi),
                                                                 chat.getName()));
                        }
                    }
                }
                else {
                    holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_chat));
                }
                break;
            case 2:
                // When the creator is not in the person cache, this case sets no text.
                if (person != null) {
                    holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin),
                                                         person.getName()));
                }
                break;
            case 3:
                ChatDatabase ocuChatDatabase = ChatDatabase.getInstance(context);
                Conversation ocuChat = ocuChatDatabase.getConversation(originId, loginUserId);
                if (ocuChat != null) {
                    if (TextUtils.isEmpty(ocuChat.getName())) {
                        holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu),
                                                             ocuChat.getInterlocutor_user_name()));
                    }
                    else {
                        holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu),
                                                             ocuChat.getName()));
                    }
                }
                else {
                    holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_ocu));
                }
                break;
            case 4:

                // The group is looked up by the raw original_id string, not by the parsed
                // originId.
                GroupPO groupPO = findGroup(file.getOriginal_id());
                if (groupPO != null) {
                    holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_circle),
                                                         groupPO.getName()));
                }
                else {
                    holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_circle));
                }
                break;
            case 5:
                holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                break;
            case 6:
                holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_mail));
                break;
            default:
                if (person != null) {
                    holder.creator.setText(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin),
                                                         person.getName()));
                }
                else {
                    holder.creator.setText(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                }
                break;
        }

        // Any index other than -1 means the file is in the selection list.
        int selectState = indexOfFile(items, file);
        if (selectState == -1) {
            holder.checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
        }
        else {
            holder.checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
        }

        String message = null;
        // Only a positive download time produces a message. Otherwise message stays null, no size
        // is appended, and the date view is set to null text.
        if (file.getDownload_at() > 0) {

            message = DateUtils.formatDayTime(context, file.getDownload_at());
        }
        if (message != null) {

            String fileSize = KitCommonUtils.formatFileSize(file.getSize());
            // Appends two spaces and the formatted size, for example "<day time>  <size>".
            message += "  " + fileSize;
        }
        holder.createDate.setText(message);

        return convertView;
    }

}
