package com.welbefen.kit.internal.im;

import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

/**
 * Receives the outcome of the READ_CONTACTS request.
 */
class ContactPermissionListener
  implements PermissionListener
{
  final ContactPermissionClickListener contactPermissionClickListener;

  ContactPermissionListener(ContactPermissionClickListener paramContactPermissionClickListener)
  {
    this.contactPermissionClickListener = paramContactPermissionClickListener;
  }

  /**
   * Denial is silent: no message is created and nothing is shown.
   */
  @Override
  public void onDenied(List<String> paramList)
  {
  }

  @Override
  public void onGranted()
  {
    // An inner-class instance, so it is bound to this particular activity.
    ConversationActivity.PluginMessageSender localPluginMessageSender = contactPermissionClickListener.messageHandler.activity.new PluginMessageSender();
    contactPermissionClickListener.plugin.createPluginMessage(contactPermissionClickListener.messageHandler.activity, localPluginMessageSender);
  }

  @Override
  public void onShouldShowRationale(List<String> paramList)
  {
    // Explains which permissions were refused. No message is created on this path.
    PermissionRequest.showDialog(contactPermissionClickListener.messageHandler.activity, PermissionRequest.deniedPermissionToMsg(paramList));
  }
}
