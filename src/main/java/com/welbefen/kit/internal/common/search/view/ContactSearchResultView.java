/*
 * Renders contact search results as rows in resultContainer, each for either a person or a
 * department. A person row gets an avatar, name, detail text and email, call and chat shortcuts;
 * their visibility comes from contact-manager and feature flags, and their enabled state from the
 * person's permission bits and data. Tapping a person row opens the contact detail. A department
 * row shows only the department icon and name and opens a contact browser rooted at that
 * department, preferring a custom activity named in resources. sendEmail and startCustomActivity
 * serve these click handlers.
 */
package com.welbefen.kit.internal.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.ContactSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.pop.EmailListMenuPopup;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ContactRepository;

public class ContactSearchResultView extends SearchResultView {

  public ContactSearchResultView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContactSearchResultView(Context context) {
    super(context);
  }

  private void sendEmail(ContactPeople people, View v) {
    String email_ext = people.getEmail_exts();
    String email = people.getEmail();
    List<String> validAdress = new ArrayList<>();
    if (null == email_ext || "".equals(email_ext)) {
      if (null != email && !"".equals(email)) {
        if (ListLogFormatter.isValidEmail(email)) {
          validAdress.add(email);
        }
      }
    } else {
      if (email_ext != null) {
        String[] emailExts = email_ext.split(";");
        if (null != emailExts && emailExts.length > 0) {
          for (int i = 0; i < emailExts.length; i++) {
            if (ListLogFormatter.isValidEmail(emailExts[i])) {
              validAdress.add(emailExts[i]);
            }
          }
        }
      }
    }
    if (validAdress.isEmpty())
      return;
    if (validAdress.size() == 1) {
      /*
          发送邮件
           */
      Uri uri = Uri.parse("mailto:" + validAdress.get(0));
      PackageManager pm = context.getPackageManager();
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
      // If no activity can handle the mailto intent, the user gets a toast and nothing starts.
      ResolveInfo info = pm.resolveActivity(intent, 0);
      if (null == info) {
        KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
      } else {
        // When both the mail feature and the built-in mail app are enabled, the same mailto intent
        // goes to MessageCompose instead of an external mail app.
        if (FeatureChecker.getInstance(context).isMailEnabled() && MXMail.isMailAppEnable(context)) {
          intent.setClass(context, MessageCompose.class);
        }
        context.startActivity(intent);
      }
    } else {
      EmailListMenuPopup emailPopup = new EmailListMenuPopup(context, validAdress);
      if (!emailPopup.isShowing()) {
        // The popup sits at the bottom, raised by the soft-key height. The cast means the context
        // must be an Activity.
        emailPopup.showAtLocation(v, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight((Activity) context));
      }
    }
  }

  @Override
  protected void bindItem(BaseSearchResult item) {
    View itemView;
    // Only ContactSearchResult items produce a row. A contact that is neither a person nor a
    // department still adds the inflated row with its layout defaults.
    if (item instanceof ContactSearchResult) {
      itemView = LayoutInflater.from(context).inflate(R.layout.mx_contact_search_result_item, null);
      ImageView icon = (ImageView) itemView.findViewById(R.id.avatar);
      MXVariableTextView contact_name = (MXVariableTextView) itemView.findViewById(R.id.contact_name);
      TextView phones_details = (TextView) itemView.findViewById(R.id.contact_dept_name);
      ImageView callIcon = (ImageView) itemView.findViewById(R.id.call_icon);
      ImageView chatIcon = (ImageView) itemView.findViewById(R.id.chat_icon);
      ImageView emailIcon = (ImageView) itemView.findViewById(R.id.email_icon);
      ContactSearchResult item_ = (ContactSearchResult) item;
      if (item_.getContact() instanceof ContactPeople) {
        final ContactPeople people = (ContactPeople) item_.getContact();
        if (item.getAvatarUrl() != null && !"".equals(item.getAvatarUrl())) {
          String resolvedUrl = ImageUtil.resolveUrl(item.getAvatarUrl());
          ImageLoader.getInstance().displayImage(resolvedUrl, icon, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
          icon.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
          contact_name.setText(Html.fromHtml(item.getTitle()));
        } else {
          contact_name.setText("");
        }
        phones_details.setVisibility(View.VISIBLE);
        phones_details.setText(item.getContent());
        // Without a cached user and current identity the method returns here. This happens before
        // the shortcuts and row click are set up and before the row is added to resultContainer,
        // so the person is not shown.
        final UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
          return;
        }
        // A result matching the signed-in identity gets no shortcuts. Everyone else gets each
        // shortcut whose contact-manager flag is on; mail and chat also need their feature flag.
        boolean isCurrentPeople = people.getPerson_id() == currentUser.getCurrentIdentity().getId();
        if (!isCurrentPeople) {
          if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && FeatureChecker.getInstance(context).isMailEnabled()) {
            emailIcon.setVisibility(VISIBLE);
            emailIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // headerView, not the tapped icon, is passed as the popup anchor.
                sendEmail(people, headerView);
              }
            });
          } else {
            emailIcon.setVisibility(GONE);
          }

