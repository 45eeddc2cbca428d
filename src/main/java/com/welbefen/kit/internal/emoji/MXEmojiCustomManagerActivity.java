/*
 * Shows the current account's custom emojis in a grid and lets the user add, move and delete them.
 * `onCreate` reads the account ids, then `initView` builds the views and an adapter backed by the
 * shared `emojiList`. `initData` fills that list: a blank placeholder at index 0 serves as the add
 * tile, and the rest come from the local cache and then the server. Tapping the add tile opens the
 * gallery, and its result flows through `onActivityResult` to `uploadCustomEmoji` and then
 * `fetchAndAddEmoji`. In edit mode the adapter reports the selection count through
 * `DeleteCountHandler`, and the move and delete buttons send the selected uuids to the server
 * before updating the local lists.
 */
package com.welbefen.kit.internal.emoji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiRepository;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.EmojiService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountHolder;
import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.EmojiManagerAdapter;
import unnamed.FileUploader;

/**
 * Handles the title and bottom buttons itself through `onClick`; grid taps are handled by a
 * separate item listener set in `initView`.
 */
public class MXEmojiCustomManagerActivity extends RootActivity implements View.OnClickListener {

    private ImageButton titleLeftButton;

    private Button titleRightButton;

    private TextView titleView;

    private View bottomLayout;

    private Button moveButton;

    private Button deleteButton;

    private GridView gridView;

    /**
     * Receives `emojiList` and `DeleteCountHandler` in its constructor, so every change made to
     * `emojiList` here is shown once `notifyDataSetChanged` runs in `refreshTitle`.
     */
    private EmojiManagerAdapter emojiAdapter;

    /**
     * Index 0 always holds a blank `Emoji` with an empty uuid, which is the add tile; custom
     * emojis follow it.
     */
    private List<Emoji> emojiList;

    private int selectedCount = 0;

    private ProgressBar progressBar;

    /**
     * While true the bottom bar is visible, and both the back key and the left title button leave
     * edit mode instead of closing the screen.
     */
    private boolean editMode = false;

    /**
     * `FLAG_ACTIVITY_NEW_TASK` is added only for non-Activity contexts, because Android needs that
     * flag to start an activity from outside an activity task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MXEmojiCustomManagerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private int identityId;

    /**
     * Stays 0 when there is no current user or identity; it keys every `ChatDatabase` and
     * `AccountHolder` call below.
     */
    private int accountId;

    private EmojiService emojiService;

