/*
 * Static helpers that tear down web views and open share links. Both destroyWebView overloads
 * detach the view, stop it and destroy it, one for the platform WebView and one for the
 * com.tencent.smtt.sdk WebView. openUrl sends links from messages, circle links and app links
 * first to the registered share-link listener. If the listener does not consume the link,
 * openAppUrl tries a native launch through UrlAppLaunchHelper and falls back to MXWebActivity with
 * the share link attached. Any other link opens directly in MXWebActivity.
 */
package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.ChatDatabase;

public final class WebHelper {

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private WebHelper() {
		throw new AssertionError();
	}

	/**
	 * The view is removed from its parent before stopLoading, JavaScript disabling, history
	 * clearing and child removal. Any exception thrown by destroy is swallowed.
	 */
	public static void destroyWebView(@NonNull WebView webView) {
		ViewParent parent = webView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.removeAllViews();
		try {
			webView.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Same teardown sequence as the platform overload, using the com.tencent.smtt.sdk WebView and
	 * its settings type.
	 */
	public static void destroyWebView(@NonNull com.tencent.smtt.sdk.WebView webView){
		ViewParent parent = webView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.removeAllViews();
		try {
			webView.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * An empty app URL falls straight back to openShareUrl with no extension params. Otherwise the
	 * scenario id is 1002 for a multi-user conversation and 1001 when the conversation is
	 * single-user or not found. message must be non-null.
	 */
	private static void openAppUrl(Context context,@NonNull ShareLink shareLink, ConversationMessage message) {
		if(TextUtils.isEmpty(shareLink.getAppUrl())){
			openShareUrl(context,shareLink,null);
		} else {
			Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), message.getCurrent_user_id());
			NativeOperation nativeOperation = new NativeOperation();
			nativeOperation.construct(shareLink.getAppUrl());
			nativeOperation.setScenarioId(conversation != null && conversation.isMultiUser() ? 1002 : 1001 );
			// If launchAnyUrl returns false, the share URL opens instead, carrying the operation's
			// extension parameters.
			if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, shareLink.getAppUrl(), shareLink.getUrl(), true)) {
				openShareUrl(context, shareLink, nativeOperation.getExtParamForUrl());
			}
		}
	}

	/**
	 * Does nothing for an empty URL. Extra operations are enabled unless the link is preview-only.
	 */
	private static void openCommonUrl(Context context,@NonNull ShareLink shareLink,@Nullable String extParams){
		if (TextUtils.isEmpty(shareLink.getUrl())) {
			return;
		}
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", PathUtils.formatUrl(shareLink.getUrl()));
		intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
		intent.putExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, !shareLink.isOnlyPreview());
		context.startActivity(intent);
	}

	/**
	 * Same as openCommonUrl, but also attaches the ShareLink under MXKIT_WEB_SHARE_GRAPH.
	 */
	private static void openShareUrl(Context context,@NonNull ShareLink shareLink,@Nullable String extParams) {
		if (TextUtils.isEmpty(shareLink.getUrl())) {
			return;
		}
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", PathUtils.formatUrl(shareLink.getUrl()));
		intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
		intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
		intent.putExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, !shareLink.isOnlyPreview());
		context.startActivity(intent);
	}

	/**
	 * message must be non-null because its id is read first. A message id above 0 or a circle or
	 * app link takes the listener route, and everything else opens directly.
	 */
	public static void openUrl(Context context,@NonNull ShareLink shareLink,ConversationMessage message){

		//消息、圈子或应用链接先交给外部监听处理，未被处理时按应用链接打开
		if(message.getMessage_id() > 0 || shareLink.isCircle() || shareLink.isApp()){
			MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
			// Continues when no listener is registered or the listener returns false. A true
			// result means the listener consumed the click.
			boolean shouldContinue = listener == null || !listener.onLinkClicked(context, shareLink);

			if(shouldContinue){
				openAppUrl(context,shareLink,message);
			}
		} else {
			openCommonUrl(context,shareLink,null);
		}
	}

}
