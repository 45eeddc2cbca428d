/*
 * Renders HTML-formatted strings in a text view and turns their links into tappable spans that
 * open in-app screens or external handlers. setText parses the HTML, replaces each link with a
 * clickable span in the chosen colour, adds links for plain URLs, emails and phone numbers found
 * in the text, and then installs a gesture movement method. LinkSpan2 routes a tapped link by its
 * URL prefix to a contact, topic, circle, verification, chat, mail or web-launch action. A static
 * stopClick flag is shared by every instance: a long press or a context menu sets it, and the next
 * click that reads it is swallowed. Letter spacing, copy text and layout callbacks are also
 * provided.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import android.text.util.Linkify;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.contact.ContactVerificationActivity;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.im.ChatHistoryMessageActivity;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.internal.im.groupnote.MXGroupNoteDetailActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountHolder;
import unnamed.CacheManager;
import unnamed.ChatCache;
import unnamed.ChatDatabase;

/**
 * Text view with HTML links that work as in-app actions; it also reports the spacing below its
 * last line through getSpaceExtra.
 */
public class SpannableTextView extends MXVariableTextView implements SpaceExtraProvider
{

    private static final String TAG = "SpannableTextView";
    /**
     * Default link colour, written as opaque ARGB.
     */
    private static final int COLOR_LINK_TEXT = 0xFF2F7DCD;

    /**
     * Activity name in which LinkSpan2 ignores every link tap.
     */
    private static final String ITEM_BY_ITEM_PREVIEW = "ItemByItemPreviewUi";
    
    private Context mContext;
    
    /**
     * Plain text of the most recent HTML passed to setText, with the markup removed.
     */
    private String fullText; 
    
    /**
     * Reused by calculateExtraSpace so no Rect is allocated on each call.
     */
    private Rect mRect;
    /**
     * Extra letter spacing used by applySpacing; the scale of each gap is (spacing + 1) / 10.
     */
    private float spacing = 0f;
    /**
     * Last raw string passed to setText or setSpacingText, kept for applySpacing and
     * getLinkPlainText.
     */
    private String orignText;

    /**
     * Kept even while a movement method is set, so link spans and the movement method can still
     * call it.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Static, so a long press on one instance also cancels the next click on any other instance;
     * the click handler that reads it resets it.
     */
    static boolean stopClick;

    /**
     * Link spans found by the latest setText; a long press cancels the next click only while this
     * is non-empty.
     */
    private URLSpan[] mUrls;

    @Override
    public URLSpan[] getUrls() {
        return mUrls;
    }

