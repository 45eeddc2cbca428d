/*
 * Shows a list of saved messages (CollectionObject rows) with one row layout for each message
 * type, and lets the user resend a saved item into a chosen conversation. getItemViewType and
 * getView follow the same type-to-layout mapping. When no tagged view can be reused, getView
 * inflates a layout and caches a ViewHolder; it then fills the sender avatar, name and time before
 * binding the widgets for that type. Once setConversation has supplied a target, each forward icon
 * goes through confirmAndSend to sendCollection, which builds a message, stores it locally and
 * hands it to MessageSender; SendResultListener then reports the outcome. Voice rows delegate
 * playback to a VoicePlayerImpl that holds a back reference to this adapter, and setKeyword turns
 * on highlighting of sender names and text titles.
 */
package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
    /**
     * Search term for highlighting. A null or empty value turns highlighting off in sender names
     * and plain text titles. getView reads it only while binding, so a new value shows only when
     * rows are bound again.
     */
    private String keyword;
    /**
     * The caller's list, assigned without copying and read by position on every call, so changes
     * the caller makes appear the next time rows are bound.
     */
    private List<CollectionObject> collections = null;
    /**
     * Playback engine for voice rows; getView compares the position it reports with each row's
     * position to decide which row animates.
     */
    private PlayVoiceEngine voicePlayer = null;
    /**
     * Holds the most recent placeholder returned by getEmptyView and is replaced on every failed
     * row.
     */
    private View emptyView;
    /**
     * Used for inflating layouts, resources, toasts, dialogs and broadcasts; SendResultListener
     * also finishes it when it is an Activity.
     */
    Context context;
    private final ImageLoader imageLoader;
    /**
     * Target of sendCollection. While it is null, getView hides every forward icon and
     * confirmAndSend returns without showing a dialog.
     */
    private Conversation conversation;
    /**
     * Holder for the row currently being bound. It is reassigned at the start of each getView
     * call, so it is valid only within that call; the click listeners capture the row's
     * CollectionObject rather than this field.
     */
    private ViewHolder viewHolder;

    /**
     * Receives the outcome of the MessageSender calls made by sendCollection. Both success
     * callbacks show a completion toast, send a broadcast limited to the app signature permission,
     * call enterFullScreen and finish the host when it is an Activity. The failure callback only
     * shows the error text.
     */
    static class SendResultListener implements MessageSender.SendMessageCallback {
        Context context;
        Conversation conversation;

        /**
         * Keeps the context and conversation as they were when sendCollection created the
         * listener; a later setConversation does not change them.
         */
        SendResultListener(Context context, Conversation conversation) {
            this.context = context;
            this.conversation = conversation;
        }

        /**
         * Called when sending created a new conversation. The broadcast carries the force flag set
         * to true and the new conversation under "updatedConversation". Passing the permission to
         * sendBroadcast means only receivers that hold it get the intent.
         */
        @Override
        public void onNewConversationSuccess(Conversation newConversation) {
            KitCommonUtils.showToastResIdShort(context,
                    R.string.mx_message_create_complete_toast_text);

            Intent intent = new Intent(
                    "com.welbefen.action.create.conversation.message.refresh");
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            intent.putExtra("updatedConversation", newConversation);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            // enterFullScreen runs before finish. With a non-Activity context nothing is closed,
            // and only the toast and broadcast happen.
            AppSessionState.getInstance().enterFullScreen();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        /**
         * Shows the error message as a toast; no broadcast is sent and the host stays open.
         */
        @Override
        public void onMessageSendFail(MXError error) {
            KitCommonUtils.showToastCharSequence(context, error.getMessage());
        }

        /**
         * Called for a message sent into an existing conversation. Unlike the new-conversation
         * case, the refresh broadcast uses a different action and carries no extras.
         */
        @Override
        public void onMessageReplySuccess(Conversation newConversation,
                                          ConversationMessage responseMessage) {
            KitCommonUtils.showToastResIdShort(context,
                    R.string.mx_message_create_complete_toast_text);

            Intent intent = new Intent("com.welbefen.action.message.refresh");
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            AppSessionState.getInstance().enterFullScreen();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

    }

    /**
     * collections must be non-null, because getCount and getItem read it directly. The voice
     * player is always a VoicePlayerImpl, which is what the casts in setHandler rely on.
     */
    public CollectionAdapter(Context context, List<CollectionObject> collections) {
        this.context = context;
        this.collections = collections;
        this.voicePlayer = new VoicePlayerImpl();
        ((VoicePlayerImpl) this.voicePlayer).setAdapter(this);
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Opens the contact detail page for the item's sender, and does nothing unless a current user
     * with a current identity exists. A cached person whose role code is 3 opens the public
     * contact detail. Any other role, or a sender missing from CacheEngine, opens the default
     * detail page.
     */
    private void showSenderProfile(CollectionObject collection) {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null)
            return;
        CachePerson person = CacheEngine.getInstance(context).getPersonById(
                collection.getSender_id());
        if (person != null) {
            if (person.getRole_code() == 3) {
                KitCommonUtils.openPublicContactDetail(context, collection.getSender_id());
                return;
            }
            KitCommonUtils.openContactDetailDefault(context, collection.getSender_id());
            return;
        }
        KitCommonUtils.openContactDetailDefault(context, collection.getSender_id());
    }

    /**
     * Clears the conversation's draft when the outgoing body equals the draft exactly. It then
     * sets update_at to the current milliseconds as decimal text, stores the change with
     * updateDraft and calls enterFullScreen. A null conversation, an empty draft or different text
     * leaves everything unchanged; for example, draft "ok" with body "ok " is kept.
     */
    private void checkSendDraftMessage(ConversationMessage m) {
        if (conversation == null) {
            return;
        }
        String draftText = conversation.getDraftText();
        if (!TextUtils.isEmpty(draftText)) {
            if (draftText.equals(m.getBody_text())) {
                conversation.setDraftText("");
                // Logging only; the formatted time is not stored anywhere.
                MXLog.log("mxdebug", "[ConversationActivity][checkSendDraftMessage](update_at) c time {} ",
                        DateUtils.formatShortDate(context,
                                System.currentTimeMillis()));
                conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                ChatDatabase.getInstance(context).updateDraft(conversation);
                AppSessionState.getInstance().enterFullScreen();
            }
        }
    }

    /**
     * A new View is created for every failed row and is always set to GONE, so failed rows
     * take no space.
     */
    private View getEmptyView(Context c) {
        emptyView = new View(c);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Turns a saved item into a new outgoing message of the matching kind and sends it to the
     * current conversation, which must be non-null (confirmAndSend checks this). Most branches
     * save the message locally with saveAndAddMessage before sending; the forward branch uses
     * saveSentMessage instead. The types voice_file and interact_message match no branch, so they
     * send nothing.
     */
    private void sendCollection(CollectionObject collection) {
        String msgType = collection.getMessage_type();
        // A new listener is created for each send and captures the context and conversation as
        // they are at this moment.
        SendResultListener mInternalSendMessageCall = new SendResultListener(context, conversation);

        // Text and notice items both become a plain text message built from the title, so a notice
        // is resent as ordinary text.
        if ("text_message".equals(msgType)
                || "notice_message".equals(msgType)) {
            ConversationMessage m = ChatMessageHelper.
                    createTextMessage(context, conversation, collection.getTitle());
            // Runs before the message is saved, so a draft that holds this same text is cleared
            // instead of remaining beside the sent copy.
            checkSendDraftMessage(m);

            ChatMessageHelper.saveAndAddMessage(
                    context,
                    conversation.getCurrent_user_id(),
                    m,
                    conversation);

            MessageSender.getInstance()
                    .sendTextMessage(context, conversation, m,
                            mInternalSendMessageCall);
        } else if ("file".equals(msgType)
                || "image".equals(msgType)
                || "video".equals(msgType)) {

            // File, image and video messages are built field by field. They carry the saved item's
            // URLs and file id rather than any local content.
            ConversationMessage m = new ConversationMessage();
            m.setMessage_type(msgType);

            // A draft conversation whose id is still -999 is inserted into the database first. Its
            // id is then replaced by the value insertConversation returns, so the save and send
            // below see the new id.
            if (conversation.isDraft() && conversation.getId() == -999) {
                int conversationId = ChatDatabase
                        .getInstance(context).insertConversation(conversation);
                conversation.setId(conversationId);
                AppSessionState.getInstance().enterFullScreen();

            }
            // The conversation id and current user come from the conversation, and the current
            // user is also recorded as sender.
            m.setConversation_id(conversation.getConversation_id());
            m.setCurrent_user_id(conversation.getCurrent_user_id());
            m.setSender_id(conversation.getCurrent_user_id());

            // The local id is "a_" followed by a 15-character random key. created_at is the
            // current time in milliseconds, and the send state is set to 1.
            m.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
            m.setCreated_at(String.valueOf(System.currentTimeMillis()));
            m.setMessageSendState(1);
            // The message id is taken from this object's hashCode, so it is only as unique as that
            // hash.
            m.setMessage_id(m.hashCode());

            m.setDownload_url(collection.getDownload_url());
            m.setOwa_url(collection.getOwa_url());
            m.setThumbnail_url(collection.getThumbnail_url());
            m.setOpen_preview_url(collection.getOpen_preview_url());
            // References the saved file by id. For example, file id 42 gives "uploaded_file:42".
            m.setLocalAttach_json(String.format("uploaded_file:%d",
                    collection.getFile_id()));

            ChatMessageHelper.saveAndAddMessage(
                    context,
                    m.getCurrent_user_id(),
                    m,
                    conversation);

            MessageSender.getInstance()
                    .sendAttachment(context, conversation, m,
                            mInternalSendMessageCall);

        } else if ("plugin_message".equals(msgType)) {
            // Plugin titles are stored as HTML. Html.fromHtml removes the markup and decodes
            // entities, and String.valueOf keeps only the resulting text, which becomes the plugin
            // message text.
            String text_content = String.valueOf(Html.fromHtml(collection.getTitle()));
            ConversationMessage m = ChatMessageHelper.
                    createPluginMessage(context, conversation, text_content);
            checkSendDraftMessage(m);

            ChatMessageHelper.saveAndAddMessage(
                    context,
                    conversation.getCurrent_user_id(),
                    m,
                    conversation);
            MessageSender.getInstance()
                    .sendTextMessage(context, conversation, m,
                            mInternalSendMessageCall);
        } else if ("forward_message".equals(msgType)) {
            // The title holds the whole forwarded bundle. It is parsed here only to collect the
            // inner message ids and to see whether any inner message is a graph message.
            String forward_origin_body_text = collection.getTitle();
            //List ConversationMessage.
            MessageParser parser = new MessageParser();
            MessageForwardContents mfc = new MessageForwardContents();
            parser.parseForwardContents(mfc, forward_origin_body_text);
            List<ConversationMessage> messages = mfc.getBodyText();
            boolean bIncludeGraphMessage = false;
            // Receives the id of each non-null inner message. The ids are joined by
            // ListLogFormatter.listToString and passed to sendForwardMessage in both paths below.
            List<String> mergeMessageIds = new ArrayList<String>();
            for (ConversationMessage msg : messages) {
                if (msg == null) {
                    continue;
                }

                mergeMessageIds.add(String.valueOf(msg.getMessage_id()));

                // A single graph entry is enough to take the asynchronous path.
                if ("graph_message".equals(msg.getMessage_type())) {
                    bIncludeGraphMessage = true;
                }
            }
            // Built from the raw title before branching, so both paths save and send the same
            // message object.
            ConversationMessage m = ChatMessageHelper.
                    createForwardMessage(context, conversation, forward_origin_body_text);

            if (bIncludeGraphMessage) {   // if graph message,forward every message by check auth asynchronously
                final ConversationMessage forwardMessage = m;
                // Raw cast to the same parsed list, including any null entries the loop above
                // skipped; CloudFileGraphCheck receives all of them.
                List<ConversationMessage> needCheckAuthMsgs = (List) messages;
                ConversationSelecterActivity.CloudFileGraphCheck source = new ConversationSelecterActivity.CloudFileGraphCheck(context, conversation, needCheckAuthMsgs);
                // The check runs on the io scheduler and delivers its result on the main thread,
                // where the message is saved and sent. onSuccess sends whatever Boolean it
                // receives. On error nothing is saved or sent and no message is shown.
                io.reactivex.Single.create(source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Boolean>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean hasValidAuth) {
                                ChatMessageHelper.saveSentMessage(
                                        context,
                                        conversation,
                                        forwardMessage);
                                MessageSender.getInstance().sendForwardMessage(context, conversation,
                                        forwardMessage, ListLogFormatter.listToString(mergeMessageIds),
                                        mInternalSendMessageCall);
                            }


                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } else {
                ChatMessageHelper.saveSentMessage(
                        context,
                        conversation,
                        m);
                MessageSender.getInstance().sendForwardMessage(context, conversation, m, ListLogFormatter.listToString(mergeMessageIds), mInternalSendMessageCall);
            }
        } else if ("graph_message".equals(msgType)) {
            // A graph item without graph data returns here, so nothing is saved or sent.
            final List<String> graphIds = new ArrayList<>();
            if (collection.getGraph() == null) {
                return;
            }
            // Only the graph's source id is passed on, as a one-element list.
            String fileGraphId = collection.getGraph().getSource_id();
            graphIds.add(fileGraphId);
            ConversationSelecterActivity.GraphMessageSource source = new ConversationSelecterActivity.GraphMessageSource(context, conversation, graphIds, false);
            // subscribeOn moves the source's work to the io scheduler, and observeOn delivers the
            // callbacks on the main thread. With RxJava, the position of subscribeOn in the chain
            // does not change this, so both UI work and saving happen on the main thread.
            io.reactivex.Single.create(source)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.SingleObserver<List<MXGraphMessageParam>>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        // Only the first parameter in the result is used. A null list, a null
                        // first entry or a null message returns without saving or sending.
                        // Otherwise the message is saved and then sent as a share message.
                        @Override
                        public void onSuccess(List<MXGraphMessageParam> graphParams) {
                            if (graphParams == null)
                                return;
                            MXGraphMessageParam mxGraphMessageParam = graphParams.get(0);
                            if (mxGraphMessageParam == null)
                                return;
                            ConversationMessage m = mxGraphMessageParam.getGraphMessage();
                            if (m == null)
                                return;
                            ChatMessageHelper.saveAndAddMessage(
                                    context,
                                    conversation.getCurrent_user_id(),
                                    m,
                                    conversation);
                            MessageSender.getInstance()
                                    .sendShareMessage(context, conversation, m,
                                            mInternalSendMessageCall);
                        }

                        // Shows the exception message as a toast; nothing is saved or sent.
                        @Override
                        public void onError(Throwable e) {
                            String msg = e.getMessage();

                            KitCommonUtils.showToastCharSequence(context, msg);
                        }
                    });
        } else if ("link".equals(msgType)) {
            // A link item is resent as a share_link message. An empty thumbnail is replaced by a
            // fixed relative image path carrying the app version name as the vc query value, and
            // the description repeats the URL.
            ShareLink sl = new ShareLink();
            sl.setTitle(collection.getTitle());
            String thumbUrl = collection.getThumbnail_url();
            sl.setThumbnail((TextUtils.isEmpty(thumbUrl)) ? "/images/update.png?vc="
                    + MXKit.getInstance().getAppVersionName() : thumbUrl);
            sl.setUrl(collection.getUrl());
            sl.setAppUrl(collection.getApp_url());
            sl.setDesc(collection.getUrl());
            ConversationMessage m = new ConversationMessage();
            m.setShareLink(sl);
            // convertShareGraphJson runs after the share link is attached. The type is then set to
            // share_link, the same type the thread branch below uses.
            m.convertShareGraphJson();
            m.setMessage_type("share_link");
            ChatMessageHelper.saveAndAddMessage(
                    context,
                    conversation.getCurrent_user_id(),
                    m,
                    conversation);
            MessageSender.getInstance()
                    .sendShareMessage(context, conversation, m,
                            mInternalSendMessageCall);
        } else if ("thread".equals(msgType)) {
            // Built the same way as a link, except that the description is a resource string
            // formatted with the circle tab label rather than the URL.
            ShareLink sl = new ShareLink();
            sl.setTitle(collection.getTitle());
            String thumbUrl = collection.getThumbnail_url();
            sl.setThumbnail((TextUtils.isEmpty(thumbUrl)) ? "/images/update.png?vc="
                    + MXKit.getInstance().getAppVersionName() : thumbUrl);
            sl.setUrl(collection.getUrl());
            sl.setAppUrl(collection.getApp_url());
            String msg_circle_tab=context.getString(R.string.mx_circle_tab);
            String msg_conversation_file_pick_download_origin=context.getString(R.string.mx_conversation_file_pick_download_origin,msg_circle_tab);
            sl.setDesc(msg_conversation_file_pick_download_origin);
            ConversationMessage m = new ConversationMessage();
            m.setShareLink(sl);
            m.convertShareGraphJson();
            m.setMessage_type("share_link");
            ChatMessageHelper.saveAndAddMessage(
                    context,
                    conversation.getCurrent_user_id(),
                    m,
                    conversation);
            MessageSender.getInstance()
                    .sendShareMessage(context, conversation, m,
                            mInternalSendMessageCall);
        }
    }

    /**
     * Returns {width, height} scaled so the longer side equals standSize while keeping the aspect
     * ratio, with results truncated to int. For example, 400x200 with standSize 200 gives scale
     * 0.5 and 200x100, and 300x600 with 150 gives scale 0.25 and 75x150. A square bitmap takes the
     * width branch.
     */
    private int[] scaleBitmapSize(Bitmap bitmap, int standSize) {
        int vw = 0;
        int vh = 0;
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        float scale = 0.0F;
        if (orgWidth >= orgHeight) {
            scale = (float) standSize / (float) orgWidth;
        } else {
            scale = (float) standSize / (float) orgHeight;
        }
        vw = (int) (orgWidth * scale);
        vh = (int) (orgHeight * scale);
        int[] retsize = {vw, vh};
        return retsize;
    }

    /**
     * Asks for confirmation before sending to the current conversation, and returns without a
     * dialog when that conversation is null. The dialog has no title; only the yes button runs the
     * lambda, and the cancel listener is null. On yes, it checks again for a current user with an
     * identity and only then calls sendCollection.
     */
    private void confirmAndSend(final CollectionObject collection) {
        if (conversation == null) {
            return;
        }
        KitCommonUtils.showTextButtonsDialog(context, null,
                context.getString(R.string.mx_send_current_chat_tip),
                context.getString(R.string.mx_common_yes),
                context.getString(R.string.mx_cancel),
                (dialog, which) -> {
                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null)
                        return;
                    int current_identity_id = currentUser.getCurrentIdentity().getId();
                    sendCollection(collection);

                }, null, true);
    }

    /**
     * Takes effect the next time rows are bound; see the keyword field.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Setting null hides the forward icons on the next bind and stops confirmAndSend; a non-null
     * value shows the icons again.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Passes the handler on to the player; the cast depends on the constructor always creating a
     * VoicePlayerImpl.
     */
    public void setHandler(Handler handler) {
        ((VoicePlayerImpl) this.voicePlayer).setHandler(handler);
    }

    /**
     * Passes the flag to the player. getView reads isPlaying() on the next bind to choose between
     * the animated and the still voice icon.
     */
    public void setPlaying(boolean playing) {
        voicePlayer.setPlaying(playing);;
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    /**
     * The row position serves as the id, so an id refers to a slot in the list rather than to a
     * particular saved item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than every value getItemViewType returns (0..12 here). The list view
        // indexes its recycle bins by type, so a larger type would break recycling.
        return 13;
    }

    /**
     * For example, a safe-box text item gives 11, a plain text item gives 0, and a notice gives
     * 12. Every plugin_message gives 7 whatever its "key", although getView inflates a different
     * layout for each key.
     */
    @Override
    public int getItemViewType(int position) {
        // Any unknown type falls through to 0 and shares recycled views with text_message, even
        // though they inflate different layouts.
        String message_type = collections.get(position).getMessage_type();
        if ("text_message".equals(message_type))
            return collections.get(position).isSafe_deposit_box() ? 11 : 0;
        if ("file".equals(message_type))
            return 1;
        if ("image".equals(message_type))
            return 2;
        if ("video".equals(message_type))
            return 3;
        if ("voice_file".equals(message_type))
            return 4;
        if ("link".equals(message_type))
            return 5;
        if ("thread".equals(message_type))
            return 6;
        if ("plugin_message".equals(message_type))
            return 7;
        if ("interact_message".equals(message_type))
            return 8;
        if ("forward_message".equals(message_type))
            return 9;
        if ("graph_message".equals(message_type))
            return 10;
        if ("notice_message".equals(message_type))
            return 12;
        return 0;
    }

    /**
     * Binding runs in three stages: build or reuse the holder, fill the shared header (avatar,
     * name, time, forward icon), then fill the body for the message type. Both the chosen layout
     * and the holder fields depend on the message type and isSafe_deposit_box().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception or OutOfMemoryError while binding, including a non-numeric created_at, a
        // plugin title without "key", or bad JSON, turns the row into a hidden placeholder view
        // instead of crashing the list.
        try {
            final CollectionObject collection = collections.get(position);
            String message_type = collection.getMessage_type();
            final int message_id = collection.getMessage_id();
            // A reused view without a tag, such as the hidden placeholder from getEmptyView, also
            // leads to fresh inflation here. Inflating with a null parent means the layout root's
            // own layout parameters are not resolved against the list.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                if ("text_message".equals(message_type)) {
                    // Safe-box text rows use safeBoxText for titles containing links, and plain
                    // rows use linkText for them; both have long-click turned off. textMessage is
                    // looked up in both layouts for the other titles.
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_text, null);
                        viewHolder.safeBoxText = (SpannableTextView) convertView
                                .findViewById(R.id.collection_message_link_text);
                        viewHolder.safeBoxText.forbidLongClick();
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_text, null);
                        viewHolder.linkText = (SpannableTextView) convertView
                                .findViewById(R.id.link_collection_msg);
                        viewHolder.linkText.forbidLongClick();
                    }
                    viewHolder.textMessage = (TextView) convertView
                            .findViewById(R.id.collection_message);
                } else if ("file".equals(message_type)) {
                    // Safe-box file layouts also provide bottomLayout. Both variants provide the
                    // thumbnail, name and size fields that the file binding fills.
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_file, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView
                                .findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_file, null);
                    }
                    viewHolder.fileThumb = (ImageView) convertView
                            .findViewById(R.id.file_thumb);
                    viewHolder.fileName = (TextView) convertView
                            .findViewById(R.id.file_name);
                    viewHolder.fileSize = (TextView) convertView
                            .findViewById(R.id.file_size);
                } else if ("image".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_image, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_image, null);
                    }
                    // Both image layouts provide imageContent. The binding shows or hides it
                    // depending on whether a thumbnail exists.
                    viewHolder.imageContent = (ImageView) convertView
                            .findViewById(R.id.image_content);
                } else if ("video".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_video, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_video, null);
                    }
                    // Video rows need two views: the cover image and a mask drawn over it, which
                    // the binding toggles.
                    viewHolder.videoCover = (ImageView) convertView
                            .findViewById(R.id.video_cover);
                    viewHolder.videoMask = (ImageView) convertView
                            .findViewById(R.id.video_mask);
                } else if ("voice_file".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_voice, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_voice, null);
                    }
                    // The voice icon and its animation are drawn as the left compound drawable of
                    // this TextView, not in a separate ImageView.
                    viewHolder.voicePlayAnim = (TextView) convertView
                            .findViewById(R.id.message_voice_play_anim_tv);
                    viewHolder.voiceDuration = (TextView) convertView
                            .findViewById(R.id.message_voice_duration);
                } else if ("link".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_link, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_link, null);
                    }

                    // Link rows have two headers. linkHeader is used when the sender is found in
                    // the person cache, and linkWebHeader with its own time field otherwise; the
                    // binding switches between them.
                    viewHolder.linkHeader = (LinearLayout) convertView
                            .findViewById(R.id.link_message_header);
                    viewHolder.linkWebHeader = (LinearLayout) convertView
                            .findViewById(R.id.link_message_web_header);
                    viewHolder.webLinkTime = (TextView) convertView
                            .findViewById(R.id.message_web_link_time);
                    viewHolder.linkTitle = (TextView) convertView
                            .findViewById(R.id.link_title);
                    viewHolder.linkThumbLayout = (RelativeLayout) convertView
                            .findViewById(R.id.link_thumb_layout);
                    viewHolder.linkThumb = (ImageView) convertView
                            .findViewById(R.id.link_thumb);
                } else if ("thread".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_thread, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_thread, null);
                    }

                    viewHolder.threadThumbLayout = (RelativeLayout) convertView
                            .findViewById(R.id.thread_thumb_layout);
                    viewHolder.threadThumb = (ImageView) convertView
                            .findViewById(R.id.thread_thumb);
                    viewHolder.threadTitle = (TextView) convertView
                            .findViewById(R.id.thread_title);
                } else if ("plugin_message".equals(message_type)) {//插件样式
                    // For plugins, the layout is chosen by the "key" field of the JSON decoded
                    // from the HTML title. The binding stage parses the title again to read the
                    // same key.
                    String text_content = String.valueOf(Html.fromHtml(collection.getTitle()));
                    String key = (String) JSON.parseObject(text_content).get("key");
                    //地址
                    if (key.equals("mx_location")) {
                        // A location plugin uses a map layout with a click area and two text
                        // lines: a title and a smaller subtitle.
                        if (collection.isSafe_deposit_box()) {//保险箱样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_safe_box_list_item_map, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);

                        } else {//轻应用样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_collections_list_item_map, null);

                        }
                        viewHolder.mapLayout = (LinearLayout) convertView.findViewById(R.id.message_map_layout);
                        viewHolder.mapTitle = (MXVariableTextView) convertView.findViewById(R.id.message_map_title);
                        viewHolder.mapSmallTitle = (MXVariableTextView) convertView.findViewById(R.id.message_map_small_title);
                    }
                    //协作分享
                    else if (key.equals("mx_doc_view")) {
                        // A doc_view plugin reuses the mapLayout field for its clickable area and
                        // adds docShareLink for the link text.
                        if (collection.isSafe_deposit_box()) {//保险箱样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_safe_box_list_item_sharedoc, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);

                        } else {//轻应用样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_collections_list_item_sharedoc, null);

                        }
                        viewHolder.mapLayout = (LinearLayout) convertView.findViewById(R.id.message_map_layout);
                        viewHolder.docShareLink = (SpannableTextView) convertView.findViewById(R.id.docview_share_link);
                    }

                    // 全安云盘
                    else if (key.equals("cloud_doc")) {
                        // A cloud_doc plugin reuses the ordinary file layouts, so the fileThumb,
                        // fileName and fileSize fields serve for the cloud file too.
                        if (collection.isSafe_deposit_box()) {//保险箱样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_safe_box_list_item_file, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView
                                    .findViewById(R.id.layout_bottom);
                        } else {//轻应用样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_collections_list_item_file, null);
                        }
                        // Looked up only for cloud_doc rows; a plain file row's holder leaves it
                        // null, and the binding checks for null before attaching the click
                        // listener.
                        viewHolder.fileClickArea = (LinearLayout) convertView.findViewById(R.id.file_click_area);
                        viewHolder.fileThumb = (ImageView) convertView
                                .findViewById(R.id.file_thumb);
                        viewHolder.fileName = (TextView) convertView
                                .findViewById(R.id.file_name);
                        viewHolder.fileSize = (TextView) convertView
                                .findViewById(R.id.file_size);
                    }

                    // 不是以上类型的插件以文本类型显示
                    else {
                        // A plugin with any other key uses a text layout whose fixed placeholder
                        // text is set once here. The binding stage adds nothing to it except the
                        // forward listener.
                        if (collection.isSafe_deposit_box()) {//保险箱样式
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_safe_box_list_item_text, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.mx_collections_list_item_text, null);
                        }
                        viewHolder.textMessage = (TextView) convertView.findViewById(R.id.collection_message);
                        viewHolder.textMessage.setText("无法显示该插件消息内容");
                    }
                } else if ("interact_message".equals(message_type)) {//互动消息
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_topic, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);

                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_topic, null);
                    }
                    viewHolder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
                    viewHolder.topicThumb = (ImageView) convertView.findViewById(R.id.topic_thumb);
                    viewHolder.topicThumbLayout = (RelativeLayout) convertView
                            .findViewById(R.id.topic_thumb_layout);
                } else if ("notice_message".equals(message_type)) {
                    if (collection.isSafe_deposit_box()) {//保险箱样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_safe_box_list_item_text, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView
                                .findViewById(R.id.layout_bottom);
                    } else {//轻应用样式
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_collections_list_item_text, null);
                    }
                    viewHolder.textMessage = (TextView) convertView
                            .findViewById(R.id.collection_message);
                }

                /**
                 * 合并转发消息
                 */
                else if ("forward_message".equals(message_type)) {
                    // Forward and graph messages have a single layout each, with no safe-box
                    // variant. The shared header lookup below still uses the safe-box ids when the
                    // item is marked that way.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.mx_collections_list_item_combine_forward, null);
                    viewHolder.forwardTitle = convertView.findViewById(R.id.tv_title);
                    viewHolder.forwardContent = convertView.findViewById(R.id.tv_content);
                } else if ("graph_message".equals(message_type)) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.mx_collections_list_item_graph_cloud_file, null);
                    // Graph rows reuse fileThumb, fileName and fileSize for the graph image, title
                    // and description, and add graphDescription for the permission text.
                    viewHolder.fileThumb = convertView.findViewById(R.id.mx_cloud_doc_icon);
                    viewHolder.fileName = convertView.findViewById(R.id.mx_cloud_doc_name);
                    viewHolder.fileSize = convertView.findViewById(R.id.mx_cloud_doc_creator);

                    viewHolder.graphDescription = convertView.findViewById(R.id.mx_graph_des_body_text);
                }
                // A type that no branch handles leaves convertView null when there is nothing to
                // reuse. The holder's header fields then stay null and the messageTime access
                // below throws, so the catch returns the placeholder. Otherwise the header views
                // are found and the holder is stored as the tag for reuse.
                if (convertView != null) {
                    viewHolder.avatar = (ImageView) convertView
                            .findViewById(R.id.user_avatar);
                    // Safe-box layouts use separate ids for the sender name and time, so the
                    // holder must be filled from the matching ids.
                    if (collection.isSafe_deposit_box()) {
                        viewHolder.userName = (TextView) convertView
                                .findViewById(R.id.safebox_user_name);
                        viewHolder.messageTime = (TextView) convertView
                                .findViewById(R.id.safebox_message_time);
                    } else {
                        viewHolder.userName = (TextView) convertView
                                .findViewById(R.id.user_name);
                        viewHolder.messageTime = (TextView) convertView
                                .findViewById(R.id.message_time);
                    }
                    viewHolder.forwardIcon = (ImageView) convertView
                            .findViewById(R.id.mx_forward_chat_icon);
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The sender is looked up only for positive ids. isFindPerson records whether the
            // person came from PersonCacheManager, and the link binding uses it to choose a
            // header.
            String display_name = null;
            String avatar_url = null;
            int sender_id = collection.getSender_id();
            boolean isFindPerson = false;
            if (sender_id > 0) {
                CachePerson person = PersonCacheManager.getInstance().getPerson(this.context, sender_id);

                if (person != null) {
                    isFindPerson = true;
                    display_name = person.getName();
                    avatar_url = person.getAvatar_url();
                }
            }
            // The default avatar is set first, so a recycled row starts from it. A URL starting
            // with "/" gets the server host in front and DEFAULT_OPTIONS; any other URL is used as
            // it is with AVATAR_OPTIONS. The click listener is attached only when there is a URL.
            if (viewHolder.avatar != null) {
                viewHolder.avatar.setVisibility(View.VISIBLE);
                viewHolder.avatar
                        .setImageResource(R.drawable.mx_default_icon_avatar);
                if (avatar_url != null
                        && !"".equals(avatar_url)) {
                    if (avatar_url.startsWith("/")) {
                        imageLoader
                                .displayImage(
                                        MXKit.getInstance()
                                                .getKitConfiguration()
                                                .getServerHost()
                                                + avatar_url, viewHolder.avatar, ImageLoader.DEFAULT_OPTIONS);
                    } else {
                        imageLoader.displayImage(avatar_url, viewHolder.avatar, ImageLoader.AVATAR_OPTIONS);
                    }
                    viewHolder.avatar
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showSenderProfile(collection);
                                }
                            });
                }
            }

            // The name is cleared first. With a keyword, highlightKeyword returns HTML, which is
            // shown through Html.fromHtml; an empty result falls back to the plain name. The name
            // click opens the sender profile, as the avatar click does.
            if (viewHolder.userName != null) {
                viewHolder.userName.setText("");
                if (display_name != null && !"".equals(display_name)) {

                    if (TextUtils.isEmpty(keyword)) {
                        viewHolder.userName.setText(display_name);
                    } else {
                        StringBuilder builder = new StringBuilder(display_name);
                        String result = ListLogFormatter.highlightKeyword(context, builder, keyword, 0);
                        if (TextUtils.isEmpty(result)) {
                            viewHolder.userName.setText(display_name);
                        } else {
                            viewHolder.userName.setText(Html.fromHtml(result));
                        }
                    }

                    viewHolder.userName
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showSenderProfile(collection);
                                }
                            });
                }
            }
            // created_at is parsed as a long, the same form sendCollection writes from
            // System.currentTimeMillis. Safe-box and plain rows currently format it the same way
            // with formatDayTime.
            if (collection.getCreated_at() != null
                    && !"".equals(collection.getCreated_at())) {
                if (collection.isSafe_deposit_box()) { //保险箱样式一律显示具体时间
                    viewHolder.messageTime.setText(DateUtils.formatDayTime(
                            context,
                            Long.parseLong(collection.getCreated_at())));
                } else {
                    viewHolder.messageTime.setText(DateUtils.formatDayTime(
                            context,
                            Long.parseLong(collection.getCreated_at())));
                }
            } else {
                viewHolder.messageTime.setText("");
            }
            // The forward icon follows whether a target conversation exists. Voice and interact
            // rows hide it again further down, whatever this sets.
            if (this.conversation == null) {
                viewHolder.forwardIcon.setVisibility(View.GONE);
            } else {
                viewHolder.forwardIcon.setVisibility(View.VISIBLE);
            }
            if ("text_message".equals(message_type)) {
                if (collection.isSafe_deposit_box()) {
                    // On safe-box rows, a title containing a link goes into safeBoxText unchanged.
                    // Any other title is converted with toHtmlText, parsed as HTML and passed
                    // through AccountHolder.toSpannable at the view's text size. Safe-box text is
                    // never keyword-highlighted.
                    if (ListLogFormatter.containsLink(collection.getTitle())) {
                        viewHolder.safeBoxText.setVisibility(View.VISIBLE);
                        viewHolder.textMessage.setVisibility(View.GONE);
                        viewHolder.safeBoxText.setText(collection.getTitle());
                    } else {
                        viewHolder.safeBoxText.setVisibility(View.GONE);
                        viewHolder.textMessage.setVisibility(View.VISIBLE);
                        String old_text = collection.getTitle();
                        old_text = ListLogFormatter.toHtmlText(old_text);
                        viewHolder.textMessage.setText(AccountHolder.toSpannable(
                                context, Html.fromHtml(old_text), viewHolder.textMessage
                                        .getTextSize()));
                    }

                } else {       //轻应用样式
                    String title = collection.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // A title with a URL, email address or phone number goes into linkText
                        // without highlighting. Only other titles receive keyword highlighting.
                        if (ListLogFormatter.containsUrl(title) || ListLogFormatter.containsEmail(title) || ListLogFormatter.containsPhoneNumber(title)) {
                            viewHolder.linkText.setText(title);
                            viewHolder.textMessage.setVisibility(View.GONE);
                            viewHolder.linkText.setVisibility(View.VISIBLE);
                        } else {
                            // Stays null when there is no keyword, and an empty highlight result
                            // also falls back to the raw title, which is then treated as HTML.
                            String modifyTilte = null;
                            if (!TextUtils.isEmpty(keyword)) {
                                StringBuilder builder = new StringBuilder(collection.getTitle());
                                modifyTilte = ListLogFormatter.highlightKeyword(context, builder, keyword, 0);
                            }
                            if (TextUtils.isEmpty(modifyTilte)) {
                                modifyTilte = collection.getTitle();
                            }
                            viewHolder.textMessage.setText(AccountHolder.toSpannable(
                                    context, Html.fromHtml(modifyTilte), viewHolder.textMessage.getTextSize()));
                            viewHolder.textMessage.setVisibility(View.VISIBLE);
                            viewHolder.linkText.setVisibility(View.GONE);
                        }
                    }

                }

                // Each bind replaces the listener, so a recycled icon always sends the item
                // currently shown in that row.
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            }
            //文件
            else if ("file".equals(message_type)) {
                // The thumbnail URL is made absolute by PathUtils.getFullUrl. If loading fails,
                // the icon for the file name's extension is shown, but only when the name is
                // non-empty.
                String thumbUrl = PathUtils.getFullUrl(collection.getThumbnail_url());
                imageLoader.displayImage(thumbUrl, viewHolder.fileThumb,
                        ImageLoader.ARTICLE_BIG_OPTIONS, new ImageLoadingListener.Impl() {
                            @Override
                            public void onLoadCompleted(ImageView view, Drawable drawable) {
                                view.setImageDrawable(drawable);
                            }

                            @Override
                            public void onLoadFailed(ImageView view) {
                                String fileName = collection.getFile_name();
                                if (!TextUtils.isEmpty(fileName)) {
                                    int fileResID = FileUtil
                                            .getFileIconResId(com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil
                                                    .getExtension(fileName));
                                    view.setImageResource(fileResID);
                                }
                            }
                        });
                viewHolder.fileName.setText(collection.getFile_name());
                viewHolder.fileSize.setText(KitCommonUtils
                        .formatFileSize(collection.getFile_size()));
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("image".equals(message_type)) {
                // The image is made visible first because an earlier bind of this recycled row may
                // have hidden it. A relative path gets the server host in front and "/1280x1280"
                // at the end; for example, "/files/7" becomes host + "/files/7/1280x1280". Without
                // a thumbnail, safe-box rows show a placeholder and plain rows hide the image.
                viewHolder.imageContent.setVisibility(View.VISIBLE);
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbUrl = null;
                    if (collection.getThumbnail_url().startsWith("http://")
                            || collection.getThumbnail_url().startsWith("https://")) {
                        thumbUrl = collection.getThumbnail_url();
                    } else {
                        thumbUrl = MXKit.getInstance().getKitConfiguration()
                                .getServerHost()
                                + collection.getThumbnail_url()
                                + "/1280x1280";
                    }
                    if (collection.isSafe_deposit_box()) {
                        imageLoader.displayImage(thumbUrl, viewHolder.imageContent);
                    } else {
                        imageLoader.displayImage(thumbUrl, viewHolder.imageContent);
                    }
                } else {
                    if (collection.isSafe_deposit_box()) {
                        viewHolder.imageContent.setImageResource(R.drawable.mx_safety_deposit_box_list_photo_default);
                    } else {
                        viewHolder.imageContent.setVisibility(View.GONE);
                    }
                }
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("video".equals(message_type)) {
                // The mask starts hidden and is shown only after a thumbnail request or with the
                // safe-box placeholder. A relative video thumbnail gets the host in front but no
                // size suffix.
                viewHolder.videoMask.setVisibility(View.GONE);
                viewHolder.videoCover.setVisibility(View.VISIBLE);
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbUrl = null;
                    if (collection.getThumbnail_url().startsWith("http://")
                            || collection.getThumbnail_url().startsWith("https://")) {
                        thumbUrl = collection.getThumbnail_url();
                    } else {
                        thumbUrl = MXKit.getInstance().getKitConfiguration()
                                .getServerHost()
                                + collection.getThumbnail_url();
                    }
                    if (collection.isSafe_deposit_box()) {
                        imageLoader.displayImage(thumbUrl,
                                viewHolder.videoCover);

                    } else {
                        imageLoader.displayImage(thumbUrl,
                                viewHolder.videoCover,
                                new ImageLoadingListener.Impl() {
                                    // On plain rows the loaded cover is resized: scaleBitmapSize
                                    // fits its longer side to the mx_conversation_message_pic_size
                                    // dimension. The cast requires the loader to deliver a
                                    // BitmapDrawable. For example, a 640x480 frame with a size of
                                    // 320 gets 320x240 layout parameters.
                                    @Override
                                    public void onLoadCompleted(ImageView view, Drawable drawable) {
                                        if (view == null) {
                                            return;
                                        }
                                        view.setImageDrawable(drawable);
                                        int[] imgSize = scaleBitmapSize(((BitmapDrawable) drawable).getBitmap(),
                                                context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgSize[0],
                                                imgSize[1]);
                                        view.setLayoutParams(params);
                                    }
                                });
                    }
                    viewHolder.videoMask.setVisibility(View.VISIBLE);
                } else {
                    if (collection.isSafe_deposit_box()) {
                        viewHolder.videoCover.setImageResource(R.drawable.mx_safety_deposit_box_list_photo_default);
                        viewHolder.videoMask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.videoCover.setVisibility(View.GONE);
                    }
                }
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("voice_file".equals(message_type)) {
                // The duration is hidden unless it is positive; otherwise it is filled in through
                // the mx_collections_voice_unit pattern.
                viewHolder.voiceDuration.setVisibility(View.GONE);
                if (collection.getDuration() > 0) {
                    viewHolder.voiceDuration.setText(String.format(
                            context
                                    .getString(R.string.mx_collections_voice_unit),
                            collection.getDuration()));
                    viewHolder.voiceDuration.setVisibility(View.VISIBLE);
                }

                // Only the row whose position matches the player's position animates, and only
                // while the player reports playing. That row gets a new AnimationDrawable from
                // resources and starts it; every other case shows the still icon for the row's
                // style.
                if (voicePlayer.getPlayingVoicePosition() != position) {
                    if (collection.isSafe_deposit_box()) {
                        viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_voice_safebox_others_voice3, 0, 0, 0);
                    } else {
                        viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
                    }
                } else {
                    if (voicePlayer.isPlaying()) {
                        AnimationDrawable anim;
                        if (collection.isSafe_deposit_box()) {
                            anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_safebox_anim);
                        } else {
                            anim = (AnimationDrawable) context.getResources()
                                    .getDrawable(
                                            R.drawable.mx_voice_from_icon_anim);
                        }
                        viewHolder.voicePlayAnim
                                .setCompoundDrawablesWithIntrinsicBounds(anim,
                                        null, null, null);
                        anim.start();
                    } else {
                        if (collection.isSafe_deposit_box()) {
                            viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_voice_safebox_others_voice3, 0, 0, 0);
                        } else {
                            viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
                        }
                    }
                }
                // Voice items have no send branch in sendCollection, and the forward icon is
                // always hidden here.
                viewHolder.forwardIcon.setVisibility(View.GONE);
            } else if ("link".equals(message_type)) {
                // With a cached sender, plain rows show linkHeader; without one, linkWebHeader is
                // shown with its own time. Safe-box layouts never have linkHeader switched.
                if (isFindPerson) {
                    if (!collection.isSafe_deposit_box()) {
                        viewHolder.linkHeader.setVisibility(View.VISIBLE);
                    }
                    viewHolder.linkWebHeader.setVisibility(View.GONE);
                } else {
                    if (!collection.isSafe_deposit_box()) {
                        viewHolder.linkHeader.setVisibility(View.GONE);
                    }
                    viewHolder.linkWebHeader.setVisibility(View.VISIBLE);

                    if (collection.getCreated_at() != null
                            && !"".equals(collection.getCreated_at())) {
                        viewHolder.webLinkTime.setText(DateUtils.formatDayTime(context,
                                Long.parseLong(collection.getCreated_at())));
                    } else {
                        viewHolder.webLinkTime.setText("");
                    }
                }
                // http, https and file URLs are used as they are; any other value gets the server
                // host in front. The thumbnail area is hidden when the item has no thumbnail.
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbUrl = collection.getThumbnail_url();
                    if (thumbUrl.startsWith("http://") || thumbUrl.startsWith("https://")
                            || thumbUrl.startsWith("file://")) {
                        imageLoader.displayImage(thumbUrl,
                                viewHolder.linkThumb,
                                ImageLoader.ARTICLE_SMALL_OPTIONS);
                    } else {
                        imageLoader
                                .displayImage(
                                        MXKit.getInstance()
                                                .getKitConfiguration()
                                                .getServerHost()
                                                + collection.getThumbnail_url(),
                                        viewHolder.linkThumb,
                                        ImageLoader.ARTICLE_SMALL_OPTIONS);
                    }
                    viewHolder.linkThumbLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.linkThumbLayout.setVisibility(View.GONE);
                }
                viewHolder.linkTitle.setText(collection.getTitle());

                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("thread".equals(message_type)) {
                // Uses the same URL rule as link rows, but a missing thumbnail shows
                // mx_bg_link_avatar instead of hiding the area.
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbUrl = collection.getThumbnail_url();
                    if (!thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://") && !collection.getThumbnail_url().startsWith("file://")) {
                        imageLoader
                                .displayImage(
                                        MXKit.getInstance()
                                                .getKitConfiguration()
                                                .getServerHost()
                                                + thumbUrl, viewHolder.threadThumb,
                                        ImageLoader.ARTICLE_SMALL_OPTIONS);
                    } else {
                        imageLoader.displayImage(thumbUrl, viewHolder.threadThumb,
                                ImageLoader.ARTICLE_SMALL_OPTIONS);
                    }
                } else {
                    viewHolder.threadThumb
                            .setImageResource(R.drawable.mx_bg_link_avatar);
                }
                // A non-empty title is shown as HTML. Otherwise a template chosen by app_type is
                // filled with the sender name; an unknown app_type or an unknown sender leaves the
                // title empty.
                if (collection.getTitle() != null
                        && !"".equals(collection.getTitle())) {
                    viewHolder.threadTitle.setText(AccountHolder.toSpannable(
                            context, Html.fromHtml(collection.getTitle()),
                            viewHolder.threadTitle.getTextSize()));
                } else {
                    String threadTitle = "";
                    if (display_name != null
                            && !"".equals(display_name)) {
                        if ("update".equals(collection.getApp_type())) {
                            threadTitle = String
                                    .format(
                                            context
                                                    .getString(R.string.mx_collections_thread_title_update),
                                            display_name);
                        } else if ("mini_task"
                                .equals(collection.getApp_type())) {
                            threadTitle = String
                                    .format(
                                            context
                                                    .getString(R.string.mx_collections_thread_title_mini_task),
                                            display_name);
                        } else if ("event".equals(collection.getApp_type())) {
                            threadTitle = String
                                    .format(
                                            context
                                                    .getString(R.string.mx_collections_thread_title_event),
                                            display_name);
                        } else if ("poll".equals(collection.getApp_type())) {
                            threadTitle = String
                                    .format(
                                            context
                                                    .getString(R.string.mx_collections_thread_title_poll),
                                            display_name);
                        } else if ("announcement"
                                .equals(collection.getApp_type())) {
                            threadTitle = String
                                    .format(
                                            context
                                                    .getString(R.string.mx_collections_thread_title_announcement),
                                            display_name);
                        }
                    }
                    viewHolder.threadTitle.setText(threadTitle);
                }
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("plugin_message".equals(message_type)) //插件样式
            {
                //地址
                JSONObject text_content_obj = JSON.parseObject(String.valueOf(Html.fromHtml(collection.getTitle())));
                // The title is parsed again here. Without a current user and identity, the row is
                // returned with only the header bound: no plugin body and no forward listener.
                String key = (String) text_content_obj.get("key");
                final UserAccount account = CacheManager.getInstance().getCurrentUser();
                if (account == null || account.getCurrentIdentity() == null) {
                    return convertView;
                }
                // Used by the doc_view branch to decide between the speaker and audience URL.
                int current_identity_id = account.getCurrentIdentity().getId();
                if (key.equals("mx_location")) {
                    if (text_content_obj != null) {
                        // Here "data" is a JSON string that needs its own parse. When the address
                        // is empty, the first line shows the mx_map_collection_title resource and
                        // the second line the location name; otherwise they show name and address.
                        JSONObject dataJson = JSON.parseObject(text_content_obj.getString("data"));
                        String title = null;
                        String SmallTitle = null;
                        if (dataJson != null) {
                            title = dataJson.getString("MXLocationName");
                            SmallTitle = dataJson.getString("MXLocationAddress");
                        }
                        if (TextUtils.isEmpty(SmallTitle)) {
                            viewHolder.mapTitle.setText(context.getString(R.string.mx_map_collection_title));
                            viewHolder.mapSmallTitle.setText(title);
                        } else {
                            viewHolder.mapTitle.setText(title);
                            viewHolder.mapSmallTitle.setText(SmallTitle);
                        }
                    }
                }
                //协作分享
                else if (key.equals("mx_doc_view")) {
                    if (text_content_obj != null) {
                        String dataJson = text_content_obj.getString("data");
                        // Gson maps "data" to DocShareMessage. If the creator id equals the
                        // current identity id as text, "&type=speaker" is appended to the URL,
                        // otherwise "&type=audience"; for example, identity 12 with creator "12"
                        // gives speaker. Each bind parses a fresh object, so the suffix is never
                        // appended twice.
                        final DocShareMessage shareMessage = new Gson().fromJson(dataJson, DocShareMessage.class);
                        String creator_id = shareMessage.getCreator_id();
                        if (creator_id.equals(String.valueOf(current_identity_id)))
                            shareMessage.setDoc_URL(shareMessage.getDoc_URL() + "&type=speaker");
                        else shareMessage.setDoc_URL(shareMessage.getDoc_URL() + "&type=audience");

                        String dataString = shareMessage.getMessage_string();
                        // Underline and colour run from two characters after the last double quote
                        // to the end of the string. For `Open "Plan" now` the last quote is at
                        // index 10, so the span covers indexes 12 to 15, the word "now". With no
                        // quote at all, lastIndexOf gives -1 and the span starts at index 1. When
                        // the quote is the last character, the span is empty.
                        int index = Math.min(dataString.lastIndexOf("\"") + 2, dataString.length());
                        int length = dataString.length();
                        SpannableString builder = new SpannableString(shareMessage.getMessage_string());
                        builder.setSpan(
                                new UnderlineSpan(), index, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.mx_color_click_in)), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        viewHolder.docShareLink.setText(builder);
                        // A click opens the adjusted doc URL in MXWebActivity; the listener sits
                        // on the whole mapLayout area.
                        viewHolder.mapLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String doc_URL = shareMessage.getDoc_URL();
                                MXWebActivity.loadUrl(context, doc_URL);

                            }
                        });
                    }
                    // 全安云盘
                } else if (key.equals("cloud_doc")) {
                    if (text_content_obj != null) {
                        // Unlike the location branch, "data" here is read as a JSON object. The
                        // top level uses file_name and fileId, while the nested cloud_file_data
                        // uses fileName and fileId.
                        JSONObject dataJson = text_content_obj
                                .getJSONObject("data");
                        String fileName = dataJson.getString("file_name");
                        String creatorName = dataJson
                                .getString("creator_name");
                        JSONObject cloudFileDataJson = dataJson
                                .getJSONObject("cloud_file_data");
                        String fileId = dataJson.getString("fileId");

                        // fall back to the nested cloud file data when the top-level fields are missing
                        if (TextUtils.isEmpty(fileName) && cloudFileDataJson != null) {
                            fileName = cloudFileDataJson.getString("fileName");
                        }
                        if (TextUtils.isEmpty(fileId) && cloudFileDataJson != null) {
                            fileId = cloudFileDataJson.getString("fileId");
                        }

                        // A top-level is_secrecy wins whenever it is present, even when false;
                        // only without it is the nested isSecret read, and the default is false.
                        // For example, is_secrecy false with a nested isSecret true gives false.
                        boolean encrypted = false;
                        if (dataJson.containsKey("is_secrecy")) {
                            encrypted = dataJson.getBooleanValue("is_secrecy");
                        } else if (cloudFileDataJson != null) {
                            encrypted = cloudFileDataJson
                                    .getBooleanValue("isSecret");
                        }
                        // Final copies so the click lambda can capture them.
                        final boolean encryptedLambda = encrypted;
                        final String displayName = fileName;
                        final String localCloudFileId = fileId;
                        // The icon URL comes from the file name's extension and is made absolute
                        // by ImageUtil.getFullImageUrl.
                        String fileType = FileUtil.getFileIconUrl(com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil.getExtension(fileName));
                        String fileUrl = ImageUtil.getFullImageUrl(fileType);
                        ImageLoader.getInstance().displayImage(fileUrl,
                                viewHolder.fileThumb);
                        viewHolder.fileName.setText(displayName);
                        // fileSize shows the creator line, or is hidden when no creator name is
                        // given.
                        if (TextUtils.isEmpty(creatorName)) {
                            viewHolder.fileSize.setVisibility(View.GONE);
                        } else {
                            viewHolder.fileSize.setVisibility(View.VISIBLE);
                            viewHolder.fileSize
                                    .setText(context
                                            .getString(
                                                    R.string.mx_conversation_cloud_file_creator,
                                                    creatorName));
                        }

                        if (viewHolder.fileClickArea != null) {
                            viewHolder.fileClickArea
                                    .setOnClickListener(click -> {
                                        // The current user is read again at click time, and the
                                        // click does nothing without one.
                                        UserAccount userAccount = CacheManager
                                                .getInstance().getCurrentUser();
                                        if (userAccount == null
                                                || userAccount
                                                .getCurrentIdentity() == null) {
                                            return;
                                        }
                                        int identityId = userAccount
                                                .getCurrentIdentity().getId();

                                        // The login name is needed only for the password prompt on
                                        // encrypted files.
                                        final String loginName = userAccount
                                                .getLogin_name();
                                        //获取对话标题和类型
                                        ConversationMessage myMessage = ChatDatabase
                                                .getInstance(context)
                                                .getMessageByMessageIdAndUser(
                                                        String.valueOf(message_id),
                                                        String.valueOf(identityId));
                                        // The row's message_id and the identity locate the stored
                                        // message, and its conversation supplies the name and
                                        // type. When either lookup fails, the name stays "" and
                                        // the type stays "group".
                                        Conversation conversation = myMessage == null ? null : ChatDatabase
                                                .getInstance(context)
                                                .getConversation(
                                                        myMessage.getConversation_id(),
                                                        identityId);
                                        String conversationName = "";
                                        String conversationType = "group";
                                        // A multi-user conversation counts as group, any other as
                                        // single. The name falls back from conversation_name to
                                        // the interlocutor user name, and then to the interlocutor
                                        // name after convertInterlocutor_user_name fills it in.
                                        if (conversation != null) {
                                            if (conversation != null
                                                    && conversation
                                                    .isMultiUser()) {
                                                conversationType = "group";
                                            } else {
                                                conversationType = "single";
                                            }
                                            conversationName = conversation
                                                    .getConversation_name();
                                            if (TextUtils
                                                    .isEmpty(conversationName)) {
                                                conversationName = conversation
                                                        .getInterlocutor_user_name();
                                            }
                                            if (TextUtils
                                                    .isEmpty(conversationName)) {
                                                conversation
                                                        .convertInterlocutor_user_name(context);
                                                conversationName = conversation
                                                        .getInterlocutor_user_name();
                                            }
                                        }
                                        // Final copies for the anonymous callback below.
                                        final String authConversationName = conversationName;
                                        final String authConversationType = conversationType;
                                        // An unencrypted file opens at once. An encrypted one
                                        // opens only after startAuthPasswordEntry reports success;
                                        // mxError does nothing, so a failed or cancelled entry
                                        // leaves the file closed. Both paths pass true and 1303
                                        // unchanged.
                                        if (!encryptedLambda) {
                                            ChatController
                                                    .getInstance()
                                                    .requestCloudDocPreviewUrlAndOpen(
                                                            context,
                                                            localCloudFileId,
                                                            displayName,
                                                            conversationName,
                                                            conversationType,
                                                            true,
                                                            1303);
                                        } else {
                                            MXAPI.getInstance(context)
                                                    .startAuthPasswordEntry(
                                                            context,
                                                            loginName,
                                                            new MXCommonCallBack() {
                                                                @Override
                                                                public void onSuccess(Object result) {
                                                                    ChatController.getInstance().requestCloudDocPreviewUrlAndOpen(
                                                                            context, localCloudFileId, displayName,
                                                                            authConversationName, authConversationType, true, 1303);
                                                                }

                                                                @Override
                                                                public void mxError(Object error) {
                                                                }
                                                            });
                                        }
                                    });
                        }
                    }

                }
                // Set for every plugin key, including the unknown-key text fallback.
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            } else if ("interact_message".equals(message_type)) {
                // An empty title leaves the topic title view as it was.
                if (!TextUtils.isEmpty(collection.getTitle())) {
                    viewHolder.topicTitle.setText(collection.getTitle());
                }
                // A thumbnail is made absolute and its area shown; without one the area is hidden.
                String thumbUrl = collection.getThumbnail_url();
                if (!TextUtils.isEmpty(thumbUrl)) {
                    viewHolder.topicThumbLayout.setVisibility(View.VISIBLE);
                    thumbUrl = ImageUtil.getFullImageUrl(thumbUrl);
                    imageLoader.displayImage(thumbUrl, viewHolder.topicThumb,
                            ImageLoader.ARTICLE_SMALL_OPTIONS);
                } else {
                    viewHolder.topicThumbLayout.setVisibility(View.GONE);
                }
                viewHolder.forwardIcon.setVisibility(View.GONE);// 话题类型收藏消息不能显示转发icon
            } else if ("notice_message".equals(message_type)) {
                // Notice titles are shown as HTML through AccountHolder.toSpannable, with no
                // keyword highlighting.
                viewHolder.textMessage.setText(AccountHolder.toSpannable(context,
                        Html.fromHtml(collection.getTitle()), viewHolder.textMessage
                                .getTextSize()));
                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            }

            /**
             * 合并转发消息
             */
            else if ("forward_message".equals(message_type)) {
                // extractForwardTexts splits the title. At least two parts are needed: part 0 is
                // the HTML title and part 1 is the content shown through setUnRichText. With fewer
                // parts the views are left unchanged.
                String[] contents = ChatMessageHelper.extractForwardTexts(context, collection.getTitle());
                if (contents != null && contents.length >= 2) {
                    Spannable spannable = AccountHolder.toSpannable(context,
                            Html.fromHtml(contents[0]), viewHolder.forwardTitle.getTextSize());
                    viewHolder.forwardTitle.setText(spannable);
                    // Links in the preview take the normal text colour, and with a null movement
                    // method TextView does not handle link taps, so the preview reads as plain
                    // text.
                    viewHolder.forwardContent.setLinkTextColor(viewHolder.forwardContent.getCurrentTextColor());
                    viewHolder.forwardContent.setUnRichText(contents[1]);
                    viewHolder.forwardContent.setMovementMethod(null);
                }
                viewHolder.forwardIcon.setOnClickListener(view -> confirmAndSend(collection));
            } else if ("graph_message".equals(message_type)) {
                MXChatMessageGraphRuby rubyGraph = collection.getGraph();
                if (rubyGraph != null) {
                    // The stored graph is merged into a graph object and resolved by GraphManager.
                    // Its title goes to fileName, its image (made absolute) to fileThumb, and its
                    // description to fileSize, which is hidden when the description is empty.
                    MXChatMessageGraph graph = GraphManager.getInstance().resolveGraph(rubyGraph.mergeToGraph());
                    // graph title
                    viewHolder.fileName.setText(graph.getTitle());
                    // graph image
                    String graphUrl = graph.getImage_url();
                    graphUrl = ImageUtil.getFullImageUrl(graphUrl);
                    ImageLoader.getInstance().displayImage(graphUrl, viewHolder.fileThumb);
                    // Graph des
                    String graphDes = graph.getDescription();
                    if (TextUtils.isEmpty(graphDes)) {
                        viewHolder.fileSize.setVisibility(View.GONE);
                    } else {
                        viewHolder.fileSize.setVisibility(View.VISIBLE);
                        viewHolder.fileSize.setText(graphDes);
                    }

                    // Permission text is set only when the graph has a user_auths list containing
                    // an entry for the current identity. Value 2 selects the can_edit text, 1 the
                    // can_view text, and any other value the can_not_view text. Without an entry,
                    // graphDescription is left as it was.
                    List<MXChatGraphUserAuth> userAuths = graph.getUserAuths();
                    if (userAuths != null) {
                        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                            int user_id = userAccount.getCurrentIdentity().getId();

                            MXChatGraphUserAuth auth = GraphMessageSender.getInstance().findUserAuth(user_id, userAuths);
                            if (auth != null) {
                                int authValue = auth.getAuth();
                                if (authValue == 2) {
                                    viewHolder.graphDescription.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                } else if (authValue == 1) {
                                    viewHolder.graphDescription.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                } else {
                                    viewHolder.graphDescription.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                                }
                            }
                        }
                    }
                }

                viewHolder.forwardIcon
                        .setOnClickListener(view -> confirmAndSend(collection));
            }
            // Either the freshly inflated view or the recycled one, now bound to this position.
            return convertView;
        } catch (OutOfMemoryError oom) {
            // Requests a garbage collection, which the runtime treats only as a hint, before
            // returning the hidden placeholder.
            Runtime.getRuntime().gc();
            return getEmptyView(context);
        } catch (Exception e) {
            return getEmptyView(context);
        }
    }

    /**
     * Reports the player's state, which getView also reads to decide whether the current voice row
     * animates.
     */
    public boolean isPlaying() {
        return voicePlayer.isPlaying();
    }

    /**
     * Clears the background-play flag on the AudioMediaManager instance, which any other caller of
     * getInstance shares as well.
     */
    public void disableBackgroundPlay() {
        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
    }

    /**
     * Starts, switches or stops playback for a tapped voice row. If position 3 is playing and row
     * 5 is tapped, the current voice stops and 5 plays. Tapping 3 again stops it. When nothing is
     * playing, any tapped row starts.
     */
    public void togglePlayVoice(int position) {
        if (voicePlayer.getPlayingVoicePosition() != position
                || !voicePlayer.isPlaying()) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stopPlayVoice();
                voicePlayer.playVoice(position);
            } else {
                voicePlayer.playVoice(position);
            }
        } else {
            voicePlayer.stopPlayVoice();
        }
    }

    /**
     * Caches the views of one row layout. Only the fields found in that layout are set, and the
     * rest stay null. fileThumb, fileName and fileSize are shared by file, cloud_doc and graph
     * rows, mapLayout by location and doc_view plugins, and textMessage by text, notice and
     * unknown plugin rows.
     */
    private class ViewHolder {
        TextView topicTitle;
        ImageView topicThumb;
        RelativeLayout topicThumbLayout;
        /**
         * Looked up only in the safe-box layouts; plain layouts leave it null.
         */
        LinearLayout bottomLayout;
        SpannableTextView safeBoxText;
        SpannableTextView linkText;
        /**
         * 合并转发消息
         */
        TextView forwardTitle;
        /**
         * Receives the forward preview through setUnRichText, with link handling turned off during
         * binding.
         */
        SpannableTextView forwardContent;

        /**
         * group graph message
         */
        TextView graphDescription;


        /**
         * Its visibility and click listener are set again on every bind, so a recycled row never
         * keeps a stale target item.
         */
        ImageView forwardIcon;
        ImageView avatar;
        TextView userName;
        TextView messageTime;
        TextView textMessage;
        /**
         * The voice icon and its animation are shown as this view's left compound drawable.
         */
        TextView voicePlayAnim;
        TextView voiceDuration;
        ImageView imageContent;
        ImageView videoCover;
        ImageView videoMask;
        /**
         * Non-null only for cloud_doc plugin rows; it carries the click handler that opens the
         * cloud file.
         */
        LinearLayout fileClickArea;
        ImageView fileThumb;
        TextView fileName;
        /**
         * Shows the file size, the cloud file creator or the graph description, depending on the
         * row type.
         */
        TextView fileSize;
        LinearLayout linkHeader;
        LinearLayout linkWebHeader;
        TextView webLinkTime;
        TextView linkTitle;
        RelativeLayout linkThumbLayout;
        ImageView linkThumb;
        RelativeLayout threadThumbLayout;
        ImageView threadThumb;
        TextView threadTitle;
        LinearLayout mapLayout;
        MXVariableTextView mapTitle, mapSmallTitle;// 地址标题

        SpannableTextView docShareLink;// 协作分享链接
    }
}
