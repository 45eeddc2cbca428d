/*
 * Shows the chat's quick plugin apps in two sections: ones already added, as a horizontal row of
 * tiles, and ones not added, as a vertical list. onCreate reads the conversation and chat type
 * from the intent, sets up both views and asks MXChatQuickAppHelper for the plugin data.
 * showPluginView splits that data into the two shared lists, and refreshView redraws both sections
 * from them. Taps on a not-added entry come back through EventHandler, and an OK result from the
 * edit screen reloads everything.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.MXChatQuickAppEditActivity;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.CacheManager;
import unnamed.StatusBarUtil;
import unnamed.QuickPluginAdapter;

/**
 * 底部窗口更多插件界面
 */
public class MXChatQuickPluginActivity extends BaseActivity {

	private TextView titleView;

	private ImageButton closeBtn;

	/**
	 * 已添加的快捷应用列表
	 */
	private List<MXChatQuickApp> addedQuickAppList = new ArrayList<MXChatQuickApp>();

	/**
	 * 未添加的快捷应用列表
	 */
	private List<MXChatQuickApp> notAddedQuickAppList = new ArrayList<MXChatQuickApp>();

	private HorizontalScrollView addPluginScrollView;

	private LinearLayout addPluginListLayout;

	private TextView addEmptyView;

	private RecyclerView notAddPluginView;

	private RequestOptions avatarDisplayImageOptions;

	private QuickPluginAdapter notAddAdapter;

	private EventHandler eventHandler;

	private TextView notAddEmptyView;

	/**
	 * Linear search that matches on the id's string form, so the same id given as a number or a
	 * string both match; null entries are skipped.
	 */
	private MXChatQuickApp getChatQuickAppById(final List<MXChatQuickApp> data, final String appID) {
		for (MXChatQuickApp quickApp : data) {
			if (quickApp != null && TextUtils.equals(appID, String.valueOf(quickApp.getId()))) {
				return quickApp;
			}
		}
		return null;
	}

	/**
	 * Same as getChatQuickAppById, but apps for which isSupportPlatform() is false are treated as
	 * absent.
	 */
	private MXChatQuickApp getSingleChatQuickAppById(final List<MXChatQuickApp> data, final String appID) {
		for (MXChatQuickApp quickApp : data) {
			if (quickApp != null && quickApp.isSupportPlatform() && TextUtils.equals(appID, String.valueOf(quickApp.getId()))) {
				return quickApp;
			}
		}
		return null;
	}

	private void openPluginApp(MXChatQuickApp quickApp) {
		ChatController.getInstance().openChatPluginApp(this, quickApp, conversation);
	}

	/**
	 * Draws both sections from addedQuickAppList and notAddedQuickAppList, so call it after those
	 * lists change.
	 */
	private void refreshView() {

		// 更新已添加app显示
		if (addedQuickAppList.isEmpty()) {
			addEmptyView.setVisibility(View.VISIBLE);
			addPluginScrollView.setVisibility(View.GONE);
		} else {
			addEmptyView.setVisibility(View.GONE);
			addPluginScrollView.setVisibility(View.VISIBLE);
			// The added row is rebuilt from scratch each time; without removing the old views,
			// every reload would append duplicate tiles.
			addPluginListLayout.removeAllViews();
			for (int i = 0; i < addedQuickAppList.size(); i++) {
				final MXChatQuickApp item = addedQuickAppList.get(i);
				if (item != null) {
					View quickAppItemView = View.inflate(this, R.layout.mx_chat_quick_plugin_add_item_layout, null);
					ImageView logoView = (ImageView) quickAppItemView.findViewById(R.id.quick_plugin_avatar_view);
					TextView nameView = (TextView) quickAppItemView.findViewById(R.id.quick_plugin_name_view);
					ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(item.getMore_plugin_icon()), logoView, avatarDisplayImageOptions);
					String appName = item.getName();
					if (!TextUtils.isEmpty(appName)) {
						// Names longer than four characters keep their first three plus an
						// ellipsis: "Calendar" becomes "Cal...", while a four-character name is
						// shown whole.
						if (appName.length() > 4) {
							appName = appName.substring(0, 3).concat("...");
						}
					}
					nameView.setText(appName);
					quickAppItemView.setOnClickListener(view -> openPluginApp(item));
					addPluginListLayout.addView(quickAppItemView);
				}
			}
			// 显示编辑按钮
			if (!multiChat || creator) {
				final View quickAppEditView = View.inflate(this, R.layout.mx_chat_quick_plugin_add_item_layout, null);
				ImageView logoView = (ImageView) quickAppEditView.findViewById(R.id.quick_plugin_avatar_view);
				TextView nameView = (TextView) quickAppEditView.findViewById(R.id.quick_plugin_name_view);
				int mxChatThemeColor = MXThemeSkinPreferenceUtil.getThemeColor(this);
				Drawable d = getResources().getDrawable((R.drawable.mx_chat_quick_edit_icon)).mutate();
				d.setColorFilter(mxChatThemeColor, PorterDuff.Mode.SRC_IN);
				logoView.setImageDrawable(d);
				nameView.setText(R.string.mx_common_edit);
				nameView.setTextColor(mxChatThemeColor);
				quickAppEditView.setOnClickListener(view -> MXChatQuickAppEditActivity.start(MXChatQuickPluginActivity.this, conversation, multiChat));
				addPluginListLayout.addView(quickAppEditView);
			}
		}

