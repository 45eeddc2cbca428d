/*
 * Extends the circle message holder with a TaskPlugin that draws task content into the inherited
 * attachment layout. bindMessage binds the common fields first, then the plugin, and returns the
 * row view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.TaskPlugin;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class CircleMessageView extends CircleMessageViewHolder {

  private TaskPlugin taskPlugin;

  public CircleMessageView(Context parent, MessageActionListener messageActionListener) {
    super(parent, messageActionListener);
    taskPlugin = new TaskPlugin(parent, false, messageActionListener);
    // The plugin builds its views once here, so each later bind only fills data.
    taskPlugin.createView(itemView, attachmentLayout);
    // Tagging the row with this holder lets code holding only the view find the holder again.
    itemView.setTag(this);
  }

  //绑定MessagePO数据
  public View bindMessage(final MessagePO messagePO) {
    super.bind(messagePO);
    taskPlugin.bindMessage(messagePO, false);
    return itemView;
  }
}
