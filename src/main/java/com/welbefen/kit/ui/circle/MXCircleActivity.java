/*
 * Shows the work-circle message feed: a ListView backed by CircleMessageAdapter inside a
 * SwipeToLoadLayout, under a profile header, with a toolbar whose colour follows the scroll and a
 * roll image that follows pull gestures. On create it shows the cached first page for the current
 * identity and group, then refreshes it through VoteService.queryMessages. Pull-to-refresh merges
 * newer threads into the list, load-more appends older ones, and each change is written back to
 * the cache on a single-thread pool. The current group and query type live in the shared
 * CircleManager, which also holds this activity between onResume and onPause. Group choices arrive
 * from the pop-up through GroupHandler, and registered broadcasts trigger refreshes, user-info
 * updates or replayed activity results.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import unnamed.LogHelper;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageShareHelper;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.DateUtil;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.crop.Crop;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.common.view.pop.ChatFileMenuPopup;
import com.welbefen.kit.internal.core.KitState;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.GroupService;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ViewCallback;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.DoubleClickListener;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXToolBar;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.refresh.OnLoadMoreListener;
import com.welbefen.refresh.OnRefreshListener;
import com.welbefen.refresh.SwipeToLoadLayout;
import com.welbefen.refresh.trigger.UserTriggerListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.CircleMessageAdapter;
import unnamed.MessageActionListener;
import unnamed.ChatDatabase;
import unnamed.AttachmentItem;
import unnamed.FileUploader;
import unnamed.ToolBarHelper;

/**
 * Every branch on isConversationTopics switches between the circle feed and a compact topic list
 * for one conversation. The topic list has no profile header, no scroll colouring and no roll
 * animation. Here the method returns false, so only the feed path runs unless a subclass overrides
 * it together with getConversationId.
 */
public class MXCircleActivity extends TakePhotoActivity implements OnRefreshListener, MessageActionListener, OnLoadMoreListener {

    private static final String TAG = MXCircleActivity.class.getSimpleName();
    /**
     * Request code for the new-group contact picker; onActivityResult creates the group from the
     * returned name and chosen people.
     */
    public static final int REQUEST_NEW_GROUP_CODE = 10001;
    /**
     * Request code for the group settings screen; a need_reload extra in its result removes the
     * left group locally and sends the feed back to the attention query.
     */
    public static final int REQUEST_CHANGE_GROUP_CODE = 10002;
    /**
     * Handled in the same branch as request codes 0 to 3 and forwarded to
     * KitCommonUtils.handleCircleActivityResult.
     */
    public static final int REQUEST_POST_ERROR = 10003;
    /**
     * Used both when asking for the camera permission and when matching the answer in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_CAMERA = 2003;
    /**
     * Gallery pick of a new circle background; its result starts the square crop.
     */
    private static final int REQUEST_CODE_IMAGE_PIC = 14;

    /**
     * Scroll length in pixels over which the toolbar fades in. It is 200 until the roll view is
     * laid out; after that the feed sets it to the toolbar height minus the status bar height.
     */
    private int mScrollDistance = 200;
    private ListView listView;
    private CircleMessageAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    private VoteService messageService;
    private ImageView rollView;
    private DeleteBottomDialog popMenu;
    private UserAccount currentUserInfo;
    /**
     * Adapter count captured when load-more starts, used later as the index where the older page
     * is inserted.
     */
    private int currentSize = 0;
    /**
     * Id of the last listed message, sent as the older-than bound on load-more; -1 when the list
     * is empty.
     */
    private int older_than = -1;
    /**
     * Network id of the identity this list was built for; onResume compares it with the cached
     * user to detect a network switch.
     */
    private int currentNetId = 0;
    /**
     * The one message that currently carries the new mark; onActivityResult clears its mark before
     * applying a result.
     */
    private MessagePO markNewMessage = null;
    private CircleManager circleManager;
    /**
     * Time of the last configuration change that was handled; another change within one second of
     * it is ignored.
     */
    private long lastTimeClick = 0;
    /**
     * Page size for the first load and for refresh. It is also the bound for cached lists and the
     * size at which a refresh page counts as full.
     */
    private int defaultLimit = 20;
    /**
     * Page size for each load-more request.
     */
    private int loadmoreLimit = 10;
    /**
     * Read from a boolean resource in onCreate, default false, and passed to every message query.
     */
    private boolean disableShowAllReply;

    /**
     * Image shown only when the user may not view the current private group; onLoad and a cached
     * load hide it again.
     */
    private ImageView circle_delete;

    private MessageOptionBottomDialog optionPopMenu;
    private ShareBottomDialog sharePopMenu;

    private CircleHeaderView mCircleHeaderView;

    /**
     * Personal dynamic conversation, loaded on a pool thread by handleLatestMessage and handed to
     * PersonalDynamicUI when the header badge is clicked.
     */
    private Conversation mDynamicConversation;

    /**
     * Read once in onCreate; it is the lower edge of the band in which the toolbar fades.
     */
    private int statusBarHeight;

    /**
     * Taken from CircleManager in feed mode only; handleHeaderColor reports each toolbar colour
     * change to it.
     */
    private CircleManager.OnHeaderColorChangedListener mColorChangedListener;

