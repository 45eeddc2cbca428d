/*
 * Builds one quick-bar entry for a conversation, showing the cloud document icon and label. A tap
 * launches the app named by a string resource at its classify page, passing the conversation's id
 * and display name plus a scenario id: 1002 for multi-user conversations and 1001 otherwise. The
 * display name is resolved at tap time from the conversation object.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ResourceUtils;

public class MXChatGroupCloudDocView extends FrameLayout {
    /**
     * Read on every tap, so changes made later to this same object are picked up.
     */
    private Conversation conversation;

    public MXChatGroupCloudDocView(@NonNull Context context, Conversation conversation) {
        super(context);
        this.conversation = conversation;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout root's own layout attributes are dropped and
        // addView applies FrameLayout's default params.
        View root = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
        ImageView iconIV = root.findViewById(R.id.mx_chat_plugin_icon);
        TextView textTV = root.findViewById(R.id.mx_chat_plugin_name);

        iconIV.setImageResource(R.drawable.icon_im_quick_cloud_doc);
        textTV.setText(R.string.mx_cloud_doc);

        addView(root);

        root.setOnClickListener(v -> {
            // Name fallback: the conversation name, then the interlocutor user name, then a second
            // read of that name after convertInterlocutor_user_name has filled it in.
            String conversation_name = conversation.getConversation_name();
            if (TextUtils.isEmpty(conversation_name)) {
                conversation_name = conversation.getInterlocutor_user_name();
            }

            if (TextUtils.isEmpty(conversation_name)) {
                conversation.convertInterlocutor_user_name(getContext());
                conversation_name = conversation.getInterlocutor_user_name();
            }

            String appId = ResourceUtils.getStringByName(getContext(), "mx_yozo_cloud_doc_app_id");
            String url = "launchApp://" + appId + "/#/main/classify";

            NativeOperation op = new NativeOperation();
            // The conversation id and resolved name travel to the launched app as extra parameters
            // on the operation.
            op.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            op.getExtParamMap().put("conversation_name", conversation_name);
            op.construct(url);
            if (conversation != null && conversation.isMultiUser()) {
                op.setScenarioId(1002);
            } else {
                op.setScenarioId(1001);
            }
            UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), op, url, null, false);

        });
    }
}
