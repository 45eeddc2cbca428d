/*
 * Backs a search result list that mixes people and departments. getView inflates or recycles a
 * row, highlights the search key in the name, and fills the row by contact kind. For a person
 * other than the signed-in identity, it shows the email, call and chat buttons that the contact
 * manager and feature switches allow. It then enables each button from the person's permission
 * bits and data. Email clicks go through sendEmail, and chat clicks open the conversation screen
 * with a stored or newly built conversation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.pop.EmailListMenuPopup;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 and getItem returns null.
     */
    private List<IContact> contacts = null;
    private Context context = null;
    /**
     * Passed unchanged to highlightKeyword for every row's name.
     */
    private String searchKey;

    public ContactSearchAdapter(Context context, List<IContact> contacts, String seacherKey) {
        this.context = context;
        this.contacts = contacts;
        this.searchKey = seacherKey;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView deptText;
        ImageView emailIcon;
        ImageView callIcon;
        ImageView chatIcon;
    }

    private void sendEmail(ContactPeople people, View parent) {
        String email = people.getEmail();
        String email_pre = people.getEmail_exts();
        List<String> emailList = new ArrayList<String>();

        if (email_pre != null && !"".equals(email_pre)) {
            String[] emailPreStr = email_pre.split(";");
            if (emailPreStr.length > 0) {
                for (int i = 0; i < emailPreStr.length; i++) {
                    if (ListLogFormatter.isEmail(emailPreStr[i])) {
                        emailList.add(emailPreStr[i]);
                    }
                }
            }
        } else {
            if (email != null && !"".equals(email)) {
                if (ListLogFormatter.isEmail(email)) {
                    emailList.add(email);
                }
            }
        }

        // An empty list means the click does nothing.
        if (!emailList.isEmpty()) {
            if (emailList.size() == 1) {
                Uri uri = Uri.parse("mailto:" + emailList.get(0));
                PackageManager pm = context.getPackageManager();
                // A mailto SENDTO intent; if no activity resolves it, the user gets a toast and
                // nothing is started.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri).putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                if (pm.resolveActivity(intent, 0) == null) {
                    KitCommonUtils.showToast(context,
                            context.getString(R.string.mx_toast_please_install_mail_app),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // When both mail switches are on, the intent is pointed at the in-kit compose
                // screen and keeps its mailto data.
                if (FeatureChecker.getInstance(context).isMailEnabled() && MXMail.isMailAppEnable(context)) {
                    intent.setClass(context, MessageCompose.class);
                }
                context.startActivity(intent);
            } else {
                // Several addresses open a popup at the bottom of parent, raised by the soft key
                // height; the context is cast to Activity for that height.
                PopupWindow moreItemPopupWindow = new EmailListMenuPopup(context, emailList);
                if (!moreItemPopupWindow.isShowing()) {
                    moreItemPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
                            KitCommonUtils.getSoftKeyHeight((Activity) context));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and caches the child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.mx_contact_search_result_item, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

            holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);

            holder.deptText = (TextView) convertView.findViewById(R.id.contact_dept_name);

            holder.callIcon = (ImageView) convertView.findViewById(R.id.call_icon);

            holder.chatIcon = (ImageView) convertView.findViewById(R.id.chat_icon);

            holder.emailIcon = (ImageView) convertView.findViewById(R.id.email_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final IContact contact = contacts.get(position);
        if (contact instanceof ContactPeople) {
            final ContactPeople people = (ContactPeople) contact;

            // A non-empty URL is loaded asynchronously. Otherwise the default avatar is set, which
            // also replaces an image left on a recycled row.
            if (people.getAvatar_url() != null && !"".equals(people.getAvatar_url())) {
                ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(people.getAvatar_url()), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            // highlightKeyword returns markup for Html.fromHtml; an empty result falls back to the
            // plain name.
            String temp = ListLogFormatter.highlightKeyword(context, new StringBuilder(people.getPerson_name()), searchKey, 0);

            if (TextUtils.isEmpty(temp)) {
                holder.nameText.setText(Html.fromHtml(people.getPerson_name()));
            } else {
                holder.nameText.setText(Html.fromHtml(temp));
            }

            holder.deptText.setText(people.getDept_name());
            // Set explicitly because a recycled department row leaves this view GONE.
            holder.deptText.setVisibility(View.VISIBLE);

            final String call_phones = people.getCall_phones();

            final String email = people.getEmail();

            final String email_exts = people.getEmail_exts();

            final UserAccount account = CacheManager.getInstance().getCurrentUser();

            // With no cached user or identity, the row is returned with only avatar, name and
            // department filled in.
            if (account == null || account.getCurrentIdentity() == null)
                return convertView;

            // The signed-in person's own row shows none of the three buttons.
            if (people.getPerson_id() == account.getCurrentIdentity().getId()) {
                holder.emailIcon.setVisibility(View.GONE);
                holder.callIcon.setVisibility(View.GONE);
                holder.chatIcon.setVisibility(View.GONE);
            } else {
                //Show Email button
                if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && FeatureChecker.getInstance(context).isMailEnabled()) {
                    holder.emailIcon.setVisibility(View.VISIBLE);

                    holder.emailIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // parent is the list view, used as the popup anchor when the person
                            // has several addresses.
                            sendEmail(people, parent);
                        }
                    });
                } else {
                    holder.emailIcon.setVisibility(View.GONE);
                }

                //Show Call button
                if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
                    holder.callIcon.setVisibility(View.VISIBLE);

                    holder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Showing the phone choices is delegated to the contact manager.
                            MXUIEngine.getInstance().getContactManager().showPhoneDialog(context, (ContactPeople) contact, parent);
                        }
                    });
                } else {
                    holder.callIcon.setVisibility(View.GONE);
                }

                //Show Chat button
                if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && FeatureChecker.getInstance(context).isImEnabled()) {
                    holder.chatIcon.setVisibility(View.VISIBLE);

                    holder.chatIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ConversationActivity.class);
                            ContactPeople cp = (ContactPeople) contact;
                            ChatDatabase mDb = ChatDatabase.getInstance(context);
                            // Looks up an existing one-to-one conversation between this person and
                            // the current identity.
                            Conversation c = mDb.findConversationByInterlocutor(cp.getPerson_id(), account.getCurrentIdentity().getId(), null, false);
                            if (c != null) {
                                intent.putExtra("conversation_object", c);
                                // An existing conversation is passed as an extra and handed to
                                // refreshConversation with the intent.
                                KitCommonUtils.refreshConversation(context, c, intent);
                            } else {
                                // Otherwise the person is cached, and a non-group draft
                                // conversation is built in memory. Its id comes from the object's
                                // hashCode.
                                CacheEngine.getInstance(context).savePersonFromContact((ContactPeople) contact);
                                c = new Conversation();
                                c.setMulti_user("false");
                                c.setInterlocutor_user_ids(String.valueOf(((ContactPeople)contact).getPerson_id()));
                                c.setCreator_id(account.getCurrentIdentity().getId());
                                c.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                                c.setDraft("true");
                                c.setTop_at("");
                                c.setCurrent_user_id(account.getCurrentIdentity().getId());
                                c.setConversation_id(c.hashCode());
                                intent.putExtra("conversation_object", c);
                            }
                            intent.putExtra("conversation_back", true);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.chatIcon.setVisibility(View.GONE);
                }
            }

            // Enabled state is reset on every bind, separately from visibility, so a button can be
            // visible but disabled. Without this, a recycled row would keep the previous person's
            // state.
            holder.emailIcon.setEnabled(false);
            // permission bit 4: email
            if ((people.getPermission() & 4) == 4) {
                if (TextUtils.isEmpty(email_exts)) {
                    if (!TextUtils.isEmpty(email)) {
                        if (ListLogFormatter.isEmail(email)) {
                            holder.emailIcon.setEnabled(true);
                        }
                    }
                } else {
                    String[] items = email_exts.split(";");
                    if (items.length > 0) {
                        for (int i = 0; i < items.length; i++) {
                            if (ListLogFormatter.isEmail(items[i])) {
                                holder.emailIcon.setEnabled(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                holder.emailIcon.setEnabled(false);
            }

            // permission bit 1: call
            if ((people.getPermission() & 1) == 1) {
                // Calling also needs a non-empty call_phones value besides the permission bit.
                if (TextUtils.isEmpty(call_phones)) {
                    holder.callIcon.setEnabled(false);
                } else {
                    holder.callIcon.setEnabled(true);
                }
            } else {
                holder.callIcon.setEnabled(false);
            }

            // permission bit 2: message
            if ((people.getPermission() & 2) == 2) {
                holder.chatIcon.setEnabled(true);
            } else {
                holder.chatIcon.setEnabled(false);
            }
        } else if (contact instanceof ContactDepartment) {
            // Department rows use a fixed icon and the short name.
            ImageLoader.getInstance().displayImage(R.drawable.mx_icon_department, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());

            ContactDepartment contactDepartment = (ContactDepartment) contact;
            String temp = ListLogFormatter.highlightKeyword(context, new StringBuilder(contactDepartment.getShort_name()), searchKey, 0);

            if (TextUtils.isEmpty(temp)) {
                holder.nameText.setText(Html.fromHtml(contactDepartment.getShort_name()));
            } else {
                holder.nameText.setText(Html.fromHtml(temp));
            }

            // All four views are hidden because a recycled person row may have shown them.
            holder.deptText.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.callIcon.setVisibility(View.GONE);
            holder.chatIcon.setVisibility(View.GONE);
        }

        return convertView;
    }


}
