/*
 * Hosts the tab screens as child activities of an ActivityGroup. buildTabs reads the build's list,
 * keeps the names that TAB_CLASSES knows and that are switched on, and adds one bar item per tab.
 * showTab starts or resumes the child through the LocalActivityManager, keyed by tab name, and
 * moves its decor view into the content frame. Every intent, whether on create or on a new intent,
 * is checked first by endSession and then by openTarget. liveScreens and the live flag keep the
 * kit's "client tab exists" mark right across relaunches.
 */
package com.welbefen.client;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.MXConfigHelper;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.MXNewAppCenterActivity;
import com.welbefen.kit.ui.appcenter.MXWorkBenchActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfigUtils;
import unnamed.AttendCheckInManager;

/**
 * The main screen: the tab screens the build lists (string array client_tab_activities, by the
 * names of MXConstants.tabMenuActivity) run inside it, one shown at a time above the bar of tabs.
 * It also ends the session: the "finish" action (logout, kicked out, password changed, forced exit)
 * and "master_clear" (data wiped) lead back to login.
 */
public class ClientTabActivity extends ActivityGroup {

    /**
     * Maps each tab name to its screen class; the order on the bar comes from the string array,
     * not from this map.
     */
    private static final Map<String, Class<?>> TAB_CLASSES = new LinkedHashMap<>();
    /**
     * Maps each tab name to the string resource of its bar label; tab() fills it together with
     * TAB_CLASSES.
     */
    private static final Map<String, Integer> TAB_LABELS = new LinkedHashMap<>();

    static {
        tab("MXNewsActivity", MXNewsActivity.class, R.string.client_tab_news);
        tab("MXChatActivity", MXChatActivity.class, R.string.client_tab_chat);
        tab("MXWorkBenchActivity", MXWorkBenchActivity.class, R.string.client_tab_workbench);
        tab("MXCircleActivity", MXCircleActivity.class, R.string.client_tab_circle);
        tab("MXNewAppCenterActivity", MXNewAppCenterActivity.class, R.string.client_tab_app_center);
        tab("MXContactsActivity", MXContactsActivity.class, R.string.client_tab_contacts);
        tab("MineActivity", MineActivity.class, R.string.client_tab_mine);
    }

    /**
     * Registering the same name twice replaces both its class and its label.
     */
    private static void tab(String name, Class<?> activity, int label) {
        TAB_CLASSES.put(name, activity);
        TAB_LABELS.put(name, label);
    }

    /**
     * Main screens alive now; a relaunch creates the new one before the old one is destroyed.
     */
    private static int liveScreens;

