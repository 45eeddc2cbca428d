/*
 * Reacts to a tap on one target in the share dialog built by ShareDialogListener, reading the
 * tapped AppInfo from that listener's items and the joined ids it built. The mail app sends the
 * selection as mail, two named entries save the messages locally, and any other entry is launched
 * through a launchApp URL. The dialog is then dismissed.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

import unnamed.CacheManager;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ShareDialogListener listener;
  final List messages;
  final Dialog dialog;

  AppItemClickListener(ShareDialogListener paramShareDialogListener, List paramList, Dialog paramDialog)
  {
    this.listener = paramShareDialogListener;
    this.messages = paramList;
    this.dialog = paramDialog;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    AppInfo localAppInfo = (AppInfo)listener.items.get(paramInt);
    UserAccount localUserAccount = CacheManager.getInstance().getCurrentUser();
    // The mail branch needs a logged-in user and needs the tapped app id to equal the mail app id
    // that MXMail reports.
    if ((localAppInfo != null) && (localUserAccount != null) && (MXMail.getInstance().getMailAppID(listener.activity).equals(localAppInfo.getApp_id())))
    {
      if (!FeatureChecker.getInstance(listener.activity).isMailEnabled())
      {
        KitCommonUtils.showToastResId(listener.activity, R.string.mx_license_content, 0);
        // Returning here skips dialog.dismiss, so the dialog stays open behind the toast; the same
        // holds for the config check below.
        return;
      }
      if (!MXMail.isMailAppEnable(listener.activity))
      {
        KitCommonUtils.showToastResId(listener.activity, R.string.mx_mail_app_config, 0);
        return;
      }
      Account[] localArrayOfAccount = AccountManager.getInstance(listener.activity).getAccounts();
      // One account sends directly with a null account name, several open a picker of their
      // descriptions, and none or a null array does nothing before the dialog is dismissed.
      if ((localArrayOfAccount != null) && (localArrayOfAccount.length == 1))
      {
        listener.activity.sendAsMail(null);
        listener.activity.resetLoadingState();
      }
      else if ((localArrayOfAccount != null) && (localArrayOfAccount.length > 1))
      {
        String[] localArrayOfString = new String[localArrayOfAccount.length];
        for (int i = 0; i < localArrayOfAccount.length; ++i)
          localArrayOfString[i] = localArrayOfAccount[i].getDescription();
        listener.activity.showMailAccountPicker(localArrayOfString, localArrayOfAccount);
      }
    }
    else if ((localAppInfo != null) && ((listener.activity.getString(R.string.mx_multi_choice_more_save_to_local).equals(localAppInfo.getName())) || (listener.activity.getString(R.string.mx_multi_choice_more_save_to_phone).equals(localAppInfo.getName()))))
    {
      // The entry is matched by display name against two string resources, so the check compares
      // with the text of the current localization.
      listener.activity.saveMessagesToLocal(messages, localAppInfo.getName());
    }
    else
    {
      NativeOperation localNativeOperation = new NativeOperation();
      localNativeOperation.construct("launchApp://" + localAppInfo.getApp_id());
      // Conversation and message ids are attached only for a non-draft conversation; mx_msg_ids is
      // the string that ShareDialogListener.onClick built just before opening this dialog.
      if (!listener.activity.conversation.isDraft())
      {
        localNativeOperation.getExtParamMap().put("conversation_id", String.valueOf(listener.activity.conversation.getConversation_id()));
        localNativeOperation.getExtParamMap().put("mx_msg_ids", listener.messageIds.toString());
      }
      localNativeOperation.setScenarioId(listener.activity.getConversationType());
      UrlAppLaunchHelper.getInstance().launchAnyUrl(listener.activity, localNativeOperation, "launchApp://" + localAppInfo.getApp_id(), null, false);
      listener.activity.resetLoadingState();
    }
    dialog.dismiss();
  }
}
