/*
 * Full-screen rich-text composer for one chat conversation. It reads a conversation id and
 * conversation from the launching intent, builds the editor, emoji panel and toolbar, and restores
 * any draft cached for that conversation. Picked images go into the editor as block spans, and a
 * parallel attachment list with a running size total tracks them. Mentions chosen in the person
 * picker are appended as text and their ids recorded. Sending uploads the attachments first, then
 * returns the editor content as HTML with attachment and mention ids as the activity result;
 * closing or pressing back saves a draft instead.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.richeditor.CustomRichEditText;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.StyleBtnVm;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.PersonCacheManager;
import unnamed.FileUploader;
import unnamed.AttachmentItem;
import unnamed.StatusBarUtil;
import unnamed.AccountHolder;

/**
 * Handles every toolbar click itself through onClick, which dispatches on the view id.
 */
public class IMFullEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for GalleryActivity; results carrying it are handed to addImagesFromIntent.
     */
    private final int imageRequestCode = 16;

    private CustomRichEditText editText;
    private EmojiPanel emojiPanel;
    private MXLoadingDialog loadingDialog;

    private ImageView upDownImage;
    private ImageView boldImage;
    private ImageView atImage;

    /**
     * Flipped only by the imgBold branch of onClick to choose which bold icon to show.
     */
    private boolean boldEnabled = false;

    /**
     * Running sum of getFileSize over images added in addImagesFromIntent; send compares it with
     * the no-Wi-Fi transfer limit.
     */
    private long totalAttachSize = 0;
    /**
     * One entry per inserted image. removeDeletedAttachments keeps it in step with the editor, and
     * uploadAttachments uploads it.
     */
    private List<AttachmentItem> attachments = new ArrayList<>();

    /**
     * Performs the batch upload in uploadAttachments and the cancellation from the loading dialog.
     */
    private VoteService sendService;

    /**
     * Taken from the intent, defaulting to 0. It keys the draft cache and is passed into HTML
     * conversion.
     */
    private int conversationId;
    private Conversation conversation;

    /**
     * For each returned path, this skips blanks, compresses unless the original was requested,
     * skips files over the upload limit, and bakes EXIF rotation into compressed copies. It then
     * inserts a block image span and records a matching AttachmentItem, so editor and attachment
     * list grow together.
     */
    private void addImagesFromIntent(Intent data) {
        // 返回多张照片的路径
        String[] all_path = data.getStringArrayExtra("all_path");
        // The original-image flag decides whether the compress and rotate steps run and is stored
        // on each UploadFile.
        boolean is_original_image = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);

        // PHOTO 相册选择图片
        for (int i = 0; i < all_path.length; i++) {
            String imageUrl = all_path[i];
            // A blank entry is skipped without stopping the remaining paths.
            if (imageUrl == null || "".equals(imageUrl.trim())) {
                continue;
            }
            if(!is_original_image) {
                //如果不是原图，使用小图
                imageUrl = KitCommonUtils.compressImageDefault(imageUrl);
            }
            // compressImageDefault can yield null; such an image is dropped and the loop moves on.
            if(imageUrl == null) {
                continue;
            }
            //检查 Attachment 的大小
            int code = KitCommonUtils.checkAttachmentSize(this, imageUrl);
            // A non-zero code means the file is too large; the toast shows the configured maximum
            // in MB and only this image is skipped.
            if (code != 0) {
                int size = KitCommonUtils.getUploadMaxSizeMb();
                String msg = String.format(getResources().getString(R.string.mx_attachement_oversize), size);
                KitCommonUtils.showToastWithOptions(this, msg, Toast.LENGTH_SHORT, true);
                continue;
            }
            // Rotation is rewritten into the file only on the compressed path; originals are sent
            // as picked.
            if (!is_original_image) {
                int readExifRotation = ImageUtil.readExifRotation(imageUrl);
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                bitmap = ImageUtil.rotateBitmap(bitmap, readExifRotation);
                ImageUtil.saveBitmapAsJpeg(bitmap, imageUrl);
            }
            // An empty path here returns from the method, so the remaining selected paths are not
            // processed either.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            //添加富文本
            int pic_max_number = ResourceUtils.getIntByNameOrDefault(this, "mx_im_full_edit_pic_max_number", 9);
            // The count check runs before insertion. With the default of 9 and 8 attachments, the
            // ninth image is added; a tenth shows the toast and returns, dropping the rest of the
            // selection.
            if (attachments != null && attachments.size() >= pic_max_number) {
                KitCommonUtils.showToast(this, String.format(getString(R.string.mx_im_full_edit_pic_max), pic_max_number), Toast.LENGTH_LONG);
                return;
            }

            ImageVm vm = new ImageVm(imageUrl, "2");
            BlockImageSpanVm<ImageVm> spanVm = new BlockImageSpanVm<>(vm);
            // The click callback is empty, so tapping an inserted image does nothing here.
            editText.insertBlockImage(imageUrl, spanVm, new OnImageClickListener() {
                @Override
                public void onClick(BlockImageSpan imageSpan) {

                }
            });

            //添加Attachment
            File f = new File(imageUrl);
            UploadFile uploadImage = new UploadFile(f);
            uploadImage.setOriginal_image(is_original_image);

            // The upload name is the current time plus the extension of the selected path, e.g.
            // "/sdcard/a.jpg" gives "<millis>.jpg". A path with no dot gives just the millis.
            String name = "";
            int typeIndex = all_path[i].lastIndexOf(".");
            if (typeIndex == -1) {
                name = String.valueOf(System.currentTimeMillis());
            } else {
                name = System.currentTimeMillis() + all_path[i].substring(typeIndex);
            }
            uploadImage.setFileName(name);
            uploadImage.setFileType(FileType.IMAGE);

            // Preview and thumbnail URIs point at the originally selected file, while the uploaded
            // File is imageUrl, which may be the compressed copy.
            uploadImage.setImageUris("file://" + all_path[i]);
            uploadImage.setImageThumbnailUris("file://" + all_path[i]);
            // Fills the image dimensions into uploadImage from the selected file.
            ParseUtil.getImageSize(this, "file://" + all_path[i], uploadImage);
            AttachmentItem uploadAttach = new AttachmentItem(uploadImage);
            // Added to the total before the item is stored, so the total covers every image
            // accepted by this loop.
            totalAttachSize += uploadAttach.getFileSize();
            attachments.add(uploadAttach);
        }
    }

    /**
     * Request code for ConversationAtPersonActivity results.
     */
    private static final int REQUEST_AT_PERSON = 91;
    /**
     * Mentioned person ids, each stored as both key and value. Being a map, a person mentioned
     * twice is held once. It is cleared when the text is emptied and pruned in buildAtPersonIds.
     */
    private Map<Integer, Integer> atPersonIds = new HashMap<>();

    /**
     * First drops each id whose cached person's "@" + name + at-suffix no longer occurs in the
     * text, then joins the survivors with commas. Ids whose person is not cached or has an empty
     * name are kept unchecked. Example: ids {5, 7} with only person 5's mention left in the text
     * returns "5". Order follows HashMap iteration, and the field itself is modified.
     */
    private String buildAtPersonIds(String text) {
        if (atPersonIds == null || atPersonIds.isEmpty()) {
            return "";
        }
        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] text:{},atPersonIds:{}", text, atPersonIds);
        // An explicit iterator lets entries be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<Integer, Integer>> it = atPersonIds.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Integer> e = it.next();
            Integer key = e.getKey();
            CachePerson person = PersonCacheManager.getInstance().getPerson(this, key);
            if (person == null || TextUtils.isEmpty(person.getName())) {
                continue;
            }
            String id = person.getName();
            if (!text.contains("@" + id + getString(R.string.mx_conversation_person_at_me))) {
                it.remove();
            }
        }
        // Pruning may have removed every id, in which case no list is built.
        if (atPersonIds == null || atPersonIds.isEmpty()) {
            return "";
        }
        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] afterSync atPersonIds:{}", atPersonIds);
        StringBuffer buffer = new StringBuffer();
        for (Integer ids : atPersonIds.keySet()) {
            buffer.append(ids);
            buffer.append(",");
        }
        // The map is non-empty here, so the buffer ends with a comma; this strips that trailing
        // comma.
        buffer.replace(buffer.length() - 1, buffer.length(), "");
        return buffer.toString();
    }

    /**
     * With no intent, the id stays 0 and the conversation stays null. That hides the @ button in
     * initView and makes openAtPersonSelect return early.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        conversationId = intent.getIntExtra("conversation_id", 0);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_at_conversation");
    }

    /**
     * Hands the bold ImageView to the editor as its style button with normal and selected icons,
     * so the editor drives bold styling and icon state.
     */
    private void initBoldButton() {
        StyleBtnVm vm = new StyleBtnVm.Builder()
                .setType("bold")
                .setIvIcon(boldImage)
                .setIconNormalResId(R.drawable.icon_edit_bold)
                .setIconLightResId(R.drawable.icon_edit_bold_selected)
                .setClickedView(boldImage)
                .build();
        editText.initStyleButton(vm);
    }

    /**
     * Called from the editor's image-delete callback. It re-parses the current editor blocks and
     * removes each attachment whose image is no longer among them, so only visible images get
     * uploaded.
     */
    private void removeDeletedAttachments() {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        List<DraftEditorBlock> blocks = ParseUtil.convertEditorContent(editText.getContent());
        for (Iterator<AttachmentItem> it = attachments.iterator(); it.hasNext(); ) {
            AttachmentItem a = it.next();
            if (!ParseUtil.isImageExist(blocks, a)) {
                it.remove();
            }
        }
    }

    /**
     * Must run after readIntentExtras, because the @ button's visibility depends on the
     * conversation read there.
     */
    private void initView() {
        upDownImage = (ImageView) findViewById(R.id.imgUpDown);
        boldImage = (ImageView) findViewById(R.id.imgBold);
        atImage = (ImageView) findViewById(R.id.imgAt);
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        editText = (CustomRichEditText) findViewById(R.id.richEditText);

        int maxMessageWords = MXUIEngine.getInstance().getChatManager().getMaxMessageWords();
        // A limit of 0 or less installs no filter. setFilters replaces any filters already on the
        // view.
        if (maxMessageWords > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new MaxWordsFilter(maxMessageWords);
            editText.setFilters(filters);
        }

        // Emoji picks from the panel are inserted into this editor.
        emojiPanel.bindEditText(editText);

        initBoldButton();

        findViewById(R.id.imgRightClose).setOnClickListener(this);
        findViewById(R.id.imgSmile).setOnClickListener(this);
        findViewById(R.id.imgAdd).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);

        atImage.setOnClickListener(this);
        upDownImage.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setOnImageDeleteListener(new CustomRichEditText.OnImageDelete() {
            @Override
            public void onImageDelete() {
                removeDeletedAttachments();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text is empty no mention can remain, so all recorded ids are dropped.
                if (s.length() == 0) {
                    atPersonIds.clear();
                }
            }
        });
        // The @ button is shown only for multi-user conversations that are not OCU conversations.
        if (conversation == null || conversation.isOCUConversation() || !conversation.isMultiUser()) {
            atImage.setVisibility(View.GONE);
        } else {
            atImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status bar reset is posted 10 ms ahead on a Handler of the calling thread, so it runs
     * after super.finish has already been called.
     */
    @Override
    public void finish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.applyColor(IMFullEditActivity.this, 0xffffffff, 0);
            }
        }, 10);
        super.finish();
    }

    /**
     * Serializes the editor blocks to JSON under the per-conversation key. An empty JSON result or
     * empty key saves nothing and leaves the cache entry unchanged.
     */
    private void saveDraft() {
        List<DraftEditorBlock> blocks = ParseUtil.convertEditorContent(editText.getContent());
        String draft = ParseUtil.showJson(blocks);
        if (TextUtils.isEmpty(draft)) {
            return;
        }
        String historyRecordKey = RichMessageHelper.getInstance().getDraftKey(this.conversationId);
        if (TextUtils.isEmpty(historyRecordKey)) {
            return;
        }
        KitCommonUtils.writeObjectToCache(historyRecordKey, draft);
    }

    /**
     * Writes an empty string rather than removing the entry; restore treats an empty string as no
     * draft.
     */
    private void clearDraft() {
        String historyRecordKey = RichMessageHelper.getInstance().getDraftKey(this.conversationId);
        if (TextUtils.isEmpty(historyRecordKey)) {
            return;
        }
        KitCommonUtils.writeObjectToCache(historyRecordKey, "");
    }

    /**
     * Close and back pass true to keep a draft; a successful send passes false to clear it.
     */
    private void finishEditing(boolean saveDraft) {
        if (saveDraft) {
            saveDraft();
        } else {
            clearDraft();
        }
        finish();
    }

    // 回写数据
    public void send(final boolean clearCacheData) {
        // Shared list filled by the upload callback and then put into the result intent.
        final ArrayList<String> attachIds = new ArrayList<String>();

        // Passing true skips uploading entirely and builds the result with no attachment ids.
        if (!clearCacheData) {
            if (attachments != null && attachments.size() > 0) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // 如果网络不可用， 提示没有网络。
                if (KitCommonUtils.isNetworkAvailable(this)) {

                    boolean isWifi = false;
                    // Counts as Wi-Fi only when the Wi-Fi network is both available and in the
                    // CONNECTED state.
                    if (networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        isWifi = true;
                    }

                    //判断文件大小
                    int allow_transfer_size = 0;
                    // The limit comes from a string resource; if missing or empty it stays 0, so
                    // any attachment total off Wi-Fi asks for confirmation. Example: limit
                    // "1048576" with a total of 2000000 on mobile data shows the dialog.
                    String allow_transfer_size_str = ResourceUtils.getStringByName(this, "mx_down_file_size_limit");
                    if (!TextUtils.isEmpty(allow_transfer_size_str)) {
                        allow_transfer_size = Integer.parseInt(allow_transfer_size_str);
                    }

                    if (!isWifi && totalAttachSize > allow_transfer_size) {
                        Resources res = getResources();
                        // Confirming starts the upload; the negative button has no listener, so
                        // declining starts nothing. The return stops the direct upload below from
                        // also running.
                        KitCommonUtils.showConfirmDialog(this, res.getString(R.string.mx_system_tip), res.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadAttachments(attachIds);
                            }
                        }, null, true);
                        return;
                    }

                } else {
                    KitCommonUtils.showToastResId(this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }

                // Reached with a network and either Wi-Fi or a total within the limit. The return
                // keeps onUploadsDone from running before the uploads finish.
                uploadAttachments(attachIds);
                return;
            }
        }

        // Reached with no attachments or with clearCacheData set. The result is built at once with
        // an empty id list and null completed attachments.
        onUploadsDone(attachIds, null);
    }

    /**
     * Sets each item's status from its progress: nothing uploaded becomes WAITING, and partial
     * uploads become RESUME (e.g. 40 of 100 bytes). Fully uploaded items keep their status. It
     * then starts the batch upload, whose completion feeds onUploadsDone.
     */
    private void uploadAttachments(final ArrayList<String> attachIds) {

        //设置上传状态
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getUploadedSize() == 0) {
                attachments.get(i).setUploadStatus(AttachmentItem.STATUS_WAITING);
            } else {
                if (attachments.get(i).getUploadedSize() < attachments.get(i).getFileSize()) {
                    attachments.get(i).setUploadStatus(AttachmentItem.STATUS_RESUME);
                }
            }
        }

        sendService.uploadFiles(this, attachments, new FileUploader.BatchUploadListener() {
            @Override
            public void onProgress(AttachmentItem attachmentItem, int percent, String id) {

            }

            @Override
            public void onFail(AttachmentItem attachmentItem, MXError error) {
                // Posted to the main looper so the toast and dialog dismissal run on the UI
                // thread, whichever thread reports the failure.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(IMFullEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onComplete(ArrayList<String> newAttachIds, List<AttachmentItem> completedAttahcments) {
                // The uploader's new ids are appended to the list created in send, and the
                // completed items are passed on for HTML conversion.
                attachIds.addAll(newAttachIds);
                onUploadsDone(attachIds, completedAttahcments);
            }
        }, false);
    }

    /**
     * Null-safe and only dismisses a dialog that is showing; used on upload failure and in
     * onDestroy.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Converts the editor blocks to HTML with the completed attachments. Only non-empty HTML
     * produces a result: the HTML, the attachment ids and the comma-separated mention ids are set
     * with RESULT_OK, the draft is cleared and the activity finishes. Empty HTML leaves the
     * activity open.
     */
    private void setResultAndFinish(ArrayList<String> attachIds, List<AttachmentItem> completedAttachments) {
        List<DraftEditorBlock> blocks = ParseUtil.convertEditorContent(editText.getContent());

        // The JSON string returned here is discarded.
        ParseUtil.showJson(blocks);
        String contentHtml = ParseUtil.getContentHtml(blocks, completedAttachments, conversationId);
        if (!TextUtils.isEmpty(contentHtml)) {
            Intent intent = new Intent();
            intent.putExtra("contentHtml", contentHtml);
            intent.putStringArrayListExtra("contentHtmlAttachIds", attachIds);
            String ids = buildAtPersonIds(editText.getText().toString().trim());
            intent.putExtra("atPersonIdString", ids);
            setResult(Activity.RESULT_OK, intent);
            finishEditing(false);
        }
    }

    /**
     * Single continuation point after uploads complete, or immediately when there is nothing to
     * upload.
     */
    public void onUploadsDone(ArrayList<String> attachIds, List<AttachmentItem> completedAttachments) {
        setResultAndFinish(attachIds, completedAttachments);
    }

    /**
     * Written by layoutListener. fullHeight is the first measured frame height, taken as
     * keyboard-hidden, and a smaller visibleHeight means the keyboard is up. The imgUpDown branch
     * uses both.
     */
    private int visibleHeight = 0;
    private int fullHeight = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result from either picker changes nothing.
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == imageRequestCode) {
            addImagesFromIntent(data);
        } else if (requestCode == REQUEST_AT_PERSON) {
            // The picker returns either one name with a person id, or, when not single, a
            // serialized list of people.
            String at_name = data.getStringExtra("conversation_at_result");
            int person_id = data.getIntExtra("contact_user_id", 0);
            boolean isSinglePerson = data.getBooleanExtra("contact_single_person_result", false);
            List<ContactPeople> peoples = null;
            if (!isSinglePerson) {
                peoples = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
            }
            // Single-result path: the name must be non-empty. The localized "all" name is accepted
            // even with id 0 but records no id; any other name needs a non-zero id, otherwise
            // nothing is inserted.
            if (peoples == null) {
                if (at_name == null || "".equals(at_name)) {
                    return;
                }
                if (TextUtils.equals(getString(R.string.mx_conversation_person_at_all), at_name) || person_id != 0) {
                    if (person_id != 0) {
                        atPersonIds.put(person_id, person_id);
                    }
                } else {
                    return;
                }
            }

            String newStr = "";
            StringBuilder buffer = new StringBuilder();
            List<Integer> personIds = new ArrayList<Integer>();
            // List path: each person's id is recorded and "@" + name + at-suffix is concatenated,
            // e.g. two people give "@Ann<suffix>@Bo<suffix>".
            if (peoples != null && peoples.size() > 0) {
                for (int i = 0; i < peoples.size(); i++) {
                    personIds.add(peoples.get(i).getPerson_id());
                    buffer.append("@").append(peoples.get(i).getPerson_name()).append(getString(R.string.mx_conversation_person_at_me));
                }
            }
            if (personIds.size() != 0) {
                for (int id : personIds) {
                    atPersonIds.put(id, id);
                }
            }

            // With no ids from a list, the single name's mention text is used.
            if (personIds.size() <= 0) {
                newStr = "@" + at_name + getString(R.string.mx_conversation_person_at_me);
            } else {
                newStr = buffer.toString();
            }
            // The mention is always appended at the end of the text. The cursor moves to old
            // position plus inserted length, which is the end when the cursor was already at the
            // end; a cursor at 0 goes straight to the end.
            int position = editText.getSelectionStart();
            Editable editable = editText.getEditableText();
            CharSequence mentionText = AccountHolder.convertToSpannable(this, newStr, editText.getTextSize(), true, true);
            editable.append(mentionText);
            if (position > 0) {
                editText.requestFocus();
                editText.setSelection(position + newStr.length());
            } else {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
            }

            // The picker hid the keyboard on launch, so it is shown again here.
            KitCommonUtils.showKeyboard(getApplicationContext(), editText);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.imgRightClose) {
            finishEditing(true);
        } else if (i == R.id.imgSmile) {
            // Smiley toggles between the emoji panel and the keyboard, showing one and hiding the
            // other; the arrow is set to the down icon either way.
            upDownImage.setImageResource(R.drawable.icon_edit_down);
            if (emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
                WindowUtils.showKeyBoard(editText);
            } else {
                WindowUtils.hideSoftInput(editText);
                if (emojiPanel != null) {
                    emojiPanel.setVisibility(View.VISIBLE);
                }
            }
        } else if (i == R.id.imgUpDown) {
            // An open emoji panel is simply closed. Otherwise the heights decide: a shrunken frame
            // means the keyboard is shown, so it is hidden; else it is shown.
            if (emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
                upDownImage.setImageResource(R.drawable.icon_edit_up);
            } else {
                if (visibleHeight < fullHeight) {
                    WindowUtils.hideSoftInput(editText);
                    upDownImage.setImageResource(R.drawable.icon_edit_up);
                } else {
                    WindowUtils.showKeyBoard(editText);
                    upDownImage.setImageResource(R.drawable.icon_edit_down);
                }
            }

        } else if (i == R.id.richEditText) {
            // Tapping the editor always returns to keyboard input, closing the emoji panel first.
            if (emojiPanel != null && emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
            }
            upDownImage.setImageResource(R.drawable.icon_edit_down);
            WindowUtils.showKeyBoard(editText);
        } else if (i == R.id.imgBold) {
            if (boldEnabled) {
                boldImage.setImageResource(R.drawable.icon_edit_bold);
            } else {
                boldImage.setImageResource(R.drawable.icon_edit_bold_selected);
            }
            boldEnabled = !boldEnabled;
        } else if (i == R.id.imgAt) {
            openAtPersonSelect();
        } else if (i == R.id.imgAdd) {
            // Keyboard and emoji panel are hidden before the gallery opens; its result arrives
            // under imageRequestCode.
            KitCommonUtils.hideKeyboard(this, editText);
            if (emojiPanel != null && emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
            }

            // 弹出框选择图片
            Intent getImage = new Intent(this, GalleryActivity.class);
            getImage.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", 1);
            startActivityForResult(getImage, imageRequestCode);
        } else if (i == R.id.btnSend) {
            // An editor with no blocks sends nothing. Otherwise input is hidden and a cancellable
            // loading dialog is shown, whose cancel stops the upload through cancelUpload.
            List<RichEditorBlock> blocks = editText.getContent();
            if (blocks == null || blocks.isEmpty()) {
                return;
            }
            KitCommonUtils.hideKeyboard(this, editText);
            if (emojiPanel != null && emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
            }
            loadingDialog = MXLoadingDialog.show(this, getString(R.string.mx_circle_sending), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sendService.cancelUpload();
                    dialog.dismiss();
                }
            });
            // Passing false makes send upload any attachments before building the result.
            send(false);
        }
    }

    /**
     * Needs the conversation from the intent. The picker gets it with the select flag and answers
     * under REQUEST_AT_PERSON; the keyboard is hidden after launch.
     */
    private void openAtPersonSelect() {
        if (conversation == null) {
            return;
        }
        Intent at_persons_intent = new Intent(this, ConversationAtPersonActivity.class);
        at_persons_intent.putExtra("conversation_at_conversation", conversation);
        at_persons_intent.putExtra("is_at_select_person", true);
        startActivityForResult(at_persons_intent, REQUEST_AT_PERSON);
        KitCommonUtils.hideKeyboard(this, editText);
    }

    /**
     * Shows the keyboard after a 500 ms delay, then loads the cached draft for this conversation.
     * The cache entry is emptied before parsing, so a draft is restored once unless saved again on
     * close.
     */
    private void showKeyboardAndRestoreDraft() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                upDownImage.setImageResource(R.drawable.icon_edit_down);
                WindowUtils.showKeyBoard(editText);
            }
        }, 500);

        String historyRecordKey = RichMessageHelper.getInstance().getDraftKey(this.conversationId);
        if (TextUtils.isEmpty(historyRecordKey)) {
            return;
        }
        Serializable draft = KitCommonUtils.readObjectFromCache(historyRecordKey);
        if (draft == null) {
            return;
        }

        // The cast relies on entries under this key being strings, as saveDraft and clearDraft
        // write them.
        String draftString = (String) draft;
        if (TextUtils.isEmpty(draftString)) {
            return;
        }
        KitCommonUtils.writeObjectToCache(historyRecordKey, "");

        // The parser receives the attachment list and current total together with the JSON, and
        // the resulting blocks are rendered into the editor.
        List<DraftEditorBlock> blocks = ParseUtil.parseJsonContent(this, draftString, attachments, totalAttachSize);
        RichMessageHelper.getInstance().restoreDraft(blocks, editText);
    }

    /**
     * Limits length in characters, despite the name. It ignores newlines and "[image]"
     * placeholders already in the text and admits only as much of the new input as fits.
     */
    public class MaxWordsFilter implements InputFilter {

        private final int maxWords;

        public MaxWordsFilter(int maxWords) {
            this.maxWords = maxWords;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Input that is exactly a newline or an image placeholder is always accepted, so line
            // breaks and images are never blocked.
            if ("\n".equals(source.toString()) || "[image]".equals(source.toString())) {
                return null;
            }
            String origins = dest.toString().replace("\n", "");
            origins = origins.replace("[image]", "");
            // Room left = limit minus (current counted length minus the replaced range). Example:
            // limit 10, "abcdefgh" present, inserting "xyz" at the end with nothing replaced gives
            // keep = 10 − 8 = 2.
            int keep = maxWords - (origins.length() - (dend - dstart));
            // The toast appears when input is cut, except when the input without newlines is
            // exactly the limit long.
            if (keep < (end - start) && source.toString().replace("\n", "").length() != maxWords) {
                KitCommonUtils.showToast(IMFullEditActivity.this, String.format(getResources().getString(R.string.mx_conversation_input_words_limit), maxWords), Toast.LENGTH_SHORT);
            }
            // No room rejects the input; enough room returns null to accept it unchanged;
            // otherwise only the first keep characters are inserted ("xy" in the example above).
            if (keep <= 0) {
                return "";
            } else {
                if (keep >= (end - start))
                    return null; // keep original
                else
                    return source.subSequence(start, start + keep);
            }

        }
    }

    /**
     * 根据窗口可见区域的高度判断软键盘是否弹出，并更新展开/收起图标。
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // ADJUST_RESIZE shrinks the visible frame while the keyboard is up. Example: full
            // height 1920 and a frame of 820 selects the down icon. While the emoji panel is
            // visible the icon is left unchanged.
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int currentHeight = r.height();
            visibleHeight = currentHeight;
            if (fullHeight == 0) {
                fullHeight = currentHeight;
            }
            if (visibleHeight >= fullHeight && !emojiPanel.isShown()) {
                upDownImage.setImageResource(R.drawable.icon_edit_up);
            } else if (visibleHeight < fullHeight && !emojiPanel.isShown()) {
                upDownImage.setImageResource(R.drawable.icon_edit_down);
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(true);
        setContentView(R.layout.activity_im_full_edit);
        // The keyboard starts hidden, and resize mode is what lets layoutListener detect it
        // through a smaller visible frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registered here and removed in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.applyColor(IMFullEditActivity.this, 0xff000000, 0.4f);
            }
        }, 180);
        // Each activity instance gets its own upload service, so cancelUpload only affects this
        // composer's uploads.
        sendService = new VoteService();
        readIntentExtras();
        initView();
        // showKeyboardAndRestoreDraft needs the views from initView and the conversationId from
        // readIntentExtras, so this order must hold.
        showKeyboardAndRestoreDraft();
    }

    /**
     * Undoes onCreate's listener registration, hides keyboard and emoji panel, and dismisses any
     * loading dialog still attached to this window.
     */
    @Override
    protected void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        WindowUtils.hideSoftInput(editText);
        if (emojiPanel != null) {
            emojiPanel.setVisibility(View.GONE);
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Back first closes an open emoji panel and resets the arrow; otherwise it saves a draft and
     * finishes. Back is always consumed, and every other key returns false without reaching
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (emojiPanel != null && emojiPanel.isShown()) {
                    emojiPanel.setVisibility(View.GONE);
                    upDownImage.setImageResource(R.drawable.icon_edit_up);
                } else {
                    finishEditing(true);
                }
                return true;
        }
        return false;
    }
}
