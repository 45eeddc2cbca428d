/*
 * Runs a Cordova web page or HTML5 plugin app inside a native shell made of a title bar, an
 * optional small-program header, a footer toolbar, a watermark layer and share menus. onCreate
 * gets the URL from intent extras through handleIntentData and handleExtParams and loads it. Then,
 * unless the screen was launched as a popup, it sets up the shell from the app config, from URL
 * query parameters, or from a default header JSON. setContentView wraps the web view and finds the
 * header views that the later steps use. Page scripts reach the activity through WebManager
 * listeners keyed by this instance's hashCode, and menu choices arrive as numbered ShareHandler
 * messages.
 */
package com.welbefen.kit.plugin.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ExpandMenuItem;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ColorUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.BottomPopMenu;
import com.welbefen.kit.internal.common.view.ShareMenuPopup;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.im.util.ActivityGroupConfig;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.web.model.MXCustomHeader;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppConfigParser;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.MXSmallProgramHeader;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.MXWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResourceHolder;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.StatusBarUtil;

public class MXWebActivity extends CordovaActivity {

    /**
     * Shared WebManager taken from MXUIEngine in onCreate. The listener maps and the current app
     * id on it are keyed by String.valueOf(hashCode()). The scroll, webkit-state and URL-loading
     * callbacks are set on it without a key.
     */
    protected WebManager  webManager       = null;
    /** Name of the launched app or page, reset when the screen stops. */
    protected String appName;
    /** Whether this launch only previews a file. */
    protected boolean isPreviewFile;
    /** Whether the immersive status bar gets a placeholder view above the content. */
    protected boolean mIsAddStatusBarPlaceHolderView = true;
    /**
     * Set from the MXKIT_WEB_IS_POPUP extra in handleIntentData. When true, setContentView
     * installs the bare web view and onCreate skips all header, footer and menu setup, so most
     * view fields stay null.
     */
    protected boolean     isPopUpFlag      = false;
    private RelativeLayout    webviewTitleLayout  = null;
    private RelativeLayout    webviewFooterLayout = null;
    private TextView          webviewTitle        = null;
    private ImageButton       title_right_more    = null;
    private LinearLayout title_right_option_menus;
    private ImageButton      backButtonSmall     = null;
    private ImageView        homeButton          = null;
    private BottomPopMenu     bottomPopMenu;
    private ShareMenuPopup    shareBottomPopMenu;
    private LinearLayout      convertView;
    /**
     * Set by the page's disableBackKey request. Once true, onKeyDown consumes the back key before
     * any other back handling runs.
     */
    private boolean isBackKeyDisabled = false;
    private LinearLayout      webviewContainer;
    private LinearLayout      webviewWaterCoverLayout;
    /**
     * Last title pushed by the page through setWebViewTitle. makeShareData uses it as the share
     * title, while title holds the launch or displayed title.
     */
    private String  mTitle;
    /**
     * Share payload that makeShareData rebuilds each time the more menu opens. ShareHandler
     * messages 7 to 11 send it.
     */
    private UMWeb uMweb;
    private Button            web_back            = null;
    private Button            web_forward         = null;
    private Button            web_refresh         = null;
    /**
     * Identity id and network id of the logged-in user, captured in onCreate and in
     * onNetWorkChange. onResume compares netWorkId with the current identity's network to detect a
     * network switch.
     */
    private int                currentUserId;
    private int                netWorkId;
    /**
     * Built at the end of onCreate, outside the try block. It is started in onResume, stopped by
     * removeLayoutListener, and released and set to null in onDestroy.
     */
    private ActivityResourceHolder mDetectorManager;

    private RelativeLayout customHeader;

    /**
     * Comes from MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG. When set, initHeaderView shows WebManager's
     * header view instead of the built-in title bar, and isHeaderColorWhite reads that view's
     * background.
     */
    private boolean isNeedCustomTitle = false;

    /**
     * Comes from the CustomSetting extra. When true, custom header JSON is ignored and the left
     * back image is hidden for non-HTML5 apps. At the start of history the back key goes to the
     * chat manager's home back listener, and a network switch reloads the URL.
     */
    private boolean customSetting;

    private ProgressBar       loading;
    private LottieAnimationView lottieAnimationView;
    private RotationObserver  rotationObserver;

    /**
     * Three sources that can each allow sensor rotation in handleScreenOrientation: the app
     * config, the autoScreenOrientation URL parameter and the user's saved setting.
     */
    private boolean configAutoScreen = false;
    private boolean urlAutoScreen = false;
    private boolean settingAutoScreen = false;

    /**
     * Read in onCreate from the mx_web_show_header_return_btn boolean resource. Together with
     * home_tag_expand_outside, it decides whether the small back button is shown.
     */
    private boolean isShowReturnBtn                   = false;
     /**
      * Decided in handleIntentData. When true, the small-program header carries the menu and the
      * title bar's more button stays hidden.
      */
     private boolean isShowSmallHeader = false;

    /**
     * Receives menu choices from BottomPopMenu and ShareMenuPopup, which get it through
     * setHandler, and acts on the activity according to the msg.what code.
     */
    static class ShareHandler extends Handler {
        final Reference<MXWebActivity> mActivityRef;

        ShareHandler(MXWebActivity activity) {
            // Holds the activity through a SoftReference, so the handler does not keep it strongly
            // reachable.
            mActivityRef = new SoftReference<MXWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MXWebActivity mActivity = mActivityRef.get();
            // Codes 0 and 1 call WebManager's onShareToChatClick and onShareToCircleClick. 2
            // copies the link, 3 opens the URL with ACTION_VIEW, 4 shows the bottom menu and 5
            // sets text zoom. 6 calls the collection listener, 7 to 11 share through the share
            // SDK, and 12 to 14 add, remove or reload the app.
            switch (msg.what) {
                case 0:
                    if (mActivity.getWebManager().getOnShareClickListener() != null) {
                        mActivity.getWebManager().getOnShareClickListener().onShareToChatClick();
                    }
                    break;
                case 1:
                    if (mActivity.getWebManager().getOnShareClickListener() != null) {
                        mActivity.getWebManager().getOnShareClickListener().onShareToCircleClick();
                    }
                    break;
                case 2:
                    if (mActivity.appView != null) {
                        MXAPI.getInstance(mActivity).copyLink(mActivity, mActivity.appView.getUrl());
                    }
                    break;
                case 3:
                    // Opens the current URL through an implicit VIEW intent that carries a direct
                    // extra, so another app can handle it.
                    if (!TextUtils.isEmpty(mActivity.appView.getUrl()) && mActivity.appView != null) {
                        Intent action = new Intent();
                        action.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(mActivity.appView.getUrl());
                        action.setData(content_url);
                        action.putExtra("direct", true);
                        mActivity.startActivity(action);
                    }
                    break;
                case 4:
                    if (mActivity.appView != null) {
                        mActivity.showWebviewBottomPopMenu();
                    }
                    break;
                case 5:
                    // The zoom level arrives as a String in msg.obj and is parsed here, so a
                    // non-numeric value throws NumberFormatException.
                    mActivity.setTextZoom(Integer.parseInt((String) msg.obj));
                    break;
                case 6:
                    if (mActivity.getWebManager().getOnCollectionClickListener() != null) {
                        mActivity.getWebManager().getOnCollectionClickListener().onLinkCollection();
                    }
                    break;
                case 7:
                    // Messages 7 to 11 differ only in the SHARE_MEDIA platform. Each shares uMweb,
                    // which makeShareData filled when the menu opened, and reports the outcome
                    // through umShareListener.
                    new ShareAction(mActivity).withMedia(mActivity.uMweb)
                        .setCallback(mActivity.umShareListener).setPlatform(SHARE_MEDIA.WEIXIN)
                        .share();
                    break;
                case 8:
                    new ShareAction(mActivity).withMedia(mActivity.uMweb)
                            .setCallback(mActivity.umShareListener).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .share();
                    break;
                case 9:
                    new ShareAction(mActivity).withMedia(mActivity.uMweb)
                            .setCallback(mActivity.umShareListener).setPlatform(SHARE_MEDIA.SINA)
                            .share();
                    break;
                case 10:
                    new ShareAction(mActivity).withMedia(mActivity.uMweb)
                            .setCallback(mActivity.umShareListener).setPlatform(SHARE_MEDIA.QQ)
                            .share();
                    break;
                case 11:
                    new ShareAction(mActivity).withMedia(mActivity.uMweb)
                            .setCallback(mActivity.umShareListener).setPlatform(SHARE_MEDIA.QZONE)
                            .share();
                    break;

                case 12:
                    mActivity.addCommonUseApp();
                    break;
                case 13:
                    mActivity.removeCommonUseApp();
                    break;
                case 14:
                    mActivity.reloadApp();
                    break;

                default:
                    break;
            }
        }
    }

    static public String MX_WEB_SELECT_USERS_COMPLETED = "select_user_completed";

    /**
     * Launch URL resolved by handleIntentData and extended by handleExtParams. The URL-parameter
     * handlers read it, while later navigations of the page are read from appView.getUrl().
     */
    protected String url;

    /**
     * The MXKIT_WEB_LAUNCH_TYPE extra. Only the value html5 enables the home URL and the home
     * button logic.
     */
    private String pluginType;

    /**
     * Header background from the mx_web_launch_header_bg_color extra. setContentView applies it
     * with Color.parseColor, so it must be in a form that method accepts, such as #RRGGBB.
     */
    private String navBarColor;

    /**
     * Title from the MXKIT_WEB_LAUNCH_TITLE extra, later replaced by non-empty titles from
     * setWebViewTitle or showWebViewTitle. A middle slot titled default shows this value.
     */
    private String title;

    /**
     * Created lazily in setContentView or initView, whichever runs first, and shared by both popup
     * menus.
     */
    private ShareHandler handler;

    /**
     * Plugin config from the MXKIT_WEB_LAUNCH_PLUGIN_CONFIG extra, or looked up by app name. It
     * supplies the launch URL, the base path, the app id and the display switches.
     */
    private AppPluginConfig appConfig;
    /**
     * Keys of header slots marked disabled. handleHeaderColor reapplies half-alpha text to these
     * keys each time it recolours the header.
     */
    private List<String> disableButton = new ArrayList<String>();

    private Button buttonL1;
    private Button buttonL2;
    private Button buttonR1;

    private Button buttonR2;

    /**
     * Comes from the disable_header extra. It hides the back and more controls and suppresses the
     * default header JSON.
     */
    private boolean disableHeader;
    private ImageButton imageButtonL2;
    private ImageButton imageButtonL1;

    private ImageButton imageButtonR1;
    private ImageButton imageButtonR2;

    private LinearLayout linearTextWithDown;
    private LinearLayout linearTextWithHor;

    /**
     * Copy of the window focus flag from onWindowFocusChanged, for callers outside this class.
     */
    public boolean hasFocus;

    /**
     * Shows a short toast on a share result and on a share error. Start and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MXWebActivity.this, "分享成功了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MXWebActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Comes from MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR and defaults to true. When it is false and
     * the device is offline, onResume reports a disconnected error instead of showing the page.
     */
    private boolean showCacheIfNetError = true;
    private TextView textView;
    private TextView textViewDown;
    private TextView textViewLeft;
    private TextView textViewMiddle;
    private TextView textViewRight;
    /**
     * Index of the active middle tab, taken from the header JSON. The tab colour methods give this
     * index the full colour.
     */
    private int tabActive = 0;
    /**
     * isTabTitle marks the two-tab middle title and isTitleThree the three-tab one; the scroll
     * callback recolours whichever is set. isPageTop tracks whether the page is scrolled to the
     * top while a translucent header is active.
     */
    private boolean isTabTitle;
    private boolean isTitleThree;
    private boolean isPageTop = true;

    /**
     * isTranslucent means the header lies over the page and fades in on scroll. translucentHeight
     * is that overlap in pixels; it is converted to dp when passed to the scroll listener.
     */
    private boolean isTranslucent;
    private int translucentHeight;

    /**
     * The customHeader and translucentHeader strings taken from the app config's initHeaderConfig
     * JSON. onCreate uses them only when the URL has no matching parameter.
     */
    private String customHeaderParamFromAppconfig = "";
    private String translucentHeaderFromAppconfig = "";

    /**
     * Set when the URL or the app config turns zoom on; MXWebViewEngine.setZoom is called at the
     * same point.
     */
    private boolean enableZoom = false;
     /**
      * home_page_title_show shows the home page loading area in initView. home_tag_expand_outside
      * makes close and back actions reinitialise the tab UI instead of finishing the screen.
      */
     private boolean home_page_title_show;
     private boolean home_tag_expand_outside;

