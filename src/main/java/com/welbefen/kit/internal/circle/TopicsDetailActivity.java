/*
 * Shows one topic's detail in two tabs, its messages and its files, and opens on the message tab.
 * Each tab change swaps a freshly built screen into contentContainer. The topic id and name come
 * from the launching intent; both screens share one loading bar and one empty view, which are
 * reset before each switch. Results from started activities go to the common circle handler with
 * the current message screen's data. Context menu items copy a message's link text or trigger the
 * registered reply-delete listener, and the file list refreshes on restart.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.common.view.pop.FileClickMenuPopup;
import com.welbefen.kit.ui.circle.CircleManager;

import unnamed.FileListAdapter.FileClickListener;

public class TopicsDetailActivity extends BaseActivity {

    /**
     * Intent extra keys; a missing TOPIC_ID_EXTRA gives -1.
     */
    public static final String TOPIC_ID_EXTRA = "topic_id";
    public static final String TOPIC_NAME_EXTRA = "topic_name";
    public static final String PERSON_DETAIL_KEY = "searched_person_detail";

    private int topicId;
    private String topicName;

    private TabSwitcher tabSwitcher;
    private LinearLayout contentContainer;
    /**
     * Each holds the screen built by the latest tab selection; older instances are dropped when
     * the container is cleared.
     */
    private DetailMessageScreen messageScreen = null;
    private DetailFileListScreen fileListScreen = null;

    private LinearLayout emptyView;
    private ProgressBar loadingBar;

    private ImageButton backButton = null;
    private TextView titleText = null;

    /**
     * Needs initView to have run first, since it uses titleText, tabSwitcher, loadingBar and
     * emptyView.
     */
    private void initScreen() {

        if (topicName != null) {
            titleText.setText(topicName);
        }
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (tabSwitcher != null) {
            tabSwitcher.setOnItemClickLisener(new TabSwitcher.TabSwitchListener() {

                @Override
                public void onTabSelected(View v, int index) {

                    // Clears the shared indicators left by the previous tab before the new screen
                    // takes over.
                    emptyView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);

                    // Every switch builds and queries a new screen, even when returning to a tab
                    // seen before; an index other than 0 or 1 only clears the indicators.
                    switch (index) {
                        case 0:
                            messageScreen = new DetailMessageScreen(TopicsDetailActivity.this, loadingBar, emptyView);
                            messageScreen.setQuery(topicId, MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
                            contentContainer.removeAllViews();
                            contentContainer.addView(messageScreen, layoutParams);
                            break;
                        case 1:
                            fileListScreen = new DetailFileListScreen(TopicsDetailActivity.this, loadingBar, emptyView);
                            fileListScreen.setOnFileClickListener(new FileClickListener() {
                                @Override
                                public void onFileClick(final ProgressBar loadingBar, final FilePO file) {
                                    // 判断云盘是否已接入，显示不同的menu
                                    if (KitCommonUtils.hasCloudDrive(TopicsDetailActivity.this)) {
                                        // The two branches differ only in the third constructor
                                        // argument; in both, the popup's click listener downloads
                                        // the file through the current file list screen.
                                        FileClickMenuPopup popupMenu = new FileClickMenuPopup(TopicsDetailActivity.this, file, 5, 1);
                                        popupMenu.setClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fileListScreen.downloadFile(loadingBar, file);
                                            }
                                        });
                                        if (!popupMenu.isShowing()) {
                                            // Anchored to the bottom of the file list and raised
                                            // by getSoftKeyHeight.
                                            popupMenu.showAtLocation(fileListScreen, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(TopicsDetailActivity.this));
                                        }
                                    } else {
                                        FileClickMenuPopup popupMenu = new FileClickMenuPopup(TopicsDetailActivity.this, file, 6, 1);
                                        popupMenu.setClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fileListScreen.downloadFile(loadingBar, file);
                                            }
                                        });
                                        if (!popupMenu.isShowing()) {
                                            popupMenu.showAtLocation(fileListScreen, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(TopicsDetailActivity.this));
                                        }
                                    }
                                }
                            });
                            fileListScreen.setTopic(topicId);
                            contentContainer.removeAllViews();
                            contentContainer.addView(fileListScreen, layoutParams);
                            break;
                    }
                }
            });
        }

        // The initial content matches tab 0, so the activity opens on the topic's messages without
        // any tab selection.
        messageScreen = new DetailMessageScreen(TopicsDetailActivity.this, loadingBar, emptyView);
        messageScreen.setQuery(topicId, MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
        contentContainer.removeAllViews();
        contentContainer.addView(messageScreen, layoutParams);
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopicsDetailActivity.this.finish();
            }
        });
        tabSwitcher = (TabSwitcher) findViewById(R.id.topic_detail_switcher);
        emptyView = (LinearLayout) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored until a message screen exists; the handler receives that screen's
        // messages, adapter and group id.
        if (messageScreen != null) {
            KitCommonUtils.handleCircleActivityResult(this, messageScreen.getMessages(), messageScreen.getAdapter(),
                    requestCode, resultCode, data, messageScreen.getGroupID());
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Group 0, item 0 copies and group 0, item 1 deletes; any other item does nothing here.
        if ((item.getGroupId() == 0 && item.getItemId() == 0)) {
            // handle copy
            final SpannableTextView.ViewContextMenuInfo info = (SpannableTextView.ViewContextMenuInfo) item.getMenuInfo();
            // The menu info carries the long-pressed text view, and its link plain text is what
            // gets copied.
            String msg = info.view.getLinkPlainText();
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(msg);
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);

        } else if ((item.getGroupId() == 0 && item.getItemId() == 1)) {

            CircleManager.ReplyMessageDeleteListener listener = MXUIEngine.getInstance().getCircleManager()
                    .getReplyMessageDeleteListener();

            // Deleting is left to whatever listener the circle manager holds; with none set, the
            // item does nothing.
            if (null != listener) {
                listener.onDelete();
            }
        }

        // Returns false in every case, so the selection is not reported as consumed.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_topic_switch_detail);
        contentContainer = (LinearLayout) findViewById(R.id.contact_detail_content);
        // A missing id gives -1, which is still passed to both screens.
        topicId = getIntent().getIntExtra(TOPIC_ID_EXTRA, -1);
        topicName = getIntent().getStringExtra(TOPIC_NAME_EXTRA);
        initView();
        initScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back finishes directly and reports the key as handled.
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the file list refreshes on restart, and only once tab 1 has been opened.
        if (fileListScreen != null) {
            fileListScreen.onRefresh();
        }
    }
}
