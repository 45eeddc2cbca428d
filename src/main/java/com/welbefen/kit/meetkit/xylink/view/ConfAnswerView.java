/*
 * Shows an in-meeting answer, vote or evaluation web page in a card and ties it to a VoteViewModel
 * shared through the hosting XyCallActivity. setMeetingActivity must run before the public methods
 * that touch the view model or activity: it gets the view model, starts keyboard tracking and
 * subscribes to its events, and a non-null vote entity shows the card and loads that vote's URL.
 * The page reports back by navigating to URLs that carry marker words, which the WebViewClient
 * turns into view-model flags, or by calling closeWeb on the "xylink" bridge. Native code pushes
 * keyboard height and time-end notices into the page as javascript: URLs.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.log.L;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;
import com.welbefen.kit.meetkit.xylink.vote.VoteEntity;

import unnamed.VoteViewModel;

public class ConfAnswerView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ConfAnswerView";
    private Context context;
    private WebView webView;
    private TextView closeView;
    private TextView titleText;
    private Button reloadButton;
    private LinearLayout refreshLayout;
    private String answerUrl;
    private FrameLayout cardView;
    private View divider;
    private RelativeLayout titleBar;
    private RelativeLayout progressDialog;
    private ImageView progressImage;
    private VoteEntity vote;
    private VoteViewModel viewModel;
    private RotateAnimation rotateAnimation;
    private SoftKeyBoardListener softKeyBoardListener;
    private KeyboardHelper keyboardHelper;
    private XyCallActivity meetingActivity;
    /**
     * Mirrors the last value passed to setVisible, kept apart from the real view visibility.
     */
    private boolean visible = false;
    /**
     * Last height read when the keyboard opened, reused when it closes.
     */
    private int keyboardHeight;

    public ConfAnswerView(Context context) {
        super(context);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shows the spinner overlay and spins its image endlessly, one turn per 1000 ms about its
     * centre (repeat count -1 means infinite). A new animation is built on each call;
     * onPageStarted and loadAnswerUrl can both call this for one load.
     */
    private void startLoading() {
        progressDialog.setVisibility(VISIBLE);
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        progressImage.setAnimation(rotateAnimation);
        progressImage.startAnimation(rotateAnimation);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_answer_item, this);
        webView = findViewById(R.id.web_answer);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_center);
        divider = findViewById(R.id.view_line);
        cardView = findViewById(R.id.card_view);
        closeView = findViewById(R.id.tv_close);
        progressDialog = findViewById(R.id.progress_dialog);
        progressImage = findViewById(R.id.progress_image_iv);
        refreshLayout = findViewById(R.id.layout_refresh);
        reloadButton = findViewById(R.id.reload_web_page);
        reloadButton.setOnClickListener(view -> reloadPage());
        closeView.setOnClickListener(this);
        setupWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        // Removes interfaces under these names so page script cannot reach them, leaving the
        // "xylink" bridge added below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.addJavascriptInterface(new JsBridge(context), "xylink");
        WebSettings settings = webView.getSettings();
        // Script and DOM storage are on for the page, while file access from the page and from
        // file URLs is off.
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideProgress();
                webView.setVisibility(GONE);
                refreshLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels every load that hits a certificate error, without showing the error
                // panel.
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading url=" + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("closePublishAnswer")) {
                        setVisible(false, false);
                        if (null != viewModel) {
                            if (null != vote) {
                                viewModel.setProcessType(vote.getProcessType());
                            }
                        }
                    } else if (url.contains("submitEvaluation")) {
                        viewModel.setEvaluationSubmitted(true);
                    } else if (url.contains("submitVote")) {
                        viewModel.setVoteSubmitted(true);
                    } else if (url.contains("submitAnswer")) {
                        viewModel.setAnswerSubmitted(true);
                    } else {
                        webView.loadUrl(url);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows the title bar and divider when passed true; updateLayoutParams passes true in portrait
     * and false in landscape.
     */
    private void setLayoutVisible(boolean landscape) {
        if (landscape) {
            titleBar.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    private void setSoftKeyBoardListener(XyCallActivity activity) {
        keyboardHelper = new KeyboardHelper(activity);
        softKeyBoardListener = new SoftKeyBoardListener(activity);
        // The height comes from KeyboardHelper, not the callback argument; on hide the last shown
        // height is resent, e.g. show at 800 gives changeView('800',true) and a later hide gives
        // changeView('800',false).
        softKeyBoardListener.setListener(new SoftKeyBoardListener.KeyboardCallback() {
            @Override
            public void keyBoardHide(int height) {
                webView.loadUrl("Javascript:changeView('" + keyboardHeight + "',false)");
            }

            @Override
            public void keyBoardShow(int height) {
                keyboardHeight = keyboardHelper.getKeyboardHeight();
                webView.loadUrl("Javascript:changeView('" + keyboardHeight + "',true)");
            }
        });
    }

    /**
     * Retries the URL last given to loadAnswerUrl and swaps the error panel back for the page.
     */
    private void reloadPage() {
        L.i(TAG, "reloadWebPage page : " + answerUrl);
        refreshLayout.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        webView.loadUrl(answerUrl);
    }

    public void hideProgress() {
        progressDialog.setVisibility(GONE);
        progressImage.clearAnimation();
    }

    /**
     * Hides the card with setVisible(true, false), which blanks the page and clears its cache and
     * history, then sets every answer, vote and evaluation flag back to its start value.
     */
    public void reset() {
        setVisible(true, false);
        viewModel.setAnswerShowing(false);
        viewModel.setAnswerSubmitted(false);
        viewModel.setAnswerPublished(false);
        viewModel.setProcessType(null);
        viewModel.setEndTime(0L);
        viewModel.setAnswerFinished(false);
        viewModel.setVoteSubmitted(false);
        viewModel.setEvaluationSubmitted(false);
    }

    public void hideKeyboard() {
        // Uses this view's window token, so it closes the keyboard only while the view is
        // attached.
        InputMethodManager iMm = (InputMethodManager) meetingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (iMm != null && iMm.isActive()) {
            iMm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onClick(View v) {
        // Closing by the button hides the card but keeps the loaded page, then records the vote's
        // process type.
        if (v.getId() == R.id.tv_close) {
            setVisible(false, false);
            if (null != viewModel) {
                if (null != vote) {
                    viewModel.setProcessType(vote.getProcessType());
                }
            }
        }
    }

    public void setMeetingActivity(XyCallActivity activity) {
        meetingActivity = activity;
        setSoftKeyBoardListener(activity);
        // An activity-scoped provider hands back the same VoteViewModel instance to all callers
        // using this activity as owner; NewInstanceFactory builds it with a no-argument
        // constructor.
        ViewModelProvider provider =
                new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory());
        viewModel = provider.get(VoteViewModel.class);
        // A null entity is stored but shows nothing; otherwise the vote type is recorded and the
        // page is shown and loaded.
        viewModel.getVoteEntityData().observe(activity, voteEntity -> {
            vote = voteEntity;
            if (null == voteEntity) {
                return;
            }
            viewModel.setVoteType(vote.getVoteType());
            setVisible(true, true);
            viewModel.setAnswerShowing(true);
            loadAnswerUrl(voteEntity.getWebViewUrl());
        });
        // Hides the card but keeps the page, unless the view model reports the answer as closed.
        viewModel.getShowAnswerEvent().observe(activity, event -> {
            if (!viewModel.isAnswerClosed()) {
                setVisible(false, true);
            }
        });
        // Hides the card while the lobby control flag is true and an answer is in progress but not
        // done.
        viewModel.getLobbyControlEvent().observe(activity, disableControlMeetingForLobby -> {
            if (disableControlMeetingForLobby && viewModel.isInAnswer() && !viewModel.isAnswerDone()) {
                setVisible(false, false);
            }
        });
        viewModel.getHideKeyboardEvent().observe(activity, unused -> hideKeyboard());
        // True shows the card; false hides it and blanks the page, since clearCache is passed as
        // true.
        viewModel.getVisibleEvent().observe(activity, visible -> setVisible(true, visible));
        viewModel.getTimeEndEvent().observe(activity, this::notifyTimeEnd);
    }

    /**
     * clearCache only matters when hiding: it stops loading, clears cache and history and loads
     * about:blank, so the next show starts from an empty page.
     */
    public void setVisible(boolean clearCache, boolean visible) {
        this.visible = visible;
        if (visible) {
            setVisibility(VISIBLE);
            updateLayoutParams();
        } else {
            setVisibility(GONE);
            if (clearCache) {
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadUrl("about:blank");
            }
        }
    }

    /**
     * Landscape gives a 345 dp wide centred card with 10 dp top and bottom margins and no title
     * bar; portrait fills the parent with the title bar shown. Any other orientation leaves the
     * layout as it is.
     */
    public void updateLayoutParams() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            params.width = DensityUtils.dpToPx(getContext(), 345);
            params.height = LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, DensityUtils.systemDpToPx(10), 0, DensityUtils.systemDpToPx(10));
            cardView.setLayoutParams(params);
            setLayoutVisible(false);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 0, 0);
            cardView.setLayoutParams(params);
            setLayoutVisible(true);
        }
    }

    /**
     * Needs vote to be set already, since the title is read from it; the URL is kept for
     * reloadPage.
     */
    public void loadAnswerUrl(String url) {
        L.i(TAG, "loadAnswerUrl: " + url);
        answerUrl = url;
        titleText.setText(vote.getTitle());
        startLoading();
        webView.loadUrl(url);
    }

    public void notifyTimeEnd(long time) {
        if (null != webView) {
            // The value is passed to the page's timeIsEnd as a quoted string, e.g. 30 gives
            // timeIsEnd('30').
            webView.loadUrl("Javascript:timeIsEnd('" + time + "')");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    class JsBridge {
        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closeWeb() {
            L.i(TAG, "closeWeb");
            // Casts the outer view's context, so the view must be inflated with an XyCallActivity
            // as its context.
            XyCallActivity activity = (XyCallActivity) ConfAnswerView.this.context;
            activity.runOnUiThread(() -> {
                setVisible(false, false);
                if (null != viewModel) {
                    if (null != vote) {
                        viewModel.setProcessType(vote.getProcessType());
                    }
                }
            });
        }
    }

}
