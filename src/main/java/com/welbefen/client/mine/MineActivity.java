/*
 * Runs the "mine" tab screen: the user's avatar, name and last department segment, the user's
 * internal and external networks with unread marks, and entries that open other screens. onCreate
 * inflates the views through initView and registers a receiver whose unread and upgrade broadcasts
 * drive the settings new-flag; onResume calls refreshState, which rebinds user info, reloads
 * networks on a worker thread and updates the flags. Tapping a network other than the current one
 * opens a confirm dialog; its NetworkSwitchListener switches network, and NetworkSwitchCallback
 * then calls refreshAfterSwitch here. initCircleHeader and initAppCenterHeader install headers and
 * listeners on shared managers before the circle or app center screen starts.
 */
package com.welbefen.client.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.activity.SystemSettingActivity;
import com.welbefen.client.community.MainCommunityAdapter;
import com.welbefen.client.community.NetworkSwitchDispatcher;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.client.widget.NewFunctionPopup;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.AppSearchActivity;
import com.welbefen.kit.ui.appcenter.MXNewAppCenterMineActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;
import unnamed.CacheManager;

public class MineActivity extends RootActivity implements View.OnClickListener {
    /**
     * Read once in onCreate from "client_show_ext_network", before initView, which depends on it;
     * it gates both the browse-external entry and the external network section.
     */
    private boolean showExternalNetwork;
    private TextView nameText, jobText;
    private ImageView qrCodeView, circleNewFlag, settingNewFlag;
    private RelativeLayout safetyDepositBoxLayout;
    private RelativeLayout circleLayout, settingLayout, browseExternalLayout, messageLayout, downloadFileLayout, uploadFileLayout, favMessageLayout, appsLayout;
    private MXAvatarOrnamentImageView avatarView;
    private MainCommunityAdapter communityAdapter;
    private MainCommunityAdapter externalCommunityAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = null;
    private RequestOptions avatarOptions;
    private ChatManager chatManager;
    private RecyclerView communityRecycler;
    private RecyclerView externalCommunityRecycler;
    /**
     * Passed to communityAdapter at construction, then refilled in place with clear and addAll on
     * the main thread rather than replaced. Item clicks index into it with the adapter position.
     */
    private List<MXNetwork> communityNetworks = new ArrayList<MXNetwork>();
    /**
     * Same arrangement as communityNetworks, for externalCommunityAdapter and the networks whose
     * isExternal() is true.
     */
    private List<MXNetwork> externalNetworks = new ArrayList<MXNetwork>();
    private LinearLayout externalCommunityParent;
    private View userNameContainer;

    /**
     * Called by NetworkSwitchCallback after both success and failure. refreshState reloads the
     * networks asynchronously, so both adapters are marked with the target network id at once,
     * before that reload finishes. Floating mini-program balls are then released, and any switch
     * listener registered with NetworkSwitchDispatcher is told.
     */
    final void refreshAfterSwitch(MXNetwork network) {
        refreshState();
        communityAdapter.setCurrentNetworkId(network.getId());
        communityAdapter.notifyDataSetChanged();
        externalCommunityAdapter.setCurrentNetworkId(network.getId());
        externalCommunityAdapter.notifyDataSetChanged();
        // 切换网络时，停止掉悬浮球
        MiniProgramsBallHelper.getInstance().releaseAll();

        NetworkSwitchDispatcher.OnNetworkSwitchListener switchListener = NetworkSwitchDispatcher.getInstance().getListener();
        if (null != switchListener) {
            switchListener.onNetworkSwitched(network);
        }
    }