    /**
     * Names of the tabs now on the bar, in bar order; they double as the ids of their child
     * activities in the LocalActivityManager.
     */
    private final List<String> tabs = new ArrayList<>();
    /**
     * True only for an instance that got past endSession in onCreate; an instance launched only to
     * end the session never adds itself to liveScreens, so its onDestroy must not subtract itself
     * either.
     */
    private boolean live;
    private FrameLayout content;
    private LinearLayout tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only ends the session stops here with no layout, so the views stay null
        // and live stays false.
        if (endSession(getIntent())) {
            return;
        }
        setContentView(R.layout.client_tab);
        content = findViewById(R.id.client_tab_content);
        tabBar = findViewById(R.id.client_tab_bar);
        live = true;
        // The count goes up before the flag is set, so when an older instance is destroyed later
        // it still sees another screen. Example: old screen 1, new one created 2, old destroyed 1,
        // and 1 > 0 keeps the flag true.
        liveScreens++;
        MXKit.getInstance().setClientTabIsExist(true);
        MXKit.getInstance().setTabUIListener(new MXKit.MXTabUIListener() {
            @Override
            public void hideTabWidget() {
                tabBar.setVisibility(View.GONE);
            }

            @Override
            public void reInit(boolean isWeb) {
                // reInit may be called off the main thread, hence runOnUiThread; isWeb is ignored.
                runOnUiThread(() -> buildTabs());
            }

            @Override
            public void showTabWidget() {
                tabBar.setVisibility(View.VISIBLE);
            }
        });
        if (MXKit.getInstance().getTabActivityStatusListener() != null) {
            MXKit.getInstance().getTabActivityStatusListener().onCreate(this);
        }
        initChatHeader();
        MineActivity.initCircleHeader(this);
        // buildTabs runs after both headers are set, and openTarget runs after buildTabs, so a
        // requested tab is already in tabs when showTab checks for it.
        buildTabs();
        openTarget(getIntent());
    }

    /**
     * The chat tab's header, set on the shared ChatManager before the chat screen starts (as
     * MineActivity sets the circle's and the app centre's): its title, a new chat (one person, or
     * several for a group, from the contact picker) and the secret chats.
     */
    private void initChatHeader() {
        ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
        // Inflated without a parent, so the chat manager's container decides its layout params.
        View header = LayoutInflater.from(this).inflate(R.layout.client_chat_header, null);
        header.findViewById(R.id.client_chat_header_new).setOnClickListener(v -> chatManager.startNewChat(this));
        header.findViewById(R.id.client_chat_header_secret).setOnClickListener(v -> {
            // Tapping the secret-chat button does nothing while no listener is set on the chat
            // manager.
            if (chatManager.getOnSecretClickListener() != null) {
                chatManager.getOnSecretClickListener().onChatHeaderSecretClick();
            }
        });
        chatManager.setHeaderView(header);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for any code that reads it later.
        setIntent(intent);
        if (!endSession(intent)) {
            openTarget(intent);
        }
    }

    /**
     * Shows the tabs that are listed and switched on, from the first one; earlier tab screens are
     * closed (after a network switch they belong to the other network).
     */
    private void buildTabs() {
        // Destroys the previous children by name, finishing them, before the list is cleared;
        // otherwise startActivity with the same name would reuse the old child screen.
        for (String name : tabs) {
            getLocalActivityManager().destroyActivity(name, true);
        }
        tabs.clear();
        tabBar.removeAllViews();
        // The array sets the order, and names missing from TAB_CLASSES or switched off are
        // skipped. Example: {MXChatActivity, MXNewsActivity, MineActivity} with news disabled
        // gives tabs [MXChatActivity, MineActivity].
        for (String name : getResources().getStringArray(R.array.client_tab_activities)) {
            if (TAB_CLASSES.containsKey(name) && isTabOn(name)) {
                tabs.add(name);
                TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.client_tab_item, tabBar, false);
                tab.setText(TAB_LABELS.get(name));
                // The tag carries the name, so the shared click handler and the selection loop in
                // showTab can match the item.
                tab.setTag(name);
                tab.setOnClickListener(v -> showTab((String) v.getTag()));
                tabBar.addView(tab);
            }
        }
        // Needs at least one tab listed and switched on, because the first tab is shown
        // immediately.
        showTab(tabs.get(0));
    }

    /**
     * Circle and app-centre tabs are hidden when the "Me" tab is set to include them, and
     * workbench and app centre share one switch. Any name not checked here is always on.
     */
    private boolean isTabOn(String name) {
        if ("MXNewsActivity".equals(name)) {
            return FeatureChecker.getInstance(this).isNewsEnabled();
        }
        if ("MXCircleActivity".equals(name)) {
            return FeatureChecker.getInstance(this).isWorkCircleEnabled() && !AppConfigUtils.isEnabled(this, "client_tab_mine_include_circle");
        }
        if ("MXNewAppCenterActivity".equals(name) || "MXWorkBenchActivity".equals(name)) {
            return !AppConfigUtils.isEnabled(this, "client_tab_mine_include_app_center");
        }
        return true;
    }

    private void showTab(String name) {
        // Names not on the bar are ignored, so openTarget can request the chat or circle tab even
        // when that tab is off.
        if (!tabs.contains(name)) {
            return;
        }
        // startActivity returns the window of the running child, or of a new one, and its decor
        // view is what gets embedded.
        View screen = getLocalActivityManager().startActivity(name, new Intent(this, TAB_CLASSES.get(name))).getDecorView();
        // If the view is already in the frame, the same tab was chosen again and only the
        // selection is refreshed. Otherwise the view is first detached from any old parent,
        // because addView rejects a view that already has one.
        if (screen.getParent() != content) {
            content.removeAllViews();
            if (screen.getParent() != null) {
                ((ViewGroup) screen.getParent()).removeView(screen);
            }
            content.addView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Exactly one bar item ends up selected: the one whose tag equals name.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(name.equals(tabBar.getChildAt(i).getTag()));
        }
    }

    /**
     * What a notification, an unlock or another app asked to open.
     */
    private void openTarget(Intent intent) {
        // Each extra is handled on its own, so a single intent can switch tabs and also open a
        // chat, an app and a web page.
        if (intent.getBooleanExtra("show_chat_list", false) || intent.getBooleanExtra("com.welbefen.client.unread.info", false)) {
            showTab("MXChatActivity");
        }
        // -999 here and -1 for group_id mark a missing extra; only positive ids trigger an action.
        int chatId = intent.getIntExtra("auto_chat_id", -999);
        if (chatId > 0) {
            MXAPI.getInstance(this).openConversation(chatId);
        }
        String app = intent.getStringExtra("auto_open_app");
        if (!TextUtils.isEmpty(app)) {
            UrlAppLaunchHelper.getInstance().launchAnyUrl(this, new NativeOperation(), app, null, false);
        }
        String sheet = intent.getStringExtra("app2app_tab_sheet");
        if (!TextUtils.isEmpty(sheet)) {
            MXWebActivity.loadUrl(this, sheet);
        }
        int groupId = intent.getIntExtra("group_id", -1);
        if (groupId > 0) {
            // The group is switched before the circle tab is shown, so the tab opens on that
            // group.
            MXUIEngine.getInstance().getCircleManager().switchToGroup(groupId);
            showTab("MXCircleActivity");
        }
    }

    /**
     * "finish": the session ended (logout, kicked out, password changed) and login opens again,
     * with the reason; a forced exit closes the app instead. "master_clear": the data was wiped
     * and login starts over.
     */
    private boolean endSession(Intent intent) {
        String action = intent.getAction();
        // Any other action, including null, is a normal launch.
        if (!"finish".equals(action) && !"master_clear".equals(action)) {
            return false;
        }
        // The kit's flag is cleared before the status listener hears onLogout.
        MXKit.getInstance().setClientTabIsExist(false);
        if (MXKit.getInstance().getTabActivityStatusListener() != null) {
            MXKit.getInstance().getTabActivityStatusListener().onLogout(this);
        }
        // A forced exit applies only to "finish"; it calls the kit's logout with a null second
        // argument and does not open login.
        if ("finish".equals(action) && intent.getBooleanExtra("force_quit_app", false)) {
            MXKit.getInstance().logout(this, null);
        } else {
            // "master_clear" always leads to the employee-number screen, and "finish" leads to the
            // build's login page.
            Class<?> login = "master_clear".equals(action) ? EmployeeNumberActivity.class
                    : MXConfigHelper.useDeprecatedLoginPage() ? LoginActivity.class : PasswordAuthActivity.class;
            Intent loginIntent = new Intent(this, login);
            // Passes the reason and the app-to-app state on to login: error_message for
            // LoginActivity's toast, and the start type (default false) and data type (default
            // -1).
            loginIntent.putExtra("error_message", intent.getStringExtra("error_message"));
            loginIntent.putExtra("start_type_app2app", intent.getBooleanExtra("start_type_app2app", false));
            loginIntent.putExtra("app2app_data_type", intent.getIntExtra("app2app_data_type", -1));
            startActivity(loginIntent);
        }
        // Finishes in both branches, and returns true so onCreate and onNewIntent skip the rest of
        // their work.
        finish();
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, which comes after onCreate and its openTarget.
        MXAPI.getInstance(this).launchShareActivityIfPossible(this);
    }

    /**
     * Each return to the main screen tries the automatic attendance check-in (it does nothing
     * unless attendance is licensed, and once the user is checked in).
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped for an instance that only ended the session.
        if (live) {
            AttendCheckInManager.getInstance().tryAutoCheckIn(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MXKit.getInstance().getTabActivityStatusListener() != null) {
            // Results of activities started from this group are passed to the kit's tab status
            // listener, when one is set.
            MXKit.getInstance().getTabActivityStatusListener().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an instance that was counted in onCreate subtracts itself, and the flag stays true
        // while another main screen is still alive.
        if (live) {
            liveScreens--;
            MXKit.getInstance().setClientTabIsExist(liveScreens > 0);
            if (MXKit.getInstance().getTabActivityStatusListener() != null) {
                MXKit.getInstance().getTabActivityStatusListener().onDestroy(this);
            }
        }
    }
}
