/*
 * Renders a circle message's announcement attachment as a title and a body inside a container
 * supplied by the host row. createView inflates the item layout, keeps its title and content views
 * and appends it to the container. bindMessage writes into those views, so it must run after
 * createView.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import unnamed.MessageActionListener;

public class AnnouncePlugin extends MessagePlugin {
    boolean selectable = false;
    public Context context;
    public MessageActionListener listener;
    public View itemView;
    public TextView titleView;
    private SpannableTextView contentView;

    public AnnouncePlugin(Context context, MessageActionListener listener, boolean selectable) {
        this.context = context;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public void bindMessage(MessagePO message, boolean rebind) {
        // A message without an announcement attachment returns before any view is touched, so the
        // title and content keep whatever text an earlier bind left in them.
        AnnouceAttachmentPO annouceVO = message.getMessageItemPO().getAnnouceVO();
        if (null == annouceVO)
            return;

        titleView.setText(annouceVO.getTitle());
        // The content view is made visible on every bind that has an attachment, even if it was
        // hidden before.
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(annouceVO.getContent());
    }

    @Override
    public void createView(View parentView,RelativeLayout container) {
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_annouce_item, null);
        contentView = ((SpannableTextView) itemView.findViewById(R.id.content));
        titleView = ((TextView) itemView.findViewById(R.id.annouce_title));
        // The layout was inflated with a null parent, so it carries no layout params of its own;
        // these give it full width and a height that wraps its content.
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
