/*
 * Shows one person's circle message feed in a pull-to-refresh list under a collapsible image
 * header, and on the signed-in user's own feed lets them replace the header background. onCreate
 * reads the current identity and theme colors, then the intent's person and header data, builds
 * the views, and loads messages. On one's own feed a cached copy is shown first; the load path
 * then always forces a network refresh. Refresh and load-more both call VoteService.queryMessages
 * and fill the shared CircleMessageAdapter, after which messages from unjoined groups are dropped
 * and the rows sorted. Scroll and swipe callbacks fade the toolbar color and move a rotating roll
 * image, while a background change goes through the gallery or camera, then crop, upload and a
 * profile update.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.circle.MessageShareHelper;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.crop.Crop;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.common.view.pop.ChatFileMenuPopup;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.DoubleClickListener;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXToolBar;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.refresh.OnLoadMoreListener;
import com.welbefen.refresh.OnRefreshListener;
import com.welbefen.refresh.SwipeToLoadLayout;
import com.welbefen.refresh.trigger.SwipeTrigger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.FileUploader;
import unnamed.AttachmentItem;
import unnamed.CircleMessageAdapter;
import unnamed.MessageActionListener;
import unnamed.StatusBarUtil;

/**
 * The activity is its own refresh, load-more, message-action and click listener, so the swipe
 * layout, the adapter and both title buttons all call back into this one object and share its
 * fields.
 */
public class PersonalCircleUI extends TakePhotoActivity implements OnRefreshListener, OnLoadMoreListener, MessageActionListener, View.OnClickListener {

