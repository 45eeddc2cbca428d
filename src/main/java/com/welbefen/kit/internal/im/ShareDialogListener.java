/*
 * Opens the share dialog. On click it collects the messages selected for forwarding, joins their
 * ids into messageIds, and shows a list of share targets capped at 60% of the screen height. Taps
 * in the list go to AppItemClickListener, which reads items and messageIds back from this object.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.SaveTargetAdapter;

class ShareDialogListener
  implements View.OnClickListener
{
  final ConversationActivity activity;
  final List items;
  /**
   * Null until the first click and rebuilt on each click, so it holds the ids of the latest
   * selection.
   */
  StringBuilder messageIds;

  ShareDialogListener(ConversationActivity conversationActivity, List apps)
  {
    this.activity = conversationActivity;
    items = apps;
    this.messageIds = null;
  }

  @Override
  public void onClick(View view)
  {
    List selectedMessages = activity.messageAdapter.getForwardMessages();
    this.messageIds = new StringBuilder();
    // comma-separated ids of the selected messages
    for (int k = 0; k < selectedMessages.size(); ++k)
      if (k < selectedMessages.size() - 1)
      {
        this.messageIds.append(((ConversationMessage)selectedMessages.get(k)).getMessage_id());
        this.messageIds.append(",");
      }
      else
      {
        // The last id takes no comma, so ids 7 and 9 give "7,9".
        this.messageIds.append(((ConversationMessage)selectedMessages.get(k)).getMessage_id());
      }
    Dialog dialog = new Dialog(activity);
    View contentView = LayoutInflater.from(activity).inflate(R.layout.mx_dialog_cm_saveto, null);
    ListView listView = (ListView)contentView.findViewById(R.id.lv_dialog_saveto);
    listView.setAdapter(new SaveTargetAdapter(activity, items));
    // The feature has to be requested before setContentView, which
    // Android enforces by throwing.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    Display display = activity.getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    // WRAP_CONTENT and MATCH_PARENT are negative constants, so they stay below maxHeight and pass
    // through unchanged; only an explicit pixel height gets capped.
    int height = layoutParams.height;
    // On a 1920-pixel-high display maxHeight is 1152.
    int maxHeight = (int)(display.getHeight() * 0.6D);
    // caps the dialog height at 60% of the screen height
    layoutParams.height = height > maxHeight ? maxHeight : height;
    dialog.getWindow().setAttributes(layoutParams);
    // The listener gets the dialog itself so that AppItemClickListener can dismiss it after
    // handling the tap.
    listView.setOnItemClickListener(new AppItemClickListener(this, selectedMessages, dialog));
    dialog.show();
  }
}