    /**
     * Handles back at the start of history in customSetting mode. The chat manager's home back
     * listener decides; without one, the key is reported as unhandled.
     */
    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener mHomeScreenBackListener = MXUIEngine.getInstance().getChatManager()
                .getBackListener();
        if (mHomeScreenBackListener != null) {
            return mHomeScreenBackListener.onBack(this);
        } else {
            return false;
        }
    }

    /**
     * Asks the custom header back listener registered under this instance's key. True means the
     * page has asked to take the back key itself.
     */
    protected boolean handleCustomHeaderBack() {

        WebManager.CustomHeaderOnBackListener mCustomHeaderOnBackListener = MXUIEngine.getInstance().getWebManager()
                .getCustomHeaderOnBackListener(String.valueOf(hashCode()));
        if (mCustomHeaderOnBackListener != null) {
            return mCustomHeaderOnBackListener.customBackKeyAction();
        } else {
            return false;
        }
    }

    public void handleButton(MXCustomHeader.SideSlot side, ImageButton button, Button textButton, CallbackContext callbackContext, String key) {

        try {
            JSONObject json = new JSONObject();
            String action = side.getAction();
            try {
                json.put("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Slot text follows the translucent state: white over the page top, theme group-1
            // colour otherwise. Disabled slots get the same colour at half alpha.
            int colorPrimary = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
            if (side.isDefaultX() == false) {
                if (side.isHidden() == false) {
                    if (side.isDisable()) {
                        // Remembered so that later recolouring keeps this slot's text at half
                        // alpha.
                        disableButton.add(key);
                        if (isTranslucent) {
                            if (isPageTop) {
                                textButton.setTextColor(getHalfColor(Color.WHITE));
                            } else {
                                textButton.setTextColor(getHalfColor(colorPrimary));
                            }
                        } else {
                            textButton.setTextColor(getHalfColor(colorPrimary));
                        }
                    } else {
                        if (isTranslucent) {
                            if (isPageTop) {
                                textButton.setTextColor(Color.WHITE);
                            } else {
                                textButton.setTextColor(colorPrimary);
                            }
                        } else {
                            // Only the non-translucent case tints the image button here.
                            // Translucent headers are tinted by handleHeaderColor from the scroll
                            // callback.
                            button.setColorFilter(colorPrimary);
                            textButton.setTextColor(colorPrimary);
                        }
                    }

                    if (!TextUtils.isEmpty(side.getContent())) {
                        if (side.getContent().contains("mxIconResource")) {
                            String name = side.getContent().replace("mxIconResource://", "");
                            // left_1 and right_2 become INVISIBLE rather than GONE, so they still
                            // take up space and keep the title centred; other slots collapse.
                            if (key.contains("right_2") || key.contains("left_1")) {
                                textButton.setVisibility(View.INVISIBLE);
                            } else {
                                textButton.setVisibility(View.GONE);
                            }
                            button.setVisibility(View.VISIBLE);
                            // A custom right slot takes the space the small-program header would
                            // occupy, so that header is hidden.
                            if ((key.contains("right_1") || key.contains("right_2")) && mSmallProgramHeader != null) {
                                mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
                            }

                            handleImageButton(name, button, action, json, callbackContext, side.isDisable(), key);

                        } else if (side.getContent().contains("default")) {

                            handleDefaultButton(button, textButton, key, action, json, callbackContext, side.isDisable());

                        } else if (!side.getContent().contains("mxAppResource")) {
                            if (key.contains("right_2") || key.contains("left_1")) {
                                button.setVisibility(View.INVISIBLE);
                            } else {
                                button.setVisibility(View.GONE);
                            }
                            textButton.setVisibility(View.VISIBLE);
                            if ((key.contains("right_1") || key.contains("right_2")) && mSmallProgramHeader != null) {
                                mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
                            }
                            textButton.setText(side.getContent());
                            textButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!side.isDisable()) {
                                        // For native and both, a built-in action exists only for
                                        // right_2 and left_1. right_2 opens the more menu, posted
                                        // to run after this click; left_1 goes back in history, or
                                        // finishes at the start of history.
                                        if (side.getAction().equalsIgnoreCase("custom")) {
                                            successCallback(callbackContext, json);
                                        } else if (side.getAction().equalsIgnoreCase("native")) {
                                            if (key.contains("right_2")) {
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handleRightTopMore(title_right_more);
                                                    }
                                                });
                                            }
                                            if (key.contains("left_1")) {
                                                if (appView.canGoBack()) {
                                                    appView.backHistory();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        } else if (side.getAction().equalsIgnoreCase("both")) {
                                            successCallback(callbackContext, json);
                                            if (key.contains("right_2")) {
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handleRightTopMore(title_right_more);
                                                    }
                                                });

                                            }

                                            if (key.contains("left_1")) {
                                                if (appView.canGoBack()) {
                                                    appView.backHistory();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A hidden slot follows the same INVISIBLE versus GONE rule, so left_1 and
                    // right_2 keep their space. Hiding right_1 also hides the small-program
                    // header.
                    if (key.contains("right_2") || key.contains("left_1")) {
                        button.setVisibility(View.INVISIBLE);
                        textButton.setVisibility(View.INVISIBLE);

                    } else {
                        button.setVisibility(View.GONE);
                        textButton.setVisibility(View.GONE);
                        if (key.contains("right_1") || key.contains("right_2")) {
                            hideSmallHeader();
                        }
                    }
                }
            } else {
                // A default slot: only left_1 and right_2 have built-in buttons, so other keys
                // leave their views unchanged.
                handleDefaultButton(button, textButton, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps an mxIconResource icon name to a drawable; unknown names keep the previous image. The
     * click listener follows the slot action and does nothing when the slot is disabled.
     */
    private void handleImageButton(String name, ImageButton button, final String action, final JSONObject json,
            final CallbackContext callbackContext, final boolean isDisable, final String key) {
        switch (name) {
            case "back":
                button.setImageResource(R.drawable.mx_btn_back);
                // A back icon with custom or both also takes over the system back key. The
                // listener sends the slot callback, then returns true for custom, which consumes
                // the key, or false for both, so onKeyDown goes on to history back or finish.
                if (action.equalsIgnoreCase("custom") || action.equalsIgnoreCase("both")) {
                    MXUIEngine.getInstance().getWebManager()
                            .setCustomHeaderOnBackListener(String.valueOf(hashCode()), new WebManager.CustomHeaderOnBackListener() {
                                @Override
                                public boolean customBackKeyAction() {
                                    successCallback(callbackContext, json);
                                    if (action.equalsIgnoreCase("custom")) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                }
                break;
            case "close":
                button.setImageResource(R.drawable.mx_btn_close);
                break;
            case "operators":
                button.setImageResource(R.drawable.mx_btn_webview_operation);
                break;
            case "add":
                button.setImageResource(R.drawable.mx_btn_web_add);
                break;
            case "filter":
                button.setImageResource(R.drawable.mx_btn_filtrate);
                break;
            case "switchStore":
                button.setImageResource(R.drawable.mx_btn_switch);
                break;
            case "search":
                button.setImageResource(R.drawable.mx_btn_search);
                break;
            case "help":
                button.setImageResource(R.drawable.mx_btn_help);
                break;
            case "edit":
                button.setImageResource(R.drawable.mx_btn_edit);
                break;
            case "history":
                button.setImageResource(R.drawable.mx_btn_history);
                break;
            case "setting":
                button.setImageResource(R.drawable.mx_btn_setting);
                break;
            default:
                break;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDisable) {
                    if (action.equalsIgnoreCase("custom")) {
                        successCallback(callbackContext, json);
                    } else if (action.equalsIgnoreCase("native")) {
                        handleDefaultButtonClick(key);
                    } else if (action.equalsIgnoreCase("both")) {
                        successCallback(callbackContext, json);
                        handleDefaultButtonClick(key);
                    }
                }
            }
        });
    }

    /**
     * Built-in behaviour for the two slots that have one; other keys do nothing.
     */
    public void handleDefaultButtonClick(String key) {
        switch (key) {
            case "left_1":
                if (appView.canGoBack()) {
                    appView.backHistory();
                } else {
                    finish();
                }
                break;
            case "right_2":
                // Posted rather than called directly, so the menu opens on a later pass of the
                // main loop, after the current click returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleRightTopMore(title_right_more);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Installs the built-in left_1 back button and right_2 menu button, but only when the image
     * button is not already visible, so a button set up earlier keeps its listener.
     */
    private void handleDefaultButton(ImageButton button, Button textButton, String key) {
        if (key.equalsIgnoreCase("left_1")) {
            if (imageButtonL1.getVisibility() != View.VISIBLE) {
                textButton.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.mx_btn_back);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appView.canGoBack()) {
                            appView.backHistory();
                        } else {
                            finish();
                        }
                    }
                });
            }
        }

        if (key.equalsIgnoreCase("right_2")) {
            if (imageButtonR2.getVisibility() != View.VISIBLE) {
                // When the small-program header is in use, its own menu replaces the title bar's
                // more button.
                if (isShowSmallHeader) {
                    showSmallHeader();
                    title_right_more.setVisibility(View.GONE);
                } else {
                    hideSmallHeader();
                    textButton.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.mx_btn_webview_operation);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    handleRightTopMore(title_right_more);
                                }
                            });
                        }
                    });
                }

                handleHomeButton();
            }
        }
    }


    /**
     * Variant for slot content containing default with an explicit action. It builds the same
     * built-in buttons as the three-argument version, but clicks follow custom, native or both,
     * and do nothing when the slot is disabled.
     */
    private void handleDefaultButton(ImageButton button, Button textButton, String key, final String action,
            final JSONObject json, final CallbackContext callbackContext, boolean isDisable) {
        if (key.equalsIgnoreCase("left_1")) {
            if (imageButtonL1.getVisibility() != View.VISIBLE) {
                textButton.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.mx_btn_back);
            }
            // As in handleImageButton, custom or both also takes over the back key. The listener
            // returns true for custom, consuming the key, and false for both, so onKeyDown
            // continues.
            if (action.equalsIgnoreCase("custom") || action.equalsIgnoreCase("both")) {
                MXUIEngine.getInstance().getWebManager()
                        .setCustomHeaderOnBackListener(String.valueOf(hashCode()), new WebManager.CustomHeaderOnBackListener() {
                            public boolean customBackKeyAction() {
                                successCallback(callbackContext, json);
                                if (action.equalsIgnoreCase("custom")) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
            }
            // Unlike the visibility check above, this listener is installed for left_1 every time,
            // replacing any earlier one.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDisable) {
                        if (action.equalsIgnoreCase("custom")) {
                            successCallback(callbackContext, json);
                        } else if (action.equalsIgnoreCase("native")) {
                            if (appView.canGoBack()) {
                                appView.backHistory();
                            } else {
                                finish();
                            }
                        } else if (action.equalsIgnoreCase("both")) {
                            successCallback(callbackContext, json);

                            if (appView.canGoBack()) {
                                appView.backHistory();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            });
        }

        if (key.equalsIgnoreCase("right_2")) {
            if (imageButtonR2.getVisibility() != View.VISIBLE) {
                if (isShowSmallHeader) {
                    showSmallHeader();
                    title_right_more.setVisibility(View.GONE);
                } else {
                    hideSmallHeader();
                    textButton.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.mx_btn_webview_operation);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isDisable) {
                                if (action.equalsIgnoreCase("custom")) {
                                    successCallback(callbackContext, json);
                                } else if (action.equalsIgnoreCase("native")) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleRightTopMore(title_right_more);
                                        }
                                    });
                                } else if (action.equalsIgnoreCase("both")) {
                                    successCallback(callbackContext, json);
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleRightTopMore(title_right_more);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                handleHomeButton();
            }
        }

    }


    /**
     * Forwards activity results to UMShareAPI, so the share SDK can finish flows that return
     * through an activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(MXWebActivity.this).onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Order matters here. handleIntentData must fill url, the flags and appConfig before loadUrl.
     * CordovaActivity.loadUrl creates the web view and calls setContentView, which finds the
     * header views that initView and the later steps use. Any exception in the try block is logged
     * and skips the remaining steps, but mDetectorManager is still built because onResume uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Cleared before the views are built; hideWebViewTitle passes this flag to
        // setupImmersionStatusBar.
        setIsAddStatusBarPlaceHolderView(false);
        // Created before the try block, so onResume and onDestroy can start and stop it even when
        // setup fails.
        rotationObserver = new RotationObserver(this, new Handler());
        try {

            WFSyncManager.getInstance().setLoadingActivity(this);

            webManager = MXUIEngine.getInstance().getWebManager();
            // Scenario ids of 1000 and below are raised to 1000. handleIntentData may replace the
            // id with a larger one from the mxkit_event_scenario_id extra.
            if (webManager.getScenarioId() <= 1000) {
                webManager.setScenarioId(1000);
            }

            //Add event:Open service acount article
            EventRecordHelper.getInstance().setOpenArticleEvent(new MXEventBean());
            setWebManager(webManager);
            webManager.setMxWebActivity(this);
            // Header JSON delivered through onJSCallback is applied like a setCustomHeader call,
            // but with no callback context, so button clicks from it send nothing back to the
            // page.
            this.webManager.setOnJSCallback(new WebManager.onJSCallback() {
                @Override
                public void getChangeParam(String headJson) {
                    try {
                        MXLog.log("web", "onCreate: GET HEADPARAM FROM JSCallback: " + headJson);
                        JSONObject jsonObject = new JSONObject(headJson);
                        handleCustomHeader(jsonObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Captured so that onResume can detect a network switch by comparing network ids.
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account != null && account.getCurrentIdentity() != null) {
                currentUserId = account.getCurrentIdentity().getId();
                netWorkId = account.getCurrentIdentity().getNetwork_id();
            }

            isShowReturnBtn = ResourceUtils.getBooleanByName(this, "mx_web_show_header_return_btn");

            handleIntentData();
            // Extra parameters are added only to a URL resolved from the extras; the intent data
            // string fallback below gets none.
            if (url != null && !"".equals(url)) {
                handleExtParams();
            }

            // Registered before loadUrl, so the page start, progress and finish callbacks of the
            // first load reach this activity.
            initWebListener();
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getDataString();
            }
            loadUrl(url);
            if (!isPopUpFlag) { //如果使用MXWebActivity 作为popup window 的话，不需要创建header 和底部的效果
                initView();

                handleAppConfig(appConfig);
                handleWebViewLayout(url);
                handleWebViewZoom(url);
                // Defaults to true; only an explicit false hides the option menus.
                boolean hasExtraOperate = getIntent().getBooleanExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, true);
                if (!hasExtraOperate) {
                    hideOptionMenu();
                }

                showWaterMark(url);
                // Header JSON sources in order of priority: the customHeader URL parameter, then
                // the app config's initHeaderConfig, then the built-in default unless
                // disableHeader is set. handleAppConfig above must run first, because it fills the
                // app config values.
                String customHeader = getUrlSetCustomHeaderParam(url);
                MXLog.log("web", "onCreate: GET HEADPARAM FROM URL jsonParam: " + customHeader);
                if (!TextUtils.isEmpty(customHeader)) {
                    excuteJSTransformation(customHeader);
                } else {
                    if (!TextUtils.isEmpty(customHeaderParamFromAppconfig)) {
                        excuteJSTransformation(customHeaderParamFromAppconfig);
                    } else {
                        if (!disableHeader) {
                            MXLog.log("web", "onCreate: use default header json");
                            if (isShowSmallHeader) {
                                showSmallHeader();
                                title_right_more.setVisibility(View.GONE);
                            } else {
                                hideSmallHeader();
                                // Default header: back button on left_1, right_1 hidden, and the
                                // built-in more menu on right_2.
                                excuteJSTransformation("{\"left_1\":{\"default\":true},\"right_1\":{\"default\":false,\"hidden\":true},\"right_2\":{\"default\":true}}");
                            }
                            handleHomeButton();
                        }
                    }
                }

               // Translucent header height from the translucentHeader URL parameter, falling back
               // to the app config. Accepted forms are px, a percent of the screen height, or a
               // bare number; for example, 30% on a 2000-pixel screen gives 600 pixels. A
               // non-numeric value throws, and the outer catch handles it.
               String  urlHeight = handleWebViewTranslucent(url);
                MXLog.log("web", "onCreate: GET HEADPARAM FROM URL urlHeight: " + urlHeight);
                if (!TextUtils.isEmpty(urlHeight)) {
                    MXLog.log("web", "onCreate() called with: urlHeight = [" + urlHeight + "]");
                    int h;
                    if (urlHeight.contains("px")) {
                        h = Integer.parseInt(urlHeight.replaceAll("px", ""));
                    } else if (urlHeight.contains("%")) {
                        h = (int) (Integer.parseInt(urlHeight.replace("%", "")) / 100.0 * WindowUtils.getScreenHeight(this));
                    } else {
                        h = Integer.parseInt(urlHeight);

                    }
                    MXLog.log("web", "onCreate() called with: h = [" + h + "]");
                    // A positive height turns on the translucent header, and the scroll listener
                    // receives that height in dp. Zero or a negative height turns it off and
                    // applies the normal header colours.
                    if (h > 0) {
                        isTranslucent = true;
                        translucentHeight = h;
                        initScrollListener(WindowUtils.px2dip(this, h));
                    } else {
                        isTranslucent = false;
                        translucentHeight = 0;
                        initScrollListener(0);
                    }
                } else {
                    if (!TextUtils.isEmpty(translucentHeaderFromAppconfig)) {
                        MXLog.log("web", "onCreate() called with: translucentHeaderFromAppconfig = [" + translucentHeaderFromAppconfig + "]");
                        int h;
                        if (translucentHeaderFromAppconfig.contains("px")) {
                            h = Integer.parseInt(translucentHeaderFromAppconfig.replaceAll("px", ""));
                        } else if (translucentHeaderFromAppconfig.contains("%")) {
                            h = (int) (Integer.parseInt(translucentHeaderFromAppconfig.replace("%", "")) / 100.0
                                    * WindowUtils.getScreenHeight(this));
                        } else {
                            h = Integer.parseInt(translucentHeaderFromAppconfig);
                        }
                        MXLog.log("web", "onCreate() called with: h = [" + h + "]");

                        if (h > 0) {
                            isTranslucent = true;
                            translucentHeight = h;
                            initScrollListener(WindowUtils.px2dip(this, h));
                        } else {
                            isTranslucent = false;
                            translucentHeight = 0;
                            initScrollListener(0);
                        }
                    } else {
                        isTranslucent = false;
                        translucentHeight = 0;
                        initScrollListener(0);
                    }
                }
            }
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        // Built after the try block, so it exists even when setup failed; onResume starts it
        // without a null check.
        mDetectorManager = new ActivityResourceHolder.Builder(this)
                .withDetector()
                .build();
    }

    /**
     * Adds the watermark only when the URL asks for it with watermark=true.
     */
    private void showWaterMark(String url) {
        showWaterMark(url, false);
    }

    /**
     * localFlag forces the watermark, as the page's showWatermark request does; otherwise the URL
     * parameter decides. The display density is passed on to addWaterMark.
     */
    private void showWaterMark(String url, boolean localFlag) {
        if (localFlag) {
            float mMetricsDensity = WindowUtils.getDisplayMetrics(this).density;
            KitCommonUtils.addWaterMark(webviewWaterCoverLayout, mMetricsDensity);
        } else {
            if (isWaterMarkEnabled(url)) {
                float mMetricsDensity = WindowUtils.getDisplayMetrics(this).density;
                KitCommonUtils.addWaterMark(webviewWaterCoverLayout, mMetricsDensity);
            }
        }
    }

    /**
     * Debug launches from loadDebugUrl take only the URL and the plugin config from the intent and
     * turn on the web view cache preference. When a URL is present, the rest of handleIntentData
     * is skipped. Any other launch turns that preference off if it was on.
     */
    private boolean handleDebugApp() {
        boolean isDebug = getIntent().getBooleanExtra("debug", false);
        boolean result = false;
        if (isDebug) {
            MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(true);
            this.url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
            appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
            result = !TextUtils.isEmpty(this.url);
        } else {
            if (MXPreferenceEngine.getInstance(this).isWebviewCacheEnable()) {
                MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(false);
            }
        }
        return result;
    }

    /**
     * 设置支持缩放
     */
    private void handleWebViewZoom(String url) {

        // Uses the same query lookup as the other URL parameter readers: the whole URL is decoded,
        // then the value between enableZoom= and the next & is read. Only the text true, in any
        // letter case, enables zoom.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (newUrl != null) {
            String tKey = "enableZoom";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }
                enableZoom = Boolean.valueOf(value);
                if (enableZoom) {
                    ((MXWebViewEngine) appView.getEngine()).setZoom();
                }

            }
        }
    }

    /**
     * Picks the header. When the launch asks for a custom title, it shows WebManager's header
     * view, or hides both headers if none is set. Otherwise it builds the built-in title bar with
     * home, back, title, more and small-program header. In every case it then applies the
     * navBarColor and autoScreenOrientation URL parameters.
     */
    private void initHeaderView() {
        View headerView = null;
        // Created once; its dismiss listener restores the window alpha that is dimmed while a menu
        // is open.
        if (shareBottomPopMenu == null) {
            shareBottomPopMenu = new ShareMenuPopup(this, null);
            shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        headerView = webManager.getHeaderView();
        if (headerView == null && isNeedCustomTitle) {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else if (headerView != null && isNeedCustomTitle) {
            customHeader.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Detached from any previous parent first, because a view can have only one parent and
            // addView would throw otherwise.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            customHeader.addView(headerView, lp);
            customHeader.setVisibility(View.VISIBLE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);

            webviewTitleLayout.setVisibility(View.VISIBLE);

            StatusBarUtil.addHeightAndPaddingStatusBar(this, webviewTitleLayout);

            homeButton = (ImageView) webviewTitleLayout.findViewById(R.id.title_left_web_button_home);
            homeButton.setVisibility(View.VISIBLE);
            // Loads the plugin home URL with Cordova's clearHistory set, so the back history
            // starts again from the home page.
            homeButton.setOnClickListener(v -> {
                if (appView == null) {
                    return;
                }
                String url = getPluginAppHomeUrl();
                appView.showWebPage(url, false, true, null);
            });
            if (customSetting) {
                imageButtonL1.setVisibility(View.GONE);
            } else {
                imageButtonL1.setVisibility(View.VISIBLE);
            }
            imageButtonL1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (appView.canGoBack()) {
                        appView.backHistory();
                    } else {
                        finish();
                    }
                }
            });
            // The small back button closes the screen or, with home_tag_expand_outside, asks the
            // tab UI listener to reinitialise instead.
            if (isShowReturnBtn || home_tag_expand_outside) {
                //显示系统的返回按钮
                backButtonSmall = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
                backButtonSmall.setVisibility(View.VISIBLE);
                backButtonSmall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (home_tag_expand_outside) {
                            MXKit.MXTabUIListener tabUIListener = MXKit.getInstance().getTabUIListener();
                            if (tabUIListener != null) {
                                tabUIListener.reInit(true);
                            }
                        } else {
                            finish();
                        }
                    }
                });
            }
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
            webviewTitle.setVisibility(View.VISIBLE);
            webviewTitle.setText(title);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more2);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            title_right_more.setVisibility(isShowSmallHeader ? View.GONE : View.VISIBLE);
            title_right_more.setEnabled(true);
            title_right_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleRightTopMore(title_right_more);
                        }
                    });


                }
            });
            // Builds the small-program header inside the title bar, then shows either it or the
            // more button according to isShowSmallHeader.
            initSmallHeader();
            if (isShowSmallHeader) {
                showSmallHeader();
                title_right_more.setVisibility(View.GONE);
            } else {
                hideSmallHeader();
                title_right_more.setVisibility(View.VISIBLE);
            }
            handleHomeButton();
        }
        // Both URL handlers run for every kind of header; handleWebHeader applies the colour
        // through customHeaderByColor on the UI thread.
        handleWebHeader(url);
        handleAutoScreenOrientation(url);
    }

    /**
     * Sets up the small-program header inside the title bar: its visibility, the floating menu
     * option from mx_web_mini_programs_widget_on, the app id and float support. With no logged-in
     * identity it returns before the exit, close and more listeners are installed.
     */
    protected void initSmallHeader() {
        mSmallProgramHeader = (MXSmallProgramHeader) webviewTitleLayout.findViewById(R.id.mx_small_program_header);
        mSmallProgramHeader.setSelfVisible(isShowSmallHeader, isHeaderColorWhite());
        mSmallProgramHeader.setMenuVisible(isShowSmallHeader);
        boolean showFloatPopMenu = ResourceUtils.getBooleanByName(this, "mx_web_mini_programs_widget_on");
        mSmallProgramHeader.setShowFloatPopMenu(showFloatPopMenu);
        if (appConfig != null) {
            mSmallProgramHeader.setAppId(appConfig.getAppID());
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }
            int userId = account.getCurrentIdentity().getId();
            AppConfig appconfig = AppCenterController.getInstance().getAppconfig(this, appConfig.getAppID(), userId);
            // Float menu support is turned off only when the app's type equals 2.
            if (appconfig != null && appconfig.getAppInfo() != null) {
                //判断小程序是否支持浮动菜单
                mSmallProgramHeader.setAppSupportFloat(!(appconfig.getAppInfo().getType() == 2));
            }
            // Dims the window to 0.6 alpha while the header's popup menu is showing, and restores
            // it when the menu closes.
            mSmallProgramHeader.setOnPopMenuListener(showing -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = showing ? 0.6f : 1f;
                getWindow().setAttributes(lp);
            });
        }


        // Exit and close share one listener, which calls the overridable smallHeaderExit.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smallHeaderExit();
            }
        };
        mSmallProgramHeader.setOnExit(listener);
        mSmallProgramHeader.setOnClose(listener);
        mSmallProgramHeader.setOnMore(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleRightTopMore(mSmallProgramHeader);
                    }
                });
            }
        });
    }

    @Nullable
    private String handleHiddenAppId(@NonNull String url) {
        String temp = "\\?app_id=";
        String[] strs = url.split(temp);
        if (strs.length > 1) {
            String appId = strs[1];
            if (appId.contains("&")) {
                return new StringBuilder(appId).substring(0, appId.indexOf("&"));
            }
            return appId;
        }
        return null;
    }

    /**
     * Builds the HTML5 plugin's home URL, returning an empty string unless an app config exists
     * and the plugin type is html5. The config launch URL wins first. Next, with no ext params and
     * no back history, the current page URL is the home. Otherwise the URL is the app name or app
     * id's home path, defaulting to /index.html, prefixed by the app base path.
     */
    private String getPluginAppHomeUrl() {
        if (appConfig == null) {
            return "";
        }
        if (!"html5".equals(pluginType)) {
            return "";
        }

        String appName = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
        String homePath = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
        String extParams = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");

        String url = null;
        if (!TextUtils.isEmpty(appConfig.getLaunchUrl())) {
            return appConfig.getLaunchUrl();
        }
        if (TextUtils.isEmpty(extParams)) {
            if (appView != null) {
                url = appView.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (!this.appView.canGoBack()) {
                        return url;
                    }
                }
            }
        }
        // Cleared so that a current URL which did not qualify above is not reused.
        url = null;

        if (TextUtils.isEmpty(appName)) {
            appName = appConfig.getAppID();
        }
        if (!TextUtils.isEmpty(appName)) {
            if (TextUtils.isEmpty(homePath)) {
                homePath = File.separator + "index.html";
            }
            String tempUrl = homePath;
            if (null == this.appConfig) {
                this.appConfig = AppcenterUtils.getAPPConfig(this, "html5", appName, false);
            }

            url = tempUrl;
        }
        // Relative paths get the base path, dropping one slash when both sides have it: base/ plus
        // /index.html becomes base/index.html.
        if (!TextUtils.isEmpty(url) && url != null) {
            if (!url.startsWith("http")) {
                if (appConfig != null && appConfig.getAppBasePath() != null) {
                    if (appConfig.getAppBasePath().endsWith("/") && url.startsWith("/")) {
                        url = url.replaceFirst("/", "");
                    }
                    url = appConfig.getAppBasePath() + url;
                }
            }
        }
        return url;
    }


    /**
     * Compares the current URL with the home URL after stripping its query, and any fragment
     * before the query. For example, base/index.html#/p?x=1 becomes base/index.html. A URL without
     * ? is compared whole, fragment included.
     */
    private boolean isCurrentHomeUrl() {
        String url = null;
        if (appView != null) {
            url = appView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("?")) {
                    url = url.split("\\?")[0];
                    if (url.contains("#")) {
                        String[] split = url.split("#");
                        if (split != null && split.length == 2) {
                            url = split[0];
                        }
                    }
                }
            }
        }
        String homeUrl = getPluginAppHomeUrl();
        return appView != null && url != null && url.equals(homeUrl);
    }

    /**
     * Sets the title bar background, tints all four image buttons, and sets all slot and title
     * text to textColor. It then reapplies half alpha to disabled slots. Errors are swallowed, for
     * example when a view is null in popup mode.
     */
    private void handleHeaderColor(int bgColor, @ColorInt int textColor) {
        try {
            if (webviewTitleLayout != null) {
                webviewTitleLayout.setBackgroundColor(bgColor);
            }
            imageButtonL1.setColorFilter(textColor);
            imageButtonL2.setColorFilter(textColor);
            imageButtonR1.setColorFilter(textColor);

            imageButtonR2.setColorFilter(textColor);
            buttonL1.setTextColor(textColor);
            buttonL2.setTextColor(textColor);
            buttonR1.setTextColor(textColor);

            buttonR2.setTextColor(textColor);
            if (disableButton.contains("left_1")) {
                buttonL1.setTextColor(getHalfColor(textColor));
            }
            if (disableButton.contains("left_2")) {
                buttonL2.setTextColor(getHalfColor(textColor));
            }
            if (disableButton.contains("right_1")) {
                buttonR1.setTextColor(getHalfColor(textColor));
            }
            if (disableButton.contains("right_2")) {
                buttonR2.setTextColor(getHalfColor(textColor));
            }
            textView.setTextColor(textColor);
            textViewDown.setTextColor(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same colour at alpha 128 by rebuilding it as ARGB, formatting it as hex and
     * parsing it back. For example, Color.WHITE gives 0x80FFFFFF, formatted as 80ffffff. The
     * padding branches keep the string at eight hex digits for parseColor.
     */
    public int getHalfColor(@ColorInt int color) {
        String alpha = Integer.toHexString(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
        if (alpha.length() == 6) {
            alpha = "00" + alpha;
        } else if (alpha.length() == 7) {
            alpha = "0" + alpha;
        }
        return Color.parseColor("#" + alpha);
    }


    /**
     * Sets up the parts outside the header: loading indicators, the home page title row, the
     * footer toolbar and the more button listener. It relies on setContentView having run first,
     * since title_right_more is found there.
     */
    private void initView() {
        loading = (ProgressBar) this.findViewById(R.id.pb_download);
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.mx_loading_anim_view);
        // The Lottie animation loops from assets and is shown during page loads by onPageStarted.
        lottieAnimationView.setImageAssetsFolder("web_loading_anim_images/");
        lottieAnimationView.setAnimation("web_loading_anim.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

        if (appConfig != null && appConfig.isHideProgressbar()) {
            loading.setVisibility(View.GONE);
        }
        if (home_page_title_show) {
            findViewById(R.id.home_page_loading_web).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.home_page_loading_web).setVisibility(View.GONE);
        }
        // The expand tab menu is read from storage under a key built from the current user id. Its
        // button goes back in history, or reinitialises the tab UI at the start of history.
        ExpandMenuItem mxExpandTabMenu = (ExpandMenuItem) MXAPI.readObj("mx_expand_tab_menu-" + currentUserId);
        if (mxExpandTabMenu != null) {
            TextView tvHomeTitle = (TextView) this.findViewById(R.id.home_page_title_name);
            ImageButton btnHomeTitle = (ImageButton) this.findViewById(R.id.btnHomeTitle);
            tvHomeTitle.setText(mxExpandTabMenu.getName());
            btnHomeTitle.setVisibility(MXKit.getInstance().isExpandTabOutside(mxExpandTabMenu) ? View.VISIBLE : View.GONE);
            btnHomeTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (appView.canGoBack()) {
                        appView.backHistory();
                    } else {
                        MXKit.MXTabUIListener tabUIListener = MXKit.getInstance().getTabUIListener();
                        if (tabUIListener != null) {
                            tabUIListener.reInit(true);
                        }
                    }
                }
            });
        }

        web_refresh = (Button) this.findViewById(R.id.web_refresh);
        web_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((MXWebViewEngine) appView.getEngine()).reload();
            }
        });

        webviewFooterLayout = (RelativeLayout) this.findViewById(R.id.webview_footer);

        // Guarded because setContentView may already have created the handler.
        if (handler == null) {
            handler = new ShareHandler(this);
        }
        // Sets the more button's listener again, matching the one installed by initHeaderView.
        title_right_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleRightTopMore(title_right_more);
                    }
                });
            }
        });

        web_back = (Button) this.findViewById(R.id.web_back);
        // Starts disabled; onPageFinished enables it only while the web view can go back.
        web_back.setEnabled(false);
        web_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appView.canGoBack()) {
                    appView.backHistory();
                }
            }
        });
        web_forward = (Button) this.findViewById(R.id.web_forward);
        web_forward.setEnabled(false);
        web_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        if (disableHeader) {
            title_right_more.setVisibility(View.INVISIBLE);
            web_back.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the page-facing callbacks on WebManager. The UI change and page event listeners
     * are keyed by hashCode and removed in onDestroy. The webkit state and URL loading listeners
     * are set without a key.
     */
    protected void initWebListener() {

        getWebManager().addOnWebViewUIChangeListener(String.valueOf(hashCode()), new WebManager.OnWebViewUIChangeListener() {

            @Override
            public void closeWindow() {
                // Closing a page embedded in a tab reinitialises the tab UI instead of finishing
                // the screen.
                if (home_tag_expand_outside) {
                    MXKit.MXTabUIListener tabUIListener = MXKit.getInstance().getTabUIListener();
                    if (tabUIListener != null) {
                        tabUIListener.reInit(true);
                    }
                } else {
                    MXWebActivity.this.finish();
                }

            }

            // Returns a contact selection. The first inner array of personsJson holds login names,
            // and UserService maps them to persons. The result goes back with RESULT_OK and
            // carries the callbackIndex from mxkit_contact_params when present.
            @Override
            public void closeWindowForResult(JSONArray personsJson) {

                ContactManager cManager = MXUIEngine.getInstance().getContactManager();
                if (personsJson != null) {
                    cManager.setOriginalSelectedUsers(personsJson);
                }

                JSONArray persons;
                try {
                    persons = personsJson.getJSONArray(0);
                    String[] loginNames = new String[persons.length()];
                    for (int i = 0; i < persons.length(); i++) {
                        loginNames[i] = persons.getString(i);
                    }

                    UserService userService = new UserService();
                    userService.getUserIdsByLoginNames(new ServiceCallback(MXWebActivity.this) {
                        @Override
                        public void failure(MXError error) {

                            super.failure(error);
                        }

                        @Override
                        public void success(Object result) {

                            super.success(result);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                            pluginResult.setKeepCallback(true);
                            StringBuffer useridSB = new StringBuffer();
                            StringBuffer deptidSB = new StringBuffer();
                            List<WBPersonPO> persons = (List<WBPersonPO>) result;
                            for (int i = 0; i < persons.size(); i++) {
                                WBPersonPO person = persons.get(i);
                                // One person gives just the id, for example 5; with more people
                                // every id gets a trailing comma, for example 5,7,.
                                if (persons.size() == 1) {
                                    useridSB.append(person.getId());
                                } else {
                                    useridSB.append(person.getId()).append(",");
                                }
                            }
                            // Department ids are left empty on this path.
                            deptidSB.append("");

                            Intent data = new Intent();
                            ContactsResult contactsResult = new ContactsResult();
                            contactsResult.setPersonResult(persons);
                            contactsResult.setDeptidSB(deptidSB);
                            contactsResult.setUseridSB(useridSB);
                            data.putExtra("result_for_choice", contactsResult);
                            ContactsParams params = (ContactsParams) MXWebActivity.this.getIntent()
                                    .getSerializableExtra("mxkit_contact_params");
                            String callbackIndex = null;
                            if (params != null) {
                                callbackIndex = params.getCallbackIndex();
                            }
                            if (callbackIndex != null) {
                                data.putExtra("callbackIndex", callbackIndex);
                            }
                            MXWebActivity.this.setResult(Activity.RESULT_OK, data);
                            MXWebActivity.this.finish();
                        }
                    }, loginNames);
                } catch (JSONException e) {
                    MXLog.e(TAG, e);
                }
            }

            // A page-defined menu: the share popup is rebuilt from the JSON, and the header option
            // buttons are rebuilt from the same JSON on the UI thread.
            @Override
            public void customHeaderMenu(String json) {
                shareBottomPopMenu = new ShareMenuPopup(MXWebActivity.this, json);
                shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshMenuItem(json);
                    }
                });

            }

            @Override
            public void disableBackKey() {
                isBackKeyDisabled = true;
                // Cordova then delivers back key presses to the page script.
                appView.setButtonPlumbedToJs(KeyEvent.KEYCODE_BACK, true);
            }

            // Uses the same px, percent or bare-number parsing as onCreate. Passing true for
            // isShow makes the status bar transparent while the page is at the top. A malformed
            // height throws NumberFormatException before callbackContext.success runs.
            @Override
            public void enableTranslucentHeader(String height, CallbackContext callbackContext) {
                MXLog.log("web", "enableTranslucentHeader() called with: height = [" + height + "], callbackContext = [" + callbackContext + "]");
                int h;
                if (height.contains("px")) {
                    h = Integer.parseInt(height.replaceAll("px", ""));
                } else if (height.contains("%")) {
                    h = (int) (Integer.parseInt(height.replace("%", "")) / 100.0
                            * WindowUtils.getScreenHeight(MXWebActivity.this));
                } else {
                    h = Integer.parseInt(height);
                }
                isTranslucent = true;
                translucentHeight = h;
                MXLog.log("web", "enableTranslucentHeader() called with: translucentHeight = [" + translucentHeight + "]");

                initScrollListener(WindowUtils.px2dip(MXWebActivity.this, h), true);
                callbackContext.success();
            }

            @Override
            public void disableTranslucentHeader(CallbackContext callbackContext) {
                isTranslucent = false;
                translucentHeight = 0;
                initScrollListener(0);
                callbackContext.success();
            }

            // Returns, in dp, either the status bar height or the title bar height. The title bar
            // is measured with unspecified specs rather than read from the current layout.
            @Override
            public int getStatusAndHeaderHeight(boolean isReturnStatusHeight) {

                int h;
                if (isReturnStatusHeight) {
                    int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(MXWebActivity.this);
                    h = WindowUtils.px2dip(MXWebActivity.this, statusBarHeight);
                } else {
                    int titleWidthUsed = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int titleHeightUsed = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    webviewTitleLayout.measure(titleWidthUsed, titleHeightUsed);
                    int titleMeasuredHeight = webviewTitleLayout.getMeasuredHeight();
                    h = WindowUtils.px2dip(MXWebActivity.this, titleMeasuredHeight);
                }
                return h;
            }

            @Override
            public void setCustomHeader(JSONObject jsonObject, CallbackContext callbackContext) {
                MXLog.log("web",
                        "setCustomHeader() called with: jsonObject = [" + jsonObject.toString() + "], callbackContext = [" + callbackContext
                                + "]");
                handleCustomHeader(jsonObject, callbackContext);
            }

            @Override
            public void setHeaderColor(final String color) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        customHeaderByColor(color);
                    }
                });
            }

            @Override
            public void hideOptionMenu() {
                MXWebActivity.this.hideOptionMenu();
            }

            @Override
            public void showOptionMenu() {
                MXWebActivity.this.showOptionMenu();
            }

            @Override
            public void setPopupMenuBgColor(String color) {
            }

            // Message 4 opens the bottom pop menu through ShareHandler.
            @Override
            public void showZoomPanel() {
                if (appView != null) {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void showWatermark() {
                showWaterMark(url, true);
            }

            @Override
            public void hideWebViewTitle() {
                MXWebActivity.this.hideWebViewTitle();
            }

            // Stores the title for sharing, shows it, and refreshes the home button, whose
            // visibility depends on the current URL.
            @Override
            public void setWebViewTitle(String title) {

                MXWebActivity.this.mTitle = title;
                MXWebActivity.this.setWebViewTitle(title);
                handleHomeButton();
            }

            @Override
            public void showWebViewTitle(String title) {
                MXWebActivity.this.showWebViewTitle(title);
            }

            @Override
            public boolean isHeaderVisible() {
                if (webviewTitleLayout != null && webviewTitleLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (customHeader != null && customHeader.getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            }

            @Override
            public void showWebViewHeader() {
                MXWebActivity.this.showWebViewHeader();
            }

            @Override
            public void hideToolbar() {
                MXWebActivity.this.hideToolbar();
            }

            @Override
            public void showToolbar() {
                MXWebActivity.this.showToolbar();
            }

            @Override
            public void showHomeButton() {
                if (homeButton != null) {
                    homeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideHomeButton() {

                if (homeButton != null) {
                    homeButton.setVisibility(View.GONE);
                }
            }

            // Opens the URL in a new MXWebActivity with a config that hides the toolbar but keeps
            // the title and the menu. NEW_TASK is set only when isReactWindowShow reports false.
            @Override
            public void openUrlPage(String url) {
                Intent intent = new Intent(MXWebActivity.this, MXWebActivity.class);
                AppPluginConfig appConfig = new AppPluginConfig();
                appConfig.setHideOptionMenu(false);
                appConfig.setHideToolbar(true);
                appConfig.setHideWebViewTitle(false);
                appConfig.setLaunchUrl(url);
                int linkTaskID = webManager.getGlobalTaskId();
                intent.putExtra("taskId", linkTaskID);
                intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appConfig);
                if (!MXKit.getInstance().isReactWindowShow()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);

            }
        });

        getWebManager().setOnWebkitStateChangeListener(new WebManager.OnWebkitStateChangeListener() {

            // Returns at once when the config hides the progress bar, so the loading animation and
            // menu disabling below are skipped too. Otherwise the linear bar stays hidden, the
            // Lottie animation shows, and the more button and small-header menu are disabled until
            // the page finishes.
            @Override
            public void onPageStarted() {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                    loading.setProgress(1);
                }

                if (lottieAnimationView != null) {
                    lottieAnimationView.setVisibility(View.VISIBLE);
                }

                if (title_right_more != null) {
                    title_right_more.setEnabled(false);
                }

                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuEnable(false, true);
                }

                if (title_right_option_menus != null) {
                    title_right_option_menus.setEnabled(false);
                }

                if (web_refresh != null) {
                    web_refresh.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setProgress(progress);
                }
            }

            // The padding and status bar work runs before the hide-progressbar check, so it
            // happens on every load. The container is pushed below the title bar, and gets status
            // bar padding itself when the bar is hidden.
            @Override
            public void onPageFinished() {
                StatusBarUtil.clearStatusBarOffset(MXWebActivity.this, convertView);
                if (webviewTitleLayout != null) {
                    int statusBarHeight = webviewTitleLayout.getHeight();
                    webviewContainer.setPadding(0, statusBarHeight, 0, 0);
                    if (webviewTitleLayout.getVisibility() != View.VISIBLE) {
                        StatusBarUtil.addHeightAndPaddingStatusBar(MXWebActivity.this, convertView);
                    }
                }

                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (lottieAnimationView != null) {
                    lottieAnimationView.setVisibility(View.GONE);
                }
                if (title_right_more != null) {
                    title_right_more.setEnabled(true);
                }

                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuEnable(true, true);
                }

                if (title_right_option_menus != null) {
                    title_right_option_menus.setEnabled(false);

                }

                // The footer back and forward buttons follow the history state after each load.
                if (web_back != null) {
                    if (appView.canGoBack()) {
                        web_back.setEnabled(true);
                    } else {
                        web_back.setEnabled(false);
                    }
                }
                if (web_forward != null) {
                    if (((MXWebViewEngine) appView.getEngine()).canGoForward()) {
                        web_forward.setEnabled(true);
                    } else {
                        web_forward.setEnabled(false);
                    }
                }

                if (web_refresh != null) {
                    web_refresh.setVisibility(View.VISIBLE);
                }
                handleHomeButton();
            }
        });

        /*set verify mx open webview listener*/
        getWebManager().setMxWebviewListener(new WebManager.MXWebviewListener() {
            // Reads autoScreenOrientation from each URL being navigated to, then returns false.
            @Override
            public boolean shouldOverrideUrlLoading(Context context, String url) {
                handleAutoScreenOrientation(url);
                return false;
            }

            @Override
            public Object onMessage(Context context, String message, Object data) {
                return null;
            }
        });

        getWebManager().addWebViewPageEventListener(String.valueOf(hashCode()), new WebManager.WebViewPageEventListener() {

            // Going back reapplies the orientation and mxLayout parameters of the URL returned to.
            @Override
            public void onGoBack(String url) {
                handleAutoScreenOrientation(url);
                handleWebViewLayout(url);
            }

            @Override
            public void finish() {}
        });

    }

    /**
     * When the URL has an autoScreenOrientation parameter, it sets urlAutoScreen and the
     * orientation is recomputed. Without one, WindowUtils.setScreenOrientation applies. Empty URLs
     * and decode failures change nothing.
     */
    private void handleAutoScreenOrientation(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (newUrl != null) {
            String tKey = "autoScreenOrientation";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }
                urlAutoScreen = Boolean.valueOf(value);
                runOnUiThread(new Runnable() {
                    public void run() {
                        handleScreenOrientation();
                    }
                });
            } else {
                WindowUtils.setScreenOrientation(this);
            }
        }
    }

    /**
     * Reads the background of the custom header view when one is in use, otherwise of the title
     * bar. It expects a ColorDrawable, as setBackgroundColor leaves, and tests for exact opaque
     * white.
     */
    public boolean isHeaderColorWhite() {
        View headerView = webManager.getHeaderView();
        Drawable background;
        if (headerView != null && isNeedCustomTitle) {
            background = headerView.getBackground();
        } else {
            background = webviewTitleLayout.getBackground();
        }
        if (((ColorDrawable) background).getColor() == Color.WHITE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets appName and isPreviewFile. The key passed to getCurrentAppId is this
     * instance's hashCode, not a URL.
     */
    @Override
    protected void onStop() {
        super.onStop();
        appName = "";
        isPreviewFile = false;
        if (webManager != null) {
            String url = String.valueOf(hashCode());
            String appId = webManager.getCurrentAppId(url);
            // Records mini app usage each time the screen stops.
            EventRecordHelper.getInstance().addMiniAppUsedEvent(this, appId);
        }
    }

    @Override
    protected void onPause() {
        // Detaches this activity and the network listener from WebManager while paused; onResume
        // sets both again.
        if (webManager != null) {
            webManager.clearWebActivity();
            webManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    /**
     * On each resume it starts the observers and may stop early with an offline error. It then
     * reapplies orientation, logs a start event and re-registers with WebManager. Finally it
     * resets the status bar mode and translucent scroll callback, and reloads on a network switch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rotationObserver.startObserver();
        mDetectorManager.start();
        // With cache display off and no network, a disconnected error is reported through
        // onReceivedError and the rest of the resume steps are skipped.
        if (!showCacheIfNetError && !KitCommonUtils.isNetworkAvailable(this)) {
            onReceivedError(-2, "ERR_INTERNET_DISCONNECTED", url);
            return;
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Account id 0 is passed when nobody is logged in.
        int accountId = account == null ? 0 : account.getAccount_id();
        settingAutoScreen = MXAPI.getInstance(this).getScreenOrientation(this, accountId);
        handleScreenOrientation();
        if (this.webManager != null) {
            String url = String.valueOf(hashCode());
            String appId = webManager.getCurrentAppId(url);
            // customSetting launches with an app id log a start event with scenario 1301; other
            // launches use the app-id variant.
            if (customSetting && !TextUtils.isEmpty(appId)) {
                EventRecordHelper.getInstance().addMiniAppStartEvent(this, appId, 1301);
            } else {
                EventRecordHelper.getInstance().addMiniAppStartEventWithAppId(this, appId);
            }
            this.webManager.setMxWebActivity(this);
            this.webManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int networkId) {
                    onNetWorkChange();
                }
            });
        }
        MXStatusBarUtils.setStatusBarMode(this, true);
        if (isTranslucent) {
            // Re-registers the scroll callback without resetting colours, so the header keeps its
            // current scrolled look.
            initScrollListenerOnly(WindowUtils.px2dip(this, translucentHeight));
        }
        // A network id that differs from the one stored in onCreate means the user switched
        // networks while away.
        if (account != null && account.getCurrentIdentity() != null && netWorkId != account.getCurrentIdentity().getNetwork_id()) {
            onNetWorkChange();
        }
    }

    /**
     * Stops the layout detector; onResume starts it again.
     */
    public void removeLayoutListener() {
        if (mDetectorManager != null) {
            mDetectorManager.stop();
        }
    }

    /**
     * Records the app end event and unregisters this instance's UI change and page event listeners
     * by its hashCode key.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webManager != null) {
            String url = String.valueOf(hashCode());
            String appId = webManager.getCurrentAppId(url);
            EventRecordHelper.getInstance().addMiniAppEndEvent(this, appId);
        }
        // Stops the rotation observer, releases the detector and the share SDK, and clears the
        // loading activity. The listeners keyed by this instance are removed last.
        rotationObserver.stopObserver();
        if (mDetectorManager != null) {
            mDetectorManager.release();
            mDetectorManager = null;
        }
        UMShareAPI.get(MXWebActivity.this).release();
        WFSyncManager.getInstance().setLoadingActivity(null);
        getWebManager().removeOnWebViewUIChangeListener(String.valueOf(hashCode()));
        getWebManager().removeWebViewPageEventListener(String.valueOf(hashCode()));
    }

    /**
     * Back key order: first, a back key disabled by the page is consumed. Next comes a custom
     * header back listener that consumes it, then web history back. At the start of history,
     * customSetting defers to handleBack and other launches finish. Keys other than back return
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackKeyDisabled) {
                return true;
            }
            if (handleCustomHeaderBack()) {
                return true;
            }
            if (appView != null && appView.canGoBack()) {
                appView.backHistory();
                return true;
            } else {
                if (customSetting) {
                    return handleBack();
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    public void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * In non-popup mode it wraps the Cordova view in mx_activity_web, looks up every header view,
     * builds the header and the keyboard listener, then installs the wrapper. Popup mode installs
     * the bare view. Errors are logged, and then no content is set.
     */
    @Override
    public void setContentView(View view) {

        try {

            if (!isPopUpFlag) {
                convertView = (LinearLayout) View.inflate(this, R.layout.mx_activity_web, null);
                webviewContainer = (LinearLayout) convertView.findViewById(R.id.webview_container);
                webviewWaterCoverLayout = (LinearLayout) convertView.findViewById(R.id.webview_water_cover_layout);
                webviewContainer.addView(view);
                // Swallow long presses unless the safe config allows them
                if (!com.welbefen.kit.SafeConfig.SafeConfigManager.getInstance().isLongPressEnabled()) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }
                customHeader = (RelativeLayout) convertView.findViewById(R.id.custom_header);
                webviewTitleLayout = (RelativeLayout) convertView.findViewById(R.id.webview_title);
                webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
                // Setting an OnClickListener makes the title bar clickable, so touches on it are
                // consumed rather than passed to views behind it.
                webviewTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Slot views: left_1 is title_left_button_web, left_2 is
                // title_left_web_button_small (the same view initHeaderView uses as the small back
                // button), right_1 is title_right_more1, and right_2 is title_right_more2 (the
                // same view as the more button). The text buttons follow the same order.
                imageButtonL1 = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button_web);
                imageButtonL2 = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
                imageButtonR2 = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more2);
                imageButtonR1 = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more1);

                buttonL1 = (Button) webviewTitleLayout.findViewById(R.id.title_web_left_tv1);
                buttonL2 = (Button) webviewTitleLayout.findViewById(R.id.title_web_left_tv2);
                buttonR2 = (Button) webviewTitleLayout.findViewById(R.id.title_right_button2);
                buttonR1 = (Button) webviewTitleLayout.findViewById(R.id.title_right_button1);

                textView = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
                textViewDown = (TextView) webviewTitleLayout.findViewById(R.id.title_name_down);

                textViewLeft = (TextView) webviewTitleLayout.findViewById(R.id.title_name_left);
                textViewMiddle = (TextView) webviewTitleLayout.findViewById(R.id.title_name_middle);
                textViewRight = (TextView) webviewTitleLayout.findViewById(R.id.title_name_right);


                linearTextWithDown = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_text_with_down);
                linearTextWithHor = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_text_with_hor);


                // The launch colour extra is parsed with Color.parseColor; an invalid string
                // throws, and the catch below logs it.
                if (!TextUtils.isEmpty(navBarColor)) {
                    webviewTitleLayout.setBackgroundColor(Color.parseColor(navBarColor));
                }

                Intent intent = getIntent();
                if (handler == null) {
                    handler = new ShareHandler(this);
                }
                title = intent.getStringExtra("MXKIT_WEB_LAUNCH_TITLE");

                initHeaderView();

                if (disableHeader) {
                    imageButtonL1.setVisibility(View.INVISIBLE);
                }

                // Offsets the web content below the title bar; onPageFinished and the keyboard
                // listener set this padding again.
                if (webviewTitleLayout != null) {
                    int statusBarHeight = webviewTitleLayout.getHeight();
                    webviewContainer.setPadding(0, statusBarHeight, 0, 0);
                }
                // Layouts with a head_view drop it and pad the web view for the status bar
                // instead.
                FrameLayout headView = (FrameLayout) convertView.findViewById(R.id.head_view);
                if (headView != null) {
                    setIsAddStatusBarPlaceHolderView(false);
                    convertView.removeView(headView);
                    StatusBarUtil.addHeightAndPaddingStatusBar(this, view);
                }
                initKeyboardListener(convertView);
                super.setContentView(convertView);
            } else {
                super.setContentView(view);
            }

        } catch (Exception e) {
            MXLog.e(TAG, e);
        }

    }

    /**
     * Watches global layout to detect the soft keyboard. Keyboard height is the root height minus
     * the visible frame bottom minus the navigation bar; for example, 2400 − 1500 − 100 = 800, so
     * the keyboard counts as shown. It flags WebManager and re-pads the container for the header
     * and the translucent state.
     */
    private void initKeyboardListener(View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int softNavigationBar = KitCommonUtils.getNavigationBarHeight(MXWebActivity.this);
                int keyboardHeight = screenHeight - (r.bottom) - softNavigationBar;
                if (keyboardHeight > 0) {
                    webManager.setKeyboardShown(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StatusBarUtil.setStatusBarHeightOffset(MXWebActivity.this, convertView, r.bottom);
                            if (webviewTitleLayout != null) {
                                try {
                                    if (webviewTitleLayout.getVisibility() == View.VISIBLE) {
                                        int statusBarHeight = webviewTitleLayout.getHeight();
                                        if (isTranslucent) {
                                            webviewContainer.setPadding(0, 0, 0, 0);
                                        } else {
                                            webviewContainer.setPadding(0, statusBarHeight, 0, 0);
                                        }
                                    } else {
                                        if (isTranslucent) {
                                            webviewContainer.setPadding(0, 0, 0, 0);
                                        } else {
                                            StatusBarUtil.addHeightAndPaddingStatusBar(MXWebActivity.this, convertView);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // The hidden state is reported to WebManager after 500 ms, while the shown
                    // state is reported at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webManager.setKeyboardShown(false);
                        }
                    }, 500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StatusBarUtil.clearStatusBarOffset(MXWebActivity.this, convertView);
                            if (webviewTitleLayout != null) {
                                try {
                                    if (webviewTitleLayout.getVisibility() == View.VISIBLE) {
                                        if (isTranslucent) {
                                            webviewContainer.setPadding(0, 0, 0, 0);
                                        } else {
                                            // The top padding depends on the web core setting; see
                                            // getPaddingTop.
                                            webviewContainer.setPadding(0, getPaddingTop(), 0, 0);
                                        }
                                    } else {
                                        if (isTranslucent) {
                                            webviewContainer.setPadding(0, 0, 0, 0);
                                        } else {
                                            StatusBarUtil.addHeightAndPaddingStatusBar(MXWebActivity.this, convertView);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Container top padding when the keyboard closes: the title bar height for the webkit core or
     * when no user is logged in, otherwise that height minus the status bar height.
     */
    private int getPaddingTop() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return webviewTitleLayout.getHeight();
        }

        int accoutID = account.getAccount_id();
        String kernelKey = MXPreferenceEngine.getInstance(this).getWebCoreKey(accoutID);
        if (TextUtils.equals("webkit", kernelKey)) {
            return webviewTitleLayout.getHeight();
        } else {
            return webviewTitleLayout.getHeight() - MXStatusBarUtils.getStatusBarHeight(MXWebActivity.this);
        }
    }

    /**
     * True only for watermark=true in the decoded URL; other values, empty URLs and decode
     * failures give false.
     */
    private boolean isWaterMarkEnabled(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newUrl != null) {
            String tKey = "watermark";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }
                return Boolean.valueOf(value);
            }
        }
        return false;
    }

    /**
     * Keeps non-empty titles in title, but the label update skips titles that start with
     * index.html. A null title is still set as null text.
     */
    private void setWebViewTitle(final String title) {
        if (title != null && (!"".equals(title))) {
            this.title = title;
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (title != null && (title.startsWith("index.html"))) {
                    return;
                }
                if (webviewTitle != null) {
                    webviewTitle.setText(title);
                }
            }
        });
    }

    /**
     * Ignores empty titles and the literal text null, shows the bar, and pads the container by the
     * bar's height.
     */
    private void showWebViewTitle(final String title) {
        if (title != null) {
            if (!"".equals(title) && !"null".equals(title)) {
                this.title = title;
            }
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null && webviewTitle != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                    if (title != null) {
                        if ((!"".equals(title)) && !"null".equals(title)) {
                            webviewTitle.setText(title);
                        }
                    }

                    int statusBarHeight = webviewTitleLayout.getHeight();
                    webviewContainer.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        });

    }

    private void showWebViewTitle() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                    if (webviewContainer != null) {
                        webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
                    }

                }
            }
        });
    }

    /**
     * Hides both headers and turns on the immersive status bar in theme group-3. The status bar
     * mode is chosen by whether that colour is white, and then the container's status bar offset
     * is cleared.
     */
    private void hideWebViewTitle() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.GONE);
                }
                if (customHeader != null) {
                    customHeader.setVisibility(View.GONE);
                }
                int color = Color.parseColor("#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(MXWebActivity.this, "group-3"));
                MXStatusBarUtils.setupImmersionStatusBar(
                        MXWebActivity.this,
                        mIsAddStatusBarPlaceHolderView,
                        color);
                if (color == Color.WHITE) {
                    MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                } else {
                    MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
                }
                StatusBarUtil.clearStatusBarOffset(MXWebActivity.this, webviewContainer);
            }
        });
    }

    private void showWebViewHeader() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Hides every menu entry point: the more button, the small header menu and the custom option
     * buttons.
     */
    private void hideOptionMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (title_right_more != null) {
                    title_right_more.setVisibility(View.GONE);
                }
                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuVisible(false);
                }
                if (title_right_option_menus != null) {
                    title_right_option_menus.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the menu in the small-program header when that header is in use, otherwise the more
     * button and the option buttons.
     */
    private void showOptionMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowSmallHeader) {
                    if (mSmallProgramHeader != null) {
                        mSmallProgramHeader.setMenuEnable(true, true);
                        mSmallProgramHeader.setMenuVisible(true);
                    }
                    if (title_right_more != null) {
                        title_right_more.setVisibility(View.GONE);
                    }
                    if (title_right_option_menus != null) {
                        title_right_option_menus.setVisibility(View.GONE);
                    }
                } else {
                    if (title_right_more != null) {
                        title_right_more.setVisibility(View.VISIBLE);
                        title_right_more.setEnabled(true);
                    }
                    if (title_right_option_menus != null) {
                        title_right_option_menus.setVisibility(View.VISIBLE);
                        title_right_option_menus.setEnabled(true);
                    }
                }
            }
        });
    }

    private void hideToolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called by the small header's exit and close buttons; subclasses can override it to change
     * how the screen closes.
     */
    protected void smallHeaderExit() {
        finish();

    }

    public void showToolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showSmallHeader() {
        if (mSmallProgramHeader != null) {
            mSmallProgramHeader.setSelfVisible(true, isHeaderColorWhite());
        }
    }

    private void hideSmallHeader() {
        if (mSmallProgramHeader != null) {
            mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
        }
    }

    /**
     * Found in initSmallHeader; it is null in popup mode or before the header is built, hence the
     * null checks.
     */
    protected MXSmallProgramHeader mSmallProgramHeader;

    /**
     * FLAG_SECURE blocks screenshots and display on non-secure outputs until enableScreenShot
     * clears it.
     */
    public void disableScreenShot () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    public void enableScreenShot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    /**
     * Parses the header JSON into MXCustomHeader with Gson, then applies the four slots and the
     * middle title on the UI thread. It first clears the custom back listener, so a new header
     * starts without a back override, and resets both tab flags. customSetting launches ignore it.
     * Any error inside, such as a missing slot, is printed and stops the remaining slots.
     */
    private void handleCustomHeader(final JSONObject json, final CallbackContext callbackContext) {
        if(customSetting){
            return;
        }
        MXUIEngine.getInstance().getWebManager().setCustomHeaderOnBackListener(String.valueOf(hashCode()), null);
        Gson gson = new Gson();
        final MXCustomHeader customHeader = gson.fromJson(json.toString(), MXCustomHeader.class);
        isTabTitle = false;
        isTitleThree = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    View rootView = getWindow().getDecorView().getRootView();
                    int screenHeight = rootView.getWidth();
                    MXLog.log("web", "handleCustomHeader() screenHeight: " + screenHeight);
                    // Sets the title bar width to the root view's width.
                    StatusBarUtil.setViewWidth(MXWebActivity.this, webviewTitleLayout, screenHeight);
                }
                try {
                    MXCustomHeader.SideSlot left = customHeader.getLeft_1();
                    handleButton(left, imageButtonL1, buttonL1, callbackContext, "left_1");

                    MXCustomHeader.SideSlot left2 = customHeader.getLeft_2();
                    handleButton(left2, imageButtonL2, buttonL2, callbackContext, "left_2");

                    MXCustomHeader.SideSlot right = customHeader.getRight_1();
                    handleButton(right, imageButtonR1, buttonR1, callbackContext, "right_1");

                    MXCustomHeader.SideSlot right2 = customHeader.getRight_2();
                    handleButton(right2, imageButtonR2, buttonR2, callbackContext, "right_2");

                    MXCustomHeader.TitleSlot middle = customHeader.getMiddle();
                    int colorPrimary = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
                    boolean defaultX = middle.isDefaultX();
                    if (defaultX == false) {
                        // The title count picks the layout: 3 gives three text tabs, 2 gives two
                        // segmented tabs, and 1 gives a title with an optional subtitle. Other
                        // counts change nothing.
                        int titleLength = middle.getTitle().size();
                        switch (titleLength) {
                            case 3:
                                isTitleThree = true;
                                tabActive = middle.getActive();
                                linearTextWithDown.setVisibility(View.GONE);
                                linearTextWithHor.setVisibility(View.VISIBLE);

                                textViewLeft.setText(middle.getTitle().get(0));
                                textViewMiddle.setText(middle.getTitle().get(1));
                                textViewRight.setText(middle.getTitle().get(2));

                                int size = getResources().getDimensionPixelSize(R.dimen.mx_header_text_down_size);
                                textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                                textViewMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                                textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                                textViewLeft.setBackground(null);
                                textViewMiddle.setBackground(null);

                                if (middle.getAction().equalsIgnoreCase("custom") || middle.getAction().equalsIgnoreCase("both")) {
                                    textViewLeft.setOnClickListener(new myOnClickListener(0, callbackContext));
                                    textViewMiddle.setOnClickListener(new myOnClickListener(1, callbackContext));
                                    textViewRight.setOnClickListener(new myOnClickListener(2, callbackContext));
                                }
                                setViewVisibility(textViewLeft, middle.isHidden() == false);
                                setViewVisibility(textViewMiddle, middle.isHidden() == false);
                                setViewVisibility(textViewRight, middle.isHidden() == false);

                                // The active tab's text is #FF222222 and the others #88222222, the
                                // same colour at lower alpha. An active value other than 1 or 2
                                // selects the first tab.
                                if (middle.getActive() == 1) {
                                    //设置激活态
                                    textViewLeft.setTextColor(Color.parseColor("#88222222"));
                                    textViewMiddle.setTextColor(Color.parseColor("#FF222222"));
                                    textViewRight.setTextColor(Color.parseColor("#88222222"));
                                } else if (middle.getActive() == 2) {
                                    textViewLeft.setTextColor(Color.parseColor("#88222222"));
                                    textViewMiddle.setTextColor(Color.parseColor("#88222222"));
                                    textViewRight.setTextColor(Color.parseColor("#FF222222"));
                                } else {
                                    textViewLeft.setTextColor(Color.parseColor("#FF222222"));
                                    textViewMiddle.setTextColor(Color.parseColor("#88222222"));
                                    textViewRight.setTextColor(Color.parseColor("#88222222"));
                                }

                                break;
                            case 2:
                                isTabTitle = true;
                                tabActive = middle.getActive();
                                linearTextWithDown.setVisibility(View.GONE);
                                linearTextWithHor.setVisibility(View.VISIBLE);
                                textViewRight.setVisibility(View.GONE);

                                textViewLeft.setText(middle.getTitle().get(0));
                                textViewMiddle.setText(middle.getTitle().get(1));
                                if (middle.getAction().equalsIgnoreCase("custom") || middle.getAction().equalsIgnoreCase("both")) {
                                    textViewLeft.setOnClickListener(new myOnClickListener(0, callbackContext));
                                    textViewMiddle.setOnClickListener(new myOnClickListener(1, callbackContext));
                                }
                                setViewVisibility(textViewLeft, middle.isHidden() == false);
                                setViewVisibility(textViewMiddle, middle.isHidden() == false);

                                // Active 1 selects the right segment. At the top of a translucent
                                // page the selected segment is filled white and the other is
                                // outlined; otherwise the selected one is black with white text.
                                if (middle.getActive() == 1) {
                                    textViewMiddle.setBackgroundResource(R.drawable.mx_shape_title_tab_right_selected);
                                    textViewMiddle.setTextColor(getResources().getColor(R.color.mx_white));
                                    textViewLeft.setBackgroundResource(R.drawable.mx_shape_title_tab_left_normal);
                                    textViewLeft.setTextColor(getResources().getColor(R.color.mx_black));

                                    // These casts rely on the tab shape drawables just set being
                                    // GradientDrawables.
                                    GradientDrawable leftBackground = (GradientDrawable) textViewLeft.getBackground();
                                    GradientDrawable middleBackground = (GradientDrawable) textViewMiddle.getBackground();

                                    if (isTranslucent && isPageTop) {
                                        leftBackground.setColor(Color.TRANSPARENT);
                                        leftBackground.setStroke(1,  Color.WHITE);
                                        textViewLeft.setTextColor(Color.WHITE);
                                        middleBackground.setColor(Color.WHITE);
                                        middleBackground.setStroke(1,  Color.WHITE);
                                        textViewMiddle.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
                                    } else {
                                        middleBackground.setColor(Color.BLACK);
                                        middleBackground.setStroke(1,  Color.BLACK);
                                        textViewMiddle.setTextColor(Color.WHITE);
                                        leftBackground.setColor(Color.WHITE);
                                        leftBackground.setStroke(1,  Color.BLACK);
                                        textViewLeft.setTextColor(Color.BLACK);
                                    }
                                } else {
                                    textViewLeft.setBackgroundResource(R.drawable.mx_shape_title_tab_left_selected);
                                    textViewLeft.setTextColor(getResources().getColor(R.color.mx_white));
                                    textViewMiddle.setBackgroundResource(R.drawable.mx_shape_title_tab_right_normal);
                                    textViewMiddle.setTextColor(getResources().getColor(R.color.mx_black));

                                    GradientDrawable leftBackground = (GradientDrawable) textViewLeft.getBackground();
                                    GradientDrawable middleBackground = (GradientDrawable) textViewMiddle.getBackground();


                                    if (isTranslucent && isPageTop) {
                                        middleBackground.setColor(Color.TRANSPARENT);
                                        middleBackground.setStroke(1,  Color.WHITE);
                                        textViewMiddle.setTextColor(Color.WHITE);
                                        leftBackground.setColor(Color.WHITE);
                                        leftBackground.setStroke(1,  Color.WHITE);
                                        textViewLeft.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
                                    } else {
                                        leftBackground.setColor(Color.BLACK);
                                        leftBackground.setStroke(1,  Color.BLACK);
                                        textViewLeft.setTextColor(Color.WHITE);
                                        middleBackground.setColor(Color.WHITE);
                                        middleBackground.setStroke(1,  Color.BLACK);
                                        textViewMiddle.setTextColor(Color.BLACK);
                                    }
                                }
                                break;
                            case 1:
                                linearTextWithDown.setVisibility(View.VISIBLE);
                                linearTextWithHor.setVisibility(View.GONE);
                                // A title containing default shows the launch title instead.
                                if (middle.getTitle().get(0).contains("default")) {
                                    textView.setText(title);
                                } else {
                                    textView.setText(middle.getTitle().get(0));
                                }
                                setViewVisibility(textView, middle.isHidden() == false);

                                if (!TextUtils.isEmpty(middle.getSubtitle())) {
                                    textViewDown.setText(middle.getSubtitle());
                                    textViewDown.setVisibility(View.VISIBLE);
                                } else {
                                    textViewDown.setVisibility(View.GONE);
                                }
                                break;

                        }


                    } else {
                        linearTextWithDown.setVisibility(View.VISIBLE);
                        linearTextWithHor.setVisibility(View.GONE);
                        textViewDown.setVisibility(View.GONE);
                        textView.setText(title);
                        textView.setTextColor(colorPrimary);
                    }
                    // The title colour is set last, so it follows the translucent state whichever
                    // branch ran.
                    if (isTranslucent) {
                        if (isPageTop) {
                            textView.setTextColor(Color.WHITE);

                        } else {
                            textView.setTextColor(colorPrimary);

                        }
                    } else {
                        textView.setTextColor(colorPrimary);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Click listener for a middle tab; it sends {key: middle, data: index} through the kept
     * callback.
     */
    public class myOnClickListener implements View.OnClickListener {

        private JSONObject jsonObject;
        private CallbackContext ctx;
        public myOnClickListener(int i, CallbackContext callbackContext) {
            ctx = callbackContext;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("key", "middle");
                jsonObject.put("data", i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {
            successCallback(ctx, jsonObject);

        }
    }

    /**
     * Registers the same scroll colouring as initScrollListener but skips the initial header and
     * padding setup; onResume uses it.
     */
    public void initScrollListenerOnly(final int height) {
        final int primaryColor = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
        webManager.setOnScrollChangeCallback(new WebManager.onScrollChangeCallback() {
            @Override
            public void onScroll(int scrollX, int scrollY, int scrolledY) {
                if (height != 0) {
                    if (scrolledY <= 0) {
                        isPageTop = true;
                        handleHeaderColor( Color.TRANSPARENT, Color.WHITE);

                        MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
                        if (isTabTitle) {
                            handleTabTwoTitleNormalColor();
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(Color.WHITE);
                        }
                        textViewDown.setTextColor(getHalfColor(Color.WHITE));
                    } else if (scrolledY <= height) {
                        float factor = (float) scrolledY / height * 255;
                        float alpha = 1.0F - factor;
                        handleHeaderColor(Color.argb((int) factor, 255, 255, 255), Color.argb((int) factor, 0, 0, 0));
                        textViewDown.setTextColor(Color.argb((int) factor, Color.red(primaryColor), Color.red(primaryColor), Color.red(primaryColor)));
                        if (isTabTitle) {
                            handleTabTwoTitleColor(Color.argb((int) alpha, 255, 255, 255), Color.argb((int) factor, 255, 255, 255));
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(Color.argb((int) factor, Color.red(primaryColor), Color.red(primaryColor), Color.red(primaryColor)));
                        }

                    } else {
                        isPageTop = false;
                        handleHeaderColor(Color.WHITE, Color.BLACK);
                        MXStatusBarUtils.setStatusBarViewColorInt(MXWebActivity.this, Color.argb(255, 255, 255, 255));
                        MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                        if (isTabTitle) {
                            handleTabTwoTitleColor(Color.BLACK, Color.WHITE);
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(primaryColor);
                        }
                        textViewDown.setTextColor(getHalfColor(primaryColor));
                    }
                }
            }
        });
    }

    /**
     * Calls the two-argument form with isShow false.
     */
    public void initScrollListener(final int height) {

        initScrollListener(height, false);
    }

    /**
     * Sets a scroll callback that colours the header by comparing the scroll position with height,
     * where 0 turns it off. It then applies the initial state on the UI thread. At or above the
     * top, the header is transparent with white text; up to height it fades in; past height it is
     * solid white with black text.
     */
    public void initScrollListener(final int height, boolean isShow) {
        final int primaryColor = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
        webManager.setOnScrollChangeCallback(new WebManager.onScrollChangeCallback() {
            @Override
            public void onScroll(int scrollX, int scrollY, int scrolledY) {
                if (height != 0) {
                    if (scrolledY <= 0) {
                        isPageTop = true;
                        handleHeaderColor(Color.TRANSPARENT, Color.WHITE);

                        MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
                        if (isTabTitle) {
                            handleTabTwoTitleNormalColor();
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(Color.WHITE);
                        }
                        textViewDown.setTextColor(getHalfColor(Color.WHITE));
                    } else if (scrolledY <= height) {
                        // Fade factor from 0 to 255: scrolledY 40 with height 100 gives 102, used
                        // as the alpha of the white background and the black text.
                        float factor = (float) scrolledY / height * 255;
                        float alpha = 1.0F - factor;
                        handleHeaderColor(Color.argb((int) factor, 255, 255, 255), Color.argb((int) factor, 0, 0, 0));
                        textViewDown.setTextColor(Color.argb((int) factor, Color.red(primaryColor), Color.red(primaryColor), Color.red(primaryColor)));
                        if (isTabTitle) {
                            handleTabTwoTitleColor(Color.argb((int) alpha, 255, 255, 255), Color.argb((int) factor, 255, 255, 255));
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(Color.argb((int) factor, Color.red(primaryColor), Color.red(primaryColor), Color.red(primaryColor)));
                        }

                    } else {
                        // Past the fade band the status bar turns white and isPageTop is cleared;
                        // later header rebuilds read that flag.
                        isPageTop = false;
                        handleHeaderColor(Color.WHITE, Color.BLACK);
                        MXStatusBarUtils.setStatusBarViewColorInt(MXWebActivity.this, Color.argb(255, 255, 255, 255));
                        MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                        if (isTabTitle) {
                            handleTabTwoTitleColor(Color.BLACK, Color.WHITE);
                        }
                        if (isTitleThree) {
                            handleTabTitleColor(primaryColor);
                        }
                        textViewDown.setTextColor(getHalfColor(primaryColor));
                    }

                }
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initial state: at the top of a translucent page the header is transparent
                    // and the container has no padding, so the page runs under the header.
                    // Otherwise the themed header colours apply and the container starts below the
                    // bar.
                    if (height > 0) {
                        int colorInt = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-3");
                        if (isPageTop) {

                            handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
                            // isShow comes from the page's enableTranslucentHeader and makes the
                            // status bar transparent; otherwise the status bar mode follows
                            // whether theme group-3 is white.
                            if (isShow) {
                                MXStatusBarUtils.setStatusBarColor(MXWebActivity.this, Color.TRANSPARENT);
                                MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                            } else {
                                if (colorInt == Color.WHITE) {
                                    MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                                } else {
                                    MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
                                }
                            }
                            webviewContainer.setPadding(0, 0, 0, 0);
                        } else {
                            handleHeaderColor(colorInt, primaryColor);
                            MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                            webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
                        }
                    } else {
                        int colorInt = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-3");
                        handleHeaderColor(colorInt, primaryColor);
                        MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
                        webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The tab at tabActive gets the full colour and the other two get half alpha.
     */
    public void handleTabTitleColor(@ColorInt int color) {
        if (tabActive == 0) {
            textViewLeft.setTextColor(color);
            textViewMiddle.setTextColor(getHalfColor(color));
            textViewRight.setTextColor(getHalfColor(color));
        } else if (tabActive == 1) {
            textViewLeft.setTextColor(getHalfColor(color));
            textViewMiddle.setTextColor(color);
            textViewRight.setTextColor(getHalfColor(color));
        } else if (tabActive == 2) {
            textViewLeft.setTextColor(getHalfColor(color));
            textViewMiddle.setTextColor(getHalfColor(color));
            textViewRight.setTextColor(color);
        }
    }

    /**
     * The selected segment, right for tabActive 1 and left otherwise, is filled with fromColor and
     * the other with stopColor. Text is drawn in the opposite colour, and both segments are
     * outlined in fromColor. Valid only after the two-tab header has set GradientDrawable
     * backgrounds.
     */
    public void handleTabTwoTitleColor(@ColorInt int fromColor, @ColorInt int stopColor) {
        GradientDrawable leftBackground = (GradientDrawable) textViewLeft.getBackground();
        GradientDrawable middleBackground = (GradientDrawable) textViewMiddle.getBackground();
        if (tabActive == 1) {
            textViewLeft.setTextColor(fromColor);
            leftBackground.setColor(stopColor);
            leftBackground.setStroke(1,  fromColor);
            textViewMiddle.setTextColor(stopColor);
            middleBackground.setColor(fromColor);
            middleBackground.setStroke(1,  fromColor);
        } else {
            textViewLeft.setTextColor(stopColor);
            leftBackground.setColor(fromColor);
            leftBackground.setStroke(1,  fromColor);
            textViewMiddle.setTextColor(fromColor);
            middleBackground.setColor(stopColor);
            middleBackground.setStroke(1,  fromColor);
        }
    }

    /**
     * Top-of-page look: the selected segment is white with theme group-4 text, and the other is
     * transparent with a white outline and white text.
     */
    public void handleTabTwoTitleNormalColor() {
        GradientDrawable leftBackground = (GradientDrawable) textViewLeft.getBackground();
        GradientDrawable middleBackground = (GradientDrawable) textViewMiddle.getBackground();

        if (tabActive == 1) {
            textViewLeft.setTextColor(Color.WHITE);
            leftBackground.setColor(Color.TRANSPARENT);
            leftBackground.setStroke(1,  Color.WHITE);
            textViewMiddle.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-4"));
            middleBackground.setColor(Color.WHITE);
            middleBackground.setStroke(1,  Color.WHITE);
        } else {
            textViewLeft.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-4"));
            leftBackground.setColor(Color.WHITE);
            leftBackground.setStroke(1,  Color.WHITE);
            textViewMiddle.setTextColor(Color.WHITE);
            middleBackground.setColor(Color.TRANSPARENT);
            middleBackground.setStroke(1,  Color.WHITE);
        }
    }

    /**
     * Applies the zoom to the engine and saves it for the current account.
     */
    private void setTextZoom(int type) {
        ((MXWebViewEngine) appView.getEngine()).setTextZoom(type);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null) {
            MXPreferenceEngine.getInstance(this).saveWebZoomLevel(type, account.getAccount_id());
        }
    }

    /**
     * Refreshes the stored user and network ids. customSetting launches then resolve and reload
     * the URL again, while other launches keep the current page.
     */
    private void onNetWorkChange() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = account.getCurrentIdentity().getId();
        netWorkId = account.getCurrentIdentity().getNetwork_id();
        if (customSetting) {
            handleIntentData();
            if (url != null && !"".equals(url)) {
                handleExtParams();
            }
            loadUrl(url);
        }
    }

    /**
     * 显示webviewPop的弹出菜单
     */
    public void showWebviewBottomPopMenu() {
        // bottomPopMenu is created in handleRightTopMore, so this method expects that one to have
        // run first. The menu is shown at the bottom, offset by the soft key height.
        bottomPopMenu.setHandler(handler);
        if (!bottomPopMenu.isShowing()) {
            int height = KitCommonUtils.getSoftKeyHeight(this);
            bottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, height);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
    }

    /**
     * Preview launch: the URL plus MXKIT_WEB_PREVIEW true, which handleIntentData reads into
     * isPreviewFile.
     */
    public static void loadUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_PREVIEW", true);
        context.startActivity(intent);
    }

    /**
     * Lets the caller turn off cached display when offline; see onResume.
     */
    public static void loadUrl(Context context, String url, boolean showCacheIfNetError) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR", showCacheIfNetError);
        context.startActivity(intent);
    }

    /**
     * Adds the caller's intent flags to the launch.
     */
    public static void loadUrl(Context context, int flag, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Debug launch: a new task plus the debug extra, which handleDebugApp reads.
     */
    public static void loadDebugUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("debug", true);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK, MULTIPLE_TASK and NEW_DOCUMENT together start a separate task for each call
     * instead of reusing an existing one.
     */
    public static void loadMutiWebview(Context context, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(intent);
    }

    protected void handleIntentData() {
        if (handleDebugApp()) {
            return;
        }
        // Only ids above 1000 replace the current scenario id.
        int scenarioId = getIntent().getIntExtra("mxkit_event_scenario_id", 1000);
        if (scenarioId > 1000) {
            webManager.setScenarioId(scenarioId);
        }
        customSetting = getIntent().getBooleanExtra("CustomSetting", false);
        disableHeader = getIntent().getBooleanExtra("disable_header", false);
        showCacheIfNetError = getIntent().getBooleanExtra("MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR",
                true);
         home_page_title_show = getIntent().getBooleanExtra("home_page_title_show", false);
         home_tag_expand_outside = getIntent().getBooleanExtra("home_tag_expand_outside", false);

        this.url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
        if (customSetting && TextUtils.isEmpty(url)) {
            ExpandMenuItem mxExpandTabMenu = (ExpandMenuItem) MXAPI.readObj("mx_expand_tab_menu-" + currentUserId);
            if (mxExpandTabMenu != null) {
                this.url = mxExpandTabMenu.getUrl();
            }
        }
        this.navBarColor = getIntent().getStringExtra("mx_web_launch_header_bg_color");
        intentTaskId = getIntent().getIntExtra("taskId", 0);

        pluginType = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TYPE");
        NativeOperation operation = new NativeOperation();

        String appId = getIntent().getStringExtra("appid");
        if (!TextUtils.isEmpty(appId)) {
            webManager.setCurrentAppId(String.valueOf(hashCode()), appId);
            // The appid extra wins over any launch URL and is turned into a launchApp URL for the
            // conversion below.
            this.url = "launchApp://" + appId;
        } else {
            if (!TextUtils.isEmpty(this.url) && this.url.startsWith("launchApp://")) {
                operation.construct(this.url);
                appId = operation.getOperation().substring("launchApp://".length());
                webManager.setCurrentAppId(String.valueOf(hashCode()), appId);
            }
        }
        // A non-empty result replaces the URL; otherwise the URL is kept.
        String tempUrl = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, this.url);
        if (!TextUtils.isEmpty(tempUrl)) {
            this.url = tempUrl;
        }
        this.appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        // The introduction page under the server host gets the settings introduction name; other
        // launches use the plugin name extra.
        if (this.url != null && url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost() + ActivityGroupConfig.introducesIndexPath)) {
            appName = getString(R.string.shot_name_settings_introduce);
        } else {
            appName = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME");
        }
        isPreviewFile = getIntent().getBooleanExtra("MXKIT_WEB_PREVIEW", false);

        String appLaunchUrl = null;
        if (appConfig != null) {
            appLaunchUrl = appConfig.getLaunchUrl();
            webManager.setCurrentAppId(String.valueOf(hashCode()), appConfig.getAppID());
            MXLog.log("jssdk", "===========================================================");
            MXLog.log("jssdk", "launch AppId is {}", appConfig.getAppID());
        }
        if (!TextUtils.isEmpty(appLaunchUrl)) {
            this.url = appLaunchUrl;
        }
        if (TextUtils.isEmpty(this.url)) {
            String appName = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
            String homePath = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
            if (TextUtils.isEmpty(appName)) {
                if (null != appConfig) {
                    appName = appConfig.getAppID();
                }
            }
            // The home path defaults to /index.html, since File.separator is / on Android.
            if (!TextUtils.isEmpty(appName)) {
                if (TextUtils.isEmpty(homePath)) {
                    this.url = File.separator + "index.html";
                } else {
                    this.url = homePath;
                }
                if (null == appConfig) {
                    appConfig = AppcenterUtils.getAPPConfig(this, "html5", appName, false);
                }
            }
        }
        // Relative URLs get the app base path; a leading slash is dropped when the base already
        // ends in one.
        if (!TextUtils.isEmpty(this.url) && !this.url.startsWith("http")) {
            if (appConfig != null && appConfig.getAppBasePath() != null) {
                if (appConfig.getAppBasePath().endsWith("/") && url.startsWith("/")) {
                    url = url.replaceFirst("/", "");
                }
                url = appConfig.getAppBasePath() + url;
            }
        }
        isPopUpFlag = getIntent().getBooleanExtra("MXKIT_WEB_IS_POPUP", false);
        if (isPopUpFlag) {
            String PARAM_EXT_PARAMS = "ext_params";
            // Popup pages get popupStyle=true. For sso_redirect URLs it is wrapped as ext_params
            // with the value encoded: ...sso_redirect?a=1 becomes
            // ...sso_redirect?a=1&ext_params=popupStyle%3Dtrue.
            if (this.url.contains("sso_redirect?")) {
                String defaultValue = Uri.encode("popupStyle=true");
                if (!this.url.contains("?")) {
                    this.url += "?" + PARAM_EXT_PARAMS + "=" + defaultValue;
                } else {
                    this.url += "&" + PARAM_EXT_PARAMS + "=" + defaultValue;
                }
            } else if (!this.url.contains("?")) {
                this.url += "?popupStyle=true";
            } else {
                this.url += "&popupStyle=true";
            }
        }
        // The small header needs the resource switch and, in addition, an app id, a launchApp URL
        // or the launch_remote_web_app extra.
        boolean showSmallHeader = ResourceUtils.getBooleanByNameOrDefault(this, "mx_app_show_small_header", false);


        if (showSmallHeader) {
            if (appConfig == null || TextUtils.isEmpty(appConfig.getAppID())) {
                if (TextUtils.isEmpty(url) || !this.url.startsWith("launchApp://")) {
                    if (!getIntent().getBooleanExtra("launch_remote_web_app", false)) {
                        showSmallHeader = false;
                    }
                }
            }
            isShowSmallHeader = showSmallHeader;
        } else {
            isShowSmallHeader = showSmallHeader;
        }

        // An app_id query parameter overrides the current app id for this instance.
        if (!TextUtils.isEmpty(this.url) && this.url.contains("?app_id=")) {
            webManager.setCurrentAppId(String.valueOf(hashCode()), handleHiddenAppId(this.url));
        }
        this.title = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
        this.isNeedCustomTitle = getIntent().getBooleanExtra("MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);
    }

    /**
     * Appends, in order, a route as #route, the local H5 parameters as given, and the ext params.
     * For sso_redirect URLs the ext params are prefixed by ? or &, depending on whether the
     * decoded redirect part already has a ?. They are wrapped as ext_params= when they contain no
     * =, then URL-encoded as a whole.
     */
    protected void handleExtParams() {
        String extParams = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
        String h5Perms = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS");
        String route = getIntent().getStringExtra("mx_route_url");
        if (!TextUtils.isEmpty(route)) {
            url += "#" + route;
        }
        if (!TextUtils.isEmpty(h5Perms)) {
            url += h5Perms;
        }
        if (null != extParams && !"".equals(extParams)) {
            if (url != null) {
                if (url.contains("sso_redirect?")) {
                    try {
                        String params = URLDecoder.decode(url.split("sso_redirect\\?")[1], "UTF-8");
                        if (!params.contains("?")) {
                            if (extParams.contains("=")) {
                                extParams = "?" + extParams;
                            } else {
                                extParams = "?ext_params=" + extParams;
                            }
                        } else {
                            if (extParams.contains("=")) {
                                extParams = "&" + extParams;
                            } else {
                                extParams = "&ext_params=" + extParams;
                            }
                        }
                        extParams = URLEncoder.encode(extParams, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        MXLog.e(TAG, e);
                    }
                    url += extParams;
                } else {
                    // HTTP URLs take the ext params as an ordinary query.
                    if (url.startsWith("http")) {
                        if (url.contains("?")) {
                            url += "&" + extParams;
                        } else {
                            url += "?" + extParams;
                        }
                    } else {
                        if (!url.contains("?") && !url.contains("#")) {
                            url += "#";
                        }
                        if (url.contains("?")) {
                            url += "&" + extParams;
                        } else {
                            url += "?" + extParams;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an OK result with the JSON and keeps the callback open, so the same context can report
     * later clicks. A null context sends nothing.
     */
    public void successCallback(CallbackContext callbackContext, JSONObject json) {
        if (null != callbackContext) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * Applies the title, menu, toolbar, nav colour, header JSON, orientation and zoom switches
     * from the config. Without a config, it resolves one from the stored app info for the current
     * app id, parsing it when the controller has none. With no logged-in identity, nothing is
     * applied.
     */
    private void handleAppConfig(AppPluginConfig appConfig) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int loginUserId = account.getCurrentIdentity().getId();

        if (appConfig == null) {
            AppInfo appInfo = ChatDatabase
                    .getInstance(this)
                    .getAppInfoByAppId(
                            loginUserId,
                            this.webManager.getCurrentAppId(String.valueOf(hashCode())));
            if (appInfo == null) {
                return;
            }
            AppConfig mxAppconfig = AppCenterController.getInstance().getAppconfig(this, appInfo.getApp_id(), loginUserId);
            if (mxAppconfig == null) {
                AppConfigParser parser = new AppConfigParser();
                mxAppconfig = parser.parse(this, appInfo);
                if (mxAppconfig == null) {
                    return;
                }
            }
            AppPluginConfig pluginConfig = mxAppconfig.getAppPluginConfig();
            if (pluginConfig == null) {
                AppConfigParser parser = new AppConfigParser();
                mxAppconfig = parser.parse(this, appInfo);
                pluginConfig = mxAppconfig.getAppPluginConfig();
                if (pluginConfig == null) {
                    return;
                }
            }
            // The resolved config is held only in the parameter; the appConfig field keeps its
            // value.
            appConfig = pluginConfig;
        }
        if (appConfig.isHideWebViewTitle()) {
            hideWebViewTitle();
        } else {
            showWebViewTitle();
        }
        if (appConfig.isHideOptionMenu()) {
            hideOptionMenu();
        } else {
            showOptionMenu();
        }
        if (appConfig.isHideToolbar()) {
            hideToolbar();
        } else {
            showToolbar();
        }
        String navBarColor = appConfig.getNavBarColor();
        if (!TextUtils.isEmpty(navBarColor)) {
            customHeaderByColor(navBarColor);
        }

        // initHeaderConfig is JSON with an optional customHeader object and a translucentHeader
        // string; both are stored for onCreate's header and translucency steps.
        String initHeaderConfigJson = appConfig.getInitHeaderConfig();
        if (!TextUtils.isEmpty(initHeaderConfigJson)) {
            MXLog.log("web", "handleAppConfig: GET HEADPARAM FROM AppConfig initHeaderConfigJson: " + initHeaderConfigJson);
            try {
                JSONObject headerConfig = new JSONObject(initHeaderConfigJson);
                JSONObject jsonObject = headerConfig.optJSONObject("customHeader");
                translucentHeaderFromAppconfig = headerConfig.optString("translucentHeader");
                customHeaderParamFromAppconfig = jsonObject == null ? "" : jsonObject.toString();
                MXLog.log("web", "handleAppConfig: GET customHeader FROM AppConfig initHeaderConfigJson: " + jsonObject);
                MXLog.log("web", "handleAppConfig: GET translucentHeader FROM AppConfig initHeaderConfigJson: " + translucentHeaderFromAppconfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MXLog.log("web", "handleAppConfig: GET HEADPARAM FROM AppConfig initHeaderConfigJson: null");
        if (!appConfig.isAutoScreenOrientation()) {
            configAutoScreen = false;
        } else {
            configAutoScreen = true;
        }
        // Zoom needs appView, so this must run after loadUrl.
        if (appConfig.isEnableZoom()) {
            enableZoom = true;
            ((MXWebViewEngine) appView.getEngine()).setZoom();
        }

    }

    /**
     * refresh the default menu item
     * @param menuJson
     */
    private void refreshMenuItem(String menuJson) {
        // Replaces the title bar's more button with one or two option items; other counts leave
        // the header unchanged. Each item needs key, icon and title, and a missing field throws a
        // JSONException that is logged, keeping any items already added. An icon name is looked up
        // as a drawable in this package; items without an icon show the title.
        try {
            JSONArray jsonArray = new JSONArray(menuJson);

            if (jsonArray.length() == 0 || jsonArray.length() > 2) {
                return;
            }
            title_right_more.setVisibility(View.GONE);
            title_right_option_menus.setVisibility(View.VISIBLE);
            title_right_option_menus.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                final String key =jsonArray.getJSONObject(i).getString("key");
                String icon = jsonArray.getJSONObject(i).getString("icon");
                String title = jsonArray.getJSONObject(i).getString("title");
                LinearLayout optionLayout = (LinearLayout) View.inflate(this,
                        R.layout.mx_webview_header_option_menu_item, null);
                ImageView iconImg = (ImageView) optionLayout.findViewById(R.id.mx_web_header_option_item_icon);
                TextView textView = (TextView) optionLayout.findViewById(R.id.mx_web_header_option_item_text);
                optionLayout.setTag(key);
                optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRightOptionMenuClick((String) v.getTag());
                    }
                });
                if (!TextUtils.isEmpty(icon)) {
                    int id = this.getResources().getIdentifier(icon, "drawable", this.getPackageName());
                    iconImg.setImageResource(id);
                    textView.setVisibility(View.GONE);
                    iconImg.setVisibility(View.VISIBLE);
                    title_right_option_menus.addView(optionLayout);
                }else {
                    iconImg.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(title);
                    title_right_option_menus.addView(optionLayout);
                }
            }
            if (title_right_option_menus == null) {
                return;
            }
            // A single more item also takes over the small header's menu, which then dispatches
            // that key. The title bar options stay hidden when the small header is in use.
            if (title_right_option_menus.getChildCount() == 1) {
                View childAt = title_right_option_menus.getChildAt(0);
                final String key = (String) childAt.getTag();
                if ("more".equals(key)) {
                    title_right_more.setVisibility(View.GONE);
                    if (!isShowSmallHeader) {
                        title_right_option_menus.setVisibility(View.VISIBLE);
                    } else {
                        title_right_option_menus.setVisibility(View.GONE);
                    }
                    mSmallProgramHeader.setMenuVisible(true);
                    mSmallProgramHeader.setMenuEnable(true,true);
                    mSmallProgramHeader.setOnMore(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                handleRightOptionMenuClick(key);
                        }
                    });
                }
            }

        } catch (JSONException e) {
            MXLog.e(TAG, e);
        }
    }

    /**
     * Passes the chosen key to every registered pop listener.
     */
    private void handleRightOptionMenuClick(String key) {
        List<WebManager.WebViewPopListener> listenerList = MXUIEngine.getInstance().getWebManager().getPopListenerList();
        if (listenerList == null || listenerList.isEmpty()) {
            return;
        }
        for (WebManager.WebViewPopListener listener : listenerList) {
            if (listener != null) {
                listener.onPopItemClickListener(key);
            }
        }

    }

    /**
     * Opens the share menu at the bottom. It creates the bottom menu once, rebuilds the share
     * data, and replaces any previous share popup. The window is dimmed to 0.6 alpha until the
     * popup is dismissed.
     */
    private void handleRightTopMore(View anchor) {
        if (bottomPopMenu == null) {
            bottomPopMenu = new BottomPopMenu(this);
        }
        makeShareData();
        if (shareBottomPopMenu != null) {
            shareBottomPopMenu.dismiss();
            shareBottomPopMenu = null;
        }
        shareBottomPopMenu = new ShareMenuPopup(this, null);
        shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        shareBottomPopMenu.setHandler(handler);
        if (!shareBottomPopMenu.isShowing()) {
            shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Share payload: the current URL as both link and description, mTitle as the title, and a
     * bundled thumbnail image.
     */
    private void makeShareData() {
        uMweb = new UMWeb(appView.getUrl());
        uMweb.setTitle(mTitle);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.mx_bg_link_avatar);
        UMImage image = new UMImage(this, thumb);
        uMweb.setThumb(image);
        uMweb.setDescription(appView.getUrl());
    }

    //1,添加常用应用
    private void addCommonUseApp() {
        // The app id comes from the config, or else from WebManager for this instance; without an
        // id, a user or app info, it returns silently. On success it updates the app list and
        // shows a toast on the UI thread. Errors are ignored.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int nwId = account.getCurrentIdentity().getId();
        String appId = null;
        if (appConfig != null) {
            appId = appConfig.getAppID();
        }
        if (TextUtils.isEmpty(appId)) {
            appId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConfig mxAppconfig = AppCenterController.getInstance().getAppconfig(this, appId, nwId);
        if (mxAppconfig == null || mxAppconfig.getAppInfo() == null) {
            return;
        }
        final AppInfo appInfo = mxAppconfig.getAppInfo();
        int maxNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        HandleAppCenterData.getInstance().addCommonUseApp(this, appInfo, maxNum, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<AppInfo> appInfos = new ArrayList<>();
                appInfos.add(appInfo);
                AppCenterController.getInstance().updateAppList(MXWebActivity.this, appInfos);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(MXWebActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_SHORT);

                    }
                });
            }

            @Override
            public void mxError(Object object) {

            }
        });
    }
    // 2,删除常用应用
    private void removeCommonUseApp() {
        // Uses the same app id lookup as addCommonUseApp; removal goes through
        // HandleAppCenterData's delete dialog.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int nwId = account.getCurrentIdentity().getId();
        String appId = null;
        if (appConfig != null) {
            appId = appConfig.getAppID();
        }
        if (TextUtils.isEmpty(appId)) {
            appId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConfig mxAppconfig = AppCenterController.getInstance().getAppconfig(this, appId, nwId);
        if (mxAppconfig == null || mxAppconfig.getAppInfo() == null) {
            return;
        }
        final AppInfo appInfo = mxAppconfig.getAppInfo();

        HandleAppCenterData.getInstance().showDeleteDialog(this, appInfo, false, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object object) {

                List<AppInfo> appInfos = new ArrayList<>();
                appInfos.add(appInfo);
                AppCenterController.getInstance().updateAppList(MXWebActivity.this, appInfos);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(MXWebActivity.this, getString(R.string.mx_webview_bottom_share_pop_remove_app), Toast.LENGTH_SHORT);
                    }
                });

            }

            @Override
            public void mxError(Object object) {

            }
        });
    }

    //2,重新加载当前应用
    private void reloadApp() {
        // After the same app id lookup, finishes this screen and launches the app again through
        // AppCenterController with fade animations.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int nwId = account.getCurrentIdentity().getId();
        String appId = null;
        if (appConfig != null) {
            appId = appConfig.getAppID();
        }
        if (TextUtils.isEmpty(appId)) {
            appId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConfig mxAppconfig = AppCenterController.getInstance().getAppconfig(this, appId, nwId);
        if (mxAppconfig == null || mxAppconfig.getAppInfo() == null) {
            return;
        }
        AppInfo appInfo = mxAppconfig.getAppInfo();
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        AppCenterController.getInstance().launch(this, appInfo, null, null, null);
        overridePendingTransition(android.R.anim.fade_out,
                android.R.anim.fade_in);
    }

    /**
     * Reads navBarColor from the URL and applies it on the UI thread.
     */
    private void handleWebHeader(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (newUrl != null) {
            String tKey = "navBarColor";

            int indexColor = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());
            if (indexColor < 0) {
                indexColor = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (indexColor > 0) {
                String sub = newUrl.substring(indexColor + 1);
                int end = sub.indexOf("&");
                final String color;
                if (end != -1) {
                    color = sub.substring(tKey.length() + 1, end);
                } else {
                    color = sub.substring(tKey.length() + 1);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customHeaderByColor(color);
                    }
                });
            }
        }
    }



    /**
     * Normalises the colour by removing quotes and #, and prefixes FF to six digits: #1A2B3C
     * becomes FF1A2B3C. It then colours both headers and the menu button backgrounds. Errors, such
     * as a null header in popup mode, are logged.
     */
    private void customHeaderByColor(String colorNum) {
        try {

            if (colorNum.contains("\"")) {
                colorNum = colorNum.replace("\"", "");
            }
            colorNum = colorNum.replace("#", "");
            if (colorNum.length() == 6) {
                colorNum = "FF" + colorNum;
            }
            int color = ColorUtils.parseColor(colorNum);

            customHeader.setBackgroundColor(color);

            webviewTitleLayout.setBackgroundColor(color);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more2);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            ColorUtils.createBackgroundDrawable(colorNum);


            // View.setBackground exists only from API 16, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                title_right_more
                        .setBackgroundDrawable(ColorUtils.createBackgroundDrawable(colorNum));
                title_right_option_menus.setBackgroundDrawable(ColorUtils.createBackgroundDrawable(colorNum));

            } else {
                title_right_more
                        .setBackground(ColorUtils.createBackgroundDrawable(colorNum));
                title_right_option_menus.setBackground(ColorUtils.createBackgroundDrawable(colorNum));

            }
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }

    }

    /**
     * mxLayout is a bit mask: 1 shows the header, 2 the toolbar and 4 the option menu, and clear
     * bits hide them. For example, 5 shows the header and menu and hides the toolbar. A
     * non-numeric value is logged and changes nothing.
     */
    private void handleWebViewLayout(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (newUrl != null) {
            String tKey = "mxLayout";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }
                int layoutStr;
                try {
                    layoutStr = Integer.parseInt(value);
                    if ((layoutStr & 1) == 0) {
                        hideWebViewTitle();
                    } else {
                        showWebViewHeader();
                    }
                    if ((layoutStr & (2)) == 0) {
                        hideToolbar();
                    } else {
                        showToolbar();
                    }
                    if ((layoutStr & (4)) == 0) {
                        hideOptionMenu();
                    } else {
                        showOptionMenu();
                    }
                } catch (NumberFormatException e) {
                    MXLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Returns the raw customHeader value after decoding, or an empty string. The value ends at the
     * first & after the key.
     */
    private String  getUrlSetCustomHeaderParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newUrl != null) {
            String tKey = "customHeader";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }

                return value;
            }
        }
        return "";
    }

    /**
     * Returns the translucentHeader value, such as 88px, 30% or 120, or an empty string.
     */
    private String  handleWebViewTranslucent(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String newUrl = null;
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newUrl != null) {
            String tKey = "translucentHeader";

            int index = newUrl.indexOf(new StringBuilder("?").append(tKey).append("=").toString());

            if (index < 0) {
                index = newUrl.indexOf(new StringBuilder("&").append(tKey).append("=").toString());
            }
            if (index > 0) {
                String sub = newUrl.substring(index + 1);
                int end = sub.indexOf("&");
                String value;
                if (end != -1) {
                    value = sub.substring(tKey.length() + 1, end);
                } else {
                    value = sub.substring(tKey.length() + 1);
                }
                return value;
            }
        }
        return "";
    }

    /**
     * Runs on the UI thread. The home button shows only for an HTML5 app in small header mode that
     * is away from its home page and not hidden by the config, with a dark or light icon chosen by
     * header colour. It also keeps the left back image visible for HTML5 apps.
     */
    private void handleHomeButton() {
        runOnUiThread(() -> {
            if (homeButton == null) {
                return;
            }
            boolean isH5App = !TextUtils.isEmpty(pluginType) && "html5".equals(pluginType);
            boolean hasHomeButtonAuthoriy = true;
            if (appConfig != null && appConfig.isHideHomeButton()) {
                hasHomeButtonAuthoriy = false;
            }
            boolean needShowHome = isShowSmallHeader && isH5App && !isCurrentHomeUrl() && hasHomeButtonAuthoriy;
            homeButton.setVisibility(needShowHome ? View.VISIBLE : View.GONE);
            if (imageButtonL1 != null) {
                if (isH5App) {
                    imageButtonL1.setVisibility(View.VISIBLE);
                } else {
                    imageButtonL1.setVisibility(customSetting ? View.GONE : View.VISIBLE);
                }
            }
            if (needShowHome) {
                boolean isWhite = isHeaderColorWhite();
                homeButton.setImageResource(isWhite ? R.drawable.mx_small_program_home_selector : R.drawable.mx_small_program_home_white_selector);
            }
        });
    }

    /**
     * Hands the header JSON string to a new JsEngine through requestJS.
     */
    public void excuteJSTransformation(final String resultJson) {
        JsEngine jsEngine = new JsEngine();
        jsEngine.requestJS(resultJson);
    }

    /**
     * Task id from the taskId extra; openUrlPage sets that extra from WebManager's global task id.
     */
    private int intentTaskId = 0;

    /**
     * With system auto-rotate off, the screen is locked to portrait. With it on, any one of the
     * config, URL or user flags allows sensor rotation; otherwise the orientation is left as it
     * is.
     */
    private void  handleScreenOrientation() {
        int value = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        // Auto-rotate is off in system settings
        if (0 == value) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (configAutoScreen || urlAutoScreen || settingAutoScreen) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    public WebManager getWebManager() {
        return webManager;
    }

    public void setWebManager(WebManager webManager) {
        this.webManager = webManager;
    }

    public void setIsAddStatusBarPlaceHolderView(boolean isAddStatusBarPlaceHolderView) {
        mIsAddStatusBarPlaceHolderView = isAddStatusBarPlaceHolderView;
    }
}
