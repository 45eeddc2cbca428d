/*
 * Searches the file messages of one conversation as the user types and lets the user open a
 * result. Each text change runs ChatDatabase.searchFileMessages on the UI thread with the trimmed
 * text and the id from the Conversation_id extra, then shows either the result list or a no-data
 * image. A result click opens a dialog, the web preview or the local file, starts a download, or
 * shows a refusal toast. The choice depends on the preview URL, the download setting and
 * KitCommonUtils.shouldShowFileDialog. The keyboard is shown shortly after creation so typing can
 * start at once.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.FileMessageAdapter;

public class ConversationFileSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private TextView titleView;
    private ImageButton leftButton;
    private EditText searchInput;
    private ImageView removeIcon;
    private TextView cancelButton;
    private ImageView noDataView;
    private XListView listView;
    private FileMessageAdapter adapter;
    /**
     * Replaced by every non-blank search; onItemClick indexes into it, so a click position matches
     * the latest results shown.
     */
    private List<ConversationMessage> messages;
    private String conversationId;

    /**
     * Pull-to-refresh and load-more are off because each search returns its whole result at once.
     */
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_common_search);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        noDataView = (ImageView) findViewById(R.id.nodata);
        searchInput = (EditText) findViewById(R.id.search_input);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        listView = (XListView) findViewById(R.id.conversation_file_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        removeIcon.setOnClickListener(this);

        searchInput.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
    }

    private void handleIntentData() {
        conversationId = getIntent().getStringExtra("Conversation_id");
    }

    /**
     * Clearing the text from the remove icon triggers onTextChanged with empty text, which hides
     * the icon and both result views.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_button) {
            finish();
        } else if (view.getId() == R.id.cancel_btn) {
            finish();
        } else if (view.getId() == R.id.remove_icon) {
            searchInput.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_file_search);
        // The keyboard starts hidden and the layout isn't resized for it; the delayed runnable
        // below shows it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handleIntentData();
        initViews();
        // The watermark follows the chat manager's currently open conversation, not the id from
        // the intent.
        if (ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance().getChatManager()
                .getCurrentOpenConversation())) {
            findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            KitCommonUtils.drawWatermark(findViewById(R.id.mx_conversation_water), WindowUtils.getDisplayMetrics(this).density);
        } else {
            findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        bindListeners();

        // Posted to the main thread with a 200 ms delay, so the forced keyboard request runs after
        // onCreate has returned and targets the search input.
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        };
        mainHandler.postDelayed(myRunnable, 200);
        
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Whitespace-only text counts as empty: "  " hides the clear icon, the list and the
        // no-data image. Otherwise the trimmed text is queried, e.g. " report " searches for
        // "report".
        if (charSequence.toString().trim().length() == 0) {
            removeIcon.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else {
            removeIcon.setVisibility(View.VISIBLE);
            String target = charSequence.toString().trim();
            int currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            messages = ChatDatabase.getInstance(this).searchFileMessages(currentUserId, conversationId, target);
            // An empty result hides the list and shows the no-data image instead.
            if (messages.size() == 0) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // The adapter is created on the first non-empty result and afterwards only given
                // new data and notified.
                if (adapter == null) {
                    adapter = new FileMessageAdapter(this, messages);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setMessages(messages);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Unlike the file-and-image screen, there is no double-click guard and no read mark here. A
     * file with both a preview and downloads always opens the dialog. Otherwise, when
     * shouldShowFileDialog is true, the dialog opens with a mode chosen by the case. When it is
     * false, the preview opens in the web view, or the file is opened, downloaded or refused
     * directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.conversation_file_listview) {
            ConversationMessage message = messages.get(i);
            boolean isDownloadable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            if (isDownloadable && !TextUtils.isEmpty(message.getOwa_url())) {
                // 可预览可下载
                int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                Dialog dialog = new FileConversationClickDialog(this, message, userId, 5, 1);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (!TextUtils.isEmpty(message.getOwa_url())) {// 可预览不可下载
                if (KitCommonUtils.shouldShowFileDialog(this)) {
                    int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                    Dialog dialog = new FileConversationClickDialog(this, message, userId, 5, 2);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    // Returning keeps the web preview below from also opening.
                    return;
                }
                MXWebActivity.loadUrl(this, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
            } else {// 不可预览

                if (KitCommonUtils.shouldShowFileDialog(this)) {
                    int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                    if (isDownloadable) {
                        Dialog dialog = new FileConversationClickDialog(this, message, userId, 5, 3);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        Dialog dialog = new FileConversationClickDialog(this, message, userId, 5, 7);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    // Returning keeps the direct open or download below from also running.
                    return;
                }
                if (isDownloadable) {// 可下载
                    FileOpener fileOpener = new FileOpener(this);
                    if (message.getDownload_url().startsWith("file://")) {
                        fileOpener.openFileByType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), this);
                    } else {
                        KitCommonUtils.downloadFile(this, message, true);
                    }
                } else {// 不可下载
                    KitCommonUtils.showToast(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
