/*
 * Handles the two-item choice offered for sharing a contact: item 0 opens the contact picker to
 * send a business card, and item 1 asks for the contacts permission and leaves the rest to
 * ContactPermissionListener.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

class ContactPermissionClickListener
  implements DialogInterface.OnClickListener
{
  final ConversationActivity.MessageHandler2 messageHandler;
  final MXChatPlugin plugin;
  final String callbackIndex;

  ContactPermissionClickListener(ConversationActivity.MessageHandler2 handler, MXChatPlugin chatPlugin, String pluginCallbackIndex)
  {
    this.messageHandler = handler;
    this.plugin = chatPlugin;
    this.callbackIndex = pluginCallbackIndex;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Any index other than 0 or 1 falls to default and does nothing.
    switch (which)
    {
    default:
      break;
    case 0:
      // The picker is started for a result under request code 9994, with the plugin's
      // callbackIndex carried in the params.
      ContactsParams contactsParams = new ContactsParams.Builder().setHeadTitle(messageHandler.activity.getString(R.string.mx_title_send_business_card)).setMode(101).setCallbackIndex(callbackIndex).build(messageHandler.activity);
      ContactIntentAdapter.getInstance().startContactActivityForResult(messageHandler.activity, contactsParams, 9994);
      break;
    case 1:
      messageHandler.activity.permissionRequest.requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, new ContactPermissionListener(this));
    }
  }
}
