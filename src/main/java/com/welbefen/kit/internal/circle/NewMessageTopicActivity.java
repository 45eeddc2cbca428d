/*
 * Screen for composing a circle topic post. It has a text box capped at a server-provided limit,
 * an emoji panel sized to the keyboard's height, image thumbnails built from file or content uris,
 * and @-mentions inserted when persons load. onCreate reads the limit and the current identity
 * before building views, then wires the input and finally the emoji panel, which binds to that
 * input. doSend rejects blank text and otherwise starts the upload; appendUploadedIds then returns
 * the trimmed body and uploaded ids with RESULT_OK and finishes. In onPause the text is saved as a
 * draft, keyed by identity, at most once per resume.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AttachmentItem;
import unnamed.CacheManager;

/**
 * 话题发布activity
 *
 */
public class NewMessageTopicActivity extends NewMessageActivity implements PersonListListener {

    /**
     * Main text box; it is created in initView, so it stays null until onCreate has called
     * initView.
     */
    protected ConversationEditText topicInput;

    /**
     * Shows the running count as length/limit, e.g. "12/10000".
     */
    protected TextView countTips;

    private LinearLayout smileyLayout = null;

    private EmojiPanel emojiPanel = null;

    /**
     * Gates draft saving: onResume sets it and the first onPause that saves clears it, so each
     * resume-pause cycle writes at most one draft.
     */
    protected boolean draftSavePending = true;

    /**
     * Id of the current user's identity, or -1 when there is none; at -1 no draft is saved.
     */
    protected int identityId = -1;

    /**
     * Character limit for the text; the 10000 default is replaced in onCreate by the circle
     * manager's value before initView reads it.
     */
    protected int maxWords = 10000;

