/*
 * Collects draft attachments (images, videos and audio files) chosen in other activities, shows
 * each as an icon, and uploads them with a progress dialog before their ids are collected for
 * sending. Each result from another activity, or a taken photo, goes through a size check and
 * becomes an AttachmentItem. That item is inserted at the front of the shared attachments list,
 * and its inflated icon layout is passed to the subclass through onPersonCheckedChanged. Delete
 * buttons and preview results remove entries from that list and report the position through
 * onAttachmentRemoved. The video byte total in totalSize decides in checkNetworkAndUpload whether
 * an upload off Wi-Fi needs confirmation. onCreate must run before any upload because it creates
 * the upload service. Every setContentView call builds the resource holder that onDestroy
 * releases.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.TextSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityResourceHolder;
import unnamed.AttachmentItem;
import unnamed.FileUploader;

/**
 * Abstract base for compose screens: subclasses place attachment icons, react to removals and
 * progress, and receive selected persons through the abstract hooks, while this class owns the
 * attachment list and the upload flow.
 */
public abstract class NewMessageBottomBarActivity extends TakePhotoActivity implements PersonSelectionListener {
    protected NewMessageBottomBar bottomBar;

    /**
     * Newest first, because every add inserts at index 0; positions passed to onAttachmentRemoved
     * and FILE_INDEX_KEY are indexes into this list.
     */
    protected List<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
    /**
     * Snapshot rebuilt each time an image icon is clicked; result 11 indexes into it, so it must
     * match the image_urls list that was sent to the viewer.
     */
    protected List<AttachmentItem> imageAttachments = new ArrayList<AttachmentItem>();
    /**
     * Each entry is turned into an "uploaded_file:" id by appendUploadedIds.
     */
    private   ArrayList<FilePO>    uploadedFiles    = new ArrayList<FilePO>();
    /**
     * Sum of the sizes of video attachments only: increased in cases 4 and 5, decreased by
     * RemoveClickListener for videos, and compared with the resource limit in
     * checkNetworkAndUpload.
     */
    private   long                 totalSize        = 0l;
    /**
     * A new dialog is created for each uploadAttachments call, and the listener callbacks dismiss
     * it.
     */
    private   FullScreenProgressDialog progressDialog;
    /**
     * Created in onCreate; used both to start batch uploads and to cancel them from the dialog.
     */
    private   VoteService uploadService;
    /**
     * Rebuilt by every setContentView overload and released in onDestroy.
     */
    private ActivityResourceHolder popupHolder;
    @Override
    public abstract void onPersonCheckedChanged(View layout, boolean checked);

    public abstract void onAttachmentRemoved(int position);

    public abstract void refreshAttachments();

    public abstract void updateItemProgress(AttachmentItem attachment);

    @Override
    public abstract void onPersonsSelected(List<WBPersonPO> persons);

    /**
     * Extra read back from the image and video previews (results 11 and 12) to name the entry the
     * user removed.
     */
    public static final String REMOVE_POSITION_KEY = "IMAGE_REMOVE_POSITION";
    /**
     * Carries the previewed video's index in attachments, so result 12 can remove by that same
     * index.
     */
    public static final String FILE_INDEX_KEY = "INTENT_KEY_FILE_INDEX";
    /**
     * Set to true on every preview intent started here.
     */
    public static final String CANCELABLE_KEY = "INTENT_KEY_CANCELABLE";

    /**
     * Reads only the first row of the single DATA column; returns null when the cursor is null or
     * empty. The finally block closes the cursor even when getColumnIndexOrThrow throws because
     * the provider lacks the column.
     */
    private String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {

        String path = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = new String[] {column};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Used for a photo just taken. The file is validated, rewritten upright, registered as an
     * image attachment, and then its icon is built.
     */
    private void addImageAttachment(String imagePath) {
        int checkResult = KitCommonUtils.checkAttachmentSize(this, imagePath);
        // A negative check result means oversize and shows the limit in MB; a result of 1 means
        // the file is missing; any other value proceeds.
        if (checkResult < 0) {
            int max_size = KitCommonUtils.getUploadMaxSizeMb();
            String text = String.format(getResources().getString(R.string.mx_attachement_oversize), max_size);
            KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, text, Toast.LENGTH_SHORT, true);
            return;
        }
        if (checkResult == 1) {
            String message =
                    NewMessageBottomBarActivity.this.getResources().getString(R.string.mx_file_not_exist);
            KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, message,
                    Toast.LENGTH_SHORT, true);
            return;
        }
        // Applies the EXIF rotation to the pixels and saves the result as JPEG over the same path,
        // so the file that is uploaded and shown is already rotated.
        int degree = ImageUtil.readExifRotation(imagePath);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        bitmap = ImageUtil.rotateBitmap(bitmap, degree);
        ImageUtil.saveBitmapAsJpeg(bitmap, imagePath);

