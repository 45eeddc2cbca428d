/*
 * Builds and sends a text post to a circle, with optional image and file attachments, a word limit
 * and an emoji panel. onCreate reads the current identity id and the word limit, builds the editor
 * in initView, then fills it in initData: from a shared payload held by AppSessionState when the
 * intent carries "app2app_data_type", otherwise from the saved draft. Each image or file becomes
 * an AttachmentItem in the inherited attachments list and gets a thumbnail view with its own
 * remove button. Sending runs doSend, then the inherited upload step, then appendUploadedIds, then
 * publishMessage and serviceHelper.sendMessage; on success the draft is cleared and the screen
 * finishes or shows a share dialog. The shouldSaveDraft flag is shared by onPause, onResume,
 * initData and the send callback, and decides whether the editor text is stored as a draft.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountHolder;
import unnamed.AttachmentItem;

/**
 * Text variant of NewMessageActivity; it also acts as the PersonListListener that receives chosen
 * persons, registered through setCircleCallback in onCreate.
 */
public class NewMessageTextActivity extends NewMessageActivity implements PersonListListener {

    protected ConversationEditText messageEditText;
    /**
     * Shows the counter as "typed/maxWords", for example "5/140".
     */
    protected TextView             countTips;
    private LinearLayout  smileyLayout   = null;
    private EmojiPanel    emojiPanel     = null;
    /**
     * When true, onPause stores the trimmed text as the draft of currentIdentityId and then clears
     * the flag, so only one save happens per pause. onResume sets it again unless the screen was
     * opened by a share. A successful send or a share payload turns it off.
     */
    protected boolean     shouldSaveDraft  = true;
    /**
     * Stays -1 when no user or identity is found in onCreate; drafts are then neither restored nor
     * saved.
     */
    protected int currentIdentityId = -1;
    /**
     * Snapshot of the untrimmed editor text, taken in appendUploadedIds and sent by
     * publishMessage.
     */
    private String            messageContent;
    /**
     * -1 when the intent has no "app2app_data_type"; any other value picks a payload branch in
     * initData and turns off draft saving.
     */
    private int               shareDataType       = -1;
    /**
     * When true, a successful send shows showShareSuccessDialog instead of finishing at once.
     */
    private boolean           confirmAfterShare   = false;

    /**
     * The default of 10 is replaced in onCreate by the circle manager's limit before initView
     * runs. It caps the editor length, the counter and the room left for emoji insertion.
     */
    protected int             maxWords = 10;

    /**
     * Follows the share switch and is passed to sendMessage.
     */
    private boolean           allowShare          = true;

