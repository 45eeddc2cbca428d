/*
 * Shows collected messages as a paged list: CollectionService fills loadedCollections, and
 * refreshList copies that into the adapter's collections list on the UI thread. A tap dispatches
 * on the item's message type to a file, image, video, voice, link, location, graph, text or
 * forward viewer. A long press opens a delete confirmation, and DeleteClickListener with
 * DeleteCallback removes the item once the server agrees. Voice items play through the shared
 * AudioMediaManager, downloading to the voice cache first when missing. While audio plays, the
 * proximity sensor moves playback between the speaker and the earpiece and takes or drops a
 * screen-off wake lock. onCreate must build the views, service and adapter before loadFirstPage
 * and setListListeners run, because both use them.
 */
package com.welbefen.kit.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.im.util.ImageDetailsLauncher;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.CollectionAdapter;
import unnamed.MessageParser;

public class MXCollectionActivity extends BaseActivity implements SensorEventListener {

	private final String TAG = "MXCollectionActivity";

	/**
	 * Backing list handed to the adapter; only refreshList rewrites it, as a full copy of
	 * loadedCollections, on the UI thread.
	 */
	protected List<CollectionObject> collections = new ArrayList<CollectionObject>();
	/**
	 * Every item fetched so far, in the order the pages arrived; clicks, long presses, paging and
	 * deletes all index or edit this list, so row positions match it only after refreshList has
	 * copied it.
	 */
	protected List<CollectionObject> loadedCollections = new ArrayList<CollectionObject>();

	protected ListView listView = null;
	protected TextView titleView = null;
	private ImageButton backButton = null;
	protected LinearLayout searchButton = null;
	protected ImageView emptyView = null;
	protected ProgressBar loadingView = null;

	/**
	 * Created in onCreate after initView; package-private so DeleteClickListener can send the
	 * delete through it.
	 */
	CollectionService collectionService = null;

	protected CollectionAdapter adapter = null;

	/**
	 * Gate for scroll-triggered paging: cleared as soon as a page request starts and set again
	 * only when a full page arrives, so later idle scrolls wait for the reply.
	 */
	protected boolean hasMore = true;

	/**
	 * A reply shorter than this ends paging, e.g. 20 items keep hasMore true while 13 set it
	 * false.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Request code for the search screen; onActivityResult reads the removed ids only for this
	 * code.
	 */
	private static final int REQUEST_SEARCH = 9981;

	private DownloaderManager downloader = null;

	private UserAccount userAccount;

	/**
	 * Rebuilt on every tap of a file item that gets the action sheet.
	 */
	private FileCollectionBottomDialog fileDialog = null;

	private View placeHolderView = null;

	private SensorManager sensorManager;
	private Sensor proximitySensor;

	/**
	 * Proximity screen-off lock, held only while voice plays at the earpiece; created in onCreate
	 * and again lazily by acquireWakeLock after releaseWakeLock nulls it.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;

	/**
	 * Read from the support_forward launch extra; when true the adapter gets the conversation
	 * built in onCreate.
	 */
	private boolean supportForward = false;

	private String conversationId;
	private String targetUserId;
	/**
	 * Read from ChatDatabase when a conversation id was passed, otherwise a draft one-to-one
	 * conversation for target_user_id, otherwise null.
	 */
	private Conversation conversation;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it only redraws rows, it does not
	 * reload data.
	 */
	private BroadcastReceiver graphRefreshReceiver;

	/**
	 * Rebuilds the lock if releaseWakeLock dropped it, so a later near-face reading can take it
	 * again.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXCollectionActivity");
		}
		wakeLock.acquire();
	}

	/**
	 * Copies the saved item's fields for the graph and forward viewers; the conversation id string
	 * must parse as an int or Integer.parseInt throws NumberFormatException, and a graph is stored
	 * both merged and as JSON.
	 */
	private ConversationMessage toConversationMessage(CollectionObject co) {
		ConversationMessage message = new ConversationMessage();
		message.setBody_text(co.getTitle());
		message.setMessage_id(co.getMessage_id());
		message.setMessage_type(co.getMessage_type());
		message.setUrl(co.getUrl());
		message.setApp_url(co.getApp_url());
		message.setSender_id(co.getSender_id());
		message.setCreated_at(co.getCreated_at());
		message.setFile_id(co.getFile_id());
		message.setName(co.getFile_name());
		message.setSize(co.getFile_size());
		message.setDuration(co.getDuration());
		message.setContent_type(co.getContent_type());
		message.setDownload_url(co.getDownload_url());
		message.setThumbnail_url(co.getThumbnail_url());
		message.setOwa_url(co.getOwa_url());
		message.setConversation_id(Integer.parseInt(co.getConversation_id()));

		MXChatMessageGraphRuby graphRuby = co.getGraph();
		if (graphRuby != null) {
			MXChatMessageGraph graph = graphRuby.mergeToGraph();
			message.setMessageGraph(graph);
			message.setGraphMessageJson(graphRuby.toJson());
		}

		return message;
	}

