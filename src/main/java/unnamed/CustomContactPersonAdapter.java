/*
 * Backs a contact list view where each row shows a contact's name, title, avatar and optional
 * online status. Depending on the mode in CustomContactParam, a row also shows either a selection
 * checkbox or quick buttons for email, SMS, call and chat. getView reuses rows through a
 * ViewHolder, reads selection from the static selectedContacts map and the preselected IDs in
 * contactParam, and enables each action from the contact's permission bits. The buttons hand off
 * to sendEmail, sendSms, callContact or the MXAPI chat call. setContactParam must be called before
 * the first getView, and setContacts swaps the list and refreshes the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomContactPersonAdapter extends BaseAdapter {
    /**
     * Items are cast to PeopleContact in getView, so the list must hold only that type.
     */
    private List<ICustomContact> contacts;
    private Context context;
    private boolean hideOnlineStatus;
    /**
     * Shared by every adapter instance; keys are "user" followed by the contact ID, for example
     * "user42", and only its key set is read here.
     */
    public static Map<String, ICustomContact> selectedContacts = new LinkedHashMap<String, ICustomContact>();

    public void setContactParam(CustomContactParam contactParam) {
        this.contactParam = contactParam;
    }

    private CustomContactParam contactParam;
    /**
     * Taken once in the constructor and used for the allow-select-self check; the quick button
     * check reads the current user ID again.
     */
    private int currentUserId;

    public CustomContactPersonAdapter(Context context) {
        super();
        this.context = context;
        currentUserId = MXAPI.getInstance(context).currentUser().getId();
    }

    /**
     * Returns false as soon as a preselected ID equals the contact ID as a string, so contact 42
     * matches "42". Needs a non-null selected list, which getView checks before calling.
     */
    private boolean isNotSelected(PeopleContact contact) {
        for (String id : contactParam.getSelectedPersons()) {
            if (TextUtils.equals(id, String.valueOf(contact.getId()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so the adapter can be attached before setContacts.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a row slot, not a contact, and changes
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Inflates and looks up the views only for a new row; a recycled row brings its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.custom_contact_person_item_layout, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
            holder.emailIcon = (ImageView) view.findViewById(R.id.email_icon);
            holder.smsIcon = (ImageView) view.findViewById(R.id.sms_icon);
            holder.callIcon = (ImageView) view.findViewById(R.id.call_icon);
            holder.chatIcon = (ImageView) view.findViewById(R.id.chat_icon);
            holder.cellNum = (TextView) view.findViewById(R.id.cell_num);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.department = (TextView) view.findViewById(R.id.department);
            holder.mailAddress = (TextView) view.findViewById(R.id.mail_address);
            holder.avatarCover = view.findViewById(R.id.contacts_avatar_cover);
            holder.statusIcon = (ImageView) view.findViewById(R.id.contacts_status_icon);
            holder.duty = (TextView) view.findViewById(R.id.duty);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Visibility and enabled states are set on every call because a recycled row still carries
        // the previous contact's state.
        holder.department.setVisibility(View.GONE);
        holder.mailAddress.setVisibility(View.GONE);
        holder.cellNum.setVisibility(View.GONE);
        holder.duty.setVisibility(View.VISIBLE);
        final PeopleContact contact = (PeopleContact) contacts.get(position);
        holder.name.setText(contact.getName());
        holder.duty.setText(contact.getTitle());
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (contact.getAvatarUrl() != null) {
            imageLoader.displayImage(contact.getAvatarUrl(), holder.avatar);
        } else {
            imageLoader.displayImage(R.drawable.mx_default_icon_avatar, holder.avatar);
        }
        String cellNum = contact.getMobileNumber();
        final String email = contact.getEmail();
        // Mode 101 shows the checkbox, and its image is set in order. First it is selected or
        // unchecked from selectedContacts, and it is hidden when IM or mail permission is judged
        // and bit 2 or 4 is missing. A normal image then overrides it for preselected contacts
        // and, when self selection is off, for the current user.
        if (contactParam.getMode() == 101) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (selectedContacts.keySet().contains("user" + String.valueOf(contact.getId()))) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_selected);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_no_check);
            }
            if (contactParam.isJudgeImPermission() && ((contact.getPermission() & 2) != 2)) {
                holder.selectIcon.setVisibility(View.GONE);
            }
            if (contactParam.isJudgeMailPermission() && ((contact.getPermission() & 4) != 4)) {
                holder.selectIcon.setVisibility(View.GONE);
            }
            if (contactParam.getSelectedPersons() != null && !contactParam.getSelectedPersons().isEmpty() && !isNotSelected(contact)) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_normal);
            }
            if (!contactParam.isAllowSelectSelf() && contact.getId() == currentUserId) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_normal);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        // Quick buttons appear only in mode 100 and never on the current user's own row; each also
        // needs its ContactManager switch, and email and chat also need the kit's mail or IM
        // feature.
        int userId = MXAPI.getInstance(context).currentUser().getId();
        if (contactParam.getMode() == 100 && contact.getId() != userId) {
            if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && MXAPI.getInstance(context).getFeatureOfMailEnable(context)) {
                holder.emailIcon.setVisibility(View.VISIBLE);
                holder.emailIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail(contact, parent);
                    }
                });
            } else {
                holder.emailIcon.setVisibility(View.GONE);
            }

            if (MXUIEngine.getInstance().getContactManager().isQuickBtnSMSEnable()) {
                holder.smsIcon.setVisibility(View.VISIBLE);
                holder.smsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(contact, parent);
                    }
                });
            } else {
                holder.smsIcon.setVisibility(View.GONE);
            }

            if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callContact(contact, parent);
                    }
                });
            } else {
                holder.callIcon.setVisibility(View.GONE);
            }

            if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && MXAPI.getInstance(context).getFeatureOfIMEnable(context)) {
                holder.chatIcon.setVisibility(View.VISIBLE);
                holder.chatIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXAPI.getInstance(context).saveCachePerson(context, contact.getId(), contact.getName(), contact.getPinyin(), contact.getAvatarUrl(), contact.getLoginName());
                        MXAPI.getInstance(context).chat(new String[]{String.valueOf(contact.getId())});
                    }
                });
            } else {
                holder.chatIcon.setVisibility(View.GONE);
            }
        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.smsIcon.setVisibility(View.GONE);
            holder.callIcon.setVisibility(View.GONE);
            holder.chatIcon.setVisibility(View.GONE);
        }
        // Enabled states come from permission bits, separate from visibility: bit 4 gates email,
        // bit 1 gates SMS and call, bit 2 gates chat. With permission 5, email needs a valid
        // address, SMS and call need a mobile number, and chat stays disabled.
        holder.emailIcon.setEnabled(false);
        if ((contact.getPermission() & 4) == 4) {
            if (!TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
                holder.emailIcon.setEnabled(true);
            } else {
                holder.emailIcon.setEnabled(false);
            }
        } else {
            holder.emailIcon.setEnabled(false);
            holder.mailAddress.setText("");
            holder.mailAddress.setVisibility(View.GONE);
        }

        if ((contact.getPermission() & 1) == 1) {
            if (TextUtils.isEmpty(cellNum)) {
                holder.smsIcon.setEnabled(false);
                holder.callIcon.setEnabled(false);
            } else {
                holder.smsIcon.setEnabled(true);
                holder.callIcon.setEnabled(true);
            }
        } else {
            holder.smsIcon.setEnabled(false);
            holder.callIcon.setEnabled(false);
            holder.cellNum.setText("");
            holder.cellNum.setVisibility(View.GONE);
        }

        if ((contact.getPermission() & 2) == 2) {
            holder.chatIcon.setEnabled(true);
        } else {
            holder.chatIcon.setEnabled(false);
        }

        updateOnlineStatus(holder.avatarCover, holder.statusIcon, contact);
        return view;
    }

    /**
     * Hides both the cover and the status icon when the app config switch is off, the contact's
     * role code is 1, or setHideOnlineStatus(true) was called.
     */
    private void updateOnlineStatus(View cover, ImageView statusIcon, PeopleContact contact) {
        if (!AppConfigUtils.getBoolean(context, "mx_contacts_online_status_display", false)
                || contact.getRoleCode() == 1 || hideOnlineStatus) {
            cover.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            return;
        }

        // An empty or "offline" status shows the cover, while "mobile" and "web" show their own
        // icon; any other value changes neither view.
        if (TextUtils.isEmpty(contact.getOnline()) || "offline".equals(contact.getOnline())) {
            cover.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
        } else if ("mobile".equals(contact.getOnline())) {
            cover.setVisibility(View.GONE);
            statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contacts_online_mobile));
            statusIcon.setVisibility(View.VISIBLE);
        } else if ("web".equals(contact.getOnline())) {
            cover.setVisibility(View.GONE);
            statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contacts_online_web));
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mobile field may hold several numbers split by ';'. Two or more always open the picker
     * popup. A single one opens the popup only when the dial-plus string is non-empty and the
     * number is valid; otherwise a registered dial listener gets it, and without a listener the
     * system dialer opens with the trimmed number.
     */
    private void callContact(final PeopleContact contact, View parent) {
        String phoneNumStr = contact.getMobileNumber();
        if (!TextUtils.isEmpty(phoneNumStr)) {
            String[] phoneNums = phoneNumStr.split(";");
            if (phoneNums.length == 1) {
                String bbd_dialog = context.getString(R.string.mx_config_dial_plus);
                if (bbd_dialog != null && !"".equals(bbd_dialog) && AppUtils.isValidPhone(phoneNums[0])) {
                    ContactCallPopup contactCallPopup = new ContactCallPopup(context, contact.getName(), contact.getAvatarUrl(), phoneNums);
                    if (!contactCallPopup.isShowing()) {
                        // The bottom offset is the navigation bar height, which needs the
                        // adapter's context to be an Activity.
                        contactCallPopup.showAtLocation(parent, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight((Activity) context));
                    }
                } else {
                    ContactManager.ContactDialListener contactDialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if (contactDialListener != null) {
                        contactDialListener.onDial(context, contact.getName(), contact.getAvatarUrl(), contact.getMobileNumber());
                    } else {
                        if (contact.getMobileNumber() != null && !"".equals(contact.getMobileNumber().trim())) {
                            Uri uri = Uri.parse("tel:" + contact.getMobileNumber().trim());
                            Intent it = new Intent(Intent.ACTION_DIAL, uri);
                            context.startActivity(it);
                        }
                    }
                }
            } else if (phoneNums.length > 1) {
                ContactCallPopup contactCallPopup = new ContactCallPopup(context, contact.getName(), contact.getAvatarUrl(), phoneNums);
                if (!contactCallPopup.isShowing()) {
                    contactCallPopup.showAtLocation(parent, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight((Activity) context));
                }
            }
        }
    }

    /**
     * Opens the system SMS composer for the trimmed mobile number; the button is enabled only when
     * bit 1 is set and a number exists.
     */
    private void sendSms(final PeopleContact contact, View parent) {
        Uri smsToUri = Uri.parse("smsto:" + contact.getMobileNumber().trim());
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        context.startActivity(intent);
    }

    /**
     * Shows a toast and stops when nothing can handle a mailto intent. When the kit's mail feature
     * and mail app are both enabled, the intent is pointed at the built-in MessageCompose screen
     * instead of the resolved app.
     */
    private void sendEmail(final PeopleContact contact, View parent) {
        String email = contact.getEmail();
        Uri uriEmail = Uri.parse("mailto:" + email);
        PackageManager pm = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_SENDTO, uriEmail);
        it.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        ResolveInfo ri = pm.resolveActivity(it, 0);
        if (ri == null) {
            AppUtils.showToastMessage(context, context.getString(R.string.mx_toast_please_install_mail_app), 0);
            return;
        }
        if (MXAPI.getInstance(context).getFeatureOfMailEnable(context) && MXMail.isMailAppEnable(context)) {
            it.setClass(context, MessageCompose.class);
        }
        context.startActivity(it);
    }

    /**
     * Keeps the views found once at inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView chatIcon;
        ImageView callIcon;
        ImageView smsIcon;
        ImageView emailIcon;
        TextView duty;
        TextView name;
        TextView cellNum;
        TextView department;
        TextView mailAddress;
        View avatarCover;
        ImageView statusIcon;
        ImageView selectIcon;
    }

    public List<ICustomContact> getContacts() {
        return contacts;
    }

    /**
     * Keeps the given list by reference and refreshes the view at once.
     */
    public void setContacts(List<ICustomContact> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next getView and does not refresh the list by itself.
     */
    public void setHideOnlineStatus(boolean hideOnlineStatus) {
        this.hideOnlineStatus = hideOnlineStatus;
    }
}