		// 更新未添加app显示
		if (notAddedQuickAppList.isEmpty()) {
			notAddEmptyView.setVisibility(View.VISIBLE);
			notAddPluginView.setVisibility(View.GONE);
		} else {
			notAddEmptyView.setVisibility(View.GONE);
			notAddPluginView.setVisibility(View.VISIBLE);
			// The adapter was given this same list instance in onCreate, and showPluginView
			// refills that list in place rather than replacing it, so a notify call is enough
			// here.
			if (notAddAdapter != null) {
				notAddAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Results arrive through the callback; a failure is ignored, so the screen keeps whatever it
	 * showed before.
	 */
	private void requestQuickPluginList() {
		MXChatQuickAppHelper.getInstance().loadChatPluginData(this, conversation, new MXCommonCallBack() {
			@Override
			public void onSuccess(Object obj) {
				final List<MXChatQuickApp> chatPlugins = (List<MXChatQuickApp>) obj;
				showPluginView(chatPlugins);
			}

			@Override
			public void mxError(Object obj) {
			}
		});
	}

	private void showPluginView(List<MXChatQuickApp> datas) {
		// With no data the lists are not cleared, so the previous contents are redrawn unchanged.
		if (datas == null || datas.isEmpty()) {
			refreshView();
			return;
		}

		addedQuickAppList.clear();
		notAddedQuickAppList.clear();
		// 多人聊天
		if (multiChat) {
			for (int i = 0; i < datas.size(); i++) {
				MXChatQuickApp quickApp = datas.get(i);
				if (quickApp == null || !quickApp.isSupportPlatform()) {
					continue;
				}
				if (TextUtils.equals(quickApp.getPlace(), "annex")) {
					if (getChatQuickAppById(addedQuickAppList, String.valueOf(quickApp.getId())) == null) {
						addedQuickAppList.add(quickApp);
					}
				} else {
					if (getChatQuickAppById(notAddedQuickAppList, String.valueOf(quickApp.getId())) == null) {
						notAddedQuickAppList.add(quickApp);
					}
				}
			}
			// Added apps are ordered by ascending sort_num; for example, sort_num values 3, 1 and
			// 2 come out as 1, 2, 3.
			Collections.sort(addedQuickAppList, (o1, o2) -> {
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return -1;
				}
				int firstSortNum = o1.getSort_num();
				int secondSortNum = o2.getSort_num();
				if (firstSortNum > secondSortNum) {
					return 1;
				} else if (firstSortNum < secondSortNum) {
					return -1;
				} else {
					return 0;
				}
			});
		}
		// 单聊
		else {
			// In one-to-one chats the added set comes from a comma-separated id list stored per
			// identity id, and its order sets the tile order. For example, "12,7" gives app 12 and
			// then app 7, if both are present and supported.
			UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
			// Without a current identity the method returns after the lists were cleared and
			// before refreshView runs.
			if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
				return;
			}
			int currentUserId = currentAccount.getCurrentIdentity().getId();
			String needAddQuickApp = MXPreferenceEngine.getInstance(this).getSingleChatQuickAppList(currentUserId);
			List<String> needAddQuickApps = ListLogFormatter.toList(needAddQuickApp.split(","));
			List<MXChatQuickApp> needAddQuickAppList = new ArrayList<>();
			for (int i = 0; i < needAddQuickApps.size(); i++) {
				MXChatQuickApp item = getSingleChatQuickAppById(datas, needAddQuickApps.get(i));
				if (item != null) {
					needAddQuickAppList.add(item);
				}
			}
			addedQuickAppList.addAll(needAddQuickAppList);
			// This removes the chosen apps from the caller's list, so only the remainder becomes
			// candidates for the not-added section.
			datas.removeAll(needAddQuickAppList);
			for (int i = 0; i < datas.size(); i++) {
				MXChatQuickApp quickApp = datas.get(i);
				if (quickApp == null || !quickApp.isSupportPlatform()) {
					continue;
				}
				if (getSingleChatQuickAppById(notAddedQuickAppList, String.valueOf(quickApp.getId())) != null) {
					continue;
				}
				notAddedQuickAppList.add(quickApp);
			}
		}
		refreshView();
	}

