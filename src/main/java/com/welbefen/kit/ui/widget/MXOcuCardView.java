package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXUnSupportNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.card.view.MXCardHeaderView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.groupnote.view.MXChatGroupNoteJoinPersonListView;
import com.welbefen.kit.internal.markdown.PersonSpanKeys;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import com.welbefen.kit.internal.markdown.StyledLinkSpan;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import unnamed.CacheManager;
import unnamed.CardRenderer;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageHelper;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MarkdownRenderer;
import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import unnamed.MessageCache;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class MXOcuCardView extends FrameLayout {


    public static final String CARD_ACTION = "action://";
    /**
     * Button colour keywords: initButtonView maps "red" to a colour resource and "default" to the
     * theme colour, and sends any other non-empty value to Color.parseColor.
     */
    public static final String CARD_BTN_RED = "red";
    public static final String CARD_BTN_DEFAULT = "default";

    private MXCardBodyView cardBodyView;
    private TextView mBtnLeft, mBtnRight, mBtnOne;
    private LinearLayout mLLBtnMore;
    private LinearLayout mLlBtnTwo;
    /**
     * Current card body, set by init and replaced by cardBtnClickCallBack when a click report
     * succeeds, so later button taps read the server's newer version.
     */
    private CardMessageBody mBody;
    private int mMessageId;
    private int mConversationId;
    private Context mContext;
    private View btnDividerView;
    private FrameLayout customCardTypeLayout;
    private LinearLayout cardV1ParentLayout;
    private LinearLayout cardV2ParentLayout;
    public static final String CARD_CONTENT_TYPE_LIST = "list";
    public static final String CARD_CONTENT_TYPE_RICH = "rich";
    public static final String CARD_CONTENT_TYPE_PLAIN = "plain";

    /**
     * Selects the scenario id given to NativeOperation: 1002 when true, 1001 otherwise.
     */
    private boolean isMuti;
    /**
     * Subscription for the v2 background requests; init disposes it before rebinding, so a result
     * for the previous card is never added to this view's layout.
     */
    private Disposable mRequestDisposable;

    public MXOcuCardView(Context context) {
        this(context, null);
    }

    public MXOcuCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXOcuCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates with a null root and then adds the result as this FrameLayout's only child, so it
     * gets this FrameLayout's default child layout params.
     */
    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mx_layout_ocu_card, null);
        cardV1ParentLayout = view.findViewById(R.id.mx_card_message_v1_layout);
        cardV2ParentLayout = view.findViewById(R.id.mx_card_message_v2_layout);
        cardBodyView = view.findViewById(R.id.mx_card_body_layout);
        mBtnOne = view.findViewById(R.id.btnOne);
        mLlBtnTwo = view.findViewById(R.id.llBtnTwo);
        mBtnLeft = view.findViewById(R.id.btnLeft);
        mBtnRight = view.findViewById(R.id.btnRight);
        mLLBtnMore = view.findViewById(R.id.llBtnMore);
        btnDividerView = view.findViewById(R.id.btn_divider_view);
        customCardTypeLayout = view.findViewById(R.id.fl_custom_card_type_layout);
        addView(view);
    }

    private void initCardV1Body() {
        // Every optional section is hidden first because the view may be rebound to a different
        // card; the branches below show only what this card needs.
        cardBodyView.setVisibility(GONE);
        customCardTypeLayout.setVisibility(GONE);
        mBtnOne.setVisibility(GONE);
        mLlBtnTwo.setVisibility(GONE);
        mLLBtnMore.setVisibility(GONE);
        //随手记和随手记签到
        String cardType = mBody.getCard_type();
        // The two Solitaire card types draw a group-note layout from the JSON in the plain body;
        // every other card type uses the rich-text body view.
        if (TextUtils.equals(cardType, "Solitaire")
                || TextUtils.equals(cardType, "Solitaire_sign")) {//随手记
            cardBodyView.setVisibility(GONE);
            btnDividerView.setVisibility(GONE);
            customCardTypeLayout.removeAllViews();
            View view = View.inflate(mContext, R.layout.mx_chat_group_note_message_layout, null);
            TextView groupNoteTitleView = view.findViewById(R.id.mx_chat_group_note_title);
            LinearLayout groupNoteFormatLayout = view.findViewById(R.id.mx_chat_group_note_format_layout);
            TextView groupNoteFormatView = view.findViewById(R.id.mx_chat_group_note_format);
            TextView groupNoteJoinTipView = view.findViewById(R.id.mx_chat_group_note_join_tip);
            MXChatGroupNoteJoinPersonListView noteJoinPersonListView = view.findViewById(R.id.mx_chat_group_note_join_list);
            // Reads soTitle, soFormat, tipShow and replies from the plain body JSON; a key that is
            // absent comes back as null.
            JSONObject plainBodyObj = JSON.parseObject(mBody.getContent().getPlainBody());
            String soTile = plainBodyObj.getString("soTitle");
            String soFormat = plainBodyObj.getString("soFormat");
            String tipShow = plainBodyObj.getString("tipShow");
            if (!TextUtils.isEmpty(tipShow)) {
                // tipShow is split at its last underscore, so "a_b_3" gives first "a_b" and second
                // "3" for the string resource; without an underscore the tip view keeps whatever
                // text it already has.
                if (tipShow.contains("_")) {
                    int index = tipShow.lastIndexOf("_");
                    String second = tipShow.substring(index + 1);
                    String first = tipShow.substring(0, index);
                    String joinTip = getContext().getString(R.string.mx_chat_group_note_join_group_tip_text, first, second);
                    groupNoteJoinTipView.setText(joinTip);
                }
            }


            String solitaireid = plainBodyObj.getString("solitaireId");
            JSONArray replies = plainBodyObj.getJSONArray("replies");
            groupNoteTitleView.setText(soTile);
            // An empty or missing soFormat hides the whole format row rather than showing a blank
            // line.
            if (TextUtils.isEmpty(soFormat)) {
                groupNoteFormatLayout.setVisibility(GONE);
            } else {
                groupNoteFormatLayout.setVisibility(VISIBLE);
                groupNoteFormatView.setText(soFormat);
            }
            noteJoinPersonListView.bindJoinPersons(replies);
            customCardTypeLayout.addView(view);
            customCardTypeLayout.setVisibility(VISIBLE);
        } else {
            initCardBody();
        }
        // Buttons are set up for both branches, after the body, using the current message id.
        changeButtonState(mBody, mMessageId);
    }

    private void initCardV2Body() {
        // Clears the previous card's header, spinner and content, since this layout is reused
        // across binds.
        cardV2ParentLayout.removeAllViews();
        // The JSON content is expected to hold a "header" object for MXCardHeaderView and a
        // "contents" array for CardRenderer.
        JSONObject jsonObject = JSON.parseObject(mBody.getJsonContent().getJsonContent());
        JSONObject headerJson = jsonObject.getJSONObject("header");
        MXCardHeaderView headerView = new MXCardHeaderView(getContext());
        headerView.setCardHeaderJson(headerJson);
        LinearLayout.LayoutParams headerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerViewParams.bottomMargin = WindowUtils.dip2px(getContext(), 7);
        cardV2ParentLayout.addView(headerView, headerViewParams);
        JSONArray contents = jsonObject.getJSONArray("contents");

        // Builds a Markwon instance with core and MarkdownRenderer plugins, plus two span
        // factories that turn inline and block HTML nodes into StyledLinkSpan. Each span takes its
        // destination, colour, size, bold and italic from props that the rendering step must have
        // set.
        Markwon markdown = Markwon.builder(getContext())
                .usePlugin(io.noties.markwon.core.CorePlugin.create())
                .usePlugin(MarkdownRenderer.create())
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                        builder.setFactory(HtmlInline.class, (configuration, props) ->
                                new StyledLinkSpan(getContext(),
                                        PersonSpanKeys.AVATAR_DESTINATION.require(props),
                                        PersonSpanKeys.FONT_COLOR.require(props),
                                        PersonSpanKeys.FONT_SIZE.require(props),
                                        PersonSpanKeys.FONT_BOLD.require(props),
                                        PersonSpanKeys.FONT_ITALIC.require(props),
                                        (widget, url) -> {
                                            // Tapping a styled link with a non-empty URL builds a
                                            // NativeOperation from it and launches it; an empty
                                            // URL does nothing.
                                            if (!TextUtils.isEmpty(url)) {
                                                NativeOperation operation = new NativeOperation();
                                                operation.construct(url);
                                                UrlAppLaunchHelper.getInstance().launchAnyUrl(widget.getContext(), operation, url, null, false);
                                            }
                                        }
                                )

                        );
                    }
                }).usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                        builder.setFactory(
                                HtmlBlock.class,(configuration, props) ->
                                        new StyledLinkSpan(getContext(),
                                                PersonSpanKeys.AVATAR_DESTINATION.require(props),
                                                PersonSpanKeys.FONT_COLOR.require(props),
                                                PersonSpanKeys.FONT_SIZE.require(props),
                                                PersonSpanKeys.FONT_BOLD.require(props),
                                                PersonSpanKeys.FONT_ITALIC.require(props),
                                                (widget, url) -> {
                                                    // Same tap handling as the inline span, for HTML
                                                    // blocks.
                                                    if (!TextUtils.isEmpty(url)) {
                                                        NativeOperation operation = new NativeOperation();
                                                        operation.construct(url);
                                                        UrlAppLaunchHelper.getInstance().launchAnyUrl(widget.getContext(), operation, url, null, false);
                                                    }
                                                }

                                        )
                        );
                    }
                }).build();
        // Content is laid out at a fixed width of 228dp, converted to pixels for the renderer.
        int markdownWidth = WindowUtils.dip2px(getContext(), 228);
        CardRenderer cardRenderer = CardRenderer.builder(getContext())
                .setWidth(markdownWidth)
                .setMarkdown(markdown)
                .setMessageId(String.valueOf(mBody.getId()))
                .setConversationId(mConversationId)
                .setCardType(mBody.getCard_type())
                .build();
        // The node type returned by render decides the layout: a ParagraphNode is shown (after its
        // requests if it has any), an MXUnSupportNode becomes a notice, and any other type adds
        // nothing below the header.
        MXCardNode cardNode = cardRenderer.render(contents.toJSONString());
        if (cardNode instanceof ParagraphNode) {
            ParagraphNode paragraphNode = (ParagraphNode) cardNode;
            List<Runnable> requestRunnableList = paragraphNode.getRequestRunnableList();
            // With no pending requests the content is bound at once; otherwise a 40dp spinner
            // stands in until the requests finish.
            if (requestRunnableList == null || requestRunnableList.isEmpty()) {
                addCardContentView(cardRenderer, cardNode);
            } else {
                LayoutParams spinnerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                spinnerParams.gravity = Gravity.CENTER;
                spinnerParams.width = WindowUtils.dip2px(getContext(), 40);
                spinnerParams.height = WindowUtils.dip2px(getContext(), 40);
                ProgressBar bar = new ProgressBar(getContext());
                cardV2ParentLayout.addView(bar, spinnerParams);
                // 在后台执行所有请求，完成后回到主线程移除进度条并显示内容
                mRequestDisposable = Observable.just(cardNode)
                        .map(new Function<MXCardNode, MXCardNode>() {
                            @Override
                            public MXCardNode apply(MXCardNode mxCardNode) throws Exception {
                                // This runs on the IO scheduler. Each runnable blocks this thread
                                // until it finishes, in list order, and null entries are skipped.
                                // The cast relies on cardNode, the same node that was passed to
                                // Observable.just.
                                List<Runnable> runnableList = ((ParagraphNode) cardNode).getRequestRunnableList();
                                for (int i = 0; i < runnableList.size(); i++) {
                                    Runnable runnable = runnableList.get(i);
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                                return mxCardNode;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<MXCardNode>() {
                            @Override
                            public void accept(MXCardNode mxCardNode) throws Exception {
                                // The spinner is removed before the content is appended, so the
                                // content sits directly below the header.
                                cardV2ParentLayout.removeView(bar);
                                addCardContentView(cardRenderer, mxCardNode);
                            }
                        });

            }

        } else if (cardNode instanceof MXUnSupportNode) {
            // removeAllViews also drops the header added above, so an unsupported card shows only
            // the notice text, at 15sp with 10dp side margins.
            cardV2ParentLayout.removeAllViews();
            TextView tipTextView = new TextView(getContext());
            tipTextView.setTextSize(15); //单位是 sp
            tipTextView.setTextColor(Color.parseColor("#333333"));
            tipTextView.setText(getResources().getString(R.string.mx_message_not_support_viewing));
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.leftMargin = WindowUtils.dip2px(getContext(), 10);
            textViewLayoutParams.rightMargin = WindowUtils.dip2px(getContext(), 10);
            cardV2ParentLayout.addView(tipTextView, textViewLayoutParams);
        }
    }

    /**
     * Wraps the rendered node in a new vertical LinearLayout that CardRenderer fills, then appends
     * it after the header.
     */
    private void addCardContentView(CardRenderer cardRenderer, MXCardNode cardNode) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        cardRenderer.bindView(layout, cardNode);
        cardV2ParentLayout.addView(layout);
    }

    public void init(CardMessageBody body, int messageId, int conversationId, boolean muti) {
        // A null body returns at once, leaving the view showing whatever card it last bound.
        if (body == null) {
            return;
        }
        this.isMuti = muti;
        mMessageId = messageId;
        mBody = body;
        mConversationId = conversationId;
        if (body == null) {
            return;
        }
        // Cancels any background requests from the previous bind before drawing this card.
        if (mRequestDisposable != null) {
            mRequestDisposable.dispose();
            mRequestDisposable = null;
        }
        // The presence of JSON content picks v2 over v1; only the chosen parent layout stays
        // visible.
        if (mBody.getJsonContent() == null) {
            cardV1ParentLayout.setVisibility(VISIBLE);
            cardV2ParentLayout.setVisibility(GONE);
            initCardV1Body();
        } else {
            cardV1ParentLayout.setVisibility(GONE);
            cardV2ParentLayout.setVisibility(VISIBLE);
            initCardV2Body();
        }


    }

    /**
     * Shows the rich-text body view and hands it the body and message id to render.
     */
    private void initCardBody() {
        cardBodyView.setVisibility(VISIBLE);
        cardBodyView.setRichText(mBody, mMessageId);


    }


    private void changeButtonState(CardMessageBody body, int messageId) {
        // Picks the layout by button count: one button, a pair side by side, or a vertical list
        // for three or more. Zero leaves all button sections hidden as initCardV1Body set them.
        int bntNumber = body.getButton().getBtnItems().size();
        if (bntNumber > 0) {
            if (bntNumber == 1)//一个按钮处理
            {
                initOneBtn(mBody.getButton().getBtnItems().get(0), messageId);
            } else if (bntNumber == 2)//两个按钮处理
            {
                initTwoBtn(messageId);
            } else//多个按钮处理
            {
                initMoreBtn(messageId);
            }
        }
    }

    /*
     *按钮多于2个,垂直展示全部按钮
     */
    private void initMoreBtn(final int messageId) {
        // Builds one inflated row per button in the vertical container, and each row's tap handler
        // captures the button item from this bind.
        mBtnOne.setVisibility(GONE);
        mLlBtnTwo.setVisibility(GONE);
        mLLBtnMore.setVisibility(VISIBLE);
        List<CardMessageBody.ButtonBean.BtnItemsBean> btns = mBody.getButton().getBtnItems();
        if (btns.isEmpty()) return;

        // Clearing first keeps rows from piling up when the same view is bound again.
        if (mLLBtnMore != null) mLLBtnMore.removeAllViews();

        for (int i = 0; i < btns.size(); i++) {
            final CardMessageBody.ButtonBean.BtnItemsBean btnItem = btns.get(i);
            View viewItem = LayoutInflater.from(mContext).inflate(R.layout.mx_item_ocu_card_btn, null);
            TextView tvBtn = (TextView) viewItem.findViewById(R.id.tvBtn);

            initButtonView(tvBtn, btnItem);

            // The last row hides its divider: with three buttons, only the row at index 2 has no
            // divider.
            if (i == btns.size() - 1) {
                View dividLine = viewItem.findViewById(R.id.itemBtnDivide);
                dividLine.setVisibility(GONE);
            }

            tvBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBtnClickEvent(btnItem, messageId);
                }
            });

            mLLBtnMore.addView(viewItem);
        }
    }

    private void initButtonView(TextView btnTextView, CardMessageBody.ButtonBean.BtnItemsBean btnItem) {
        // A null button or view leaves the view unchanged.
        if (btnItem == null || btnTextView == null) {
            return;
        }
        btnTextView.setClickable(true);
        // Hidden buttons are set to GONE; disabled buttons are only made not clickable, and their
        // text stays set.
        btnTextView.setVisibility(btnItem.isHidden() ? GONE : View.VISIBLE);
        btnTextView.setText(btnItem.getName());
        btnTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (btnItem.isDisable()) {
            btnTextView.setClickable(false);
        }
        //接口返回的Button颜色值，转换成对应的十六进制颜色值的表示
        if (!TextUtils.isEmpty(btnItem.getColor())) {
            // A non-empty colour must be "red", "default" or a string Color.parseColor accepts,
            // such as "#RRGGBB". With no colour, disabled buttons use the disable colour and
            // enabled ones use the theme colour.
            if (TextUtils.equals(CARD_BTN_RED, btnItem.getColor())) {
                btnTextView.setTextColor(mContext.getResources().getColor(R.color.mx_card_btn_red));
            } else if (TextUtils.equals(CARD_BTN_DEFAULT, btnItem.getColor())) {
                btnTextView.setTextColor(ThemeUtils.currentColor(this.mContext));
            } else {
                btnTextView.setTextColor(Color.parseColor(btnItem.getColor()));
            }
        } else {
            if (btnItem.isDisable()) {
                btnTextView.setTextColor(mContext.getResources().getColor(R.color.mx_card_button_disable_color));
            } else {
                btnTextView.setTextColor(ThemeUtils.currentColor(this.mContext));
            }
        }
    }

    /*
     *按钮为1个
     */
    private void initOneBtn(final CardMessageBody.ButtonBean.BtnItemsBean btn, final int messageId) {
        mBtnOne.setVisibility(VISIBLE);
        mLlBtnTwo.setVisibility(GONE);
        mLLBtnMore.setVisibility(GONE);
        // The listener is set before initButtonView because setOnClickListener makes the view
        // clickable; setting it first lets initButtonView turn clicking off for a disabled button.
        mBtnOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBody == null) return;
                // Reads the first item from mBody at tap time, not the btn passed in, so after a
                // successful click report the next tap uses the server's updated item.
                handleBtnClickEvent(mBody.getButton().getBtnItems().get(0), messageId);
            }
        });
        initButtonView(mBtnOne, btn);
    }

    /*
     *按钮为2个
     */
    private void initTwoBtn(final int messageId) {
        mBtnOne.setVisibility(GONE);
        mLlBtnTwo.setVisibility(VISIBLE);
        mLLBtnMore.setVisibility(GONE);
        // Listeners read items 0 and 1 from mBody at tap time; they are set before initButtonView
        // so a disabled flag can still turn clicking off.
        mBtnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBody == null) return;
                handleBtnClickEvent(mBody.getButton().getBtnItems().get(0), messageId);
            }
        });
        mBtnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBody == null) return;
                handleBtnClickEvent(mBody.getButton().getBtnItems().get(1), messageId);
            }
        });
        CardMessageBody.ButtonBean.BtnItemsBean leftBtn = mBody.getButton().getBtnItems().get(0);
        initButtonView(mBtnLeft, leftBtn);
        CardMessageBody.ButtonBean.BtnItemsBean rightBtn = mBody.getButton().getBtnItems().get(1);
        initButtonView(mBtnRight, rightBtn);
    }


    /*
      * 处理按钮点击事件
      */
    private void handleBtnClickEvent(CardMessageBody.ButtonBean.BtnItemsBean btn, final int messageId) {
        if (null == btn) {
            return;
        }
        if (!TextUtils.isEmpty(btn.getAppUrl()) || !TextUtils.isEmpty(btn.getUrl())) {
            if (handleDetailEvent(btn.getAppUrl(), btn.getUrl())) {
                cardBtnClickCallBack(btn, messageId);
            }
        } else if (!TextUtils.isEmpty(btn.getActionUrl())
                && (btn.getActionUrl().startsWith(CARD_ACTION) || btn.getActionUrl().startsWith("native://"))) {// 先按 actionUrl(card的路由协议url)处理
            parseActionUrl(mContext, btn, btn.getActionUrl(), messageId);
        } else {
            cardBtnClickCallBack(btn, messageId);
        }

    }

    private void parseActionUrl(final Context context, final CardMessageBody.ButtonBean.BtnItemsBean btn, String actionUrl,
                                int msgId) {
        String action;
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        // The click is reported before the action runs, for both schemes.
        if (actionUrl.startsWith(CARD_ACTION) || actionUrl.startsWith("native://")) {
            cardBtnClickCallBack(btn, msgId);
            if (actionUrl.startsWith(CARD_ACTION)) {
                // Splitting on the prefix must give exactly two pieces, an empty one before the
                // prefix and the rest; a second occurrence of the prefix makes more pieces and the
                // method returns.
                String[] urls = actionUrl.split(CARD_ACTION);
                if (urls == null || urls.length != 2) {
                    return;
                }
                String urlStr = urls[1];
                if (TextUtils.isEmpty(urlStr)) {
                    return;
                }
                String[] url = urlStr.split("\\?");
                action = url[0];
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (TextUtils.equals("request", action)) {
                    String URLString = url.length > 1 ? url[1] : null;
                    if (TextUtils.isEmpty(URLString)) {
                        return;
                    }
                    String tempURLString = URLDecoder.decode(URLString);
                    // The request's response is ignored and a failure is only logged.
                    actionResult(context, tempURLString, new MXRequestCallBack(context) {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onFailure(MXError error) {
                            MXLog.log("error", "[parseActionUrl] error:{}", error);
                        }
                    });
                }
            } else if (actionUrl.startsWith("native://")) {
                // Native routes carry the card type under the "type" extra and the same scenario
                // id as detail launches.
                String cardType = mBody.getCard_type();

                NativeOperation operation = new NativeOperation();
                operation.construct(actionUrl);
                operation.getExtParamMap().put("type", cardType);
                operation.setScenarioId(isMuti ? 1002 : 1001);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, actionUrl, null, false);
            }
        }
    }


    /**
     * Sends a GET with an empty parameter list and passes success or failure straight to the
     * caller's callback.
     */
    public void actionResult(Context context, String actionUrl, final MXRequestCallBack callBack) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        MXAPI.getInstance(context).invokeRequest("GET", actionUrl, pairs, null, null, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(final String responseString) {
                callBack.onSuccess(responseString);
            }

            @Override
            public void onFailure(final MXError error) {
                callBack.onFailure(error);
            }
        });
    }


    /*
     *按钮点击回调服务
     *@parameter buttonItem:按钮的引用
     *@messageId:消息的ID
     */
    private void cardBtnClickCallBack(final CardMessageBody.ButtonBean.BtnItemsBean buttonItem, final int messageId) {
        // Captures the body as it was before the request, so the reply can be compared with it
        // after mBody is replaced.
        final CardMessageBody originBody = mBody;
        ConversationService conversationService = new ConversationService();
        // Reports the click with the card's body id and the button id, both as strings.
        conversationService.cardMessageClick(String.valueOf(mBody.getId()), String.valueOf(buttonItem.getId()), new ServiceCallback(mContext) {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[MXOcuCardView] [cardBtnClickCallBack] failureError:{}", error);
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                // A null result changes nothing; otherwise the result is expected to be a
                // JSONObject, which is re-serialised and parsed into a new CardMessageBody.
                if (result == null) {
                    return;
                }
                // Drops the cached card view for this message so it is not reused with the old
                // button state.
                MessageCache.getInstance().removeCardBodyView(String.valueOf(messageId));
                String json = JSON.toJSONString((JSONObject) result);
                mBody = JSON.parseObject(json, CardMessageBody.class);
                // The database is written only when the reply differs from the original card; this
                // view is not redrawn here and relies on the refresh broadcast.
                boolean sameCard = ConversationMessageHelper.getInstance().isSameCard(originBody, mBody);
                if (!sameCard) {
                    updateLocalCardMessage(json, messageId);
                }
                // 否则不处理，按钮状态没有变化。
            }
        });
    }

    /**
     * 1、先对app的链接进行解析，解析失败则按fallback进行处理
     **/
    private boolean handleDetailEvent(String appUrl, String fallBackUrl) {
        //点击按钮将详情页面url存储至operation
        NativeOperation operation = new NativeOperation();
        operation.construct(appUrl);
        if (!TextUtils.isEmpty(appUrl) && appUrl.startsWith("native://")) {
            String cardType = mBody.getCard_type();
            operation.getExtParamMap().put("type", cardType);
        }
        operation.setScenarioId(isMuti ? 1002 : 1001);
        return UrlAppLaunchHelper.getInstance().launchAnyUrl(mContext, operation, appUrl, fallBackUrl, false);
    }

    private int getUserId() {
        // Returns the current identity's id, or -1 when there is no current user or identity.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            return userAccount.getCurrentIdentity().getId();
        } else {
            return -1;
        }
    }

    private void updateLocalCardMessage(String jsonContent, int messageId) {
        // Writes the JSON as the stored message body; the refresh is broadcast only when exactly
        // one row changed, so a missing message sends nothing.
        int count = ChatDatabase.getInstance(mContext).updateMessageBody(messageId, jsonContent);
        if (count == 1) {
            //发送广播强制刷新消息列表
            Intent intent = new Intent("com.welbefen.action.message.refresh");
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            // The broadcast is sent with the kit's signature permission, so only receivers holding
            // that permission get it.
            mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }
    }

    public void setOnLongClickEvent(View.OnLongClickListener longClickEvent) {
        // The long-click listener goes on the group-note container and on the title and body text
        // views inside the rich-text body; the v2 layout gets no listener here.
        customCardTypeLayout.setOnLongClickListener(longClickEvent);
        if (cardBodyView != null) {
            TextView mTvCardTitle = cardBodyView.findViewById(R.id.tvCardTitle);
            TextView mTvCardBody = cardBodyView.findViewById(R.id.tvCardBody);
            if (mTvCardTitle != null) {
                mTvCardTitle.setOnLongClickListener(longClickEvent);
            }
            if (mTvCardBody != null) {
                mTvCardBody.setOnLongClickListener(longClickEvent);
            }
        }
    }


}