    @SuppressLint("InflateParams")
    private void addImageFromUri(Uri uri) {
        String imageUri = null;
        String filePath = null;

        if (uri.toString().startsWith("file://")) {
            filePath = uri.toString().replaceAll("file://", "");
            // The compressed copy becomes the uploaded file, while the preview and the stored
            // image uris below point at the source path.
            imageUri = KitCommonUtils.compressImageDefault(filePath);
        } else if (uri.toString().startsWith("content://")) {

            MXLog.i("mxdebug", "[handleImageUri] share to circle uri: " + uri.toString());
            Uri targetUri = Uri.parse(uri.toString());

            try {
                // Queries the _data column for the file path; if the query throws, the catch below
                // derives the path from the decoded uri text instead.
                Cursor cursor = managedQuery(targetUri, new String[]{"_data"}, null, null, null);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            } catch (Exception e) {
                // fall back to the path carried by the decoded uri itself
                Uri filePathUri = Uri.parse(Uri.decode(uri.toString()));
                filePath = filePathUri.getPath();
                if (filePath != null && filePath.startsWith("/") && filePath.contains("raw")) {
                    // Keeps what follows "raw" plus one more character, e.g. "/raw/storage/a.jpg"
                    // becomes "storage/a.jpg".
                    filePath = filePath.substring(filePath.indexOf("raw") + 4, filePath.length());
                }
            }
            // An unresolved or empty path leaves imageUri null, so nothing is attached.
            if (filePath == null || "".equals(filePath)) {
                imageUri = null;
            } else {
                imageUri = KitCommonUtils.compressImageDefault(filePath);
            }
        }

        // filePath is non-null here, because each branch that sets imageUri sets filePath first.
        if (imageUri != null) {
            UploadFile uploadFile = new UploadFile(new File(imageUri));
            // The upload name is the current millisecond count plus the original extension, if any,
            // e.g. "123456.jpg".
            uploadFile.setFileName(System.currentTimeMillis()
                    + (filePath.lastIndexOf(".") >= 0 ? filePath.substring(filePath.lastIndexOf(".")) : ""));
            uploadFile.setFileType(FileType.IMAGE);
            uploadFile.setImageUris("file://" + filePath);
            uploadFile.setImageThumbnailUris("file://" + filePath);
            final AttachmentItem attachmentItem = new AttachmentItem(uploadFile);

            // The tap handler below filters this shared list at click time, and the delete
            // listener is bound to this same item.
            attachments.add(attachmentItem);

            RelativeLayout photoLayout = (RelativeLayout) LayoutInflater.from(NewMessageTopicActivity.this)
                    .inflate(R.layout.mx_comm_draft_attach_icon, null);
            ImageView imageView = (ImageView) photoLayout.findViewById(R.id.attach_icon);
            ImageLoader.getInstance().displayImage("file://" + filePath, imageView);

            final String fimageUri = "file://" + filePath;

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(NewMessageTopicActivity.this, ImageDetailsActivity.class);

                    // Recomputed on each tap, so images added or removed after this thumbnail was
                    // made are included.
                    imageAttachments = filterImageAttachments(attachments);

                    ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();

                    // collectImageUrls fills imageUrls and returns the position of this
                    // thumbnail's uri among them, which is passed as the starting image_position.
                    int imageIndex = collectImageUrls(imageAttachments, fimageUri, imageUrls);

                    intent.putExtra("image_position", imageIndex);

                    intent.putExtra("image_urls", imageUrls);

                    /** Intent extra to know what is the start anim. */
                    intent.putExtra("activity_start_anim",
                            MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);

                    intent.putExtra("INTENT_KEY_CANCELABLE", true);

                    NewMessageTopicActivity.this.startActivityForResult(intent, 11);
                }
            });

            ImageView rbtn = (ImageView) photoLayout.findViewById(R.id.del_btn);
            // Binding the delete button to this item makes removal target exactly the attachment
            // created here.
            rbtn.setOnClickListener(new RemoveClickListener(attachmentItem));

            this.onPersonCheckedChanged(photoLayout, true);
        }
    }

    /**
     * Wires the bottom bar's smiley button to toggle the emoji panel; it must run after initView,
     * because bindEmojiPanel attaches the panel to topicInput.
     */
    private void initSmileyPanel() {
        NewMessageBottomBar bottomBar = (NewMessageBottomBar) rootView.findViewById(R.id.new_message_bottombar);

        smileyLayout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);
        bindEmojiPanel();
        ImageView smileyBtn = (ImageView) bottomBar.findViewById(R.id.add_smiley);
        smileyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible panel is simply hidden; otherwise it is given keyboardHeight so it
                // takes the soft keyboard's space, and the keyboard is hidden first if it is up.
                if (emojiPanel.isShown()) {
                    emojiPanel.setVisibility(View.GONE);
                } else {
                    if (keyboardVisible) {
                        WindowUtils.hideSoftInput(topicInput);
                        if (emojiPanel != null) {
                            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
                            params.height = keyboardHeight;
                            emojiPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emojiPanel != null) {
                            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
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
        // The panel is looked up in the activity's content, not in the bottom bar, and emoji picks
        // are written into topicInput.
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        emojiPanel.bindEditText(topicInput);
    }

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        super.appendUploadedIds(uploadedIds);
        // After the parent records the uploads, the topic is returned and the activity finishes.
        finishWithResult(uploadedIds);
    }

    @Override
    public void doSend() {
        // Whitespace-only text counts as empty and only shows a toast; attachments alone are not
        // enough to send.
        if (TextUtils.isEmpty(topicInput.getText().toString().trim())) {
            KitCommonUtils.showToast(this, getResources().getString(R.string.mx_toast_message_topic_content_needed),
                    Toast.LENGTH_SHORT);
        } else {
            // Starts the network check and upload; the activity closes later in appendUploadedIds,
            // not here.
            checkNetworkAndUpload(false);
        }
    }

    @SuppressLint("InflateParams")
    protected void initView() {
        RelativeLayout plugin = (RelativeLayout) rootView.findViewById(R.id.plugin);

        View v = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_text, null);
        plugin.addView(v);

        topicInput = (ConversationEditText) v.findViewById(R.id.text);

        countTips = (TextView) v.findViewById(R.id.count_tips);

        String inputString = String.valueOf(topicInput.getText());
        // A fresh view normally has no text, which gives "0/10000" with the default limit.
        if (inputString.length() == 0) {
            countTips.setText(String.format(Locale.CHINA, "0/%d", maxWords));
        } else {
            countTips.setText(String.format(Locale.CHINA, "%d/%d", inputString.length(), maxWords));
        }

        topicInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
    }

    @Override
    public void onPersonsLoaded(List<WBPersonPO> persons) {
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
        insertAtPersons(topicInput, persons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_send);
        hideAtPersonBar();
        newMessageBottomBar.hideTopicLayout();

        // Read before the views are built; without a current identity the id stays -1 and drafts
        // are not saved.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            identityId = currentUser.getCurrentIdentity().getId();
        }

        // Must come before initView, which builds the length filter and the counter from this
        // value.
        maxWords = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();

        initView();

        topicInput.setHint(R.string.mx_new_topic_content_hint);
        // Tapping the input always asks for the keyboard, closing the emoji panel first when it is
        // showing.
        topicInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 关闭表情面板 */
                if (emojiPanel.isShown()) {
                    if (emojiPanel != null) {
                        emojiPanel.setVisibility(View.GONE);
                    }
                    WindowUtils.showKeyBoard(topicInput);
                } else {
                    WindowUtils.showKeyBoard(topicInput);
                }
            }
        });

        topicInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only in landscape does it hide the keyboard,
                // and returning false leaves the default handling in place.
                final int ime_action_custom = EditorInfo.IME_ACTION_DONE;

                Configuration config = getResources().getConfiguration();

                if (config != null) {
                    switch (config.orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            if (actionId == ime_action_custom) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(topicInput.getWindowToken(), 0);
                            }
                        default:
                            break;
                    }
                }
                return false;

            }
        });

        // A TextView holds a single editor action listener, so this one takes the place of the
        // listener set just above.
        topicInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final int ime_action_custom = 6;

                Configuration config = getResources().getConfiguration();

                if (config != null) {
                    switch (config.orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            if (actionId == ime_action_custom) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(topicInput.getWindowToken(), 0);
                            }
                        default:
                            break;
                    }
                }
                return false;

            }
        });

        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the live length, so the counter tracks every edit; the LengthFilter keeps
                // it at or below maxWords.
                int currentWords = s.length();
                countTips.setText(currentWords + "/" + maxWords);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        super.setCircleCallback(this);

        initSmileyPanel();
    }

    @Override
    protected void onPause() {
        // The draft is the trimmed text and can be empty, so an empty box also writes an empty
        // draft for the identity.
        String draft = topicInput.getText().toString().trim();
        if (identityId != -1 && draftSavePending) {
            MXPreferenceEngine.getInstance(this).saveCircleMessageDraft(draft, identityId);
            draftSavePending = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-arms the draft save for the next pause.
        draftSavePending = true;
        super.onResume();
    }

    /**
     * Returns the trimmed body under "body" and the uploaded file ids under "attachIds" with
     * RESULT_OK, then closes.
     */
    protected void finishWithResult(ArrayList<String> uploadedFileIds) {
        String body = topicInput.getText().toString().trim();

        Intent resIntent = new Intent();

        resIntent.putExtra("body", body);

        resIntent.putStringArrayListExtra("attachIds", uploadedFileIds);

        setResult(Activity.RESULT_OK, resIntent);

        this.finish();
    }
}