    /**
     * Intent extra keys that handleIntent reads for the header's avatar, background, display name
     * and ornament.
     */
    public static final String                           AVATAR_URL             = "avatar_url";
    public static final String                           CIRCLE_BG_URL          = "circle_bg_url";
    public static final String                           USER_NAME              = "username";
    public static final String                           ORNAMENT_URL           = "mx_ornament_url";
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult matches it to
     * retry takePicture after a grant.
     */
    public static final int                              REQUEST_CODE_CAMERA    = 2003;
    private static final String                          TAG                    = PersonalCircleUI.class
                                                                                        .getSimpleName();
    /**
     * Request code for GalleryActivity; onActivityResult turns that result into a crop request.
     */
    private static final int                             REQUEST_CODE_IMAGE_PIC = 14;
    /**
     * Pixel span over which the toolbar fades in onScroll, used there as the divisor of the
     * percent. It is 200 until the rollView post replaces it with toolbar height minus status bar
     * height.
     */
    private int                                          mScrollDistance        = 200;
    /**
     * Page size sent with every refresh and load-more query.
     */
    private final int                                    mDefaultPageSize       = 10;
    /**
     * Both personId and selfId start at -999. prepareSomething replaces selfId, handleIntent
     * replaces personId (keeping -999 when the extra is absent), and isSelf compares the two.
     */
    private int                                          personId               = -999;
    private ListView                                     listView;
    private ImageView                                    rollView;
    private SwipeToLoadLayout                            swipeLayout;
    /**
     * Furthest the roll image moves down during a pull: toolbar height plus roll image height, set
     * once layout has measured them.
     */
    private int                                          maxRollTranslationY;
    /**
     * Rotation, roll offset and list offset recorded by the swipe trigger's onMove, so onRelease
     * and the reset animations start from where the drag stopped.
     */
    private int                                          lastRotation;
    private int                                          lastTranslationY;                               //最后的Y轴偏移量
    private int                                          lastListViewTranslationY;
    private int                                          selfId                 = -999;
    private CircleManager                                mCircleManager;
    private int                                          darkStatusBarFlag      = -1;
    private int                                          statusBarHeight;
    private MXToolBar                                    mToolBar;
    private int                                          defHeaderColor         = -1;                    // circle的头部背景色
    private int                                          defHeaderTextIconColor = -1;                    // circle的头部文字和图标的颜色
    private CircleHeaderView                             mCircleHeaderView;
    private TextView                                     pageTitle;
    private ImageButton                                  returnButton;
    private ImageButton                                  moreButton;
    /**
     * One service instance shared by refresh, load-more and both delete flows.
     */
    private VoteService                                  service;
    private CircleMessageAdapter                         adapter;
    private DeleteBottomDialog                           popMenu;
    private ProgressBar                                  loadingView;
    /**
     * Set by onLoadMore: currentSize is the row count when the request starts and is where the new
     * page gets inserted; olderThan is the last row's message ID, or -1 for no bound. onRefresh
     * resets olderThan to -1.
     */
    private int                                          currentSize            = 0;
    private int                                          olderThan              = -1;
    /**
     * Not reassigned in this class, so -1 goes to every query.
     */
    private int                                          groupId                = -1;
    private String                                       circleBgUrl;                                    //朋友圈背景
    private String                                       username;                                       //用户名
    private String                                       ornamentUrl;                                    //头像挂件地址
    private String                                       avatarUrl;                                      //用户头像
    /**
     * Image file made by checkTargetFile for the picked or captured background. Its path is also
     * stored in AppSessionState so the handlers that run after the picker, camera or crop screen
     * returns can read it.
     */
    private File                                         targetFile;
    /**
     * Read from a boolean resource, default false, and passed to every query.
     */
    private boolean                                      disableShowAllReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_personal_circle_activity);

        // Order matters: initView's isSelf check needs selfId from prepareSomething and personId
        // from handleIntent. setupSwipeLayout uses the intent's name and URLs and creates the
        // adapter, and loadMessageList needs that adapter and the circle manager.
        prepareSomething();
        handleIntent();
        initView();

        loadMessageList();
    }

    private void handleIntent() {
        // A missing extra leaves -999, the same starting value selfId had before prepareSomething
        // ran.
        personId = getIntent().getIntExtra("person_id", -999);
        circleBgUrl = getIntent().getStringExtra(CIRCLE_BG_URL);
        username = getIntent().getStringExtra(USER_NAME);
        avatarUrl = getIntent().getStringExtra(AVATAR_URL);
        ornamentUrl = getIntent().getStringExtra(ORNAMENT_URL);
    }

    private void initView() {
        pageTitle = (TextView) findViewById(R.id.title_name);
        pageTitle.setText(username);
        // The title starts transparent; handleHeaderColor gives it a color only once the toolbar
        // fades in.
        pageTitle.setTextColor(getResources().getColor(R.color.mx_transparent));
        returnButton = (ImageButton) findViewById(R.id.title_left_button);
        returnButton.setOnClickListener(this);
        moreButton = (ImageButton) findViewById(R.id.title_right_save_button);
        // The more button is shown and wired only on one's own feed; otherwise it keeps whatever
        // visibility the layout gives it.
        if (isSelf()) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }

        mToolBar = (MXToolBar) findViewById(R.id.toolbar);
        mToolBar.setClickable(true);
        StatusBarUtil.addHeightAndPaddingStatusBar(this, mToolBar);
        // 双击toolbar刷新
        mToolBar.setOnTouchListener(new DoubleClickListener() {

            @Override
            protected boolean onDoubleClick(View view) {
                forceRefreshWithAnimation();
                return true;
            }
        });
        loadingView = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.swipe_target);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLayout);
        // Must follow the lookups above, because it uses listView, mToolBar, pageTitle and both
        // title buttons.
        setupSwipeLayout();
    }

    private boolean isSelf() {
        return personId == selfId;
    }

    /**
     * On one's own feed, any cached rows are shown first (after the one-time cache clear),
     * filtered, sorted, and the first-load spinner is hidden through onLoading. In every branch
     * the method ends with a forced refresh, so network data replaces the cached copy.
     */
    private void loadMessageList() {
        if (isSelf()) {
            String cacheKey = getCacheKey(personId);
            clearCachedMessages(personId);
            List<MessagePO> cachedMessages = CacheManager.getInstance().getMessages(cacheKey);
            if (cachedMessages != null && cachedMessages.size() != 0) {
                adapter.setMessages(cachedMessages);
                // setMessages must come first: removeUnJoinedGroupMessage only scans this list and
                // removes the matches from the adapter.
                removeUnJoinedGroupMessage(cachedMessages);
                adapter.sortMessages();

                adapter.notifyDataSetChanged();
                onLoading();
                forceRefreshWithAnimation();
            } else {
                forceRefreshWithAnimation();
            }
        } else forceRefreshWithAnimation();
    }

    @NonNull
    private String getCacheKey(int personId) {
        // The key combines person and current group; for example person 42 in group 7 gives
        // "42personal_group7", so each group keeps its own cached list.
        return personId + "personal_group" + mCircleManager.getOrCreateCurrentGroup().getId();
    }

    /**
     * Acts only for personId 0 or below. When the preference stored under the cache key is missing
     * or "false", it empties that cached list once and then stores "true" under the same key, so
     * later calls leave the cache alone.
     */
    private void clearCachedMessages(int personId) {
        if (personId > 0)
            return;

        String cacheKey = getCacheKey(personId);
        MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(this);
        String flag = preferenceEngine.readPreferenceValue(cacheKey);
        if (flag == null || "false".equals(flag)) {
            CacheManager.getInstance().clearMessages(cacheKey);
            preferenceEngine.savePreferenceValue(cacheKey, "true");
        }
    }

    /**
     * Ends both spinners, then picks the state by row count: with rows the empty view hides and
     * load-more is enabled; with zero rows the empty view shows and load-more is disabled.
     */
    private void onLoading() {
        loadingView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        if (adapter.getCount() > 0) {
            mCircleHeaderView.showEmptyView(false);
            swipeLayout.setLoadMoreEnabled(true);
        } else {
            mCircleHeaderView.showEmptyView(true);
            swipeLayout.setLoadMoreEnabled(false);
        }
    }

    /**
     * Reads the signed-in identity's ID, the reply option and the two theme colors that
     * handleHeaderColor applies once the toolbar becomes solid.
     */
    private void prepareSomething() {
        selfId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        disableShowAllReply = ResourceUtils.getBooleanByNameOrDefault(getApplication(), "mx_disable_circle_show_all_reply", false);

        defHeaderColor = ThemeUtils.getThemeGroupColorInteger(this, "group-3");
        defHeaderTextIconColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        service = new VoteService();
        mCircleManager = MXUIEngine.getInstance().getCircleManager();
        statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
    }

    /**
     * Query type sent by both onRefresh and onLoadMore.
     */
    protected MessageQueryType getType() {
        return MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST;
    }

    /**
     * Redraws the list and saves the circle unread mark keyed by the signed-in user's ID.
     */
    @Override
    public void messageDataChange(Object postion) {
        adapter.notifyDataSetChanged();
        AppSessionState.getInstance().markStarted();
        MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(String.valueOf(selfId));
    }

    @Override
    public void messageShare(MessagePO messagePO2) {
        ShareBottomDialog popMenu = new ShareBottomDialog(this);
        popMenu.setShareDataListener(new MessageShareHelper(this, messagePO2));
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageRemoved(final MessagePO message) {
        // Delete flow: the bottom dialog's confirm callback calls deleteMessage with a progress
        // dialog. On success the row leaves the adapter, the unread mark is saved, and the empty
        // view appears if nothing is left.
        popMenu = new DeleteBottomDialog(this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(message.getMessageItemPO().getId(), new ServiceCallback(PersonalCircleUI.this, true, PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_title), PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        adapter.removeMessage(message);
                        adapter.notifyDataSetChanged();
                        AppSessionState.getInstance().markStarted();
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));

                        // Only the empty view is turned on here; onLoading is not called, so
                        // load-more keeps its current setting.
                        if (adapter.getCount() == 0) {
                            mCircleHeaderView.showEmptyView(true);
                        }
                    }
                });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageReplyRemoved(final MessagePO messagePO, final MessagePO replyPO) {
        // Same confirm-then-delete flow as messageRemoved, but it deletes a reply and updates the
        // parent message in place instead of removing a row.
        popMenu = new DeleteBottomDialog(this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(replyPO.getMessageItemPO().getId(), new ServiceCallback(PersonalCircleUI.this, true, PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_title), PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        messagePO.getReplyList().remove(replyPO);
                        WBThreadStatusPO stats = messagePO.getThreadVO().getStats();
                        // Decrements the thread's update count and clamps it at zero: 3 becomes 2,
                        // while 0 would become -1 and is stored as 0.
                        int replyCount = stats.getUpdates() - 1;
                        if (replyCount >= 0) {
                            stats.setUpdates(replyCount);
                        } else {
                            stats.setUpdates(0);
                        }
                        adapter.notifyDataSetChanged();
                        AppSessionState.getInstance().markStarted();
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));
                    }
                });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageMoreOption(MessagePO messagePO) {
        MessageOptionBottomDialog messageOptionBottomDialog = new MessageOptionBottomDialog(this, messagePO, new MessageClickListener(this, false, messagePO, this));
        if (!messageOptionBottomDialog.isShowing()) {
            messageOptionBottomDialog.show();
        }
    }

    @Override
    public void onScrollTo(MessagePO messagePO) {
    }

    /**
     * Builds the header, the adapter, the scroll-driven toolbar coloring and the pull animation of
     * the roll image. The header callbacks open the contact, change the background or start a text
     * post.
     */
    private void setupSwipeLayout() {
        // setup header
        mCircleHeaderView = new CircleHeaderView(this);
        // Starts from the intent's values; refreshUserInfo later overwrites them with the cached
        // identity.
        mCircleHeaderView.updateUserInfo(username, avatarUrl, ornamentUrl, circleBgUrl);
        mCircleHeaderView.setCallback(new CircleHeaderView.OnHeaderActionCallback() {
            @Override
            public void onAvatarClick(View view) {
                KitCommonUtils.openContactDetailDefault(view.getContext(), personId);
            }

            @Override
            public void onBackgroundClick(View view) {
                // Only one's own feed can change its background.
                if (!isSelf()) {
                    return;
                }
                MXDialog.Builder builder = new MXDialog.Builder(PersonalCircleUI.this);
                builder.setTitle(R.string.mx_circle_change_bg);
                builder.setItems(R.array.mx_circle_dialog_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the gallery; any other index takes a photo.
                        switch (which) {
                        case 0:
                            selectImageFromAlbum();
                            break;
                        default:
                            takePicture();
                            break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onPublishClick(View view) {
                CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
                circleManager.startSendText(PersonalCircleUI.this, PersonalCircleUI.this.getResources().getString(R.string.circle_menu_send_text));
            }
        });

        rollView = (ImageView) findViewById(R.id.rollView);
        //计算滚动ImageView的距离
        rollView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rollView.getLayoutParams();
                // A negative top margin equal to its own height parks the roll image just above
                // its frame, and pulling translates it back into view. Example: a 60 px image
                // under a 56 px toolbar gives maxRollTranslationY 116.
                params.topMargin = -rollView.getHeight();
                rollView.setLayoutParams(params);
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();

                // Refresh fires once the pull reaches the toolbar height. The fade distance is
                // that height minus the status bar; for example 80 − 24 = 56.
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                mScrollDistance = mToolBar.getHeight() - statusBarHeight;

            }
        });
        mCircleHeaderView.setupEntrance(isSelf());
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setRefreshEnabled(true);

        // Added as a non-selectable header, so position 0 is the header and onScroll can treat
        // firstVisibleItem 0 as "header image visible".
        listView.addHeaderView(mCircleHeaderView, null, false);
        adapter = new CircleMessageAdapter(this, this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // scrollUp keeps the last direction when the header child is absent. mLastBottom
            // starts at Integer.MIN_VALUE, so the first comparison reads as scrolling down.
            boolean scrollUp     = false;
            private int mLastBottom = Integer.MIN_VALUE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle, load-more starts when the last row is visible and the list can still
                // scroll down. When the header sits exactly at the top, the toolbar goes
                // transparent with white icons and swipe style 1.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { //当滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && view.canScrollVertically(1)) {
                        swipeLayout.setLoadingMore(true);
                    }
                    // update header color when scrollState change
                    if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0) {
                        handleHeaderColor(0, 0xFFFFFFFF, false);
                        swipeLayout.setSwipeStyle(1);
                    } else {
                        swipeLayout.setSwipeStyle(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header has scrolled off, the toolbar takes the full theme colors and
                // swipe style 0.
                boolean isVisibleImage = firstVisibleItem == 0;
                if (!isVisibleImage) {
                    // ImageView不可见
                    handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                    swipeLayout.setSwipeStyle(0);
                    return;
                }
                View view = absListView.getChildAt(0);

                int loc = 0;
                if (view != null) {
                    // imageBottom is the header image's bottom edge within the list: header top
                    // plus image height minus retract height. For example top −100, image 400 and
                    // retract 50 give 250.
                    int imageBottom = view.getTop() + mCircleHeaderView.getImageHeight() - mCircleHeaderView.getRetractHeight();
                    loc = imageBottom;
                    boolean  scrollUpImage = mLastBottom > imageBottom;
                    HttpLogHelper.logDebug(TAG, "image.bottom -> " + imageBottom + ", image.top -> " + view.getTop() + ", distance -> " + mScrollDistance + ", toolbar height -> " + mToolBar.getHeight() + ", scrollUp = " + scrollUpImage);
                    scrollUp = scrollUpImage;
                }
                // Three zones: below the toolbar the bar is transparent with white icons; above
                // the status bar it is solid theme color; in between it fades. loc stays 0 when
                // there is no child, which falls into the solid case.
                if (loc < statusBarHeight || loc > mToolBar.getHeight()) {
                    if (loc > mToolBar.getHeight()) {
                        HttpLogHelper.logDebug(TAG, "below toolbar -> imageBottom: " + loc);
                        handleHeaderColor(0, 0xFFFFFFFF, false);
                    } else if (loc < statusBarHeight || loc == 0) {
                        HttpLogHelper.logDebug(TAG, "above toolbar -> imageBottom: " + loc);
                        handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                    }
                } else {
                    // Going down, the offset is measured from the status bar; going up, from the
                    // toolbar's bottom. Example: toolbar 80, status bar 24, distance 56, loc 52
                    // going down gives offset 28, percent 0.5, alpha 0.5 and alphaInt 127.
                    float offset = loc - statusBarHeight;
                    if (scrollUp) {
                        offset = mToolBar.getHeight() - loc;
                        swipeLayout.setSwipeStyle(0);
                    } else swipeLayout.setSwipeStyle(1);

                    float percent = Math.abs(offset * 1.0f / mScrollDistance);
                    HttpLogHelper.logDebug(TAG, "in the range of toolbar offset = " + offset + ", percent = " + percent);
                    // A percent outside 0 to 1 leaves the toolbar as it was.
                    if (percent >= 0f && percent <= 1.0f) {
                        float alpha = scrollUp ? percent : 1.0f - percent;
                        int red = Color.red(defHeaderColor);
                        int green = Color.green(defHeaderColor);
                        int blue = Color.blue(defHeaderColor);
                        int alphaInt = (int) (alpha * 255) & 0xFF;
                        int newColor = Color.argb(alphaInt, red, green, blue);
                        String hex = Integer.toHexString(newColor);
                        // toHexString drops leading zeros, so a low alpha such as 0x0a yields
                        // seven digits. Padding to eight keeps Color.parseColor, which accepts six
                        // or eight digits, reading it as AARRGGBB.
                        while (hex.length() < 8) {
                            hex = "0" + hex;
                        }
                        if (hex.startsWith("00")) {
                            if (darkStatusBarFlag != 0) {
                                darkStatusBarFlag = 0;
                            }
                        }
                        newColor = Color.parseColor("#" + hex);

                        // Same alpha applied to the text color. Only six- and seven-digit strings
                        // are padded here, and any parse failure falls back to the default text
                        // color.
                        int textColor = Color.argb(alphaInt, Color.red(defHeaderTextIconColor), Color.green(defHeaderTextIconColor), Color.blue(defHeaderTextIconColor));
                        try {
                            hex = Integer.toHexString(textColor);
                            if (hex.length() == 6) {
                                hex = "00" + hex;
                            } else if (hex.length() == 7) {
                                hex = "0" + hex;
                            }
                            textColor = Color.parseColor("#" + hex);
                        } catch (Exception exp) {
                            textColor = defHeaderTextIconColor;
                            HttpLogHelper.log(TAG, "e -> " + exp.getMessage(), exp);

                        }
                        handleHeaderColor(newColor, textColor, true);
                    }
                }
                // Saved so the next callback can compare positions and tell the scroll direction.
                mLastBottom = loc;
            }
        });
        ViewGroup.MarginLayoutParams layoutParams = (SwipeToLoadLayout.LayoutParams) listView.getLayoutParams();
        // Pulls the list up by the header's retract height, the same amount subtracted from
        // imageBottom in onScroll.
        layoutParams.topMargin = -mCircleHeaderView.getRetractHeight();
        listView.setLayoutParams(layoutParams);
        swipeLayout.setUserTrigger(new SwipeTrigger() {
            @Override
            public void onMove(int y, boolean isComplete, boolean automatic) {
                // During a manual drag the rotation in degrees equals the pulled distance, and the
                // list follows the finger.
                if (y >= 0 && !automatic) {//下拉进度的范围
                    lastRotation = y;
                    rollView.setRotation(lastRotation);
                    // Past the maximum, the roll image stops moving and the icons get color 0;
                    // below it, the image follows the finger and the icons stay white.
                    if (y >= maxRollTranslationY) {
                        mToolBar.setIconTextColor(0);
                        rollView.setTranslationY(maxRollTranslationY);
                        lastTranslationY = maxRollTranslationY;
                    } else {
                        mToolBar.setIconTextColor(0xffffffff);
                        rollView.setTranslationY(y);
                        // 记录最后偏移的Y轴偏移量
                        lastTranslationY = y;
                    }
                    listView.setTranslationY(y);
                    lastListViewTranslationY = y;
                }
            }

            @Override
            public void onRelease() {//释放时执行的动画
                // If the pull reached the maximum, the image spins in place over 1.5 s; for
                // example lastRotation 150 runs through 150, 0, −150, −300, −450. Otherwise it
                // slides back up over 0.5 s. The list always returns in 200 ms.
                if (lastTranslationY >= maxRollTranslationY) {
                    float[] keyFrame = {lastRotation, 0, -lastRotation, -lastRotation * 2, -lastRotation * 3};
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "rotation", keyFrame);
                    animator.setDuration(1500).start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "translationY", new float[] {
                            lastTranslationY, 0
                    });
                    animator.setDuration(500).start();
                }
                ObjectAnimator.ofFloat(listView, "translationY", new float[] {
                        lastListViewTranslationY, 0
                }).setDuration(200).start();
            }

            @Override
            public void onReset() {//所有动画还原及恢复属性
                // onReset slides the image back only for a short pull; onComplete always does.
                if (lastTranslationY < maxRollTranslationY) {
                    executeResetAnimation();
                }
            }

            @Override
            public void onComplete() {
                executeResetAnimation();
            }
        });
        // Watermark drawn over the list, scaled by the display density.
        KitCommonUtils.addWaterMark(listView, WindowUtils.getDisplayMetrics(this).density);
        handleHeaderColor(0, 0xFFFFFFFF, false);
    }

    /**
     * With textVisible false the title gets color 0 (transparent), while both buttons still take
     * the given text color.
     */
    private void handleHeaderColor(int toolbarColor, int toolbarTextColor, boolean textVisible) {
        mToolBar.setBackgroundColor(toolbarColor);
        pageTitle.setTextColor(textVisible ? toolbarTextColor : 0);
        returnButton.setColorFilter(toolbarTextColor);
        moreButton.setColorFilter(toolbarTextColor);
    }


    /**
     * Without camera permission it asks, through the parent activity when hosted in one, and
     * returns; onRequestPermissionsResult retries after a grant. With permission it makes a fresh
     * target file and captures into it, and takeSuccess receives the result.
     */
    private void takePicture() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = this.getParent();
            if (activity == null) {
                activity = this;
            }
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.CAMERA
            }, REQUEST_CODE_CAMERA);
            return;
        }
        checkTargetFile();
        // The path is kept in AppSessionState because the handlers run after the camera or gallery
        // screen returns.
        AppSessionState.getInstance().setSubtitle(targetFile.getAbsolutePath());
        getTakePhoto().onPickFromCapture(targetFile);
    }

    /**
     * Opens the gallery for a single image without its editor; the choice returns under
     * REQUEST_CODE_IMAGE_PIC.
     */
    private void selectImageFromAlbum() {
        checkTargetFile();
        AppSessionState.getInstance().setSubtitle(targetFile.getAbsolutePath());
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A gallery result with a "single_path" extra is cropped square from that path into the
        // saved target path. A successful crop result uploads the target file.
        if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == Crop.REQUEST_CROP) {
            String srcPath = AppSessionState.getInstance().getSubtitle();
            String cropPath = null;
            if (intent != null) {
                cropPath = intent.getStringExtra("single_path");
            }
            if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                if (!TextUtils.isEmpty(cropPath)) {
                    Crop.of(Uri.parse("file://" + cropPath), Uri.parse("file://" + srcPath)).asSquare().startForResult(this, Crop.REQUEST_CROP);
                }
            } else if (resultCode == RESULT_OK) {
                uploadBackgroundImage(srcPath);
            }
        } else if (requestCode == 0 || requestCode == 2 || requestCode == 1 || requestCode == 3) {
            Intent broadcastIntent = new Intent("com.welbefen.action.CIRCLE_PART_REFRESH");
            broadcastIntent.putExtra("request_code", requestCode);
            broadcastIntent.putExtra("result_code", resultCode);
            broadcastIntent.putExtra("result_data", intent);
            sendBroadcast(broadcastIntent);

            KitCommonUtils.handleCircleActivityResult(this, adapter.getMessages(), adapter, requestCode, resultCode, intent, mCircleManager.getOrCreateCurrentGroup().getId());
            onLoading();
            cacheMessageList(personId);
        }
    }

    /**
     * Uploads the cropped file as an original image under a progress dialog. On completion the
     * first returned ID is used: an empty one just closes the dialog, otherwise the part after the
     * first ':' goes to updateCircleBackground. Success shows a toast and reloads the header.
     */
    private void uploadBackgroundImage(String srcPath) {

        VoteService voteService = new VoteService();
        List<AttachmentItem> attachmentItems = new ArrayList<AttachmentItem>();
        UploadFile uploadFile = new UploadFile(new File(srcPath));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + srcPath);
        uploadFile.setImageThumbnailUris("file://" + srcPath);
        AttachmentItem attachmentItem = new AttachmentItem(uploadFile);
        attachmentItem.setUploadOriginal(true);
        attachmentItems.add(attachmentItem);
        // Indeterminate and not cancelable, so the user waits until a callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress), true, false);
        progressDialog.show();
        voteService.uploadFiles(this, attachmentItems, new FileUploader.BatchUploadListener() {

            @Override
            public void onProgress(AttachmentItem attachmentItem, int total, String progress) {
            }

            @Override
            public void onComplete(ArrayList<String> successFileIDs, List<AttachmentItem> attachmentItems) {

                String fileIds = successFileIDs.get(0);
                if (TextUtils.isEmpty(fileIds)) {
                    progressDialog.dismiss();
                } else {
                    // Takes the second ':'-separated piece; for example "x:123" sends "123".
                    String fileId = fileIds.split(":")[1];
                    new UserService().updateCircleBackground(fileId, new ServiceCallback(PersonalCircleUI.this) {
                        @Override
                        public void failure(MXError error) {
                            progressDialog.dismiss();
                            super.failure(error);
                        }

                        @Override
                        public void success(Object obj) {
                            progressDialog.dismiss();
                            KitCommonUtils.showToastResId(PersonalCircleUI.this, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                            refreshUserInfo();
                        }
                    });
                }
            }

            @Override
            public void onFail(AttachmentItem attachmentItems, MXError error) {
                progressDialog.dismiss();
            }

        });

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // On one's own feed the header is reloaded from the cached identity each time the screen
        // comes back.
        if (isSelf()) {
            refreshUserInfo();
        }
    }

    /**
     * Reads name, avatar, ornament and background from the cached current identity, not from the
     * intent.
     */
    private void refreshUserInfo() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        UserIdentity identity = userAccount.getCurrentIdentity();
        mCircleHeaderView.updateUserInfo(identity.getName(), identity.getAvatar_url(), identity.getOrnament_url(), identity.getWorkcircle_background_url());
    }


    /**
     * Camera capture result: the first image's original path is cropped square into the target
     * path saved by takePicture.
     */
    @Override
    public void takeSuccess(ImageSelection imageSelection) {
        ArrayList<TImage> images = imageSelection.getImages();
        if (images != null && !images.isEmpty()) {
            String srcPath = images.get(0).getOriginalPath();
            String cropPath = AppSessionState.getInstance().getSubtitle();
            if (!TextUtils.isEmpty(srcPath)) {
                Crop.of(Uri.parse("file://" + srcPath), Uri.parse("file://" + cropPath)).asSquare().start(this);
            }
        }
    }

    private void executeResetAnimation() {
        // The image slides back from its clamped offset, so it never starts beyond
        // maxRollTranslationY. The list animation is skipped while the swipe layout is still
        // animating.
        int translationY = lastTranslationY >= maxRollTranslationY ? maxRollTranslationY : lastTranslationY;

        ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "translationY", new float[] {
                translationY, 0
        });
        animator.setDuration(500).start();
        if (swipeLayout.isAnimating())
            return;
        ObjectAnimator.ofFloat(listView, "translationY", new float[] {
                lastListViewTranslationY, 0
        }).setDuration(200).start();

    }

    /**
     * Does nothing when external storage is not mounted, so the previous targetFile stays.
     * Otherwise it deletes the previous file and creates an empty timestamped .jpg in the kit
     * cache root; a creation failure is only printed.
     */
    public void checkTargetFile() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (targetFile != null) {
            targetFile.delete();
        }

        // 声明需要的文件路径

        String filePath = MXKit.getInstance().getKitConfiguration().getCacheRoot();
        targetFile = new File(filePath, System.currentTimeMillis() + ".jpg");

        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Own feed only. Above 20 rows the first 21 are copied; 35 rows, for example, saves 21. With
     * 20 or fewer, the adapter's list itself is passed.
     */
    private void cacheMessageList(int personId) {
        if (!isSelf())
            return;
        String cacheKey = getCacheKey(personId);

        List<MessagePO> messagePOs;
        messagePOs = adapter.getCount() > 20 ? new ArrayList<>(adapter.getMessages().subList(0, 21)) : adapter.getMessages();
        CacheManager.getInstance().saveMessages(cacheKey, messagePOs);
    }

    /**
     * Jumps to the top, requests the first page, and plays the roll animation without going
     * through the swipe layout.
     */
    private void forceRefreshWithAnimation() {
        listView.setSelection(0);
        onRefresh();
        userTriggerRefreshAnimation();
    }

    /**
     * Holds the image at full pull distance while it spins from 540° to 0 over 1.5 s, then slides
     * it back up in 0.5 s. The toolbar is transparent at both start and end.
     */
    private void userTriggerRefreshAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "rotation", new float[] {
                540, 0
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(rollView, "translationY", new float[] {
                        maxRollTranslationY, 0
                }).setDuration(500).start();
                handleHeaderColor(0, 0xFFFFFFFF, false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                rollView.setTranslationY(maxRollTranslationY);
                handleHeaderColor(0, 0xFFFFFFFF, false);
            }
        });
        animator.setDuration(1500).start();
    }

    @Override
    public void onLoadMore() {
        // Example: with 10 rows whose last message ID is 500, it asks for messages older than 500
        // and inserts the page at index 10. An empty adapter sends −1.
        currentSize = adapter.getCount();
        if (currentSize > 0) {
            olderThan = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
        } else {
            olderThan = -1;
        }

        service.queryMessages(false, getType(), groupId, personId, -1, olderThan, -1, null, null, mDefaultPageSize, disableShowAllReply, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // A failed page only stops the load-more spinner; the rows stay as they were.
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void success(Object obj) {
                ArrayList<MessagePO> messages = (ArrayList<MessagePO>) obj;
                // An empty page turns off load-more and keeps pull-to-refresh on. onLoading later
                // turns load-more back on only when the adapter has rows.
                if (messages == null || messages.isEmpty()) {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    swipeLayout.setRefreshEnabled(true);
                    swipeLayout.setLoadMoreEnabled(false);
                } else {
                    adapter.insertMessages(currentSize, messages);
                    removeUnJoinedGroupMessage(messages);
                    adapter.sortMessages();
                    adapter.notifyDataSetChanged();
                    onLoading();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting olderThan makes this a first-page query; success replaces all adapter rows.
        olderThan = -1;
        service.queryMessages(false, getType(), groupId, personId, -1, olderThan, -1, null, null, mDefaultPageSize, disableShowAllReply, new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                swipeLayout.setRefreshing(false);
                // onLoading hides the first-load spinner and sets the empty view from whatever
                // rows the adapter still holds.
                onLoading();
            }

            @Override
            public void success(Object obj) {
                ArrayList<MessagePO> messages = (ArrayList<MessagePO>) obj;
                adapter.setMessages(messages);
                removeUnJoinedGroupMessage(messages);
                adapter.sortMessages();
                adapter.notifyDataSetChanged();
                onLoading();
            }
        });
    }

    /**
     * Removes from the adapter each message whose group ID, as a string, is missing from the
     * identity's joined groups. The argument list is only scanned, so its messages must already be
     * in the adapter. With no account or identity, nothing is filtered.
     */
    private void removeUnJoinedGroupMessage(List<MessagePO> messages) {
        List<MessagePO> willBeRemoveList = new ArrayList<>();

        UserAccount myAccount = CacheManager.getInstance().getCurrentUser();
        if (myAccount == null || myAccount.getCurrentIdentity() == null)
            return;
        UserIdentity myIdentity = myAccount.getCurrentIdentity();
        List<String> joinedGroups = myIdentity.getJoined_groups();
        for (MessagePO messagePO : messages) {
            if (!joinedGroups.contains(String.valueOf(messagePO.getGroupPO().getId()))) {
                willBeRemoveList.add(messagePO);
            }
        }
        adapter.removeMessages(willBeRemoveList);
    }

    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO, int msgPo, int attPo) {
        // The attachment menu opens at the bottom, raised by the soft-key bar height.
        PopupWindow attachmentWindow = new ChatFileMenuPopup(PersonalCircleUI.this, attachmentPO, msgPo, attPo);
        if (!attachmentWindow.isShowing()) {
            attachmentWindow.showAtLocation(listView, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(PersonalCircleUI.this));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Back closes the screen; the more button opens PersonalDynamicUI with the personal
        // dynamic conversation, refreshed first.
        if (viewId == R.id.title_left_button) {
            finish();
        } else if (viewId == R.id.title_right_save_button) {
            Intent intent = new Intent(this, PersonalDynamicUI.class);
            Conversation conversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(getApplication());
            KitCommonUtils.refreshConversation(this, conversation, null);
            intent.putExtra("conversation_object", conversation);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_CAMERA:
            // An empty result array returns without retrying.
            if (grantResults.length == 0) {
                return;
            }
            // Granted retries the capture. A denial does not ask again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
            break;
        }
    }
}
