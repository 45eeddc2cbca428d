/*
 * Receives the outcome of the contacts permission request. On grant, the chat plugin is asked to
 * create its message with a new PluginMessageSender of the activity. When a rationale is needed, a
 * dialog shows a message built from the denied permissions, and a plain denial does nothing.
 */
package com.welbefen.kit.internal.im;

import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class ContactPermissionListener
  implements PermissionListener
{
  final ContactPermissionClickListener contactPermissionClickListener;

  ContactPermissionListener(ContactPermissionClickListener clickListener)
  {
    this.contactPermissionClickListener = clickListener;
  }

  @Override
  public void onDenied(List<String> permissions)
  {
  }

  @Override
  public void onGranted()
  {
    // PluginMessageSender is an inner class, so it is created on the activity instance with
    // activity.new.
    ConversationActivity.PluginMessageSender pluginMessageSender = contactPermissionClickListener.messageHandler.activity.new PluginMessageSender();
    contactPermissionClickListener.plugin.createPluginMessage(contactPermissionClickListener.messageHandler.activity, pluginMessageSender);
  }

  @Override
  public void onShouldShowRationale(List<String> permissions)
  {
    PermissionRequest.showDialog(contactPermissionClickListener.messageHandler.activity, PermissionRequest.deniedPermissionToMsg(permissions));
  }
}