    /**
     * Installs a freshly inflated header and new listeners on the shared CircleManager, replacing
     * earlier ones. It must run before MXCircleActivity starts so that screen picks them up. The
     * header's back button finishes the circle screen opened from here; on the main screen's
     * circle tab (any other activity) there is nothing to go back to, and it is hidden.
     */
    public static void initCircleHeader(final Activity activity) {
        final CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
        RelativeLayout circleHeaderView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.circle_header_view, null);
        circleHeaderView.findViewById(R.id.system_handle).setVisibility(View.GONE);
        final ImageButton circleHeaderBackBtn = ((ImageButton) circleHeaderView.findViewById(R.id.title_left_back_button));
        circleHeaderBackBtn.setVisibility(activity instanceof MineActivity ? View.VISIBLE : View.GONE);
        circleHeaderBackBtn.setColorFilter(Color.WHITE);
        circleHeaderBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The manager may hold no circle activity, in which case the back button does
                // nothing.
                if (circleManager.getActivity() != null) {
                    circleManager.getActivity().finish();
                }
            }
        });
        final ImageButton newFunctionButton = (ImageButton) circleHeaderView.findViewById(R.id.title_right_new_function);
        newFunctionButton.setColorFilter(Color.WHITE);
        final NewFunctionPopup newFunctionPopup = new NewFunctionPopup(activity);
        newFunctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing is posted to the activity's main looper. The isShowing check inside the
                // posted runnable keeps repeated taps from showing the popup twice.
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!newFunctionPopup.isShowing()) {
                            newFunctionPopup.showAsDropDown(newFunctionButton);
                        }
                    }
                });
            }
        });
        final ImageButton searchFunctionButton = (ImageButton) circleHeaderView.findViewById(R.id.title_right_search_function);
        searchFunctionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search is delegated to whatever listener the CircleManager holds; with none set,
                // the tap does nothing.
                CircleManager.OnSearchClickListener onSearchClickListener = circleManager.getSearchClickListener();
                if (onSearchClickListener != null) {
                    onSearchClickListener.onSearchClick();
                }
            }
        });
        // Config defaults to false, so the search button stays hidden unless
        // "mx_tab_search_show_header" is turned on.
        if (AppConfigUtils.getBoolean(activity, "mx_tab_search_show_header", false)) {
            searchFunctionButton.setVisibility(View.VISIBLE);
        } else {
            searchFunctionButton.setVisibility(View.GONE);
        }
        LinearLayout titleBar = (LinearLayout) circleHeaderView.findViewById(R.id.middle_title_bar);
        final TextView title = (TextView) circleHeaderView.findViewById(R.id.title);

        // A one-element array lets the color lambda below and CirclePopupClickListener share the
        // mutable current tint. It starts as white to match the initial color filters set above.
        final int[] currentColor = {Color.WHITE};
        circleManager.setColorChangedListener((type, color) -> {
            newFunctionButton.setColorFilter(color);
            circleHeaderBackBtn.setColorFilter(color);
            searchFunctionButton.setColorFilter(color);
            title.setTextColor(color);
            currentColor[0] = color;
            // Tints every compound drawable currently set on the title, such as the arrow placed
            // by setEndDrawable, skipping empty slots, so the arrow follows color changes too.
            Drawable[] drawables = title.getCompoundDrawables();
            if (drawables.length > 0) {
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });

        // Tapping the title bar opens the group popup, anchored to the whole header view rather
        // than to the title.
        titleBar.setOnClickListener(new CirclePopupClickListener(activity, circleManager, title, currentColor, circleHeaderView));
        circleManager.setOnGroupChangeListener(new CircleManager.OnGroupChangeListener() {

            @Override
            public void onGroupChange(MXCircleGroup group) {
                // A null group leaves the title text and the new-function button as they were.
                if (group != null) {
                    title.setText(group.getName());
                    // The new-function button is shown only when group.isUnLimitPost() is true,
                    // and hidden otherwise.
                    if (group.isUnLimitPost()) {
                        newFunctionButton.setVisibility(View.VISIBLE);
                    } else {
                        newFunctionButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        circleManager.setHeaderView(circleHeaderView);

        // The back listener finishes whatever context the manager passes and returns true to mark
        // back as handled.
        circleManager.setBackListener(new CircleManager.HomeScreenBackListener() {

            @Override
            public boolean onBack(Context context) {
                // The context is cast to Activity, so a non-Activity context would throw
                // ClassCastException.
                if (context != null) {
                    ((Activity) context).finish();
                }
                return true;
            }
        });
    }

    /**
     * Reads the current user's networks on a worker thread and queries each network's chat unread
     * count and circle unread flag there. It splits them into internal and external lists, then
     * swaps both lists into the adapters on the main thread.
     */
    private void loadNetworks() {
        ThreadHelper.runOnWorker(() -> {
            MXCurrentUser user = MXAPI.getInstance(MineActivity.this).currentUser();
            // With no current user, nothing changes on screen.
            if (user == null) {
                return;
            }

            List<MXNetwork> networks = user.getNetworks();
            // With no networks, only the internal list is hidden; the stored lists and the
            // external section keep their previous state.
            if (networks == null || networks.size() == 0) {
                ThreadHelper.runOnMain(() -> communityRecycler.setVisibility(View.GONE));
                return;
            }
            List<MXNetwork> loadedInternal = new ArrayList<MXNetwork>();
            List<MXNetwork> loadedExternal = new ArrayList<MXNetwork>();
            //尝试去查询一下网络圈的未读数情况
            for (MXNetwork mxNetwork : networks) {
                // These MXAPI queries run once per network, all on the worker thread.
                int chatDispatchCount = MXAPI.getInstance(MineActivity.this).queryNetworkChatUnread(mxNetwork.getId());
                boolean hasCircleUnreadCount = MXAPI.getInstance(MineActivity.this).checkNetworkCircleUnread(mxNetwork.getId());
                mxNetwork.setChatUnread(chatDispatchCount);
                // The circle mark needs both a circle unread and a cached "work_circle" config
                // that is true. For example, unread true but no config entry gives no mark.
                mxNetwork.setCircleMark(hasCircleUnreadCount && isWorkCircleCached(mxNetwork.getId()));
                if (mxNetwork.isExternal()) {
                    loadedExternal.add(mxNetwork);
                } else {
                    loadedInternal.add(mxNetwork);
                }
            }

            // The lists are changed only here on the main thread, where the adapters read them,
            // and each change is followed by notifyDataSetChanged.
            ThreadHelper.runOnMain(() -> {
                communityNetworks.clear();
                communityNetworks.addAll(loadedInternal);
                externalNetworks.clear();
                externalNetworks.addAll(loadedExternal);
                // The user object was fetched on the worker; its network id is read here, when the
                // results are applied.
                int currentNetworkId = user.getNetworkID();
                communityAdapter.setCurrentNetworkId(currentNetworkId);
                communityAdapter.notifyDataSetChanged();

                externalCommunityAdapter.setCurrentNetworkId(currentNetworkId);
                externalCommunityAdapter.notifyDataSetChanged();
                // The external section shows only when there is at least one external network and
                // showExternalNetwork is true. Either condition alone hides it.
                if (externalNetworks.isEmpty()) {
                    externalCommunityParent.setVisibility(View.GONE);
                } else {
                    if (showExternalNetwork)
                        externalCommunityParent.setVisibility(View.VISIBLE);
                    else
                        externalCommunityParent.setVisibility(View.GONE);
                }
            });
        });

    }

    /**
     * Does for the app center what initCircleHeader does for the circle. It inflates a header,
     * swaps the middle title for the "mine apps" title, wires search and back, and installs the
     * header and a back listener on the shared AppCenterManager. It must run before
     * MXNewAppCenterMineActivity starts.
     */
    private void initAppCenterHeader() {
        final AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        RelativeLayout appCenterHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.app_center_header_view, null);
        appCenterHeaderView.findViewById(R.id.system_handle).setVisibility(View.GONE);

        // With no current user it returns before setHeaderView, so any header installed earlier
        // stays on the manager.
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (null == user)
            return;


        ((LinearLayout) appCenterHeaderView.findViewById(R.id.middle_title)).setVisibility(View.GONE);
        ((TextView) appCenterHeaderView.findViewById(R.id.mine_apps_title)).setVisibility(View.VISIBLE);

        MXThemeTitleBarButton finishEditBtn = appCenterHeaderView.findViewById(R.id.finish_edit_btn);

        ImageButton appCenterMoreBtn = (ImageButton) appCenterHeaderView.findViewById(R.id.title_right_button);

        ImageButton appCenterSearchBtn = (ImageButton) appCenterHeaderView.findViewById(R.id.title_right_search_function);
        appCenterSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });
        // Unlike the circle header's search, this one defaults to shown.
        if (AppConfigUtils.getBoolean(this, "mx_app_search_show", true)) {
            appCenterSearchBtn.setVisibility(View.VISIBLE);
        } else {
            appCenterSearchBtn.setVisibility(View.GONE);
        }

        ImageButton appCenterBackBtn = (ImageButton) appCenterHeaderView.findViewById(R.id.title_left_back_button);
        appCenterBackBtn.setVisibility(View.VISIBLE);
        appCenterBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appCenterManager.getAppCenterActivity() != null) {
                    appCenterManager.getAppCenterActivity().finish();
                }
            }
        });

        // Replaces any header installed earlier on the shared manager.
        appCenterManager.setHeaderView(appCenterHeaderView);
        appCenterManager.setBackListener(new AppCenterManager.HomeScreenBackListener() {
            @Override
            public boolean onBack(Context context) {
                if (context != null) {
                    ((Activity) context).finish();
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when a cached account exists, it has a current identity, and the
     * "work_circle" frequent config for that account id and network is true.
     */
    private boolean isWorkCircleCached(int networkid) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (null == account)
            return false;
        if (account.getCurrentIdentity() == null) {
            return false;
        }
        int currentUserId = account.getAccount_id();
        Object frequentConfig = FrequentConfigReader.getInstance().getConfigValue(currentUserId, networkid, "work_circle");
        if (null != frequentConfig) {
            // The stored value is cast to Boolean, so a value of another type would throw
            // ClassCastException.
            return (Boolean) frequentConfig;
        } else {
            return false;
        }
    }

    /**
     * The circle and message entries always share one visibility. Both show only when
     * "client_tab_mine_include_circle" is enabled and FeatureChecker reports the work circle
     * enabled.
     */
    private void updateCircleEntry() {
        boolean includeCircle = AppConfigUtils.isEnabled(this, "client_tab_mine_include_circle");
        if (includeCircle) {
            boolean visible = FeatureChecker.getInstance(this).isWorkCircleEnabled();

            circleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            messageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            circleLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets res as the title's only compound drawable, at the end side, tinted with color. Start,
     * top and bottom drawables are cleared.
     */
    static void setEndDrawable(TextView title, @ColorInt int color, @DrawableRes int res) {
        Drawable drawable = ContextCompat.getDrawable(title.getContext(), res);
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // If the resource failed to load, the null clears all four compound drawables.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showSwitchNetworkDialog(MXNetwork network) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(R.string.community_switch_dialog_tip));
        builder.setMessage(network.getName());

        // The confirm button hands off to NetworkSwitchListener, which performs the switch and
        // refreshes this screen through NetworkSwitchCallback.
        builder.setPositiveButton(getString(R.string.community_switch_dialog_confirm),
                new NetworkSwitchListener(this, network));

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the switch dialog only for a real change. A null network, no current user, or the
     * current network does nothing; for example, a user on network 5 tapping network 5 sees no
     * dialog.
     */
    private void switchNetworkIfChanged(MXNetwork network) {
        if (network == null) {
            return;
        }

        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user == null) {
            return;
        }

        if (user.getNetworkID() == network.getId()) {
            return;
        }

        showSwitchNetworkDialog(network);
    }

    /**
     * Runs from onResume and refreshAfterSwitch. When there is no current user, nothing is
     * refreshed.
     */
    private void refreshState() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser != null) {
            MXLog.log("mxdebug", "[MineActivity] [onResume] user avatar url is {} ", currentUser.getAvatarUrl());
            bindUserInfo(currentUser);
            loadNetworks();
            updateCircleNewFlag();
            updateCircleEntry();
            updateSettingNewFlag(AccountStore.hasUpgradeInfo(this));
        }
    }

    /**
     * Shows the circle flag when the current network has circle unread; otherwise, when the
     * personal dynamic conversation has more than zero unread messages.
     */
    private void updateCircleNewFlag() {
        if (null == circleNewFlag)
            return;

        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            return;
        }
        if (MXAPI.getInstance(this).checkNetworkCircleUnread(currentUser.getNetworkID())) {
            circleNewFlag.setVisibility(View.VISIBLE);
        } else {
            Conversation conversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(this);
            if (conversation != null && conversation.getUnread_messages_count() > 0) {
                circleNewFlag.setVisibility(View.VISIBLE);
            } else {
                circleNewFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills avatar, name and department. The department text is left unchanged when the user has
     * none.
     */
    private void bindUserInfo(MXCurrentUser user) {
        // The avatar URL gets "?name=" plus the user's name appended before it is handed to the
        // avatar view.
        avatarView.init(user.getAvatarUrl() + "?name=" + user.getName(), user.getOrnament_url(), avatarOptions);

        if (AppConfigUtils.getBoolean(this, "mx_person_use_nick_name", false))
            nameText.setText(user.getNickname());
        else
            nameText.setText(user.getName());

        // Only the last slash-separated segment of the department is shown; "HQ/Sales/East"
        // becomes "East".
        if (!TextUtils.isEmpty(user.getDept_name())) {
            String array[] = user.getDept_name().split("/");
            jobText.setText(array[array.length - 1]);
        }
    }

    /**
     * loginName stays null when there is no current user, and is passed on to AccountStore as
     * null.
     */
    private void updateSettingNewFlag(boolean hasUpgradeInfo) {
        String loginName = null;
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (null != currentUser) {
            loginName = currentUser.getLoginName();
        }
        // The flag shows when either an upgrade is pending or AccountStore asks for it for this
        // login.
        if (hasUpgradeInfo || AccountStore.shouldShowSettingFlag(this, loginName)) {
            settingNewFlag.setVisibility(View.VISIBLE);
        } else {
            settingNewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because it looks up views, and after showExternalNetwork is
     * read, because it sets the browse-external visibility from it.
     */
    private void initView() {
        chatManager = MXUIEngine.getInstance().getChatManager();
        avatarOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions());

        avatarView = (MXAvatarOrnamentImageView) findViewById(R.id.iv_avatarOrnament);
        nameText = (TextView) findViewById(R.id.person_name);
        jobText = (TextView) findViewById(R.id.person_job);
        externalCommunityParent = (LinearLayout) findViewById(R.id.mine_external_community_parent_layout);
        communityRecycler = (RecyclerView) findViewById(R.id.mine_community_content_layout);
        externalCommunityRecycler = (RecyclerView) findViewById(R.id.mine_external_community_content_layout);
        browseExternalLayout = (RelativeLayout) findViewById(R.id.mine_browse_external_community_layout);
        circleLayout = (RelativeLayout) findViewById(R.id.mine_circle);
        circleNewFlag = (ImageView) findViewById(R.id.mine_circle_newflag);
        safetyDepositBoxLayout = (RelativeLayout) findViewById(R.id.mine_safety_deposit_box_layout);
        userNameContainer = findViewById(R.id.container_user_name);
        favMessageLayout = (RelativeLayout) findViewById(R.id.mine_fav_message);
        messageLayout = (RelativeLayout) findViewById(R.id.mine_message);
        uploadFileLayout = (RelativeLayout) findViewById(R.id.mine_upload_file);
        downloadFileLayout = (RelativeLayout) findViewById(R.id.mine_download_file);
        qrCodeView = (ImageView) findViewById(R.id.mine_qr_code);
        settingLayout = (RelativeLayout) findViewById(R.id.mine_setting);
        appsLayout = findViewById(R.id.mine_apps);
        settingNewFlag = (ImageView) findViewById(R.id.mine_setting_newflag);

        // Both network lists return false from canScrollVertically, so they never scroll
        // vertically on their own.
        communityRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        externalCommunityRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Each adapter is built on its field list; loadNetworks later refills those same lists.
        communityAdapter = new MainCommunityAdapter(communityNetworks);
        communityRecycler.setAdapter(communityAdapter);
        externalCommunityAdapter = new MainCommunityAdapter(externalNetworks);
        externalCommunityRecycler.setAdapter(externalCommunityAdapter);
        // Browse-external visibility is set once here from config and is not updated by
        // refreshState.
        if (showExternalNetwork)
            browseExternalLayout.setVisibility(View.VISIBLE);
        else
            browseExternalLayout.setVisibility(View.GONE);

        // The safety deposit box entry depends on the "strongbox" feature.
        if (MXAPI.getInstance(this).isFeatureEnable(this, "strongbox")) {
            safetyDepositBoxLayout.setVisibility(View.VISIBLE);
        } else {
            safetyDepositBoxLayout.setVisibility(View.GONE);
        }
        // The apps entry depends on the "client_tab_mine_include_app_center" config.
        boolean showAppCenterFlag = AppConfigUtils.isEnabled(this, "client_tab_mine_include_app_center");
        appsLayout.setVisibility(showAppCenterFlag ? View.VISIBLE : View.GONE);

        userNameContainer.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        favMessageLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        uploadFileLayout.setOnClickListener(this);
        downloadFileLayout.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        browseExternalLayout.setOnClickListener(this);
        safetyDepositBoxLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);

        // position indexes the list the adapter was built on. The switch runs only if the network
        // differs from the current one.
        communityAdapter.setOnItemClickListener((adapter, view, position) -> {
            MXNetwork network = communityNetworks.get(position);
            switchNetworkIfChanged(network);
        });

        externalCommunityAdapter.setOnItemClickListener((adapter, view, position) -> {
            MXNetwork network = externalNetworks.get(position);
            switchNetworkIfChanged(network);
        });
    }

    private void onNetWorkChange() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser != null) {
            bindUserInfo(currentUser);
            loadNetworks();
        }
    }

    /**
     * Views registered in initView are dispatched here by id; other ids fall through and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_user_name:
                MXAPI.getInstance(this).viewCurrentUser();
                break;
            case R.id.mine_apps:
                // The header has to be installed on AppCenterManager before the app center screen
                // starts.
                initAppCenterHeader();
                MXNewAppCenterMineActivity.start(this);
                break;
            case R.id.mine_browse_external_community_layout:
                MXAPI.getInstance(this).viewNetworkList();
                break;
            case R.id.mine_circle:
                // initCircleHeader runs before MXCircleActivity starts, so that screen picks up a
                // fresh header with a visible back button.
                initCircleHeader(this);
                Intent startCircleActivityIntent = new Intent(this, MXCircleActivity.class);
                startActivity(startCircleActivityIntent);
                break;
            case R.id.mine_download_file:
                MXAPI.getInstance(this).viewDownloadedFile();
                break;
            case R.id.mine_fav_message:
                MXAPI.getInstance(this).viewFavorite();
                break;
            case R.id.mine_message:
                MXAPI.getInstance(this).viewMessages();
                break;
            case R.id.mine_qr_code:
                MXCurrentUser currentuser = MXAPI.getInstance(this).currentUser();
                // Without a current user, no QR screen opens.
                if (null == currentuser) {
                    return;
                }

                Intent intent = new Intent(this, ContactDetailMeQRActivity.class);
                intent.putExtra("user_avatar", currentuser.getAvatarUrl());
                intent.putExtra("user_name", currentuser.getName());
                startActivity(intent);
                break;
            case R.id.mine_safety_deposit_box_layout:
                // loginName may be null when there is no current user, and it is passed on as
                // null.
                String loginName = null;
                MXCurrentUser user = MXAPI.getInstance(this).currentUser();
                if (null != user) {
                    loginName = user.getLoginName();
                }
                MXAPI.getInstance(this).startSafetyDepositBoxActivity(this, loginName);
                break;
            case R.id.mine_setting:
                Intent systemSettingIntent = new Intent(this, SystemSettingActivity.class);
                startActivity(systemSettingIntent);
                // The settings screen opens with a slide transition.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.mine_upload_file:
                MXAPI.getInstance(this).viewUploadedFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        MXStatusBarUtils.setStatusBarViewColorInt(this, Color.parseColor("#F7F7F7"));
        MXStatusBarUtils.setStatusBarMode(this, true);
        // Read before initView, which uses it.
        showExternalNetwork = AppConfigUtils.isEnabled(this, "client_show_ext_network");
        initView();

        // Both actions are handled the same way. The decision comes from
        // AccountStore.hasUpgradeInfo, not from the intent, and a missing upgrade clears the
        // settings flag.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.welbefen.kit.dispatch.unread")
                        || intent.getAction().equals("com.welbefen.client.refrsh.new.version")) {
                    if (AccountStore.hasUpgradeInfo(MineActivity.this)) {
                        updateSettingNewFlag(true);

                        AppUpgradeInfo versionInfo = (AppUpgradeInfo) intent
                                .getSerializableExtra("com.welbefen.client.upgrade.info");
                        // The upgrade notice needs an info extra with a non-empty version.
                        if (null != versionInfo && versionInfo.getVersion() != null
                                && !"".equals(versionInfo.getVersion())) {
                            try {
                                // The notice is skipped for forced updates; a missing
                                // "isForceUpdate" extra counts as not forced. Exceptions from
                                // showing the notice are printed, not rethrown.
                                if (false == intent.getBooleanExtra("isForceUpdate", false))
                                    AppUtils.showUpgradeNotice(MineActivity.this, versionInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        updateSettingNewFlag(false);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.kit.dispatch.unread");
        filter.addAction("com.welbefen.client.refrsh.new.version");

        // Only senders holding the app signature permission can deliver these broadcasts. A null
        // handler means onReceive runs on the main thread.
        registerReceiver(updateReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and printed.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key bypasses super.onKeyDown; the result comes only from handleBack.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBack();
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the ChatManager back listener's answer, or false when none is registered.
     */
    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener homeScreenBackListener = chatManager.getBackListener();
        if (null != homeScreenBackListener) {
            return homeScreenBackListener.onBack(this);
        }
        return false;
    }

    /**
     * Refreshes user info, networks and flags every time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }
}