	private Conversation conversation;

	private boolean multiChat;

	private boolean creator = false;

	/**
	 * The extra keys here must match the ones onCreate reads back.
	 */
	public static void start(Context context, Conversation conversation, boolean multiChat) {
		Intent intent = new Intent(context, MXChatQuickPluginActivity.class);
		intent.putExtra("conversation", conversation);
		intent.putExtra("multi_chat", multiChat);
		intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result triggers the reload, whatever the request code. The local cache is
		// refreshed first, and then the list is fetched again.
		if (resultCode == Activity.RESULT_OK) {
			// 刷新本地缓存
			MXChatQuickAppHelper.getInstance().addLoadDataFromServer(this, conversation.getCurrent_user_id(), conversation.getConversation_id());
			// 重新加载插件列表
			requestQuickPluginList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsAddStatusBarPlaceHolderView(true);
		setContentView(R.layout.mx_chat_quick_plugin_layout);
		conversation = (Conversation) getIntent().getSerializableExtra("conversation");
		multiChat = getIntent().getBooleanExtra("multi_chat", false);
		// Glide options for plugin icons: the default avatar is used as placeholder and error
		// image, and corners are rounded by 8 dp.
		avatarDisplayImageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCornersTransformation(WindowUtils.dip2px(this, 8), 0));
		closeBtn = findViewById(R.id.title_left_button);
		titleView = findViewById(R.id.tv_title);

		// The handler is created on the main thread in onCreate, so the status bar tint runs there
		// 180 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				StatusBarUtil.applyColor(MXChatQuickPluginActivity.this, Color.BLACK, 0.4f);
			}
		}, 180);

		closeBtn.setOnClickListener(view -> finish());

		if (multiChat) {
			titleView.setText(R.string.mx_chat_quick_plugin_header_title);
		} else {
			titleView.setText(R.string.mx_single_chat_quick_plugin_header_title);
		}

		addPluginScrollView = findViewById(R.id.mx_quick_plugin_add_list);
		addPluginListLayout = findViewById(R.id.mx_quick_plugin_add_list_layout);
		addEmptyView = findViewById(R.id.mx_quick_app_add_empty_btn);
		notAddPluginView = findViewById(R.id.mx_quick_plugin_no_add_list);
		notAddEmptyView = findViewById(R.id.mx_quick_app_not_add_empty_btn);

		// 点击空提示进入编辑
		addEmptyView.setOnClickListener(view -> {
			if (!multiChat || creator) {
				MXChatQuickAppEditActivity.start(MXChatQuickPluginActivity.this, conversation, multiChat);
			}
		});

		notAddPluginView.setLayoutManager(new LinearLayoutManager(this));
		eventHandler = new EventHandler(this);
		// The adapter shares notAddedQuickAppList and reports taps through eventHandler.
		notAddAdapter = new QuickPluginAdapter(notAddedQuickAppList);
		notAddAdapter.setHandler(eventHandler);
		notAddPluginView.setAdapter(notAddAdapter);

		UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
		// Without a current identity the method returns here, so creator stays false and no plugin
		// data is requested.
		if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
			return;
		}
		currentAccount.getCurrentIdentity().getId();
		if (conversation != null) {
			// creator starts as false and is set only from the conversation's admin authority. It
			// controls the edit entry points and which empty-state tip is shown.
			creator = conversation.hasAdminAuthority();
		}
		if (creator) {
			addEmptyView.setText(R.string.mx_chat_quick_plugin_add_empty_tip);
		} else {
			addEmptyView.setText(R.string.mx_chat_normal_quick_plugin_add_empty_tip);
		}
		requestQuickPluginList();
	}

	/**
	 * Receives messages sent through the handler given to the adapter. The activity is held only
	 * weakly, so a queued message does not keep a closed screen in memory.
	 */
	static class EventHandler extends Handler {

		WeakReference<MXChatQuickPluginActivity> activityRef;

		EventHandler(MXChatQuickPluginActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MXChatQuickPluginActivity hostActivity = activityRef.get();
			// Messages that arrive after the activity has finished or been destroyed are dropped
			// instead of opening an app.
			if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
				return;
			}
			// Only what == 1 is handled, and msg.obj must then be the MXChatQuickApp to open.
			if (msg.what == 1) {
				// 打开APP
				MXChatQuickApp quickApp = (MXChatQuickApp) msg.obj;
				hostActivity.openPluginApp(quickApp);
			}
		}
	}
}
