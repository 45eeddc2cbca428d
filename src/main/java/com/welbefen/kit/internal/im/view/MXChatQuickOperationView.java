/*
 * Quick-operation strip that holds up to three kinds of entries in one horizontal container: a
 * to-do entry inserted at the front, a cloud document entry, and a MXChatQuickPluginView of quick
 * apps. loadQuickBar asks the template config whether to fetch quick apps, then runs the group or
 * one-to-one loader; each filters the fetched apps and passes them to showPluginView, which
 * switches to the main thread and creates, refreshes or removes the plugin view. updateVisibility
 * shows the strip only when no blocking flag is set and the container has children. The keyboard,
 * attachment and emoji setters clear the other two flags when set to true, but none of them calls
 * updateVisibility, so callers must call it afterwards.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatCache;
import unnamed.ChatMessageHelper;

public class MXChatQuickOperationView extends FrameLayout {

    /**
     * Single container for all entries; the to-do, cloud document and plugin views are found again
     * by their type.
     */
    private LinearLayout pluginContainer;
    // 键盘是否显示
    private boolean softInputShow;
    // 附件是否显示
    private boolean attachShow;
    // 表情面板是否显示
    private boolean smileShow;
    // 会话是否不可用
    private boolean conversationInvalid = false;


    public MXChatQuickOperationView(@NonNull Context context) {
        this(context, null);
    }

    public MXChatQuickOperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXChatQuickOperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Linear search comparing the given id with each app's id as a string; null apps are skipped,
     * the first match wins, and a null id never matches.
     */
    private MXChatQuickApp findAppById(List<MXChatQuickApp> apps, String id) {
        for (MXChatQuickApp app : apps) {
            if (null == app) {
                continue;
            }
            if (TextUtils.equals(id, String.valueOf(app.getId()))) {
                return app;
            }
        }
        return null;
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.mx_chat_quick_operation_layout, null);
        pluginContainer = root.findViewById(R.id.mx_operation_parent_layout);
        addView(root);
    }

    /**
     * Adds or removes the cloud document entry. It is shown only for group conversations that are
     * not OCU and have folders enabled in the scene config or are in secrecy mode; for example, a
     * non-OCU group without scene config but in secrecy mode shows it.
     */
    public void updateCloudDocView(Conversation conversation) {
        boolean isGroup = conversation.isMultiUser();
        boolean secrecyMode = ChatMessageHelper.isSecrecyConversation(conversation);
        boolean enableFolder = conversation.getConv_scene_config() != null && conversation.getConv_scene_config().isIs_enable_folder();
        boolean isOcu = conversation.isOCUConversation();
        View cloudDocView = null;
        int childCount = pluginContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = pluginContainer.getChildAt(i);
            if (child instanceof MXChatGroupCloudDocView) {
                cloudDocView = child;
            }
        }

        final boolean needShowCloudDoc = isGroup && !isOcu && (enableFolder || secrecyMode);
        if (!needShowCloudDoc) {
            if (cloudDocView != null) {
                pluginContainer.removeView(cloudDocView);
            }
            return;
        }

        //  需要展示
        if (cloudDocView != null) {
            // An existing entry is kept as is, still bound to the Conversation object it was
            // created with.
            return;
        }

        MXChatGroupCloudDocView docView = new MXChatGroupCloudDocView(getContext(), conversation);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 10dp gap to the left of the entry, matching the other entries.
        layoutParams.leftMargin = WindowUtils.dip2px(getContext(), 10.0f);
        pluginContainer.addView(docView, layoutParams);
        updateVisibility();
    }

    /**
     * Null conversations and secret chats leave the strip untouched. When the config callback
     * yields false, a null list is passed with the group flag so that any plugin view is removed
     * without the per-identity check; one-to-one OCU conversations load nothing.
     */
    public void loadQuickBar(Conversation conversation) {
        if (null == conversation) {
            return;
        }
        if (conversation.isSecretChat()) {
            return;
        }
        ChatTplConfigHelper.getInstance().isIs_dis_quickbar(getContext(), conversation, aBoolean -> {
            if (aBoolean) {
                if (conversation.isMultiUser()) {
                    loadMultiUserPlugins(conversation);
                } else {
                    if (!conversation.isOCUConversation())
                        loadSingleUserPlugins(conversation);
                }
            } else {
                showPluginView(conversation, true, null);
            }
        });
    }



    /**
     * 加载多人会话的插件
     */
    public void loadMultiUserPlugins(final Conversation conversation) {
        // Errors are ignored, so a failed load leaves the current plugin view in place.
        MXChatQuickAppHelper.getInstance().loadChatPluginData(getContext(), conversation, new MXCommonCallBack() {
            @Override
            public void mxError(Object error) {

            }

            @Override
            public void onSuccess(Object data) {
                List<MXChatQuickApp> tmpComponents = (List<MXChatQuickApp>) data;
                if (tmpComponents != null && !tmpComponents.isEmpty()) {
                    // Apps not supported on this platform are collected first and removed
                    // afterwards, which changes the list returned by the helper in place.
                    List<MXChatQuickApp> unSupportedApps = new ArrayList<>();
                    for (int i = 0; i < tmpComponents.size(); i++) {
                        MXChatQuickApp tmpApp = tmpComponents.get(i);
                        if (null != tmpApp) {
                            if (!tmpApp.isSupportPlatform()) {
                                unSupportedApps.add(tmpApp);
                            }
                        }
                    }

                    tmpComponents.removeAll(unSupportedApps);
                    // A non-creator with no supported apps gets no plugin view. The creator falls
                    // through with an empty list, which still produces a plugin view showing only
                    // the "more" entry.
                    if (conversation.getCreator_id() != conversation.getCurrent_user_id()) {
                        if (tmpComponents.isEmpty()) {
                            showPluginView(conversation, true, null);
                            return;
                        }
                    }

                    //  筛选出place字段为annex的插件，根据id去重，并按sort_num排序
                    final List<MXChatQuickApp> validList = new ArrayList<>();
                    for (int i = 0; i < tmpComponents.size(); i++) {
                        MXChatQuickApp tmpApp = tmpComponents.get(i);
                        if (null == tmpApp) {
                            continue;
                        }
                        String place = tmpApp.getPlace();
                        if (TextUtils.equals(place, "annex")) {
                            String tmpAppId = String.valueOf(tmpApp.getId());
                            MXChatQuickApp curExist = findAppById(validList, tmpAppId);
                            if (null == curExist) {
                                validList.add(tmpApp);
                            }
                        }
                    }

                    // Collections.sort is stable, so apps with equal sort_num keep their fetched
                    // order.
                    Collections.sort(validList, (app1, app2) -> {
                        if (null == app1) {
                            return -1;
                        } else if (null == app2) {
                            return -1;
                        } else {
                            int left = app1.getSort_num();
                            int right = app2.getSort_num();
                            if (left > right) {
                                return 1;
                            } else if (left < right) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    showPluginView(conversation, true, validList);
                } else {
                    showPluginView(conversation, true, null);
                }
            }
        });
    }

    /**
     * 加载单人会话插件
     */
    public void loadSingleUserPlugins(final Conversation conversation) {
        // Without a current user and identity nothing is loaded, since the saved selection is
        // stored per identity.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) return;
        if (account.getCurrentIdentity() == null) return;
        final int current_identity_id = account.getCurrentIdentity().getId();
        MXChatQuickAppHelper.getInstance().loadChatPluginData(getContext(), conversation, new MXCommonCallBack() {
            @Override
            public void mxError(Object error) {

            }

            @Override
            public void onSuccess(Object data) {
                List<MXChatQuickApp> tmpComponents = (List<MXChatQuickApp>) data;
                // An empty fetch removes the plugin view through showPluginView's null-list path.
                if (tmpComponents == null || tmpComponents.isEmpty()) {
                    showPluginView(conversation, false, null);
                } else {
                    // The saved comma-separated id list sets both which apps appear and their
                    // order. Ids missing from the fetch or unsupported are skipped, and repeats
                    // are dropped. Example: "5,3,5,9" with 9 absent gives apps 5 then 3.
                    String selectIds = MXPreferenceEngine.getInstance(getContext()).getSingleChatQuickAppList(current_identity_id);
                    List<String> selectIdArr = ListLogFormatter.toList(selectIds.split(","));
                    List<MXChatQuickApp> selectedList = new ArrayList<>();
                    for (int i = 0; i < selectIdArr.size(); i++) {
                        String selectId = selectIdArr.get(i);
                        MXChatQuickApp tmpApp = findAppById(tmpComponents, selectId);
                        if (null == tmpApp || !tmpApp.isSupportPlatform()) {
                            continue;
                        }
                        String tmpAppId = String.valueOf(tmpApp.getId());
                        MXChatQuickApp curExist = findAppById(selectedList, tmpAppId);
                        if (null == curExist) {
                            selectedList.add(tmpApp);
                        }
                    }
                    showPluginView(conversation, false, selectedList);
                }
            }


        });
    }

    /**
     * Checks run in priority order; any blocking flag or a missing container hides the strip,
     * otherwise it is visible exactly when the container has at least one child.
     */
    public void updateVisibility() {
        if (conversationInvalid) {
            setVisibility(View.GONE);
            return;
        }
        if (pluginContainer == null) {
            setVisibility(View.GONE);
            return;
        }
        if (softInputShow) {
            setVisibility(View.GONE);
            return;
        }
        if (attachShow) {
            setVisibility(View.GONE);
            return;
        }
        if (smileShow) {
            setVisibility(View.GONE);
            return;
        }
        if (pluginContainer.getChildCount() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void showPluginView(Conversation conversation, boolean isGroup, final @Nullable List<MXChatQuickApp> quickApps) {
        // Posted to the main thread because the loaders call this from helper callbacks.
        ThreadHelper.runOnMain(() -> {
            int childCount = pluginContainer.getChildCount();
            MXChatQuickPluginView foundView = null;

            // If several plugin views exist, the last one is the one reused.
            for (int i = 0; i < childCount; i++) {
                View childAt = pluginContainer.getChildAt(i);
                if (childAt instanceof MXChatQuickPluginView) {
                    foundView = (MXChatQuickPluginView) childAt;
                }
            }
            // One-to-one chats also need the per-identity quick-app switch to be on; when it is
            // off, or the list is null, the plugin view is removed.
            if (!isGroup) {
                UserAccount account = CacheManager.getInstance().getCurrentUser();
                if (account == null) return;
                if (account.getCurrentIdentity() == null) return;
                int current_identity_id = account.getCurrentIdentity().getId();
                boolean isOpen = MXPreferenceEngine.getInstance(getContext()).getSingleChatQuickAppOpen(current_identity_id);
                if (!isOpen || null == quickApps) {
                    if (foundView != null) {
                        pluginContainer.removeView(foundView);
                    }
                    updateVisibility();
                    return;
                }

            } else {
                if (null == quickApps) {
                    if (null != foundView) {
                        pluginContainer.removeView(foundView);
                    }
                    updateVisibility();
                    return;
                }


            }
            // An existing plugin view is refreshed in place and visibility is not recomputed; a
            // new one is appended after the other entries.
            if (foundView != null) {
                foundView.refreshApps(conversation.getConversation_id(), isGroup, quickApps);
            } else {
                MXChatQuickPluginView pluginRoot = new MXChatQuickPluginView(getContext(), conversation, isGroup, quickApps);
                pluginContainer.addView(pluginRoot);
                updateVisibility();
            }
        });
    }

    /**
     * Removes any current to-do entry, then shows the first cached entry with gtype 0, and only
     * when its rStatus is 0.
     */
    public void updateUpComingView(int conversationId) {
        int childCount = pluginContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = pluginContainer.getChildAt(i);
            if (childAt instanceof MXChatUpComingView) {
                pluginContainer.removeView(childAt);
            }
        }
        List<ChatUpComing> comings = ChatCache.getInstance().getUpComingList(conversationId);
        if (comings == null || comings.isEmpty()) {
            updateVisibility();
            return;
        }
        ChatUpComing undo = null;
        for (int i = 0; i < comings.size(); i++) {
            ChatUpComing tmp = comings.get(i);
            if (tmp.getGtype() == 0) {
                undo = tmp;
                break;
            }
        }

        if (undo == null) {
            updateVisibility();
            return;
        }

        if (undo.getrStatus() != 0) {
            updateVisibility();
            return;
        }
        MXChatUpComingView upComingView = new MXChatUpComingView(getContext(), undo);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = WindowUtils.dip2px(getContext(), 10.0f);
        if (this.pluginContainer != null) {
            // Inserted at index 0 so the to-do entry comes before the cloud document and plugin
            // entries.
            pluginContainer.addView(upComingView, 0, layoutParams);
        }
        updateVisibility();
    }

    /**
     * Attachment, emoji and keyboard flags are kept mutually exclusive when set; setting a flag to
     * false leaves the others as they were.
     */
    public void setAttachShow(boolean attachShow) {
        this.attachShow = attachShow;
        if (attachShow) {
            this.smileShow = false;
            this.softInputShow = false;
        }
    }


    /**
     * Takes effect only at the next updateVisibility call.
     */
    public void setConversationInValid(boolean conversationInvalid) {
        this.conversationInvalid = conversationInvalid;
    }

    public void setSmileShow(boolean smileShow) {
        this.smileShow = smileShow;
        if (smileShow) {
            this.attachShow = false;
            this.softInputShow = false;
        }
    }

    public void setSoftInputShow(boolean softInputShow) {
        this.softInputShow = softInputShow;
        if (softInputShow) {
            this.attachShow = false;
            this.smileShow = false;
        }
    }
}
