/*
 * Builds the compose screen for a circle post, picks the group it goes to, keeps the attachment
 * strip and topic chips up to date, and checks each send before handing it to the subclass's
 * doSend. onCreate inflates the layout and wires the title buttons, keyboard listener and group
 * picker. It then chooses the target group, either from the user's joined groups they may post in
 * or from an id passed in the intent. Last, it adds the "add" tile to the attachment layout. Each
 * attachment tile is a child of attachmentLayout, so the attachment count is the child count minus
 * one. Results from the group picker (request 0) and the topic picker (request 14) update the
 * selection, and the throttled send button runs sendMessage.
 */
package com.welbefen.kit.internal.circle;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.GroupSelectActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.AutoFeedLayout;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AttachDialog;
import unnamed.AttachmentItem;
import unnamed.CacheManager;
import com.jakewharton.rxbinding2.view.RxView;

/**
 * Subclasses supply doSend and may override canSend. The fields below are shared between onCreate,
 * the click handlers and the activity-result callback, so most of them are only valid once
 * onCreate has run.
 */
public abstract class NewMessageActivity extends NewMessageBottomBarActivity {

    public static final String SHARE = "share";
    public static final String PUBLISH = "publish";
    public static final String EXTRA_SELECTED_GROUP_ID = "selected_group_id";

    public static final String EXTRA_SELECTED_ITEM_NAME = "SELECTED_ITEM_NAME";
    public static final String EXTRA_SHARE_TO_CIRCLE_TEXT = "mx_share_to_circle_text";
    public static final String EXTRA_IS_NEED_SEND_CONTACT = "is_need_send_contact";
    public static final String EXTRA_IS_CONVERSATION_CREATE_A_TOPIC = "is_conversation_create_a_topic";
    TextView sendToText;
    protected LinearLayout sendContactLayout;
    protected View rootView;

    protected String selectedItemName;
    protected View allowShareLayout;
    /**
     * Index 0 is used both to insert new tiles at the front of the attachment layout and to pick
     * the first postable group.
     */
    final int zeroIndex = 0;
    ScrollView scrollView;
    AutoFeedLayout attachmentLayout;
    protected GroupPO selectedGroup;
    /**
     * Stays -1 when no group id was given. sendMessage treats -1 as "no receiver chosen" and shows
     * a toast instead of sending.
     */
    protected int selectedGroupId = -1;
    /**
     * When true, the user picks the group in the "send to" row. When false, the group comes from
     * EXTRA_SELECTED_GROUP_ID. sendMessage uses this flag to decide which of selectedGroup or
     * selectedGroupId gives the id.
     */
    protected boolean needSendContact = true;
    /**
     * In topic-creation mode sendMessage skips every group check and calls doSend at once, and
     * onCreate hides the allow-share row.
     */
    protected boolean createTopicMode = false;
    /**
     * The topic-picker result (request 14) replaces this list. Each chip's delete button then
     * removes its own entry, so the list always matches the chips on screen.
     */
    protected List<TopicAttachmentPO> selectedTopics = new ArrayList<TopicAttachmentPO>();
    protected boolean unReadRefresh = false;
    NewMessageBottomBar newMessageBottomBar;
    FlowLayout topicContainer;
    public TextView leftTitleButton;
    public TextView rightTitleButton;
    PersonListListener circleCallback;
    private ResizeFrameLayout resizeLayout;
    protected boolean keyboardVisible = false;
    /**
     * Fallback height until a stored or measured height is known. onCreate reads the stored value
     * with the same number as its default, and the keyboard listener overwrites it.
     */
    protected int keyboardHeight = 787;

    LinearLayout atPersonLayout;
    View atPersonDivider;

    VoteService serviceHelper;

    /**
     * Created in onCreate. Every attach-dialog option calls it, so the dialog must not open before
     * onCreate has finished.
     */
    private PermissionRequest permissionRequest;

