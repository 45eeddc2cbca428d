/*
 * Fills a chat card for a drawing ("graph") message. createCurrentView inflates the layout once
 * and caches its child views in fields, and init then fills those views for the message at a given
 * position, so createCurrentView must run first. init parses the drawing from the message. When a
 * current user with an identity exists, it writes a permission line whose wording depends on
 * whether the chat is a group, one-to-one or OCU conversation, and it offers an authorization
 * popup when allowed. It also shows send state with a retry tap, wires forward selection, opening
 * and long-press, and shows read receipts or read/unread markers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public class ChatGraphViewHolder extends SendGraphViewHolder {
    /**
     * Kept so the authorization click can measure where the card sits on screen when it places the
     * popup.
     */
    private View rootView = null;
    private TextView docNameView;
    private TextView docCreatorView;
    private ImageView docIconView;
    private ImageView secrecyFlagView;

    private LinearLayout descriptHeaderLayout = null;
    private ImageView avatarView = null;
    private ImageView stateView = null;

    private MXVariableTextView readMarkerView;
    private TextView bodyTextView;
    private LinearLayout bodyLayout;
    private ImageView operationIconView;

    private ProgressBar uploadingProgress = null;
    private ImageButton forwardButton = null;

    /**
     * Copied from the message's forward flag on each bind, then flipped by every tap on
     * forwardClickView.
     */
    private Boolean forwarded = false;
    private View forwardClickView = null;
    private FrameLayout fileClickArea = null;

    /**
     * Only the most recent popup is held; a new authorization tap dismisses it before creating
     * another.
     */
    private CloudFileAuthPopup authPopup;

    /**
     * Linear scan comparing each boxed element, unboxed, against id; a null or empty list gives
     * false.
     */
    private boolean containsId(int id, List<Integer> ids) {
        if (ids != null && !ids.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i) == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the list is null or GraphMessageSender finds no entry for userId, otherwise
     * that entry's auth value; callers read 0, 1 and 2 as cannot view, can view and can edit.
     */
    private int getUserAuthLevel(List<MXChatGraphUserAuth> userAuths, int userId) {
        int level = 0;
        if (userAuths == null) {
            return level;
        }

        MXChatGraphUserAuth MXChatGraphUserAuth = GraphMessageSender.getInstance().findUserAuth(userId, userAuths);
        if (MXChatGraphUserAuth == null) {
            return level;
        }
        level = MXChatGraphUserAuth.getAuth();
        return level;
    }

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the attributes of the layout root are not turned into
        // layout params during inflation.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_graph_to, null);
        descriptHeaderLayout = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
        avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
        stateView = (ImageView) rootView.findViewById(R.id.message_state);
        uploadingProgress = (ProgressBar) rootView.findViewById(R.id.uploading_pb);
        forwardButton = (ImageButton) rootView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        readMarkerView = (MXVariableTextView) rootView.findViewById(R.id.mx_message_read_marker);

        fileClickArea = (FrameLayout) rootView.findViewById(R.id.file_click_area);
        docNameView = (TextView) rootView.findViewById(R.id.mx_cloud_doc_name);
        docCreatorView = (TextView) rootView.findViewById(R.id.mx_cloud_doc_creator);
        docIconView = (ImageView) rootView.findViewById(R.id.mx_cloud_doc_icon);
        secrecyFlagView = (ImageView) rootView.findViewById(R.id.file_is_secrecy_flag);

        bodyTextView = (TextView) rootView.findViewById(R.id.mx_graph_des_body_text);
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.mx_graph_des_body_layout);
        operationIconView = (ImageView) rootView.findViewById(R.id.mx_graph_des_operation_icon);

        return rootView;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean selected) {
        final ConversationMessage message = messages.get(position);
        // Resets the avatar to the default image before displayUserAvatar runs, so the view starts
        // from a known picture whatever an earlier bind left there.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        displayUserAvatar(avatarView, mAvatarUrl, message.getSender_id());

        // This parsed graph is captured by the authorization popup and the open-card listener set
        // up further down.
        MXChatMessageGraph graph = GraphManager.getInstance().parseGraph(message);
        showCloudGraphMessage(context, graph, docNameView, docCreatorView, docIconView);

        UserAccount ua = CacheManager.getInstance().getCurrentUser();
        // Without a current user and identity, only the avatar and card content are bound;
        // permission text, send state, listeners and read markers are all skipped.
        if (ua != null && ua.getCurrentIdentity() != null) {
            final int currentUserId = ua.getCurrentIdentity().getId();
            // Preview mode hides the whole permission line, so none of the auth checks below run.
            if (isPreviewUI) {
                bodyLayout.setVisibility(View.GONE);
            } else {
                MXChatMessageGraphBody body = graph.getBody();
                if (body != null) {
                    // Status 2 marks a deleted drawing: the deleted text replaces any permission
                    // wording, and the icon and click handler are removed so no popup can open.
                    if (body.getStatus() == 2) {
                        //显示已经被删除的含义
                        bodyTextView.setText(R.string.mx_chat_graph_auth_des_deleted);
                        operationIconView.setVisibility(View.GONE);
                        bodyLayout.setOnClickListener(null);
                    } else {
                        MXChatMessageGraphAuth MXChatMessageGraphAuth = body.getAuth();
                        //计算和登录的用户直接,群组和OCU是没有场景的。
                        int userAuthLevel = getUserAuthLevel(graph.getUserAuths(), currentUserId);
                        if (isMutiUser()) {
                            //群聊
                            if (MXChatMessageGraphAuth != null) {
                                List<Integer> editConversationIds = MXChatMessageGraphAuth.getEdit_conversation_ids();
                                List<Integer> viewConversationIds = MXChatMessageGraphAuth.getView_conversation_ids();
                                int conversationId = message.getConversation_id();
                                // Edit membership is checked before view membership, so a
                                // conversation id listed in both, e.g. 42 in edit [42] and view
                                // [42], shows the can-edit wording.
                                if (containsId(conversationId, editConversationIds)) {
                                    bodyTextView.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject) + context.getString(R.string.mx_chat_graph_auth_des_can_edit));
                                } else {
                                    if (containsId(conversationId, viewConversationIds)) {
                                        bodyTextView.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject) + context.getString(R.string.mx_chat_graph_auth_des_can_view));
                                    } else {
                                        bodyTextView.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject) + context.getString(R.string.mx_chat_part_graph_auth_des_can_not_view));
                                    }
                                }
                            }
                        } else {
                            // The one-to-one wording needs a non-OCU conversation and a nonzero
                            // direct_to_user_id.
                            if (!isOCUConversation() && direct_to_user_id != 0) {
                                //点对点
                                if (direct_to_user_id == currentUserId) {//当前登录的用户是接受方
                                    // The receiver's wording comes from the user auth level: 0
                                    // cannot view, 1 can view, 2 can edit.
                                    if (userAuthLevel == 0) {
                                        bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject) + context.getString(R.string.mx_chat_part_graph_auth_des_can_not_view));
                                    } else if (userAuthLevel == 1) {
                                        bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject) + context.getString(R.string.mx_chat_graph_auth_des_can_view));
                                    } else if (userAuthLevel == 2) {
                                        bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject) + context.getString(R.string.mx_chat_graph_auth_des_can_edit));
                                    }
                                } else {//当前登录的用户式发送方
                                    if (MXChatMessageGraphAuth != null) {
                                        List<Integer> editUserIds = MXChatMessageGraphAuth.getEdit_user_ids();
                                        List<Integer> viewUserIds = MXChatMessageGraphAuth.getView_user_ids();
                                        //显示接受方的权限信息
                                        CachePerson user = PersonCacheManager.getInstance().getPerson(context, direct_to_user_id);
                                        if (user != null) {
                                            String userName = user.getName();
                                            // As in the group case, edit rights win over view
                                            // rights when the recipient id is in both lists.
                                            if (containsId(direct_to_user_id, editUserIds)) {
                                                bodyTextView.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                            } else if (containsId(direct_to_user_id, viewUserIds)) {
                                                bodyTextView.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                            } else {
                                                bodyTextView.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //判断是否可以授权，如果用户可以进行授权，就显示操作图标，否则隐藏。并且当前用户在图纸里面有可以编辑的权限。
                        if (MXChatMessageGraphAuth != null && MXChatMessageGraphAuth.isCanAuthorize() && userAuthLevel == 2) {
                            // Popup arguments depend on the conversation: a group passes only the
                            // conversation id, a non-OCU one-to-one chat passes only the peer user
                            // id, and an OCU conversation passes neither.
                            bodyLayout.setOnClickListener((v) -> {
                                String conversationId = null;
                                String userId = null;
                                if (isMutiUser()) {
                                    conversationId = String.valueOf(message.getConversation_id());
                                } else {
                                    //判断是不是OCU会话，如果是就不用传入任何参数
                                    if (!isOCUConversation()) {
                                        userId = String.valueOf(direct_to_user_id);
                                    }
                                }

                                if (authPopup != null) {
                                    authPopup.dismiss();
                                }
                                authPopup = new CloudFileAuthPopup(context, graph, conversationId, userId);
                                int height = authPopup.getHeight();
                                Rect rect = new Rect();
                                rootView.getGlobalVisibleRect(rect);
                                int screenHeight = WindowUtils.getScreenHeight(context);
                                // Opens upward when the space below the card is smaller than the
                                // popup. For example, with a screen height of 1920, a card bottom
                                // at 1700 and a popup of 300, the 220 pixels left are fewer than
                                // 300, so it is shown with a y offset of -300 from the icon.
                                // Otherwise it drops straight down.
                                if (screenHeight - rect.bottom < height) {
                                    //向上显示菜单栏。
                                    authPopup.showAsDropDown(operationIconView, 0, -height);
                                } else {
                                    authPopup.showAsDropDown(operationIconView, 0, 0);
                                }
                            });
                            operationIconView.setVisibility(View.VISIBLE);
                        } else {
                            // Clears any listener from an earlier bind of this holder, so the
                            // hidden icon's popup cannot still open by tapping the body.
                            operationIconView.setVisibility(View.GONE);
                            bodyLayout.setOnClickListener(null);
                        }
                    }
                }
            }


            // Send state 0 hides both the progress bar and the state icon, 1 shows only the
            // progress bar, and 2 shows the state icon as a retry button.
            switch (message.getMessageSendState()) {
                case 0:
                    stateView.setVisibility(View.GONE);
                    uploadingProgress.setVisibility(View.GONE);
                    break;
                case 1:
                    uploadingProgress.setVisibility(View.VISIBLE);
                    stateView.setVisibility(View.GONE);
                    break;
                case 2:
                    uploadingProgress.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is set back to state 1 and saved to the database before
                            // handleResendEvent runs, so the stored row already says sending when
                            // the resend starts.
                            message.setMessageSendState(1);
                            ChatDatabase.getInstance(context).updateMessage(message);
                            handleResendEvent(position);
                        }
                    });
                    break;
            }

            displayMessageDescriptHeader(descriptHeaderLayout, position, messages);
            setSelectedView(forwardButton, forwardClickView, selected);
            // The forward flag is re-read from the message on each bind; the toggle below then
            // works on this copy.
            forwarded = messages.get(position).isForward();

            forwardClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the local flag first, then reports the new value, so each tap
                    // alternates between selected and unselected.
                    forwarded = !forwarded;
                    mOnselectedListener.onSelected(forwarded);
                }
            });


            // Hidden by default; only the group receipt path or the one-to-one marker logic below
            // can make it visible again.
            readMarkerView.setVisibility(View.GONE);

            // A tap on the card opens the drawing through ChatController, passing the message's
            // conversation id and whether the chat is a group.
            fileClickArea.setOnClickListener((v) -> {
                //处理图纸卡片
                ChatController.getInstance().openGraphMessage(context, graph, message.getConversation_id(), isMutiUser());
            });


            fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns handleLongClickEvent's result, which decides whether the long press
                    // is consumed.
                    return handleLongClickEvent(v.getContext(), position, message);
                }
            });


            if (isMutiUser()) {//multiUserConversation
                /***
                 *      处理群组会话的已读回执
                 */

                displayGroupReceiptView(context, readMarkerView, message);

            } else {
                /**
                 *   处理点点会话的 未读标记处理。
                 */
                if (needShowUnreadMarker(message)) {
                    // The unread marker uses the current theme color string, parsed with
                    // Color.parseColor, which throws IllegalArgumentException if the string is not
                    // a valid color.
                    if (message.isUnread()) {
                        CacheManager.getInstance().getCurrentUser();
                        String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                        readMarkerView.setText(com.welbefen.kit.R.string.mx_message_unread);
                        readMarkerView.setTextColor(Color.parseColor(color));
                        readMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        // 已读
                        readMarkerView.setText(com.welbefen.kit.R.string.mx_message_read);
                        readMarkerView.setTextColor(context.getResources().getColor(com.welbefen.kit.R.color.mx_message_marker_read_text_color));
                        readMarkerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void setImgbtnView(Boolean isSelectable, Boolean isSelected) {
        // The selected state is applied only when the row is selectable; otherwise the button
        // keeps whatever state it already had.
        if (isSelectable) {
            forwardButton.setSelected(isSelected);
        }
    }


}
