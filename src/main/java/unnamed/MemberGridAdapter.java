/*
 * Builds the member grid of a conversation settings screen from a list of ContactPeople, where
 * entries whose person id equals one of the ConversationSettingActivity placeholder ids become add
 * or remove tiles instead of people. Taps are reported to the handler set by setHandler: 1 for an
 * avatar, 2 or 4 for a member's delete badge, 0 or 3 for the add tile once storage permission is
 * granted, and 5 for the remove tile, with editMode choosing within each pair. In edit mode the
 * remove tile instead toggles deleteMode and redraws. setHandler and setConversation must be
 * called before member tiles are drawn, and the context must be an Activity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.LinkedList;
import java.util.List;

public class MemberGridAdapter extends BaseAdapter {

    private Context context;

    private List<ContactPeople> contacts = null;

    /**
     * One holder field serves every row; getView overwrites it for each call before using it.
     */
    private MemberViewHolder holder;

    private Handler handler;

    /**
     * When true, every member tile except the current user's shows a delete badge.
     */
    private boolean deleteMode = false;

    /**
     * Chooses which message a tap sends and, for the remove tile, whether the tap toggles
     * deleteMode instead.
     */
    private boolean editMode = false;

    private PermissionRequest permissionRequest;

    /**
     * Read only when a tile is inflated, so recycled views keep the layout chosen when they were
     * created.
     */
    private boolean adminMode;

    private Conversation conversation;

    public MemberGridAdapter(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
        // The cast makes the constructor throw ClassCastException unless context is an Activity,
        // since it is handed to PermissionRequest as one.
        this.permissionRequest = new PermissionRequest((Activity) context);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, 0 to 2, so the list recycles views
        // only within a type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing list or a null entry falls back to type 0, the member tile.
        if (contacts == null) {
            return 0;
        }
        ContactPeople contact = contacts.get(position);
        if (contact == null) {
            return 0;
        }
        // Add-member and add-VIP placeholders share the add tile, type 1; add-admin and remove-VIP
        // placeholders share the remove tile, type 2.
        if ((contact.getPerson_id() == ConversationSettingActivity.addMemberPlaceholderId) || (contact.getPerson_id() == ConversationSettingActivity.addVipPlaceholderId)) {
            return 1;
        } else if ((contact.getPerson_id() == ConversationSettingActivity.addAdminPlaceholderId) || (contact.getPerson_id() == ConversationSettingActivity.removeVipPlaceholderId)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An OutOfMemoryError triggers a gc request and other exceptions are logged, so a failing
        // row returns whatever convertView held at that point.
        try {
            final ContactPeople contact = contacts.get(position);
            if (convertView == null) {
                holder = new MemberViewHolder();
                // The layout depends on both view type and adminMode, and only the views of that
                // layout are looked up, so holder fields for the other types stay null.
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        if (adminMode) {
                            // Inflating with a null parent means the root's layout params from the
                            // XML are not applied.
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_people_admin, null);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
                        }
                        holder.avatarView = (ImageView) convertView.findViewById(R.id.person_avatar);
                        holder.deleteView = (TextView) convertView.findViewById(R.id.person_del);
                        holder.nameView = (TextView) convertView.findViewById(R.id.person_name);
                        holder.identityContainer = (LinearLayout) convertView.findViewById(R.id.settings_member_identity);
                        holder.identityView = (TextView) convertView.findViewById(R.id.tv_settings_member_identity);
                        break;
                    case 1:
                        if (this.adminMode) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_admin_add, null);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_add_grid_item, null);
                        }
                        holder.addView = (ImageView) convertView.findViewById(R.id.person_add_btn);
                        break;
                    case 2:
                        if (this.adminMode) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_admin_delete, null);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_delete_grid_item, null);
                        }
                        holder.removeView = (ImageView) convertView.findViewById(R.id.person_delete_btn);
                        break;
                }

                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            // The current identity id comes from CacheManager and is compared with the row's id to
            // hide the delete badge on the user's own tile.
            int person_id = contact.getPerson_id();
            int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    // Null and empty avatar URLs both fall back to the default avatar drawable.
                    if ((contact.getAvatar_url() == null) || "".equals(contact.getAvatar_url())) {
                        ImageLoader.getInstance().displayImage(Integer.valueOf(R.drawable.mx_default_icon_avatar), holder.avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(contact.getAvatar_url(), holder.avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
                    }
                    holder.avatarView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The person id travels as a String in obj, so id 42 is sent as "42".
                            Message message = handler.obtainMessage(1, contact.getPerson_id() + "");
                            handler.sendMessage(message);
                        }
                    });
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(contact.getPerson_name());
                    if (deleteMode && (person_id != userId)) {
                        holder.deleteView.setVisibility(View.VISIBLE);
                        holder.deleteView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (editMode) {
                                    Message message = handler.obtainMessage(4, contact.getPerson_id() + "");
                                    handler.sendMessage(message);
                                } else {
                                    Message message = handler.obtainMessage(2, contact.getPerson_id() + "");
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        holder.deleteView.setVisibility(View.GONE);
                    }
                    // Creator is checked before admin, so a creator who is also an admin shows
                    // only the creator badge; single-user conversations never show a badge.
                    if (conversation.isMultiUser() && ConversationMessageHelper.getInstance().isCreator(conversation, person_id)) {
                        holder.identityContainer.setVisibility(View.VISIBLE);

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(context.getResources().getColor(R.color.mx_conversation_owner_color));
                        gradientDrawable.mutate();
                        float radius = MXKit.getInstance().getAvatarRoundPixels();
                        // Radii come in x,y pairs for top-left, top-right, bottom-right and
                        // bottom-left, so only the two bottom corners are rounded, by the avatar
                        // round pixels.
                        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                        holder.identityContainer.setBackground(gradientDrawable);

                        holder.identityView.setText(R.string.mx_conversation_identity_creator);
                    } else if (conversation.isMultiUser() && ConversationMessageHelper.getInstance().isAdmin(conversation, person_id)) {
                        holder.identityContainer.setVisibility(View.VISIBLE);

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(context.getResources().getColor(R.color.mx_conversation_admin_color));
                        gradientDrawable.mutate();
                        float radius = MXKit.getInstance().getAvatarRoundPixels();
                        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                        holder.identityContainer.setBackground(gradientDrawable);

                        holder.identityView.setText(R.string.mx_conversation_identity_admin);
                    } else {
                        holder.identityContainer.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.addView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Adding members is gated on WRITE_EXTERNAL_STORAGE; a plain denial
                            // does nothing, and the rationale case shows a dialog naming the
                            // denied permissions.
                            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    // Turns delete mode off before the add flow starts, without
                                    // redrawing the grid.
                                    if (deleteMode)
                                        deleteMode = false;
                                    if (editMode) {
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }

                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }

                                @Override
                                public void onShouldShowRationale(List<String> deniedPermissions) {

                                    PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                }
                            });

                        }
                    });
                    break;
                case 2:
                    holder.removeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In edit mode the tile toggles the delete badges and redraws;
                            // otherwise message 5 carries the placeholder's own id.
                            if (editMode) {
                                deleteMode = !deleteMode;
                                notifyDataSetChanged();
                            } else {
                                Message message = handler.obtainMessage(5, contact.getPerson_id() + "");
                                handler.sendMessage(message);
                            }
                        }
                    });
                    break;
            }
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return convertView;
    }

    public List<ContactPeople> getContacts() {
        return this.contacts;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * 当数据变更的时候，需要主动去变更adapter 的 list 集合
     */
    public void setContacts(List<ContactPeople> contacts) {
        // The reference is kept as is, so later changes to that list appear on the next redraw.
        this.contacts = contacts;
    }

    public void setEditMode(boolean editMode) {
        // Does not redraw; the new mode applies to later taps and to the next bind.
        this.editMode = editMode;
    }

    public void setHandler(Handler callbackHandler) {
        handler = callbackHandler;
    }

    /**
     * Moves the first contact whose id equals adminId to the front; an unknown id leaves the list
     * unchanged, and the grid is not redrawn.
     */
    public void moveContactToFront(int adminId) {
        // Move the contact with the given id to the front of the list
        ContactPeople selectedContact = null;
        for (ContactPeople contact : contacts) {
            if (contact.getPerson_id() == adminId) {
                selectedContact = contact;
                break;
            }
        }
        if (selectedContact != null) {
            // addFirst needs the list set through the constructor or setContacts to be a
            // LinkedList; any other List throws ClassCastException here.
            contacts.remove(selectedContact);
            ((LinkedList<ContactPeople>) contacts).addFirst(selectedContact);
        }
    }

    /**
     * Fields are filled per view type: avatar, name, delete and identity views for members,
     * addView for add tiles, removeView for remove tiles.
     */
    private class MemberViewHolder {

        ImageView avatarView;

        TextView nameView;

        TextView deleteView;

        ImageView addView;

        ImageView removeView;

        LinearLayout identityContainer;
        TextView identityView;
    }

}
