package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class RemoteAppLauncher implements AppLauncher {

    /**
     * Handles the two '#' forms by splitting on '/'. Example: '#ocus/42' splits into ['#ocus',
     * '42'], and 42 is the OCU id; '#topics' opens the topic list and '#topics/7' opens topic 7.
     * Any other '#' URL does nothing.
     */
    private void launchInsideUrlApp(final Context context, final AppInfo appInfo) {
        String appUrl = appInfo.getUrl();
        if (appUrl.startsWith("#ocus")) {
            String[] rets = appUrl.split("/");
            // The OCU cache is per network, so the current identity's id is required; without it
            // nothing opens.
            final UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }
            int networkId = user.getCurrentIdentity().getId();
            ConversationOcuInfo conversationOcuInfo = CacheManager.getInstance().getOcuInfo(networkId, rets[1]);
            // On a cache miss the OCU details are fetched, and the conversation opens with the
            // owner's public person id. Only success is overridden, so a failed fetch opens
            // nothing from this code.
            if (null == conversationOcuInfo) {
                ConversationService cService = new ConversationService();
                cService.fetchOcuDetailByOcuId(rets[1], networkId, new ViewCallBack(context) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        ConversationOCUOwner conversationOcuInfo = (ConversationOCUOwner) obj;

                        AppCenterService appCenterService = new AppCenterService();
                        appCenterService.logAppLaunch(context, appInfo.getOid());
                        startOcuConversation(context, conversationOcuInfo.getPublic_person_id(), networkId);
                    }
                });
            } else {
                AppCenterService appCenterService = new AppCenterService();
                appCenterService.logAppLaunch(context, appInfo.getOid());
                startOcuConversation(context, conversationOcuInfo.getOcuUserID(), networkId);
            }
        } else if (appUrl.startsWith("#topics")) {
            String[] rets = appUrl.split("/");
            // A bare '#topics' yields one part after the split and opens the list; otherwise the
            // second part is parsed as the topic id. FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // instance of the target activity in the task to the top instead of stacking another.
            if (rets.length == 1) {
                Intent intent = new Intent(context, CircleTopicsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                int topicId = Integer.valueOf(rets[1]).intValue();
                Intent intent = new Intent(context, TopicsDetailActivity.class);
                intent.putExtra("topic_id", topicId);
                intent.putExtra("topic_name", context.getString(R.string.mx_toast_topic_detail));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Checks run in order: password verification takes over first, an empty URL is ignored, and
     * then the URL prefix selects the route.
     */
    private void launchRemoteWebApp(final Context context, final AppInfo app, final AppCenterManager.OnAPPLaunchListener launchListener, AppCenterManager.OnPasswordVerityListener passwordVerityListener, final String initData) {



        if (null != passwordVerityListener) {
            passwordVerityListener.onHandleVerity();
            return;
        }

        if (TextUtils.isEmpty(app.getUrl())) {
            return;
        } else {
            if (app.getUrl().startsWith("#")) {

                launchInsideUrlApp(context, app);

            } else if (app.getUrl().startsWith("launchApp://")) {
                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, app.getUrl());
            } else {
                // Plain web URLs need a valid SSO cookie. When it is invalid and a refresh token
                // exists, the cookie is refreshed and checked again, and a failed refresh or a
                // cookie that is still invalid logs the user out. With no refresh token nothing is
                // opened.
                if (MXKit.checkThriftCookieValid()) {
                    setCookieAndStart(context, app, launchListener, initData);
                } else {
                    String refreshToken = MXKit.getRefreshToken();
                    if (!TextUtils.isEmpty(refreshToken)) {
                        UserService userService = new UserService();
                        userService.refreshSsoCookie(refreshToken, new ViewCallBack(context) {

                            @Override
                            public void failure(MXError error) {
                                MXKit.getInstance().logout(context, null);
                            }

                            @Override
                            public void success(Object obj) {
                                if (MXKit.checkThriftCookieValid()) {
                                    setCookieAndStart(context, app, launchListener, initData);
                                } else {
                                    MXKit.getInstance().logout(context, null);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void setCookieAndStart(Context context, AppInfo app, AppCenterManager.OnAPPLaunchListener launchListener, String initData) {
        MXKit.sync4ACookie(context);
        EventRecordHelper.getInstance().addMiniAppStartEvent(context, app, app.getScenario_id());
        Intent intent = new Intent(context, MXWebActivity.class);
        String appUrl = app.getUrl();
        // Relative URLs are prefixed with the configured server host, so '/portal/index.html'
        // becomes host + '/portal/index.html'. The 'http' prefix test also matches https.
        if (!TextUtils.isEmpty(appUrl) && !appUrl.startsWith("http")) {
            appUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + appUrl;
        }
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", appUrl);
        intent.putExtra("launch_remote_web_app", true);
        // initData is added only when it is non-empty, so the page gets no extra param rather than
        // an empty one.
        if (!TextUtils.isEmpty(initData))
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", initData);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME", app.getName());
        if (null != launchListener) {
            launchListener.handleIntent(intent);
        }
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.logAppLaunch(context, app.getOid());
        context.startActivity(intent);
    }

    /**
     * Opens the chat with an OCU. A conversation found in the local chat database is refreshed
     * into the intent and opened at once. Otherwise it is queried from the server behind a
     * progress dialog, and a returned conversation is marked with draft 'true' before opening; a
     * null result opens nothing.
     */
    private void startOcuConversation(Context context, int ocuId, int networkId) {
        Conversation conv = ChatDatabase.getInstance(context).findConversationByInterlocutor(ocuId, networkId, null, false);
        final Intent intent = new Intent(context, ConversationActivity.class);
        if (conv != null) {
            intent.putExtra("conversation_object", conv);
            KitCommonUtils.refreshConversation(context, conv, intent);
            context.startActivity(intent);
        } else {
            ConversationService conversationService = new ConversationService();
            conversationService.queryConversationByOcu(ocuId, new ViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object obj) {
                    Conversation newConv = (Conversation) obj;
                    if (newConv != null) {
                        newConv.setDraft("true");
                        intent.putExtra("conversation_object", newConv);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData) {
        // The upgrade listener is answered before the launch starts, with null as the info.
        if (null != appUpgradeListener) {
            appUpgradeListener.onGetUpdateInfoSuccess(null);// remote apps need no upgrade
        }
        launchRemoteWebApp(context, appInfo, appLaunchListener, null, initData);
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData, AppCenterManager.OnPasswordVerityListener passwordVerityListener) {
        // This overload never notifies the upgrade listener. It passes the password listener
        // through, so verification can take over the launch.
        launchRemoteWebApp(context, appInfo, appLaunchListener, passwordVerityListener, initData);
    }


    @Override
    public void launch(Context context, AppInfo app) {

    }
}