    private int linkColor = COLOR_LINK_TEXT;
    private boolean isNeedUnderLine = false;
    
    
    /**
     * Copied into each LinkSpan2 when it is built, so set it before setText.
     */
    private int mScenarioId;

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRect = new Rect();
    }

    private void applySpacing() {
        if (orignText == null)
            return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orignText.length(); ) {
            char c = orignText.charAt(i);
            sb.append(c);
            i++;
            if (i < orignText.length()) {
                sb.append("\u00A0");
            }
        }
        SpannableString ss = new SpannableString(sb.toString());
        int n = sb.toString().length();
        // A single character has no gap to scale.
        if (n > 1) {
            for (int i = 1; i < sb.toString().length(); i += 2) {
                ss.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls super.setText directly, so the HTML and link processing in setText is skipped.
        super.setText(ss, BufferType.SPANNABLE);
    }

    /**
     * Context-menu info that hands the view itself to menu handlers; the constructor casts, so the
     * target must be a SpannableTextView.
     */
    static public class ViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public ViewContextMenuInfo(View targetView) {
            view = (SpannableTextView)targetView;
        }

        public SpannableTextView view;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return new ViewContextMenuInfo(this);
    }

    private MovementMethod createMovementMethod(Context context) {
        return new GestureMovementMethod(this, context);
    }

    /**
     * Builds copyable text in which each link's visible label is replaced by its URL. For example,
     * an anchor labelled "go" with href U followed by " now" becomes "U now". Returns "" for null
     * or empty input.
     */
    public static String getCopyText(String orignText) {
        if (orignText == null || "".equals(orignText)) {
            return "";
        }

        // "\r\n" is converted before "\n"; otherwise each Windows line break would yield an extra
        // stray "\r".
        if (orignText.contains("\r\n")) {
            orignText = orignText.replace("\r\n", "<br/>");
        }
        if (orignText.contains("\n")) {
            orignText = orignText.replace("\n", "<br/>");
        }
        CharSequence sequence = Html.fromHtml(orignText);
        int end = sequence.length();
        StringBuffer stringBuffer = new StringBuffer(sequence.toString());
        if (sequence instanceof Spannable) {
            try {
                Spannable sp = (Spannable) sequence;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                String link = "";
                // Links are replaced from last to first so that the span offsets of earlier links
                // stay valid as the buffer length changes.
                for (int i = urls.length - 1; i >= 0; i--) {
                    link = urls[i].getURL();
                    stringBuffer = stringBuffer.replace(sp.getSpanStart(urls[i]), sp.getSpanEnd(urls[i]),
                            link);
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                // When span replacement fails, falls back to the formatter's HTML-to-text
                // conversion.
                String copyText = ListLogFormatter.htmlToText(orignText);
                return copyText;
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Removes every newline before rendering, so line breaks come only from HTML tags.
     */
    public void setRichText(String orignText) {
        if (orignText == null) {
            return;
        }
        orignText = orignText.replaceAll("\n", "");
        setText(orignText);
    }

    /**
     * While a movement method is installed, the listener is not registered with the view; it is
     * stored and later called by link spans or the movement method.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (getMovementMethod() == null) {
            super.setOnClickListener(l);
        }
        this.clickListener = l;
    }

    public View.OnClickListener getOnClickListener() {
        return this.clickListener;
    }

    @Override
    public void setOnCreateContextMenuListener(final OnCreateContextMenuListener l){
    	  // Wraps the listener so that opening a context menu also cancels the click that follows,
    	  // even when l is null.
    	  super.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
    		  @Override
    		  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    			  stopClick = true;
    			  if (l != null){
    				  l.onCreateContextMenu(menu, v, menuInfo);
    			  }
    		  }
    	  });
    }
    
    @Override
	public void setOnLongClickListener(final OnLongClickListener l) {
    	// Wraps the listener; a long press on a view that has links sets stopClick so the link
    	// under the finger does not fire on release. Returns false when no listener is given.
    	super.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
                if(mUrls != null && mUrls.length > 0) {
                    stopClick = true;
                }
				if(l != null){
					return l.onLongClick(v);
				}
				return false;
			}
		});
	}

    /**
     * Sets the wrapper around a null listener, which returns false, so the long press is not
     * consumed.
     */
    public void forbidLongClick(){
        setOnLongClickListener(null);
    }
    
    /**
     * Only stores the colour and redraws; spans already built keep their colour, and the new
     * colour applies from the next setText.
     */
    public void setLinkColor(int color) {
        this.linkColor = color;
        invalidate();
    }

	public void setText(String orignText) {
        setText(orignText, false);
    }
	
	/**
	 * Overrides what getLinkPlainText returns.
	 */
	public void setPlainText(final String plainTaxt){
		this.plainText = plainTaxt;
	}
	
    private String plainText;
    
    /**
     * Returns the explicit plain text if one was set; otherwise strips the HTML from the last raw
     * text.
     */
    public String getLinkPlainText(){
    	if(plainText != null){
    		return plainText;
    	}else{
    		String copyText = ListLogFormatter.htmlToText(orignText);
    		return copyText;
    	}
    }

    /**
     * Stores the style first because setText reads linkColor and isNeedUnderLine while it builds
     * the spans.
     */
    public void setText(String orignText, int linkColor, boolean isNeedUnderLine) {
        this.linkColor = linkColor;
        this.isNeedUnderLine = isNeedUnderLine;
        setText(orignText);
        
    }

	public void setText(final String orignText, boolean isContainsLineBreak, int linkColor,
			boolean isNeedUnderLine) {
		this.linkColor = linkColor;
		this.isNeedUnderLine = isNeedUnderLine;
		setText(orignText, isContainsLineBreak);
	}

    /**
     * Main rendering path: parses the HTML, restyles every link as a LinkSpan2 and installs the
     * movement method. With isContainsLineBreak, "\n" becomes "<br>" before parsing, because
     * Html.fromHtml would otherwise fold newlines into spaces.
     */
    public void setText(final String orignText, boolean isContainsLineBreak) {
        // Null is stored as is, but it is rendered as an empty string.
        this.orignText = orignText;
        String str = orignText;
        if (str == null) {
            str = "";
        }

        CharSequence sequence = null;
        if (!isContainsLineBreak) {
            sequence = Html.fromHtml(str);
            fullText = sequence.toString();
        } else {
            sequence = Html.fromHtml(str.replace("\n", "<br>"));
            fullText = sequence.toString();
        }
        int end = sequence.length();

        // Link processing runs only when the parse result supports spans; otherwise the parsed
        // text is shown unchanged.
        if (sequence instanceof Spannable) {
            try {
                Spannable sp = (Spannable) sequence;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                // The parsed text is set first so that getText() returns a copy with the same
                // offsets as sequence.
                setText(sequence);
                // load style URL
                SpannableString styledText = new SpannableString(getText());
                // Each HTML anchor gets a click span, a colour span and an optional underline over
                // the same range, and the original URLSpan is then removed. Removing it keeps
                // Linkify's later URLSpan search from picking it up a second time.
                for (URLSpan span : urls) {
                    LinkSpan2 linkSpan = new LinkSpan2(mContext, span.getURL());
                    linkSpan.setScenarioId(mScenarioId);
                    //设置高亮样式
                    styledText.setSpan(linkSpan, sp.getSpanStart(span),
                            sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(linkColor), sp.getSpanStart(span),
                            sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isNeedUnderLine) {
                        styledText.setSpan(new UnderlineSpan(), sp.getSpanStart(span), 
                                sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The visible link text is read from sequence using offsets taken from
                    // styledText; this works because styledText was copied from the same text.
                    String topicName = sequence.subSequence(styledText.getSpanStart(span),
                            styledText.getSpanEnd(span)).toString();
                    linkSpan.setTopicName(topicName);
                    styledText.removeSpan(span);
                }

                //对特定链接进行操作
                Linkify.addLinks(styledText, Linkify.ALL);
                //重新获取一下urls对象
                urls = styledText.getSpans(0, end, URLSpan.class);

                // mUrls is assigned only when at least one Linkify link exists.
                if (urls.length != 0) {
                    mUrls = urls;
                }
                // Linkify added plain URLSpans; each is replaced with a LinkSpan2 and styled in
                // the same way as the HTML anchors.
                for (URLSpan span : urls) {
                    LinkSpan2 linkSpan = new LinkSpan2(mContext, span.getURL());
                    linkSpan.setScenarioId(mScenarioId);
                    //设置高亮样式
                    styledText.setSpan(linkSpan, styledText.getSpanStart(span),
                            styledText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(linkColor), styledText.getSpanStart(span),
                            styledText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isNeedUnderLine) {
                        styledText.setSpan(new UnderlineSpan(), styledText.getSpanStart(span),
                                styledText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    String topicName = sequence.subSequence(styledText.getSpanStart(span),
                            styledText.getSpanEnd(span)).toString();
                    linkSpan.setTopicName(topicName);
                    styledText.removeSpan(span);
                }
                // The displayed text is whatever AccountHolder.formatText returns for the styled
                // text and the current text size.
                setText(AccountHolder.formatText(mContext,styledText, getTextSize()));

            } catch (Exception e) {
                // On any failure, shows the parsed text without the link restyling.
                MXLog.e("mx_app_warning", e);
                setText(sequence);
            }
        } else {
            setText(sequence);
        }

        // Installed after every setText, which is why setOnClickListener relies on the stored
        // listener.
        setMovementMethod(createMovementMethod(mContext));
    }
    
    /**
     * Reports no focusable content, so the view is not treated as a focus target.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * Scrolling movement method that lets text taps reach link spans or the owner's click
     * listener. It casts the widget to SpannableTextView.
     */
    private static class ClickableMovementMethod extends ScrollingMovementMethod {

        private static ClickableMovementMethod instance = null;

        public ClickableMovementMethod() {

        }

        /**
         * Lazily created shared instance; the class keeps no state per widget.
         */
        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getAction();
            // A non-clickable widget gets no link or click handling, and the touch is not
            // consumed.
            if (!widget.isClickable()) {
                return false;
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts touch coordinates into layout coordinates by removing padding and
                // adding scroll, then maps them to a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                // ACTION_DOWN on a link only consumes the event; the link fires on ACTION_UP, and
                // only the first span at that offset is clicked.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    return true;
                } else if(action == MotionEvent.ACTION_UP) {
                    if(((SpannableTextView)widget).getOnClickListener() != null) {
                        // A pending long press or context menu turns this tap into a no-op and
                        // clears the flag.
                        if(stopClick) {
                            stopClick = false;
                        } else {
                            ((SpannableTextView)widget).getOnClickListener().onClick(widget);
                        }
                    }
                }

                // Clears any selection so the tapped link is not left highlighted.
                Selection.removeSelection(buffer);
            }

            return true;
        }
    }

    /**
     * Click span that dispatches on its URL prefix. The prefixes are checked in order, and the
     * first match handles the tap.
     */
    private static class LinkSpan2 extends ClickableSpan {

        private String url;
        private Context context;
        private int scenarioId;
        /**
         * Visible text of the link, used as the topic title.
         */
        private String topicName;

        LinkSpan2(Context _context, String _url) {
            url = _url;
            context = _context;
        }
        
        public void setScenarioId(int _scenarioId){
            this.scenarioId = _scenarioId;
        }
        
        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Consumes a click cancelled by a long press or context menu.
            if(stopClick) {
                stopClick = false;
                return;
            }

            if(ITEM_BY_ITEM_PREVIEW.equals(ActivityUtils.findActivityName(widget))){
                return;
            }

            // Every link except the suppressed ones needs a logged-in user with a current
            // identity.
            if (CacheManager.getInstance().getCurrentUser() == null
                    || CacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
                return;
            }
            // Expects "#users/<id>"; the numeric id is the second segment after splitting on "/".
            if (url.startsWith("#users")) {
                String[] value = url.split("/");
                KitCommonUtils.openContactDetailDefault(widget.getContext(),
                        Integer.parseInt(value[1]));
            } else if (url.startsWith("#topics")) {
                int topicId = Integer.valueOf(url.replaceFirst("#topics/", ""));
                Intent intent = new Intent(widget.getContext(), TopicsDetailActivity.class);
                intent.putExtra("topic_id", topicId);
                // Drops the first and last character of the visible text; for example, "#abc#"
                // becomes "abc".
                intent.putExtra("topic_name", topicName.substring(1, topicName.length() - 1));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                widget.getContext().startActivity(intent);
            } else if (url.startsWith("#groups")) {
                String[] value = url.split("/");
                MXUIEngine.getInstance().switchToCircle(widget.getContext(), Integer.parseInt(value[1]));
            } else if (url.startsWith("#verification")) {
            	UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    	        if (userAccount == null) {
    	            return;
    	        }
    	        if (userAccount.getCurrentIdentity() == null) {
    	            return;
    	        }
                Intent intent = new Intent(widget.getContext(), ContactVerificationActivity.class);
                // Takes the third "/" segment as a comma list of ids. One id is used directly;
                // with two ids, the one that is not the current identity is chosen, so "5,9" with
                // current id 5 gives 9. Any other count ignores the tap.
                String[] value = url.split("/")[2].split(",");
                String personalId = null;
                if(value.length==1) {
                    personalId = value[0];
                } else if(value.length==2) {
                    int id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                    if(TextUtils.equals(value[0],String.valueOf(id))) {
                        personalId = value[1];
                    } else {
                        personalId = value[0];
                    }
                } else {
                    return;
                }
                intent.putExtra("personal_id", Integer.valueOf(personalId));
                widget.getContext().startActivity(intent);
            } else if (url.startsWith("#revokeMsgEdit")) {
                // Parameters start after the first 17 characters. The first comma field is the
                // text, with a string-resource marker turned back into newlines; the third field
                // holds the reply id after "=".
                String revokeEditParams=url.substring(17 , url.length());
                String[] split=revokeEditParams.split(",");
                String originText=split[0];
                if (originText.contains(context.getString(R.string.mx_conversation_revoke_n_replace))){
                    originText = originText.replaceAll(context.getString(R.string.mx_conversation_revoke_n_replace),"\n");
                }
                String replyMsgId="";
                if (revokeEditParams.contains("replyMsgId=")){
                    replyMsgId=split[2].split("=")[1];
                }
                ChatController.getInstance().addConversationEditContent(widget.getContext(), originText,replyMsgId);
            } else if (url.startsWith("#event/")) {
            	// Forwards to the view's stored click listener, except for the "#event/nothing"
            	// link, which does nothing.
            	if (widget instanceof SpannableTextView) {
					if ("#event/nothing".equals(url)) {
						return;
					}
            		SpannableTextView tvSpan = (SpannableTextView) widget;
            		if (tvSpan.clickListener != null) {
						tvSpan.clickListener.onClick(widget);
					}
            	}
            } else if(url.startsWith("#placeholder")) {
                // 占位链接不做处理
            } else if (url.startsWith("#agency_notice")) {
                //这里是针对代理通知类消息的展示
                //获取当前用户信息
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                if (userAccount == null){
                    return;
                }
                if (userAccount.getCurrentIdentity() == null){
                    return;
                }
                int identityId = userAccount.getCurrentIdentity().getId();
                // Parameters after the first 17 characters are comma fields: conversation id,
                // reply id, time, message id and announcement id. Fewer than five fields throws.
                String subString = url.substring(17);
                String[] split = subString.split(",");
                String conversationId = split[0];
                String replyId = split[1];
                //代理通知消息的时间
                String agencyNoticeTime = split[2];
                //代理通知消息的id
                String agencyNoticeMessageId = split[3];
                //代理通知群公告消息的id
                String agencyImAnnouceId = split[4];
                //从数据库中获取会话信息
                Conversation conversation = ChatDatabase.getInstance(context).getConversation(Integer.parseInt(conversationId),identityId);
                // Ignores the tap if the conversation is not in the local database for this
                // identity.
                if (conversation == null){
                    return;
                }
                String conversationUpdateTime = conversation.getmStrConversationUpdatedAt();
                int im_group_id = conversation.getConversation_id();
                int logined_user_account_id = conversation.getCreator_id();
                ConversationAnnounceActivity.startWithAnnounce(context,im_group_id,logined_user_account_id,(agencyImAnnouceId == null) ? -1 : Integer.parseInt(agencyImAnnouceId),conversationUpdateTime,replyId);
                // Appends this notice's message id to the persisted read list for the identity,
                // saves it as JSON, and then notifies the chat cache listener so views refresh.
                List<String> chatUpComingReadIdList = MXPreferenceEngine.getInstance(context).getChatUpComingReadIdList(identityId);
                if (chatUpComingReadIdList == null){
                    chatUpComingReadIdList = new ArrayList<>();
                }
                chatUpComingReadIdList.add(agencyNoticeMessageId);
                JSONArray chatUpComingReadIdJsonArray = new JSONArray();
                chatUpComingReadIdJsonArray.addAll(chatUpComingReadIdList);
                MXPreferenceEngine.getInstance(context).saveChatUpComingReadIdList(identityId, chatUpComingReadIdJsonArray.toJSONString());
                ChatCache.DataChangeListener listener = ChatCache.getInstance().getListener();
                if (listener != null){
                    listener.onDataChanged();
                }
            } else if (url.startsWith("#history_message")) {
                // Parameters after the first 19 characters are "&"-separated: conversation id,
                // then a second id passed through as a string.
                String subString = url.substring(19);
                String[] split = subString.split("&");
                String conversationId = split[0];
                String teaskId = split[1];
                ChatHistoryMessageActivity.start(context,Integer.parseInt(conversationId),teaskId);
            }else if (url.startsWith("#group_note")) {
                // Parameters after the first 14 characters are comma-separated: note id, then
                // circle id.
                String subString = url.substring(14);
                String[] split = subString.split(",");
                String note_id = split[0];
                String circleId = split[1];
                MXGroupNoteDetailActivity.startDetail(context, circleId, note_id);
            } else if(url.startsWith("tel:")) {
                // The number after the first ":" is shown in the contact options with no name.
                String[] result = url.split(":");
                JSONObject object = new JSONObject();
                object.put("name", null);
                object.put("mobile", String.valueOf(result[1]));
                KitCommonUtils.showContactOptions(context, object);
            } else {
                Uri uri = Uri.parse(url);
            // A mailto link shows a toast if no app resolves ACTION_SENDTO. When the mail feature
            // and the in-app mail app are both enabled, the intent is sent to MessageCompose
            // instead.
            if(uri!=null&& "mailto".equals(uri.getScheme())){
                Context context=widget.getContext();
                PackageManager packageManager=context.getPackageManager();
                Intent mailIntent=new Intent(Intent.ACTION_SENDTO,uri);

                mailIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                ResolveInfo resolveInfo=packageManager.resolveActivity(mailIntent,0);
                if (resolveInfo ==null){
                    KitCommonUtils.showToast(context,context.getString(R.string.mx_toast_please_install_mail_app),Toast.LENGTH_SHORT);
                    return;
                }

                if (FeatureChecker.getInstance(context).isMailEnabled()&&MXMail.isMailAppEnable(context)){
                    mailIntent.setClass(context, MessageCompose.class);

                }
                context.startActivity(mailIntent);
            }else {
                // Any other URL is parsed into a NativeOperation and launched. A scenario id above
                // 1000 is first passed to the web manager.
                NativeOperation operation = new NativeOperation();
                operation.construct(url);
                if(scenarioId > 1000){
                    MXUIEngine.getInstance().getWebManager().setScenarioId(scenarioId);
                }
                //使用UrlAppLaunchHelper进行跳转
                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, url, null, false);
            	}
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
        }
    }

    /**
     * Callback that runs after each layout pass, when line metrics are available.
     */
    public interface OnLayoutListener {

        void onTextLaidOut(TextView v);

    }

    /**
     * Clears the listener only if it is the one currently registered.
     */
    public void removeOnLayoutListener(OnLayoutListener listener) {
        if (mOnLayoutListener == listener) {
            mOnLayoutListener = null;
        }
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    private OnLayoutListener mOnLayoutListener;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Notifies after super.onLayout so the listener sees the final layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onTextLaidOut(this);
        }
    }

    @Override
    public int getSpaceExtra() {
        return calculateExtraSpace();
    }

    /**
     * Returns the gap between the bottom of the last line's bounds and its descent, but only when
     * the view is exactly as tall as its text layout; otherwise it returns 0. getLineBounds
     * returns the baseline, so the result is the spacing added below the last glyphs. Empty text
     * has no last line and gives 0.
     */
    public int calculateExtraSpace() {
        int lineCount = getLineCount();
        int lastLine = lineCount - 1;
        if (lastLine >= 0) {
            Layout layout = getLayout();
            int start = getLineBounds(lastLine, mRect);
            if (getMeasuredHeight() == getLayout().getHeight()) {
                return mRect.bottom - (start + layout.getPaint().getFontMetricsInt().descent);
            }
        }
        return 0;
    }

    public String getFullText() {
        return fullText;
    }

    public float getSpacing() {
        return spacing;
    }

    /**
     * Re-renders the stored raw text right away with the new spacing.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    /**
     * Renders the raw string as letter-spaced plain text, with no HTML or link handling.
     */
    public void setSpacingText(String orignText) {
        this.orignText = orignText;
        applySpacing();
    }

    /**
     * Compounds on each call: a scale of 1.0 becomes 1.5, then 2.25.
     */
    public void setEnlarge() {
        float scale = getScale();
        setScale((float) (scale * 1.5));
    }

    public void setScenarioId(int scenarioId) {
        mScenarioId = scenarioId;
    }

    /**
     * Escapes the HTML so the text shows literally, then turns newlines into "<br/>" so they
     * survive parsing; plain URLs are still linked.
     */
    public void setUnRichText(String castText) {
        if(castText == null) {
            return;
        }
        castText = ListLogFormatter.escapeHtml(castText);
        castText = castText.replace("\n", "<br/>");
        setText(castText);
    }
}