	/**
	 * Called from initView after setContentView, because both views are looked up in that layout.
	 */
	private void initTitleBar() {

		backButton = (ImageButton) findViewById(R.id.title_left_button);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前Activity
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_work_circle_pop_my_favmessage);

	}

	/**
	 * 播放音频文件
	 * 
	 * @param item
	 *            声音文件收藏对象
	 */
	private void playOrStopAudio(final CollectionObject item) {
		// 判断是否存在播放其他音频文件或者正在播放音频文件，如果存在，则停止掉
		if (AudioMediaManager.getInstance().checkOccupyAudio(this))
			return;
		// Any tap while audio plays acts as stop, whichever row was tapped, and returns before a
		// new file is chosen.
		if (AudioMediaManager.getInstance().isPlaying()) {
			AudioMediaManager.getInstance().stopAudio();
			adapter.setPlaying(false);
			refreshList();
			return;
		}

		// Cached voice files are named by file id plus the extension with its dot, e.g. id 42 and
		// name memo.amr give 42.amr in the voice cache dir; a name without a dot gives just 42.
		String fileName = item.getFile_name();
		File audio = new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + item.getFile_id()
				+ (fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : ""));

		// A missing file is downloaded first; downloadAndPlayAudio calls back into this method
		// once the file is on disk.
		if (!audio.exists()) {
			downloadAndPlayAudio(item);
		} else {
			// Completion clears the playing flag and redraws so the row no longer shows playback.
			AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionActivity.this, false);
					adapter.setPlaying(false);
					refreshList();
					adapter.disableBackgroundPlay();
				}
			});

			AudioMediaManager.getInstance().setAudioFile(audio);
			// Set before playAudio so the refreshList at the end draws the row as playing.
			adapter.setPlaying(true);

			AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
			// Starts from position 0 on the music stream, the speaker; onSensorChanged may restart
			// it on the call stream.
			AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
		}

		// Also runs right after the download is requested, before the file exists, so the list
		// redraws in both branches.
		refreshList();
	}

	/**
	 * Can be called from any thread because the work is posted with runOnUiThread; an empty list
	 * shows the empty image and hides search.
	 */
	void refreshList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				collections.clear();
				collections.addAll(loadedCollections);
				if (collections.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			// With reference counting off, this one release frees the lock however many times
			// acquireWakeLock ran while near the face.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			// Nulling makes acquireWakeLock create a fresh lock next time.
			wakeLock = null;
		}
	}

	/**
	 * Downloads under the same id-plus-extension name that playOrStopAudio checks, so the retry
	 * finds the file.
	 */
	private void downloadAndPlayAudio(final CollectionObject item) {
		String fileName = item.getFile_name();
		// ext keeps the leading dot, and is empty for a file name with no dot.
		final String ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";

		downloader.downloadFromUrl(item.getDownload_url(), item.getFile_id() + ext, ConversationImageUtil.getVoiceCacheDir() + File.separator, true, new DownloadCallback.DownloadCallbackAdapter() {
			@Override
			public void finishDownload(DownloadTask downloadTask) {

				AudioMediaManager.getInstance().setAudioFile(new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + item.getFile_id() + ext));
				// Re-entry also rechecks isPlaying, so if another clip started in the meantime
				// this call stops it instead of playing this one.
				playOrStopAudio(item);
			}
		});
	}

	/**
	 * Binds the layout's views; must run before any adapter, list or loading-indicator use. The
	 * search button opens the search screen for a result.
	 */
	private void initView() {
		setContentView(R.layout.mx_collections_list);
		placeHolderView = findViewById(R.id.black_place_holder);

		emptyView = (ImageView) findViewById(R.id.nodata);
		loadingView = (ProgressBar) findViewById(R.id.firstloading);
		listView = (ListView) findViewById(R.id.list);
		searchButton = (LinearLayout) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MXCollectionActivity.this, MXCollectionSearchActivity.class);
				startActivityForResult(i, REQUEST_SEARCH);
			}
		});
		initTitleBar();
	}

	/**
	 * Called at the end of onCreate, once the adapter is set on the list.
	 */
	protected void setListListeners() {
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A position equal to loadedCollections.size() lies past the last item, so the
				// press is consumed without a dialog.
				if (arg2 == loadedCollections.size())
					return true;
				CollectionObject object = loadedCollections.get(arg2);
				if (object != null) {
					confirmDelete(object);
					return true;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Taps past the last loaded item do nothing.
				if (position == loadedCollections.size())
					return;

				final CollectionObject cObject = loadedCollections.get(position);
				String messageType = cObject.getMessage_type();
				int messageId = cObject.getMessage_id();

				// File items need a non-empty download URL. If download is allowed and there is a
				// preview URL, the action sheet opens; with a preview only, the web view opens;
				// with download only, the file is opened or fetched; with neither, a toast says
				// download is forbidden.
				if ("file".equals(messageType)) {
					if (cObject.getDownload_url() != null && !"".equals(cObject.getDownload_url())) {
						boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
						if(fileDownloadEnabled && !TextUtils.isEmpty(cObject.getOwa_url())){
							fileDialog = new FileCollectionBottomDialog(MXCollectionActivity.this, cObject, userAccount.getCurrentIdentity().getId(), 6, 1);
							if (!fileDialog.isShowing())
								fileDialog.show();
						}else if (!TextUtils.isEmpty(cObject.getOwa_url())){
							String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
							// The preview URL is a server-relative path, so it is appended to the
							// configured host.
							String url = serverUrl + cObject.getOwa_url();
							MXWebActivity.loadUrl(MXCollectionActivity.this, url);
						}else if (fileDownloadEnabled){
							FileOpener opener = new FileOpener(MXCollectionActivity.this);

							//if it has downloaded
							if (cObject.getDownload_url().startsWith("file://")) {
								opener.openLocalFile(cObject.getDownload_url().replaceFirst("file://", ""), cObject.getContent_type(), MXCollectionActivity.this);
								return;
							} else {
								FilePO file = new FilePO();
								file.setName(cObject.getFile_name());
								// created_at must be a numeric string here, since Long.parseLong
								// runs before formatting.
								file.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(cObject.getCreated_at())));
								file.setDownload_url(cObject.getDownload_url());
								file.setThumbnail_url(cObject.getThumbnail_url());
								file.setSize(cObject.getFile_size());
								file.setContent_type(cObject.getContent_type());
								file.setCreator_id(cObject.getSender_id());
								KitCommonUtils.downloadAndOpenFile(MXCollectionActivity.this, file, true);
							}

						}else {
							KitCommonUtils.showToastResId(MXCollectionActivity.this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
						}
					}
				} else if ("image".equals(messageType)) {
					openImage(cObject);
				} else if ("video".equals(messageType)) {
					openVideo(cObject);
				} else if ("voice_file".equals(messageType)) {
					// The adapter toggles voice playback; PlayAudioHandler below turns a message
					// with what 1 and a position string into playOrStopAudio.
					adapter.togglePlayVoice(position);
				} else if ("link".equals(messageType) || "thread".equals(messageType)) {

					// A positive message id lets a registered share-link listener consume the link
					// first, then the app URL launcher, and only then the web view; without a
					// message id the plain URL opens in the web view.
					if (cObject.getMessage_id() > 0) {
						ShareLink link = new ShareLink();
						link.setTitle(cObject.getTitle());
						link.setThumbnail(cObject.getThumbnail_url());
						link.setUrl(cObject.getUrl());
						link.setAppUrl(cObject.getApp_url());

						MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
						boolean isHandleLink = false;
						if (listener != null) {
							isHandleLink = listener.onLinkClicked(MXCollectionActivity.this, link);
						}

						if (!isHandleLink) {
							NativeOperation nativeOperation = new NativeOperation();
							nativeOperation.construct(link.getAppUrl());
							nativeOperation.setScenarioId(1303);
							// True means the URL launcher handled it, so no web view opens.
							boolean flag = UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionActivity.this, nativeOperation, link.getAppUrl(), link.getUrl(), true);
							if (flag) {
								return;
							} else if (link.getUrl() != null && !"".equals(link.getUrl())) {
								Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
								intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
								intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
								intent.putExtra("mxkit_event_scenario_id", 1303);
								intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
								startActivity(intent);
							}

						}

					} else if (cObject.getUrl() != null && !"".equals(cObject.getUrl())) {
						Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
						intent.putExtra("MXKIT_WEB_LAUNCH_URL", cObject.getUrl());
						intent.putExtra("mxkit_event_scenario_id", 1303);
						startActivity(intent);
					}
				} else if ("plugin_message".equals(messageType)) {
					// The title holds HTML-escaped JSON; Html.fromHtml unescapes it before
					// parsing.
					String tempString = String.valueOf(Html.fromHtml(cObject.getTitle()));
					JSONObject tidyJsonObject = JSON.parseObject(tempString);

					// "mx_location" is the key of location message
					if (tidyJsonObject != null && "mx_location".equals(tidyJsonObject.get("key"))) {
						String jsonData = tidyJsonObject.getString("data");

						JSONObject dataObject = JSON.parseObject(jsonData);

						// Missing data leaves zero coordinates and null text, and the location
						// screen still opens.
						double longitude = 0, latitude = 0;
						String locationName = null, locationAddress = null, base64Image = null;
						if (dataObject != null) {
							longitude = dataObject.getDouble("MXLongitude");
							latitude = dataObject.getDouble("MXLatitude");
							locationName = dataObject.getString("MXLocationName");
							locationAddress = dataObject.getString("MXLocationAddress");
							base64Image = dataObject.getString("MXLocationImage");
						}

						Intent intent = new Intent(view.getContext(), LocationShowActivity.class);

						LocationData locationData = new LocationData();
						locationData.latitude = latitude;
						locationData.longitude = longitude;
						locationData.name = locationName;
						locationData.address = locationAddress;
						locationData.base64Img = base64Image;
						locationData.msgId = messageId;

						intent.putExtra("intent_params", locationData);

						startActivity(intent);
					}

				} else if ("interact_message".equals(messageType)) {
					String appUrl = cObject.getApp_url();
					String url = cObject.getUrl();

					NativeOperation nativeOperation = new NativeOperation();
					nativeOperation.getExtParamMap().put("isConversationTopicMessage", "true");
					nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(cObject.getConversation_id()));
					nativeOperation.construct(appUrl);
					nativeOperation.setScenarioId(1303);
					// Unlike the link branch, false is passed as the last argument and there is no
					// web-view fallback.
					UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionActivity.this, nativeOperation, appUrl, url, false);

				} else if ("graph_message".equals(messageType)) {
					// Needs a signed-in identity; without one the tap is ignored.
					if (userAccount == null || userAccount.getCurrentIdentity() == null) {
						return;
					}

					int userId = userAccount.getCurrentIdentity().getId();
					// Only the conversation id of the converted message is used below, already
					// parsed to int.
					ConversationMessage message = toConversationMessage(cObject);

					MXChatMessageGraphRuby graphRuby = cObject.getGraph();
					if(graphRuby != null) {
						MXChatMessageGraph graph = graphRuby.mergeToGraph();
						ChatController.getInstance().openGraphMessage(MXCollectionActivity.this, graph, message.getConversation_id(), null);
					}
				}else if ("text_message".equals(messageType)) {
					// Text opens something only when the whole text is a URL, an e-mail address or
					// a phone number, checked in that order; anything else does nothing.
					String text = cObject.getTitle();
					if (!TextUtils.isEmpty(text)) {
						String hyperlink = null;
						if (URLUtil.isValidUrl(text)) {// url
							hyperlink = text;
							MXWebActivity.loadUrl(MXCollectionActivity.this, hyperlink);
						} else if (ListLogFormatter.isEmail(text)) {
							hyperlink = text;
							Uri uri = Uri.parse("mailto:" + hyperlink);
							KitCommonUtils.openUri(view.getContext(), uri);
						} else if (ListLogFormatter.isPhoneNumber(text)) {
							hyperlink = text;
							Uri uri = Uri.parse("tel:" + text);
							KitCommonUtils.openUri(view.getContext(), uri);
						}
					}
				}else if ("forward_message".equals(messageType)){
					// The title of a forwarded bundle is message JSON; it goes through
					// stripForwardImages and is serialised again before being handed on with
					// includeMore set.
					String messageJson = cObject.getTitle();

					JSONObject jsonObj = JSON.parseObject(messageJson);
					MessageParser parser = new MessageParser();
					parser.stripForwardImages(jsonObj);
					messageJson = jsonObj.toJSONString();

					Bundle bundle = new Bundle();
					MessageForwardDetailParams params = new MessageForwardDetailParams();
					ConversationMessage message = toConversationMessage(cObject);
					params.message = message;
					params.messageId = String.valueOf(cObject.getMessage_id());
					params.includeMore = true;
					params.messageJson = messageJson;
					bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
					MessageForwardDetailActivity.launch(MXCollectionActivity.this, bundle);

				}

			}
		});

		// 监听listview滚动事件，加载翻页数据
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/*
				 * 当停止滚动时，判断是否是最后一个时，如果是，并且有更多数据，则加载新的数据
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1 && hasMore) {
					loadMore();
					hasMore = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 加载下一页数据
	 */
	protected synchronized void loadMore() {
		// lastId -1 asks for the first page, as loadFirstPage does; otherwise the last loaded
		// item's id is passed for the service to continue from.
		int lastId = -1;
		if (!loadedCollections.isEmpty()) {
			lastId = loadedCollections.get(loadedCollections.size() - 1).getId();
		}
		loadingView.setVisibility(View.VISIBLE);
		collectionService.listCollections(null, lastId, new ServiceCallback(this) {
			@Override
			public void failure(MXError error) {
				// A failed page ends paging for this screen, because only a later full page would
				// set hasMore again.
				hasMore = false;
				super.failure(error);
				loadingView.setVisibility(View.GONE);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object t) {
				loadingView.setVisibility(View.GONE);
				if (t != null) {
					List<CollectionObject> newCollections = (List<CollectionObject>) t;
					if (!newCollections.isEmpty()) {
						// Appending keeps the indexes of rows already shown unchanged.
						loadedCollections.addAll(newCollections);
						refreshList();
						if (newCollections.size() < PAGE_SIZE) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					} else {
						hasMore = false;
					}
				} else {
					hasMore = false;
				}
			}
		});
	}

	/**
	 * Replaces loadedCollections with the first page; unlike loadMore, an empty or null reply
	 * shows the empty image without refreshList, and hasMore stays true after a full page.
	 */
	protected void loadFirstPage() {
		loadingView.setVisibility(View.VISIBLE);
		collectionService.listCollections(null, -1, new ServiceCallback(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object t) {
				loadingView.setVisibility(View.GONE);
				if (t != null) {
					List<CollectionObject> newCollections = (List<CollectionObject>) t;
					if (!newCollections.isEmpty()) {
						searchButton.setVisibility(View.VISIBLE);
						loadedCollections.clear();
						loadedCollections.addAll(newCollections);
						refreshList();
						if (newCollections.size() < PAGE_SIZE) {
							hasMore = false;
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
						searchButton.setVisibility(View.GONE);
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(MXError error) {
				// Inherited error handling runs first, then the indicator hides and the empty
				// state shows.
				super.failure(error);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Only the OK button deletes, through DeleteClickListener; cancel just closes the dialog.
	 */
	protected void confirmDelete(final CollectionObject object) {

		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setMessage(R.string.mx_collections_ask_delete);
		builder.setPositiveButton(R.string.mx_ok, new DeleteClickListener(this, object));

		builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	protected void openImage(CollectionObject object) {
		ImageDetailsLauncher.openImage(this, object.getThumbnail_url(), object.getDownload_url());
	}

	protected void openVideo(CollectionObject object) {
		if (object.getDownload_url() != null && !"".equals(object.getDownload_url())) {
			String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
			String videoUrl = serverUrl + object.getDownload_url();
			String thumbnailUrl = object.getThumbnail_url();
			if (!thumbnailUrl.startsWith("http://") && !thumbnailUrl.startsWith("https://")) {
				thumbnailUrl = serverUrl + thumbnailUrl;
			}

			StreamingMediaActivity.start(this, videoUrl, thumbnailUrl);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		if (requestCode == REQUEST_SEARCH) {
			@SuppressWarnings("unchecked")
			List<Integer> removedResults = (List<Integer>) data.getSerializableExtra("collections_search_removed_result");
			if (removedResults != null && !removedResults.isEmpty()) {
				for (int i = 0; i < removedResults.size(); i++) {
					int id = removedResults.get(i);
					// Removal goes through List.remove(Object), so CollectionObject.equals must
					// match a probe that carries only the id.
					CollectionObject obj = new CollectionObject();
					obj.setId(id);
					loadedCollections.remove(obj);
				}
				// One redraw after all removals.
				refreshList();
			}
		}
	}

	/**
	 * Bound to the main thread's looper because it is created in onCreate; a message with what 1
	 * carries the row position as a string, used as an index into loadedCollections.
	 */
	class PlayAudioHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String value = (String) msg.obj;
				int position = Integer.parseInt(value);
				CollectionObject cObject = loadedCollections.get(position);
				playOrStopAudio(cObject);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView in initView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userAccount = CacheManager.getInstance().getCurrentUser();
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXCollectionActivity");

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.action.message.graph_refresh");

		graphRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.welbefen.action.message.graph_refresh".equals(intent.getAction())) {
					BaseAdapter adapter = MXCollectionActivity.this.adapter;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		};

		// Only broadcasts from senders holding the kit's signature permission are received.
		registerReceiver(graphRefreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);

		UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Without a signed-in identity onCreate stops here, so no content view, adapter or service
		// is created; the sensor, power and receiver setup above still lets onPause, onResume and
		// onDestroy run.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		int currentUserId = account.getCurrentIdentity().getId();

		supportForward = getIntent().getBooleanExtra("support_forward", false);

		conversationId = getIntent().getStringExtra("Conversation_id");
		targetUserId = getIntent().getStringExtra("target_user_id");

		// when is chat scope, we should create/read the conversation
		if (!TextUtils.isEmpty(conversationId)) {
			// A passed conversation id means the conversation is read from the local database for
			// the current user.
			conversation = ChatDatabase.getInstance(this).findConversation(conversationId, String.valueOf(currentUserId));
		} else if (!TextUtils.isEmpty(targetUserId)) {
			// create latest draft conversation
			int requestCode = AppSessionState.getInstance().getRequestCode();
			// Otherwise a target user id gives an unsaved draft one-to-one conversation whose id
			// is the session request code.
			conversation = new Conversation();
			conversation.setMulti_user("false");
			conversation.setInterlocutor_user_ids(targetUserId);
			conversation.setCreator_id(userAccount.getCurrentIdentity().getId());
			conversation.setTop_at("");
			conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
			conversation.setDraft("true");
			conversation.setCurrent_user_id(userAccount.getCurrentIdentity().getId());
			conversation.setConversation_id(requestCode);
		}

		// Views come first, then the service and adapter, because loadFirstPage and the list
		// listeners use all of them.
		initView();
		downloader = DownloaderManager.getInstance(this);
		collectionService = new CollectionService();
		// The adapter shares the collections list, which only refreshList fills.
		adapter = new CollectionAdapter(this, collections);
		if (supportForward) {
			adapter.setConversation(conversation);
		}

		adapter.setHandler(new PlayAudioHandler());

		listView.setAdapter(adapter);
		loadFirstPage();
		setListListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the error is caught and printed.
			unregisterReceiver(graphRefreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops sensor updates, any playing clip and the wake lock, so none of
		// them outlives the visible screen.
		sensorManager.unregisterListener(this);
		AudioMediaManager.getInstance().stopAudio();
		releaseWakeLock();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Proximity readings arrive only between onResume and onPause.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];

		if (AudioMediaManager.getInstance().isPlaying()) {
			// 贴脸播放
			if (distance == 0 && distance != proximitySensor.getMaximumRange()) {
				AudioMediaManager.getInstance().setBackgroundPlayFlag(true);

				AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
				AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, AudioMediaManager.getInstance().getCurrentAudioPosition());
				AudioMediaManager.getInstance().setPlayVoiceMode(this, true);

				acquireWakeLock();
			} else {
				// 外放播放
				AudioMediaManager.getInstance().setBackgroundPlayFlag(false);

				AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
				AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
				AudioMediaManager.getInstance().setPlayVoiceMode(this, false);

				releaseWakeLock();
			}
		} else if (distance == proximitySensor.getMaximumRange()) {
			AudioMediaManager.getInstance().setPlayVoiceMode(this, false);
			releaseWakeLock();
		}

	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