    /**
     * 图片上传
     *
     * @param uri
     */
    @SuppressLint("InflateParams")
    private void handleImageUri(Uri uri) {
        final RelativeLayout view;
        String imagePath = null;
        String compressedFilePath = null;

        if (uri.toString().startsWith("file://")) {
            imagePath = uri.toString().replace("file://", "");
            compressedFilePath = KitCommonUtils.compressImageDefault(imagePath);
        } else if (uri.toString().startsWith("content://")) {
            MXLog.i("mxdebug", "[handleImageUri] share to circle uri: " + uri.toString());
            Uri fileUrl = Uri.parse(uri.toString());
            try {
                String[] proj = {Images.Media.DATA};
                Cursor actualimagecursor = managedQuery(fileUrl, proj, null, null, null);
                if (actualimagecursor.moveToFirst()) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Images.Media.DATA);
                    imagePath = actualimagecursor.getString(actual_image_column_index);
                }
            } catch (Exception e) {
                // If the query throws, the path comes from the decoded URI. For a path that begins
                // with "/", the part after the first "raw" plus one more character is kept, e.g.
                // "/raw//sdcard/a.jpg" gives "/sdcard/a.jpg".
                imagePath = Uri.parse(Uri.decode(uri.toString())).getPath();
                if (imagePath != null && imagePath.startsWith("/")) {
                    imagePath = imagePath.substring(imagePath.indexOf("raw") + 4, imagePath.length());
                }

            }
            // An empty path is treated like null, so no compression is tried and no attachment is
            // made.
            if (imagePath == null || "".equals(imagePath)) {
                imagePath = null;
            } else {
                compressedFilePath = KitCommonUtils.compressImageDefault(imagePath);
            }
        }

        // An attachment is created only when compression returned a path.
        if (compressedFilePath != null) {
            // The compressed copy is what gets uploaded, while the preview URIs point to the
            // source image.
            UploadFile f = new UploadFile(new File(compressedFilePath));
            String sourceName = new File(imagePath).getName();
            int dotIndex = sourceName.lastIndexOf(".");
            // The upload name is the current time in milliseconds plus the source extension, e.g.
            // "IMG_1.jpg" at 123456 ms gives "123456.jpg"; a name without a dot gives just
            // "123456".
            f.setFileName(System.currentTimeMillis() + (dotIndex >= 0 ? sourceName.substring(dotIndex) : ""));
            f.setFileType(FileType.IMAGE);
            /*for thumbnail and original big file*/
            f.setImageUris("file://" + imagePath);
            f.setImageThumbnailUris("file://" + imagePath);
            final AttachmentItem item = new AttachmentItem(f);
            attachments.add(item);

            view = (RelativeLayout) LayoutInflater.from(NewMessageTextActivity.this).inflate(R.layout.mx_comm_draft_attach_icon, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.attach_icon);

            // The path is decoded only after the upload URIs were set, so "%20" becomes a space in
            // the displayed image and in the URL that the click handler looks up.
            imagePath = Uri.decode(imagePath);
            ImageLoader.getInstance().displayImage("file://" + imagePath, imgView);

            final String imageUrl = "file://" + imagePath;
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewMessageTextActivity.this, ImageDetailsActivity.class);
                    // The list of images is rebuilt from attachments at click time, so images
                    // removed earlier are not shown. collectImageUrls fills the URL list and
                    // returns the index of this image, which the detail screen opens at (request
                    // code 11).
                    imageAttachments = filterImageAttachments(attachments);
                    int clickPosition = 0;
                    ArrayList<ImageUrl> imageTextsForClick = new ArrayList<ImageUrl>();
                    clickPosition = collectImageUrls(imageAttachments, imageUrl, imageTextsForClick);
                    intent.putExtra("image_position", clickPosition);
                    intent.putExtra("image_urls", imageTextsForClick);
                    intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                    intent.putExtra("INTENT_KEY_CANCELABLE", true);
                    startActivityForResult(intent, 11);
                }
            });
            ImageView removeImg = (ImageView) view.findViewById(R.id.del_btn);
            removeImg.setOnClickListener(new RemoveClickListener(item));
            // Hands the thumbnail view to the inherited onPersonCheckedChanged with true, the same
            // call addFileAttachment makes for its file views.
            onPersonCheckedChanged(view, true);
        }
    }

    /**
     * 添加文件 or doc, ppt, txt
     *
     * @param filePath 文件路径
     */
    private void addFileAttachment(String filePath) {
        // A null path adds nothing. Files keep their own name, are typed UNKNOWN and get an icon
        // chosen by extension instead of a preview.
        if (filePath != null) {
            String name = FileUtil.getFileName(filePath);
            UploadFile f = new UploadFile(new File(filePath));
            f.setFileName(name);
            f.setFileType(FileType.UNKNOWN);
            final AttachmentItem item = new AttachmentItem(f);
            attachments.add(item);

            RelativeLayout view = (RelativeLayout) LayoutInflater.from(NewMessageTextActivity.this).inflate(R.layout.mx_comm_draft_attach_icon, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.attach_icon);
            String extension = FileUtil.getFileExtension(filePath);
            int imgResId = FileUtil.getFileIconResId(extension);
            imgView.setImageResource(imgResId);

            ImageView removeImg = (ImageView) view.findViewById(R.id.del_btn);
            removeImg.setOnClickListener(new RemoveClickListener(item));
            onPersonCheckedChanged(view, true);
        }
    }

    /**
     * 初始化表情弹出框
     */
    private void initSmileyButton() {
        NewMessageBottomBar bottomBar = (NewMessageBottomBar) rootView.findViewById(R.id.new_message_bottombar);
        smileyLayout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);

        // The panel must be bound before the click listener below uses emojiPanel.
        bindEmojiPanel();

        ImageView smileyBtn = (ImageView) bottomBar.findViewById(R.id.add_smiley);
        smileyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emojiPanel != null) {
                    // Emoji insertion is limited to the characters left, e.g. limit 140 with 130
                    // typed allows 10.
                    emojiPanel.setMaxInsertLength(maxWords - messageEditText.getEditableText().toString().length());
                }
                // The button toggles the panel. When it opens, the keyboard is hidden first if it
                // is up, and in both branches the panel takes keyboardHeight so it fills the
                // keyboard's space.
                if (emojiPanel.isShown()) {
                    emojiPanel.setVisibility(View.GONE);
                } else {
                    if (keyboardVisible) {
                        // 隐藏键盘
                        WindowUtils.hideSoftInput(messageEditText);
                        if (emojiPanel != null) {
                            android.view.ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
                            params.height = keyboardHeight;
                            emojiPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emojiPanel != null) {
                            android.view.ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
                            params.height = keyboardHeight;
                            emojiPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        smileyLayout.setVisibility(View.VISIBLE);
    }

    private void bindEmojiPanel() {
        // Links the panel to messageEditText, so this must run after initView has created the
        // editor.
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        emojiPanel.bindEditText(messageEditText);
    }

    private void handleShareToCircle() {
        // Shared text from the intent is appended with AccountHolder.formatText at the editor's
        // text size, and the identity's circle share draft is cleared.
        String content = getIntent().getStringExtra("mx_share_to_circle_text");
        if (!TextUtils.isEmpty(content)) {
            messageEditText.getEditableText().append(AccountHolder.formatText(this, content, messageEditText.getTextSize()));
            MXPreferenceEngine.getInstance(this).clearCircleShareDraft(currentIdentityId);
        }
        // The payload here is read as a List of image URIs; with no payload only the text is used.
        Object payload = AppSessionState.getInstance().getPayload();
        if (payload == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Uri> uris = (List<Uri>) payload;
        if (uris != null && !uris.isEmpty()) {
            // 如果图片数量超过9张，取前9张图片使用
            if (uris.size() > 9) {
                uris = uris.subList(0, 9);
            }
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                if (uri != null) {
                    handleImageUri(uri);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent  = this.getIntent();
        shareDataType = intent.getIntExtra("app2app_data_type", -1);
        confirmAfterShare = intent.getBooleanExtra("app2app_confirm_after_share", false);
        // With any share type the draft is not restored and not saved later; each case reads
        // AppSessionState's payload in the type that the case expects.
        if (shareDataType != -1) {
            shouldSaveDraft = false;
            switch (shareDataType) {
                case 0:
                    String text = (String) AppSessionState.getInstance().getPayload();
                    if (text != null && !"".equals(text)) {
                    }
                    break;
                case 1:
                    // Type 1 is one image URI.
                    Uri uri = (Uri) AppSessionState.getInstance().getPayload();
                    if (uri != null) {
                        handleImageUri(uri);
                    }
                    break;

                case 2:
                    // Type 2 is a list of image URIs, capped at 9 like in handleShareToCircle.
                    List<Uri> uris = (List<Uri>) AppSessionState.getInstance().getPayload();

                    if (uris != null && !uris.isEmpty()) {
                        // 如果图片数量超过9张，取前9张图片使用
                        if (uris.size() > 9) {
                            uris = uris.subList(0, 9);
                        }
                        for (int i = 0; i < uris.size(); i++) {
                            uri = uris.get(i);
                            if (uri != null) {
                                handleImageUri(uri);
                            }
                        }
                    }
                    break;

                case 7:
                    // Type 7 is one file path string.
                    String filePath = (String) AppSessionState.getInstance().getPayload();
                    if (filePath != null) {
                        addFileAttachment(filePath);
                    }
                    break;

                case 8:
                    List<Uri> fileUris = (List<Uri>) AppSessionState.getInstance().getPayload();
                    if (fileUris == null) {
                        break;
                    }
                    for (Uri u : fileUris) {
                        if (u.toString().startsWith("file://")) {
                            addFileAttachment(u.toString().replaceAll("file://", ""));
                        }
                    }
                    break;
                case 14:
                    handleShareToCircle();
                    break;
            }
            // The payload is cleared after every share type once it has been read.
            AppSessionState.getInstance().clearPayload();
            return;
        }
        // Without a share, the saved draft of the current identity is restored. The TextWatcher is
        // added in onCreate only after initData, so the counter does not follow this append and is
        // set here, e.g. a 5-character draft with limit 140 shows "5/140".
        if (currentIdentityId != -1) {
            String  message = MXPreferenceEngine.getInstance(this).getCircleMessageDraft(currentIdentityId);
            if (message != null && !"".equals(message)) {
                messageEditText.getEditableText().append(AccountHolder.formatText(this, message, messageEditText.getTextSize()));
                String text = String.valueOf(messageEditText.getText());
                if (text.length() == 0) {
                    countTips.setText("0/" + maxWords);
                } else {
                    countTips.setText(text.length() + "/" + maxWords);
                }
            }
        }
    }

    private void showShareSuccessDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        // Positive button just finishes; negative button opens the main screen, sends the
        // "com.welbefen.refreshhome" broadcast and finishes. The dialog cannot be cancelled, so
        // one of the two must be chosen.
        builder.setMessage(getString(R.string.mx_share_message_success));

        builder.setPositiveButton(R.string.mx_share_message_success_return, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewMessageTextActivity.this.finish();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MXKit.getInstance().switchToMainScreen(NewMessageTextActivity.this);
                NewMessageTextActivity.this.sendBroadcast(new Intent("com.welbefen.refreshhome"));
                NewMessageTextActivity.this.finish();
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    protected boolean isConfirmAfterShare() {
        return confirmAfterShare;
    }

    protected void publishMessage(ArrayList<String> uploadedIds) {
        // Rejects a post whose trimmed text is empty and which has no uploaded ids; the text
        // actually sent is messageContent, not the trimmed one.
        if (messageEditText.getText().toString().trim().length() == 0 && (uploadedIds == null || uploadedIds.isEmpty())) {
            KitCommonUtils.showToast(NewMessageTextActivity.this, getResources().getString(R.string.mx_toast_message_content_needed), Toast.LENGTH_SHORT);
            return;
        }
        final long startTime = System.currentTimeMillis();
        // The receiver group is the id of selectedGroup when needSendContact is set and a group is
        // chosen, otherwise selectedGroupId.
        int groupId = -1;
        if (needSendContact && selectedGroup != null) {
            groupId = selectedGroup.getId();
        } else {
            groupId = selectedGroupId;
        }
        // The warning title and in-progress texts go to ServiceCallback along with this activity.
        serviceHelper.sendMessage(groupId, null, null, messageContent, uploadedIds,
                selectedTopics, allowShare, "publish", new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        long endTime = System.currentTimeMillis();
                        HashMap<String, String> timeMaps = new HashMap<String, String>();
                        // Records the send duration under "mx_circles_post_send", from the time
                        // just before the request to the time of the reply.
                        MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_post_send", timeMaps, DateUtils.ceilDifference(endTime, startTime));
                        KitCommonUtils.showToastResId(NewMessageTextActivity.this, R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                        saveSelectedGroup();
                        Intent intent = new Intent();
                        // The result is read as a list, and its first element is returned to the
                        // caller as "messagePO".
                        intent.putExtra("messagePO", (Serializable) ((ArrayList<?>) result).get(0));
                        setResult(Activity.RESULT_OK, intent);
                        refreshAttachments();
                        // Turned off before finishing so the onPause that follows does not store
                        // the sent text as a new draft.
                        shouldSaveDraft = false;

                        if (currentIdentityId != -1) {
                            MXPreferenceEngine.getInstance(mContext).clearCircleMessageDraft(currentIdentityId);
                        }

                        if (unReadRefresh) {
                            MXPreferenceEngine.getInstance(mContext).saveCircleTotalUnreadMark(String.valueOf(currentIdentityId));
                        }

                        if (confirmAfterShare) {
                            showShareSuccessDialog();
                        } else {
                            NewMessageTextActivity.this.finish();
                        }

                    }
                });
    }

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        super.appendUploadedIds(uploadedIds);
        // The untrimmed length is checked here, the trimmed one in publishMessage, so
        // whitespace-only text without uploads passes this check but is rejected there.
        messageContent = messageEditText.getText().toString();
        if (messageContent.length() == 0 && (uploadedIds == null || uploadedIds.isEmpty())) {
            KitCommonUtils.showToastResId(NewMessageTextActivity.this, R.string.mx_toast_message_content_needed, Toast.LENGTH_SHORT);
            return;
        }

        publishMessage(uploadedIds);
    }

    @Override
    public void doSend() {
        // Passes false to the inherited checkNetworkAndUpload; publishing is done in the
        // appendUploadedIds override, which receives the uploaded ids.
        checkNetworkAndUpload(false);
    }

    @SuppressLint("InflateParams")
    protected void initView() {
        RelativeLayout pluginView = (RelativeLayout) rootView.findViewById(R.id.plugin);
        // The text layout is inflated into the "plugin" container of the base layout.
        View view = LayoutInflater.from(NewMessageTextActivity.this).inflate(R.layout.mx_new_message_sub_text, null);
        pluginView.addView(view);
        messageEditText = (ConversationEditText) view.findViewById(R.id.text);
        MXUIEngine.getInstance().getCircleManager();
        // The limit is set twice; setFilters replaces every filter on the view with one
        // LengthFilter of maxWords.
        messageEditText.setMaxLength(maxWords);
        countTips = (TextView) view.findViewById(R.id.count_tips);
        String text = String.valueOf(messageEditText.getText());
        if (text.length() == 0) {
            countTips.setText("0/" + maxWords);
        } else {
            countTips.setText(text.length() + "/" + maxWords);
        }

        int maxLength = maxWords;
        messageEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

        // In landscape the IME Done action hides the keyboard. Returning false lets the default
        // editor handling run as well.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final Configuration configuration = getResources().getConfiguration();
                if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                    }

                }
                return false;
            }
        });

        MXThemeSwitch mxThemeSwitch = (MXThemeSwitch) this.findViewById(R.id.switch_mx_allow_share);
        mxThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                allowShare = isChecked;
            }
        });
        // Shows both title buttons, with the right one labelled as send.
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_send);
    }

    @Override
    public void onPersonsLoaded(List<WBPersonPO> persons) {
        // The emoji panel is hidden so the inserted mentions are visible with the editor.
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
        // 获取当前输入框光标位置
        messageEditText.getSelectionStart();
        // 插入字符串
        Editable et = messageEditText.getEditableText();
        // The full mention string is built only to measure its length; the insertion itself is
        // done by insertAtPersons. Example with a one-character suffix: "Li" and "Wang" need
        // 4+6=10 characters, so with 132 of 140 typed only 8 remain and a toast is shown with
        // nothing inserted.
        String personStr = "";
        for (WBPersonPO person : persons) {
            personStr += "@" + person.getName() + getString(R.string.mx_conversation_person_at_me);
        }

        int curNum = et.toString().length();
        int canNum = maxWords - curNum;
        if (canNum < personStr.length()) {
            KitCommonUtils.showToastCharSequence(NewMessageTextActivity.this, getString(R.string.mx_circle_new_text_more_tip));
        } else {
            insertAtPersons(messageEditText, persons);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentIdentityId is taken from the current user's identity; without one it stays -1.
        UserAccount userInfo = AccountHolder.getAccountInstance().getCurrentUser();
        if (userInfo != null && userInfo.getCurrentIdentity() != null) {
            currentIdentityId = userInfo.getCurrentIdentity().getId();
        }
        // The limit must be known before initView, which applies it to the editor and the counter.
        maxWords = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
        initView();
        // initData runs after initView because it writes into the editor and the counter.
        initData();
        // Tapping the editor closes the emoji panel if it is showing and brings up the keyboard.
        messageEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emojiPanel.isShown()) {
                	if(emojiPanel!=null){
                        emojiPanel.setVisibility(View.GONE);
                    }
                    WindowUtils.showKeyBoard(messageEditText);
                } else {
                    WindowUtils.showKeyBoard(messageEditText);
                }

            }
        });
        // Keeps the counter and the emoji panel's remaining length in step with every edit, e.g.
        // 12 characters with limit 140 give "12/140" and 128 left.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                countTips.setText(len + "/" + maxWords);
                if (emojiPanel != null) {
                    emojiPanel.setMaxInsertLength(maxWords - len);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registers this screen for person selection callbacks; initSmileyButton comes last
        // because it binds the panel to the finished editor.
        super.setCircleCallback(this);
        initSmileyButton();
    }

    @Override
    protected void onPause() {
        // Stores the trimmed text once per pause and clears the flag, so repeated pauses store
        // nothing until onResume sets it again.
        String text = messageEditText.getText().toString().trim();
        if (currentIdentityId != -1 && shouldSaveDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleMessageDraft(text, currentIdentityId);
            shouldSaveDraft = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Screens opened by a share never save drafts; others are allowed to save again after each
        // resume.
        if (shareDataType != -1) {
            shouldSaveDraft = false;
        } else {
            shouldSaveDraft = true;
        }
        super.onResume();
    }

    @Override
    protected boolean canSend() {
        return true;
    }

    protected int getShareDataType() {
        return shareDataType;
    }

}
