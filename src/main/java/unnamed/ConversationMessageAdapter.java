/*
 * Drives a chat message list by mapping each message's mode to one of 33 row view types, building
 * a view holder for a type when no recycled row exists, recovering that holder from the view tag
 * when one does, and binding the message into it on every draw. Most holders come from the message
 * interceptor, while the three placeholder types are constructed here. Forward selection lives on
 * the messages themselves: a holder's selection callback runs updateForward, which applies the
 * count limit, stores the flag, redraws and reports to the ForwardListener. Voice rows share one
 * playback engine, which playNextVoice uses to chain unheard received voices. Several settings
 * reach a holder only when its view is built, so the setters are meant to run before the list
 * first draws.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import unnamed.ConversationItemBase.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the list passed to the constructor. Positions index straight into that list, so
 * getCount, getItem, getItemViewType and getView all read the same entries. A change the caller
 * makes to the list shows on screen only after notifyDataSetChanged or one of the two posted
 * variants below runs. The adapter writes into that list too: updateForward sets the forward flag
 * on its elements, so caller and adapter see the same selection state.
 */
public class ConversationMessageAdapter extends BaseAdapter {
	
    /**
     * Context handed to every holder twice: once when its view is inflated through
     * createCurrentView, and again on each bind through init or the bind methods of the
     * combined-forward holders.
     */
    private Context context;
    /**
     * The caller's list, kept as the same reference rather than a copy. Holders receive the whole
     * list plus a position on every bind, and updateForward and getForwardMessages read and write
     * the forward flag of its elements directly.
     */
    private List<ConversationMessage> messages;
    /**
     * Conversation kind, stored by setChatType and read only when a notification row is bound,
     * where it is passed into that holder's init; no other row type receives it.
     */
    private int chatType;
    /**
     * Applied through setOCUConversation only while a holder is first being built in getView. A
     * recycled row keeps the value it was built with, so changing this after rows exist affects
     * only rows created later.
     */
    private boolean ocuConversation;
    /**
     * One engine shared by every voice row so that a single place tracks which position is
     * playing. It is created in the constructor, never replaced, and handed to both voice holders
     * on every bind.
     */
    private PlayVoiceEngine playVoiceEngine = null;
    /**
     * Handed to holders through setViewEventHandler on each bind and to the voice player in
     * setEventHandler. It stays null until setEventHandler runs, and holders bound before then
     * receive null.
     */
    private Handler eventHandler;
    /**
     * Copied into most holders on every bind, so a change shows on all rows after the next refresh
     * rather than only on new rows.
     */
    private boolean needSenderName = false;
    /**
     * Reaches a holder only while its view is built, like ocuConversation and hideReplyView, so
     * recycled rows keep the user id they were created with.
     */
    private int directToUserId;
    /**
     * Source of every holder except the three placeholder kinds. getView calls it whenever it must
     * build a new row of any other type, so it has to be set before the list first draws or the
     * first such row fails on a null reference.
     */
    private MXChatMessageInterceptor messageInterceptor = null;

    /**
     * Selection-mode switch passed unchanged to every selectable holder and to each setImgbtnView
     * call. It is boxed, so setForwardFlag can store null; isForwardFlagSet reads null as false,
     * but holders receive the null itself.
     */
    private Boolean forwardFlag = false;
    /**
     * A count stored by its setter and handed to many holders on each bind; the adapter itself
     * never computes or changes it.
     */
    private int personCountExcludeSent;

    private int counter=0;
    /**
     * When true, send-side holders call reLoadAvatarUrl before init on every bind, not just once,
     * and keep doing so until the flag is cleared.
     */
    private boolean reloadAvatar=false;
    /**
     * Upper bound on how many messages may be selected at once. The check in updateForward only
     * applies when the value is above zero, so the default -1, zero or any negative value leaves
     * selection unlimited.
     */
    private int forwardMaxCount = -1;
    /**
     * Passed to holders through setPreviewUI on every bind, so a change shows on all rows after
     * the next refresh.
     */
    private boolean previewUi = false;

    /**
     * Passed through setGroupCreator to most selectable holders on every bind; the getter lets
     * holders or callers read it back.
     */
    private boolean groupCreator = false;

    /**
     * Read only while text holders are built, so a later setHideReplyView reaches only text rows
     * created after it.
     */
    private boolean hideReplyView = false;
    /**
     * Bound to the main looper in the constructor; both posted refresh methods use it, so the
     * refresh runs on the UI thread whichever thread asks for it.
     */
    private final Handler mainHandler;
    
    /**
     * Callback for forward-selection changes. After each selection event that passes the count
     * limit, updateForward calls both methods in the order declared: first the single change, then
     * whether any selection remains.
     */
    public interface ForwardListener {
    	/**
    	 * Receives the row position and its new selection state, with a null state from the holder
    	 * reported as false.
    	 */
    	void onForwardChanged(int index, boolean forward);
    	/**
    	 * Receives true while one or more messages are selected and false when none are,
    	 * recomputed by a full scan after each change.
    	 */
    	void onForwardAvailabilityChanged(Boolean show);
    }
    
    /**
     * Optional. When null, updateForward still stores the flag and redraws, but nothing outside
     * the adapter hears about the change.
     */
    private ForwardListener forwardListener;

    /**
     * Keeps the given list by reference, then wires the voice player back to this adapter and
     * creates the main-thread handler. The interceptor and the other settings are not set here, so
     * they have to be supplied through the setters before the list first draws.
     */
    public ConversationMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
        // The field is typed by the PlayVoiceEngine interface, so the following step has to cast
        // back to the concrete player to hand it this adapter; replacing the player with another
        // class would break that cast.
        this.playVoiceEngine = new VoicePlayerImpl();
        ((VoicePlayerImpl)playVoiceEngine).setAdapter(this);
        // Handler tied to the main looper, used by notifyDataSetChangedAsync and
        // notifyDataSetChangedDelayed so that adapter notifications happen on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs from every selectable holder's callback with that row's position. It applies the count
     * limit first, then writes the flag into the message and redraws every row, then reports the
     * single change and whether any selection is left. Because the limit check reads the selection
     * before the write, the count it compares is the state prior to this event.
     */
    private void updateForward(int pos, Boolean flag){
    	List<ConversationMessage> forwardList = getForwardMessages();
    	// Selecting more than the allowed number of messages is ignored
    	if (forwardMaxCount > 0 && forwardList.size() >= forwardMaxCount && flag) {
    		// Worked case: with a limit of 9 and 9 messages already selected, a true flag for a
    		// tenth row returns here, so that message is not flagged, no redraw runs and the
    		// listener hears nothing. A false flag passes the check, so deselecting still works at
    		// the limit.
    		return;
    	}
    	// A null flag skips the write and the redraw, but the listener calls below still run and
    	// report the change as false.
    	if (flag != null) {
    		messages.get(pos).setForward(flag);
    		// Redraws every row so each holder's selection box matches the flags now stored in the
    		// list, including rows other than the one that was tapped.
    		notifyDataSetChanged();
    	}
    	if (forwardListener == null) {
    		// Without a listener the event ends here, after the flag is stored and the list
    		// redrawn.
    		return;
    	}
    	
        // The boxed flag is turned into a primitive for the listener, with null counted as false.
        forwardListener.onForwardChanged(pos, flag == null ? false : flag);
        // A fresh scan after the write, held in a local that hides the adapter's list field; it
        // holds only the selected messages.
        List<ConversationMessage> messages = getForwardMessages();
        // Reports whether the selection is non-empty: for example true right after the first box
        // is ticked, and false again once the last ticked box is cleared.
        forwardListener.onForwardAvailabilityChanged(messages == null || messages.size() == 0 ? false : true);//if size > 0 true else false;
    }