    /**
     * Used as the message `what`; `arg1` carries the current number of selected emojis.
     */
    public static final int MSG_SELECT_COUNT_CHANGED = 0x11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_emoji_manager);

        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            identityId = account.getCurrentIdentity().getId();
            accountId = account.getAccount_id();
        }
        // `initView` must run before `initData`, because `initData` uses `emojiList`,
        // `progressBar` and the adapter that `initView` creates.
        emojiService = new EmojiService();
        initView();
        initData();

    }

    /**
     * Sends the selected uuids to the server as one comma-joined string; on success it removes
     * them locally, clears the selection and resets the buttons to the zero-selection state.
     */
    private void deleteSelected(){
        final List<Emoji> selectedList = emojiAdapter.getSelectedEmojis();
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The comma is appended after every uuid except the last, so uuids a, b and c become
        // "a,b,c".
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < selectedList.size(); i++) {
            Emoji emoji = selectedList.get(i);
            if (i == selectedList.size() - 1) {
                builder.append(emoji.getUuid());
            } else {
                builder.append(emoji.getUuid()).append(",");
            }
        }
        emojiService.deleteCustomEmojis(builder.toString(), new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                // Hides the spinner first, then hands the error to the base callback's own failure
                // handling.
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                // Passes the adapter's backing list as well as the selected list; `refreshTitle`
                // then redraws the grid and recounts the title.
                AccountHolder.getInstance().deleteEmojis(MXEmojiCustomManagerActivity.this, accountId, selectedList, emojiList);
                emojiAdapter.clearSelection();
                refreshTitle();
                updateActionButtons(0);
                EmojiRepository.refresh(AccountHolder.getCustomEmojiGroup(MXEmojiCustomManagerActivity.this), false);
                progressBar.setVisibility(View.GONE);
                EmojiRepository.refresh(AccountHolder.getCustomEmojiGroup(MXEmojiCustomManagerActivity.this), false);
            }
        });
    }

    /**
     * Returns the adapter count minus the placeholder. For example, 5 items with a blank first
     * uuid gives 4. An empty adapter returns 0 without calling `getItem(0)`.
     */
    private int getCustomEmojiCount() {
        int totalCount = emojiAdapter.getCount();
        if (totalCount == 0) {
            return totalCount;
        }
        Emoji firstItem = emojiAdapter.getItem(0);
        if (TextUtils.isEmpty(firstItem.getUuid())) {
            totalCount--;
        }
        return totalCount;
    }

    private void refreshTitle() {
        emojiAdapter.notifyDataSetChanged();
        titleView.setText(String.format(getString(R.string.mx_emoji_manager_title), getCustomEmojiCount()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back only leaves edit mode; otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The parameter shadows the field of the same name. For 0 both buttons are disabled at half
     * opacity and the plain delete label is used; for 2 they are enabled at full opacity and the
     * label is formatted with 2.
     */
    private void updateActionButtons(int selectedCount) {
        if (selectedCount == 0) {
            moveButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveButton.setAlpha(0.5f);
            deleteButton.setAlpha(0.5f);
            deleteButton.setText(getString(R.string.delete));
        } else {
            moveButton.setEnabled(true);
            deleteButton.setEnabled(true);
            moveButton.setAlpha(1f);
            deleteButton.setAlpha(1f);
            deleteButton.setText(String.format(getString(R.string.mx_delete_with_number), selectedCount));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled gallery, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Matches the request code passed to `startActivityForResult` in the grid item
            // listener.
            case 3:
                String[] mediaResults = data.getStringArrayExtra("all_path");
                // Reports whether the gallery asked to keep the original image; when it did not,
                // only non-GIF paths go through compression.
                Boolean ORIG_FILE = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                for (String mediaPath : mediaResults) {
                    // 未选原图时先压缩图片
                    if (!ORIG_FILE && !FileUtil.isGifImage(mediaPath)) {
                        mediaPath = KitCommonUtils.compressImage(mediaPath, 0, 0);
                    }
                    // A null path after compression is skipped, and the remaining paths are still
                    // processed.
                    if (mediaPath == null) {
                        continue;
                    }
                    // A nonzero code means the file is over the attachment limit, so a toast
                    // showing the maximum size replaces the upload.
                    int retCode = KitCommonUtils.checkAttachmentSize(this, mediaPath);
                    if (retCode != 0) {
                        int size = KitCommonUtils.getMaxAttachmentSize();
                        KitCommonUtils.showToastWithOptions(this, String.format(getResources().getString(R.string.mx_attachement_oversize), size), 0,
                                true);
                    } else {
                        uploadCustomEmoji(mediaPath);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the file as a single image attachment whose image and thumbnail URIs both point at the
     * local file. A non-cancelable progress dialog stays up until the upload fails, the upload
     * completes with nothing, or `fetchAndAddEmoji` gets its answer.
     */
    private void uploadCustomEmoji(final String filePath) {
        VoteService voteService = new VoteService();
        List<AttachmentItem> attachmentItemList = new ArrayList<>();
        UploadFile uploadFile = new UploadFile(new File(filePath));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + filePath);
        uploadFile.setImageThumbnailUris("file://" + filePath);

        AttachmentItem attachmentItem = new AttachmentItem(uploadFile);
        attachmentItem.setUploadEnabled(true);
        attachmentItemList.add(attachmentItem);
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title),
                getString(R.string.mx_warning_dialog_in_progress), true, false);
        dialog.show();
        voteService.uploadFiles(MXEmojiCustomManagerActivity.this, attachmentItemList, new FileUploader.BatchUploadListener() {
            @Override
            public void onProgress(final AttachmentItem attachmentItem, final int i, final String s) {
            }

            @Override
            public void onComplete(ArrayList<String> arrayList, final List<AttachmentItem> attachmentItemList) {
                // A completion with no items closes the dialog without adding any emoji.
                if (attachmentItemList != null && attachmentItemList.size() > 0) {
                    FilePO file = attachmentItemList.get(0).getFilePO();
                    // Falls back to `file_id` when `id` is 0; for example, id 0 with file_id 812
                    // yields 812.
                    int fileId = file.getId() != 0 ? file.getId() : file.getFile_id();
                    fetchAndAddEmoji(fileId, dialog);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(final AttachmentItem attachmentItem, MXError error) {
                MXLog.log("mxdebug", "[LargeAvatarActivity] upload attachment failed", error);
                dialog.dismiss();
            }
        }, true, true);
    }

    /**
     * Registers the uploaded file as a custom emoji on the server and dismisses the dialog handed
     * over from `uploadCustomEmoji` on both failure and success.
     */
    private void fetchAndAddEmoji(final int fileId, final ProgressDialog dialog) {



        new EmojiService().addCustomEmojiByFileId(String.valueOf(fileId), true, new ServiceCallback(this) {
            @Override
            public void failure(final MXError error) {
                dialog.dismiss();
                super.failure(error);
            }

            @Override
            public void success(final Object result) {
                dialog.dismiss();
                if (result instanceof WrappedEmoji) {
                    WrappedEmoji wrappedEmoji = (WrappedEmoji) result;
                    Emoji emoji = wrappedEmoji.mEmoji;
                    EmojiGroup group = wrappedEmoji.mGroup;
                    // The group's uuid is stamped onto the emoji before the lookup, so the
                    // database is searched under that pack.
                    emoji.setPackUuid(group.getUuid());
                    // The lookup happens before the insert, so that it can tell whether this emoji
                    // is already stored.
                    Emoji originEmoji = ChatDatabase.getInstance(MXEmojiCustomManagerActivity.this)
                            .getEmojiByPackAndUuid(emoji.getPackUuid(), emoji.getUuid(), accountId);
                    // The insert runs in both cases; only a new emoji also updates the group,
                    // refreshes the repository and is added to the grid.
                    ChatDatabase.getInstance(mContext).insertEmoji(emoji, accountId);
                    if (originEmoji == null) { //新的自定义表情
                        ChatDatabase.getInstance(mContext).updateEmojiGroup(group, accountId);
                        EmojiRepository.refresh(group, true);
                        emojiAdapter.insertEmoji(emoji);
                        refreshTitle();
                    }

                    // The toast appears even when the emoji already existed and the grid was left
                    // unchanged.
                    KitCommonUtils.showToastResId(mContext, R.string.mx_emoji_added, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Works like `deleteSelected`, with the same comma-joined uuid string, but calls the move
     * endpoint and `AccountHolder.moveEmojis` on success.
     */
    private void moveSelected() {
        final List<Emoji> selectedList = emojiAdapter.getSelectedEmojis();
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < selectedList.size(); i++) {
            Emoji emoji = selectedList.get(i);
            if (i == selectedList.size() - 1) {
                builder.append(emoji.getUuid());
            } else {
                builder.append(emoji.getUuid()).append(",");
            }
        }
        emojiService.moveCustomEmojis(builder.toString(), new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                AccountHolder.getInstance().moveEmojis(MXEmojiCustomManagerActivity.this, accountId, selectedList, emojiList);
                emojiAdapter.clearSelection();
                updateActionButtons(0);
                refreshTitle();
                EmojiRepository.refresh(AccountHolder.getCustomEmojiGroup(MXEmojiCustomManagerActivity.this), false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Branches on the state before it flips, so each branch sets up the mode being entered. Every
     * toggle resets the buttons to the zero-selection look.
     */
    private void toggleEditMode() {
        if (editMode) {
            bottomLayout.setVisibility(View.GONE);
            titleRightButton.setText(getString(R.string.manage));
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            titleRightButton.setText(getString(R.string.mx_emoji_manager_complete));
        }
        editMode = !editMode;
        emojiAdapter.setEditMode(editMode);
        updateActionButtons(0);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the left button leaves edit mode first and closes the screen only
        // when edit mode is off.
        int id = v.getId();
        if (id == R.id.title_left_button) {
            if (editMode) {
                toggleEditMode();
            } else {
                finish();
            }
        } else if (id == R.id.title_right_save_button) {
            toggleEditMode();
        } else if (id == R.id.btn_move) {
            moveSelected();
        } else if (id == R.id.btn_delete) {
            // Delete asks for confirmation first; only the positive button calls `deleteSelected`,
            // and the negative button just dismisses the dialog.
            KitCommonUtils.showTextButtonsDialog(this,"",
                    getString(R.string.mx_add_custom_emoji_delete_hint), getString(R.string.delete),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        }
    }

    /**
     * Shows the cached list at once behind the placeholder. It then fetches from the server only
     * if a custom group uuid is known, and otherwise hides the spinner straight away.
     */
    private void initData() {
        progressBar.setVisibility(View.VISIBLE);
        emojiList.add(new Emoji());
        List<Emoji> originEmojiList = AccountHolder.getInstance().getCustomEmojis(this);
        List<Emoji> emojis = originEmojiList == null ? new ArrayList<Emoji>() : originEmojiList;
        emojiList.addAll(emojis);
        refreshTitle();
        if (!TextUtils.isEmpty(AccountHolder.getInstance().getCustomEmojiGroupUuid(this))) {
            String customUuid = AccountHolder.getInstance().getCustomEmojiGroupUuid(this);
            emojiService.getCustomEmojis(customUuid, new ServiceCallback(this){
                @Override
                public void failure(MXError error) {
                    // On failure only the spinner is hidden, and the cached list stays on screen.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void success(Object result) {
                    if (result instanceof WrappedEmoji) {
                        List<Emoji> resultList = ((WrappedEmoji) result).mEmojiList;
                        if (resultList == null) {
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        // Caps the server list at the account maximum; for example, with a maximum
                        // of 50, a reply of 60 keeps the first 50.
                        if (resultList.size() > AccountHolder.getMaxCustomEmojiCount(MXEmojiCustomManagerActivity.this)) {
                            resultList = resultList.subList(0, AccountHolder.getMaxCustomEmojiCount(MXEmojiCustomManagerActivity.this));
                        }
                        // Saves the trimmed list before rebuilding `emojiList`, so the cache
                        // matches what the grid shows. The placeholder is re-added first to keep
                        // it at index 0.
                        AccountHolder.getInstance().saveCustomEmojis(mContext, resultList);
                        emojiList.clear();
                        emojiList.add(new Emoji());
                        if (resultList.size() != 0) {
                            emojiList.addAll(resultList);
                        }
                        refreshTitle();
                        EmojiRepository.refresh(AccountHolder.getCustomEmojiGroup(MXEmojiCustomManagerActivity.this), false);
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Created in `initView` on the UI thread with the no-argument `Handler` constructor, so it is
     * bound to that thread's looper and can touch the buttons. It ignores any message whose `what`
     * is not `MSG_SELECT_COUNT_CHANGED`.
     */
    class DeleteCountHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                if(msg.what == MXEmojiCustomManagerActivity.MSG_SELECT_COUNT_CHANGED){
                    updateActionButtons(msg.arg1);
                }
            }
        }

    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleRightButton = (Button) findViewById(R.id.title_right_save_button);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(getString(R.string.manage));

        bottomLayout = findViewById(R.id.ll_bottom);
        moveButton = (Button) findViewById(R.id.btn_move);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        moveButton.setBackground(ThemeDelegate.getBtnStateForWhiteBgDrawable(this));
        deleteButton.setBackground(ThemeDelegate.getBtnStateForWhiteBgDrawable(this));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        gridView = (GridView) findViewById(R.id.media_in_folder_gv);
        emojiList = new ArrayList<>();
        // The adapter gets the handler so it can report selection changes back to the buttons.
        emojiAdapter = new EmojiManagerAdapter(this, new DeleteCountHandler(),emojiList);
        gridView.setAdapter(emojiAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder tile reacts to taps here; taps on real emojis are not
                // handled by this listener.
                if (position == 0 && TextUtils.isEmpty(emojiAdapter.getItem(position).getUuid())) {
                    // Blocks adding once the count reaches the maximum; for example, with a
                    // maximum of 50 and 50 custom emojis, the dialog shows and the gallery does
                    // not open.
                    if (getCustomEmojiCount() >= AccountHolder.getMaxCustomEmojiCount(MXEmojiCustomManagerActivity.this)) {
                        KitCommonUtils.showOkTextDialog(MXEmojiCustomManagerActivity.this, "",
                                getString(R.string.mx_add_custom_emoji_over_hint), getString(R.string.mx_i_know),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                            }
                        }, false);
                        return;
                    }
                    // Opens the gallery for a single pick in custom-emoji mode with GIFs included;
                    // the result returns under request code 3.
                    Intent intent = new Intent(MXEmojiCustomManagerActivity.this, GalleryActivity.class);
                    String isMultiSelectStr = "is_multi_select";
                    intent.putExtra(isMultiSelectStr, false);
                    String isSelectCustomEmojiStr = "is_select_custom_emoji";
                    intent.putExtra(isSelectCustomEmojiStr, true);
                    String isIncludeGifImageStr = "is_include_gif_image";
                    intent.putExtra(isIncludeGifImageStr, true);
                    startActivityForResult(intent, 3);
                }
            }
        });
        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
