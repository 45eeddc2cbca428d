/*
 * Binds each robot to an app row with its avatar, name and description. An action label appears
 * only when creator is set and the robot can be removed, and clicking it sends a Handler message
 * with what 1 and the robot as obj, so the handler's owner performs the add or remove. creator is
 * read when a row is bound; the handler is read only when the action is clicked.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.bean.MXChatRobot;

import java.util.List;

/**
 * Robots of a group: avatar, name and description. The group creator also gets an add / remove
 * action on removable robots, which posts what == 1 with the robot to the event handler.
 */
public class ChatRobotAdapter extends BaseQuickAdapter<MXChatRobot, BaseViewHolder> {

    private boolean creator;
    private Handler eventHandler;

    public ChatRobotAdapter(List<MXChatRobot> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    protected void convert(BaseViewHolder holder, final MXChatRobot robot) {
        ImageUtil.displayAvatar((ImageView) holder.getView(R.id.mx_chat_app_icon), ImageUtil.resolveUrl(robot.getAvatar_url()));
        holder.setText(R.id.mx_chat_app_title, robot.getName());
        holder.setText(R.id.mx_chat_app_subtitle, robot.getDescribe());
        TextView action = holder.getView(R.id.mx_chat_app_action);
        // Hidden rows return early, so no click listener is set on them.
        if (!creator || !robot.isCan_remove()) {
            action.setVisibility(View.GONE);
            return;
        }
        action.setVisibility(View.VISIBLE);
        // add_type 1: the robot is in the group
        action.setText(robot.getAdd_type() == 1 ? R.string.mx_app_search_item_handle_app_delete : R.string.mx_app_search_item_handle_app_add);
        action.setOnClickListener(v -> {
            // With no handler set, a click does nothing.
            if (eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(1, robot));
            }
        });
    }
}