          //打电话
          if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
            callIcon.setVisibility(VISIBLE);
            callIcon.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().showPhoneDialog(context, people, headerView);
              }
            });
          } else {
            callIcon.setVisibility(GONE);
          }

          // 能否打开聊天界面
          if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && FeatureChecker.getInstance(context).isImEnabled()) {
            chatIcon.setVisibility(VISIBLE);
            chatIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(context, ConversationActivity.class);
                // An existing one-to-one conversation with this person is reused. Otherwise a
                // draft one-to-one conversation is built in memory, with its id taken from the
                // object's hash code, and passed to the chat screen.
                Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(people.getPerson_id(),
                    currentUser.getCurrentIdentity().getId(), null, false);
                if (null != conversation) {
                  intent.putExtra("conversation_object", conversation);
                  KitCommonUtils.refreshConversation(context, conversation, intent);
                } else {
                  /* 在本地缓存中加入此人 */
                  CacheEngine.getInstance(context).savePersonFromContact(people);
                  conversation = new Conversation();
                  conversation.setMulti_user("false");
                  conversation.setInterlocutor_user_ids(String.valueOf(people.getPerson_id()));
                  conversation.setCreator_id(currentUser.getCurrentIdentity().getId());
                  conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                  conversation.setDraft("true");
                  conversation.setTop_at("");
                  conversation.setCurrent_user_id(currentUser.getCurrentIdentity().getId());
                  conversation.setConversation_id(conversation.hashCode());
                  intent.putExtra("conversation_object", conversation);
                }
                intent.putExtra("conversation_back", true);
                context.startActivity(intent);
              }
            });
          } else {
            chatIcon.setVisibility(GONE);
          }
        } else {
          callIcon.setVisibility(GONE);
          emailIcon.setVisibility(GONE);
          chatIcon.setVisibility(GONE);
        }
        final String phoneStr = people.getCall_phones();
        String email = people.getEmail();
        final String emailExt = people.getEmail_exts();
        // Enabled state is separate from visibility: permission bit 4 gates email, bit 1 gates
        // call and bit 2 gates chat. For example, permission 5 (binary 101) enables email and call
        // but disables chat. Email also needs at least one valid address, using the same
        // email_exts-over-email rule as sendEmail. Call also needs a non-empty call_phones string.
        emailIcon.setEnabled(false);
        int emailPer = people.getPermission() & 4;
        if (4 == emailPer) {
          if (TextUtils.isEmpty(emailExt)) {
            if (!TextUtils.isEmpty(email)) {
              if (ListLogFormatter.isValidEmail(email)) {
                emailIcon.setEnabled(true);
              }
            } else {
              emailIcon.setEnabled(false);
            }
          } else {
            // One valid part is enough; the loop stops at the first one.
            String[] extEmails = emailExt.split(";");
            if (extEmails != null && extEmails.length > 0) {
              for (int i = 0; i < extEmails.length; i++) {
                if (ListLogFormatter.isValidEmail(extEmails[i])) {
                  emailIcon.setEnabled(true);
                  break;
                }
              }
            }
          }
        } else {
          emailIcon.setEnabled(false);
        }
        if (1 == (people.getPermission() & 1)) {
          if (TextUtils.isEmpty(phoneStr)) {
            callIcon.setEnabled(false);
          } else {
            callIcon.setEnabled(true);
          }
        } else {
          callIcon.setEnabled(false);
        }
        if ((people.getPermission() & 2) == 2) {
          chatIcon.setEnabled(true);
        } else {
          chatIcon.setEnabled(false);
        }
        itemView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            final ContactPeople contact = (ContactPeople) ((ContactSearchResult) item).getContact();
            KitCommonUtils.openContactDetailDefault(context, contact.getPerson_id());
            // After the detail screen is opened, the soft keyboard is hidden via this view's
            // window token.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ContactSearchResultView.this.getWindowToken(), 0);
          }
        });
      } else if (item_.getContact() instanceof ContactDepartment) {
        // The icon is loaded only while the hosting Activity is not finishing. The cast requires
        // an Activity context.
        if (!((Activity) context).isFinishing()) {
          ImageLoader.getInstance().displayImage(
              Integer.valueOf(R.drawable.mx_icon_department),
              icon,
              MXKit.getInstance().getAvatarDisplayImageOptions()
          );
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
          contact_name.setText(Html.fromHtml(item.getTitle()));
        } else {
          contact_name.setText("");
        }
        phones_details.setVisibility(View.GONE);
        callIcon.setVisibility(View.GONE);
        emailIcon.setVisibility(View.GONE);
        chatIcon.setVisibility(View.GONE);
        itemView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // A custom contact activity named in the mx_contact_activity_custom string resource
            // takes precedence. The default contact screen opens only when that name is empty or
            // the activity cannot be started.
            String customActivityName = ResourceUtils.getStringByName(context, "mx_contact_activity_custom");
            ContactsParams params = new ContactsParams.Builder()
                .setStartDeptID(((ContactDepartment) ((ContactSearchResult) item).getContact()).getDept_id())
                .build(context);
            if (!startCustomActivity(context, customActivityName, params)) {
              ContactIntentAdapter.getInstance().startContactActivity(context, params);
            }
          }
        });
      }
      // The row is added for both person and department results; the early return above is the
      // only path that skips it.
      resultContainer.addView(itemView);
    }
  }

  /**
   * Starts the named class with the contact params serialized to JSON under "params". It returns
   * true only when the class loads and is an Activity. An empty name returns false. Any exception,
   * such as an unknown class or a failed start, is logged and also yields false, so the caller
   * falls back to the default screen.
   */
  public boolean startCustomActivity(Context context, String customActivityName, ContactsParams params) {
    if (TextUtils.isEmpty(customActivityName)) {
      return false;
    }
    try {
      final Class<?> taskClass = Class.forName(customActivityName);
      if (taskClass != null & Activity.class.isAssignableFrom(taskClass)) {
        Intent intent = new Intent(context, taskClass);
        intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(params));
        context.startActivity(intent);
        return true;
      }
    } catch (Exception ex) {
      MXLog.e("mx_app_warning", ex);
    }
    return false;
  }
}
