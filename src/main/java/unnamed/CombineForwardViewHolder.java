/*
 * Renders one received combined-forward message in a conversation list. createCurrentView inflates
 * the layout and caches its child views, and bindView then fills them for the message at a
 * position. Binding shows the sender's avatar and name from the person cache, a title and text
 * taken from the message body, the date header and the multi-select control. It also wires taps to
 * mark the message read and post it to viewEventHandler. createCurrentView must run before
 * bindView or setImgbtnView, since both use the cached views.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class CombineForwardViewHolder extends ConversationItemBase {

    private MXAvatarOrnamentImageView     avatarView;
    private MXVariableTextView            senderNameView;
    private MXVariableTextView            readMarker;
    private MXVariableTextView            titleView;
    private SpannableTextView             contentView;
    private View                          clickArea;
    private LinearLayout                  descriptHeader;
    private ImageButton                   forwardSelectedButton;
    private View                          forwardClickView;
    private boolean                       forwarded = false;
    private ImageView                     originAvatar;


    @Override
    public View createCurrentView(Context context){
        View view = View.inflate(context, R.layout.mx_conversation_message_combine_forward_from, null);
        clickArea = view.findViewById(R.id.mxClickArea);
        descriptHeader = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        forwardSelectedButton = (ImageButton) view.findViewById(R.id.message_forward_selected);
        this.onImageButtonCreated(forwardSelectedButton);
        avatarView = (MXAvatarOrnamentImageView) view.findViewById(R.id.iv_avatarOrnament);
        senderNameView = (MXVariableTextView) view.findViewById(R.id.sender_name);
        titleView = (MXVariableTextView) view.findViewById(R.id.combineForwardTitle);
        readMarker = (MXVariableTextView) view.findViewById(R.id.mx_message_read_marker);
        contentView = (SpannableTextView) view.findViewById(R.id.msgContainer);
        // Links take the text's own color, so they do not stand out from the content.
        contentView.setLinkColor(contentView.getCurrentTextColor());
        forwardClickView = view.findViewById(R.id.forward_click_view);
        return  view;
    }

    public void bindView(Context context, final int position, final List<ConversationMessage> messageList,Boolean isMutiple) {
        // With a null or empty list nothing is bound, and the views keep whatever they showed
        // before.
        if(messageList == null || messageList.size() == 0 )
            return;
        final ConversationMessage message = messageList.get(position);
        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        // Called before the null check, so it also runs when the cache has no entry for the
        // sender.
        checkNullSender(context,sender,message.getSender_id(),message.getConversation_id());
        if(sender != null){
            displayUserAvatar(avatarView, sender.getAvatar_url(), sender.getOrnament_url(), message.getSender_id());
            String senderName = sender.getName();
            if(!TextUtils.isEmpty(senderName)){
                // The avatar long-click and the name are set only for a non-empty name; the flag
                // passed is true unless the chat is secret.
                longClickSenderUserName(context, avatarView, senderName, !message.isSecretChat(), senderNameView);
                displayUserName(senderNameView, senderName);
            }
        }

        // Index 0 is used as the title and index 1 as the body text; a null result leaves both
        // views unchanged.
        String[] titleAndText =  ChatMessageHelper.extractForwardTexts(context,message.getBody_text());
        if(titleAndText != null){
            final Spannable title = AccountHolder.buildSpannable(context, titleAndText[0], contentView.getTextSize());
            titleView.setText(title);
            contentView.setUnRichText(titleAndText[1]);
            // Clearing the movement method after setting the text means the content view does not
            // act on link taps itself.
            contentView.setMovementMethod(null);
            this.handleEndEllipsize(contentView);

        }
        displayMessageDescriptHeader(descriptHeader,position,messageList);
        setSelectedView(forwardSelectedButton,forwardClickView,isMutiple);
        // The toggle below flips this field, not the message. It reports the new value only when
        // mOnselectedListener is set.
        forwarded = messageList.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                forwarded = !forwarded;
                if(mOnselectedListener != null){
                    mOnselectedListener.onSelected(forwarded);
                }
            }
        });
        clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isMutiUser()) {
                    markMultiConversationMessage(v.getContext(),message);
                }else{
                    markReadMessage(v.getContext(),message);
                }
                // Code 102 carries the message itself as the payload for the handler.
                Message msg = viewEventHandler.obtainMessage(102, message);
                viewEventHandler.sendMessage(msg);
            }
        });
        clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The result of handleLongClickEvent decides whether the long press is consumed.
                return handleLongClickEvent(v.getContext(),position,message);
            }
        });
        // Hidden first, so it stays hidden unless the chat is multi-user, the user created the
        // group and owner receipts are enabled.
        readMarker.setVisibility(View.GONE);
        if(this.isMutiUser() && this.isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context,readMarker,message);
        }
    }

    @Override
    public void setImgbtnView(Boolean datalevel,Boolean selected) {
        // When datalevel is false, the button keeps its current state.
        if(datalevel){
            forwardSelectedButton.setSelected(selected);
        }
    }
}
