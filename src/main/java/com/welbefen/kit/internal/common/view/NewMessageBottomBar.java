/*
 * A bottom toolbar for composing a message, with camera, video, topic and mention buttons. Each
 * tap opens a chooser dialog, asks for permissions, or starts another screen for a result on the
 * hosting Activity. The host pushes state in through setAttachmentCount, setSendGroup and
 * setSelectTopics, and that state decides what the taps launch. The attachment count is passed to
 * the pickers and greys out the media buttons. The group picks which mention screen opens. The
 * topic list is handed to the topic screen. The host context must be an Activity, and taking a
 * photo also requires it to be a TakePhotoActivity.
 */
package com.welbefen.kit.internal.common.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewMessageBottomBar extends LinearLayout {

    /**
     * The host context, later cast to Activity to start screens for a result and to
     * TakePhotoActivity to start a capture.
     */
    private Context context = null;

    private View bottomBarView = null;

    private ImageView addCameraButton;

    private ImageView addVideoButton;

    private LinearLayout addTopicLayout;

    private ImageView addTopicButton;

    private ImageView addAtButton = null;

    private ImageView addSmileyButton;

    private PermissionRequest permissionRequest;

    /**
     * Target file for a camera capture. It is set by createImageFile only when external storage is
     * mounted, so otherwise it keeps its earlier value.
     */
    public File photoFile;

    /**
     * The current time in milliseconds, a dot and the suffix; for example "jpg" gives a name
     * ending in ".jpg".
     */
    private String imageFileName;

    /**
     * The number of attachments already in the message. It is forwarded to the video picker and
     * gallery, and a value of 9 or more disables the camera and video buttons.
     */
    private int attachmentCount = 0;

    /**
     * When null, or a main or public group, the mention button opens the general contact picker
     * instead of the group member screen.
     */
    private GroupPO sendGroup = null;

    /**
     * Starts as an empty list. setSelectTopics replaces the reference rather than copying the
     * elements.
     */
    private List<TopicAttachmentPO> selectTopics = new ArrayList<TopicAttachmentPO>();

    public NewMessageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the layout root's own layout_ attributes, so explicit
        // full-width, wrap-height params are supplied when adding it.
        bottomBarView = inflater.inflate(R.layout.mx_new_message_bottombar, (ViewGroup) null);
        addView(bottomBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The cast throws if the view is inflated with a context that is not an Activity.
        permissionRequest = new PermissionRequest((Activity) context);
        addCameraButton = (ImageView) bottomBarView.findViewById(R.id.add_camera);
        addVideoButton = (ImageView) bottomBarView.findViewById(R.id.add_video);
        addTopicLayout = (LinearLayout) bottomBarView.findViewById(R.id.add_topic_layout);
        addTopicButton = (ImageView) bottomBarView.findViewById(R.id.add_topic);
        addAtButton = (ImageView) bottomBarView.findViewById(R.id.add_at);
        addSmileyButton = (ImageView) bottomBarView.findViewById(R.id.add_smiley);
        // Four buttons share one listener, which tells them apart by view id.
        addCameraButton.setOnClickListener(clickListener);
        addVideoButton.setOnClickListener(clickListener);
        addTopicButton.setOnClickListener(clickListener);
        addAtButton.setOnClickListener(clickListener);
    }

    /**
     * Enabled buttons get a pressed-state drawable built from the normal and selected icons.
     * Disabled buttons get the fixed disable icon, so the look always matches the clickable state.
     */
    private void updateMediaButtons(boolean enabled) {
        if (addCameraButton != null) {
            addCameraButton.setEnabled(enabled);
            if (enabled) {
                addCameraButton.setImageDrawable(ThemeUtils.addStateDrawableForNewMessage(
                        getContext(),
                        R.drawable.mx_icon_sns_photo_normal,
                        R.drawable.mx_icon_sns_photo_selected));
            } else {
                addCameraButton.setImageResource(R.drawable.mx_icon_sns_photo_disable);
            }
        }
        if (addVideoButton != null) {
            addVideoButton.setEnabled(enabled);
            if (enabled) {
                addVideoButton.setImageDrawable(ThemeUtils.addStateDrawableForNewMessage(
                        getContext(),
                        R.drawable.mx_icon_sns_video_normal,
                        R.drawable.mx_icon_sns_video_selected));
            } else {
                addVideoButton.setImageResource(R.drawable.mx_icon_sns_video_disable);
            }
        }
        
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A two-item dialog: index 0 takes a photo and any other index opens the gallery.
            if (v.getId() == R.id.add_camera) {
                // 选择拍照或者从相册中获取
                new MXDialog.Builder(context)
                        .setTitle(R.string.mx_dialog_title_send_photo)
                        .setItems(new String[] {
                            context.getResources().getString(R.string.mx_dialog_content_send_photo_take),
                            context.getResources().getString(R.string.mx_dialog_content_send_photo_gallery)
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Capturing needs both camera and storage permissions. Only a
                                    // full grant calls takePhoto, a plain denial does nothing, and
                                    // a rationale case shows a dialog listing the denied
                                    // permissions.
                                    permissionRequest.requestPermissions(new String[] {
                                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, new PermissionListener() {

                                        public void onGranted() {
                                            takePhoto();
                                        }

                                        public void onDenied(List<String> deniedPermissions) {
                                        }

                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            // 显示申请权限对话框
                                            PermissionRequest.showDialog(
                                                    context,
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));

                                        }
                                    });

                                } else {
                                    // The gallery path only needs storage permission and opens the
                                    // gallery once it is granted.
                                    permissionRequest.requestPermissions(new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, new PermissionListener() {

                                        public void onGranted() {
                                            openGallery();

                                        }

                                        public void onDenied(List<String> deniedPermissions) {
                                        }

                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            // 显示申请权限对话框
                                            PermissionRequest.showDialog(
                                                    context,
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));

                                        }
                                    });

                                }
                            }
                        })
                        .show();
            } else if (v.getId() == R.id.add_video) {
            
                // The picker gets the current attachment count so it can take the existing
                // attachments into account.
                KitCommonUtils.showVideoPicker(context, attachmentCount);
            } else if (v.getId() == R.id.add_audio) {
            
                KitCommonUtils.showAudioPicker(context);
            }
            else if (v.getId() == R.id.add_at) {

                // For a group that is neither main nor public, its members are offered through
                // CircleAtPersonActivity. Otherwise the contact picker opens in mode 101. Both use
                // request code 9, so the host gets either result under the same code.
                if (sendGroup != null && !sendGroup.isMain() && !sendGroup.isPublic_group()) {
                    Intent intent = new Intent(context, CircleAtPersonActivity.class);
                    intent.putExtra("group_object", sendGroup);
                    ((Activity) context).startActivityForResult(intent, 9);
                } else {
                    ContactsParams params = new ContactsParams.Builder().setMode(101).build(context);
                    ContactIntentAdapter.getInstance().startContactActivityForResult((Activity) context, params, 9);
                }

            } else if (v.getId() == R.id.add_topic) {
                Intent intent = new Intent(context, MessageTopicChangeActivity.class);
                // The cast requires the stored list to be Serializable; the default ArrayList is.
                intent.putExtra("topics", (Serializable) getSelectTopics());
                intent.putExtra("current_page_type", 0);
                ((Activity) context).startActivityForResult(intent, 14);
            }
        }
    };

    /**
     * The name is built before the storage check, so imageFileName changes even when no file is
     * made. A failed createNewFile is only logged, and photoFile still points at the path.
     */
    private void createImageFile(String suffix) {

        imageFileName = System.currentTimeMillis() + "." + suffix;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        photoFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), imageFileName);
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }
    private void openGallery() {

        Intent intent = new Intent(context, GalleryActivity.class);
        // Request code 3 returns the gallery selection to the host. The current count goes along
        // under the named extra.
        intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentCount);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    private void takePhoto() {
        // Nothing is captured when external storage is not mounted, as no photo file can be made.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // photoFile must be created before the capture starts, because the capture is told to
        // write into it.
        createImageFile("jpg");
        ((TakePhotoActivity) context).getTakePhoto().onPickFromCapture(photoFile);
    }

    public void hideAddAtButton() {
        if (addAtButton != null) {
            addAtButton.setVisibility(View.GONE);
        }
    }

    public void hideTopicLayout() {
        if (addTopicLayout != null) {
            addTopicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list, so changes the caller makes show up in the next topic screen launch.
     */
    public List<TopicAttachmentPO> getSelectTopics() {
    
        return selectTopics;
    }
    
    /**
     * For example, a count of 8 keeps camera and video enabled and a count of 9 disables both.
     */
    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
        if (attachmentCount >= 9) {
            updateMediaButtons(false);
        } else {
            updateMediaButtons(true);
        }
    }

    /**
     * Stores the given reference as is, without copying it.
     */
    public void setSelectTopics(List<TopicAttachmentPO> newSelectTopics) {
        this.selectTopics = newSelectTopics;
    }

    public void setSendGroup(GroupPO sendGroup) {
        this.sendGroup = sendGroup;
    }
}