    /**
     * Builds the tile that opens the attach dialog. It is the same layout as an attachment tile,
     * but only the add button is visible.
     */
    private void addAddIconView() {
        RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
        ImageView img = (ImageView) item.findViewById(R.id.attach_icon);
        ImageView addAttachment = (ImageView) item.findViewById(R.id.add_btn);
        ImageView playVideoIcon = (ImageView) item.findViewById(R.id.play_icon);
        ImageView uploadFinishedIcon = (ImageView) item.findViewById(R.id.icon_upload_finish);
        TextView uploadProgress = (TextView) item.findViewById(R.id.upload_progress);
        ImageView removeAttachement = (ImageView) item.findViewById(R.id.del_btn);
        addAttachment.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
        playVideoIcon.setVisibility(View.GONE);
        uploadFinishedIcon.setVisibility(View.GONE);
        uploadProgress.setVisibility(View.GONE);
        removeAttachement.setVisibility(View.GONE);
        // refreshAttachments and updateItemProgress match this tag to skip this tile when they
        // update upload state.
        item.setTag("add_icon");
        // Reuses the normal insert path, which puts the tile at index 0 and sets the count to
        // child count minus one. On a fresh screen that is 1 child and a count of 0. Later
        // attachments are inserted in front of it, so it ends up last.
        onPersonCheckedChanged(item, false);
        item.setOnClickListener(v -> showAttachDialog());
    }

