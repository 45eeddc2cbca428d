/*
 * Holds one process-wide engine that lazily creates the UI module managers for chat, contacts, app
 * center, circle, web and news, and tracks the current network id. The id is read once from the
 * cached user's current identity when the engine is built. After that, switchNetwork replaces it
 * and passes the new id to whichever of the chat, circle, contact, web and news managers already
 * exist, then to the app center controller, cloud drive sync and read-mark sync. The chat manager
 * gets a fixed set of chat plugins registered when it is first created. Requests to show a circle
 * are handed to a listener set from outside.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.AppShakePlugin;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.CloudDocPlugin;
import com.welbefen.kit.ui.chat.ContactCardPlugin;
import com.welbefen.kit.ui.chat.CustomMessagePlugin;
import com.welbefen.kit.ui.chat.HealthPlugin;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MapLocationPlugin;
import com.welbefen.kit.ui.chat.OcuCardPlugin;
import com.welbefen.kit.ui.chat.RedPacketPlugin;
import com.welbefen.kit.ui.chat.RichMessagePlugin;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.VideoCallStatusPlugin;
import com.welbefen.kit.ui.chat.XYVideoPlugin;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.web.WebManager;

import unnamed.CacheManager;
import unnamed.PanSyncManager;
import unnamed.ReadSyncManager;

public class MXUIEngine {

    /**
     * Each manager field stays null until its getter is first called. switchNetwork and
     * switchCircleGroup only reach managers created before they run, and never create one
     * themselves.
     */
    private ChatManager   chatManager;
    private ContactManager   contactManager;
    private AppCenterManager appCenterManager;
    private CircleManager circleManager;
    private WebManager webManager;
    private NewsManager   newsManager;
    /**
     * Null until setViewSwitchListener is called; while it is null, switchToCircle does nothing.
     */
    private ViewSwitchListener viewSwitchListener;
    /**
     * Created on the first getInstance call; nothing in this class resets it, so the constructor's
     * network-id lookup runs once.
     */
    private static MXUIEngine        instance = null;

    /**
     * Keeps its default 0 when no cached account or identity exists at construction; afterwards
     * only switchNetwork changes it.
     */
    private int curNetworkId;

    /**
     * Both the account and its current identity may be missing; either null leaves curNetworkId at
     * 0 instead of throwing.
     */
    private MXUIEngine() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            UserIdentity identity = userAccount.getCurrentIdentity();
            if (identity != null) {
                curNetworkId = identity.getNetwork_id();
            }
        }
    }

    /**
     * The cached user is read during this first call, so the starting network id comes from
     * whoever is cached at that moment.
     */
    public static MXUIEngine getInstance() {
        if (instance == null) {
            instance = new MXUIEngine();
        }
        return instance;
    }

    /**
     * Cached after first creation. switchNetwork never calls into this object; the app center's
     * network change goes through AppCenterController instead.
     */
    public AppCenterManager getAppCenterManager() {
        if (appCenterManager == null) {
            appCenterManager = new AppCenterManager();
        }
        return appCenterManager;
    }

    /**
     * The circle manager is also the target of switchCircleGroup, which has no effect until this
     * getter has created it.
     */
    public CircleManager getCircleManager() {
        if (circleManager == null) {
            circleManager = new CircleManager();
        }
        return circleManager;
    }

    /**
     * 获取Chat模块管理器
     *
     * @return Chat模块管理器
     */
    public ChatManager getChatManager() {
        // The plugin setup below runs only inside this null check, so plugins are registered once,
        // together with the manager's creation.
        if (chatManager == null) {
            chatManager = new ChatManager();
            // Each plugin gets a display-name string resource, a key, a footer flag and an icon.
            // Only the contact card and map location plugins are shown in the IM footer. Those two
            // and the custom message plugin are the only ones given an icon; the others pass 0,
            // which Android never assigns to a resource.
            MXChatPlugin contactCardPlugin = new ContactCardPlugin();
            contactCardPlugin.setNameResStringID(R.string.mx_app_panel_item_contact_card);
            contactCardPlugin.setKey("contact_card");
            contactCardPlugin.setShowInIMFooter(true);
            contactCardPlugin.setDrawableResID(R.drawable.mx_icon_panel_contact_card);

            MXChatPlugin customMessagePlugin = new CustomMessagePlugin();
            customMessagePlugin.setNameResStringID(R.string.mx_app_panel_item_custom_message);
            customMessagePlugin.setKey("share_custom_message");
            customMessagePlugin.setShowInIMFooter(false);
            customMessagePlugin.setDrawableResID(R.drawable.mx_app_panel_item_custom_message);


            MXChatPlugin videoStatusPlugin = new VideoCallStatusPlugin();
            videoStatusPlugin.setNameResStringID(R.string.chat_video_status_name);
            videoStatusPlugin.setKey("meeting");
            videoStatusPlugin.setShowInIMFooter(false);
            videoStatusPlugin.setDrawableResID(0);

            MXChatPlugin redPacketPlug = new RedPacketPlugin();
            redPacketPlug.setNameResStringID(R.string.mx_app_panel_item_red_pocket);
            redPacketPlug.setKey("red_packet");
            redPacketPlug.setShowInIMFooter(false);
            redPacketPlug.setDrawableResID(0);

            MXChatPlugin walkingPlug = new HealthPlugin();
            walkingPlug.setNameResStringID(R.string.mx_app_panel_item_health_walking);
            walkingPlug.setKey("walking");
            walkingPlug.setShowInIMFooter(false);
            // The walking plugin is the only one that also calls setParentViewEnable(false).
            walkingPlug.setParentViewEnable(false);
            walkingPlug.setDrawableResID(0);

            MXChatPlugin mapLocationPlug = new MapLocationPlugin();
            mapLocationPlug.setNameResStringID(R.string.mx_map_location);
            mapLocationPlug.setKey("mx_location");
            mapLocationPlug.setShowInIMFooter(true);
            mapLocationPlug.setDrawableResID(R.drawable.mx_icon_panel_location);

            MXChatPlugin shareDocViewPlugin = new ShareDocViewPlugin();
            shareDocViewPlugin.setNameResStringID(R.string.mx_app_panel_item_share_docs);
            shareDocViewPlugin.setKey("mx_doc_view");
            shareDocViewPlugin.setShowInIMFooter(false);
            shareDocViewPlugin.setDrawableResID(0);

            MXChatPlugin ocuCardPlugin = new OcuCardPlugin();
            ocuCardPlugin.setNameResStringID(R.string.mx_service_contact);
            ocuCardPlugin.setKey("ocu_card");
            ocuCardPlugin.setShowInIMFooter(false);
            ocuCardPlugin.setDrawableResID(0);

            MXChatPlugin appShakePlugin = new AppShakePlugin();
            appShakePlugin.setNameResStringID(R.string.mx_plugin_app_shake_text);
            appShakePlugin.setKey("app_shake");
            appShakePlugin.setShowInIMFooter(false);
            appShakePlugin.setDrawableResID(0);

            MXChatPlugin richMessagePlugin = new RichMessagePlugin();
            richMessagePlugin.setNameResStringID(R.string.mx_message_rich);
            richMessagePlugin.setKey("rich_message");
            richMessagePlugin.setShowInIMFooter(false);
            richMessagePlugin.setDrawableResID(0);

            MXChatPlugin docPlugin = new CloudDocPlugin();
            docPlugin.setNameResStringID(R.string.mx_cloud_doc);
            docPlugin.setKey("cloud_doc");
            docPlugin.setShowInIMFooter(false);
            docPlugin.setDrawableResID(0);

            MXChatPlugin xyVideoPlugin = new XYVideoPlugin();
            xyVideoPlugin.setNameResStringID(R.string.chat_video_status_name);
            xyVideoPlugin.setKey("XY_Video");
            xyVideoPlugin.setShowInIMFooter(false);
            xyVideoPlugin.setDrawableResID(0);

            // All twelve plugins configured above are added here, in this sequence. A new plugin
            // needs both a configuration block and its own addChatPlugin call.
            chatManager.addChatPlugin(contactCardPlugin);
            chatManager.addChatPlugin(customMessagePlugin);
            chatManager.addChatPlugin(videoStatusPlugin);
            chatManager.addChatPlugin(redPacketPlug);
            chatManager.addChatPlugin(walkingPlug);
            chatManager.addChatPlugin(mapLocationPlug);
            chatManager.addChatPlugin(shareDocViewPlugin);
            chatManager.addChatPlugin(ocuCardPlugin);
            chatManager.addChatPlugin(appShakePlugin);
            chatManager.addChatPlugin(richMessagePlugin);
            chatManager.addChatPlugin(docPlugin);
            chatManager.addChatPlugin(xyVideoPlugin);
        }
        return chatManager;
    }

    /**
     * 获取Contact模块管理器
     *
     * @return Contact模块管理器
     */
    public ContactManager getContactManager() {
        if (contactManager == null) {
            contactManager = new ContactManager();
        }
        return contactManager;
    }

    /**
     * Returns the id set at construction or by the latest switchNetwork; 0 if neither supplied
     * one.
     */
    public int getCurrentNetworkId() {
        return curNetworkId;
    }

    public NewsManager getNewsManager() {

        if (newsManager == null) {
            newsManager = new NewsManager();
        }
        return newsManager;
    }

    public WebManager getWebManager() {
        if (webManager == null) {
            webManager = new WebManager();
        }
        return webManager;
    }

    public void setViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    /**
     * Forwards only to an existing circle manager and does not create one, so a call made before
     * getCircleManager is dropped.
     */
    public void switchCircleGroup(int groupId) {
        if (circleManager != null) {
            circleManager.switchToGroup(groupId);
        }
    }

    public void switchNetwork(Context context, int networkId) {
        // The unread dispatch and the tab UI re-init run before any manager is switched.
        KitCommonUtils.sendUnreadDispatch(context,false);
        MXKit.getInstance().getTabUIListener().reInit(false);
        if (chatManager != null) {
            chatManager.switchNetwork(networkId);
        }
        if (circleManager != null) {
            circleManager.switchNetwork(networkId);
        }
        if (contactManager != null) {
            contactManager.switchNetwork(networkId);
        }
        if (webManager != null) {
            webManager.switchNetwork(networkId);
        }
        if (newsManager != null) {
            newsManager.switchNetwork(networkId);
        }

        // Runs on every switch, whether or not getAppCenterManager was ever called. Cloud drive
        // sync starts only when hasCloudDrive reports true for this context.
        AppCenterController.getInstance().switchNetwork(context, networkId);
        if (KitCommonUtils.hasCloudDrive(context)) {
            PanSyncManager.getInstance().startSync(true, true, new ServiceCallback(context));
        }
        ReadSyncManager.getInstance().syncReadMarks(context);
        // Assigned last, so any code reached from the calls above that reads getCurrentNetworkId
        // still sees the previous network.
        this.curNetworkId = networkId;
    }

    public void switchToCircle(Context context, int circleId) {
        // Without a registered listener the request is silently ignored.
        if (null != viewSwitchListener) {
            viewSwitchListener.switchToCircle(context, circleId);
        }
    }

    /**
     * Implemented outside this class and registered through setViewSwitchListener; switchToCircle
     * passes the context and circle id through unchanged.
     */
    public interface ViewSwitchListener {
        public void switchToCircle(Context context, int circleId);
    }

    public interface NetworkSwitchListener {
        public void switchNetwork(int network_id);
    }
}