    /**
     * Handles the five actions registered in onCreate: force refresh, home refresh, user-info
     * refresh, unread dispatch and a replayed activity result.
     */
    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to the first row before refreshing, so the new page is in view.
            if ("com.welbefen.forcerefresh".equals(intent.getAction())) {
                listView.setSelection(0);
                onRefresh();
            } else if ("com.welbefen.refreshhome".equals(intent.getAction())) {
                // Refreshes with the roll animation only when CircleManager holds no pending
                // switch group; a pending group is applied in onResume.
                if (circleManager == null || circleManager.getSwitchGroup() == null) {
                    MXCircleActivity.this.forceRefreshWithAnimation();
                }
            } else if ("com.welbefen.refreshUserInfo".equals(intent.getAction())) {
                // Reloads the cached user, closes an open group pop-up, redraws the header and
                // rebuilds the pop-up for the new user data.
                currentUserInfo = CacheManager.getInstance().getCurrentUser();
                final CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
                if (circlePopCenter != null && circlePopCenter.isShowing()) {
                    circlePopCenter.dismiss();
                }
                handleUserInfo();
                MXCircleActivity.this.initMePop();

                // In the attention feed only the group filter needs to run again over the listed
                // messages.
                if (circleManager.isMyAttentionQuery()) {
                    refreshCurrentMessages();
                } else {
                    UserAccount userAccount = currentUserInfo;
                    UserIdentity currentIdentity = currentUserInfo.getCurrentIdentity();
                    List<String> joinedGroups = currentIdentity.getJoined_groups();
                    GroupPO pbGroup = circleManager.getOrCreateCurrentGroup();
                    // The user is not a member of the current group. A public group keeps its
                    // feed; a private one is emptied, spinners stop, load-more turns off, the
                    // empty view is hidden and the blocked image is shown.
                    if (joinedGroups == null || joinedGroups.isEmpty() || !joinedGroups.contains(String.valueOf(pbGroup.getId()))) {
                        if (pbGroup.isPublic_group()) {
                            refreshCurrentMessages();
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                            swipeLayout.setLoadingMore(false);
                            swipeLayout.setLoadMoreEnabled(false);
                            if (mCircleHeaderView != null) {
                                mCircleHeaderView.showEmptyView(false);
                            }
                            circle_delete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Still a member: refilter the list, then replace the current group with
                        // the copy from the cached group map when one exists.
                        refreshCurrentMessages();

                        GroupPO netGroup = CacheManager.getInstance().getGroupMap().get(String.valueOf(pbGroup.getId()));
                        if (netGroup != null) {
                            circleManager.updateCurrentGroup(netGroup);
                        }
                    }
                }
            } else if ("com.welbefen.kit.dispatch.unread".equals(intent.getAction())) {
                // An unread dispatch only updates the latest-message badge in the header.
                handleLatestMessage();
            } else if ("com.welbefen.action.CIRCLE_PART_REFRESH".equals(intent.getAction())) {
                // Replays an activity result sent by broadcast through onActivityResult, so the
                // same branch handling runs; missing codes default to -1.
                int requestCode = intent.getIntExtra("request_code", -1);
                int resultCode = intent.getIntExtra("result_code", -1);
                Intent resultData = intent.getParcelableExtra("result_data");
                onActivityResult(requestCode, resultCode, resultData);
            }
        }
    };

    /**
     * Set to 0 once the scroll fade has switched the status bar to dark icons, so that switch is
     * made only once; -1 before that.
     */
    private int darkStatusBarFlag = -1;
    private int toolbarResetFlag = -1;

    private MXToolBar mToolBar;
    /**
     * File that the camera and the crop write into; checkTargetFile deletes the previous one and
     * makes a new one for each pick.
     */
    private File targetFile;
    /**
     * Opaque toolbar background from the theme group colours, read in onCreate.
     */
    private int defHeaderColor = -1;
    /**
     * Opaque toolbar text and icon colour from the theme, read in onCreate.
     */
    private int defHeaderTextIconColor = -1;
    /**
     * Last background colour computed by the scroll fade, -1 until the first fade; the pop-up
     * listener restores it when it closes mid-fade.
     */
    private int curHeaderColor = -1;
    /**
     * Last text colour computed by the scroll fade, -1 until the first fade.
     */
    private int curHeaderTextIconColor = -1;
    /**
     * Toolbar height plus roll view height: the drop at which the roll image is fully in view and
     * a release spins it instead of sliding it back.
     */
    private int maxRollTranslationY;
    /**
     * Last roll image drop from onMove, capped at maxRollTranslationY; onRelease and
     * executeResetAnimation start from it.
     */
    private int lastTranslationY;
    /**
     * Last list drop from onMove, not capped; the list slides back from it.
     */
    private int lastListViewTranslationY;
    /**
     * Last pull distance, reused as the roll image angle in degrees.
     */
    private int lastRotation;
    /**
     * True when the background flow began in the gallery, so a cancelled crop reopens the gallery;
     * false for the camera.
     */
    private boolean selectFromAlbum = true;

    /**
     * Adjusts the toolbar when the group pop-up opens or closes, but only while the list shows its
     * first row.
     */
    private final CirclePopCenter.OnStateChangedListener mOnStateChangedListener = new CirclePopCenter.OnStateChangedListener() {
        @Override
        public void onDismiss() {
            // With the header fully at the top the toolbar goes transparent with white icons; with
            // the header partly scrolled the last fade colours come back, or transparent if no
            // fade has run yet.
            if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0) {
                handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
            } else if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() != 0) {
                if (curHeaderColor != -1 && curHeaderTextIconColor != -1) {
                    handleHeaderColor(curHeaderColor, curHeaderTextIconColor);
                } else {
                    handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
                }
            }
        }

        @Override
        public void onOpen() {
            // While the pop-up is open over the first row the toolbar takes the opaque theme
            // colours.
            if (listView.getFirstVisiblePosition() == 0) {
                handleHeaderColor(defHeaderColor, defHeaderTextIconColor);
            }
        }
    };

    /**
     * Paints the toolbar and sets the status bar icons. White text gives light icons (mode false)
     * on this activity and on its parent when hosted inside one; any other text colour gives dark
     * icons (mode true). Topic mode leaves the status bar alone. The CircleManager listener, when
     * set, gets both colours.
     */
    private void handleHeaderColor(int bgColor, int textColor) {
        mToolBar.setBackgroundColor(bgColor);
        if (textColor == Color.WHITE) {
            if (!isConversationTopics()) {
                if (getParent() != null) {
                    MXStatusBarUtils.setStatusBarMode(getParent(), false);
                }
                MXStatusBarUtils.setStatusBarMode(this, false);
            }
        } else {
            if (!isConversationTopics()) {
                if (getParent() != null) {
                    MXStatusBarUtils.setStatusBarMode(getParent(), true);
                }
                MXStatusBarUtils.setStatusBarMode(this, true);
            }
        }
        if (mColorChangedListener != null) {
            mColorChangedListener.onColorChanged(bgColor, textColor);
        }
    }

    private int mFirstMessageId;

    /**
     * Receives group choices from the pop-up: what 0 selects the all-groups group with the
     * attention query, what 1 selects the GroupPO in obj with the group-list query, and other
     * values keep the current group. Each message then closes the pop-up and reloads the list for
     * the current identity, starting from that group's cache key.
     */
    private static class GroupHandler extends Handler {

        /**
         * Soft reference, so the activity can be collected while messages wait; handleMessage
         * drops any message once the reference is cleared.
         */
        final Reference<MXCircleActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            MXCircleActivity mxCircleActivity = activityRef.get();
            if (mxCircleActivity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    mxCircleActivity.circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
                    GroupPO groupPO = mxCircleActivity.circleManager.createAllGroup();
                    mxCircleActivity.circleManager.updateCurrentGroup(groupPO);
                    break;
                case 1:
                    GroupPO group = (GroupPO) msg.obj;
                    mxCircleActivity.circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
                    mxCircleActivity.circleManager.updateCurrentGroup(group);
                    break;
                default:
                    break;
            }
            mxCircleActivity.circleManager.getCirclePopCenter().dismiss();
            mxCircleActivity.initMessageList(mxCircleActivity.currentUserInfo.getCurrentIdentity().getId());
        }

        private GroupHandler(MXCircleActivity activity) {
            activityRef = new SoftReference<>(activity);
        }
    }

    /**
     * Builds the profile header and fills it with the cached user's info. The avatar opens the
     * personal circle with the identity's id, name, background, avatar and ornament; the
     * background asks whether to pick from the album or take a photo; the latest-message badge
     * opens the personal dynamic conversation. The badge lookup starts last, after the callbacks
     * are in place.
     */
    private void initCircleHeaderView() {
        mCircleHeaderView = new CircleHeaderView(this);
        handleUserInfo();
        mCircleHeaderView.setCallback(new CircleHeaderView.OnHeaderActionCallback() {
            @Override
            public void onAvatarClick(View view) {
                UserIdentity currentIdentity = currentUserInfo.getCurrentIdentity();
                // Without a current identity the avatar click does nothing.
                if (currentIdentity == null) {
                    return;
                }
                Intent intent = new Intent(MXCircleActivity.this, PersonalCircleUI.class);
                intent.putExtra("person_id", currentIdentity.getId());
                intent.putExtra("circle_bg_url", currentIdentity.getWorkcircle_background_url());
                intent.putExtra("username", currentIdentity.getName());
                intent.putExtra("avatar_url", currentIdentity.getAvatar_url());
                intent.putExtra("mx_ornament_url", currentIdentity.getOrnament_url());
                startActivity(intent);
            }

            @Override
            public void onBackgroundClick(View view) {
                new MXDialog.Builder(MXCircleActivity.this).setTitle(R.string.mx_circle_change_bg).setItems(R.array.mx_circle_dialog_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the album; every other item takes a photo. selectFromAlbum
                        // records which, for the crop-cancel branch in onActivityResult.
                        if (which == 0) {
                            selectFromAlbum = true;
                            selectImageFromAlbum();
                        } else {
                            selectFromAlbum = false;
                            takePicture();
                        }
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void onLatestMessageClick(View view) {
                Intent intent = new Intent(MXCircleActivity.this, PersonalDynamicUI.class);
                KitCommonUtils.refreshConversation(MXCircleActivity.this, mDynamicConversation, intent);
                intent.putExtra("conversation_object", mDynamicConversation);
                startActivity(intent);
            }
        });
        handleLatestMessage();
    }

    /**
     * Attaches the state listener and a fresh GroupHandler to the pop-up held by CircleManager and
     * has it build its content. It is called again whenever the pop-up object, the network or the
     * user's groups change.
     */
    public void initMePop() {
        CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
        circlePopCenter.setOnStateChangedListener(mOnStateChangedListener);
        circlePopCenter.setswitchPopHandler(new GroupHandler(this));
        circlePopCenter.init();
    }

    /**
     * Looks up the personal dynamic conversation on the global pool. No conversation or zero
     * unread resets the header badge; otherwise the picture of the first article of the most
     * recent stored message and the unread count are shown. Header updates go through
     * runOnUiThread because this work runs off the main thread. Topic mode has no header, so it
     * returns at once.
     */
    private void handleLatestMessage() {
        if (isConversationTopics()) {
            return;
        }
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MXCircleActivity.this.mDynamicConversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(MXCircleActivity.this);

                if (MXCircleActivity.this.mDynamicConversation == null) {
                    resetLastMessage();
                } else {
                    int unreadCount = MXCircleActivity.this.mDynamicConversation.getUnread_messages_count();
                    if (unreadCount > 0) {
                        // Asks the chat database for one recent message; any other result size
                        // leaves the badge unchanged.
                        List<ConversationMessage> listMsgs = ChatDatabase.getInstance(MXCircleActivity.this).listRecentMessages(MXCircleActivity.this.mDynamicConversation.getConversation_id(), MXCircleActivity.this.mDynamicConversation.getCurrent_user_id(), 1, true);
                        if (listMsgs.size() == 1) {
                            ConversationMessage conversatioMessage = listMsgs.get(0);
                            // A message without articles also leaves the badge as it was.
                            if (conversatioMessage != null && conversatioMessage.getArticleList() != null && !conversatioMessage.getArticleList().isEmpty()) {
                                String pic_url = conversatioMessage.getArticleList().get(0).getPic_url();
                                updateLastMessage(pic_url, unreadCount);
                            }
                        }
                    } else {
                        resetLastMessage();
                    }
                }
            }
        });
    }

    /**
     * Posts to the main thread, since callers run on the pool.
     */
    private void resetLastMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCircleHeaderView.resetLatestMessage();
            }
        });
    }

    /**
     * Posts the picture url and count to the header on the main thread.
     */
    private void updateLastMessage(final String avatar, final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCircleHeaderView.updateLatestMessage(avatar, count);
            }
        });
    }

    /**
     * Rebuilds the screen for the cached user's current network: records its network id, switches
     * to the all-groups attention feed, rebuilds the pop-up and badge, and reloads the list.
     * Without a cached user or identity nothing changes.
     */
    protected void netWorkChange(int network_id) {
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (null == currentUserInfo || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
        GroupPO groupPO = circleManager.createAllGroup();
        circleManager.updateCurrentGroup(groupPO);
        initMePop();
        handleLatestMessage();
        initMessageList(currentUserInfo.getCurrentIdentity().getId());
    }

    /**
     * Public entry that sends a result delivered elsewhere through the same onActivityResult
     * handling.
     */
    public void fakeOnActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs onPause, so CircleManager drops this activity and the network listener is removed.
     */
    public void goneOnScreen() {
        onPause();
    }

    /**
     * Runs onResume, which registers with CircleManager again and rechecks network, pending group
     * and refresh marks.
     */
    public void invisibleOnScreen() {
        onResume();
    }

    /**
     * Dispatches on request code: message edits (0 to 3 and REQUEST_POST_ERROR), new group, group
     * settings, and the background pick and crop. Codes that match none of these are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhotoActivity sees the result before the branches below.
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes are all forwarded to KitCommonUtils.handleCircleActivityResult with the current
        // group id. The old new-message mark is cleared first and the updated list is re-cached
        // afterwards.
        if (requestCode == 0 || requestCode == 2 || requestCode == 1 || requestCode == 3 || requestCode == REQUEST_POST_ERROR) {
            if (markNewMessage != null) {
                markNewMessage.setNewsMarkItem(false);
            }
            KitCommonUtils.handleCircleActivityResult(MXCircleActivity.this, adapter.getMessages(), adapter, requestCode, resultCode, data, circleManager.getOrCreateCurrentGroup().getId());
            // onLoad stops the spinners and sets paging and the empty view from the changed list.
            onLoad();
            // The cache write needs the identity id, so without an identity the list change stays
            // uncached.
            if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                return;
            }
            cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
        } else if (requestCode == REQUEST_NEW_GROUP_CODE) {
            // A cancelled picker creates nothing.
            if (resultCode != RESULT_OK) {
                return;
            }
            final CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
            if (circlePopCenter != null && circlePopCenter.isShowing()) {
                circlePopCenter.dismiss();
            }
            // Extras from the contact picker: the group name and a ContactsResult whose people
            // become the comma-separated id string.
            String groupName = data.getStringExtra("group_name");
            ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            List<WBPersonPO> personList = null;
            if (contactsResult != null) {
                personList = contactsResult.getPersonResult();
            }
            GroupService pbGroupService = new GroupService();
            pbGroupService.createGroup(groupName, handleNewGroupUsers(personList), new ViewCallback(MXCircleActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object obj) {
                    // On success the group listener is told with null, and a new pop-up is built
                    // on the custom host activity when CircleManager has one, otherwise on this
                    // activity. It is published to CircleManager and initialised, so the new group
                    // appears in it.
                    circleManager.getOnGroupChangeListener().onGroupChange(null);
                    KitCommonUtils.showToast(MXCircleActivity.this, R.string.mx_message_group_created, Toast.LENGTH_SHORT);
                    Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                    CirclePopCenter circlePopCenter;
                    if (customActivity != null) {
                        circlePopCenter = new CirclePopCenter(customActivity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        circlePopCenter = new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    circleManager.notifyCirclePopCenterChanged(circlePopCenter);
                    initMePop();
                }
            });
        } else if (requestCode == REQUEST_CHANGE_GROUP_CODE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            final CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
            if (circlePopCenter != null && circlePopCenter.isShowing()) {
                circlePopCenter.dismiss();
            }
            // Without need_reload the result only closes the pop-up.
            boolean need_reload = data.getBooleanExtra("need_reload", false);
            if (!need_reload) {
                return;
            }
            int group_id = data.getIntExtra("group_id", -1);
            // -1 means no group id came back, so no group is removed from the local user.
            if (group_id != -1) {
                handleRemoveGroup(group_id);
            }
            initMePop();

            // Called for its side effect: when the current group is no longer viewable it is
            // swapped for the all-groups group with the attention query.
            isCurrentGroupJoined();
            UserAccount userAccount = currentUserInfo;

            // With an identity the feed always returns to the attention query and reloads from its
            // cache key; refreshCurrentMessages then refilters whatever the adapter holds.
            if (null != userAccount && currentUserInfo.getCurrentIdentity() != null) {
                circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
                GroupPO groupPO = circleManager.createAllGroup();
                circleManager.updateCurrentGroup(groupPO);

                initMessageList(currentUserInfo.getCurrentIdentity().getId());
            }
            refreshCurrentMessages();
        } else if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == Crop.REQUEST_CROP) {
            // A cancelled crop that began in the gallery reopens the gallery; any other result
            // that isn't RESULT_OK ends the flow.
            if (resultCode != RESULT_OK && requestCode == Crop.REQUEST_CROP && selectFromAlbum) {
                selectImageFromAlbum();
                return;
            } else if (resultCode != RESULT_OK) return;
            // Path recorded in KitState by selectImageFromAlbum or takePicture; the crop writes to
            // it and the upload reads from it.
            String cameraOutFilePath = KitState.getInstance().getCameraOutputPath();
            String selectPath = null;
            if (data != null) {
                selectPath = data.getStringExtra("single_path");
            }
            // A gallery result becomes a square crop from the chosen file into the output path,
            // requested with Crop.REQUEST_CROP so its result comes back to this branch. A crop
            // result uploads the output file. An empty selected path starts no crop.
            if (requestCode== REQUEST_CODE_IMAGE_PIC) {
                if (!TextUtils.isEmpty(selectPath)) {
                    //crop image
                    Uri source=Uri.parse("file://" + selectPath);
                    Uri destination= Uri.parse("file://" + cameraOutFilePath);
                    Crop.of(source, destination).asSquare().startWithRequestCode(MXCircleActivity.this, Crop.REQUEST_CROP);
                }
            }else{
                //upload to server
                uploadBackgroundImage(cameraOutFilePath);
            }
        }
    }

    /**
     * Uploads one image attachment through VoteService behind an indeterminate progress dialog. On
     * completion the first uploaded id is split on colons and its second part goes to
     * UserService.updateCircleBackground: for an id of the form x:y, y is sent. Success shows a
     * toast and redraws the header. An empty id, an upload failure and a background update failure
     * each close the dialog.
     */
    private void uploadBackgroundImage(String cameraOutFileUri) {
        final VoteService uploadService = new VoteService();

        final List<AttachmentItem> addList = new ArrayList<>();
        UploadFile uploadFile = new UploadFile(new File(cameraOutFileUri));
        uploadFile.setFileType(FileType.IMAGE);
        // Image and thumbnail both point at the cropped file as a file URI.
        uploadFile.setImageUris("file://" + cameraOutFileUri);
        uploadFile.setImageThumbnailUris("file://" + cameraOutFileUri);
        AttachmentItem transportItem = new AttachmentItem(uploadFile);
        transportItem.setImageUpload(true);
        addList.add(transportItem);

        // The dialog cannot be cancelled by the user, so only the callbacks below close it.
        final ProgressDialog progressDialog = ProgressDialog.show(MXCircleActivity.this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress), true, false);
        progressDialog.show();
        uploadService.uploadFiles(MXCircleActivity.this, addList, new FileUploader.BatchUploadListener() {
            @Override
            public void onProgress(AttachmentItem fileTransportItem, int progress, String fileUrl) {
            }

            @Override
            public void onComplete(ArrayList<String> uploadedFiles, List<AttachmentItem> responseList) {
                String object_id = uploadedFiles.get(0);
                if (TextUtils.isEmpty(object_id)) {
                    progressDialog.dismiss();
                    return;
                }
                String[] parts = object_id.split(":");
                UserService pbUserService = new UserService();
                pbUserService.updateCircleBackground(parts[1], new ViewCallback(MXCircleActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        progressDialog.dismiss();
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        progressDialog.dismiss();
                        KitCommonUtils.showToast(MXCircleActivity.this, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                        handleUserInfo();
                    }
                });
            }

            @Override
            public void onFail(AttachmentItem fileTransportItem, MXError error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Removes a group from the current identity's joined groups, display groups and every display
     * category, then stores the identity in the user's identity map under its network id and saves
     * the user to the cache. Group ids are compared as strings.
     */
    private void handleRemoveGroup(int groupId) {
        UserIdentity currentIdentity = currentUserInfo.getCurrentIdentity();

        List<UserGroupCategory> categoryList = currentIdentity.getDisplayGroupCategories();
        List<String> joinedGroups = currentIdentity.getJoined_groups();
        joinedGroups.remove(String.valueOf(groupId));

        // Display groups are read without a null check; the caller runs this only after a
        // successful group settings result.
        currentIdentity.getDisplayGroups().remove(String.valueOf(groupId));

        if (categoryList != null && !categoryList.isEmpty()) {
            Iterator<UserGroupCategory> iterator = categoryList.iterator();
            while (iterator.hasNext()) {
                UserGroupCategory pbUserGroupCategory = iterator.next();
                pbUserGroupCategory.getGroups().remove(String.valueOf(groupId));
            }
            currentIdentity.setDisplayGroupCategories(categoryList);
        }

        // Putting the edited identity back under its network id key makes the saved user carry the
        // change.
        currentUserInfo.getIdentityMap().put(String.valueOf(currentIdentity.getNetwork_id()), currentIdentity);
        CacheManager.getInstance().saveUser(currentUserInfo);
    }

    /**
     * Saves the adapter's messages under the current cache key on the global single-thread pool,
     * so writes run one at a time in call order. Above defaultLimit only the first defaultLimit +
     * 1 entries are copied: with a limit of 20 and 35 messages, 21 are saved. At or below the
     * limit the list returned by getMessages is passed as it is.
     */
    private void cacheMessageList(final int identityId) {
        final String cacheKey = getCacheKey(identityId);
        final List<MessagePO> messageList;
        if (adapter.getCount() > defaultLimit) {
            messageList = new ArrayList<>(adapter.getMessages().subList(0, defaultLimit + 1));
        } else {
            messageList = adapter.getMessages();
        }
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                CacheManager.getInstance().saveMessages(cacheKey, messageList);
            }
        });
    }

    /**
     * Cache key for messages: the identity id, then topic and the conversation id in topic mode,
     * otherwise group and the current group id. Identity 7 viewing group 12 gives 7group12.
     */
    @NonNull
    private String getCacheKey(int identityId) {
        if (isConversationTopics()) {
            return identityId + "topic" + getConversationId();
        } else {
            return identityId + "group" + circleManager.getOrCreateCurrentGroup().getId();
        }
    }

    /**
     * Clears the cached messages for the key only once. A preference stored under the same key is
     * set to true after clearing; a missing or false value triggers the clear, and later calls
     * skip it.
     */
    private void clearCachedMessages(int identityId) {
        String cacheKey = getCacheKey(identityId);
        MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(MXCircleActivity.this);
        String cached = preferenceEngine.readPreferenceValue(cacheKey);
        if (cached == null || "false".equals(cached)) {
            CacheManager.getInstance().clearMessages(cacheKey);
            preferenceEngine.savePreferenceValue(cacheKey, "true");
        }
    }

    /**
     * With cached messages the list shows them at once, hides the blocked image and empty view,
     * and runs onRefresh to fetch changes. Without a cache it clears the list and, when online,
     * fetches the newest defaultLimit messages; offline it just shows the empty state. Load-more
     * stays off until onLoad sees items.
     */
    private void initMessageList(final int identityId) {
        String cacheKey = getCacheKey(identityId);
        final List<MessagePO> cacheList = CacheManager.getInstance().getMessages(cacheKey);
        swipeLayout.setLoadMoreEnabled(false);
        if (cacheList != null && cacheList.size() > 0) {
            circle_delete.setVisibility(View.GONE);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(false);
            }

            adapter.setMessages(cacheList);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            // onRefresh merges server changes into the cached page shown above.
            onRefresh();
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            final Context context = this;
            if (!KitCommonUtils.isNetworkConnected(context)) {
                onLoad();
            } else {
                final int groupId = isConversationTopics() ? getConversationId() : circleManager.getOrCreateCurrentGroup().getId();
                // All four -1 ids and both null strings leave the query unbounded, so the server
                // returns the newest page.
                messageService.queryMessages(isConversationTopics(), circleManager.getMessageQueryType(), groupId, -1, -1, -1, -1, null, null, defaultLimit, disableShowAllReply, new ViewCallback(this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void success(Object results) {
                        swipeLayout.setRefreshing(false);
                        // A result that arrives after an identity switch is discarded, so it can't
                        // land in the other identity's list or cache.
                        if (currentUserInfo.getCurrentIdentity().getId() != identityId) {
                            return;
                        }
                        markNewMessage = null;
                        ArrayList<MessagePO> newMessages = (ArrayList<MessagePO>) results;
                        adapter.setMessages(newMessages);
                        List<String> myJoinGroups = currentUserInfo.getCurrentIdentity().getJoined_groups();
                        ArrayList<MessagePO> notFollowGroupMesgs = new ArrayList<>();
                        for (MessagePO message : adapter.getMessages()) {
                            // Messages without a group are kept and keep their mark.
                            if (message.getGroupPO() == null) {
                                continue;
                            }
                            // Joined or public groups stay and lose their new mark; messages from
                            // any other group are collected for removal outside topic mode.
                            if (myJoinGroups.contains(String.valueOf(message.getGroupPO().getId())) || message.getGroupPO().isPublic_group()) {
                                message.setNewsMarkItem(false);
                            } else {
                                notFollowGroupMesgs.add(message);
                            }
                        }
                        if (!isConversationTopics()) {
                            adapter.removeMessages(notFollowGroupMesgs);
                        }
                        adapter.rebuildItems();

                        // The page is cached before the redraw is posted.
                        cacheMessageList(identityId);
                        // View updates are posted with runOnUiThread; the adapter data was changed
                        // in the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                listView.setSelection(0);
                                onLoad();
                            }
                        });
                        // Clears the stored circle unread mark once fresh data is in.
                        clearUnreadMessageCount();
                    }
                });
            }
        }
    }

    /**
     * Puts the CircleManager header view into the toolbar, or in topic mode a title bar whose left
     * button finishes the activity. A double tap on the toolbar forces a refresh. After layout the
     * toolbar height sets the refresh trigger offset and the roll limit, and in topic mode pushes
     * the swipe layout below the toolbar. The feed starts with a transparent toolbar and white
     * icons.
     */
    protected void initHeaderView() {
        View headerView = null;
        if (!isConversationTopics()) {
            headerView = circleManager.getHeaderView();
        } else {
            headerView = View.inflate(this, R.layout.mx_system_title, null);
            TextView title = (TextView) headerView.findViewById(R.id.title_name);
            headerView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title.setText(getString(R.string.mx_conversation_chat_topic_title));
        }
        if (headerView != null) {
            mToolBar.removeAllViews();
            ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view can have only one parent, so any earlier parent gives it up before it is
            // added to the toolbar.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            if (!isConversationTopics()) {
                // The feed header stays transparent so handleHeaderColor can colour the toolbar
                // behind it.
                headerView.setBackgroundColor(Color.TRANSPARENT);
            }
            mToolBar.addView(headerView, headerParams);
            ToolBarHelper.applyTheme(this, mToolBar);
        }

        mToolBar.setOnTouchListener(new DoubleClickListener() {
            @Override
            protected boolean onDoubleClick(View v) {
                MXCircleActivity.this.forceRefreshWithAnimation();
                return true;
            }
        });

        // Posted so that heights are read after layout; before it they are 0.
        mToolBar.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                if (isConversationTopics()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
                    layoutParams.topMargin = mToolBar.getHeight();
                    swipeLayout.setLayoutParams(layoutParams);
                }
            }
        });
        if (!isConversationTopics()) {
            handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
        }
    }

    /**
     * Scrolls to the top, turns load-more off, refreshes and plays the roll spin. Topic mode has
     * no roll image, so nothing happens.
     */
    private void forceRefreshWithAnimation() {
        if (isConversationTopics()) {
            return;
        }
        listView.setSelection(0);
        swipeLayout.setLoadMoreEnabled(false);
        onRefresh();
        userTriggerRefreshAnimation();
    }

    /**
     * Sets the toolbar transparent with white icons, then spins the roll image from 540 to 0
     * degrees over one second while it sits at maxRollTranslationY, and finally slides it back up
     * to 0 over half a second.
     */
    private void userTriggerRefreshAnimation() {
        handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "rotation", 540f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rollView.setTranslationY(maxRollTranslationY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(rollView, "translationY", maxRollTranslationY, 0f).setDuration(500L).start();
            }
        });
        animator.setDuration(1000L).start();
    }

    /**
     * Setup order matters: CircleManager and the cached user are read before the layout, the
     * current group is chosen before any cache key is built, views and the adapter exist before
     * initMessageList, and the receiver is registered near the end. A pending switch group is
     * consumed here; otherwise the attention feed keeps the group CircleManager already holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Config flag from resources, default false.
        disableShowAllReply = ResourceUtils.getBoolean(this, "mx_disable_circle_show_all_reply", false);

        // group-3 gives the opaque toolbar background and group-1 its text colour.
        defHeaderColor = ThemeUtils.getThemeGroupColorInteger(this, "group-3");
        defHeaderTextIconColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);

        circleManager = MXUIEngine.getInstance().getCircleManager();

        if (circleManager != null) {
            circleManager.setCircleActivity(MXCircleActivity.this);
            if (!isConversationTopics()) {
                mColorChangedListener = circleManager.getColorChangedListener();
            }
        }
        currentUserInfo = CacheManager.getInstance().getCurrentUser();

        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_tab_new_circle);
        if (!isConversationTopics()) {
            if (getParent() != null) {
                MXStatusBarUtils.setStatusBarMode(getParent(), false);
            }
            MXStatusBarUtils.setStatusBarMode(this, false);
        }

        // A group chosen elsewhere is taken once and cleared, so later resumes don't apply it
        // again.
        GroupPO pbGroupPO = circleManager.getSwitchGroup();

        if (pbGroupPO != null) {
            circleManager.setSwitchGroup(null);
            circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
            circleManager.updateCurrentGroup(pbGroupPO);
        } else {
            circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
            circleManager.updateCurrentGroup(circleManager.getOrCreateCurrentGroup());
        }

        circle_delete = (ImageView) findViewById(R.id.circle_delete);

        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();

        // The search action opens CircleSearchActivity.
        circleManager.setSearchClickListener(new CircleManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent searchIntent = new Intent(MXCircleActivity.this, CircleSearchActivity.class);
                MXCircleActivity.this.startActivity(searchIntent);
            }
        });

        messageService = new VoteService();
        CirclePopCenter popWindow = null;
        // The pop-up is built on the custom host activity when CircleManager has one, otherwise on
        // this activity, and stored in CircleManager for later calls.
        Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
        if (customActivity != null) {
            popWindow = new CirclePopCenter(customActivity, LayoutInflater.from(this).inflate(R.layout.mx_pop_work_circle, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            popWindow = new CirclePopCenter(this, LayoutInflater.from(this).inflate(R.layout.mx_pop_work_circle, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        popWindow.setOnStateChangedListener(mOnStateChangedListener);
        circleManager.setCirclePopCenter(popWindow);
        mToolBar = (MXToolBar) findViewById(R.id.view_header);
        mToolBar.setClickable(true);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLayout);
        rollView = (ImageView) findViewById(R.id.rollView);
        // Runs after layout: a negative top margin equal to its height hides the roll image above
        // its parent, and the roll limit, refresh trigger offset and, for the feed, the fade
        // distance are set. With a 168 px toolbar and a 72 px status bar the fade distance is 96
        // px.
        rollView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rollView.getLayoutParams();
                layoutParams.topMargin = -rollView.getHeight();
                rollView.setLayoutParams(layoutParams);
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                if (!isConversationTopics()) {
                    mScrollDistance = mToolBar.getHeight() - statusBarHeight;
                }
            }
        });

        listView = (ListView) findViewById(R.id.swipe_target);

        if( !isConversationTopics()) {
            initCircleHeaderView();

            // The header row is not selectable; a negative top margin of its retract height pulls
            // the list up under the toolbar.
            listView.addHeaderView(mCircleHeaderView, null, false);
            SwipeToLoadLayout.LayoutParams layoutParams = (SwipeToLoadLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.topMargin = -mCircleHeaderView.getRetractHeight();
            listView.setLayoutParams(layoutParams);
        }else{
            // Topic mode uses swipe style 0 and a classic refresh header instead of the profile
            // header.
            swipeLayout.setSwipeStyle(0);
            View header = getLayoutInflater().inflate(R.layout.mx_classic_header_layout, swipeLayout, false);
            swipeLayout.setRefreshHeaderView(header);
        }
        // The activity serves both as context and as MessageActionListener for the adapter's row
        // actions.
        adapter = new CircleMessageAdapter(this, this);
        adapter.setCompact(isConversationTopics());
        swipeLayout.setRefreshing(false);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Offset seen on the previous scroll event, used to tell direction; starting at the
            // smallest int makes the first event count as moving down.
            int lastOffset = Integer.MIN_VALUE;
            boolean scrollingUp = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last item while the list can still scroll down,
                // load-more starts.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ((view.getLastVisiblePosition() == view.getCount() - 1) && view.canScrollVertically(1)) {
                        swipeLayout.setLoadingMore(true);
                    }

                    // At rest with the header fully shown the toolbar goes transparent and swipe
                    // style 1 is used; below the first row style 0 is used.
                    if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0 && !isConversationTopics()) {
                        handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
                        swipeLayout.setSwipeStyle(1);
                    } else if (view.getFirstVisiblePosition() != 0 && !isConversationTopics()) {
                        swipeLayout.setSwipeStyle(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Past the first row the feed toolbar is opaque with style 0; topic mode ignores
                // scrolling.
                if (isConversationTopics() || firstVisibleItem != 0) {
                    if (firstVisibleItem != 0 && !isConversationTopics()) {
                        handleHeaderColor(defHeaderColor, defHeaderTextIconColor);
                        swipeLayout.setSwipeStyle(0);
                    }
                } else {
                    View v = view.getChildAt(0);
                    int offset = 0;
                    if (v != null) {
                        // Offset is the first row's top plus the header image height minus the
                        // retract height, so it shrinks as the user scrolls up; a smaller value
                        // than last time means scrolling up.
                        offset = v.getTop() + mCircleHeaderView.getImageHeight() - mCircleHeaderView.getRetractHeight();
                        if (lastOffset > offset) {
                            scrollingUp = true;
                        } else {
                            scrollingUp = false;
                        }
                    }
                    // Inside the band from status bar height to toolbar height the toolbar alpha
                    // is interpolated; above it the toolbar is transparent and below it opaque.
                    if (offset >= statusBarHeight && offset <= mToolBar.getHeight()) {
                        float offsetF;
                        if (scrollingUp) {
                            // Example with fade distance 96 and status bar 72: an offset of 168
                            // gives offsetF 96 + 72 + 48 - 168 = 48 scrolling up, and 168 - 72 -
                            // 48 = 48 scrolling down; both give ratio 0.5.
                            offsetF = mScrollDistance + statusBarHeight + (mScrollDistance * 1.0f / 2) - offset;
                            swipeLayout.setSwipeStyle(0);
                        } else {
                            offsetF = offset - statusBarHeight - (mScrollDistance * 1.0f / 2);
                            swipeLayout.setSwipeStyle(1);
                        }
                        float ratio = Math.abs(offsetF * 1.0f / mScrollDistance);
                        // Ratios above 1 leave the toolbar as it was. Scrolling down uses 1 -
                        // ratio, so the 0.5 example stays 0.5 and gives alpha 127.
                        if (ratio >= 0 && ratio <= 1) {
                            if (!scrollingUp) {
                                ratio = 1 - ratio;
                            }
                            int red = Color.red(defHeaderColor);
                            int green = Color.green(defHeaderColor);
                            int blue = Color.blue(defHeaderColor);
                            // Alpha runs from 0 to 255; the mask keeps it to one byte.
                            int alpha = ((int) (ratio * 255)) & 0xFF;
                            int c = Color.argb(alpha, red, green, blue);
                            // Integer.toHexString drops leading zeros, so a small alpha gives 6 or
                            // 7 digits; padding to 8 lets Color.parseColor read it as #AARRGGBB.
                            String colorHex = Integer.toHexString(c);
                            if (colorHex.length() == 6) {
                                colorHex = "00" + colorHex;
                            } else if (colorHex.length() == 7) {
                                colorHex = "0" + colorHex;
                            }
                            // A 6-digit hex means zero alpha and is padded to start with 00. The
                            // first time that happens the status bar switches to dark icons, and
                            // darkStatusBarFlag stops it repeating.
                            if (colorHex.startsWith("00") && darkStatusBarFlag != 0) {
                                MXStatusBarUtils.setStatusBarMode(MXCircleActivity.this, true);
                                darkStatusBarFlag = 0;
                            }
                            c = Color.parseColor("#" + colorHex);
                            curHeaderColor = c;
                            c = Color.argb(alpha, Color.red(defHeaderTextIconColor), Color.green(defHeaderTextIconColor), Color.blue(defHeaderTextIconColor));
                            int tmpC = c;
                            // The text colour gets the same alpha. If its padded string can't be
                            // parsed, the opaque theme text colour is used and the error is
                            // logged.
                            try {
                                String tiColorHex = Integer.toHexString(c);
                                if (tiColorHex.length() == 6) {
                                    tiColorHex = "00" + tiColorHex;
                                } else if (tiColorHex.length() == 7) {
                                    tiColorHex = "0" + tiColorHex;
                                }
                                tmpC = Color.parseColor("#" + tiColorHex);
                                c = tmpC;
                            } catch (Exception e) {
                                c = defHeaderTextIconColor;
                                LogHelper.logErrorWithThrowable(TAG, "e -> " + e.getMessage(), e);
                            }
                            curHeaderTextIconColor = c;
                            handleHeaderColor(curHeaderColor, c);
                        }
                    } else if (offset > mToolBar.getHeight()) {
                        handleHeaderColor(Color.TRANSPARENT, Color.WHITE);
                    } else if (offset < statusBarHeight || offset == 0) {
                        handleHeaderColor(defHeaderColor, defHeaderTextIconColor);
                    }
                    // Saved only while the first row is visible, so direction is judged within the
                    // header band.
                    lastOffset = offset;
                }
            }
        });

        // Follows the pull gesture. onMove moves the list with the finger and moves the roll image
        // too, rotating it by the pull distance in degrees; onRelease spins or slides the image
        // back; onReset and onComplete return the image and list to 0.
        swipeLayout.setUserTrigger(new UserTriggerListener() {
            @Override
            public void onMove(int translationY, boolean top, boolean isComplete) {
                if (translationY >= 0 && !isConversationTopics() && !isComplete) {
                    lastRotation = translationY;
                    rollView.setRotation(lastRotation);
                    // Past the limit the roll image stops at maxRollTranslationY and becomes
                    // visible; shorter pulls keep it hidden. A 300 px pull with a 240 px limit
                    // leaves it at 240 px turned 300 degrees.
                    if (translationY >= maxRollTranslationY) {
                        rollView.setTranslationY(maxRollTranslationY);
                        lastTranslationY = maxRollTranslationY;
                        rollView.setVisibility(View.VISIBLE);
                    } else {
                        rollView.setTranslationY(translationY);
                        lastTranslationY = translationY;
                        rollView.setVisibility(View.GONE);
                    }
                    lastListViewTranslationY = translationY;

                    listView.setTranslationY(translationY);
                }
            }

            @Override
            public void onRelease() {
                rollView.setVisibility(View.VISIBLE);
                if (lastTranslationY >= maxRollTranslationY) {
                    // A full pull spins from the last angle through 0 to minus three times it over
                    // four seconds; for 300 that is 300, 0, -300, -600, -900.
                    float[] values = {lastRotation, 0f, -lastRotation, -lastRotation * 2, -lastRotation * 3};
                    ObjectAnimator.ofFloat(rollView, "rotation", values).setDuration(4000L).start();
                } else {
                    ObjectAnimator.ofFloat(rollView, "translationY", lastTranslationY, 0f).setDuration(500L).start();
                }
                // The list always slides back to 0 over 200 ms.
                ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0f).setDuration(200L).start();
            }

            @Override
            public void onReset() {
                // After a full pull the spin from onRelease keeps running, so onReset only
                // animates shorter pulls.
                if (lastTranslationY < maxRollTranslationY) {
                    executeResetAnimation();
                }
            }

            @Override
            public void onComplete() {
                executeResetAnimation();
            }
        });
        // Adds the watermark to the list using the screen density.
        KitCommonUtils.addWaterMark(listView, WindowUtils.getDisplayMetrics(this).density);
        // Clears the old cache for this key once, loads the list, and in the feed plays the roll
        // spin as if the user had pulled.
        if (currentUserInfo != null) {
            int identityId = currentUserInfo.getCurrentIdentity().getId();
            clearCachedMessages(identityId);
            initMessageList(identityId);
            if (!isConversationTopics()) {
                userTriggerRefreshAnimation();
            }
        }
        // The pop-up needs CircleManager's current group, set above, before it is built.
        initMePop();
        IntentFilter infilter = new IntentFilter();
        infilter.addAction("com.welbefen.refreshhome");
        infilter.addAction("com.welbefen.refreshUserInfo");
        infilter.addAction("com.welbefen.forcerefresh");
        infilter.addAction("com.welbefen.kit.dispatch.unread");
        infilter.addAction("com.welbefen.action.CIRCLE_PART_REFRESH");
        // Only senders holding the kit's app signature permission can deliver these actions.
        registerReceiver(refreshBroadcastReceiver, infilter, MXKit.getInstance().getAppSignaturePermission(), null);
        // The list has just loaded, so the refresh-needed mark is cleared; onResume refreshes
        // again only if it is set later.
        KitState.getInstance().resetCircleRefreshMark();
        initHeaderView();
    }

    /**
     * Slides the roll image from its last drop, capped at the limit, back to 0 over 500 ms; it
     * stays visible only for a full pull. The list slides back only while the layout isn't running
     * its refresh animation.
     */
    private void executeResetAnimation() {
        int translationY = lastTranslationY;
        if (lastTranslationY >= maxRollTranslationY) {
            translationY = maxRollTranslationY;
            rollView.setVisibility(View.VISIBLE);
        } else {
            rollView.setVisibility(View.GONE);
        }
        ObjectAnimator.ofFloat(rollView, "translationY", translationY, 0f).setDuration(500).start();
        if (!swipeLayout.isRefreshAnimating()) {
            ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0f).setDuration(200L).start();
        }
    }

    /**
     * Mode switch read throughout the class; false here, so the feed path runs.
     */
    public boolean isConversationTopics() {
        return false;
    }

    /**
     * Conversation id for topic queries and cache keys; -1 here.
     */
    public int getConversationId() {
        return -1;
    }

    /**
     * When storage write permission is missing, asks for it through the parent activity with
     * request code 2001; a standalone activity does not ask here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(MXCircleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (getParent()!=null){
                getParent().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2001);
            }
        }
    }

    /**
     * Stores the new intent so later getIntent calls return it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Turns the chosen people into a comma-separated id string, or null when none were chosen.
     * With exactly two people the current user is removed from the list if present, leaving only
     * the other person. Ids 3 and 9 give 3,9.
     */
    private String handleNewGroupUsers(List<WBPersonPO> personResult) {
        if (personResult == null || personResult.isEmpty()) {
            return null;
        }
        if (personResult.size() == 2) {
            if (personResult.get(0).getId() == currentUserInfo.getCurrentIdentity().getId()) {
                personResult.remove(0);
            } else if (personResult.get(1).getId() == currentUserInfo.getCurrentIdentity().getId()) {
                personResult.remove(1);
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (WBPersonPO personInfoPO : personResult) {
            buffer.append(personInfoPO.getId());
            buffer.append(",");
        }
        String userIds = buffer.toString();
        // Every id is followed by a comma, so for a non-empty list the last character is always
        // cut.
        if (userIds.indexOf(",") != -1) {
            userIds = userIds.substring(0, userIds.length() - 1);
        }
        return userIds;
    }

    /**
     * Fetches loadmoreLimit older messages, bounded by the id of the last listed message, and
     * inserts them after the current items. An empty page turns load-more off until onLoad sees
     * items again; offline only resets the spinners.
     */
    @Override
    public void onLoadMore() {
        final Context context = this;
        if (!KitCommonUtils.isNetworkConnected(context)) {
            onLoad();
        } else {
            final int identityId = currentUserInfo.getCurrentIdentity().getId();
            currentSize = adapter.getCount();
            if (currentSize > 0) {
                // Example: with 25 messages the message id of item 24 becomes older_than.
                older_than = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
            } else {
                older_than = -1;
            }

            int groupId = isConversationTopics() ? getConversationId() : circleManager.getOrCreateCurrentGroup().getId();
            messageService.queryMessages(isConversationTopics(), circleManager.getMessageQueryType(), groupId, -1, -1, older_than, -1, null, null, loadmoreLimit, disableShowAllReply, new ViewCallback(MXCircleActivity.this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    swipeLayout.setLoadingMore(false);
                }

                @Override
                public void success(Object obj) {
                    if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                        return;
                    }
                    // Pages that return after an identity switch are dropped.
                    if (currentUserInfo.getCurrentIdentity().getId() != identityId) {
                        return;
                    }
                    ArrayList<MessagePO> data = (ArrayList<MessagePO>) obj;
                    if (data != null && !data.isEmpty()) {
                        // currentSize was captured before the request, so the page goes at that
                        // index even if the list changed meanwhile.
                        adapter.insertMessages(currentSize, data);
                        adapter.rebuildItems();
                        cacheMessageList(identityId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                onLoad();
                            }
                        });
                    } else {
                        swipeLayout.setLoadingMore(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setLoadMoreEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Registers with CircleManager, sets a network-switch listener and reports the current group
     * to the group listener. It then checks, in order, a network change, a pending switch group,
     * and whether a refresh is due. A pending group that is already current returns early and
     * stays pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (circleManager != null) {
            circleManager.setCircleActivity(MXCircleActivity.this);
            circleManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int network_id) {
                    netWorkChange(network_id);
                }
            });
            if (circleManager.getOnGroupChangeListener() != null) {
                circleManager.getOnGroupChangeListener().onGroupChange(circleManager.convertMXCircleGroup(circleManager.getOrCreateCurrentGroup()));
            }
        }

        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (null == currentUserInfo || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        // A changed network rebuilds the list unless the single-circle resource flag is set.
        if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id() && !ResourceUtils.getBoolean(this, "mx_show_single_circle", false)) {
            netWorkChange(currentNetId);
        }
        GroupPO pbGroupPO = circleManager.getSwitchGroup();
        if (pbGroupPO != null) {
            GroupPO tempPbGroupPO = circleManager.getOrCreateCurrentGroup();
            if (tempPbGroupPO != null && pbGroupPO.getId() == tempPbGroupPO.getId()) {
                return;
            }

            circleManager.setSwitchGroup(null);
            circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
            circleManager.updateCurrentGroup(pbGroupPO);
            // A new pending group switches to the group-list query and reloads from that group's
            // cache key.
            initMessageList(currentUserInfo.getCurrentIdentity().getId());
        } else {
            boolean checkUnreadMark = MXPreferenceEngine.getInstance(MXCircleActivity.this).checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
            boolean result = KitState.getInstance().isCircleRefreshNeeded();
            // A refresh with animation is forced when the stored unread mark is set, KitState asks
            // for one, or the current group is no longer viewable, in which case the check has
            // already switched to the attention feed.
            if (checkUnreadMark || result || !isCurrentGroupJoined()) {
                forceRefreshWithAnimation();
                KitState.getInstance().resetCircleRefreshMark();
            } else {
                circleManager.isMyAttentionQuery();
            }
        }
    }

    /**
     * Returns whether messages of the current group may be shown; otherwise switches back to the attention group.
     *
     * @return result
     */
    private boolean isCurrentGroupJoined() {
        // The attention feed and public groups count as viewable without a membership check; group
        // ids are compared as strings.
        List<String> myJoinGroups = currentUserInfo.getCurrentIdentity().getJoined_groups();
        if (circleManager.isMyAttentionQuery()) {
            return true;
        }

        GroupPO group = circleManager.getOrCreateCurrentGroup();
        if (group.isPublic_group()) {
            return true;
        }
        if (myJoinGroups != null && !myJoinGroups.isEmpty() && myJoinGroups.contains(String.valueOf(group.getId()))) {
            return true;
        } else {
            circleManager.setMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
            GroupPO groupPO = circleManager.createAllGroup();
            circleManager.updateCurrentGroup(groupPO);
            return false;
        }
    }

    /**
     * Finds the smallest thread id among fetched messages from joined or public groups, then
     * reports whether any listed message has that thread id. True means the fetched page reaches
     * back into the current list. Without a qualifying fetched message the search id stays
     * Integer.MAX_VALUE.
     */
    private boolean isNewMsgExistsInOldMsgs(ArrayList<MessagePO> messagePOList, List<String> myJoinGroups) {
        int threadId = Integer.MAX_VALUE;
        for (MessagePO message : messagePOList) {
            if (message.getGroupPO() != null) {
                if (myJoinGroups.contains(String.valueOf(message.getGroupPO().getId())) || message.getGroupPO().isPublic_group()) {
                    WBThreadPO wbThreadPO = message.getThreadVO();
                    if (wbThreadPO != null && wbThreadPO.getId() < threadId) {
                        threadId = wbThreadPO.getId();
                    }
                }
            }
        }
        boolean hasNewMsg = false;
        for (MessagePO message : adapter.getMessages()) {
            WBThreadPO wbThreadPO = message.getThreadVO();
            if (wbThreadPO != null && wbThreadPO.getId() == threadId) {
                hasNewMsg = true;
                break;
            }
        }
        return hasNewMsg;
    }

    /**
     * Orders by thread last-modified time, larger first; Long.compare returns the sign without
     * subtracting.
     */
    private final Comparator<MessagePO> newestFirst = new Comparator<MessagePO>() {
        @Override
        public int compare(MessagePO m1, MessagePO m2) {
            return Long.compare(m2.getThreadVO().getLast_modified_at(), m1.getThreadVO().getLast_modified_at());
        }
    };

    /**
     * Replaces each thread's listed message with its newer copy and drops it if deleted, and sorts
     * the list newest first. It then removes messages from groups that are neither joined nor
     * public, and marks at most one message as new.
     */
    private void mergeNewMessage(ArrayList<MessagePO> lastestMessages, boolean isOrderByThread, long messageUpdateTimeAt) {
        // Thread id of the top listed message before merging, or -1 for an empty list; in thread
        // order, threads with a larger id count as new.
        int minThreadId = -1;
        if (!adapter.isEmpty()) {
            MessagePO firstMessage = (MessagePO) adapter.getItem(0);
            WBThreadPO threadPO = firstMessage.getThreadVO();
            minThreadId = threadPO.getId();
        }
        for (final MessagePO newMessage : lastestMessages) {
            if (newMessage.getMessageItemPO() != null) {
                int threadId = newMessage.getMessageItemPO().getThread_id();
                // The old copy for the same thread is removed before the new one is added, so each
                // thread appears once; a deleted copy is removed and not added back.
                MessagePO threadMessagePO = circleManager.getMessageByThreadId(adapter.getMessages(), threadId);
                adapter.removeMessage(threadMessagePO);
                if (!newMessage.isDeleted()) {
                    adapter.addMessage(newMessage);
                }
            }
        }
        adapter.sortMessagesBy(newestFirst);
        adapter.rebuildItems();

        List<String> myJoinGroups = currentUserInfo.getCurrentIdentity().getJoined_groups();

        ArrayList<MessagePO> messagePOs = new ArrayList<MessagePO>();
        MessagePO firstUpdateMessagePO = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            MessagePO item = (MessagePO) adapter.getItem(i);
            if (item.getGroupPO() != null) {
                if (myJoinGroups.contains(String.valueOf(item.getGroupPO().getId())) || item.getGroupPO().isPublic_group()) {
                    // Thread order: a message whose thread id is above the old top becomes the
                    // candidate for the new mark.
                    if (isOrderByThread) {
                        if (item.getThreadVO().getId() <= minThreadId) {
                            item.setNewsMarkItem(false);
                        } else {
                            firstUpdateMessagePO = item;
                        }
                    } else {
                        // Time order: a thread updated after the old top's time is new, unless the
                        // current user wrote it and it has no replies, or the current user wrote
                        // its last reply.
                        long updateTimeAt = 0;
                        if (item.getThreadVO().getUpdated_time() != 0) {
                            updateTimeAt = item.getThreadVO().getUpdated_time();
                        } else {
                            // Without a numeric update time the updated_at string is converted to
                            // milliseconds; an empty result stays 0, which is never later than the
                            // old top's time when that time is 0 or more.
                            String tmp = DateUtil.toMillisString(item.getThreadVO().getUpdated_at(), null);
                            if (tmp != null && !"".equals(tmp)) {
                                updateTimeAt = Long.parseLong(tmp);
                            }
                        }
                        if (updateTimeAt <= messageUpdateTimeAt) {
                            item.setNewsMarkItem(false);
                        } else {
                            ArrayList<MessagePO> replyMessageList = item.getReplyList();
                            if (item.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()
                                    || replyMessageList != null && !replyMessageList.isEmpty()) {
                                if (replyMessageList == null || replyMessageList.size() <= 0) {
                                    item.setNewsMarkItem(false);
                                } else {
                                    MessagePO messagePO = replyMessageList.get(replyMessageList.size() - 1);
                                    if (messagePO.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()) {
                                        item.setNewsMarkItem(false);
                                    } else {
                                        firstUpdateMessagePO = item;
                                    }
                                }
                            } else {
                                firstUpdateMessagePO = item;
                            }
                        }
                    }
                } else {
                    messagePOs.add(item);
                }
            }
        }
        if (!isConversationTopics()) {
            adapter.removeMessages(messagePOs);
        }
        // Each candidate overwrites firstUpdateMessagePO, so the last qualifying item in list
        // order carries the mark, which after the newest-first sort is the oldest qualifying one.
        markNewMessage = null;
        if (firstUpdateMessagePO != null) {
            firstUpdateMessagePO.setNewsMarkItem(true);
            markNewMessage = firstUpdateMessagePO;
        }
    }

    /**
     * Stops both spinners and sets paging and the empty view from the adapter count: with items
     * load-more is on and the empty view hidden, without items load-more is off and the empty view
     * shown. The blocked image is hidden either way.
     */
    private void onLoad() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        if (adapter.getCount() > 0) {
            swipeLayout.setLoadMoreEnabled(true);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(false);
            }
            circle_delete.setVisibility(View.GONE);
        } else {
            swipeLayout.setLoadMoreEnabled(false);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(true);
            }
            circle_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Drops listed messages whose group is neither joined nor public and clears every remaining
     * new mark; messages without a group are left untouched. The result is cached and redrawn.
     */
    private void refreshCurrentMessages() {
        // Membership is read from the current identity on each call; group ids are compared as
        // strings.
        List<String> myJoinGroups = currentUserInfo.getCurrentIdentity().getJoined_groups();

        ArrayList<MessagePO> messagePOs = new ArrayList<MessagePO>();
        for (MessagePO message : adapter.getMessages()) {
            if (message.getGroupPO() == null) {
                continue;
            }
            if (myJoinGroups.contains(String.valueOf(message.getGroupPO().getId())) || message.getGroupPO().isPublic_group()) {
                message.setNewsMarkItem(false);
            } else {
                messagePOs.add(message);
            }
        }
        adapter.removeMessages(messagePOs);
        cacheMessageList(currentUserInfo.getCurrentIdentity().getId());

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds an incremental query from the current list and merges the reply. In thread order it
     * sends the first non-draft message's id and its thread's last-modified time, plus every
     * message's shown id as drop ids. In time order it flags the top message as a draft when the
     * current user sent it, sends the first non-draft's newest id, and keeps the top thread's
     * update time as the cut for new marks. Topic mode clears the id and time bounds.
     */
    @Override
    public void onRefresh() {
        // Start time for the refresh duration event reported on success.
        final long runTimeStart = System.currentTimeMillis();
        if (!KitCommonUtils.isNetworkConnected(this)) {
            onLoad();
            return;
        }
        if (currentUserInfo == null) {
            return;
        }
        final int currentIdentityId = currentUserInfo.getCurrentIdentity().getId();
        final StringBuilder dropMessages = new StringBuilder();
        // Circle order is a per-account preference; thread selects thread order and anything else
        // time order.
        String circleOrder = MXPreferenceEngine.getInstance(this).getCircleOrder(currentUserInfo.getAccount_id());
        long last_mofified_time_at = 0;
        String updated_at = null;
        int messageId = -1;
        if (circleOrder != null && !"".equals(circleOrder) && "thread".equals(circleOrder)) {
            if (adapter.getCount() > 0) {
                for (MessagePO message : adapter.getMessages()) {
                    // Only the first non-draft message sets the bounds; drop ids cover every
                    // listed message.
                    if (!message.isDraftItem() && messageId == -1) {
                        messageId = message.getMessageItemPO().getId();
                        updated_at = String.valueOf(message.getThreadVO().getLast_modified_at());
                    }
                    // Each message contributes the id of its last reply, or its own id without
                    // replies. Message 5 with last reply 8 and message 6 without replies give 8,6,
                    // with the trailing comma sent as is.
                    if (message.getReplyList() != null && !message.getReplyList().isEmpty()) {
                        MessagePO lastMessagePO = message.getReplyList().get(message.getReplyList().size() - 1);
                        dropMessages.append(lastMessagePO.getMessageItemPO().getId());
                        dropMessages.append(",");
                    } else {
                        dropMessages.append(message.getMessageItemPO().getId());
                        dropMessages.append(",");
                    }
                }
            }
        } else if (adapter.getCount() > 0) {
            MessagePO messagePO = adapter.getMessages().get(0);
            mFirstMessageId = messagePO.getMessageItemPO().getId();
            for (MessagePO message : adapter.getMessages()) {
                // The top message, when the current user sent it, is flagged as a draft so it is
                // skipped as a bound.
                if (mFirstMessageId == message.getMessageItemPO().getId() && message.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()) {
                    message.setDraftItem(true);
                }
                if (!message.isDraftItem()) {
                    if (message.getReplyList() != null && !message.getReplyList().isEmpty()) {
                        // The bound is the newest id in the first non-draft thread: its last
                        // reply, or the message itself.
                        messageId = message.getReplyList().get(message.getReplyList().size() - 1).getMessageItemPO().getId();
                    } else {
                        messageId = message.getMessageItemPO().getId();
                    }
                    break;
                }
            }

            // The top thread's update time, or its updated_at string in milliseconds, becomes the
            // cut that mergeNewMessage uses for new marks.
            if (messagePO.getThreadVO().getUpdated_time() != 0) {
                last_mofified_time_at = messagePO.getThreadVO().getUpdated_time();
            } else {
                String created_at = DateUtil.toMillisString(messagePO.getThreadVO().getUpdated_at(), null);
                if (null != created_at && !"".equals(created_at)) {
                    last_mofified_time_at = Long.parseLong(created_at);
                }
            }

            // Sorted newest first before taking the first non-draft thread's last-modified time.
            adapter.sortMessagesBy(newestFirst);

            for (MessagePO message : adapter.getMessages()) {
                if (!message.isDraftItem()) {
                    updated_at = String.valueOf(message.getThreadVO().getLast_modified_at());
                    break;
                }
            }
            adapter.rebuildItems();
        }

        int groupId;
        if (isConversationTopics()) {
            groupId = getConversationId();
            updated_at = "";
            messageId = -1;
        } else {
            groupId = circleManager.getOrCreateCurrentGroup().getId();
        }

        final long messageUpdateTime = last_mofified_time_at;

        messageService.queryMessages(isConversationTopics(), circleManager.getMessageQueryType(), groupId, -1, -1, -1, messageId, updated_at, dropMessages.toString(), defaultLimit, disableShowAllReply, new ViewCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                onLoad();
            }

            @Override
            public void success(Object obj) {
                swipeLayout.setRefreshing(false);
                long runTimeEnd = System.currentTimeMillis();

                HashMap<String, String> props = new HashMap<String, String>();
                // Reports the refresh duration as the mx_circles_refresh event with no properties.
                MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_refresh", props, DateUtil.getDuration(runTimeEnd, runTimeStart));

                // A result that arrives after an identity switch is dropped.
                if (currentUserInfo.getCurrentIdentity().getId() != currentIdentityId) {
                    return;
                }
                ArrayList<MessagePO> dataList = (ArrayList<MessagePO>) obj;
                // Filter deleted messages.
                ArrayList<MessagePO> newList = new ArrayList<MessagePO>();
                for (int i = 0; i < dataList.size(); i++) {
                    if (!dataList.get(i).isDeleted()) {
                        newList.add(dataList.get(i));
                    }
                }
                String circleOrder = MXPreferenceEngine.getInstance(MXCircleActivity.this).getCircleOrder(currentUserInfo.getAccount_id());
                boolean isOrderByThread = false;
                if (circleOrder != null && !"".equals(circleOrder) && "thread".equals(circleOrder)) {
                    isOrderByThread = true;
                } else {
                    isOrderByThread = false;
                }
                boolean hasNewMsg = false;
                ArrayList<MessagePO> messagePOs = new ArrayList<MessagePO>();
                List<String> myJoinGroups = currentUserInfo.getCurrentIdentity().getJoined_groups();
                hasNewMsg = isNewMsgExistsInOldMsgs(newList, myJoinGroups);
                // A full page that shares no thread with the current list replaces it and is
                // refiltered by group; an overlapping or shorter page is merged.
                if (newList.size() >= defaultLimit) {
                    if (!hasNewMsg) {
                        adapter.setMessages(newList);
                        for (int i = 0; i < adapter.getCount(); i++) {
                            MessagePO item = (MessagePO) adapter.getItem(i);
                            if (item.getGroupPO() != null) {
                                if (!myJoinGroups.contains(String.valueOf(item.getGroupPO().getId())) && !item.getGroupPO().isPublic_group()) {
                                    messagePOs.add(item);
                                }
                            }
                        }
                        if (!isConversationTopics()) {
                            adapter.removeMessages(messagePOs);
                        }
                        adapter.rebuildItems();
                    } else {
                        // The merge gets the raw reply, deleted items included, so it can remove
                        // deleted threads from the list.
                        mergeNewMessage((ArrayList<MessagePO>) obj, isOrderByThread, messageUpdateTime);
                    }
                } else {
                    mergeNewMessage((ArrayList<MessagePO>) obj, isOrderByThread, messageUpdateTime);
                }
                // Starts the loading-more state when 10 or more messages are listed; onLoad in the
                // posted runnable stops it again.
                swipeLayout.setLoadingMore(adapter.getCount() >= 10 ? true : false);

                cacheMessageList(currentIdentityId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        onLoad();
                    }
                });

                clearUnreadMessageCount();
            }
        });
    }

    /**
     * Creates an empty timestamped jpg under the kit cache root, deleting the previous target
     * first. Nothing changes when external storage isn't mounted, and a failed create is only
     * printed.
     */
    public void checkTargetFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        if (targetFile != null) {
            targetFile.delete();
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + ".jpg");
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the target file, records its path in KitState for the crop and the upload, and
     * opens the single-select gallery with image editing turned off.
     */
    private void selectImageFromAlbum() {
        checkTargetFile();
        KitState.getInstance().setCameraOutputPath(targetFile.getAbsolutePath());
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PIC);
    }

    /**
     * Without camera permission it asks through the parent activity, or this one when there is no
     * parent. With permission it prepares the target file, records its path, and captures into it
     * through TakePhoto.
     */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = getParent();
            if (activity == null) {
                activity = this;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            checkTargetFile();
            KitState.getInstance().setCameraOutputPath(targetFile.getAbsolutePath());
            getTakePhoto().onPickFromCapture(targetFile);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled; an empty result array is ignored and a grant retries
        // the capture.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectFromAlbum=false;
                takePicture();
            } else {
                // A denial asks again on API 23 and above, only while the system still allows a rationale.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                        && ActivityCompat.shouldShowRequestPermissionRationale(MXCircleActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(MXCircleActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
            }
        }
    }
    /**
     * Closes the group pop-up and recomputes its group heights for the new configuration; a second
     * change within one second is ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastTimeClick) < 1000L) {
            return;
        }
        lastTimeClick = currentTime;
        CirclePopCenter popWindow = circleManager.getCirclePopCenter();
        if (popWindow != null) {
            if (popWindow.isShowing()) {
                popWindow.dismiss();
            }
            popWindow.resetAllGroupHeight(MXCircleActivity.this);
        }
    }

    /**
     * Back in the feed goes to the CircleManager back listener when one is set and returns its
     * answer; without a listener it returns false. Back in topic mode finishes the activity. Other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isConversationTopics()) {
                CircleManager.HomeScreenBackListener backListener = circleManager.getBackListener();
                if (backListener != null) {
                    return backListener.onBack(this);
                }
            } else {
                finish();
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Group 0 item 0 copies the link text of the long-pressed SpannableTextView to the clipboard
     * and shows a toast; group 0 item 1 calls the reply-delete listener when one is set. Always
     * returns false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 0 && item.getItemId() == 0) {
            SpannableTextView.ViewContextMenuInfo info = (SpannableTextView.ViewContextMenuInfo)
                    item.getMenuInfo();
            String text = info.view.getLinkPlainText();
            ClipboardManager cmb = (ClipboardManager) getSystemService
                    (Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (item.getGroupId() == 0 && item.getItemId() == 1) {
            //删除我的回复
            final CircleManager.ReplyMessageDeleteListener replyMessageDeleteListener = MXUIEngine.getInstance().getCircleManager().getReplyMessageDeleteListener();
            if (replyMessageDeleteListener != null) {
                replyMessageDeleteListener.onDelete();
            }

        }

        return false;
    }

    /**
     * Realigns the list when the message's row is the first visible one and its top is cut off. A
     * missing list or adapter, an empty list, or an unknown message does nothing.
     */
    @Override
    public void onScrollTo(MessagePO message) {
        if (listView == null || adapter == null) {
            return;
        }

        List<MessagePO> list = adapter.getMessages();
        if (list.isEmpty()) {
            return;
        }
        int position = list.indexOf(message);
        if (position == -1) {
            return;
        }

        // Account for the list header view
        position += 1;
        if (listView.getFirstVisiblePosition() == position && listView.getChildAt(0).getTop() < 0) {
            listView.setSelection(position);
        }
    }

    /**
     * Opens a new option sheet for the message, with a MessageClickListener built for the current
     * mode.
     */
    @Override
    public void messageMoreOption(MessagePO messagePO) {
        optionPopMenu = new MessageOptionBottomDialog(this, messagePO, new MessageClickListener(MXCircleActivity.this, isConversationTopics(), messagePO, this));
        if (!optionPopMenu.isShowing()) {
            optionPopMenu.show();
        }
    }

    /**
     * Deletes the reply on the server, then removes it from the parent's reply list and lowers the
     * thread's update count by one, never below 0, before caching and redrawing.
     */
    @Override
    public void messageReplyRemoved(final MessagePO parentPO, final MessagePO replyPO) {
        messageService.deleteMessage(replyPO.getMessageItemPO().getId(), new ViewCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                parentPO.getReplyList().remove(replyPO);
                WBThreadStatusPO threadStatusPO = parentPO.getThreadVO().getStats();
                int updates = threadStatusPO.getUpdates() - 1;
                if (updates >= 0) {
                    threadStatusPO.setUpdates(updates);
                } else {
                    threadStatusPO.setUpdates(0);
                }
                cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void messageRemoved(final MessagePO messagePO) {
        // The delete runs only after the user confirms.
        KitCommonUtils.showConfirmDialog(this, getString(R.string.mx_dialog_title_warning), getString(R.string.mx_dialog_message_delete), getString(R.string.mx_ok), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageService.deleteMessage(messagePO.getMessageItemPO().getId(), new ViewCallback(MXCircleActivity.this, true, MXCircleActivity.this.getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        // Any listed message that shares the deleted one gets its shared body
                        // replaced by the deleted notice.
                        List<MessagePO> messagePOs = adapter.getMessages();
                        for (int i = 0; i < messagePOs.size(); i++) {
                            MessagePO messagePO_temp = messagePOs.get(i);
                            MessageItemPO messageItemPO = messagePO_temp.getSharedMessagePO();
                            if (messageItemPO != null && messageItemPO.getId() == messagePO.getMessageItemPO().getId()) {
                                messageItemPO.getBody().setPlain(getString(R.string.mx_warnning_message_have_been_deleted));
                                messageItemPO.getBody().setRich(getString(R.string.mx_warnning_message_have_been_deleted));
                            }
                        }
                        adapter.removeMessage(messagePO);
                        cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
                        // Same form as the group key from getCacheKey, built from the message's
                        // own group, so the cache for that group also loses the message when the
                        // list shows another group such as the attention feed.
                        String cacheKey = currentUserInfo.getCurrentIdentity().getId() + "group" + messagePO.getMessageItemPO().getGroup_id();
                        List<MessagePO> messageList = CacheManager.getInstance().getMessages(cacheKey);
                        if (messageList != null && messageList.size() > 0) {
                            for (int i = 0; i < messageList.size(); i++) {
                                if (messagePO.getMessageItemPO().getId() == messageList.get(i).getMessageItemPO().getId()) {
                                    messageList.remove(i);
                                    break;
                                }

                            }
                            CacheManager.getInstance().saveMessages(cacheKey, messageList);
                        }
                        adapter.notifyDataSetChanged();
                        if (mCircleHeaderView != null) {
                            mCircleHeaderView.showEmptyView(adapter.isEmpty());
                        }
                    }
                });
            }
        }, null, true);
    }

    @Override
    public void messageShare(MessagePO messagePO) {
        sharePopMenu = new ShareBottomDialog(this);
        sharePopMenu.setShareDataListener(new MessageShareHelper(this, messagePO));
        if (!sharePopMenu.isShowing()) {
            sharePopMenu.show();
        }
    }

    /**
     * Caches and redraws after a row changed its data; the argument is not read.
     */
    @Override
    public void messageDataChange(Object data) {
        cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears this activity from CircleManager and removes the network listener before pausing;
     * onResume sets both again.
     */
    @Override
    protected void onPause() {
        if (circleManager != null) {
            circleManager.clearCircleActivity();
            circleManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    /**
     * Refreshes the header's user info and badge when the activity comes back after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        handleUserInfo();
        handleLatestMessage();
    }

    /**
     * Copies the cached identity's name, avatar, ornament and background to the header; nothing
     * happens in topic mode or without a cached user or identity.
     */
    private void handleUserInfo() {
        if (isConversationTopics()) {
            return;
        }
        if (CacheManager.getInstance().getCurrentUser() == null) return;
        if (CacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            UserIdentity userIdentity = CacheManager.getInstance().getCurrentUser().getCurrentIdentity();
            mCircleHeaderView.updateUserInfo(
                    userIdentity.getName(),
                    userIdentity.getAvatar_url(),
                    userIdentity.getOrnament_url(),
                    userIdentity.getWorkcircle_background_url());
        }
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Camera result from TakePhoto: the first image's original file is cropped square into the
     * recorded output path. No crop starts when there are no images or the original path is empty.
     */
    @Override
    public void takeSuccess(ImageSelection imageSelection) {
        ArrayList<TImage> celltedImages = imageSelection.getImages();
        if (celltedImages == null || celltedImages.isEmpty()) return;
        String selectPath = celltedImages.get(0).getOriginalPath();
        String cameraOutFilePath = KitState.getInstance().getCameraOutputPath();

        if (!TextUtils.isEmpty(selectPath)) {
            //crop image
            Uri source=Uri.parse("file://" + selectPath);
            Uri destination= Uri.parse("file://" + cameraOutFilePath);
            Crop.of(source, destination).asSquare().start(MXCircleActivity.this);
        }
    }

    /**
     * When the stored unread mark for the current identity is set, clears it and turns off the
     * circle unread indicator.
     */
    public void clearUnreadMessageCount() {
        if (MXPreferenceEngine.getInstance(MXCircleActivity.this).checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()))) {
            MXPreferenceEngine.getInstance(MXCircleActivity.this).clearCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
            KitCommonUtils.setCircleUnreadMark(MXCircleActivity.this, false);
        }
    }

    /**
     * With phone-state permission, opens the attachment menu for the touched point, anchored at
     * the bottom above the navigation bar. Without it, asks through the parent activity with
     * request code 2; a standalone activity does not ask here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onMessageAttachClick(WBNormalMessageAttachmentPO wbNormalMessageAttachmentPO, int x, int y) {
        if (ContextCompat.checkSelfPermission(MXCircleActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (getParent() != null) {
                getParent().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            }
        } else {
            ChatFileMenuPopup pop = new ChatFileMenuPopup(this, wbNormalMessageAttachmentPO, x, y);
            if (!pop.isShowing()) {
                pop.showAtLocation(listView, Gravity.BOTTOM, 0, KitCommonUtils.getNavigationBarHeight(MXCircleActivity.this));
            }
        }
    }
}