    /**
     * Runs when the throttled send button fires. Outside topic mode it needs a receiver id, the
     * subclass's canSend approval and a cached group and user. Sending to a main group may first
     * show a warning dialog, depending on the per-account preference.
     */
    private void sendMessage() {
        if (createTopicMode) {
            doSend();
        } else {
            int groupId;
            // In picker mode the id comes from the chosen group object. Otherwise it comes from
            // the stored id, which stays -1 if none was resolved.
            if (needSendContact && selectedGroup != null) {
                groupId = selectedGroup.getId();
            } else {
                groupId = selectedGroupId;
            }

            if (groupId == -1) {
                KitCommonUtils.showToast(this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
                return;
            }

            if (!canSend()) {
                return;
            }

            // The group cache is keyed by the id as a string, so group 12 is looked up under "12".
            GroupPO group = CacheManager.getInstance().getGroupMap().get(String.valueOf(groupId));
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            
            // If the group or the user is missing from the cache, the send is dropped without any
            // message to the user.
            if (group == null || 
                userAccount == null) {
                return;
            }
            
            int accountId = userAccount.getAccount_id();
        
            // Sends straight away if any of these holds: the single-circle flag is on, the group
            // is not the main group, or this account has turned off the main-group alert. Only a
            // main group with the alert still on reaches the dialog.
            if (ResourceUtils.getBooleanByNameOrDefault(NewMessageActivity.this, "mx_show_single_circle", false) ||
                group.isMain() == false ||
                MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountId) == false) {

                doSend();
            } else {
                try {
                    MXDialog.Builder builder = new MXDialog.Builder(this);
                    builder.setTitle(getString(R.string.mx_warning_dialog_title));
                    builder.setMessage(getString(R.string.mx_dialog_all_group_send_alert));

                    // The "don't remind me" checkbox writes the preference as soon as it is
                    // toggled, before OK or Cancel is pressed.
                    View checkboxContainer = View.inflate(this, R.layout.mx_action_dialog_checkbox, null);
                    CheckBox checkbox = (CheckBox) checkboxContainer.findViewById(R.id.checkbox);
                    checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked) {
                                MXPreferenceEngine.getInstance(NewMessageActivity.this).disableMainGroupAlert(accountId);
                            } else {
                                MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountId);
                            }
                        }
                    });

                    builder.setView(checkboxContainer);

                    builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSend();
                            dialog.dismiss();
                        }
                    });

                    // Cancel turns the alert back on. Ticking the box and then cancelling
                    // therefore does not keep the dialog suppressed for later sends.
                    builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(!MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountId)) {
                                MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountId);
                            }
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Names the capture file "<current millis>.<fileType>", so a jpg capture becomes something
     * like "<millis>.jpg". The file goes in the kit's image-engine directory.
     */
    private void createImageFile(String fileType) {
        imageFileName = System.currentTimeMillis() + "." + fileType;
        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, imageFileName is updated but imageFile keeps
        // whatever value it had before.
        if (!state.equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        imageFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(),
                imageFileName);

        try {
            // If creating the file fails, the error is logged and the capture still goes ahead
            // with the same File object.
            imageFile.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Prepares imageFile first, because onPickFromCapture is given that field as the capture
     * target.
     */
    private void launchCamera() {
        createImageFile("jpg");
        getTakePhoto().onPickFromCapture(imageFile);
    }

    private AttachDialog attachDialog;
    private String imageFileName;
    /**
     * Public so other code can reach the file from the last camera capture. It stays null until
     * createImageFile succeeds.
     */
    public File imageFile;

    /**
     * Dismisses and drops any dialog that is still open before making a new one, so at most one
     * attach dialog is showing.
     */
    private void showAttachDialog() {
        if(attachDialog != null) {
            attachDialog.dismiss();
            attachDialog = null;
        }
        attachDialog = new AttachDialog(this, true, true);
        attachDialog.setListener(attachDialogListener);
        attachDialog.show();
    }

    /**
     * Each option first asks for the permissions it needs and acts only in onGranted. A plain
     * denial does nothing. The rationale case turns the denied list into a message and shows it in
     * a dialog.
     */
    private final AttachDialog.Listener attachDialogListener = new AttachDialog.Listener() {
        @Override
        public void onAlbum() {
            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    selectImageFromAlbum();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                    PermissionRequest.showDialog(NewMessageActivity.this, msg);
                }
            });
        }

        @Override
        public void onVideoAlbum() {
            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(NewMessageActivity.this, VideoActivity.class);
                    // Child count minus one is the number of attachments already added, not
                    // counting the add tile. For example, 3 children means 2 attachments. The
                    // video picker receives this number under the attachments-size key.
                    intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);
                    // Request code 5 marks a video-album pick. The camera recorder uses 4 and the
                    // image gallery uses 3.
                    startActivityForResult(intent, 5);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                    PermissionRequest.showDialog(NewMessageActivity.this, msg);
                }
            });
        }

        @Override
        public void onCamera() {
            // The still camera needs both the camera and storage-write permissions, because the
            // photo is written to a new file on external storage.
            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    launchCamera();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                    PermissionRequest.showDialog(NewMessageActivity.this, msg);
                }
            });
        }

        @Override
        public void onVideo() {
            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                @Override
                public void onGranted() {
                    //启用我们自己定制的录像界面
                    Intent intent = new Intent(NewMessageActivity.this, ConversationMessageCameraActivity.class);
                    startActivityForResult(intent, 4);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                    PermissionRequest.showDialog(NewMessageActivity.this, msg);
                }
            });
        }
    };

    private void selectImageFromAlbum() {
        Intent intent = new Intent(NewMessageActivity.this, GalleryActivity.class);
        // Passes the same current attachment count as the video album does, before starting the
        // gallery with request code 3.
        intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onPersonCheckedChanged(final View itemIconView, boolean checkAtPerson) {
        attachmentLayout.addView(itemIconView, zeroIndex);
        attachmentLayout.setVisibility(View.VISIBLE);
        newMessageBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
        if (checkAtPerson) {
            Handler h = new Handler(NewMessageActivity.this
                    .getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The large y value is clamped by ScrollView to the furthest scroll position,
                    // so this scrolls to the bottom whatever the content height.
                    scrollView.scrollTo(0, 1000000);
                }
            }, 300);
        }
    }

    @Override
    public void onAttachmentRemoved(int position) {
        attachmentLayout.removeViewAt(position);
        if (attachmentLayout.getChildCount() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        }
        newMessageBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
    }

    @Override
    public void refreshAttachments() {
        int childCount = attachmentLayout.getChildCount();
        if (childCount == 0)
            return;
        for (int i = 0; i < childCount; i++) {
            ViewGroup child = (ViewGroup) attachmentLayout.getChildAt(i);
            if (child != null) {
                Object tag = child.getTag();
                if ((tag instanceof String) && TextUtils.equals((String) tag, "add_icon")) {
                    continue;
                }

                child.findViewById(R.id.upload_progress).setVisibility(View.GONE);
                child.findViewById(R.id.icon_upload_finish).setVisibility(View.VISIBLE);
            }
        }
        attachmentLayout.invalidate();
    }

    @Override
    public void updateItemProgress(AttachmentItem notification) {
        int index = getAttachments().indexOf(notification);
        ViewGroup child = (ViewGroup) attachmentLayout.getChildAt(index);
        if (child == null)
            return;

        Object tag = child.getTag();
        if ((tag instanceof String) && TextUtils.equals((String) tag, "add_icon")) {
            return;
        }

        TextView uploadProgress = (TextView) child.findViewById(R.id.upload_progress);
        uploadProgress.setVisibility(View.VISIBLE);
        int progress = notification.getProgress();
        String progressStr;
        // A progress of 100 or more hides the percentage and shows the done icon with empty text.
        // Below that the text reads, for example, "42%" for 42.
        if (progress >= 100) {
            child.findViewById(R.id.upload_progress).setVisibility(View.GONE);
            child.findViewById(R.id.icon_upload_finish).setVisibility(View.VISIBLE);
            progressStr = "";
        } else {
            progressStr = progress + "%";
        }
        uploadProgress.setText(progressStr);
        uploadProgress.invalidate();
    }

    @Override
    public void onPersonsSelected(List<WBPersonPO> selectedPersons) {
        if (circleCallback == null) {
            return;
        }
        circleCallback.onPersonsLoaded(selectedPersons);
    }

    /**
     * Hides both the @-person row and its divider, so no empty gap is left behind.
     */
    public void hideAtPersonBar() {
        atPersonLayout.setVisibility(View.GONE);
        atPersonDivider.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    GroupPO group = (GroupPO) data.getSerializableExtra("group");
                    // The picked group replaces the current one and is passed on to the bottom
                    // bar, so both show the same receiver.
                    selectedGroup = group;
                    if (group != null) {
                        sendToText.setText(group.getName());
                    }
                    if (newMessageBottomBar != null) {
                        newMessageBottomBar.setSendGroup(selectedGroup);
                    }
                    // The send button shows for an unrestricted group. For a restricted group it
                    // shows only if the current identity's id, as a string, is in the group's list
                    // of users allowed to post. For example, id 42 must appear as "42".
                    if (!selectedGroup.isLimit_post()) {
                        rightTitleButton.setVisibility(View.VISIBLE);
                    } else {// 受限时
                        String uid = Integer.toString(CacheManager.getInstance().getCurrentUser()
                                .getCurrentIdentity().getId());
                        if (selectedGroup.getCan_post_user_ids().contains(uid)) {
                            rightTitleButton.setVisibility(View.VISIBLE);
                        } else {
                            rightTitleButton.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 14:
                if (resultCode == RESULT_OK) {
                    ArrayList<TopicAttachmentPO> topics = (ArrayList<TopicAttachmentPO>) data
                            .getSerializableExtra("topics");
                    // Clears the old chips before rebuilding them, so picking topics again
                    // replaces the selection instead of adding to it.
                    topicContainer.removeAllViews();
                    topicContainer.invalidate();
                    selectedTopics = topics;
                    bottomBar.setSelectTopics(selectedTopics);
                    for (final TopicAttachmentPO topic : selectedTopics) {

                        FlowLayout.FlowLayoutParams topicLayoutParams = new FlowLayout.FlowLayoutParams(5, 5);
                        topicLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        topicLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        final View topicView = View.inflate(this, R.layout.mx_message_draft_topic_item, null);
                        TextView topicTitle = (TextView) topicView.findViewById(R.id.topic_btn);
                        ImageView removeTopic = (ImageView) topicView.findViewById(R.id.del_btn);
                        removeTopic.setVisibility(View.VISIBLE);
                        // Each chip's delete button removes both the view and the matching
                        // TopicAttachmentPO. It captures the exact view and topic from this loop
                        // pass.
                        removeTopic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                topicContainer.removeView(topicView);
                                selectedTopics.remove(topic);
                            }
                        });

                        topicTitle.setText(topic.getName());
                        topicContainer.addView(topicView,
                                topicContainer.getChildCount(), topicLayoutParams);
                        topicContainer.setVisibility(View.VISIBLE);
                        topicContainer.invalidate();
                    }
                    // Scrolls to the bottom after 300 ms so the new chips are in view once they
                    // have been laid out.
                    Handler h = new Handler(NewMessageActivity.this
                            .getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 1000000);
                        }

                    }, 300);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (attachmentLayout.getChildCount() > 1) {
            KitCommonUtils.showConfirmDialog(NewMessageActivity.this,
                    getResources().getString(R.string.mx_warning_dialog_title),
                    getString(R.string.mx_dialog_message_reply_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewMessageActivity.super.onBackPressed();
                        }

                    }, null, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        serviceHelper = new VoteService();
        rootView = LayoutInflater.from(this).inflate(R.layout.mx_new_message, null);
        setContentView(rootView);
        permissionRequest = new PermissionRequest(this);

        leftTitleButton = (TextView) rootView.findViewById(R.id.title_left_button);
        rightTitleButton = (TextView) rootView.findViewById(R.id.title_right_button);

        String themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        // Tints the send button's round background with the current theme colour.
        GradientDrawable mBackground = ThemeUtils.changeCircleShapeDrawableColor(this, R.drawable.mx_circle_new_msg_send_btn_bg, themeColor);
        rightTitleButton.setBackground(mBackground);
        resizeLayout = (ResizeFrameLayout) findViewById(R.id.mx_new_message_parent_layout);
        atPersonLayout = (LinearLayout) findViewById(R.id.at_person_layout);
        atPersonDivider = findViewById(R.id.at_person_divider);

        scrollView = (ScrollView) rootView.findViewById(R.id.new_message_scroll_view);

        // bottomBar and newMessageBottomBar both refer to the same view, R.id.new_message_bottombar.
        bottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);

        leftTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same more-than-one-child check as onBackPressed, but the left button
                // calls finish directly.
                if (attachmentLayout.getChildCount() > 1) {
                    KitCommonUtils.showConfirmDialog(NewMessageActivity.this,
                            getResources().getString(R.string.mx_warning_dialog_title),
                            getString(R.string.mx_dialog_message_reply_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            }, null, true);
                } else {
                    finish();
                }
            }
        });

        // Opens the @-person picker for the current group. selectedGroup may still be null at that
        // point.
        atPersonLayout.setOnClickListener(v -> {
            selectAtPerson(selectedGroup);
        });

        // throttleFirst lets only the first tap in each one-second window through. For example,
        // taps at 0, 400 and 1200 ms give sends at 0 and 1200 ms.
        RxView.clicks(rightTitleButton)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(ignored -> sendMessage());

        MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(this);
        keyboardHeight = preferenceUtils.getInteger("key_board_height", 787);
        // Both callbacks record whether the keyboard is visible and its latest height. The height
        // is written to preferences only when it changed, which saves a write on every show or
        // hide.
        resizeLayout.setKeyboardListener(new ResizeFrameLayout.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                keyboardVisible = false;
                if (keyboardHeight != height) {
                    new MXSharePreferenceUtils(NewMessageActivity.this).saveInteger("key_board_height", height);
                }
                keyboardHeight = height;
            }

            @Override
            public void onKeyboardShown(int height) {
                keyboardVisible = true;
                if (keyboardHeight != height) {
                    new MXSharePreferenceUtils(NewMessageActivity.this).saveInteger("key_board_height", height);
                }
                keyboardHeight = height;
            }
        });

        // These three extras set the screen's mode. Without them it is not in topic mode, the user
        // picks the contact group, and the unread refresh is off.
        createTopicMode = getIntent().getBooleanExtra(EXTRA_IS_CONVERSATION_CREATE_A_TOPIC, false);
        needSendContact = getIntent().getBooleanExtra(EXTRA_IS_NEED_SEND_CONTACT, true);
        unReadRefresh = getIntent().getBooleanExtra("unReadRefresh", false);

        sendContactLayout = (LinearLayout) findViewById(R.id.send_contact);
        sendToText = (TextView) findViewById(R.id.sendto);

        // Opening the group picker needs a group already selected, because its id is passed to
        // GroupSelectActivity. The result returns under request code 0.
        sendContactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedGroup == null) {
                    KitCommonUtils.showToast(NewMessageActivity.this, getString(R.string.mx_toast_group_not_exist_send_fail), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(NewMessageActivity.this, GroupSelectActivity.class);
                intent.putExtra("groupId", selectedGroup.getId());
                startActivityForResult(intent, 0);
            }
        });
        // Picker mode. The row is hidden when the single-circle flag is set. The code still
        // collects the joined groups the user may post in and selects a default from them.
        if (needSendContact) {
            if (ResourceUtils.getBooleanByNameOrDefault(this, "mx_show_single_circle", false)) {
                sendContactLayout.setVisibility(View.GONE);
            }

            List<String> userJoinedGroup = CacheManager.getInstance().getCurrentUser()
                    .getCurrentIdentity().getJoined_groups();
            List<String> autoJoinGroup = new ArrayList<String>();
            HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();

            List<GroupPO> treeJointedGroups = new ArrayList<GroupPO>();

            for (String group : userJoinedGroup) {
                // A joined-group id that is missing from the group cache is skipped.
                GroupPO temp = groups.get(group);
                if (temp == null) {
                    continue;
                }
                // A joined group counts as postable if it is unrestricted, or if the current
                // identity's id string is in its can-post list. treeJointedGroups and
                // autoJoinGroup are filled in the same order.
                if (!temp.isLimit_post()) {
                    treeJointedGroups.add(temp);
                    autoJoinGroup.add(group);
                } else {// 受限组
                    String uid = Integer.toString(CacheManager.getInstance().getCurrentUser()
                            .getCurrentIdentity().getId());
                    if (temp.getCan_post_user_ids().contains(uid)) {
                        treeJointedGroups.add(temp);
                        autoJoinGroup.add(group);
                    }
                }
            }
            if (autoJoinGroup.size() > 0) {
                UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
                if (currentAccount != null
                        && currentAccount.getCurrentIdentity() != null) {
                    // Stays -1 when the circle manager has no current group. "-1" never matches a
                    // joined id, so the first postable group is used instead.
                    int autoJoinGroupId = -1;
                    GroupPO groupPO = MXUIEngine.getInstance().getCircleManager().getCurrentCircleGroup();
                    if (groupPO != null) {
                        autoJoinGroupId = groupPO.getId();
                    }

                    // Prefers the circle's current group if the user can post there. Otherwise the
                    // first postable joined group is chosen.
                    if (autoJoinGroup.contains(String.valueOf(autoJoinGroupId))) {
                        GroupPO autoJoinedGroup = CacheManager.getInstance().getGroupMap().get(String.valueOf(autoJoinGroupId));
                        selectedGroup = autoJoinedGroup;
                    } else {
                        GroupPO firstJoinedGroup = CacheManager.getInstance().getGroupMap().get(autoJoinGroup.get(zeroIndex));
                        selectedGroup = firstJoinedGroup;
                    }

                    sendToText.setText(selectedGroup.getName());
                }
            }
        } else {
            // Fixed-group mode. The intent's id is used as given unless that group is restricted.
            // In that case it is replaced by the first joined group the user may post in. If no
            // such group is found, the restricted group stays selected.
            selectedGroupId = getIntent().getIntExtra(EXTRA_SELECTED_GROUP_ID, -1);
            selectedGroup = CacheManager.getInstance().getGroupMap().get(String.valueOf(selectedGroupId));
            if (selectedGroup != null && selectedGroup.isLimit_post()) {
                List<String> userJoinedGroup = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
                HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();
                if (userJoinedGroup != null && !userJoinedGroup.isEmpty()
                        && groups != null && !groups.isEmpty()) {
                    for (String groupJid : userJoinedGroup) {
                        GroupPO temp = groups.get(groupJid);  // 从userJoinedGroup 中挑选一个非受限的.
                        if (temp != null && !temp.isLimit_post()) {
                            selectedGroup = temp;
                            selectedGroupId = selectedGroup.getId();
                            break;
                        } else if (temp != null) {
                            String uid = Integer.toString(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                            if (temp.getCan_post_user_ids().contains(uid)) {
                                selectedGroup = temp;
                                selectedGroupId = selectedGroup.getId();
                                break;
                            }
                        }
                    }
                }
            }

            // The "send to" label changes only for a non-empty name, so a blank name leaves the
            // layout's default text in place.
            if (selectedGroup != null) {
                String groupName = selectedGroup.getName();
                if (!TextUtils.isEmpty(groupName)) {
                    sendToText.setText(selectedGroup.getName());
                }
            }
        }

        topicContainer = (FlowLayout) findViewById(R.id.topic_container);
        attachmentLayout = (AutoFeedLayout) findViewById(R.id.attachement_file);

        // Looks up the same view as bottomBar. The group chosen above is passed to it before the
        // add tile is inserted.
        newMessageBottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);
        newMessageBottomBar.setSendGroup(selectedGroup);

        selectedItemName = getIntent().getStringExtra(EXTRA_SELECTED_ITEM_NAME);
        allowShareLayout = findViewById(R.id.mx_allow_share_layout);
        // The allow-share row is changed only when the flag is on. In topic mode it is hidden.
        // When the flag is off, the row keeps the visibility set in the layout.
        if (ResourceUtils.getBooleanByNameOrDefault(this, "client_circle_allow_share", true)) {
            if (createTopicMode) {
                allowShareLayout.setVisibility(View.GONE);
            } else {
                allowShareLayout.setVisibility(View.VISIBLE);
            }
        }
        // This must run after attachmentLayout and newMessageBottomBar are assigned, because
        // onPersonCheckedChanged uses both. With no attachments, the layout then holds one child,
        // and the attachment count is 0.
        addAddIconView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the listener that onPersonsSelected forwards picked people to. Passing null turns
     * forwarding off.
     */
    public void setCircleCallback(PersonListListener circleCallback) {
        this.circleCallback = circleCallback;
    }

    /**
     * Sends the post. sendMessage calls it directly in topic mode, and otherwise after the group,
     * user and canSend checks pass or after OK in the main-group warning.
     */
    public abstract void doSend();

    /**
     * Stores the chosen group's id under the current identity's id. It does nothing when no group
     * is selected.
     */
    protected void saveSelectedGroup() {
        if (selectedGroup != null)
            MXPreferenceEngine.getInstance(this).saveUserSelectedGroup(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), selectedGroup.getId());
    }

    /**
     * Hook that sendMessage checks after the receiver check. It returns true here, and a subclass
     * can return false to stop the send without any message to the user.
     */
    protected boolean canSend() {
        return true;
    }

}