        File imageFile = new File(imagePath);
        UploadFile uploadFile = new UploadFile(imageFile);
        // Upload name is the current millis plus the original extension, e.g. "/a/IMG_1.jpg" at
        // millis 123456 gives "123456.jpg"; the path must contain a dot, since lastIndexOf gives
        // -1 otherwise and substring(-1) throws.
        uploadFile.setFileName(System.currentTimeMillis() + imagePath.substring(imagePath.lastIndexOf(".")));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + imagePath);
        uploadFile.setImageThumbnailUris("file://" + imagePath);
        final AttachmentItem attachment = new AttachmentItem(uploadFile);
        attachments.add(0, attachment);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon,
                null);
        ImageView attachIcon = (ImageView) layout.findViewById(R.id.attach_icon);
        // The image list is rebuilt at click time so that it includes attachments added or removed
        // since this icon was made; the viewer's answer comes back as request 11.
        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMessageBottomBarActivity.this, ImageDetailsActivity.class);
                imageAttachments = filterImageAttachments(attachments);
                ArrayList<ImageUrl> image_urls = new ArrayList<ImageUrl>();
                // Example: attachments [video, imgB, imgA] filter to [imgB, imgA]; tapping imgA's
                // icon matches at i = 1, so the viewer opens on the second image.
                int position = collectImageUrls(imageAttachments, "file://" + imagePath, image_urls);
                intent.putExtra("image_position", position);
                intent.putExtra("activity_start_anim",
                        MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra("image_urls", image_urls);
                intent.putExtra(CANCELABLE_KEY, true);
                startActivityForResult(intent, 11);
            }
        });

        ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
        del_btn.setOnClickListener(new RemoveClickListener(attachment));
        BitmapFactory.Options option = new BitmapFactory.Options();
        // inSampleSize 8 decodes at one eighth of each side, e.g. 4000x3000 becomes 500x375, which
        // keeps the small icon cheap in memory.
        option.inSampleSize = 8;
        attachIcon.setImageBitmap(BitmapFactory.decodeFile(imagePath, option));
        // Every attachment kind in this class hands its icon layout to the subclass through this
        // same hook, with true.
        onPersonCheckedChanged(layout, true);
    }

    /**
     * Holds the item itself rather than a position, because later inserts at index 0 shift
     * positions; the index is looked up only when delete is tapped.
     */
    public class RemoveClickListener implements View.OnClickListener {

        private AttachmentItem item;

        public RemoveClickListener(AttachmentItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The index is taken before removal so the subclass learns where the item was; if the
            // item is already gone, indexOf gives -1, remove does nothing, and -1 is still
            // reported.
            int position = NewMessageBottomBarActivity.this.attachments.indexOf(item);
            NewMessageBottomBarActivity.this.attachments.remove(item);
            onAttachmentRemoved(position);
            // Only videos were added to totalSize, so only videos are subtracted, keeping the
            // total equal to the remaining videos' sizes.
            if (item.getUploadFile() != null && item.getUploadFile().getFileType() == FileType.VIDEO) {
                NewMessageBottomBarActivity.this.totalSize = NewMessageBottomBarActivity.this.totalSize -
                        item.getFileSize();
            }
        }
    }

    /**
     * Shows a full-screen progress dialog from 0 to 100 that the back key cannot dismiss; its own
     * cancel action dismisses it and stops the service. Results are appended to the caller's
     * filePaths list.
     */
    private void uploadAttachments(final ArrayList<String> filePaths) {
        progressDialog = new FullScreenProgressDialog(NewMessageBottomBarActivity.this, R.style.dialog);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
            @Override
            public void onCancel() {
                progressDialog.dismiss();
                uploadService.cancelUpload();
            }
        });
        // Marks items for the service: nothing sent yet gives START, a partial upload gives RESUME
        // (e.g. 400 of 1000 bytes), and fully sent items keep their state.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getUploadedSize() == 0) {
                attachments.get(i).setUploadState(AttachmentItem.UPLOAD_STATE_START);
            } else if (attachments.get(i).getUploadedSize() < attachments.get(i).getFileSize()) {
                attachments.get(i).setUploadState(AttachmentItem.UPLOAD_STATE_RESUME);
            }
        }
        uploadService.uploadFiles(this, attachments, new FileUploader.BatchUploadListener() {
            @Override
            public void onComplete(final ArrayList<String> fileIds, List<AttachmentItem> list) {
                // Appends the new ids to the list created in checkNetworkAndUpload, and then the
                // ids of already uploaded files.
                filePaths.addAll(fileIds);
                progressDialog.dismiss();
                appendUploadedIds(filePaths);
            }

            @Override
            public void onFail(AttachmentItem item, final MXError error) {
                // Failure and progress callbacks post to the main looper because they touch the
                // dialog and item views.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(NewMessageBottomBarActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                });

            }

            @Override
            public void onProgress(final AttachmentItem item, final int progress, final String indicator) {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Lets the subclass redraw the item's own progress before the overall
                        // dialog is updated; progress is expected in 0..100 to match setMax(100).
                        updateItemProgress(item);
                        progressDialog.setProgress(progress);
                        progressDialog.setIndicator(indicator);
                    }
                });
            }
        });
    }

    protected ArrayList<String> toFileUris(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<String>();
        for (String s : paths) {
            result.add("file://" + s);
        }
        return result;
    }

    protected void selectAtPerson(GroupPO group) {
        // A null group, the main group or a public group uses the general contact picker; any
        // other group uses the circle's member picker.
        if (group == null || group.isMain() || group.isPublic_group()) {
            ContactsParams contactsParams =
                    new ContactsParams.Builder().setMode(101).build(NewMessageBottomBarActivity.this);
            // Both branches use request 9, so both pickers must return a ContactsResult under
            // "result_for_choice" for case 9 to read.
            ContactIntentAdapter.getInstance().
                    startContactActivityForResult(NewMessageBottomBarActivity.this, contactsParams,
                            9);
        } else {
            Intent intent = new Intent(NewMessageBottomBarActivity.this, CircleAtPersonActivity.class);
            intent.putExtra("group_object", group);
            startActivityForResult(intent, 9);
        }
    }

    /**
     * Adds one ImageUrl per image item and returns the index of the item whose thumbnail URI
     * equals imagePath, or 0 when none matches.
     */
    protected int collectImageUrls(List<AttachmentItem> imageAttachments,
                                   String imagePath,
                                   ArrayList<ImageUrl> image_urls) {
        int position = 0;
        if (imageAttachments != null && !imageAttachments.isEmpty()) {
            for (int i = 0; i < imageAttachments.size(); i++) {
                UploadFile item = imageAttachments.get(i).getUploadFile();
                if (item.getFileType() == FileType.IMAGE) {
                    ImageUrl imageUrl = new ImageUrl();
                    String url = item.getImageThumbnailUris();
                    String fullImageUrl = item.getImageUris();
                    // Thumbnail URL gets the full image URI; normal URL gets the thumbnail URI,
                    // falling back to the full URI when the thumbnail is empty.
                    imageUrl.setThumbnailUrl(fullImageUrl);
                    if (url == null || "".equals(url)) {
                        imageUrl.setNormalUrl(fullImageUrl);
                    } else {
                        imageUrl.setNormalUrl(url);
                        // Matching happens only for items with a thumbnail URI, and i counts every
                        // entry, so callers pass an already filtered list to keep position aligned
                        // with image_urls.
                        if (url.equals(imagePath)) {
                            position = i;
                        }
                    }
                    image_urls.add(imageUrl);
                }
            }
        }
        return position;
    }

    /**
     * Returns the live list, so a caller's changes alter this activity's state directly.
     */
    public List<AttachmentItem> getAttachments() {
        return attachments;
    }

    protected List<AttachmentItem> filterImageAttachments(List<AttachmentItem> attachments) {
        List<AttachmentItem> result = new ArrayList<AttachmentItem>();
        for (AttachmentItem item : attachments) {
            // Expects every item to have an UploadFile; a null one would throw here.
            if (item.getUploadFile().getFileType() == FileType.IMAGE) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Builds "@" + name + suffix for each person, wraps each mention in a TextSpan, and inserts
     * the result at the cursor.
     */
    protected void insertAtPersons(EditText editor, List<WBPersonPO> persons) {
        StringBuilder sb = new StringBuilder();
        String suffix = getString(R.string.mx_conversation_person_at_me);
        // Holds two offsets per person: the index of its "@" and the end just past its suffix.
        int[] pos = new int[persons.size() * 2];
        int idx = 0;
        for (WBPersonPO person : persons) {
            sb.append("@");
            // Example with a one-character suffix: "Ann" gives (0, 5) and "Bo" gives (5, 9) in
            // "@Ann?@Bo?", the ? standing for the suffix.
            pos[idx++] = sb.length() - 1;
            sb.append(person.getName());
            sb.append(suffix);
            pos[idx++] = sb.length();
        }
        HttpLogHelper.logDebug("handleAtPersons", "sb: " + sb + ", pos: " + Arrays.toString(pos));
        SpannableString fullName = SpannableString.valueOf(sb);
        idx = 0;
        for (WBPersonPO p : persons) {
            int start = pos[idx];
            int end = pos[idx + 1];
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the mention span.
            fullName.setSpan(new TextSpan(sb.subSequence(start, end)), start, end, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            idx += 2;
        }
        int start = editor.getSelectionStart();
        Editable editable = editor.getEditableText();
        // With no cursor (-1) or the cursor at the end, the text is appended; otherwise it is
        // inserted at the cursor.
        if (start < 0 || start >= editable.length()) {
            editable.append(fullName);
        } else {
            editable.insert(start, fullName);
        }
        // Hides the keyboard on the main thread after 200 ms.
        ThreadHelper.runOnMain(() -> KitCommonUtils.hideKeyboard(getApplication(), editor), 200L);
    }

    /**
     * Chooses whether to upload now, ask first, or refuse. With distributeToWeibo set or no
     * attachments, only already uploaded ids are gathered. Otherwise a network is required, and
     * off Wi-Fi the video total is checked against the limit.
     */
    public void checkNetworkAndUpload(boolean distributeToWeibo) {
        final ArrayList<String> filePaths = new ArrayList<String>();
        if (distributeToWeibo || (attachments == null || attachments.size() <= 0)) {
            appendUploadedIds(filePaths);
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isOnline = KitCommonUtils.isNetworkAvailable(NewMessageBottomBarActivity.this);
            if (isOnline == true) {
                boolean wifiConnected = false;
                // Wi-Fi counts only when its NetworkInfo is available and its detailed state is
                // CONNECTED.
                if (netInfo != null && netInfo.isAvailable()) {
                    NetworkInfo.DetailedState state = netInfo.getDetailedState();
                    if (state == NetworkInfo.DetailedState.CONNECTED) {
                        wifiConnected = true; //当前使用无线网络
                    }
                }

                // The limit comes from a string resource looked up by name; when it is empty or
                // missing it stays 0, so any video off Wi-Fi needs confirmation. A non-numeric
                // value makes parseInt throw.
                int downFileSizeLimit = 0;
                String downFileSizeLimitStr = ResourceUtils.getStringByName(NewMessageBottomBarActivity.this, "mx_down_file_size_limit");
                if (!TextUtils.isEmpty(downFileSizeLimitStr)) {
                    downFileSizeLimit = Integer.parseInt(downFileSizeLimitStr);
                }
                // Example: with limit "10", a totalSize of 8 uploads at once and 12 asks first;
                // drafts with only images or audio have totalSize 0 and never ask.
                if (wifiConnected || totalSize <= downFileSizeLimit) {
                    uploadAttachments(filePaths);
                } else {
                    Resources resources = NewMessageBottomBarActivity.this.getResources();
                    DialogInterface.OnClickListener oKClicked = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming starts the same upload with the same filePaths list.
                            uploadAttachments(filePaths);
                        }
                    };
                    KitCommonUtils.showConfirmDialog(
                            NewMessageBottomBarActivity.this,
                            resources.getString(R.string.mx_system_tip),
                            resources.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            oKClicked,
                            null,
                            true);
                }
            } else {
                KitCommonUtils.showToastResId(NewMessageBottomBarActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Appends ids without clearing the list, e.g. id 42 becomes "uploaded_file:42"; calling it
     * twice on one list repeats entries.
     */
    public void appendUploadedIds(ArrayList<String> filePaths) {
        for (FilePO file : uploadedFiles) {
            filePaths.add("uploaded_file:" + file.getId());
        }
    }

    /**
     * Results that carry no Intent are ignored. Every case that adds an attachment inserts it at
     * index 0 and hands an icon layout to the subclass.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            switch (requestCode) {
                case 4: {
                    // Takes a single video path and its thumbnail path from the result; any
                    // non-zero size check, including a missing file, shows the oversize toast and
                    // returns.
                    String video_path = data.getStringExtra("send_file_path");
                    if (video_path == null) {
                        break;
                    }
                    int checkResult = KitCommonUtils.checkAttachmentSize(this, video_path);
                    if (checkResult != 0) {
                        int max_size = KitCommonUtils.getUploadMaxSizeMb();
                        String text = String.format(getResources().getString(R.string.mx_attachement_oversize), max_size);
                        KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, text, Toast.LENGTH_SHORT, true);
                        return;
                    }
                    String thumbail_path = data.getStringExtra("thumbail_path");
                    File videoFile = new File(video_path);
                    UploadFile uploadFile = new UploadFile(videoFile);

                    uploadFile.setFileName(System.currentTimeMillis() + video_path.substring(video_path.lastIndexOf(".")));
                    uploadFile.setFileType(FileType.VIDEO);
                    uploadFile.setImageUris("file://" + video_path);
                    uploadFile.setImageThumbnailUris("file://" + thumbail_path);
                    final AttachmentItem attachItem = new AttachmentItem(uploadFile);
                    // Counted in totalSize so that checkNetworkAndUpload can ask before a large
                    // upload off Wi-Fi.
                    totalSize = totalSize + attachItem.getFileSize();
                    attachments.add(0, attachItem);
                    RelativeLayout Linearlayout =
                            (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
                    ImageView attachIcon = (ImageView) Linearlayout.findViewById(R.id.attach_icon);
                    imageLoader.displayImage("file://" + thumbail_path, attachIcon);
                    attachIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMessageBottomBarActivity.this, ConversationMessageRecordPreviewActivity.class);
                            intent.putExtra("previewFilePath", video_path);
                            intent.putExtra(CANCELABLE_KEY, true);
                            // The index is read at click time because later inserts shift it; the
                            // preview answers as request 12 with that index under
                            // REMOVE_POSITION_KEY.
                            intent.putExtra(FILE_INDEX_KEY, attachments.indexOf(attachItem));
                            startActivityForResult(intent, 12);
                        }
                    });
                    ImageView del_btn = (ImageView) Linearlayout.findViewById(R.id.del_btn);
                    del_btn.setOnClickListener(new RemoveClickListener(attachItem));
                    onPersonCheckedChanged(Linearlayout, true);
                }
                break;

                case 9: {
                    // Result of either picker started by selectAtPerson; a missing extra would
                    // leave contactsResult null and throw on the next line.
                    ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                    onPersonsSelected(contactsResult.getPersonResult());
                }
                break;
                case 3: {
                    // Batch of picked images: blank paths are skipped, and without the original
                    // flag each image is compressed and then rotated upright. An oversize image is
                    // skipped with a toast while the rest continue.
                    String[] paths = data.getStringArrayExtra("all_path");
                    boolean IS_ORIGN_IMAGE_ENABLE = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                    for (int i = 0; i < paths.length; i++) {
                        String itemChoosePath = paths[i];
                        if (null != itemChoosePath && !"".equals(itemChoosePath.trim())) {
                            String rathPath = "";
                            if (!IS_ORIGN_IMAGE_ENABLE) {
                                rathPath = KitCommonUtils.compressImageDefault(itemChoosePath);
                            } else {
                                rathPath = itemChoosePath;
                            }
                            // A null result from compression drops that image silently.
                            if (rathPath != null) {
                                int checkResult = KitCommonUtils.checkAttachmentSize(this, rathPath);
                                if (checkResult != 0) {
                                    int max_size = KitCommonUtils.getUploadMaxSizeMb();
                                    String text = String.format(getResources().getString(R.string.mx_attachement_oversize), max_size);
                                    KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, text, Toast.LENGTH_SHORT, true);
                                    continue;
                                }
                                if (!IS_ORIGN_IMAGE_ENABLE) {
                                    int degree = ImageUtil.readExifRotation(rathPath);
                                    Bitmap bitmap = BitmapFactory.decodeFile(rathPath);
                                    bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                                    ImageUtil.saveBitmapAsJpeg(bitmap, rathPath);
                                }
                                File imageFile = new File(rathPath);
                                UploadFile uploadFile = new UploadFile(imageFile);
                                uploadFile.setOriginal_image(IS_ORIGN_IMAGE_ENABLE);
                                // The extension comes from the chosen path, not the compressed
                                // copy; a path with no dot gets only the millis as its name.
                                int point = itemChoosePath.lastIndexOf(".");
                                if (point == -1) {
                                    uploadFile.setFileName(System.currentTimeMillis() + "");
                                } else {
                                    uploadFile.setFileName(System.currentTimeMillis() + itemChoosePath.substring(point));
                                }
                                uploadFile.setFileType(FileType.IMAGE);
                                // Both URIs point to the chosen file even when the uploaded file
                                // is the compressed copy, so the icon and viewer show the picked
                                // image.
                                uploadFile.setImageUris("file://" + paths[i]);
                                uploadFile.setImageThumbnailUris("file://" + paths[i]);

                                final AttachmentItem attachment = new AttachmentItem(uploadFile);
                                attachments.add(0, attachment);
                                RelativeLayout Linearlayout =
                                        (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
                                ImageView attachIcon = (ImageView) Linearlayout.findViewById(R.id.attach_icon);
                                imageLoader.displayImage("file://" + itemChoosePath, attachIcon, Constant.imagePlaceholderRgbOptions);
                                attachIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewMessageBottomBarActivity.this, ImageDetailsActivity.class);
                                        imageAttachments = filterImageAttachments(attachments);
                                        ArrayList<ImageUrl> image_urls = new ArrayList<ImageUrl>();
                                        // Matches the thumbnail URI set above, because paths[i]
                                        // and itemChoosePath are the same string.
                                        int position = collectImageUrls(imageAttachments, "file://" + itemChoosePath, image_urls);

                                        intent.putExtra("image_position", position);
                                        intent.putExtra("activity_start_anim",
                                                MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                                        intent.putExtra("image_urls", image_urls);
                                        intent.putExtra(CANCELABLE_KEY, true);
                                        startActivityForResult(intent, 11);
                                    }
                                });

                                ImageView del_btn = (ImageView) Linearlayout.findViewById(R.id.del_btn);
                                del_btn.setOnClickListener(new RemoveClickListener(attachment));
                                onPersonCheckedChanged(Linearlayout, true);
                            }
                        }
                    }
                    break;
                }
                case 11: {
                    // The position refers to the imageAttachments snapshot taken when the viewer
                    // opened; it is mapped to the item and then to that item's index in
                    // attachments. -1 means nothing was removed.
                    int removePosition = data.getIntExtra(REMOVE_POSITION_KEY, -1);
                    if (removePosition != -1) {
                        AttachmentItem item = imageAttachments.get(removePosition);
                        int position = attachments.indexOf(item);
                        attachments.remove(item);
                        imageAttachments.remove(item);
                        onAttachmentRemoved(position);
                    }
                    break;
                }
                case 12: {
                    // For the video preview, the index is directly into attachments, as sent under
                    // FILE_INDEX_KEY.
                    int removePosition = data.getIntExtra(REMOVE_POSITION_KEY, -1);
                    if (removePosition != -1) {
                        attachments.remove(removePosition);
                        onAttachmentRemoved(removePosition);
                    }
                    break;
                }
                case 6:
                case 7: {
                    // from file
                    String selected_path = null;
                    Uri uri = data.getData();
                    if (null != uri) {
                        selected_path = uri.toString();
                        Cursor cursor = null;
                        // A content URI is resolved through the DATA column when the provider
                        // exposes it; otherwise the URI string stays as the path, and the exists
                        // check below stops there.
                        if (selected_path.startsWith("content:")) {    //未更名文件名的路径,一般要查询一下,才正常.
                            try {
                                cursor = getContentResolver().query(uri, null, null, null, null);
                                if (null != cursor && cursor.moveToFirst()) {
                                    // Takes the _data column as the path when the provider
                                    // exposes one.
                                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                    if (dataIndex >= 0) {
                                        selected_path = cursor.getString(dataIndex);
                                    }
                                }
                            } finally {
                                if (null != cursor) cursor.close();
                            }
                        } else if (selected_path.startsWith("file://")) {
                            selected_path = selected_path.replace("file://", "");
                            selected_path = Uri.decode(selected_path);
                        }
                        File file_audio = new File(selected_path);
                        // A path that does not resolve to an existing file ends handling with no
                        // message.
                        if (!file_audio.exists()) return;

                        int checkResult = KitCommonUtils.checkAttachmentSize(NewMessageBottomBarActivity.this, selected_path);
                        if (checkResult != 0) {
                            int max_size = KitCommonUtils.getUploadMaxSizeMb();
                            String text = String.format(getResources().getString(R.string.mx_attachement_oversize), max_size);
                            KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, text, Toast.LENGTH_SHORT, true);
                            return;
                        }
                        UploadFile uploadFile = new UploadFile(file_audio);
                        uploadFile.setFileName(System.currentTimeMillis() + selected_path.substring(selected_path.lastIndexOf(".")));
                        // Audio attachments get a fixed icon and no preview click, so they can
                        // only be removed with the delete button.
                        uploadFile.setFileType(FileType.AUDIO);
                        final AttachmentItem attachItem = new AttachmentItem(uploadFile);
                        attachments.add(0, attachItem);
                        RelativeLayout Linearlayout =
                                (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
                        ImageView attachIcon = (ImageView) Linearlayout.findViewById(R.id.attach_icon);
                        attachIcon.setImageResource(R.drawable.mx_audio_icon);
                        ImageView del_btn = (ImageView) Linearlayout.findViewById(R.id.del_btn);
                        del_btn.setOnClickListener(new RemoveClickListener(attachItem));
                        onPersonCheckedChanged(Linearlayout, true);
                    }
                    break;
                }
                case 5: {
                    // Each picked video path is resolved to a real file path. An oversize video or
                    // one whose thumbnail cannot be made shows a toast and returns, which also
                    // drops the rest of the batch.
                    String[] videoPaths = data.getStringArrayExtra("all_path");
                    for (String videoPath : videoPaths) {
                        Uri _videoUri = Uri.fromFile(new File(videoPath));
                        if (_videoUri != null) {
                            Bitmap videoBitmap = null;
                            String picPath = null;
                            final Uri videoUri = _videoUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, videoUri)) {

                                // External-storage document ids have the form
                                // "primary:Movies/a.mp4", which becomes the SD card folder +
                                // "/Movies/a.mp4"; other volumes leave picPath null.
                                if ("com.android.externalstorage.documents".equals(videoUri.getAuthority())) {
                                    final String docId = DocumentsContract.getDocumentId(videoUri);
                                    final String[] split = docId.split(":");
                                    final String type = split[0];
                                    if ("primary".equalsIgnoreCase(type)) {
                                        picPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() +
                                                "/" + split[1];
                                    }
                                } else if ("com.android.providers.downloads.documents".equals(videoUri.getAuthority())) {
                                    final String id = DocumentsContract.getDocumentId(videoUri);
                                    // The downloads document id is parsed as a long and appended
                                    // to the public downloads URI; a non-numeric id throws.
                                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                                    picPath = queryFilePath(this, contentUri, null, null);
                                } else if ("com.android.providers.media.documents".equals(videoUri.getAuthority())) {
                                    final String docId = DocumentsContract.getDocumentId(videoUri);
                                    final String[] split = docId.split(":");
                                    // Media document ids have the form "video:123", and the part
                                    // after the colon is matched against _ID.
                                    final String selection = MediaStore.Video.Media._ID + "=?";
                                    final String[] selectionArgs = new String[] {split[1]};
                                    picPath = queryFilePath(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                                }
                            } else if ("content".equalsIgnoreCase(videoUri.getScheme())) {
                                picPath = queryFilePath(this, videoUri, null, null);
                            } else if ("file".equalsIgnoreCase(videoUri.getScheme())) {
                                picPath = videoUri.getPath();
                            }
                            if (picPath != null && !"".equals(picPath)) {
                                int checkResult = KitCommonUtils.checkAttachmentSize(this, picPath);
                                if (checkResult != 0) {
                                    int max_size = KitCommonUtils.getUploadMaxSizeMb();
                                    String text = String.format(getResources().getString(R.string.mx_attachement_oversize), max_size);
                                    KitCommonUtils.showToastWithOptions(NewMessageBottomBarActivity.this, text, Toast.LENGTH_SHORT, true);
                                    return;
                                }
                                // The MINI_KIND thumbnail becomes the icon; a null bitmap,
                                // including when no path was resolved, shows the read-failure
                                // toast below.
                                videoBitmap = ThumbnailUtils.createVideoThumbnail(picPath, MediaStore.Video.Thumbnails.MINI_KIND);
                            }

                            if (videoBitmap == null) {
                                KitCommonUtils.showToast(NewMessageBottomBarActivity.this,
                                        getString(R.string.mx_toast_video_read_fail_send_fail),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            UploadFile uploadFile = new UploadFile(new File(picPath));
                            uploadFile.setFileName(System.currentTimeMillis() + picPath.substring(picPath.lastIndexOf(".")));
                            uploadFile.setFileType(FileType.VIDEO);
                            final AttachmentItem attachItem = new AttachmentItem(uploadFile);
                            // Added to totalSize like the single-video case, and
                            // RemoveClickListener subtracts it again.
                            totalSize = totalSize + attachItem.getFileSize();
                            attachments.add(0, attachItem);
                            RelativeLayout Linearlayout =
                                    (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon,
                                            null);
                            ImageView attachIcon = (ImageView) Linearlayout.findViewById(R.id.attach_icon);
                            attachIcon.setImageBitmap(videoBitmap);
                            final String path = picPath;
                            attachIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NewMessageBottomBarActivity.this, ConversationMessageRecordPreviewActivity.class);
                                    intent.putExtra("previewFilePath", path);
                                    intent.putExtra(CANCELABLE_KEY, true);
                                    intent.putExtra(FILE_INDEX_KEY, attachments.indexOf(attachItem));
                                    startActivityForResult(intent, 12);
                                }
                            });

                            ImageView del_btn = (ImageView) Linearlayout.findViewById(R.id.del_btn);
                            del_btn.setOnClickListener(new RemoveClickListener(attachItem));
                            onPersonCheckedChanged(Linearlayout, true);
                        }
                    }
                    break;

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before checkNetworkAndUpload runs, since uploadAttachments and its cancel
        // action use it.
        uploadService = new VoteService();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and cleared so it is not released twice.
        if (null != popupHolder) {
            popupHolder.release();
            popupHolder = null;
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Built only after the content view is set; each overload does the same so that any way of
        // setting content creates the holder.
        this.popupHolder = new ActivityResourceHolder.Builder(this).withDefaults().build();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.popupHolder = new ActivityResourceHolder.Builder(this).withDefaults().build();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.popupHolder = new ActivityResourceHolder.Builder(this).withDefaults().build();
    }

    @Override
    public void takeSuccess(ImageSelection result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        if (images == null || images.isEmpty()) {
            return;
        }
        addImageAttachment(images.get(0).getOriginalPath());
    }
}
