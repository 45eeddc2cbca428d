/*
 * Renders video-meeting chat messages in one of two forms. A non-empty "content" field gives a
 * plain text bubble, on the right for the current identity's own messages and on the left, marked
 * as read, for others. Any other body gives a meeting card with title, topic, room name, number,
 * time and password, plus a join button. The button rejects a meeting whose endTime has passed and
 * otherwise joins through XYVideoHelper. needShowUnreadMarker is on.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.meetkit.XYVideoHelper;

import unnamed.CacheManager;

public class XYVideoPlugin extends MXChatPlugin {

    public XYVideoPlugin() {
    }

    @Override
    public View getPluginView(Context context, String bodyText, int sender_id) {
        return null;
    }

    @Override
    public boolean needShowUnreadMarker() {
        return true;
    }

    @Override
    public View getPluginMessageView(final Context context, String bodyText, final int sender_id,
                                     final ConversationMessage cm, final int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(bodyText);
        } catch (Exception e) {
            // Parse failures are printed and leave jsonObject null, so null is returned.
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }
        final UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // Both bubble and card depend on the current identity to decide which side or which
        // divider color to use.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }

        String content = jsonObject.getString("content");
        if (!TextUtils.isEmpty(content)) {
            View pluginView = LayoutInflater.from(context).inflate(R.layout.layout_xy_video_plugin_single, null);
            TextView tvLeft = (TextView) pluginView.findViewById(R.id.tv_video_message_text_left);
            TextView tvRight = (TextView) pluginView.findViewById(R.id.tv_video_message_text_right);
            // Each "&nbsp;" becomes a plain space, e.g. "a&nbsp;b" gives "a b".
            String text = content.replace("&nbsp;", " ");
            boolean isMySend = isSelfSent(cm.getSender_id(), userAccount.getCurrentIdentity().getId());
            if (isMySend) {
                tvRight.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.GONE);
                tvRight.setText(text);
            } else {
                // The read-marking step runs only for messages received from others, at render
                // time.
                markReadMessage(context, sender_id);
                tvLeft.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.GONE);
                tvLeft.setText(text);
            }
            return pluginView;
        }

        final View mInflaterView = LayoutInflater.from(context).inflate(R.layout.layout_xy_video_plugin, null);
        TextView cardTitle = mInflaterView.findViewById(R.id.tvCardTitle);
        TextView txtTheme = mInflaterView.findViewById(R.id.tvTheme);
        TextView txtTopic = mInflaterView.findViewById(R.id.tvTopic);
        TextView txtNumber = mInflaterView.findViewById(R.id.tvNumber);
        TextView txtCardTime = mInflaterView.findViewById(R.id.tvCardTime);
        TextView tvPwd = mInflaterView.findViewById(R.id.tvPwd);
        TextView btnJone = mInflaterView.findViewById(R.id.btnJone);
        View viewDivide = mInflaterView.findViewById(R.id.viewDivide);
        //获取会议类型
        int pushType = jsonObject.getIntValue("pushType");
        //设置title 值
        cardTitle.setText(XYVideoHelper.getMeetingTitle(context, pushType));

        // The divider color depends only on whether the message was sent by the current identity.
        if (isSelfSent(cm.getSender_id(), userAccount.getCurrentIdentity().getId())) {
            //自己发送的 修改分割线
            viewDivide.setBackgroundColor(context.getResources().getColor(R.color.gray_80));
        } else {
            viewDivide.setBackgroundColor(context.getResources().getColor(R.color.mx_color_card_divider));
        }
        //会议主题
        String topic = jsonObject.getString("topic");
        String theme = context.getString(R.string.meeting_message_content_name);
        // The label and topic are joined directly. A missing topic hides the line.
        if (ListLogFormatter.isNotEmpty(topic)) {
            txtTheme.setVisibility(View.VISIBLE);
            txtTheme.setText(String.format("%s%s", theme, topic));
        } else {
            txtTheme.setVisibility(View.GONE);
        }

        //会议室名称
        Integer meetingType = jsonObject.getInteger("meetingType");
        // Only meetingType 1 shows the room-name line.
        if (meetingType != null && meetingType == 1) {
            String topicValue = jsonObject.getString("meetingRoomName");
            String topic_ = context.getString(R.string.meeting_message_content_topic);
            txtTopic.setVisibility(View.VISIBLE);
            txtTopic.setText(String.format("%s%s", topic_, topicValue));
        } else {
            txtTopic.setVisibility(View.GONE);
        }

        //会议号
        final String meetingValue = jsonObject.getString("meettingId");
        String meetingLable = context.getString(R.string.meeting_share_number_title);
        txtNumber.setText(String.format("%s%s", meetingLable, meetingValue));

        //时间
        String meetingTimeValue = jsonObject.getString("meetingTime");
        //密码
        final String pwd = jsonObject.getString("password");
        if (!TextUtils.isEmpty(meetingTimeValue)) {
            txtCardTime.setVisibility(View.VISIBLE);
            String meetingTimeLab = context.getString(R.string.meeting_share_number_time);
            // "&nbsp;" holds no regex metacharacters, so replaceAll acts as a literal replace
            // here.
            if (meetingTimeValue.contains("&nbsp;")) {
                meetingTimeValue = meetingTimeValue.replaceAll("&nbsp;", " ");
            }
            txtCardTime.setText(String.format("%s%s", meetingTimeLab, meetingTimeValue));

            //meetingType==1 并且pwd无值或者无密码 ，pwd 隐藏；
            if (meetingType != null && meetingType == 1) {
                // For meetingType 1, the password shows only when it is non-empty and not the 无密码
                // placeholder.
                if (!ListLogFormatter.isEmpty(pwd) && !pwd.equals("无密码")) {
                    tvPwd.setVisibility(View.VISIBLE);
                    String tvPwdLabel = context.getString(R.string.meeting_share_number_pwd);
                    tvPwd.setText(String.format("%s%s", tvPwdLabel, pwd));
                } else {
                    tvPwd.setVisibility(View.GONE);
                }
            } else {
                // For any other meeting type, the password line always shows, even when pwd is
                // empty or missing.
                tvPwd.setVisibility(View.VISIBLE);
                String tvPwdLabel = context.getString(R.string.meeting_share_number_pwd);
                tvPwd.setText(String.format("%s%s", tvPwdLabel, pwd));
            }
        } else {
            //时间为空，时间和密码都隐藏
            txtCardTime.setVisibility(View.GONE);
            tvPwd.setVisibility(View.GONE);
        }

        //会议到期时间
        final String endTime = jsonObject.getString("endTime");
        //创建者
        final String creatorName = jsonObject.getString("creatorName");
        //加入会议
        btnJone.setOnClickListener(view -> {
            // Clicking join marks the message read even when the meeting has expired.
            markReadMessage(context, sender_id);
            long curTime = System.currentTimeMillis();
            // endTime is read as a millisecond count in the same unit as
            // System.currentTimeMillis(), and the expiry check runs only when endTime is
            // non-empty.
            if (ListLogFormatter.isNotEmpty(endTime) && curTime > Long.parseLong(endTime)) {
                String toastMsg = context.getResources().getString(R.string.call_xycall_meeting_time_invalid);
                KitCommonUtils.showToast(context, toastMsg, Toast.LENGTH_SHORT);
                return;
            }
            // The topic, not the room name, is passed along with the number, password and creator.
            XYVideoHelper.getInstance().joneMeeting(context,meetingValue,topic,pwd,creatorName);
        });
        return mInflaterView;

    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender pluginMessageSender) {

    }

}