    /**
     * Posts a full refresh to the main looper and returns at once, so it can be called from a
     * worker thread; the redraw happens when the UI thread reaches the posted task.
     */
    public void notifyDataSetChangedAsync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts one full refresh to the main looper to run 250 ms from now; the redraw covers every
     * row of the list.
     */
    public void notifyDataSetChangedDelayed(ConversationMessage data, AttachmentItem attachmentItem) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 250L);
    }
    
    public int getPersonCountExcludeSent() {
        return personCountExcludeSent;
    }
    
    /**
     * Walks the whole list in order and collects every message whose forward flag is set,
     * returning a new list on each call and an empty one when nothing is selected. For example,
     * flags on positions 2 and 5 give a two-element list holding those messages in that order.
     * updateForward calls it twice per event, so each selection costs two full scans.
     */
    public List<ConversationMessage> getForwardMessages() {
    	List<ConversationMessage> msgs = new ArrayList<ConversationMessage>();
    	for(int n = 0; n < messages.size(); n++) {
    		if (messages.get(n).isForward()) {
    			msgs.add(messages.get(n));
    		}
    	}
    	return msgs;
    }

    public boolean isGroupCreator() {
        return groupCreator;
    }

    public boolean isHideReplyView() {
        return hideReplyView;
    }

    /**
     * Reads the shared engine's state, the same state every voice row sees.
     */
    public boolean isVoicePlaying() {
        return playVoiceEngine.isPlaying();
    }

    /**
     * Unboxes the selection-mode flag, counting a null value as false.
     */
    public boolean isForwardFlagSet() {
    	if (forwardFlag != null) {
    		return forwardFlag;
    	}
    	return false;
    }

    // Plays the next new received voice message after the one currently playing
    public void playNextVoice() {

        // Scans from the top, skipping everything at or before the playing position, and stops at
        // the first received voice after it: an unheard one is played, a heard one ends the chain.
        // Example: playing position 3, position 4 a sent text, position 5 an unheard received
        // voice, so position 5 starts. Each way the chain can end clears the background-play flag;
        // an empty list runs no pass and leaves that flag untouched.
        for (int i = 0; i < messages.size(); i++) {
            ConversationMessage data = messages.get(i);
            // Checked on every pass, so once the engine reports that looping is off, the scan
            // stops at once and background play is switched off.
            if(!this.playVoiceEngine.isNeedLoop()) {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                break;
            }
            // Only received voice messages placed after the playing one qualify; sent voices and
            // every other mode fall to the else branch and are passed over.
            if(this.playVoiceEngine.getPlayingVoicePosition() < i && data.getMessageMode()== ConversationMessage.Mode.RECEIVE_VOICE){
                // A voice that has already been heard ends the chain instead of being skipped, so
                // playback does not jump past it to a later unheard one.
                if(!data.isNewVoiceMessage()){
                    AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    break;
                }else{
                    if(data.isNewVoiceMessage()) {
                        // Starts playback of that row and records its message id on the engine, so
                        // the engine knows both the position and the message now playing.
                        playVoiceEngine.playVoice(i);
                        playVoiceEngine.setPlayingVoiceMessageId(data.getMessage_id());
                    }
                    // When the voice just started is the last message, no later voice can follow
                    // it, so background play is turned off right away.
                    if (i == messages.size() - 1) {
                        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    }
                    break;
                }
            }else{
                // Reached the end of the list without finding a later received voice, so
                // background play is turned off.
                if (i == messages.size() - 1) {
                    AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                }
            }
        }
    }

    /**
     * Reaches only rows whose views are built after this call, since the id is applied only during
     * creation in getView.
     */
    public void setDirectToUserId(int direct_to_user_id){this.directToUserId = direct_to_user_id;}

    public void setGroupCreator(boolean groupCreator) {
        this.groupCreator = groupCreator;
    }

    /**
     * The same handler also goes to the voice player, so setting it before playback starts lets
     * player events reach the same handler the rows use.
     */
    public void setEventHandler(Handler handler) {
        this.eventHandler = handler;
        ((VoicePlayerImpl)playVoiceEngine).setHandler(handler);
    }

    public void setHideReplyView(boolean hideReplyView) {
        this.hideReplyView = hideReplyView;
    }

    /**
     * Must be set before the list first draws, since getView takes every non-placeholder holder
     * from it.
     */
    public void setMessageInterceptor(MXChatMessageInterceptor messageInterceptor) {
        this.messageInterceptor = messageInterceptor;
    }

    /**
     * The value is read by updateForward at each selection event; zero or below turns the limit
     * off.
     */
    public void setForwardMaxCount(int forwardMaxCount) {
        this.forwardMaxCount = forwardMaxCount;
    }

    /**
     * Takes effect on all rows at the next bind.
     */
    public void setNeedSenderName(boolean flag) {
        this.needSenderName = flag;
    }

    /**
     * Read only when notification rows are bound.
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Applied when rows are built, not when they are rebound.
     */
    public void setOcuConversation(boolean ocuConversation) {
        this.ocuConversation = ocuConversation;
    }
    
    /**
     * Replaces any earlier listener; passing null turns reporting off while selection still works.
     */
    public void setForwardListener(ForwardListener listener) {
    	this.forwardListener = listener;
    }
    
    /**
     * Forwarded to holders on their next bind.
     */
    public void setPersonCountExcludeSent(int count) {
    	this.personCountExcludeSent = count;
    }

    /**
     * Writes straight into the shared engine, so every voice row sees the new state.
     */
    public void setVoicePlaying(boolean flag) {
        this.playVoiceEngine.setPlaying(flag);
    }

    /**
     * Applied to every row on its next bind.
     */
    public void setPreviewUi(boolean flag) {
        this.previewUi = flag;
    }
    
    /**
     * While true, every bind of a send-side row reloads its avatar; clearing it stops the reloads.
     */
    public void setReloadAvatar(boolean flag) {
    	this.reloadAvatar = flag;
    }

    /**
     * Null is allowed and read as false by isForwardFlagSet, but holders receive it unchanged;
     * rows on screen show the new mode only after the next refresh.
     */
    public void setForwardFlag(Boolean isforward) {
    	this.forwardFlag = isforward;
    }
    
    /**
     * One row per message, with no header or extra rows.
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }
        
    /**
     * Ids are positions, so a message's id changes whenever messages are inserted or removed above
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay one above the highest value getItemViewType returns, which is 32. The list keeps
     * recycled views per type and indexes them by that value, so adding a mode needs a new number
     * here, a new case in getItemViewType and matching cases in both holder switches of getView.
     */
    @Override
    public int getViewTypeCount() {
        return 33;
    }

    /**
     * Turns a message mode into a view type from 0 to 32. getView relies on the same pairing to
     * pick which holder local to fill, and the binding switch then reads that local by mode, so a
     * change to this mapping has to be mirrored in getView or binding meets a null holder.
     */
    @Override
    public int getItemViewType(int position) {
        ConversationMessage data = messages.get(position);
        ConversationMessage.Mode msgMode = data.getMessageMode();
        switch (msgMode){
            case ARTICLE_SINGLE:
                return 1;
            case ARTICLE_MULTI:
                return 2;
            case RECEIVE_TEXT:
                return 3;
            case SENDER_TEXT:
                return 4;
            case RECEIVE_VOICE:
                return 5;
            case SENDER_VOICE:
                return 6;
            // Emoji and image messages share type 7, so a received emoji row can be recycled into
            // a received image row and back; the send side shares type 8 the same way.
            case RECEIVE_EMOJI:
            case RECEIVE_IMAGE:
                return 7;
            case SEND_EMOJI:
            case SENDER_IMAGE:
                return 8;
            case RECEIVE_VIDEO:
                return 9;
            case SENDER_VIDEO:
                return 10;
            case RECEIVE_SHARE_LINK:
                return 11;
            case SENDER_SHARE_LINK:
                return 12;
            case RECEIVE_FILE:
                return 13;
            case SENDER_FILE:
                return 14;
            case RECEIVE_PLUGIN:
                return 15;
            case SENDER_PLUGIN:
                return 16;
            case ALONE_PLUGIN:
                return 17;
            case NOTIFICATION:
                return 18;
            case REVOKED:
                return 19;
            // Placeholder modes get types 20 and 21 here and type 28 below; getView builds those
            // views directly and no binding case handles them.
            case PLACE_HOLDER:
            	return 20;
            case BIG_PLACE_HOLDER:
            	return 21;
            case RECEIVE_NO_FILE:
                return 22;
            case SENDER_NO_FILE:
                return 23;
            // Combined-forward messages get their own pair of types, with the send side first
            // unlike most pairs here.
            case SEND_COMBINE_FORWARD:
                return 24;
            case RECEIVE_COMBINE_FORWARD:
                return 25;
            case RECEIVE_UNKNOW:
                return 26;
            case SENDER_UNKNOW:
                return 27;

            case FULL_SCREEN_PLACE_HOLDER:
                return 28;
                
                
            case RECEIVE_CARD:
            	return 29;
            	
            case SEND_CARD:
            	return 30;
            
            case SENDER_GRAPH:
                return 31;
            case RECEIVE_GRAPH:
                return 32;

            // Any mode not listed above falls here and shares type 0 with the system row; getView
            // then builds a system holder for it.
            default:
                return 0;
                
        }

    }

	/**
	 * Works in two stages. First, with no recycled view, it gets a holder for the type, applies
	 * creation-only settings, inflates the view and stores the holder as its tag; with a recycled
	 * view it casts the tag back. Second, it switches on the message mode and binds the holder
	 * with the current settings. Each branch assigns every holder local because Java requires
	 * locals to be definitely assigned before the later reads.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The message for this row, read again later as newdata; the combined-forward and unknown
        // cases use this copy for their selection state.
        ConversationMessage data = messages.get(position);
        // Drives both holder switches; its values come from getItemViewType and so stay within 0
        // to 32.
        int itemType = getItemViewType(position);
        // Declared final, which Java allows because each branch below assigns it exactly once.
        final SystemMessageViewHolder systemMessageHolder;
        ArticleSingleViewHolder articleSingleHolder;
        ArticleMultiViewHolder articleMultiHolder;
        ReceiveTextViewHolder receiveTextHolder;
        SendTextViewHolder sendTextHolder;
        ReceiveVoiceViewHolder receiveVoiceHolder;
        SendVoiceViewHolder sendVoiceHolder;
        ReceiveImageViewHolder receiveImageHolder;
        SendImageViewHolder sendImageHolder;
        ReceiveVideoViewHolder receiveVideoHolder;
        SendVideoViewHolder sendVideoHolder;
        ReceiveShareLinkViewHolder receiveShareLinkHolder;
        SendShareLinkViewHolder sendShareLinkHolder;
        ReceiveFileViewHolder receiveFileHolder;
        SendFileViewHolder sendFileHolder;
        ReceivePluginViewHolder receivePluginHolder;
        SendPluginViewHolder sendPluginHolder;
        AlonePluginViewHolder alonePluginHolder;
        NotificationMessageViewHolder notificationHolder;
        RevokedMessageViewHolder revokedHolder;
        ReceiveNoFileViewHolder receiveNoFileHolder;
        SendNoFileViewHolder sendNoFileHolder;
        SendCombineForwardViewHolder sendCombineForwardHolder;
        CombineForwardViewHolder receiveCombineForwardHolder;
        ReceiveUnknownViewHolder receiveUnknownHolder;
        SendUnknownViewHolder sendUnknownHolder;
        ReceiveCardViewHolder receiveCardHolder;
    	SendCardViewHolder sendCardHolder;
        SendGraphViewHolder sendGraphHolder;
        ReceiveGraphViewHolder receiveGraphHolder;


        // The view type selects the holder; all other holders stay null
        if (convertView == null) {
            // New row: each case takes a holder from the interceptor or constructs one, applies
            // the settings that only matter at creation, inflates through createCurrentView and
            // tags the view so a later recycle of this view finds the same holder.
            switch (itemType) {
            // Type 0, the system row and any unlisted mode: only the ocuConversation flag is
            // applied before inflating; no target user id is set.
            case 0:
                systemMessageHolder = messageInterceptor.getSystemMessageViewHolder();
                systemMessageHolder.setOCUConversation(ocuConversation);
                convertView = systemMessageHolder.createCurrentView(context);
                // Storing the holder as the tag is what lets the reuse branch recover it without
                // asking the interceptor again.
                convertView.setTag(systemMessageHolder);
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 1, single article: gets the ocuConversation flag only. Its binding later uses
            // the three-argument init, so it never receives the forward flag.
            case 1:
            	articleSingleHolder = messageInterceptor.getArticleSingleViewHolder();
            	articleSingleHolder.setOCUConversation(ocuConversation);
                convertView = articleSingleHolder.createCurrentView(context);
                convertView.setTag(articleSingleHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 2, multi article: built exactly like type 1, with only the ocuConversation
            // flag, and bound the same way without a forward flag.
            case 2:
            	articleMultiHolder = messageInterceptor.getArticleMultiViewHolder();
            	articleMultiHolder.setOCUConversation(ocuConversation);
                convertView = articleMultiHolder.createCurrentView(context);
                convertView.setTag(articleMultiHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 3, received text: the only receive-side holder that also gets hideReplyView,
            // alongside the ocuConversation flag and directToUserId. All three are fixed for the
            // life of this view, even after it is recycled.
            case 3:
            	receiveTextHolder = messageInterceptor.getReceiveTextViewHolder();
            	receiveTextHolder.setOCUConversation(ocuConversation);
            	receiveTextHolder.setDirect_to_user_id(directToUserId);
            	receiveTextHolder.setHideReplyView(hideReplyView);
                convertView = receiveTextHolder.createCurrentView(this.context);
                convertView.setTag(receiveTextHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 4, sent text: the same three creation settings as received text, so a later
            // setHideReplyView reaches only text rows built after it.
            case 4:
            	sendTextHolder = messageInterceptor.getSendTextViewHolder();
            	sendTextHolder.setOCUConversation(ocuConversation);
            	sendTextHolder.setDirect_to_user_id(directToUserId);
            	sendTextHolder.setHideReplyView(hideReplyView);
                convertView = sendTextHolder.createCurrentView(this.context);
                convertView.setTag(sendTextHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 5, received voice: gets the ocuConversation flag and the target user id here;
            // the shared playback engine is handed over at each bind instead.
            case 5:
            	receiveVoiceHolder = messageInterceptor.getReceiveVoiceViewHolder();
            	receiveVoiceHolder.setOCUConversation(ocuConversation);
            	receiveVoiceHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveVoiceHolder.createCurrentView(this.context);
                convertView.setTag(receiveVoiceHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 6, sent voice: built like received voice, with the engine likewise supplied at
            // bind time rather than here.
            case 6:
            	sendVoiceHolder = messageInterceptor.getSendVoiceViewHolder();
            	sendVoiceHolder.setOCUConversation(ocuConversation);
            	sendVoiceHolder.setDirect_to_user_id(directToUserId);
                convertView = sendVoiceHolder.createCurrentView(this.context);
                convertView.setTag(sendVoiceHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 7, received image or emoji: the ocuConversation flag and target user id are
            // applied before inflating.
            case 7:
            	receiveImageHolder = messageInterceptor.getReceiveImageViewHolder();
            	receiveImageHolder.setOCUConversation(ocuConversation);
            	receiveImageHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveImageHolder.createCurrentView(this.context);
                convertView.setTag(receiveImageHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 8, sent image or emoji: the same creation settings as the receive side.
            case 8:
            	sendImageHolder = messageInterceptor.getSendImageViewHolder();
            	sendImageHolder.setOCUConversation(ocuConversation);
            	sendImageHolder.setDirect_to_user_id(directToUserId);
                convertView = sendImageHolder.createCurrentView(this.context);
                convertView.setTag(sendImageHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 9, received video: only the ocuConversation flag is set here, unlike sent
            // video, which also gets the target user id.
            case 9:
            	receiveVideoHolder = messageInterceptor.getReceiveVideoViewHolder();
            	receiveVideoHolder.setOCUConversation(ocuConversation);
                convertView = receiveVideoHolder.createCurrentView(this.context);
                convertView.setTag(receiveVideoHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 10, sent video: gets both the ocuConversation flag and the target user id.
            case 10:
            	sendVideoHolder = messageInterceptor.getSendVideoViewHolder();
            	sendVideoHolder.setOCUConversation(ocuConversation);
            	sendVideoHolder.setDirect_to_user_id(directToUserId);
                convertView = sendVideoHolder.createCurrentView(this.context);
                convertView.setTag(sendVideoHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 11, received share link: ocuConversation flag and target user id.
            case 11:
            	receiveShareLinkHolder = messageInterceptor.getReceiveShareLinkViewHolder();
            	receiveShareLinkHolder.setOCUConversation(ocuConversation);
            	receiveShareLinkHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveShareLinkHolder.createCurrentView(this.context);
                convertView.setTag(receiveShareLinkHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 12, sent share link: the same two creation settings.
            case 12:
            	sendShareLinkHolder = messageInterceptor.getSendShareLinkViewHolder();
            	sendShareLinkHolder.setOCUConversation(ocuConversation);
            	sendShareLinkHolder.setDirect_to_user_id(directToUserId);
                convertView = sendShareLinkHolder.createCurrentView(this.context);
                convertView.setTag(sendShareLinkHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 13, received file: reads the same interceptor field through an explicit this;
            // the result is the same as in the other cases.
            case 13:
            	receiveFileHolder = this.messageInterceptor.getReceiveFileViewHolder();
                receiveFileHolder.setOCUConversation(ocuConversation);
                receiveFileHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveFileHolder.createCurrentView(this.context);
                convertView.setTag(receiveFileHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 14, sent file: ocuConversation flag and target user id.
            case 14:
                sendFileHolder = messageInterceptor.getSendFileViewHolder();
                sendFileHolder.setOCUConversation(ocuConversation);
                sendFileHolder.setDirect_to_user_id(directToUserId);
                convertView = sendFileHolder.createCurrentView(this.context);
                convertView.setTag(sendFileHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 15, received plugin: ocuConversation flag and target user id.
            case 15:
            	receivePluginHolder = messageInterceptor.getReceivePluginViewHolder();
            	receivePluginHolder.setOCUConversation(ocuConversation);
            	receivePluginHolder.setDirect_to_user_id(directToUserId);
                convertView = receivePluginHolder.createCurrentView(this.context);
                convertView.setTag(receivePluginHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 16, sent plugin: the same two creation settings.
            case 16:
            	sendPluginHolder = messageInterceptor.getSendPluginViewHolder();
            	sendPluginHolder.setOCUConversation(ocuConversation);
            	sendPluginHolder.setDirect_to_user_id(directToUserId);
                convertView = sendPluginHolder.createCurrentView(this.context);
                convertView.setTag(sendPluginHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 17, standalone plugin: configured like the plugin pair, with the
            // ocuConversation flag and target user id.
            case 17:
            	alonePluginHolder = messageInterceptor.getAlonePluginViewHolder();
            	alonePluginHolder.setOCUConversation(ocuConversation);
            	alonePluginHolder.setDirect_to_user_id(directToUserId);
                convertView = alonePluginHolder.createCurrentView(this.context);
                convertView.setTag(alonePluginHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
            	break;
            // Type 18, notification: only the ocuConversation flag; the conversation kind arrives
            // later through init at bind time.
            case 18:
            	notificationHolder = messageInterceptor.getNotificationMessageViewHolder();
            	notificationHolder.setOCUConversation(ocuConversation);
                convertView = notificationHolder.createCurrentView(this.context);
                convertView.setTag(notificationHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 19, revoked message: only the ocuConversation flag is applied.
            case 19:
            	revokedHolder = messageInterceptor.getRevokedMessageViewHolder();
            	revokedHolder.setOCUConversation(ocuConversation);
                convertView = revokedHolder.createCurrentView(this.context);
                convertView.setTag(revokedHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 20, placeholder: constructed here instead of taken from the interceptor, so
            // these rows do not depend on it. The holder lives only as the view tag, since no
            // binding case handles this mode.
            case 20:
            	PlaceHolderViewHolder placeHolderHolder = new PlaceHolderViewHolder();
            	placeHolderHolder.setOCUConversation(ocuConversation);
                convertView = placeHolderHolder.createCurrentView(this.context);
                convertView.setTag(placeHolderHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 21, big placeholder: built like type 20, directly and with only the
            // ocuConversation flag.
            case 21:
            	BigPlaceHolderViewHolder bigPlaceHolderHolder = new BigPlaceHolderViewHolder();
            	bigPlaceHolderHolder.setOCUConversation(ocuConversation);
                convertView = bigPlaceHolderHolder.createCurrentView(this.context);
                convertView.setTag(bigPlaceHolderHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 22, received no-file: ocuConversation flag and target user id.
            case 22:
            	receiveNoFileHolder = messageInterceptor.getReceiveNoFileViewHolder();
            	receiveNoFileHolder.setOCUConversation(ocuConversation);
            	receiveNoFileHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveNoFileHolder.createCurrentView(this.context);
                convertView.setTag(receiveNoFileHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 23, sent no-file: the same two creation settings.
            case 23:
            	sendNoFileHolder = messageInterceptor.getSendNoFileViewHolder();
            	sendNoFileHolder.setOCUConversation(ocuConversation);
            	sendNoFileHolder.setDirect_to_user_id(directToUserId);
                convertView = sendNoFileHolder.createCurrentView(this.context);
                convertView.setTag(sendNoFileHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 24, sent combined forward: comes from getSendCombineForwardHolder and is later
            // bound with bindMessage rather than init.
            case 24:
            	sendCombineForwardHolder = messageInterceptor.getSendCombineForwardHolder();
            	sendCombineForwardHolder.setOCUConversation(ocuConversation);
            	sendCombineForwardHolder.setDirect_to_user_id(directToUserId);
                convertView = sendCombineForwardHolder.createCurrentView(this.context);
                convertView.setTag(sendCombineForwardHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 25, received combined forward: held as CombineForwardViewHolder and later bound
            // with bindView rather than init.
            case 25:
            	receiveCombineForwardHolder = messageInterceptor.getReceiveCombineForwardHolder();
            	receiveCombineForwardHolder.setOCUConversation(ocuConversation);
            	receiveCombineForwardHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveCombineForwardHolder.createCurrentView(this.context);
                convertView.setTag(receiveCombineForwardHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
                receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 26, received unknown kind: ocuConversation flag and target user id.
            case 26:
            	receiveUnknownHolder = messageInterceptor.getReceiveUnknowViewHolder();
            	receiveUnknownHolder.setOCUConversation(ocuConversation);
            	receiveUnknownHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveUnknownHolder.createCurrentView(this.context);
                convertView.setTag(receiveUnknownHolder);
                systemMessageHolder = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
			// Type 27, sent unknown kind: the same two creation settings, taken from
			// getSendUnKnowViewHolder.
			case 27:
				sendUnknownHolder = messageInterceptor.getSendUnKnowViewHolder();
				sendUnknownHolder.setOCUConversation(ocuConversation);
				sendUnknownHolder.setDirect_to_user_id(directToUserId);
				convertView = sendUnknownHolder.createCurrentView(this.context);
				convertView.setTag(sendUnknownHolder);
				systemMessageHolder = null;
				receiveUnknownHolder  = null;
				receiveCardHolder = null;
            	sendCardHolder = null;
				receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
				articleSingleHolder = null;
				articleMultiHolder = null;
				receiveTextHolder = null;
				sendTextHolder = null;
				receiveVoiceHolder = null;
				receiveImageHolder = null;
				sendImageHolder = null;
				receiveVideoHolder = null;
				sendVideoHolder = null;
				receiveShareLinkHolder = null;
				sendShareLinkHolder = null;
				receiveFileHolder = null;
				sendFileHolder = null;
				receivePluginHolder = null;
				sendPluginHolder = null;
				alonePluginHolder = null;
				break;
            // Type 28, full-screen placeholder: constructed here like types 20 and 21, but unlike
            // them it also gets the target user id.
            case 28:
            	FullScreenPlaceHolderViewHolder fullScreenHolder = new FullScreenPlaceHolderViewHolder();
            	fullScreenHolder.setOCUConversation(ocuConversation);
            	fullScreenHolder.setDirect_to_user_id(directToUserId);
                convertView = fullScreenHolder.createCurrentView(this.context);
                convertView.setTag(fullScreenHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 29, received card: ocuConversation flag and target user id.
            case 29:
            	receiveCardHolder = messageInterceptor.getReceiveCardViewHolder();
            	receiveCardHolder.setOCUConversation(ocuConversation);
            	receiveCardHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveCardHolder.createCurrentView(this.context);
                convertView.setTag(receiveCardHolder);
                systemMessageHolder = null;
                sendUnknownHolder = null;
                receiveUnknownHolder = null;
            	sendCardHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 30, sent card: the same two creation settings.
            case 30:
            	sendCardHolder = messageInterceptor.getSendCardViewHolder();
            	sendCardHolder.setOCUConversation(ocuConversation);
            	sendCardHolder.setDirect_to_user_id(directToUserId);
                convertView = sendCardHolder.createCurrentView(this.context);
                convertView.setTag(sendCardHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
                sendUnknownHolder  = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Type 31, sent graph: ocuConversation flag and target user id.
            case 31:
                sendGraphHolder = messageInterceptor.getSendGraphViewHolder();
                sendGraphHolder.setOCUConversation(ocuConversation);
                sendGraphHolder.setDirect_to_user_id(directToUserId);
                convertView = sendGraphHolder.createCurrentView(this.context);
                convertView.setTag(sendGraphHolder);
                systemMessageHolder = null;
                receiveUnknownHolder  = null;
                receiveCardHolder = null;
                sendUnknownHolder  = null;
                sendCardHolder = null;
                receiveGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Type 32, received graph: the same two creation settings.
            case 32:
                receiveGraphHolder = messageInterceptor.getReceiveGraphViewHolder();
                receiveGraphHolder.setOCUConversation(ocuConversation);
                receiveGraphHolder.setDirect_to_user_id(directToUserId);
                convertView = receiveGraphHolder.createCurrentView(this.context);
                convertView.setTag(receiveGraphHolder);
                systemMessageHolder = null;
                sendUnknownHolder = null;
                receiveCardHolder = null;
                sendCardHolder = null;
                sendGraphHolder = null;
                receiveUnknownHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Covers any type outside 0 to 32: nothing is built, every holder stays null and
            // convertView remains null.
            default:
                systemMessageHolder = null;
            	receiveUnknownHolder  = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            }
        } else {
            // Recycled row: the list recycles views per type, as set up by getViewTypeCount, so
            // each case casts the tag stored at creation back to its holder class; a view of
            // another type would throw ClassCastException here. Creation-only settings such as
            // hideReplyView keep the values from when the view was built.
            switch (itemType) {
            // The system holder comes back from the tag; binding below repeats setNeedSenderName
            // and init for the new position.
            case 0:
                systemMessageHolder = (SystemMessageViewHolder) convertView.getTag();
                receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
            	articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	receiveNoFileHolder = null;
            	sendNoFileHolder = null;
            	break;
            // Cast back to the single-article holder built in type 1.
            case 1:
            	articleSingleHolder = (ArticleSingleViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 2:
            	articleMultiHolder = (ArticleMultiViewHolder)convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	articleSingleHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Received text holder from the tag; its hideReplyView and target user id are still
            // the values from when the view was created.
            case 3:
            	receiveTextHolder = (ReceiveTextViewHolder) convertView.getTag();
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	systemMessageHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
            	sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
            	receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 4:
            	sendTextHolder = (SendTextViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
            	sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Received voice holder from the tag; the engine is set again at bind, so it always
            // points at the shared player.
            case 5:
            	receiveVoiceHolder = (ReceiveVoiceViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 6:
            	sendVoiceHolder = (SendVoiceViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 7:
            	receiveImageHolder = (ReceiveImageViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 8:
            	sendImageHolder = (SendImageViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Received video holder; binding re-applies the event handler, preview flag and
            // counts.
            case 9:
            	receiveVideoHolder = (ReceiveVideoViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
            	sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 10:
            	sendVideoHolder = (SendVideoViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 11:
            	receiveShareLinkHolder = (ReceiveShareLinkViewHolder)convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 12:
            	sendShareLinkHolder = (SendShareLinkViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 13:
            	receiveFileHolder = (ReceiveFileViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 14:
            	sendFileHolder = (SendFileViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            case 15:
            	receivePluginHolder = (ReceivePluginViewHolder)convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 16:
            	sendPluginHolder = (SendPluginViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 17:
            	alonePluginHolder = (AlonePluginViewHolder)convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
            	break;
            case 18:
            	notificationHolder = (NotificationMessageViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 19:
            	revokedHolder = (RevokedMessageViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
            	receiveNoFileHolder = null;
            	sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // The placeholder tag is cast only to check its type; the holder is not used
            // afterwards, because no binding case covers this mode.
            case 20:
            	PlaceHolderViewHolder placeHolderTag = (PlaceHolderViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
            	receiveNoFileHolder = null;
            	sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                revokedHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Big placeholder: the same type check as type 20, with nothing bound later.
            case 21:
            	BigPlaceHolderViewHolder bigPlaceHolderTag = (BigPlaceHolderViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
            	receiveNoFileHolder = null;
            	sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                revokedHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 22:
            	receiveNoFileHolder = (ReceiveNoFileViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
            	sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 23:
            	sendNoFileHolder = (SendNoFileViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
            	receiveNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 24:
            	sendCombineForwardHolder = (SendCombineForwardViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Received combined forward, cast to CombineForwardViewHolder to match the local's
            // declared type.
            case 25:
            	receiveCombineForwardHolder = (CombineForwardViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 26:
            	receiveUnknownHolder = (ReceiveUnknownViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
            	sendGraphHolder = null;
            	notificationHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 27:
            	sendUnknownHolder = (SendUnknownViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                receiveCombineForwardHolder = null;
                sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            // Full-screen placeholder: type check only, with no later binding.
            case 28:
            	FullScreenPlaceHolderViewHolder fullScreenTag = (FullScreenPlaceHolderViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
            	receiveNoFileHolder = null;
            	sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                revokedHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 29:
            	receiveCardHolder = (ReceiveCardViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	sendCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 30:
            	sendCardHolder = (SendCardViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	receiveUnknownHolder = null;
            	sendUnknownHolder = null;
            	receiveGraphHolder = null;
            	sendGraphHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
            	articleSingleHolder = null;
            	articleMultiHolder = null;
            	receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            case 31:
            	sendGraphHolder = (SendGraphViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	receiveUnknownHolder = null;
                sendUnknownHolder = null;
                sendCardHolder = null;
            	receiveGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                receiveCombineForwardHolder = null;
                sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            case 32:
            	receiveGraphHolder = (ReceiveGraphViewHolder) convertView.getTag();
            	systemMessageHolder = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
            	sendGraphHolder = null;
                sendUnknownHolder = null;
            	receiveUnknownHolder = null;
            	notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
            	receiveCombineForwardHolder = null;
            	sendCombineForwardHolder = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
                break;
            // Types outside 0 to 32 leave every holder null and the recycled view untouched.
            default:
                systemMessageHolder = null;
            	receiveUnknownHolder  = null;
            	receiveCardHolder = null;
            	sendCardHolder = null;
                sendUnknownHolder  = null;
            	receiveGraphHolder = null;
                sendGraphHolder = null;
                notificationHolder = null;
                sendVoiceHolder = null;
                revokedHolder = null;
                receiveNoFileHolder = null;
                sendNoFileHolder = null;
                sendCombineForwardHolder  = null;
                receiveCombineForwardHolder  = null;
                articleSingleHolder = null;
                articleMultiHolder = null;
                receiveTextHolder = null;
                sendTextHolder = null;
                receiveVoiceHolder = null;
                receiveImageHolder = null;
                sendImageHolder = null;
                receiveVideoHolder = null;
                sendVideoHolder = null;
                receiveShareLinkHolder = null;
                sendShareLinkHolder = null;
                receiveFileHolder = null;
                sendFileHolder = null;
                receivePluginHolder = null;
                sendPluginHolder = null;
                alonePluginHolder = null;
            	break;
            }
        }
        
        // Re-reads this row's message; binding switches on its mode, which must lead to the holder
        // the type switch filled, since every other holder local is null at this point.
        ConversationMessage newdata = messages.get(position);
        // Each case passes the current settings, runs init or a bind method with the position and
        // the whole list, registers a selection callback and then sets the selection box. Modes
        // with no case, including the three placeholders, return the view as built.
        switch(newdata.getMessageMode()) {
            // SYSTEM reaches type 0, so the system holder is the one filled above.
            case SYSTEM:
                systemMessageHolder.setNeedSenderName(this.needSenderName);
                systemMessageHolder.init(context, position, messages);
                break;
            // Image and emoji share the received-image holder, matching their shared view type 7.
            case RECEIVE_EMOJI:
            case RECEIVE_IMAGE:
            {
                receiveImageHolder.setViewEventHandler(this.eventHandler);
                receiveImageHolder.setPreviewUI(this.previewUi);
                receiveImageHolder.setNeedSenderName(this.needSenderName);
                receiveImageHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveImageHolder.setGroupCreator(groupCreator);
                // init receives forwardFlag as it is, so a null stored by setForwardFlag reaches
                // the holder.
                receiveImageHolder.init(context, position, messages, forwardFlag);
                // Cast to the concrete class to reach setOnSelectedListener and setImgbtnView; an
                // interceptor holder of another class would throw ClassCastException here.
                ReceiveImageMessageViewHolder multimedia_holder = (ReceiveImageMessageViewHolder)receiveImageHolder;
                // A callback is registered on every bind and captures this call's position, which
                // Java allows because the parameter is never reassigned; a tick then runs
                // updateForward for that row.
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                // Passes the mode flag and this message's own forward flag; the two branches
                // differ only in that second argument.
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
                }
            }
                break;
            // Received video: set up like received image, with the same callback and box steps
            // after init.
            case RECEIVE_VIDEO:
            {
                receiveVideoHolder.setViewEventHandler(this.eventHandler);
                receiveVideoHolder.setPreviewUI(this.previewUi);
                receiveVideoHolder.setNeedSenderName(this.needSenderName);
                receiveVideoHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveVideoHolder.setGroupCreator(groupCreator);
                receiveVideoHolder.init(context, position, messages,forwardFlag);
                ReceiveVideoMessageViewHolder multimedia_holder = (ReceiveVideoMessageViewHolder)receiveVideoHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });

            	if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Received voice: the shared engine is attached before init, so the holder can use it
            // while binding.
            case RECEIVE_VOICE:
            {
                receiveVoiceHolder.setViewEventHandler(this.eventHandler);
                receiveVoiceHolder.setPreviewUI(this.previewUi);
                receiveVoiceHolder.setNeedSenderName(this.needSenderName);
                receiveVoiceHolder.setPlayVoiceEngine(this.playVoiceEngine);
                receiveVoiceHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveVoiceHolder.setGroupCreator(groupCreator);
                receiveVoiceHolder.init(context, position, messages, forwardFlag);
                VoiceFromViewHolder multimedia_holder = (VoiceFromViewHolder)receiveVoiceHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
                }
            }
                break;
            // Received file: the usual settings, then init, callback and box state.
            case RECEIVE_FILE:
            {
                receiveFileHolder.setViewEventHandler(this.eventHandler);
                receiveFileHolder.setPreviewUI(this.previewUi);
                receiveFileHolder.setNeedSenderName(this.needSenderName);
                receiveFileHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveFileHolder.setGroupCreator(groupCreator);
                receiveFileHolder.init(context, position, messages, forwardFlag);
                ReceiveFileMessageViewHolder multimedia_holder = (ReceiveFileMessageViewHolder)receiveFileHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{                	
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Received share link: same sequence as the other receive holders.
            case RECEIVE_SHARE_LINK:
            {
                receiveShareLinkHolder.setViewEventHandler(this.eventHandler);
                receiveShareLinkHolder.setPreviewUI(this.previewUi);
                receiveShareLinkHolder.setNeedSenderName(this.needSenderName);
                receiveShareLinkHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveShareLinkHolder.setGroupCreator(groupCreator);
                receiveShareLinkHolder.init(context, position, messages, forwardFlag);
                ReceiveShareLinkMessageViewHolder multimedia_holder = (ReceiveShareLinkMessageViewHolder)receiveShareLinkHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
            		multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Received no-file: same sequence, cast to ReceiveNoFileMessageViewHolder.
            case RECEIVE_NO_FILE:
            {
                receiveNoFileHolder.setViewEventHandler(this.eventHandler);
                receiveNoFileHolder.setPreviewUI(this.previewUi);
                receiveNoFileHolder.setNeedSenderName(this.needSenderName);
                receiveNoFileHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveNoFileHolder.setGroupCreator(groupCreator);
                receiveNoFileHolder.init(context, position, messages, forwardFlag);
                ReceiveNoFileMessageViewHolder multimedia_holder = (ReceiveNoFileMessageViewHolder)receiveNoFileHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                    multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                    multimedia_holder.setImgbtnView(forwardFlag, false);
                }
            }
                break;
            // Received card: gets no person count or group-creator setting, and its callback and
            // box are set through the declared type without a cast.
            case RECEIVE_CARD:
            {
            	
            	receiveCardHolder.setViewEventHandler(this.eventHandler);
            	receiveCardHolder.setPreviewUI(this.previewUi);
            	receiveCardHolder.setNeedSenderName(this.needSenderName);
            	receiveCardHolder.init(context, position, messages, forwardFlag);
            	receiveCardHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	
            	if(messages.get(position).isForward()){ 
            		receiveCardHolder.setImgbtnView(forwardFlag, true);
            	}else{
            		receiveCardHolder.setImgbtnView(forwardFlag, false);
            	}
            }
            	break;
            // Sent card: the avatar reload, when enabled, runs before init.
            case SEND_CARD:
            {
            	
            	sendCardHolder.setViewEventHandler(this.eventHandler);
            	sendCardHolder.setPreviewUI(this.previewUi);
            	sendCardHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendCardHolder.reLoadAvatarUrl();
            	}
            	sendCardHolder.init(context, position, messages, forwardFlag);
            	sendCardHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	
            	if(messages.get(position).isForward()){ 
            		sendCardHolder.setImgbtnView(forwardFlag, true);
            	}else{
            		sendCardHolder.setImgbtnView(forwardFlag, false);
            	}
            }
            	break;
            // Received graph: standard receive sequence with both counts set.
            case RECEIVE_GRAPH:
            {
                receiveGraphHolder.setViewEventHandler(this.eventHandler);
                receiveGraphHolder.setPreviewUI(this.previewUi);
                receiveGraphHolder.setNeedSenderName(this.needSenderName);
                receiveGraphHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveGraphHolder.setGroupCreator(groupCreator);
                receiveGraphHolder.init(context, position, messages,forwardFlag);
                ReceiveGraphMessageViewHolder multimedia_holder = (ReceiveGraphMessageViewHolder)receiveGraphHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });

                if(messages.get(position).isForward()){ 
                    multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                    multimedia_holder.setImgbtnView(forwardFlag, false);
                }
            }
                break;

            // Sent video: the avatar reload comes before the counts and init, as in the other
            // send-side cases.
            case SENDER_VIDEO:
            {
                sendVideoHolder.setViewEventHandler(this.eventHandler);
                sendVideoHolder.setPreviewUI(this.previewUi);
                sendVideoHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendVideoHolder.reLoadAvatarUrl();
            	}
                sendVideoHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendVideoHolder.setGroupCreator(groupCreator);
                sendVideoHolder.init(context, position, messages,forwardFlag);
                SendVideoMessageViewHolder multimedia_holder = (SendVideoMessageViewHolder)sendVideoHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });

                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
                }
                
            }
                break;
            // Sent image and emoji share one holder, matching view type 8.
            case SEND_EMOJI:
            case SENDER_IMAGE:
            {
                sendImageHolder.setViewEventHandler(this.eventHandler);
                sendImageHolder.setPreviewUI(this.previewUi);
                sendImageHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendImageHolder.reLoadAvatarUrl();
            	}
                sendImageHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendImageHolder.setGroupCreator(groupCreator);
                sendImageHolder.init(context, position, messages, forwardFlag);
                SendPictureViewHolder multimedia_holder = (SendPictureViewHolder)sendImageHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent voice: the engine is attached before the sender-name setting and init.
            case SENDER_VOICE:
            {
                sendVoiceHolder.setViewEventHandler(this.eventHandler);
                sendVoiceHolder.setPreviewUI(this.previewUi);
                sendVoiceHolder.setPlayVoiceEngine(this.playVoiceEngine);
                sendVoiceHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendVoiceHolder.reLoadAvatarUrl();
            	}
                sendVoiceHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendVoiceHolder.setGroupCreator(groupCreator);
                sendVoiceHolder.init(context, position, messages,forwardFlag);
                SendVoiceMessageViewHolder multimedia_holder = (SendVoiceMessageViewHolder)sendVoiceHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent file: cast to FileMessageViewHolder to reach the selection calls.
            case SENDER_FILE:
            {
                sendFileHolder.setViewEventHandler(this.eventHandler);
                sendFileHolder.setPreviewUI(this.previewUi);
                sendFileHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendFileHolder.reLoadAvatarUrl();
            	}
                sendFileHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendFileHolder.setGroupCreator(groupCreator);
                sendFileHolder.init(context, position, messages, forwardFlag);
                FileMessageViewHolder multimedia_holder = (FileMessageViewHolder)sendFileHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent no-file: same send-side order of avatar reload, counts, init, callback and box.
            case SENDER_NO_FILE:
            {
                sendNoFileHolder.setViewEventHandler(this.eventHandler);
                sendNoFileHolder.setPreviewUI(this.previewUi);
                sendNoFileHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendNoFileHolder.reLoadAvatarUrl();
            	}
                sendNoFileHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendNoFileHolder.setGroupCreator(groupCreator);
                sendNoFileHolder.init(context, position, messages, forwardFlag);
                SendNoFileMessageViewHolder multimedia_holder = (SendNoFileMessageViewHolder)sendNoFileHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent share link: same send-side sequence.
            case SENDER_SHARE_LINK:
            {
                sendShareLinkHolder.setViewEventHandler(this.eventHandler);
                sendShareLinkHolder.setPreviewUI(this.previewUi);
                sendShareLinkHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendShareLinkHolder.reLoadAvatarUrl();
            	}
                sendShareLinkHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendShareLinkHolder.setGroupCreator(groupCreator);
                sendShareLinkHolder.init(context, position, messages, forwardFlag);
                SendShareLinkMessageViewHolder multimedia_holder = (SendShareLinkMessageViewHolder)sendShareLinkHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent graph: cast to ChatGraphViewHolder for the selection calls.
            case SENDER_GRAPH:
            {
                sendGraphHolder.setViewEventHandler(this.eventHandler);
                sendGraphHolder.setPreviewUI(this.previewUi);
                sendGraphHolder.setNeedSenderName(this.needSenderName);
                if (this.reloadAvatar) {
                    sendGraphHolder.reLoadAvatarUrl();
                }
                sendGraphHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendGraphHolder.setGroupCreator(groupCreator);
                sendGraphHolder.init(context, position, messages,forwardFlag);
                ChatGraphViewHolder multimedia_holder = (ChatGraphViewHolder) sendGraphHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });

                if(messages.get(position).isForward()){
                    multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                    multimedia_holder.setImgbtnView(forwardFlag, false);
                }

            }
                break;
            // Revoked: init runs before setPreviewUI here, and no callback is registered, so this
            // row never calls updateForward.
            case REVOKED:
            	revokedHolder.init(this.context, position, messages);
            	revokedHolder.setPreviewUI(this.previewUi);
            	break;
            // Notification: init takes chatType, the only use of that field.
            case NOTIFICATION:
            	notificationHolder.setViewEventHandler(this.eventHandler);
            	notificationHolder.setPreviewUI(this.previewUi);
            	notificationHolder.init(this.context, chatType, position, messages);
            	break;
            // Received text: standard receive sequence, cast to FromMessageViewHolder.
            case RECEIVE_TEXT:
            {
                receiveTextHolder.setViewEventHandler(this.eventHandler);
                receiveTextHolder.setPreviewUI(this.previewUi);
                receiveTextHolder.setNeedSenderName(this.needSenderName);
                receiveTextHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveTextHolder.setGroupCreator(groupCreator);
                receiveTextHolder.init(context, position, messages,forwardFlag);
                FromMessageViewHolder multimedia_holder = (FromMessageViewHolder)receiveTextHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
              
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Sent text: avatar reload when enabled, then the standard send-side steps.
            case SENDER_TEXT:
            {
                sendTextHolder.setViewEventHandler(this.eventHandler);
                sendTextHolder.setPreviewUI(this.previewUi);
                sendTextHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendTextHolder.reLoadAvatarUrl();
            	}
                sendTextHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendTextHolder.setGroupCreator(groupCreator);
                sendTextHolder.init(context, position, messages, forwardFlag);
                SendMessageViewHolder multimedia_holder = (SendMessageViewHolder)sendTextHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
                break;
            // Single article: the three-argument init and no callback, so this row never calls
            // updateForward.
            case ARTICLE_SINGLE:
            	articleSingleHolder.setViewEventHandler(this.eventHandler);
            	articleSingleHolder.setPreviewUI(this.previewUi);
            	articleSingleHolder.init(context, position, messages);
            	break;
            // Multi article: bound like the single article, without a forward flag or callback.
            case ARTICLE_MULTI:
            	articleMultiHolder.setViewEventHandler(this.eventHandler);
            	articleMultiHolder.setPreviewUI(this.previewUi);
            	articleMultiHolder.init(context, position, messages);
            	break;
            // Standalone plugin: full selectable sequence with both counts.
            case ALONE_PLUGIN:
            {
            	alonePluginHolder.setViewEventHandler(this.eventHandler);
            	alonePluginHolder.setPreviewUI(this.previewUi);
            	alonePluginHolder.setNeedSenderName(this.needSenderName);
            	alonePluginHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
            	alonePluginHolder.setGroupCreator(groupCreator);
                alonePluginHolder.init(context, position, messages, forwardFlag);
                AlonePluginMessageViewHolder multimedia_holder = (AlonePluginMessageViewHolder)alonePluginHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });

                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
                }else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
                }
            }
            	break;
            // Received plugin: standard receive sequence.
            case RECEIVE_PLUGIN:
            {
            	receivePluginHolder.setViewEventHandler(eventHandler);
            	receivePluginHolder.setPreviewUI(previewUi);
            	receivePluginHolder.setNeedSenderName(this.needSenderName);
            	receivePluginHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
            	receivePluginHolder.setGroupCreator(groupCreator);
                receivePluginHolder.init(context, position, messages, forwardFlag);
                PluginFromMessageViewHolder multimedia_holder = (PluginFromMessageViewHolder)receivePluginHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
            	break;
            // Sent plugin: avatar reload when enabled, then the standard steps.
            case SENDER_PLUGIN:
            {
            	sendPluginHolder.setViewEventHandler(eventHandler);
            	sendPluginHolder.setPreviewUI(previewUi);
            	sendPluginHolder.setNeedSenderName(this.needSenderName);
            	if (this.reloadAvatar) {
            		sendPluginHolder.reLoadAvatarUrl();
            	}
            	sendPluginHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
            	sendPluginHolder.setGroupCreator(groupCreator);
                sendPluginHolder.init(context, position, messages, forwardFlag);
                ChatToPluginViewHolder multimedia_holder = (ChatToPluginViewHolder)sendPluginHolder;
                multimedia_holder.setOnSelectedListener(new OnSelectedListener(){
                    @Override
                    public void onSelected(Boolean isSelected) {
                        updateForward(position, isSelected);
                    }
                });
                if(messages.get(position).isForward()){ 
                	multimedia_holder.setImgbtnView(forwardFlag, true);
            	}else{
                	multimedia_holder.setImgbtnView(forwardFlag, false);
            	}
            }
            	break;
            // Received combined forward: bindView replaces init and the box state comes straight
            // from this row's message.
            case RECEIVE_COMBINE_FORWARD:
            {
            	receiveCombineForwardHolder.setViewEventHandler(eventHandler);
            	receiveCombineForwardHolder.setPreviewUI(previewUi);
            	receiveCombineForwardHolder.setNeedSenderName(this.needSenderName);
            	receiveCombineForwardHolder.setGroupCreator(groupCreator);
            	receiveCombineForwardHolder.bindView(context, position, messages, forwardFlag);
            	receiveCombineForwardHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	receiveCombineForwardHolder.setImgbtnView(forwardFlag, data.isForward());
            }
            	break;
            // Sent combined forward: bindMessage replaces init, after an optional avatar reload.
            case SEND_COMBINE_FORWARD:
            {
            	sendCombineForwardHolder.setViewEventHandler(eventHandler);
            	sendCombineForwardHolder.setPreviewUI(previewUi);
            	sendCombineForwardHolder.setNeedSenderName(this.needSenderName);
                if (this.reloadAvatar) {
                    sendCombineForwardHolder.reLoadAvatarUrl();
                }
            	sendCombineForwardHolder.setGroupCreator(groupCreator);
            	sendCombineForwardHolder.bindMessage(context, position, messages, forwardFlag);
            	sendCombineForwardHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	sendCombineForwardHolder.setImgbtnView(forwardFlag, data.isForward());
            }
            	break;
            // Received unknown kind: init, callback, then box state from this row's message.
            case RECEIVE_UNKNOW:
            {
            	receiveUnknownHolder.setViewEventHandler(eventHandler);
            	receiveUnknownHolder.setPreviewUI(previewUi);
            	receiveUnknownHolder.setNeedSenderName(this.needSenderName);
                receiveUnknownHolder.init(context, position, messages, forwardFlag);
            	receiveUnknownHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	receiveUnknownHolder.setImgbtnView(forwardFlag, data.isForward());
            	
            }
            	break;
            // Sent unknown kind: optional avatar reload, then the same steps as the receive side.
            case SENDER_UNKNOW:
            {
            	sendUnknownHolder.setViewEventHandler(eventHandler);
            	sendUnknownHolder.setPreviewUI(previewUi);
            	sendUnknownHolder.setNeedSenderName(this.needSenderName);
                if (this.reloadAvatar) {
                    sendUnknownHolder.reLoadAvatarUrl();
                }
            	sendUnknownHolder.init(context, position, messages, forwardFlag);
            	sendUnknownHolder.setOnSelectedListener(new OnSelectedListener(){
            		@Override
            		public void onSelected(Boolean isSelected) {
            			updateForward(position, isSelected);
            		}
            	});
            	sendUnknownHolder.setImgbtnView(forwardFlag, data.isForward());
            }
            	break;
            // Placeholders and any mode without its own case are left as built.
            default:
            	break;
        }
        // Null only when the creation switch's default case ran; otherwise this is the built or
        // recycled view.
        return convertView;
    }

}
