package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.util.List;

class FileDownloadPermissionListener implements PermissionListener {

  /**
   * Kept so the download listener can read the item's OCU flag when marking read.
   */
  final ConversationItemBase itemBase;
  final Context context;
  final ConversationMessage message;
  final boolean multiUser;

  FileDownloadPermissionListener(ConversationItemBase itemBase, Context context,
      ConversationMessage message, boolean multiUser) {
    this.itemBase = itemBase;
    this.context = context;
    this.message = message;
    this.multiUser = multiUser;
  }

  @Override public void onGranted() {
    FileOpener fileOpener = new FileOpener(context);
    // The download URL must be non-null here; the prefix is stripped to get the local path passed
    // to the opener.
    if (message.getDownload_url().startsWith("file://")) {
      fileOpener.open(message.getDownload_url().replaceFirst("file://", ""), message, context);
      if (multiUser) {
        ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
      } else {
        MessageReadMarker.getInstance().markRead(context, message, multiUser, message.isSecretChat(), itemBase.isOCUConversation);
      }
    } else {
      KitCommonUtils.downloadChatFile(context, message, true, true, 0, 0, new DownloadCompleteListener(this));
    }
  }

  @Override public void onShouldShowRationale(List<String> permissions) {
    PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(permissions));
  }

  @Override public void onDenied(List<String> permissions) {

  }
}
