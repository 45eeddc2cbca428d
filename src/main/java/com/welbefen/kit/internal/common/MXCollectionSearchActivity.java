/*
 * Shows a search screen over the user's saved collection items. Typed text is debounced and sent
 * to CollectionService. The results fill searchResults, which refreshList copies into
 * displayedItems, the list that backs CollectionAdapter. Scrolling to the bottom pages in more
 * results, using the id of the last loaded item as the cursor. Tapping an item opens it by message
 * type, and long-pressing deletes it and records its id for the caller. Voice items play through
 * the shared AudioMediaManager, downloading first when no cached file exists, and the proximity
 * sensor moves playback between the music and voice-call streams while a black overlay covers the
 * screen.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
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
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.CollectionAdapter;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.functions.Consumer;

public class MXCollectionSearchActivity extends BaseActivity implements SensorEventListener {

    /**
     * The adapter is built over this list in onCreate. It is rewritten only inside refreshList, on
     * the UI thread, as a copy of searchResults, so changes to searchResults reach the adapter
     * only after refreshList runs.
     */
    private List<CollectionObject> displayedItems = new ArrayList<CollectionObject>();

    /**
     * Working result list, indexed by list position in the click, long-press and PlaybackHandler
     * paths. A new search clears and refills it, paging appends to it, and a confirmed delete
     * removes from it.
     */
    private List<CollectionObject> searchResults = new ArrayList<CollectionObject>();

    private ImageButton backButton = null;

    private TextView titleView = null;

    private EditText searchInput = null;

    private ImageView clearIcon = null;

    private ProgressBar loadingBar = null;

    private ListView listView = null;

    private CollectionService collectionService = null;

    private CollectionAdapter adapter = null;

    /**
     * Paging gate. It is cleared right after a page request is issued, so later idle-scroll events
     * send nothing until the reply decides. It is set true again only when a reply holds a full
     * page of 20. An error, a null reply, an empty reply or a short page leaves it false.
     */
    private boolean hasMore = true;

    private UserAccount userAccount;

    private DownloaderManager downloader = null;

    private LinearLayout emptyLayout;

    /**
     * Holds the most recent file-action sheet; each qualifying file tap replaces it with a new
     * instance.
     */
    private FileCollectionBottomDialog bottomDialog = null;

    /**
     * Ids of items deleted on this screen. They are returned to the caller through
     * finishWithRemovedResult when the back button is pressed.
     */
    private List<Integer> removedIds = new ArrayList<Integer>();

    private BroadcastReceiver refreshReceiver;

    private SensorManager sensorManager;

    private Sensor proximitySensor;

    private KeyguardManager keyguardManager;

    /**
     * Created in onCreate. It is disabled while the proximity overlay shows and re-enabled when
     * the overlay hides.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Black view that covers the screen while a near proximity reading arrives during voice
     * playback.
     */
    private View placeHolderView = null;

    /**
     * Wires long-press delete, tap-to-open and scroll paging onto listView. The handlers read
     * adapter, collectionService and userAccount when events fire, so onCreate calls this only
     * after those are assigned.
     */
    private void setupListeners() {

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A position equal to the result count lies past the last result. The press is
                // consumed without showing a dialog.
                if (position == searchResults.size()) {

                    return true;
                }
                MXDialog.Builder builder = new MXDialog.Builder(MXCollectionSearchActivity.this);
                final CollectionObject selected = searchResults.get(position);
                if (selected != null) {
                    builder.setMessage(R.string.mx_collections_ask_delete);
                    builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Local state changes only after the service reports success: the id
                            // is recorded for the result intent, the object leaves searchResults,
                            // and the list redraws. On failure the ServiceCallback base handles
                            // the error and the item stays.
                            collectionService.deleteCollection(selected.getId(), new ServiceCallback(MXCollectionSearchActivity.this) {

                                @Override
                                public void success(Object result) {

                                    removedIds.add(selected.getId());
                                    searchResults.remove(selected);
                                    refreshList();
                                }
                            });
                            // The dialog closes at once rather than waiting for the delete request
                            // to finish.
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                } else {
                    // Returning false leaves the long press unhandled for a null entry.
                    return false;
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same guard as the long press: a tap past the last result does nothing.
                if (position == searchResults.size()) {

                    return;
                }
                CollectionObject collection = searchResults.get(position);
                String type = collection.getMessage_type();
                // Dispatches on message_type. A type that matches no branch is ignored.
                if ("file".equals(type)) {

                    // A file with a null or empty download_url cannot be opened, so the tap is
                    // dropped.
                    if (collection.getDownload_url() == null || "".equals(collection.getDownload_url())) {

                        return;
                    }

                    // The file branch picks a bottom dialog, a web page or a direct open from
                    // three flags: downloads allowed, owa_url set, and cloud drive present. For
                    // example, with owa_url set, downloads forbidden and no cloud drive, the
                    // owa_url path opens in MXWebActivity with no dialog.
                    boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    boolean hasCloudDrive = KitCommonUtils.hasCloudDrive(MXCollectionSearchActivity.this);

                    // With downloads allowed and owa_url set, a dialog always shows; only its
                    // integer arguments change with cloud drive presence.
                    if (isFileDownloadEnabled && !TextUtils.isEmpty(collection.getOwa_url())) {

                        if (hasCloudDrive) {
                            bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this, collection, userAccount.getCurrentIdentity().getId(), 5, 1);

                            if (!bottomDialog.isShowing()) {
                                bottomDialog.show();
                            }
                        } else {
                            bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this, collection, userAccount.getCurrentIdentity().getId(), 6, 1);
                            if (!bottomDialog.isShowing()) {
                                bottomDialog.show();
                            }
                        }
                    } else if (!TextUtils.isEmpty(collection.getOwa_url())) {
                        if (hasCloudDrive) {
                            bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this, collection, userAccount.getCurrentIdentity().getId(), 5, 2);

                            if (!bottomDialog.isShowing()) {
                                bottomDialog.show();
                            }
                        } else {
                            String owaUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getOwa_url();
                            MXWebActivity.loadUrl(MXCollectionSearchActivity.this, owaUrl);
                        }
                    } else {

                        // No owa_url. With a cloud drive, a dialog shows whose last argument
                        // depends on whether downloads are allowed.
                        if (hasCloudDrive) {
                            if (isFileDownloadEnabled) {
                                bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this, collection, userAccount.getCurrentIdentity().getId(), 5, 3);

                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }
                            } else {
                                bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this, collection, userAccount.getCurrentIdentity().getId(), 5, 7);

                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }
                            }
                        } else {

                            // Without a cloud drive, the file opens directly only when downloads
                            // are allowed; otherwise the download-forbidden toast shows.
                            if (isFileDownloadEnabled) {

                                FileOpener opener = new FileOpener(MXCollectionSearchActivity.this);
                                if (collection.getDownload_url().startsWith("file://")) {

                                    opener.openFileByType(collection.getDownload_url().replaceFirst("file://", ""), collection.getContent_type(), MXCollectionSearchActivity.this);
                                } else {

                                    // A remote file is wrapped in a FilePO for the
                                    // download-then-open helper. created_at must be a decimal
                                    // long, because Long.parseLong throws NumberFormatException on
                                    // any other text.
                                    FilePO file = new FilePO();
                                    file.setName(collection.getFile_name());
                                    file.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(collection.getCreated_at())));
                                    file.setDownload_url(collection.getDownload_url());
                                    file.setThumbnail_url(collection.getThumbnail_url());
                                    file.setSize(collection.getFile_size());
                                    file.setContent_type(collection.getContent_type());
                                    file.setCreator_id(collection.getSender_id());

                                    KitCommonUtils.downloadAndOpenFile(MXCollectionSearchActivity.this, file, true);

                                }
                            } else {

                                KitCommonUtils.showToastResId(MXCollectionSearchActivity.this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } else if ("image".equals(type)) {

                    // Builds a one-image gallery. The thumbnail URL is the thumbnail, the
                    // thumbnail plus "/1280x1280" is the normal size, and download_url is the
                    // original when present, else the 1280 variant. For example, ".../t/42" gives
                    // a normal URL of ".../t/42/1280x1280".
                    Intent intent = new Intent(MXCollectionSearchActivity.this, ImageDetailsActivity.class);
                    ArrayList<ImageUrl> images = new ArrayList<ImageUrl>();
                    ImageUrl iu = new ImageUrl();

                    String normalUrl = collection.getThumbnail_url() + "/1280x1280";
                    String middleUrl = collection.getThumbnail_url();
                    String largeUrl = collection.getDownload_url();
                    iu.setThumbnailUrl(middleUrl);
                    if (normalUrl == null || "".equals(normalUrl)) {

                        iu.setNormalUrl(middleUrl);
                        iu.setOrignalUrl(middleUrl);
                    } else {

                        iu.setNormalUrl(normalUrl);
                        if (largeUrl == null || "".equals(largeUrl)) {

                            iu.setOrignalUrl(normalUrl);
                        } else {
                            iu.setOrignalUrl(largeUrl);
                        }
                    }
                    images.add(iu);
                    // Position 0 selects the single entry in the list.
                    intent.putExtra("image_position", 0);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                    startActivity(intent);
                } else if ("video".equals(type)) {

                    if (collection.getDownload_url() == null || "".equals(collection.getDownload_url())) {

                        return;
                    }
                    String thumbnailUrl;
                    // An absolute http or https thumbnail is used as is, while a relative one gets
                    // the server host prefixed. The video URL always gets the host prefixed, so
                    // "/files/9" becomes host + "/files/9".
                    if (collection.getThumbnail_url().startsWith("http://") || collection.getThumbnail_url().startsWith("https://")) {

                        thumbnailUrl = collection.getThumbnail_url();
                    } else {

                        thumbnailUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getThumbnail_url();
                    }
                    String videoUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getDownload_url();

                    StreamingMediaActivity.start(MXCollectionSearchActivity.this, videoUrl, thumbnailUrl);
                } else if ("voice_file".equals(type)) {

                    // Voice playback is toggled through the adapter, which received
                    // PlaybackHandler in onCreate.
                    adapter.togglePlayVoice(position);
                } else if ("link".equals(type) || "thread".equals(type)) {

                    // Items with a positive message_id go to the registered share-link listener,
                    // and nothing happens when none is registered. Others open their url in
                    // MXWebActivity, and an empty url does nothing.
                    if (collection.getMessage_id() > 0) {
                        ShareLink link = new ShareLink();
                        link.setTitle(collection.getTitle());
                        link.setThumbnail(collection.getThumbnail_url());
                        link.setUrl(collection.getUrl());
                        link.setAppUrl(collection.getApp_url());

                        MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        if (listener != null) {
                            listener.onLinkClicked(MXCollectionSearchActivity.this, link);
                        }

                    } else {
                        if (collection.getUrl() == null || "".equals(collection.getUrl())) {

                            return;
                        }
                        Intent intent = new Intent(MXCollectionSearchActivity.this, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", collection.getUrl());
                        startActivity(intent);
                    }
                } else if ("interact_message".equals(type)) {

                    // app_url is parsed into a NativeOperation carrying the conversation id and
                    // the topic flag. It is then launched through UrlAppLaunchHelper together with
                    // url.
                    String appUrl = collection.getApp_url();
                    String baseUrl = collection.getUrl();
                    NativeOperation operation = new NativeOperation();
                    operation.getExtParamMap().put("isConversationTopicMessage", "true");
                    operation.getExtParamMap().put("conversation_id", String.valueOf(collection.getConversation_id()));
                    operation.construct(appUrl);
                    operation.setScenarioId(1303);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionSearchActivity.this, operation, appUrl, baseUrl, false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {

                // Paging is checked only when scrolling stops. One page loads when the last
                // visible row is the list's last row and hasMore is set.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {

                        int lastPosition = listView.getLastVisiblePosition();
                        if (lastPosition == listView.getCount() - 1 && hasMore) {

                            MXCollectionSearchActivity.this.loadMore();
                            // Cleared after the request so further idle events cannot start a
                            // second load. The reply in loadMore sets it again.
                            hasMore = false;
                        }
                        break;
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Asks for the next page for the current trimmed input, passing the id of the last loaded
     * result as the cursor, or -1 when nothing is loaded. Example: with 20 results loaded and the
     * last id 512, 512 is sent. A reply of 7 items is appended and hasMore becomes false because 7
     * < 20.
     */
    private synchronized void loadMore() {

        int lastId = -1;
        if (!searchResults.isEmpty()) {

            lastId = searchResults.get(searchResults.size() - 1).getId();
        }
        loadingBar.setVisibility(View.VISIBLE);
        collectionService.listCollections(searchInput.getText().toString().trim(), lastId, new ServiceCallback(MXCollectionSearchActivity.this) {

            @Override
            public void failure(MXError error) {

                // An error stops paging; only a later full page from a new search turns it back
                // on.
                hasMore = false;
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {

                loadingBar.setVisibility(View.GONE);
                if (result == null) {

                    hasMore = false;
                    return;
                }
                List<CollectionObject> collections = (List<CollectionObject>) result;
                if (!collections.isEmpty()) {

                    searchResults.addAll(collections);
                    refreshList();
                    // A full page of 20 means another page may exist, and any shorter page is
                    // treated as the last.
                    if (collections.size() < 20) {

                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                } else {

                    hasMore = false;
                }
            }
        });
    }

    /**
     * Runs on every sensor reading while no audio plays, so it may run when the keyguard was never
     * disabled. Any throwable from reenableKeyguard is ignored, and the overlay is hidden
     * regardless.
     */
    private void hideProximityOverlay() {
        try {
            this.keyguardLock.reenableKeyguard();
        } catch (Throwable e) {
        }
        this.placeHolderView.setVisibility(View.GONE);
    }

    private void initTitleBar() {

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The caller gets RESULT_OK with the ids only when something was deleted.
                // Otherwise a plain finish leaves the default result.
                if (!removedIds.isEmpty()) {

                    finishWithRemovedResult();
                } else {

                    finish();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_common_search);
    }

    /**
     * Works as a toggle. When checkOccupyAudio returns true it does nothing. If audio is already
     * playing it stops it, so tapping another voice item during playback stops rather than
     * switches. Otherwise it plays the cached clip, or starts a download whose completion calls
     * back here.
     */
    private void playAudioItem(CollectionObject collection) {

        if (AudioMediaManager.getInstance().checkOccupyAudio(this)) {

            return;
        }
        if (AudioMediaManager.getInstance().isPlaying()) {

            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
            refreshList();
            return;
        }

        // Voice clips are cached by file_id plus the file name's extension, the name the download
        // saves under. A miss triggers a download, which calls back into this method.
        String fileName = collection.getFile_name();
        File file = new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + collection.getFile_id()
                + (fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : ""));
        if (file.exists()) {
            // play audio
            AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // On natural end the adapter's playing flag is cleared, stopBackgroundAudioFocus
                // runs with false, and the list redraws.
                @Override
                public void onCompletion(MediaPlayer mp) {

                    adapter.setPlaying(false);
                    AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionSearchActivity.this, false);
                    refreshList();
                    adapter.disableBackgroundPlay();
                }
            });
            AudioMediaManager.getInstance().setAudioFile(file);
            adapter.setPlaying(true);

            AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
            // Starts from offset 0 on the music stream. onSensorChanged may later restart it on
            // another stream.
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
        } else {
            // download the audio first

            downloadAudioItem(collection);
        }
        // Redraws on every path that doesn't stop playback, including while a download is still
        // pending.
        refreshList();
    }

    /**
     * Runs a fresh search with cursor -1. On success it replaces searchResults rather than
     * appending, and a null or empty reply leaves the list empty and shows emptyLayout. On failure
     * the existing results stay, and emptyLayout shows only if there were none.
     */
    private void searchCollections() {

        loadingBar.setVisibility(View.VISIBLE);
        collectionService.listCollections(this.searchInput.getText().toString().trim(), -1, new ServiceCallback(MXCollectionSearchActivity.this) {

            @Override
            public void failure(MXError error) {

                super.failure(error);
                loadingBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(searchResults.size() <= 0 ? View.VISIBLE : View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {

                loadingBar.setVisibility(View.GONE);
                List<CollectionObject> collections = (List<CollectionObject>) result;
                searchResults.clear();

                if (collections != null && !collections.isEmpty()) {

                    searchResults.addAll(collections);
                    if (collections.size() < 20) {

                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                }
                refreshList();
                emptyLayout.setVisibility(searchResults.size() <= 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void initView() {

        setContentView(R.layout.mx_collections_search_list);
        placeHolderView = findViewById(R.id.black_place_holder);
        emptyLayout = (LinearLayout) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);

        listView = (ListView) findViewById(R.id.list);
        searchInput = (EditText) findViewById(R.id.search_input);

        // Keystrokes are debounced by 500 ms and delivered on the main thread, so typing "rep"
        // quickly sends one search for "rep" rather than three. The handler uses clearIcon and
        // adapter, which are assigned only later, and relies on the debounce holding the first
        // emission until both exist.
        RxTextView.textChanges(searchInput).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {

            @Override
            public void accept(CharSequence text) {

                String key = text == null ? "" : text.toString().trim();
                clearIcon.setVisibility(key.isEmpty() ? View.GONE : View.VISIBLE);
                // empty input
                if (key.isEmpty()) {

                    // An emptied box clears the adapter keyword and the results locally, with no
                    // request.
                    adapter.setKeyword(null);
                    searchResults.clear();
                    refreshList();
                    return;
                }
                adapter.setKeyword(key);
                MXCollectionSearchActivity.this.searchCollections();
            }
        });

        clearIcon = (ImageView) findViewById(R.id.remove_icon);
        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // setText("") also fires the debounced watcher, which repeats the clear half a
                // second later. The direct clear here empties the list at once.
                searchInput.setText("");
                searchResults.clear();
                refreshList();
            }
        });
        initTitleBar();
    }

    /**
     * Posts the copy to the UI thread so service callbacks can call it from any thread. The copy
     * and notifyDataSetChanged run together in one step, keeping the adapter's list and its
     * notification in sync.
     */
    private void refreshList() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                displayedItems.clear();
                displayedItems.addAll(searchResults);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void finishWithRemovedResult() {

        Intent data = new Intent();
        // removedIds is an ArrayList, which implements Serializable, so the cast holds.
        data.putExtra("collections_search_removed_result", (Serializable) removedIds);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Created on the main thread in onCreate, so its messages run there. A what of 1 carries the
     * item position as a decimal string, which is parsed and looked up in searchResults; other
     * codes are ignored.
     */
    class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            switch (what) {
                case 1:
                    final String clickedPostion = (String) msg.obj;
                    int position = Integer.parseInt(clickedPostion);
                    final CollectionObject clickedItem = searchResults.get(position);
                    playAudioItem(clickedItem);
                    break;
            }
        }
    }

    /**
     * Disables the keyguard and hides the soft keyboard, if a view has focus, before showing the
     * black overlay.
     */
    private void showProximityOverlay() {

        keyguardLock.disableKeyguard();
        if (getCurrentFocus() != null) {

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        placeHolderView.setVisibility(View.VISIBLE);
    }

    private void downloadAudioItem(final CollectionObject selected) {

        String fileName = selected.getFile_name();
        // The extension is taken from the last dot onward and keeps the dot ("memo.amr" gives
        // ".amr"). A file name with no dot gives an empty extension.
        final String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";

        String fullName;
        fullName = selected.getFile_id() + fileExt;
        // fullName must match the path playAudioItem checks. If they differ, the completion call
        // misses the file and starts another download.
        downloader.downloadFromUrl(selected.getDownload_url(), fullName, ConversationImageUtil.getVoiceCacheDir() + File.separator, true, new DownloadCallback.DownloadCallbackAdapter() {

            @Override
            public void finishDownload(DownloadTask task) {

                // playAudioItem runs again after the download and looks up the cached file by
                // file_id plus fileExt.
                AudioMediaManager.getInstance().setAudioFile(new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + selected.getFile_id() + fileExt));
                playAudioItem(selected);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window title feature and soft input mode are set before initView calls
        // setContentView, as requestWindowFeature requires. The adapter and service must exist
        // before setupListeners.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userAccount = CacheManager.getInstance().getCurrentUser();

        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = this.keyguardManager.newKeyguardLock(MXCollectionSearchActivity.class.getName());
        proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.message.graph_refresh");
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.welbefen.action.message.graph_refresh".equals(intent.getAction())) {

                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Only senders holding the app signature permission can trigger this redraw. The receiver
        // is unregistered in onDestroy.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);

        initView();
        downloader = DownloaderManager.getInstance(this);

        collectionService = new CollectionService();
        adapter = new CollectionAdapter(this, displayedItems);
        adapter.setHandler(new PlaybackHandler());
        listView.setAdapter(adapter);
        setupListeners();
        // Raises the keyboard 200 ms after creation with SHOW_FORCED, despite the always-hidden
        // soft input state set above.
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is guarded.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        // Sensor updates stop and any playback is stopped when the screen leaves the foreground.
        sensorManager.unregisterListener(this);
        AudioMediaManager.getInstance().stopAudio();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Paired with onPause, so proximity readings arrive only while the activity is in the
        // foreground.
        sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * values[0] is the proximity distance. With no audio playing, it only hides the overlay. A
     * reading at or beyond the sensor's maximum range counts as far; anything closer counts as
     * near.
     */
    public void onSensorChanged(SensorEvent event) {

        float f = event.values[0];
        if (!AudioMediaManager.getInstance().isPlaying()) {
            this.hideProximityOverlay();
            return;
        }
        // here is far away from sensor
        if (f >= this.proximitySensor.getMaximumRange()) {
            // Far: playback continues on the music stream from the current position, and the
            // overlay hides.
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
            hideProximityOverlay();

        } else {
            // here is near sensor
            try {
                // Near: the overlay shows and playback restarts on the voice-call stream from
                // offset 0. Any exception or error is logged and does not propagate.
                showProximityOverlay();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, 0);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }
}
