/*
 * Handles the account side of the kit against the server: login by password or SMS code, identity
 * and settings fetches, token and cookie refreshes, profile edits and working states. Each call
 * fills a RequestConfig and runs it through a RequestExecutor, whose ResponseCallback passes the
 * result on to the caller's ServiceCallback (set with setViewCallBack and read back as mCallBack).
 * Login and identity replies are unpacked into a UserAccount and per-account settings in
 * CacheManager and preferences. The client-settings fields are shared state: loadClientSettings
 * writes them, then saveClientSettings and handleNetworkPreferences read them back.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ExpandMenuItem;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ExtHeaderBean;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.VideoChatInfo;
import com.welbefen.kit.internal.common.bean.WBNetWorkCustomConfig;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.CryptoUtils;
import com.welbefen.kit.internal.common.util.HashUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ContactListParser;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.JsonEntityParser;
import unnamed.RequestExecutor;

public class UserService {

	/**
	 * Settings cache written by loadClientSettings. Each field starts at the value shown here and
	 * keeps the last value read, because a key missing from a later settings object leaves its
	 * field untouched.
	 */
	private boolean allowCreateTopic = true;
	private boolean allowOthersAddTopic = true;
	private boolean disableUserContactAddAction = false;
	private boolean disableUserContactDeleteAction = false;
	private boolean showContacts = false;
	private boolean allowCopyMessage = false;
	private boolean createGroupAction = false;
	private boolean showButtonShare = false;
	private boolean showButtonTopic = false;
	private boolean showButtonReport = false;
	private boolean displayTypeAfterReported = false;
	private boolean privateGroupAllowAtAll = true;
	private boolean adminRecallAnyMessage = false;
	/**
	 * Holds the server's raw text. saveClientSettings turns it into a boolean, while
	 * handleNetworkPreferences stores the string as it is.
	 */
	private String messageReceiptEnable = null;
	private boolean allowScreenshot = true;
	private boolean fileDownload = true;
	/**
	 * secretChatEnabled, networkId and notDelSecretMsgByLocal never go into ClientSettings. Only
	 * handleNetworkPreferences copies them into each WBNetWorkPreferences.
	 */
	private String secretChatEnabled = null;
	private String networkId = null;
	private String notDelSecretMsgByLocal = null;

	private int maxCircleWords = 1000;
	private int cardFormTitleLimit = 500;
	private boolean waterMarkEnabled = false;
	/**
	 * Records whether the last settings object carried water_mark_enabled at all. Unlike most
	 * fields here, it is reset on every load, and like the watermark flag it is only copied into
	 * network preferences.
	 */
	private boolean waterMarkExist = false;
	private int uploadedFileMaxSize = 50;

	private boolean androidAllowedScreenshot = true; // default is true
	private int maxMessageWords = -1;
	private boolean mourningMode = false;

	/**
	 * Both start false and, like revokeSetting and the watermark fields, are only copied into
	 * network preferences, never into ClientSettings.
	 */
	private boolean mcReceiptEnabled;
	private boolean mcReceiptToConvCreator;
	private boolean friendsSystem = false;

	private int revokeSetting = 3; // default value is 3

	/**
	 * Signs this device out with a DELETE on the sign-out interface; the device's unique
	 * identifier, turned into a string, is inserted into the path. The result or error is passed
	 * through unchanged.
	 */
	public void logout(Context context, ServiceCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.DELETE);
		String udid = KitCommonUtils.getUniqueIdentifierByPref(context) + "";
		requestConfig.applyInterface(MXInterface.SIGNOUT.insertParam(udid));
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setFormParams(params);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				MXLog.log("mxpush", "[WBUserService] [logout][success!!!]");
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				MXLog.log("mxpush", "[WBUserService] [logout][failure!!!]");
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Saves a working state by its code. Cancelling sends is_actived "false" whatever the bean
	 * holds and leaves out the deadline. Otherwise the bean's active flag and end time are sent.
	 * The reply content and auto-reply flag are sent in both cases.
	 */
	public void modifyWorkingState(boolean isCancel, MXWorkingStateBean bean, ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.applyInterface(MXInterface.WORKING_STATE_MODIFY);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("code", bean.getId()));

		formParams.add(new BasicNameValuePair("is_actived", isCancel ? "false" : String.valueOf(bean.isActived())));

		if (!isCancel) {
			formParams.add(new BasicNameValuePair("deadline", bean.getEndTime()));
		}

		formParams.add(new BasicNameValuePair("reply_content", bean.getAutoApplyContent()));
		formParams.add(new BasicNameValuePair("auto_reply", String.valueOf(bean.isAutoApply())));
		requestConfig.setFormParams(formParams);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);

	}

	/**
	 * Logs in through OAuth2 with the login name and password, or with phone and SMS code. The
	 * password, phone and code are each encrypted with one fresh nonce that travels in the same
	 * form. A successful reply either carries tokens and user data, which are all cached before
	 * the account is reported, or a redirect that the caller is handed to follow.
	 */
	public void oauth2Login(final Context context, String loginName, String password, String phone, String code,
			String grantType, String deviceUdid, ServiceCallback callback) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		String nonce = CryptoUtils.generateNonce();
		formParams.add(new BasicNameValuePair("nonce", nonce));
		formParams.add(new BasicNameValuePair("grant_type", grantType));
		// This branch needs both the name and the password to be non-empty. A name with an empty
		// password falls through to the phone branch.
		if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
			formParams.add(new BasicNameValuePair("login_name", loginName));
			formParams.add((new BasicNameValuePair("password", CryptoUtils.encrypt(nonce, password))));
		} else {
			formParams.add((new BasicNameValuePair("phone", CryptoUtils.encrypt(nonce, phone))));
			formParams.add(new BasicNameValuePair("code", CryptoUtils.encrypt(nonce, code)));
		}
		// The reply is asked to include the user, extended user info and push data. device_uuid is
		// the caller's value, while the nested ext_param below uses the device id stored in
		// preferences.
		formParams.add((new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId())));
		formParams.add((new BasicNameValuePair("include_user", "true")));
		formParams.add((new BasicNameValuePair("include_user_info_ext", "true")));
		formParams.add((new BasicNameValuePair("device_uuid", deviceUdid)));
		formParams.add((new BasicNameValuePair("mqtt", "true")));
		// ext_param is itself JSON text nested in the form. It carries the client id, the device
		// id and any value the host app stored under "ext_param".
		JSONObject extParam = new JSONObject();
		extParam.put("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId());
		extParam.put("device_id", KitCommonUtils.getUniqueIdentifierByPref(context));
		String extParams = MXAPI.getInstance(context).getValue(context, "ext_param");
		if (!TextUtils.isEmpty(extParams)) {
			extParam.put("ext_param", extParams);
		}
		formParams.add((new BasicNameValuePair("ext_param", extParam.toString())));
		RequestConfig oauth2Config = new RequestConfig();
		oauth2Config.setMethod(MXMethod.POST);
		oauth2Config.applyInterface(MXInterface.OAUTH2);
		// These entries (Content-Type and the optional checksum) are handed to the config as
		// params, separate from the form fields.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("Content-Type", "application/x-www-form-urlencoded");
		// The checksum is HashUtils.sha1 of "host:loginName". With VPN on and a VPN host such as
		// "vpn:8443", the text before the first colon is used, giving "vpn:u1" for login u1.
		// Otherwise the host of the configured server URI is used. Any caught exception leaves the
		// checksum null, and the checksum entry is then left out.
		String clientCheckSum = null;
		try {
			String targetUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
			boolean isVpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(callback.context);
			String vpnServerHost = MXKit.getInstance().getKitConfiguration().getVpnServerHost(callback.context);
			if (isVpnEnable && !TextUtils.isEmpty(vpnServerHost)) {
				String[] hosts = vpnServerHost.split(":");
				if (hosts[0] != null) {
					targetUrl = hosts[0] + ":" + loginName;
					clientCheckSum = HashUtils.sha1(targetUrl);
				}
			} else {
				URI uri = new URI(targetUrl);
				targetUrl = uri.getHost() + ":" + loginName;
				clientCheckSum = HashUtils.sha1(targetUrl);
			}

		} catch (NoSuchAlgorithmException e) {
			MXLog.e("mx_app_warning", e);
		} catch (UnsupportedEncodingException e) {
			MXLog.e("mx_app_warning", e);
		} catch (URISyntaxException e) {
			MXLog.e("mx_app_warning", e);
		}

		if (clientCheckSum != null) {
			params.put("X-CLIENT-CHECKSUM", clientCheckSum);

		}

		oauth2Config.setParams(params);
		oauth2Config.setUploadFiles(null);

		oauth2Config.setFormParams(formParams);
		oauth2Config.setCancelable(true);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				// A null reply is reported as success with null, before anything is cached.
				JSONObject json = (JSONObject) object;
				if (json == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				// A cluster push address in the reply switches the push server configuration
				// before the token is stored.
				if (json.containsKey("mqtt_url")) {
					String mqttUrl = json.getString("mqtt_url");
					MXLog.log("mxpush", "[WBUserService][oauth2] cluster push server address is {}", mqttUrl);
					MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, mqttUrl);
				}
				String redirectUrl = json.getString("redirect_url");
				String action = json.getString("action");
				// An empty or missing redirect_url means the login is complete and the tokens
				// below are read. Any other value sends control to the redirect branch.
				if (redirectUrl == null || "".equals(redirectUrl)) {
					UserToken userToken = new UserToken();
					userToken.setAccess_token(json.getString("access_token"));
					userToken.setToken_type(json.getString("token_type"));
					userToken.setExpires_in(json.getLongValue("expires_in"));
					userToken.setRefresh_token(json.getString("refresh_token"));
					userToken.setMqtt_password(json.getString("mqtt_password"));
					if (json.containsKey("mqtt_client_broadcast")) {
						userToken.setMqtt_client_broadcast(json.getString("mqtt_client_broadcast"));
					}

					// The token is saved before the account is built, so it stays stored even when
					// user_info later yields no account.
					MXPreferenceEngine.getInstance(context).saveUserToken(userToken);

					JSONObject userObject = json.getJSONObject("user_info");
					// buildUserAccount also caches the account and its identities. A null result
					// (no user_info, or nothing parsed) is reported as success with null, and none
					// of the settings below are stored.
					UserAccount account = buildUserAccount(mContext, userObject);
					if (account == null) {
						if (mCallBack != null) {
							mCallBack.success(account);
						}
						return;
					}
					// client_settings is loaded before network_preferences. Each network entry is
					// then read over the fields just set, so keys a network leaves out take the
					// client-settings values.
					JSONObject clientSettings = json.getJSONObject("client_settings");
					if (clientSettings != null) {
						saveClientSettings(clientSettings, account);
						notifyScreenshotAllowed(context);
					}
					// The recovery info is stored with c_user_id and network_id, whose missing
					// values read as 0, together with the object's full JSON text.
					if (json.containsKey("message_recovery")) {
						JSONObject messageRecoveryObject = json.getJSONObject("message_recovery");
						if (messageRecoveryObject != null) {
							int cuserId = messageRecoveryObject.getIntValue("c_user_id");
							int networkId = messageRecoveryObject.getIntValue("network_id");
							MXPreferenceEngine.getInstance(context).setRecoverMessageAuthInfo(cuserId, networkId,
									messageRecoveryObject.toJSONString());
						}
					}
					if (json.containsKey("network_custom_config")) {
						JSONArray networkCustomConfigArray = json.getJSONArray("network_custom_config");
						if (networkCustomConfigArray != null) {
							handleNetworkCustomConfig(networkCustomConfigArray, account);
						}
					}
					if (json.containsKey("network_config")) {
						JSONArray networkConfigArray = json.getJSONArray("network_config");
						if (networkConfigArray != null) {
							handleNetworkConfig(networkConfigArray, account);
						}
					}
					JSONArray networkPreferencesArray = json.getJSONArray("network_preferences");
					if (networkPreferencesArray != null) {
						handleNetworkPreferences(networkPreferencesArray, account);
					}
					// handleLicensedModules removes the "apps" entry from this reply object itself
					// before converting the rest.
					JSONObject licensedModulesObject = json.getJSONObject("licensed_modules");
					if (licensedModulesObject != null) {
						handleLicensedModules(mContext, licensedModulesObject, account);
					}
					JSONObject licenseMetaObject = json.getJSONObject("license_meta");
					if (licenseMetaObject != null) {
						handleLicenseMeta(licenseMetaObject, account);
					}
					JSONArray tunnelWhiteListArray = json.getJSONArray("tunnel_white_list");
					if (tunnelWhiteListArray != null) {
						// A malformed entry, such as a non-numeric port, throws out of
						// handleTunnelWhiteList. It is only logged here, so the rest of the login
						// carries on and the old white list stays cached.
						try {
							handleTunnelWhiteList(tunnelWhiteListArray, account);
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}
					}
					JSONObject onlineStatusObject = json.getJSONObject("online_status");
					if (onlineStatusObject != null) {
						handleOnlineStatus(onlineStatusObject, account);
					}
					handleJsApiWhiteList(json, account);
					// ext_param may arrive as an object or as text. If reading it as an object
					// throws, the text is parsed as JSON. If that fails too, handleExtParams is
					// not called and the cached ext params are left as they were.
					JSONObject extParamObj = null;
					try {
						extParamObj = json.getJSONObject("ext_param");
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
						try {
							extParamObj = (JSONObject) JSON.parse(json.getString("ext_param"));
						} catch (Exception ee) {
							MXLog.e("mx_app_warning", ee);
						}
					}
					if (extParamObj != null) {
						handleExtParams(extParamObj, account);
					}

					KitCommonUtils.updateTunnelRequestHeaders(mContext);
					// The caller receives the account only after every cache write above has run.
					if (mCallBack != null) {
						mCallBack.success(account);
					}
				} else {
					// force update password
					if (mCallBack == null) {
						return;
					}
					// The force_update_password action is reported as that literal string instead
					// of an account.
					if ("force_update_password".equals(action)) {
						mCallBack.success("force_update_password");
					} else {
						// A redirect starting with "{" is a JSON object with sms and email paths,
						// and the user picks one in a dialog. Any other redirect is reported at
						// once as the server host followed by the redirect text.
						if (redirectUrl.startsWith("{")) {
							JSONObject redirectJson = JSON.parseObject(redirectUrl);
							String smsLoginUrl = redirectJson.getString("sms");
							String emailLoginUrl = redirectJson.getString("email");
							// The dialog is built only when both the sms and the email paths are
							// non-empty.
							if (!TextUtils.isEmpty(smsLoginUrl) && !TextUtils.isEmpty(emailLoginUrl)) {
								MXDialog.Builder builder = new MXDialog.Builder(context);
								final List<String> mapValue = new ArrayList<String>();
								mapValue.add(smsLoginUrl);
								mapValue.add(emailLoginUrl);
								final List<String> mapKey = new ArrayList<String>();
								mapKey.add(context.getResources().getString(R.string.mx_login_identify_by_phone));
								mapKey.add(context.getResources().getString(R.string.mx_login_identify_by_email));
								mapKey.add(context.getResources().getString(R.string.cancel));
								builder.setCancelable(false);
								builder.setTitle(context.getResources().getString(R.string.mx_login_identify_ways_choose));
								builder.setCustomSelectedView(mapKey, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Items 0 and 1 map by index to the sms and email paths;
										// the last item is Cancel. For example, choosing item 1
										// reports the server host plus the email path, while
										// Cancel reports null and dismisses the dialog.
										if (which < mapKey.size() - 1
												&& !context.getResources().getString(R.string.cancel)
														.equals(mapKey.get(which))) {
											String key = mapValue.get(which);
											if (mCallBack != null) {
												mCallBack.success(MXKit.getInstance().getKitConfiguration()
														.getServerHost() + key);
											}
										} else {
											if (mCallBack != null) {
												mCallBack.success(null);
											}
											dialog.dismiss();
										}
									}
								});
								builder.create();
								builder.show();
							}
						} else {
							mCallBack.success(MXKit.getInstance().getKitConfiguration().getServerHost() + redirectUrl);
						}
					}
				}
			}

			public void failure(MXError error) {
				MXLog.log("error", "[WBUserService] [oauth2] failure:{}", error);
				// RefuseLoginHandler sees every login error before the caller's callback does.
				RefuseLoginHandler.handleRefuseLogin(getContext(), error);
				Log.e("WBUserService", "failure oauth2=" + error);
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(oauth2Config);
	}

	/** Logs in with login name and password, or with phone and SMS code (see oauth2Login). */
	public void login(Context context, String loginName, String password, String phone, String code,
			String grantType, String deviceUdid, ServiceCallback callback) {
		oauth2Login(context, loginName, password, phone, code, grantType, deviceUdid, callback);
	}

	/** Logs in with the phone number and the SMS code sent to it (see verifySmsCode). */
	public void loginWithSMSCode(Context context, String phone, String code, ServiceCallback callback) {
		verifySmsCode(context, phone, code, callback);
	}

	/** Fetches the current account and its identities (see fetchUserIdentity). */
	public void fetchCurrentUser(ServiceCallback callback) {
		fetchUserIdentity(callback);
	}

	/** Fetches the user's settings: client settings, network preferences and licences. */
	public void fetchUserSettings(ServiceCallback callback) {
		// The identity request's reply carries these settings, so the callback receives the
		// UserAccount built from it.
		fetchUserIdentity(callback);
	}

	/** Fetches the user's tab bar configuration (see refreshTabBarIndex). */
	public void fetchUserConfig(ServiceCallback callback) {
		refreshTabBarIndex(callback);
	}

	/** Syncs the data the user needs after login: apps, categories, subscriptions (see syncAllData). */
	public void syncUserNecessaryData(ServiceCallback callback) {
		syncAllData(callback);
	}

	/**
	 * Checks that the server answers. A non-null reply is passed on, a null body is not, and
	 * errors are forwarded.
	 */
	public void ping(ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.PING);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setFormParams(null);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (mCallBack != null && object != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Each element of js_api_manage is stored in its string form under the account id. Any
	 * exception is logged and leaves the cached list as it was.
	 */
	private void handleJsApiWhiteList(@NonNull JSONObject jsonObject, UserAccount account) {
		try {
			if (jsonObject.containsKey("js_api_manage")) {
				JSONArray jsonArray = jsonObject.getJSONArray("js_api_manage");
				if (jsonArray != null) {
					List<String> whiteList = new ArrayList<>();
					for (Object object : jsonArray) {
						whiteList.add(String.valueOf(object));
					}
					CacheManager.getInstance().saveJsApiWhiteList(whiteList, account.getAccount_id());
				}
			}
		} catch (Exception e) {
			HttpLogHelper.log("UserService", "we can't resolve js white list from json", e);
		}
	}

	/**
	 * Stores the customer identifier and the video chat connection count under the account id.
	 * video_chat must be present; a missing connection count reads as 0.
	 */
	private void handleLicenseMeta(JSONObject licenseMetaObject, UserAccount account) {
		int accountId = account.getAccount_id();
		LicenseMeta licenseMeta = new LicenseMeta();
		licenseMeta.setCidentifier(licenseMetaObject.getString("cidentifier"));
		JSONObject videoChatObject = licenseMetaObject.getJSONObject("video_chat");
		int connectnums = videoChatObject.getIntValue("video_chat_connections");
		VideoChatInfo info = new VideoChatInfo();
		info.setVideo_chat_connections(connectnums);
		licenseMeta.setVideo_chat(info);
		CacheManager.getInstance().saveLicenseMeta(licenseMeta, accountId);

	}

	/**
	 * After "apps" is removed, every remaining value must convert to a Boolean for the Gson map
	 * type. The resulting map is saved under the account id.
	 */
	private void handleLicensedModules(Context context, JSONObject licensedModulesObject, UserAccount account) {
		int accountId = account.getAccount_id();
		if (licensedModulesObject.get("apps") != null) {
			licensedModulesObject.remove("apps");
		}
		HashMap<String, Boolean> licenseModules = new Gson().fromJson(licensedModulesObject.toString(),
				new TypeToken<HashMap<String, Boolean>>() {
				}.getType());
		CacheManager.getInstance().saveLicenseModules(licenseModules, accountId);
	}

	/**
	 * Each network entry is read into the shared fields through loadClientSettings, then the
	 * network-level values are copied out. A key missing from an entry keeps whatever was loaded
	 * last. For example, if network A sets revoke_setting 1 and network B leaves it out, B is
	 * stored with 1 as well.
	 */
	private void handleNetworkPreferences(JSONArray networkPreferencesArray, UserAccount account) {
		List<WBNetWorkPreferences> networkPreferencesList = new ArrayList<WBNetWorkPreferences>();
		for (int i = 0; i < networkPreferencesArray.size(); i++) {
			WBNetWorkPreferences preferences = new WBNetWorkPreferences();
			JSONObject preferencesObject = networkPreferencesArray.getJSONObject(i);

			loadClientSettings(preferencesObject);
			preferences.setSecret_chat_enabled(secretChatEnabled);
			preferences.setNetwork_id(networkId);
			preferences.setMessage_receipt_enable(messageReceiptEnable);
			preferences.setNot_del_secret_msg_by_local(notDelSecretMsgByLocal);
			preferences.setRevoke_setting(revokeSetting);
			preferences.setWater_mark_enabled(waterMarkEnabled);
			preferences.setWater_mark_exist(waterMarkExist);
			preferences.setMc_receipt_enabled(mcReceiptEnabled);
			preferences.setMc_receipt_to_conv_creator(mcReceiptToConvCreator);
			networkPreferencesList.add(preferences);
		}
		CacheManager.getInstance().saveNetworkPreferences(networkPreferencesList, account.getAccount_id());
	}

	/**
	 * Each entry is copied into a plain key-to-value map, so the cache keeps every field the
	 * server sends without a fixed bean. The list keeps the reply's order.
	 */
	private void handleNetworkConfig(JSONArray networkConfigArray, UserAccount account) {
		List<HashMap<String, Object>> networkConfigList = new ArrayList<>();
		for (int i = 0; i < networkConfigArray.size(); i++) {
			JSONObject jsonObject = networkConfigArray.getJSONObject(i);
			HashMap<String, Object> config = JSON.parseObject(jsonObject.toString(),
					new TypeReference<HashMap<String, Object>>() {
					});
			networkConfigList.add(config);
		}
		CacheManager.getInstance().saveNetworkConfigs(networkConfigList, account.getAccount_id());
	}

	/**
	 * For each network, the licence and product arrays are passed to putProjects. Either array may
	 * be null if its key is absent. The whole list is saved under the account id.
	 */
	private void handleNetworkCustomConfig(JSONArray networkCustomConfigArray, UserAccount account) {
		List<WBNetWorkCustomConfig> networkCustomConfigs = new ArrayList<WBNetWorkCustomConfig>();
		for (int i = 0; i < networkCustomConfigArray.size(); i++) {
			JSONObject networkCustomConfigObject = networkCustomConfigArray.getJSONObject(i);
			WBNetWorkCustomConfig wbNetWorkCustomConfig = new WBNetWorkCustomConfig();
			wbNetWorkCustomConfig.setNetwork_id(networkCustomConfigObject.getString("network_id"));
			JSONArray licenceArray = networkCustomConfigObject.getJSONArray("licence");
			JSONArray productArray = networkCustomConfigObject.getJSONArray("product");
			wbNetWorkCustomConfig.putProjects(licenceArray, productArray);
			networkCustomConfigs.add(wbNetWorkCustomConfig);
		}
		CacheManager.getInstance().saveNetworkCustomConfigs(networkCustomConfigs, account.getAccount_id());
		CacheManager.getInstance().getNetworkCustomConfigs();
	}

	/**
	 * Missing flags read as false, because getBooleanValue returns false for absent keys.
	 */
	private void handleOnlineStatus(JSONObject onlineStatusObject, UserAccount account) {
		PCOnlineStatus pcStatus = new PCOnlineStatus();
		pcStatus.setPc_online(onlineStatusObject.getBooleanValue("pc_online"));
		pcStatus.setWeb_online(onlineStatusObject.getBooleanValue("web_online"));
		pcStatus.setMute_if_desktop_login(onlineStatusObject.getBooleanValue("mute_if_desktop_login"));
		int accountId = account.getAccount_id();
		CacheManager.getInstance().saveOnlineStatus(pcStatus, accountId);
	}

	/**
	 * Reconciles one user's app list with a full sync. Every server entry becomes an AppInfo and
	 * goes to updateAppList, and local apps that no server entry matches are deleted. A null or
	 * empty array deletes all of that user's local apps. An app-store refresh broadcast is sent
	 * only when userId is the current identity.
	 */
	final void handleSyncApps(Context context, int userId, JSONArray appArray) {
		if (appArray != null && appArray.size() != 0) {
			List<AppInfo> localApps = new AppCenterService().loadAppList(context, userId);
			List<AppInfo> serverApps = new ArrayList<>();
			// Entries of type 0 carry child app ids, a depth and bundled_install. Every other type
			// carries the download, version, category and launch fields read below.
			for (Object item : appArray) {
				JSONObject appObject = (JSONObject) item;
				AppInfo info = new AppInfo();
				info.setDescription(appObject.getString("description"));
				info.setApp_id(appObject.getString("app_id"));
				info.setType(appObject.getIntValue("type"));
				info.setOid(appObject.getIntValue("id"));
				info.setAvatar_url(appObject.getString("avatar_url"));
				info.setName(appObject.getString("name"));
				info.setNetwork_id(appObject.getIntValue("network_id"));
				info.setApp_order(appObject.getIntValue("display_order"));
				info.setCurrent_user_id(userId);
				// auth_enable may be absent. The null check turns that into false instead of
				// unboxing null.
				info.setAuth_enable(appObject.getBoolean("auth_enable") != null
						? appObject.getBoolean("auth_enable").booleanValue() : false);
				info.setApp_order(appObject.getIntValue("display_order"));
				if (appObject.getIntValue("type") != 0) {
					info.setAndroid_launcher(appObject.getString("android_launcher"));
					info.setIs_default_install(appObject.getBooleanValue("is_default_install"));
					info.setPackage_name(appObject.getString("package_name"));
					info.setUpgrade_info_url(appObject.getString("upgrade_info_url"));
					info.setUrl(appObject.getString("url"));
					info.setVersion(appObject.getString("version"));
					info.setVersion_code(appObject.getIntValue("version_code"));
					info.setShow_in_flipper(appObject.getIntValue("show_in_flipper"));
					info.setFlipper_avatar_url(appObject.getString("flipper_avatar_url"));
					// A hidden value that cannot be read is only logged, and the flag is left
					// unset.
					try {
						info.setHidden(appObject.getBoolean("hidden"));
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
					List<String> categories = new ArrayList<>();
					JSONArray categoryArray = appObject.getJSONArray("categories");
					if (categoryArray != null) {
						for (int i = 0; i < categoryArray.size(); i++) {
							categories.add(categoryArray.getString(i));
						}
					}
					info.setCategories(categories);
					info.setMax_version_fingerprint(appObject.getString("max_version_fingerprint"));
					// The size comes as text. For example, "1048576" becomes 1048576L, while text
					// that is not a whole number is logged and leaves the size unset.
					String maxVersionSize = appObject.getString("max_version_size");
					if (!TextUtils.isEmpty(maxVersionSize)) {
						try {
							info.setMax_version_size(Long.parseLong(maxVersionSize));
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}
					}
					// a missing flag counts as enabled
					boolean intranetEnable;
					try {
						intranetEnable = appObject.getBoolean("intranet_enable");
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
						intranetEnable = true;
					}
					// Starts true because a missing internet_enable comes back as null, and
					// unboxing it into the boolean throws. The catch then leaves the value
					// enabled, the same as for intranet_enable above.
					boolean internetEnable = true;
					try {
						internetEnable = appObject.getBoolean("internet_enable");
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
					info.setIntranet_enable(intranetEnable);
					info.setInternet_enable(internetEnable);
				} else {
					info.setBundled_install(appObject.getBooleanValue("bundled_install"));
					// A depth that is missing or cannot be read is only logged.
					try {
						info.setDepth(appObject.getInteger("depth"));
					} catch (Exception e) {
						MXLog.log("apps", "[WBUserService][handleSyncApps] set depth exception");
					}
					List<String> apps = new ArrayList<>();
					JSONArray childArray = appObject.getJSONArray("apps");
					if (childArray != null && !childArray.isEmpty()) {
						for (int i = 0; i < childArray.size(); i++) {
							apps.add(childArray.getString(i));
						}
					}
					info.setApps(apps);
				}
				AppCenterController.getInstance().isNeedInit(context, info);
				serverApps.add(info);
			}
			if (serverApps.isEmpty()) {
				if (localApps != null && !localApps.isEmpty()) {
					ChatDatabase.getInstance(context).deleteAppStoreApps(localApps);
				}
				return;
			}
			// what stays in localApps afterwards is no longer on the server
			List<AppInfo> updatedApps = new ArrayList<>();
			// Matching is by non-empty app_id, and the first match is removed from localApps. A
			// local app without an id never matches, so it is always deleted. For example, local
			// [a, b, c] against server [a, c, d] sends a, c, d to updateAppList and deletes b.
			for (int i = 0; i < serverApps.size(); i++) {
				AppInfo info = serverApps.get(i);
				String appId = info.getApp_id();
				if (localApps != null && !localApps.isEmpty()) {
					for (int j = 0; j < localApps.size(); j++) {
						AppInfo localApp = localApps.get(j);
						if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id())
								&& localApp.getApp_id().equals(appId)) {
							localApps.remove(localApp);
							break;
						}
					}
				}
				updatedApps.add(info);
			}
			if (!updatedApps.isEmpty()) {
				AppCenterController.getInstance().updateAppList(context, updatedApps);
			}
			if (localApps != null && !localApps.isEmpty()) {
				ChatDatabase.getInstance(context).deleteAppStoreApps(localApps);
			}
			// The refresh broadcast goes out only when the synced user is the current identity,
			// and it is sent with the kit's signature permission.
			UserAccount account = CacheManager.getInstance().getCurrentUser();
			if (account != null && account.getCurrentIdentity() != null
					&& userId == account.getCurrentIdentity().getId()) {
				Intent intent = new Intent("com.welbefen.appstore.refresh");
				intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
				context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
			}
			return;
		}
		// A null or empty array is treated as having no apps on the server, so all of the user's
		// local apps are deleted.
		List<AppInfo> localApps = new AppCenterService().loadAppList(context, userId);
		if (localApps != null && !localApps.isEmpty()) {
			ChatDatabase.getInstance(context).deleteAppStoreApps(localApps);
		}
	}

	/**
	 * Reconciles one user's personal contacts the way apps are reconciled, matching by person_id.
	 * All server contacts are saved, and local contacts left unmatched are deleted. Unlike apps, a
	 * null or empty array, or one that parses to nothing, changes nothing locally.
	 */
	final void handleSyncContacts(Context context, int userId, JSONArray contactArray) {
		if (contactArray != null && contactArray.size() != 0) {
			List<IContact> serverContacts = new ContactListParser().parse(contactArray, -999);
			if (serverContacts.isEmpty()) {
				return;
			}
			List<ContactPeople> localContacts = ChatDatabase.getInstance(context).listPersonalContacts(userId);
			List<ContactPeople> updatedContacts = new ArrayList<>();
			for (int i = 0; i < serverContacts.size(); i++) {
				// The cast relies on the parser returning ContactPeople items for this input.
				ContactPeople people = (ContactPeople) serverContacts.get(i);
				int personId = people.getPerson_id();
				if (localContacts != null && !localContacts.isEmpty()) {
					for (int j = 0; j < localContacts.size(); j++) {
						ContactPeople localPeople = localContacts.get(j);
						if (localPeople.getPerson_id() == personId) {
							localContacts.remove(localPeople);
							break;
						}
					}
				}
				updatedContacts.add(people);
			}
			if (!updatedContacts.isEmpty()) {
				ChatDatabase.getInstance(context).savePersonalContacts(updatedContacts, userId);
			}
			if (localContacts != null && !localContacts.isEmpty()) {
				ChatDatabase.getInstance(context).deleteContacts(localContacts, userId);
			}
		}
	}

	/**
	 * Reconciles one user's ocu owners in two passes. The first pass drops every local owner whose
	 * public person id appears on the server. The second builds the owner rows, cached persons,
	 * catalogs and ocu infos. Matching conversations then take the server's display order and
	 * category, and the owners left over from the first pass are deleted. A null or empty array
	 * changes nothing.
	 */
	final void handleSyncOcus(Context context, int userId, JSONArray ocuArray) {
		if (ocuArray != null && ocuArray.size() != 0) {
			List<ConversationOCUOwner> localOwners = new ConversationService().getOcuOwnerList(context, userId);
			List<JSONObject> ocuObjects = new ArrayList<>();
			List<ConversationOCUOwner> owners = new ArrayList<>();
			List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
			for (int i = 0; i < ocuArray.size(); i++) {
				JSONObject ocuObject = (JSONObject) ocuArray.get(i);
				int personId = ocuObject.getIntValue("id");
				if (localOwners != null && !localOwners.isEmpty()) {
					for (int j = 0; j < localOwners.size(); j++) {
						ConversationOCUOwner localOwner = localOwners.get(j);
						if (localOwner.getPublic_person_id() == personId) {
							localOwners.remove(localOwner);
							break;
						}
					}
				}
				ocuObjects.add(ocuObject);
			}
			for (int i = 0; i < ocuObjects.size(); i++) {
				ConversationCatalog catalog = null;
				JSONObject ocuObject = ocuObjects.get(i);
				ConversationOCUOwner owner = new ConversationOCUOwner();
				owner.setRole_code(3);
				owner.setPublic_person_id(ocuObject.getIntValue("id"));
				owner.setAvatar_url(ocuObject.getString("avatar_url"));
				owner.setPerson_name(ocuObject.getString("name"));
				owner.setCurrent_user_id(userId);
				owner.setTop_display_order(ocuObject.getIntValue("top_display_order"));
				// Each ocu is also saved to the person cache from the same JSON object.
				CachePerson person = new CachePerson().parseJson(ocuObject);
				CacheEngine.getInstance(context).savePerson(person);
				JSONObject categoryObject = ocuObject.getJSONObject("category");
				if (categoryObject != null) {
					int categoryId = categoryObject.getIntValue("id");
					// Category id 1 and ids of 0 or less give no catalog, so no catalog id or
					// notify flag is set on the owner.
					if (categoryId > 0 && categoryId != 1) {
						catalog = new MessageParser().parseCatalog(categoryObject);
					}
					if (catalog != null) {
						CacheManager.getInstance().saveCatalog(catalog);
						owner.setCatalog_id(catalog.getId());
						owner.setCatalog_notify(catalog.isNotify());
					}
				}
				JSONObject ocuInfoObject = ocuObject.getJSONObject("ocu_info");
				if (ocuInfoObject != null) {
					ConversationOcuInfo info = new ConversationOcuInfo();
					info.construct(ocuInfoObject);
					info.setOcuUserID(owner.getPublic_person_id());
					owner.setOcuID(String.valueOf(info.getId()));
					owner.setOcuType(String.valueOf(info.getOcu_type()));
					ocuInfos.add(info);
				}
				owners.add(owner);
			}
			if (!owners.isEmpty()) {
				ChatDatabase.getInstance(context).saveOcuOwners(owners);
				boolean conversationChanged = false;
				for (ConversationOCUOwner owner : owners) {
					Conversation conversation = ChatDatabase.getInstance(context)
							.queryOcuConversation(owner.getPublic_person_id(), owner.getCurrent_user_id());
					if (conversation != null) {
						if (conversation.getDisplay_order() != owner.getTop_display_order()) {
							conversation.setDisplay_order(owner.getTop_display_order());
						}
						// A conversation that already has a category takes the owner's catalog id
						// when it is positive, and loses its category otherwise. A conversation
						// without one gains a category only when the owner's id is positive. For
						// example, category "5" with owner catalog id 0 becomes null.
						if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
							if (owner.getCatalog_id() > 0) {
								conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
							} else {
								conversation.setCategory_id(null);
							}
						} else if (owner.getCatalog_id() > 0) {
							conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
						}
						// The cached image is cleared under the server host followed by the
						// conversation's avatar path.
						KitCommonUtils.clearImageCache(
								MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
						ChatDatabase.getInstance(context).updateConversation(conversation);
						ChatDatabase.getInstance(context).updateConversationCatalog(conversation);
						// Every conversation found counts as changed, even if none of its fields
						// differed.
						conversationChanged = true;
					}
				}
				UserAccount account = CacheManager.getInstance().getCurrentUser();
				// Returning here also skips the ocu-info caching and the stale-owner deletion
				// further down.
				if (account == null || account.getCurrentIdentity() == null) {
					return;
				}
				int currentUserId = account.getCurrentIdentity().getId();
				// The chat list and badge are refreshed only when something changed for the
				// current identity.
				if (conversationChanged && userId == currentUserId && context != null) {
					AppSessionState.getInstance().enterFullScreen();
					ChatController.getInstance().refreshChatList(context);
					KitCommonUtils.updateConversationBadge(context, false);
				}
			}
			// The ocu infos are both persisted and put into the in-memory cache for the user.
			if (!ocuInfos.isEmpty()) {
				CacheManager.getInstance().saveOcuInfos(ocuInfos, userId);
				CacheManager.getInstance().cacheOcuInfos(ocuInfos, userId);
			}
			if (localOwners != null && !localOwners.isEmpty()) {
				ChatDatabase.getInstance(context).deleteOcuOwners(localOwners);
			}
		}
	}

	/**
	 * Each entry is "host" or "host:port", and a missing port becomes 80. For example, "gw:8443"
	 * gives host gw and port 8443, while "gw" gives port 80. The pairs are saved in CacheManager
	 * and also handed, as a JSON array of {host, port}, to the VPN listener if one is registered.
	 * A non-numeric port throws before anything is saved.
	 */
	private void handleTunnelWhiteList(JSONArray tunnelWhiteListArray, UserAccount account) throws Exception {
		TunnelWhiteList whiteList = new TunnelWhiteList();
		List<TunnelWhite> list = new ArrayList<>();
		org.json.JSONArray jsonArray = new org.json.JSONArray();
		for (int i = 0; i < tunnelWhiteListArray.size(); i++) {
			String[] targets = tunnelWhiteListArray.getString(i).split(":");
			TunnelWhite tw = new TunnelWhite();
			org.json.JSONObject jsonObject = new org.json.JSONObject();
			tw.setHost(targets[0]);
			jsonObject.put("host", targets[0]);
			if (targets.length > 1) {
				tw.setPort(Integer.parseInt(targets[1]));
				jsonObject.put("port", Integer.parseInt(targets[1]));
			} else {
				tw.setPort(Integer.parseInt("80"));
				jsonObject.put("port", Integer.parseInt("80"));
			}
			list.add(tw);
			jsonArray.put(jsonObject);
		}
		whiteList.setList(list);
		CacheManager.getInstance().saveTunnelWhiteList(whiteList, account.getAccount_id());
		MXKit.MXVPNListener listener = MXKit.getInstance().getVPNListener();
		if (listener != null) {
			listener.handleWhiteList(jsonArray.toString());
		}
	}

	/**
	 * Parses user_info into a UserAccount and adds one identity and one network entry for each
	 * usable element of users. It refreshes each identity's cached person and then saves the
	 * account. Returns null for a null object or when the parser returns no account.
	 */
	private UserAccount buildUserAccount(Context context, JSONObject response) {
		if (response == null) {
			return null;
		}
		JsonEntityParser parser = new JsonEntityParser();
		UserAccount account = parser.parseUserAccount(response);
		if (account != null) {
			UserIdentity lastIdentity = null;
			JSONArray userArray = response.getJSONArray("users");
			if (userArray != null && !userArray.isEmpty()) {
				for (Object object : userArray) {
					JSONObject userObject = (JSONObject) object;
					UserIdentity identity = parser.parseUserIdentity(context, userObject);
					if (identity != null) {
						account.addUserIdentify(identity);
						WBNetworkPO networkPO = new WBNetworkPO();
						networkPO.setId(identity.getNetwork_id());
						networkPO.setName(identity.getNetwork_name());
						networkPO.setIs_external(identity.isExternal_network());
						networkPO.setWith_user_id(identity.getId());
						networkPO.setNetwork_unique_name(identity.getNetwork_unique_name());
						account.addNetworkInfo(networkPO);
						CachePerson person = PersonCacheManager.getInstance().getPerson(context, identity.getId());
						if (person == null) {
							person = new CachePerson();
						}
						person.setPersonID(identity.getId());
						person.setName(identity.getName());
						person.setAvatar_url(identity.getAvatar_urlForDB());
						// Only the home identity's person record receives the account's login
						// name.
						if (identity.isHome_user()) {
							person.setLogin_name(account.getLogin_name());
						}
						CacheEngine.getInstance(context).savePerson(person);
						// Any unseen following-feed item marks that identity as having unread
						// circle items.
						if (identity.getFollowing_feed_unseen_count() > 0) {
							MXPreferenceEngine.getInstance(context)
									.saveCircleTotalUnreadMark(String.valueOf(identity.getId()));
						}
						lastIdentity = identity;
					}
				}
			}

			// If the parser set no current identity, the last parsed one becomes current. For
			// example, users [A, B] makes B current.
			if (account.getCurrentIdentity() == null && lastIdentity != null) {
				account.setCurrentIdentity(lastIdentity);
			}
			CacheManager.getInstance().saveUser(account);
		}
		return account;
	}

	/**
	 * extParams must not be null. The null check only guards the log line, and the lines after it
	 * dereference the object.
	 */
	private void handleExtParams(JSONObject extParams, UserAccount account) {
		if (extParams != null) {
			MXLog.log("mxdebug", "[WBUserService] extParams keys: {} ", extParams.keySet().toString());
		}
		// The ExtParam is built from this response alone. Nothing from the cached one is carried
		// over before it is saved under the account id.
		ExtParam extParam = new ExtParam();
		if (extParams.containsKey("header")) {
			JSONObject headerObject = extParams.getJSONObject("header");
			if (headerObject != null) {
				HashMap<String, String> headers = new HashMap<>();
				for (String key : headerObject.keySet()) {
					// The host header is skipped whatever its letter case, and thriftInfos, read
					// below, is no request header.
					if (!"host".equalsIgnoreCase(key) && !"thriftInfos".equals(key)) {
						headers.put(key, String.valueOf(headerObject.get(key)));
					}
				}
				// Each thrift entry becomes an ExtHeaderBean keyed by its own key, and a repeated
				// key keeps the last entry. updateThirdTokens later rewrites the access_token,
				// refresh_token and cookie_user_portal beans in this map.
				JSONArray thriftArray = headerObject.getJSONArray("thriftInfos");
				if (thriftArray != null && !thriftArray.isEmpty()) {
					MXLog.log("mxdebug", "[WBUserService][handleExtParam] server response thriftInfos count {}",
							thriftArray.size());
					HashMap<String, ExtHeaderBean> thirdHeadersToken = new HashMap<>();
					for (int i = 0; i < thriftArray.size(); i++) {
						JSONObject object = thriftArray.getJSONObject(i);
						ExtHeaderBean extHeaderBean = ExtHeaderBean.parseJXSLJson(object);
						thirdHeadersToken.put(extHeaderBean.getKey(), extHeaderBean);
					}
					extParam.setThirdHeaders(thirdHeadersToken);
				}
				extParam.setHeaders(headers);
			}
		}
		if (extParams.containsKey("white_list")) {
			try {
				JSONArray whiteListArray = extParams.getJSONArray("white_list");
				if (whiteListArray != null && !whiteListArray.isEmpty()) {
					MXLog.log("mxdebug", "[WBUserService][handleExtParam] server response white_list {}",
							whiteListArray.toString());
					List<String> whiteList = new ArrayList<>();
					for (Object object : whiteListArray) {
						// A non-string element throws a ClassCastException. The catch logs it, and
						// no white list is set at all.
						whiteList.add((String) object);
					}
					extParam.setWhiteList(whiteList);
				}
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
		}
		CacheManager.getInstance().saveExtParam(extParam, account.getAccount_id());
	}

	/**
	 * Silently asks for analytics data for the current month and day, formatted as "MM-dd". The
	 * returned data text is stored in preferences and then passed to the caller. A null body is
	 * ignored.
	 */
	public void fetchAnaData(final ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.QUERY_ANA_DATA);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setSilent(true);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String dateString = null;
		try {
			dateString = sdf.format(calendar.getTime());
			formParams.add(new BasicNameValuePair("querydate", dateString));
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		requestConfig.setFormParams(formParams);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (object == null) {
					return;
				}
				JSONObject json = (JSONObject) object;
				String vll = json.getString("data");
				MXPreferenceEngine.getInstance(getContext()).saveAppAnaData(vll);
				if (mCallBack != null) {
					mCallBack.success((Object) vll);
				}
			}

			public void failure(MXError error) {

			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Fetches the tab bar layout for the current identity. On code 200 with data, the expand item
	 * and the init type are saved per user, for example under "mx_expand_tab_menu-42" and
	 * "mx_init_tab_menu-42" for user 42, and an absent part deletes its key. The raw reply goes to
	 * the caller whatever its code. Without a current identity, the callback fails at once with an
	 * empty MXError.
	 */
	public void refreshTabBarIndex(final ServiceCallback callback) {
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			final int userId = account.getCurrentIdentity().getId();
			RequestConfig requestConfig = new RequestConfig();
			requestConfig.setMethod(MXMethod.GET);
			requestConfig.applyInterface(MXInterface.TAB_BAR_INDEX);
			requestConfig.setFormParams(new ArrayList<NameValuePair>());
			requestConfig.setParams(null);
			requestConfig.setUploadFiles(null);
			requestConfig.setSilent(true);
			ResponseCallback resultCallback = new ResponseCallback() {

				public void success(Object object) {
					MXLog.log("error", "[refreshTabBarIndex] success!");
					if (object != null) {
						JSONObject json = (JSONObject) object;
						if (json.getIntValue("code") == 200) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								JSONObject expandObject = data.getJSONObject("expand");
								if (expandObject != null) {
									ExpandMenuItem item = JSON.parseObject(expandObject.toJSONString(),
											ExpandMenuItem.class);
									MXAPI.saveObj("mx_expand_tab_menu-" + userId, item);
								} else {
									MXAPI.deleteObj("mx_expand_tab_menu-" + userId);
								}
								JSONObject initObject = data.getJSONObject("init");
								if (initObject != null) {
									String initType = initObject.getString("type");
									MXAPI.saveObj("mx_init_tab_menu-" + userId, initType);
								} else {
									MXAPI.deleteObj("mx_init_tab_menu-" + userId);
								}
							}
						}
					}
					if (mCallBack != null) {
						mCallBack.success(object);
					}
				}

				public void failure(MXError error) {
					MXLog.log("error", "[refreshTabBarIndex] error:{}", error);
					if (mCallBack != null) {
						mCallBack.failure(error);
					}
				}
			};
			resultCallback.setViewCallBack(callback);
			RequestExecutor executor = new RequestExecutor(resultCallback);
			executor.execute(requestConfig);
			return;
		}
		if (callback != null) {
			callback.failure(new MXError());
		}
	}

	/**
	 * Sends one third-party token by key. If the reply parses to code 200 with a data object, the
	 * new header bean is pushed into the kit. No view callback is attached, so the outcome reaches
	 * only the log.
	 */
	public void refreshThirdToken(final String tokenKey, String value) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.applyInterface(MXInterface.REFRESH_THIRD_TOKEN);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setSilent(true);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("key", tokenKey));
		formParams.add(new BasicNameValuePair("token", value));
		requestConfig.setFormParams(formParams);

		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (object == null) {
					return;
				}
				JSONObject json = (JSONObject) object;
				// The reply is parsed a second time as JavaResponse only to read its code; the
				// data object is taken from the original JSON.
				JavaResponse response = JSON.parseObject(json.toJSONString(), JavaResponse.class);
				if (response.getCode() == 200) {
					JSONObject data = json.getJSONObject("data");
					if (data != null) {
						ExtHeaderBean headerBean = ExtHeaderBean.parseJson(data);
						MXKit.getInstance().updateThirdToken(headerBean);
					}

				} else {
					MXLog.log("error", "[refreshThirdToken] error:{}", object);
				}

			}

			public void failure(MXError error) {
				MXLog.log("error", "[refreshThirdToken] failure:{}", error);
			}
		};
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Refreshes the third-party (4A) token with its refresh token, updates the kit's third-party
	 * headers like refreshThirdToken, then reports to the callback (which may be null).
	 */
	public void refreshAccessToken(String refreshToken, ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.applyInterface(MXInterface.REFRESH_THIRD_TOKEN);
		requestConfig.setSilent(true);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("key", "refresh_token"));
		formParams.add(new BasicNameValuePair("token", refreshToken));
		requestConfig.setFormParams(formParams);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				// Anything other than a JSON object with code 200 and a data object is sent
				// through this callback's own failure, carrying the raw reply as text. Callers
				// therefore see a single failure path.
				JSONObject json = object instanceof JSONObject ? (JSONObject) object : null;
				if (json == null || json.getIntValue("code") != 200 || json.getJSONObject("data") == null) {
					failure(new MXError(String.valueOf(object)));
					return;
				}
				MXKit.getInstance().updateThirdToken(ExtHeaderBean.parseJson(json.getJSONObject("data")));
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		new RequestExecutor(resultCallback).execute(requestConfig);
	}

	/**
	 * GETs new SSO tokens for the client id and refresh token, rewrites the cached third-party
	 * header beans through updateThirdTokens, then passes the reply on. Nothing is sent when no
	 * current identity is cached.
	 */
	public void refreshSsoCookie(String refreshToken, final ServiceCallback callback) {
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			RequestConfig requestConfig = new RequestConfig();
			requestConfig.setMethod(MXMethod.GET);
			requestConfig.applyInterface(MXInterface.SSO_REFRESH);
			List<NameValuePair> formParams = new ArrayList<>();
			formParams.add(new BasicNameValuePair("clientId", MXKit.getInstance().getKitConfiguration().getAppClientId()));
			formParams.add(new BasicNameValuePair("refreshToken", refreshToken));
			requestConfig.setFormParams(formParams);
			requestConfig.setParams(null);
			requestConfig.setUploadFiles(null);
			ResponseCallback resultCallback = new ResponseCallback() {
				public void success(Object object) {
					MXLog.log("error", "[refreshThriftCookie] success!");
					updateThirdTokens(object);
					if (mCallBack != null) {
						mCallBack.success(object);
					}
				}

				public void failure(MXError error) {
					MXLog.log("error", "[refreshThriftCookie] error:{}", error);
					if (mCallBack != null) {
						mCallBack.failure(error);
					}
				}
			};

			resultCallback.setViewCallBack(callback);
			RequestExecutor requestExecutor = new RequestExecutor(resultCallback);
			requestExecutor.execute(requestConfig);
		}
	}

	/**
	 * Updates only header beans that already exist in the cached ExtParam. access_token gets the
	 * new value, duration and expiry; refresh_token gets the new refresh value; cookie_user_portal
	 * gets the access token as well. The result is saved back under the account id.
	 */
	private void updateThirdTokens(Object object) {
		if (object == null) {
			return;
		}
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account == null) {
			return;
		}
		JSONObject json = (JSONObject) object;
		JSONObject data = json.getJSONObject("data");
		if (data == null) {
			return;
		}
		String accessToken = data.getString("accessToken");
		String refreshToken = data.getString("refreshToken");
		long expireIn = data.getLongValue("expiresIn");
		// expiresIn is multiplied into milliseconds. For example, 7200 gives an expiry 7,200,000
		// ms after now, and a missing value reads as 0, giving an expiry of now.
		long expireAt = System.currentTimeMillis() + expireIn * 1000;
		int accountId = account.getAccount_id();
		ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
		if (extParam == null) {
			extParam = new ExtParam();
		}
		HashMap<String, ExtHeaderBean> extHeaderBeans = extParam.getThirdHeaders();
		// A new ExtParam has no third headers, so when nothing is cached this returns before
		// saving.
		if (extHeaderBeans == null || extHeaderBeans.isEmpty()) {
			return;
		}
		ExtHeaderBean accessTokenBean = extHeaderBeans.get("access_token");
		if (accessTokenBean != null) {
			accessTokenBean.setValue(accessToken);
			accessTokenBean.setDuration(expireIn);
			accessTokenBean.setExpireAt(expireAt);
		}
		ExtHeaderBean refreshTokenBean = extHeaderBeans.get("refresh_token");
		if (refreshTokenBean != null) {
			refreshTokenBean.setValue(refreshToken);
		}
		ExtHeaderBean cookieTokenBean = extHeaderBeans.get("cookie_user_portal");
		if (cookieTokenBean != null) {
			cookieTokenBean.setValue(accessToken);
		}
		CacheManager.getInstance().saveExtParam(extParam, accountId);
	}

	/**
	 * Fetches a graphic verification code and passes the reply through unchanged.
	 */
	public void fetchGraphicCode(ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.GRAPHIC_CODE);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};

		resultCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(resultCallback);
		requestExecutor.execute(requestConfig);
	}

	/**
	 * Requests an SMS code for the phone, which is inserted into the request path. The caller
	 * receives only the reply's message text, or null for an empty body.
	 */
	public void requestSmsCode(String phone, ServiceCallback callback) {

		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.SMS_REQUEST.insertParam(phone));

		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				JSONObject requestSmsCodeMessage = (JSONObject) object;
				String message = (requestSmsCodeMessage != null) ? requestSmsCodeMessage.getString("message") : null;
				if (mCallBack != null) {
					mCallBack.success((Object) message);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};

		resultCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(resultCallback);
		requestExecutor.execute(requestConfig);
	}

	/**
	 * Posts the phone, encrypted with a fresh nonce sent alongside it, together with grant type
	 * "sms" and the kit's configured client id. The reply is passed through unchanged.
	 */
	public void requestAuthCode(String phone, String grant_type, String client_id, ServiceCallback callback) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		String nonce = CryptoUtils.generateNonce();
		formParams.add(new BasicNameValuePair("nonce", nonce));
		formParams.add(new BasicNameValuePair("phone", CryptoUtils.encrypt(nonce, phone)));
		formParams.add(new BasicNameValuePair("grant_type", "sms"));
		formParams.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));

		RequestConfig loginConfig = new RequestConfig();

		loginConfig.setFormParams(formParams);
		loginConfig.setMethod(MXMethod.POST);
		loginConfig.applyInterface(MXInterface.AUTH_CODE_SEND);
		loginConfig.setParams(null);
		loginConfig.setUploadFiles(null);

		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};

		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(loginConfig);
	}

	/**
	 * Both passwords are encrypted with the same fresh nonce, which is sent in the same form. The
	 * reply is passed through unchanged.
	 */
	public void changePassword(final String currentPwd, final String newPwd, ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		String nonce = CryptoUtils.generateNonce();
		formParams.add(new BasicNameValuePair("nonce", nonce));
		formParams.add(new BasicNameValuePair("current_pwd", CryptoUtils.encrypt(nonce, currentPwd)));
		formParams.add(new BasicNameValuePair("new_pwd", CryptoUtils.encrypt(nonce, newPwd)));
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setFormParams(formParams);
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.applyInterface(MXInterface.RESET_PASSWORD);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {

				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};

		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Copies recognised keys into the shared fields. Most keys are read only when present, so
	 * absent ones keep the value from the last load. allow_copy_message and create_group_action
	 * are always read and fall back to false, and waterMarkExist is reset on every load. Callers
	 * must copy the fields out right after loading, before the next load changes them.
	 */
	private void loadClientSettings(JSONObject settings) {
		if (settings.containsKey("allow_create_topic")) {
			allowCreateTopic = settings.getBooleanValue("allow_create_topic");
		}
		if (settings.containsKey("allow_others_add_topic")) {
			allowOthersAddTopic = settings.getBooleanValue("allow_others_add_topic");
		}
		if (settings.containsKey("disable_user_contact_add_action")) {
			disableUserContactAddAction = settings.getBooleanValue("disable_user_contact_add_action");
		}
		if (settings.containsKey("disable_user_contact_delete_action")) {
			disableUserContactDeleteAction = settings.getBooleanValue("disable_user_contact_delete_action");
		}
		if (settings.containsKey("show_contacts")) {
			showContacts = settings.getBooleanValue("show_contacts");
		}
		if (settings.containsKey("show_button_share")) {
			showButtonShare = settings.getBooleanValue("show_button_share");
		}
		if (settings.containsKey("show_button_topic")) {
			showButtonTopic = settings.getBooleanValue("show_button_topic");
		}
		if (settings.containsKey("show_button_report")) {
			showButtonReport = settings.getBooleanValue("show_button_report");
		}
		if (settings.containsKey("display_type_after_reported")) {
			// Any non-zero type counts as true. For example, 2 gives true.
			int type = settings.getIntValue("display_type_after_reported");
			if (type == 0) {
				displayTypeAfterReported = false;
			} else {
				displayTypeAfterReported = true;
			}

		}
		if (settings.containsKey("private_group_allow_at_all")) {
			privateGroupAllowAtAll = settings.getBoolean("private_group_allow_at_all");
		}
		if (settings.containsKey("admin_recall_any_message")) {
			adminRecallAnyMessage = settings.getBooleanValue("admin_recall_any_message");
		}
		if (settings.containsKey("message_receipt_enable")) {
			messageReceiptEnable = settings.getString("message_receipt_enable");
		}
		allowCopyMessage = settings.getBooleanValue("allow_copy_message");
		createGroupAction = settings.getBooleanValue("create_group_action");
		if (settings.containsKey("allow_screenshot")) {
			allowScreenshot = settings.getBoolean("allow_screenshot");
		}
		if (settings.containsKey("file_download")) {
			fileDownload = settings.getBoolean("file_download");
		}
		if (settings.containsKey("secret_chat_enabled")) {
			secretChatEnabled = settings.getString("secret_chat_enabled");
			MXLog.log("mxmessage", "secret chat enabled value is {} ", secretChatEnabled);
		}
		if (settings.containsKey("network_id")) {
			networkId = settings.getString("network_id");
		}
		if (settings.containsKey("not_del_secret_msg_by_local")) {
			notDelSecretMsgByLocal = settings.getString("not_del_secret_msg_by_local");
		}
		if (settings.containsKey("max_circle_words")) {
			maxCircleWords = settings.getIntValue("max_circle_words");
		}

		if (settings.containsKey("card_form_title_limit")) {
			cardFormTitleLimit = settings.getIntValue("card_form_title_limit");
		}

		if (settings.containsKey("friends_system")) {
			friendsSystem = settings.getBooleanValue("friends_system");
		}

		if (settings.containsKey("revoke_setting")) {
			revokeSetting = settings.getIntValue("revoke_setting");
		}

		if (settings.containsKey("water_mark_enabled")) {
			waterMarkExist = true;
			waterMarkEnabled = settings.getBooleanValue("water_mark_enabled");
		} else {
			waterMarkExist = false;
		}

		if (settings.containsKey("uploaded_file_max_size")) {
			uploadedFileMaxSize = settings.getIntValue("uploaded_file_max_size");
		}
		if (settings.containsKey("mc_receipt_enabled")) {
			mcReceiptEnabled = settings.getBooleanValue("mc_receipt_enabled");
		}
		if (settings.containsKey("mc_receipt_to_conv_creator")) {
			mcReceiptToConvCreator = settings.getBooleanValue("mc_receipt_to_conv_creator");
		}

		if (settings.containsKey("android_allowed_screenshot")) {
			androidAllowedScreenshot = settings.getBooleanValue("android_allowed_screenshot");
		}
		if (settings.containsKey("max_message_words")) {
			maxMessageWords = settings.getIntValue("max_message_words");
		}

		if (settings.containsKey("mourning_mode")) {
			mourningMode = settings.getBooleanValue("mourning_mode");
		}
	}

	/**
	 * Fetches only the tunnel white list and stores it for the current user through
	 * handleTunnelWhiteList. The result is not passed to any view callback.
	 */
	public void syncTunnelWhiteList() {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.GET);
		config.applyInterface(MXInterface.SYNC_TUNNEL_WHITE_LIST);
		config.setParams(null);
		config.setUploadFiles(null);

		ResponseCallback copyWhiteListResultCallback = new ResponseCallback() {
			public void success(Object object) {
				final UserAccount account = CacheManager.getInstance().getCurrentUser();
				JSONObject data = (JSONObject) object;
				JSONArray tunnelWhiteListArray = data.getJSONArray("tunnel_white_list");
				if (tunnelWhiteListArray != null && account != null) {
					try {
						handleTunnelWhiteList(tunnelWhiteListArray, account);
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			}

			public void failure(MXError error) {
			}
		};

		RequestExecutor requestExecutor = new RequestExecutor(copyWhiteListResultCallback);
		requestExecutor.execute(config);
	}

	/**
	 * 
	 * 异步请求云端最新数据
	 * 
	 */

	public void syncAllData(ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.GET);
		config.applyInterface(MXInterface.SYNC_ALL_DATA_FROM_SERVER);
		config.setParams(null);
		config.setUploadFiles(null);
		List<NameValuePair> params = new ArrayList<>();
		// Categories, hidden apps and nested categories are asked for, which handleSyncApps reads
		// as the categories, hidden, depth and child-app fields.
		params.add(new BasicNameValuePair("include_category", String.valueOf(true)));
		params.add(new BasicNameValuePair("include_hidden_apps", String.valueOf(true)));
		params.add(new BasicNameValuePair("multi_level_category", String.valueOf(true)));
		config.setFormParams(params);

		// SyncAllCallback receives the reply and hands the parsing to SyncAllDataTask on a new
		// thread.
		ResponseCallback requestCircleResultCallback = new SyncAllCallback(this);
		requestCircleResultCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(requestCircleResultCallback);
		requestExecutor.execute(config);
	}

	/**
	 * Posts an uploaded file as the circle background. The first result's large_url is stored on
	 * the current identity, the account is saved, and the URL is passed to the caller.
	 */
	public void updateCircleBackground(String uploaded_file_id, ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		config.applyInterface(MXInterface.UPLOAD_CIRCLE_BG);

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uploaded_file_id", uploaded_file_id));
		config.setFormParams(params);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				String msg = "updateCircleBackground ->" + object;
				JSONArray jsonArray = (JSONArray) object;
				JSONObject data = jsonArray.getJSONObject(0);
				String fileUrl = data.getString("large_url");
				UserAccount account = CacheManager.getInstance().getCurrentUser();
				UserIdentity identity = account.getCurrentIdentity();
				identity.setWorkcircle_background_url(fileUrl);
				CacheManager.getInstance().saveUser(account);
				mCallBack.success(fileUrl);
			}

			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		resultCallback.setViewCallBack(callback);

		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(config);
	}

	/**
	 * Logs in with phone and SMS code, both encrypted with a fresh nonce. The checksum follows
	 * oauth2Login's scheme, but uses the phone in place of the login name and reads both hosts
	 * from string resources. On success the tokens are stored and fetchUserIdentity is chained
	 * with the same callback, so the caller receives the UserAccount from that second request.
	 */
	public void verifySmsCode(final Context context, String phone, String code, final ServiceCallback callback) {

		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		String nonce = CryptoUtils.generateNonce();
		formParams.add(new BasicNameValuePair("nonce", nonce));
		formParams.add(new BasicNameValuePair("phone", CryptoUtils.encrypt(nonce, phone)));
		formParams.add(new BasicNameValuePair("auth_code", CryptoUtils.encrypt(nonce, code)));
		formParams.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));

		RequestConfig loginConfig = new RequestConfig();

		loginConfig.setMethod(MXMethod.POST);
		loginConfig.applyInterface(MXInterface.AUTH_CODE_LOGIN);

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("Content-Type", "application/x-www-form-urlencoded");

		String clientCheckSum = null;
		try {
			// The callback must not be null, because its context is read here for the resource
			// lookups.
			String targetUrl = ResourceUtils.getStringByName(callback.context, "client_conf_http_host");
			boolean isVpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(callback.context);
			String vpnServerHost = ResourceUtils.getStringByName(callback.context, "client_vpn_server_host");
			if (isVpnEnable && !TextUtils.isEmpty(vpnServerHost)) {
				String[] hosts = vpnServerHost.split(":");
				if (hosts[0] != null) {
					targetUrl = hosts[0] + ":" + phone;
					clientCheckSum = HashUtils.sha1(targetUrl);
				}
			} else {
				URI uri = new URI(targetUrl);
				targetUrl = uri.getHost() + ":" + phone;
				clientCheckSum = HashUtils.sha1(targetUrl);
			}

		} catch (NoSuchAlgorithmException e) {
			MXLog.e("mx_app_warning", e);
		} catch (UnsupportedEncodingException e) {
			MXLog.e("mx_app_warning", e);
		} catch (URISyntaxException e) {
			MXLog.e("mx_app_warning", e);
		}
		if (clientCheckSum != null) {
			params.put("X-CLIENT-CHECKSUM", clientCheckSum);
		}
		loginConfig.setParams(params);
		loginConfig.setUploadFiles(null);
		loginConfig.setFormParams(formParams);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				JSONObject json = (JSONObject) object;
				if (json == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				if (json.containsKey("mqtt_url")) {
					String mqttUrl = json.getString("mqtt_url");
					MXLog.log("mxpush", "[WBUserService][verifySMSCode] cluster push server address is {}", mqttUrl);
					MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, mqttUrl);
				}

				UserToken userToken = new UserToken();
				userToken.setAccess_token(json.getString("access_token"));
				userToken.setToken_type(json.getString("token_type"));
				userToken.setExpires_in(json.getLongValue("expires_in"));
				userToken.setRefresh_token(json.getString("refresh_token"));
				userToken.setMqtt_password(json.getString("mqtt_password"));
				if (json.containsKey("mqtt_client_broadcast")) {
					userToken.setMqtt_client_broadcast(json.getString("mqtt_client_broadcast"));
				}
				MXLog.log("mxpush", "[WBU]verifySMSCallBack MQTT PWD received");
				MXPreferenceEngine.getInstance(context).saveUserToken(userToken);
				// The login reply itself is not passed on; the callback hears only from the
				// identity request.
				fetchUserIdentity(callback);
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(loginConfig);
	}

	/**
	 * Posts the JSON array as the request body text, handed to the config through setFileName
	 * together with the "application/json" value set through setUrl. The given callback is called
	 * directly rather than through setViewCallBack.
	 */
	public void addIntegralTask(JSONArray jsonArray, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		config.applyInterface(MXInterface.INTEGRAL_ADD_TASK);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		config.setUrl("application/json");
		config.setFileName(jsonArray.toString());
		config.setFormParams(formParams);
		config.setParams(null);
		config.setUploadFiles(null);
		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void success(Object object) {
				if (callback != null) {
					callback.success(object);
				}
			}

			@Override
			public void failure(MXError error) {
				if (callback != null) {
					callback.failure(error);
				}
			}
		};
		RequestExecutor executor = new RequestExecutor(responseCallback);
		executor.execute(config);
	}

	/**
	 * Builds one OCU_ARTICLE_FORWARD event stamped in seconds (milliseconds / 1000), with the
	 * current user id if any and the given ext params. The object is added to the array before the
	 * later puts, and those puts still show up because the array holds the same object.
	 */
	public void reportOcuArticleForward(String ext_param, ServiceCallback callback) {
		JSONArray reportOcuArray = new JSONArray();
		JSONObject reportOcuObject = new JSONObject();
		reportOcuObject.put("create_at", System.currentTimeMillis() / 1000);
		reportOcuObject.put("event_type", "OCU_ARTICLE_FORWARD");
		reportOcuArray.add(reportOcuObject);
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			reportOcuObject.put("user_id", account.getCurrentIdentity().getId());
		}
		reportOcuObject.put("ext_params", ext_param);
		addIntegralTask(reportOcuArray, callback);
	}

	/**
	 * Sets the uploaded file as the avatar. The first result's normal_url is written to the
	 * current identity and to the identity-map entry for its network id, with the id used as a
	 * string key, and then the account is saved. An empty result reports nothing.
	 */
	public void uploadAvatar(String uploadedFileId, ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.applyInterface(MXInterface.UPLOAD_HEADER);
		requestConfig.setParams(null);

		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("uploaded_file_id", uploadedFileId));
		requestConfig.setFormParams(formParams);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				JSONArray data = (JSONArray) object;
				MXLog.log("mxdebug", "[WBUserService] [editAccount] upload succeed and result is {}", data.toString());
				if (data != null && data.size() > 0) {
					JSONObject uploadResult = data.getJSONObject(0);
					String avatar_url = uploadResult.getString("normal_url");
					MXLog.log("mxdebug", "[WBUserService] [editAccount] normal_url is {}", avatar_url);
					UserAccount account = CacheManager.getInstance().getCurrentUser();
					String network_id = String.valueOf(account.getCurrentIdentity().getNetwork_id());
					UserIdentity userIdentity = account.getIdentityMap().get(network_id);
					account.getCurrentIdentity().setAvatar_url(avatar_url);
					userIdentity.setAvatar_url(avatar_url);
					CacheManager.getInstance().saveUser(account);
					if (mCallBack != null) {
						mCallBack.success(avatar_url);
					}
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};

		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Sends one field as paramKey=paramValue in a PUT whose path holds the current identity's id.
	 * A current user with a current identity must already be cached.
	 */
	public void saveAccountInfo(String paramValue, String paramKey, ServiceCallback callback) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair(paramKey, paramValue));
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.PUT);
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		UserIdentity identity = account.getCurrentIdentity();
		requestConfig.applyInterface(MXInterface.SAVE_ACCOUNT_INFO.insertParam(identity.getId()));
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setFormParams(postParams);

		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * 获取所有工作状态
	 *
	 */
	public void getAllWorkingStates(ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.WORKING_STATE_ALL);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		requestConfig.setFormParams(formParams);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * 获取当前工作状态
	 *
	 */
	public void getCurrentWorkingState(ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.WORKING_STATE_CURRENT);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		requestConfig.setFormParams(formParams);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {

			public void success(Object object) {
				if (mCallBack != null) {
					mCallBack.success(object);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor executor = new RequestExecutor(resultCallback);
		executor.execute(requestConfig);
	}

	/**
	 * Fetches an SSO token for the owner id in the path. A non-empty token is cached under both
	 * the ocu and owner ids and returned. Anything else is reported as success with null.
	 */
	public void fetchSsoToken(final String ocuId, final String onwerId, ServiceCallback callback) {
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.OCU_SSO_TOKEN.insertParam(onwerId));
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback resultCallback = new ResponseCallback() {
			public void success(Object object) {
				if (object != null) {
					JSONObject json = (JSONObject) object;
					String ssoToken = json.getString("sso_token");
					if (ssoToken != null && !"".equals(ssoToken)) {
						CacheManager.getInstance().saveOcuSsoToken(ocuId, onwerId, ssoToken);
						if (mCallBack != null) {
							mCallBack.success((Object) ssoToken);
						}
						return;
					}
				}
				if (mCallBack != null) {
					mCallBack.success(null);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		resultCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(resultCallback);
		requestExecutor.execute(requestConfig);
	}

	/**
	 * Login names are joined with a comma after each one; for example, ["a","b"] gives "a,b,", and
	 * an empty array gives "". The reply's items go through parsePersons, which also caches them.
	 */
	public void getUserIdsByLoginNames(ServiceCallback callback, String[] loginNameArray) {

		RequestConfig config = new RequestConfig();
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		StringBuffer buffer = new StringBuffer();
		for (String loginName : loginNameArray) {
			buffer.append(loginName).append(",");
		}
		formParams.add(new BasicNameValuePair("sso_key", "login_name"));
		formParams.add(new BasicNameValuePair("key_values", buffer.toString()));
		config.setParams(null);
		config.setUploadFiles(null);
		config.setFormParams(formParams);
		config.setMethod(MXMethod.GET);
		config.applyInterface(MXInterface.GET_USER_IDS_BY_LOGINNAMES);
		ResponseCallback responseCallback = new ResponseCallback() {

			public void success(Object object) {
				JSONObject json = (JSONObject) object;
				List<WBPersonPO> resultResponse = parsePersons(mContext, json);

				if (mCallBack != null) {
					mCallBack.success((Object) resultResponse);
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}
		};
		responseCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
		requestExecutor.execute(config);
	}

	/**
	 * Each item is mapped to a WBPersonPO for the result and also saved to the person cache as a
	 * CachePerson. The reply must contain items.
	 */
	protected List<WBPersonPO> parsePersons(Context context, JSONObject json) {
		JSONArray items = (JSONArray) json.get("items");
		List<WBPersonPO> resultResponse = new ArrayList<WBPersonPO>();
		for (Object item : items) {
			JSONObject itemObject = (JSONObject) item;
			resultResponse.add((WBPersonPO) new WBPersonPO().mapToBean(itemObject));
			CachePerson cp = new CachePerson().parseJson(itemObject);
			CacheEngine.getInstance(context).savePerson(cp);
		}

		return resultResponse;
	}

	/**
	 * Fetches the account with extended user info and caches it as a successful oauth2Login does,
	 * but it handles no token, push address or ext_param. The caller gets the UserAccount, or null
	 * when the reply yields none.
	 */
	public void fetchUserIdentity(ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		config.setParams(null);
		config.setUploadFiles(null);
		config.setFormParams(formParams);
		formParams.add(new BasicNameValuePair("include_user_info_ext", "true"));
		config.setMethod(MXMethod.GET);
		config.applyInterface(MXInterface.USER_IDENTIFY);
		ResponseCallback responseCallback = new ResponseCallback() {
			public void success(Object object) {
				JSONObject json = (JSONObject) object;
				// A null reply makes buildUserAccount return null, which leads to success with
				// null below.
				UserAccount account = buildUserAccount(mContext, json);
				if (account != null) {
					JSONObject clientSettings = json.getJSONObject("client_settings");
					if (clientSettings != null) {
						saveClientSettings(clientSettings, account);
						notifyScreenshotAllowed(mContext);
					}
					if (json.containsKey("message_recovery")) {
						JSONObject messageRecoveryObject = json.getJSONObject("message_recovery");
						if (messageRecoveryObject != null) {
							int cuserId = messageRecoveryObject.getIntValue("c_user_id");
							int networkId = messageRecoveryObject.getIntValue("network_id");
							MXPreferenceEngine.getInstance(mContext).setRecoverMessageAuthInfo(cuserId, networkId,
									messageRecoveryObject.toJSONString());
						}
					}
					if (json.containsKey("network_custom_config")) {
						JSONArray networkCustomConfigArray = json.getJSONArray("network_custom_config");
						if (networkCustomConfigArray != null) {
							handleNetworkCustomConfig(networkCustomConfigArray, account);
						}
					}
					if (json.containsKey("network_config")) {
						JSONArray networkConfigArray = json.getJSONArray("network_config");
						if (networkConfigArray != null) {
							handleNetworkConfig(networkConfigArray, account);
						}
					}
					JSONArray networkPreferencesArray = json.getJSONArray("network_preferences");
					if (networkPreferencesArray != null) {
						handleNetworkPreferences(networkPreferencesArray, account);
					}
					JSONObject licensedModulesObject = json.getJSONObject("licensed_modules");
					if (licensedModulesObject != null) {
						handleLicensedModules(mContext, licensedModulesObject, account);
					}
					JSONObject licenseMetaObject = json.getJSONObject("license_meta");
					if (licenseMetaObject != null) {
						handleLicenseMeta(licenseMetaObject, account);
					}
					JSONArray tunnelWhiteListArray = json.getJSONArray("tunnel_white_list");
					if (tunnelWhiteListArray != null) {
						try {
							handleTunnelWhiteList(tunnelWhiteListArray, account);
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}
					}
					JSONObject onlineStatusObject = json.getJSONObject("online_status");
					if (onlineStatusObject != null) {
						handleOnlineStatus(onlineStatusObject, account);
					}

					handleJsApiWhiteList(json, account);

					KitCommonUtils.updateTunnelRequestHeaders(mContext);
					if (mCallBack != null) {
						mCallBack.success(account);
					}
				} else {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
				}
			}

			public void failure(MXError error) {
				if (mCallBack != null) {
					mCallBack.failure(error);
				}
			}

		};
		responseCallback.setViewCallBack(callback);
		RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
		requestExecutor.execute(config);
	}

	/**
	 * Sent with the kit's app signature permission, so only receivers holding that permission get
	 * the screenshot-setting notice.
	 */
	private void notifyScreenshotAllowed(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.welbefen.conversation.allowed.screenshot");
		context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
	}

	/**
	 * Loads the object into the shared fields and builds ClientSettings from them, so keys absent
	 * from this object take the last loaded value. message_receipt_enable becomes true only for
	 * the text "true" in any letter case; null or any other text gives false.
	 */
	private void saveClientSettings(JSONObject clientSettingsObject, UserAccount account) {
		loadClientSettings(clientSettingsObject);
		ClientSettings clientSettings = new ClientSettings();
		clientSettings.setAllow_create_topic(allowCreateTopic);
		clientSettings.setAllow_others_add_topic(allowOthersAddTopic);
		clientSettings.setAllow_copy_message(allowCopyMessage);
		clientSettings.setCreate_group_action(createGroupAction);
		clientSettings.setDisable_user_contact_add_action(disableUserContactAddAction);
		clientSettings.setDisable_user_contact_delete_action(disableUserContactDeleteAction);
		clientSettings.setShow_contacts(showContacts);
		clientSettings.setShow_button_report(showButtonReport);
		clientSettings.setShow_button_share(showButtonShare);
		clientSettings.setShow_button_topic(showButtonTopic);
		clientSettings.setDisplay_after_reported(displayTypeAfterReported);
		clientSettings.setPrivate_group_allow_at_all(privateGroupAllowAtAll);
		clientSettings.setAdmin_recall_any_message(adminRecallAnyMessage);
		clientSettings.setAllow_screenshot(allowScreenshot);
		clientSettings.setFile_download(fileDownload);
		clientSettings.setMessage_receipt_enable(Boolean.parseBoolean(messageReceiptEnable));
		clientSettings.setMax_circle_words(maxCircleWords);
		clientSettings.setCard_form_title_limit(cardFormTitleLimit);
		clientSettings.setUploaded_file_max_size(uploadedFileMaxSize);
		clientSettings.setAndroid_Allowed_Sceenshot(androidAllowedScreenshot);
		clientSettings.setMourning_mode(mourningMode);
		clientSettings.setFriends_system(friendsSystem);
		clientSettings.setMax_message_words(maxMessageWords);
		int accountId = account.getAccount_id();
		CacheManager.getInstance().saveClientSettings(clientSettings, accountId);
	}
}
