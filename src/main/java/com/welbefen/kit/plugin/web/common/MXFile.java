/*
 * Lets web pages pick files from the camera, a video recorder, the gallery, the file picker or the
 * cloud drive, and upload them. The "choose" action parses the options and either opens one source
 * directly or shows a dialog. It then starts an activity under a numeric request code.
 * onActivityResult dispatches on that code, post-processes camera images (EXIF rotation,
 * compression, watermarks, encryption) and hands paths to the lazily built OnImageSelectListener.
 * The listener records each path in localResMap and mediaMap and answers the callback kept from
 * the last "choose". The "upload" action maps a returned local id back through mediaMap and sends
 * the file via VoteService.
 */
package com.welbefen.kit.plugin.web.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampRenderer;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttachmentItem;
import unnamed.CompressListener;
import unnamed.FileUploader;
import unnamed.ImageCompressor;

/**
 * One plugin instance keeps the options of the latest "choose" in its fields (count, private flag,
 * watermarks, maxSize, camera target file), so a result is processed with whatever the most recent
 * call set.
 */
public class MXFile extends CordovaPlugin {

    /**
     * Scheme prefix put in front of every id handed to JavaScript; trimPublicLocalResUrl rewrites
     * it to the lower-case localResSchem form, which is what getLocalUrlByLocalId splits on.
     */
    public final static String localResSchemPub = "mxLocalResources";
    public final static String localResSchem = "mxlocalresources";

    /**
     * Created once, on the first execute call, and reused; every onActivityResult branch reports
     * through it.
     */
    private OnImageSelectListener onImageSelectListener;

    /**
     * Compared case-insensitively when choosing a source, but verbatim and case-sensitively in
     * useFrontCamera.
     */
    private final static String FRONT_CAMERA = "front_camera";
    /**
     * Besides naming the rear camera, this value selects which option object may supply watermarks
     * in collectRubberStampParameter.
     */
    private final static String BACKGROUND_CAMERA = "camera";

    /**
     * Request code for the recorder; the other sources use literal codes: 7 and 16 for the camera,
     * 3 and 17 for the gallery, 15 for the file picker and 20 for the cloud drive.
     */
    public static final int INTENT_KEY_SELECT_VIDEO = 202;

    /**
     * Set from the "private" option and only assigned when that key is present, so it keeps the
     * previous call's value otherwise; when true, picked files are also copied into the app's
     * resource folder.
     */
    private boolean exclusiveRes = false;

    /**
     * Integer.MAX_VALUE lets the gallery and file picker return any number of items when "count"
     * is not given; like exclusiveRes it carries over between calls.
     */
    private int chooseFileCount = Integer.MAX_VALUE;

    /**
     * execute sets it to true before the dialog opens; request code 7 checks it to decide between
     * the watermark-and-encrypt path and the plain compress path.
     */
    private Boolean chooseFile = false;

    /**
     * Watermark definitions from the latest "choose", consumed by makeRummberStamps when a camera
     * photo comes back.
     */
    private JSONArray rubberStampArray = null;

    /**
     * Upper size of the compressed camera photo; lubanCompressFile divides it by 1024 for a KB
     * limit, and 0 means skip compression entirely.
     */
    private int maxSize;

    /**
     * Photo target prepared by ready() before the camera starts; request codes 7 and 16 read the
     * captured image from it.
     */
    private File targetFile = null;

    /**
     * Written by encryptCameraPhoto and read right after by doEncryptedResult as the path reported
     * to JavaScript.
     */
    private String encryptImageOutPath = null;

    /**
     * Keyed by the raw file path; each value holds the encoded id, name, content type and, for
     * cloud files, download URL and size.
     */
    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();

    /**
     * Maps the encoded id back to the raw path so "upload" and the watermark renderer can resolve
     * ids that the pickers returned.
     */
    HashMap<String, String> mediaMap = new HashMap<String, String>();

    /**
     * Collects finished items of a mixed upload; uploadMixSourceTypeComplete reports them and
     * clears the list in its finally block.
     */
    private List<AttachmentItem> finalAttachments = new ArrayList<AttachmentItem>();

    /**
     * 收集水印参数
     */
    private JSONArray collectRubberStampParameter(String[] param) {


        // With no options there are no watermarks; the method returns null and leaves maxSize as
        // it was.
        if (param == null) {
            return null;
        }

        // Shadows the field; because each matching entry overwrites it, the last matching option
        // object with a "watermark" array wins.
        JSONArray rubberStampArray = null;

        for (int i = 0; i < param.length; i++) {

            JSONObject jsonObj = null;

            String type = null;

            try {
                // getInt throws when "maxSize" is missing, so maxSize keeps its old value while
                // type stays set; for {"type":"camera","watermark":[...]} without maxSize the
                // watermark is still taken.
                jsonObj = new JSONObject(param[i]);
                type = jsonObj.getString("type");

                maxSize = jsonObj.getInt("maxSize");

            } catch (JSONException e) {

                e.printStackTrace();
            }


            // A plain string entry such as "album" fails to parse and stops the loop, so for
            // ["album", "{type:camera...}"] no later entry is examined and the result is null.
            if (jsonObj == null) {
                break;
            }

            // Only objects of type "camera", or with no readable type, can supply watermarks;
            // "front_camera", "album" and the rest are skipped.
            if (type != null && !BACKGROUND_CAMERA.equals(type)) {
                continue;
            }

            try {
                // A missing "watermark" key throws and leaves whatever an earlier entry set.
                rubberStampArray = jsonObj.getJSONArray("watermark");
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        return rubberStampArray;
    }

    /**
     * 复制拍照文件到APP私有空间
     *
     * @param imgUrl
     */
    private void copyChooseFileCacheToLocal(final String imgUrl) {
        // Called for every picked path, including null slots left by skipped files.
        if (imgUrl == null) {
            return;
        }

        // Copying happens only when the page asked for private resources.
        if (!exclusiveRes) {
            return;
        }

        // Copying runs on Cordova's thread pool so the result callback is not delayed by file I/O.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The current app is looked up by the hash code of the hosting activity, converted
                // to a string.
                String appId = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
                String path = AppcenterUtils.getAppPath(appId);

                // Without an app path there is nowhere to copy to, so the file stays only where
                // the picker left it.
                if (path == null) return;

                if (path.lastIndexOf(File.separator) > path.length()) {
                    throw new StringIndexOutOfBoundsException(path.lastIndexOf(File.separator));
                }

                String realPath = path.substring(0, path.lastIndexOf(File.separator));


                File imgFile = new File(imgUrl);

                // The original file name is kept, so a second pick of a file with the same name
                // overwrites the earlier copy.
                if (imgFile.exists()) {

                    FileUtil.createDirectory(realPath + File.separator + "resource");

                    FileUtil.copyFile(imgFile, new File(realPath + File.separator + "resource" + File.separator + imgFile.getName()));

                }
            }
        });

    }

    /**
     * Builds the dialog labels in the order of the option entries; the click listener indexes the
     * type array with the clicked position, so labels and entries must line up one to one.
     */
    private CharSequence[] createShowChooseFileDialogItem(String[] param) {

        List<String> typesList = new ArrayList<String>();

        for (int i = 0; i < param.length; i++) {

            JSONObject jsonObj = null;
            String type = null;

            try {
                // Each entry may be a JSON object with a "type" key or a bare type string; a bare
                // string fails to parse and is used as the type itself.
                jsonObj = new JSONObject(param[i]);
                type = jsonObj.getString("type");
            } catch (JSONException e) {
                type = param[i];
            }


            // Rear and front camera share one label.
            if ("camera".equalsIgnoreCase(type) || FRONT_CAMERA.equalsIgnoreCase(type)) {
                typesList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_camera));
            }

            if ("record_video".equalsIgnoreCase(type)) {
                typesList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_record));
            }

            if ("album".equalsIgnoreCase(type)) {
                typesList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library));
            }

            if ("file".equalsIgnoreCase(type)) {
                typesList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_file));
            }

            if ("cloudDrive".equalsIgnoreCase(type)) {
                typesList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive));
            }

        }

        // Copies the labels into the array form MXDialog.setItems takes.
        CharSequence[] items = new CharSequence[typesList.size()];

        for (int i = 0; i < typesList.size(); i++) {
            items[i] = typesList.get(i);
        }

        return items;
    }


    private void showSelectFileOption(final String[] jsonArrayStr, final int count, final Boolean chooseFile) {

        // With a single source, the camera opens at once and the other sources show a one-item
        // dialog that must be tapped; results use request codes 7, 3, 15 and 20.
        if (jsonArrayStr.length == 1) {
            String type = null;

            try {
                JSONObject jsonObj = new JSONObject(jsonArrayStr[0]);
                type = jsonObj.getString("type");
            } catch (JSONException e) {
                type = jsonArrayStr[0];
            }


            // The whole array is passed on so useFrontCamera can tell front from rear.
            if ("camera".equalsIgnoreCase(type) || FRONT_CAMERA.equalsIgnoreCase(type)) {
                MXLog.log("web_error", "[MXCommon] [showSelectFileOption] open camera");
                openCamera(jsonArrayStr, 7);
                return;
            }

            if ("album".equalsIgnoreCase(type)) {

                //打开选择相册的控件

                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Gallery results under code 3 come back through onImageSelect,
                                // which returns localIds and localUrls rather than localRes
                                // objects.
                                openAlbum(count, 3);
                            }

                        })
                        .show();

                return;
            }

            if ("file".equalsIgnoreCase(type)) {

                //打开选择文件的控件
                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                        .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_file)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The picker returns under code 15 with a FilePickerParcelObject.
                                FilePickerActivity.startFromPlugin(MXFile.this, cordova.getActivity(), cordova, count, 15);

                            }
                        })
                        .show();

                return;
            }

            if ("cloudDrive".equalsIgnoreCase(type)) {

                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                        .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When no cloud drive is available only a toast is shown.
                                if (KitCommonUtils.hasCloudDrive(cordova.getActivity())) {
                                    PanMainActivity.launchFromCordova(MXFile.this, cordova.getActivity(), cordova, 20);
                                } else {
                                    KitCommonUtils.showToast(cordova.getActivity(),
                                            cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        })
                        .show();

                return;
            }

            if ("record_video".equalsIgnoreCase(type)) {

                //录像
                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_record)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // An empty quality string is passed to the recorder.
                                openRecord("");
                            }

                        }).show();
                return;
            }
            // A single entry of an unrecognised type opens nothing.
            return;
        } else if (jsonArrayStr.length > 1) {

            // With several sources each entry is replaced in place by its type string; bare
            // strings fail to parse and stay unchanged. The rewritten array is what the dialog and
            // its click listener later see.
            for (int i = 0; i < jsonArrayStr.length; i++) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonArrayStr[i]);
                    jsonArrayStr[i] = jsonObj.getString("type");

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }

        // Reached for two or more sources; execute has already rejected an empty array, so the
        // length here is at least 2.
        new MXDialog.Builder(cordova.getActivity())
                .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                .setItems(createShowChooseFileDialogItem(jsonArrayStr), new ShowChooseFileOptionClickListener(jsonArrayStr, count, chooseFile)).show();
    }


    /**
     * Used by the multi-source dialog; camera and gallery use codes 16 and 17 here, so their
     * results go through onFileSelect with names and sizes instead of onImageSelect.
     */
    private void openByChooseType(String[] jsonArrayStr, String type, int count, String quality) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The branches are separate ifs, but each type string can match only one of them.
        if ("camera".equalsIgnoreCase(type) || FRONT_CAMERA.equalsIgnoreCase(type)) {
            openCamera(jsonArrayStr, 16);
        }

        if ("record_video".equalsIgnoreCase(type)) {
            openRecord(quality);
        }

        if ("album".equalsIgnoreCase(type)) {
            openAlbum(count, 17);
        }

        if ("file".equalsIgnoreCase(type)) {
            openFile(count);
        }

        if ("cloudDrive".equalsIgnoreCase(type)) {
            openCloudDrive();
        }

    }

    /**
     * Same launch as the single-source file dialog, reporting under code 15.
     */
    private void openFile(final int count) {
        FilePickerActivity.startFromPlugin(MXFile.this, cordova.getActivity(), cordova, count, 15);
    }

    /**
     * Storage write permission is requested first; the count is passed as the gallery's selection
     * limit, and a denial does nothing, so no result arrives.
     */
    private void openAlbum(final int count, final int requestCode) {
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(cordova.getActivity(), GalleryActivity.class);

                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                MXFile.this.cordova.startActivityForResult(MXFile.this, intent, requestCode);
            }

            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    /**
     * Launches the cloud drive under code 20, or shows a toast when none is available.
     */
    private void openCloudDrive() {

        if (KitCommonUtils.hasCloudDrive(cordova.getActivity())) {
            PanMainActivity.launchFromCordova(MXFile.this, cordova.getActivity(), cordova, 20);
        } else {
            KitCommonUtils.showToast(cordova.getActivity(),
                    cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Entries are compared verbatim, so ["front_camera","album"] gives true,
     * ["camera","front_camera"] gives false, and an entry still in JSON form never matches.
     */
    private boolean useFrontCamera(String[] jsonArrayStr) {
        List<String> list = Arrays.asList(jsonArrayStr);
        if (!list.contains(BACKGROUND_CAMERA) && list.contains(FRONT_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests camera permission, then prepares the target file and launches the image capture
     * intent under the given request code.
     */
    private void openCamera(final String[] jsonArrayStr, final int requestCode) {
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
                MXKit.getInstance().refreshInitTimestamp();
                // ready must run before the intent is built because it assigns targetFile; when
                // external storage is not mounted it returns early and targetFile keeps its
                // previous value or null.
                ready("jpg");

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                boolean isUseFrontCamera = useFrontCamera(jsonArrayStr);
                // The facing extra is added only when useFrontCamera chose the front camera.
                if (isUseFrontCamera) {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                }
                // The camera writes the full-size image to this URI, which is why the result
                // handlers read targetFile instead of the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));

                MXFile.this.cordova.startActivityForResult(MXFile.this, intent, requestCode);
            }

            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    /**
     * The recorder needs both camera and microphone permission; its result comes back under
     * INTENT_KEY_SELECT_VIDEO with the file path and name as extras.
     */
    private void openRecord(final String quality) {
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(cordova.getActivity(), ConversationMessageCameraActivity.class);
                intent.putExtra("js_record_quality", quality);
                intent.putExtra("js_record_quality_user_same_name", true);
                cordova.startActivityForResult(MXFile.this, intent, INTENT_KEY_SELECT_VIDEO);
            }

            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    /**
     * Remembers the source list, count and chooseFile flag so the clicked position can be turned
     * back into a source.
     */
    class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

        private String[] type;

        private int count;

        private Boolean chooseFileFlag;

        public ShowChooseFileOptionClickListener(String[] jsonArrayStr, int count, Boolean chooseFileFlag) {
            this.type = jsonArrayStr;
            this.count = count;
            this.chooseFileFlag = chooseFileFlag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A two-entry list with chooseFile set sends position 0 straight on and parses
            // position 1 again to pick up an optional "quality".
            if (type.length == 2) {
                if (chooseFileFlag) {
                    if (which == 0) {
                        openByChooseType(type, type[0], count, null);
                    } else if (which == 1) {
                        JSONObject jsonObj = null;
                        String type = null;
                        String quality = null;
                        try {
                            // Entries were already rewritten to bare type strings before the
                            // dialog was shown, so this parse can fail and fall back to the string
                            // with quality left null.
                            jsonObj = new JSONObject(this.type[1]);
                            type = jsonObj.getString("type");
                            quality = jsonObj.optString("quality", null);
                        } catch (JSONException e) {
                            type = this.type[1];
                        }
                        openByChooseType(this.type, type, count, quality);
                    }
                } else {
                    // Without chooseFile, position 0 opens the camera under code 7 and any other
                    // position opens the gallery under code 3.
                    if (which == 0) {
                        openCamera(type, 7);
                    } else {
                        openAlbum(count, 3);
                    }
                }
            } else {
                // For three or more sources the clicked position indexes the type array directly.
                openByChooseType(type, type[which], count, null);
            }
        }
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // An empty action is not handled.
        if (TextUtils.isEmpty(action))
            return false;

        // The listener is built on the first call and kept; it only converts paths to JSON and
        // sends them to whichever callback was bound last.
        if (this.onImageSelectListener == null)
            this.onImageSelectListener = new OnImageSelectListener() {
                // Replaced by every "choose", so results from an earlier, still-open picker go to
                // the newest caller.
                private CallbackContext asyncCallbackContext;

                @Override
                public void setAsyncCallbackContext(CallbackContext asyncCallbackContext) {
                    this.asyncCallbackContext = asyncCallbackContext;
                }

                @Override
                public void onImageSelect(String[] urls) throws JSONException {

                    JSONObject param = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();

                    String[] encodeUrls = new String[urls.length];

                    // Each non-empty path gets an encoded id recorded in both maps; with no paths
                    // nothing is sent.
                    if ((urls != null) && (urls.length > 0)) {
                        for (int i = 0; i < urls.length; i++) {
                            final String url = urls[i];

                            copyChooseFileCacheToLocal(url);

                            /***** 调整图片方向 ******/
                            int rotateAngle = ImageUtil.readExifRotation(url);

                            // The image is rotated by its EXIF angle and saved back over the same
                            // file, so the pixels are upright.
                            if (rotateAngle != 0) {
                                Bitmap bitmap = BitmapFactory.decodeFile(url);

                                bitmap = ImageUtil.rotateBitmap(bitmap, rotateAngle);

                                ImageUtil.saveBitmapAsJpeg(bitmap, url);

                            }

                            // Empty paths are skipped; localIds and localUrls use put, so they
                            // stay aligned with each other but not with the input indexes.
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String encodedString = UrlDecoder.encode(url);
                                    LocalResource localRes = new LocalResource();

                                    localRes.setContentType("");
                                    localRes.setName("");
                                    localRes.setUrl(encodedString);
                                    localResMap.put(url, localRes);

                                    mediaMap.put(encodedString, url);

                                    encodeUrls[i] = encodedString;
                                    String localUrl = localResSchemPub + "://" + encodedString;

                                    localIds.put(localUrl);
                                    localUrls.put(url);

                                } catch (UnsupportedEncodingException e) {

                                    e.printStackTrace();

                                }

                            }
                        }

                        // Both arrays are sent in one JSON string through success.
                        param.put("localIds", localIds);

                        param.put("localUrls", localUrls);

                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(param.toString());
                        }
                    }
                }

                @Override
                public void onFileSelect(String[] urls, String[] names, int type) throws JSONException {

                    JSONObject param = new JSONObject();
                    JSONArray localResArray = new JSONArray();
                    String[] encodeUrls = new String[urls.length];

                    if ((urls != null) && (urls.length > 0)) {
                        for (int i = 0; i < urls.length; i++) {
                            String url = urls[i];
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] url {} ", url);
                            long size = 0;

                            copyChooseFileCacheToLocal(url);

                            JSONObject localResObj;
                            if (type == 0) {
                                int rotateAngle = ImageUtil.readExifRotation(url);
                                if (rotateAngle != 0) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                                    bitmap = ImageUtil.rotateBitmap(bitmap, rotateAngle);
                                    ImageUtil.saveBitmapAsJpeg(bitmap, url);
                                }
                            }

                            // names must be at least as long as urls, since each index reads both.
                            String name = names[i];
                            // Null slots, left by files skipped in onActivityResult, produce no
                            // object; because localResArray.put(i, ...) pads lower indexes with
                            // JSON null, urls [null, "/p"] give localRes [null, {...}].
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    localResObj = new JSONObject();
                                    File file = new File(url);
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }

                                    // Byte length of the file, sent as a string in "size".
                                    size = file.length();

                                    String encodedString = UrlDecoder.encode(url);

                                    String contentType = null;

                                    // The MIME type comes from the file name; with no name it
                                    // stays null in the JSON.
                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        contentType = MimeTypeUtil.getMimeTypeByFileName(name);
                                    }

                                    LocalResource localRes = new LocalResource();

                                    if (type == 0) {
                                        localRes.setContentType("");
                                    } else {
                                        localRes.setContentType(contentType);
                                    }

                                    localRes.setName(name);
                                    localRes.setUrl(encodedString);
                                    localResMap.put(url, localRes);

                                    mediaMap.put(encodedString, url);

                                    encodeUrls[i] = encodedString;
                                    String localUrl = localResSchemPub + "://" + encodedString;

                                    localResObj.put("url", localUrl);
                                    localResObj.put("thumbnailUrl", localUrl);
                                    localResObj.put("localUrl", url);
                                    localResObj.put("name", name);
                                    localResObj.put("contentType", contentType);
                                    localResObj.put("size", String.valueOf(size));
                                    // The timestamp records when the callback was built, not when
                                    // the file was picked.
                                    localResObj.put("timestamp", System.currentTimeMillis());

                                    localResArray.put(i, localResObj);

                                } catch (UnsupportedEncodingException e) {

                                    e.printStackTrace();

                                }

                            }

                        }

                        param.put("localRes", localResArray);
                        if (asyncCallbackContext != null) {
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] native2Js callback details {} ", param.toString());
                            asyncCallbackContext.success(param.toString());
                        }
                    }
                }

                @Override
                public void onCloudDriveSelect(String[] urls, String[] names, String downloadUrl, long dataSise) throws JSONException {
                    JSONObject param = new JSONObject();
                    JSONArray localResArray = new JSONArray();
                    String[] encodeUrls = new String[urls.length];

                    JSONObject localResObj;

                    if ((urls != null) && (urls.length > 0)) {
                        for (int i = 0; i < urls.length; i++) {

                            String url = urls[i];

                            // Falls back to the single download URL shared by the whole result.
                            if (null == url) {
                                url = downloadUrl;
                            }

                            String name = names[i];
                            // Every entry receives the same total size from the picker rather than
                            // a length read from disk.
                            long size = dataSise;
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    localResObj = new JSONObject();
                                    File file = new File(url);
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    String encodedString = UrlDecoder.encode(url);

                                    String contentType = null;

                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        contentType = MimeTypeUtil.getMimeTypeByFileName(name);
                                    }

                                    LocalResource localRes = new LocalResource();
                                    localRes.setContentType(contentType);
                                    localRes.setName(name);
                                    localRes.setUrl(encodedString);
                                    // Kept so later steps can tell the file comes from the cloud
                                    // drive.
                                    localRes.setDownloadUrl(downloadUrl);
                                    localRes.setSize(size);
                                    localResMap.put(url, localRes);

                                    mediaMap.put(encodedString, url);

                                    encodeUrls[i] = encodedString;
                                    String localUrl = localResSchemPub + "://" + encodedString;

                                    localResObj.put("url", localUrl);
                                    localResObj.put("thumbnailUrl", localUrl);
                                    localResObj.put("localUrl", url);
                                    localResObj.put("name", name);
                                    localResObj.put("contentType", contentType);
                                    localResObj.put("size", String.valueOf(size));
                                    localResObj.put("timestamp", System.currentTimeMillis());

                                    localResArray.put(i, localResObj);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        param.put("localRes", localResArray);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(param.toString());
                        }
                    }

                }

                @Override
                public void onFail() {
                    if (asyncCallbackContext != null) {
                        asyncCallbackContext.error("Image Select Fail!");
                    }
                }
            };

        // Accepts either an object {private, types, count} or the older array form handled in the
        // catch.
        if (action.equals("choose")) {
            MXLog.log("web_error", "[chooseFile] args {} ", args.toString());
            JSONArray jsonArray = null;
            try {
                JSONObject obj = args.getJSONObject(0);
                // Only assigned when present, so earlier values persist.
                if (obj.has("private")) {
                    exclusiveRes = obj.getBoolean("private");
                }

                if (obj.has("types")) {
                    jsonArray = obj.getJSONArray("types");
                }

                if (obj.has("count")) {
                    chooseFileCount = obj.getInt("count");
                }

            } catch (JSONException e) {

                //兼容旧的参数格式: [count, typeArray]
                chooseFileCount = args.getInt(0);
                // A failure here throws JSONException out of execute, which Cordova reports as an
                // error.
                jsonArray = args.getJSONArray(1);
            }


            // No sources means nothing to show; the caller gets an error right away.
            if (jsonArray == null || jsonArray.length() < 1) {
                callbackContext.error("Wrong SourceType!");
                return false;
            }

            // Object entries are stringified here and parsed again by each later step that needs
            // their fields.
            final String[] jsonArrayStr = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArrayStr[i] = jsonArray.getString(i);
            }

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);

            // Binds this call's callback so the activity result can answer it later.
            if (onImageSelectListener != null)
                onImageSelectListener.setAsyncCallbackContext(callbackContext);

            // Parsing also updates maxSize as a side effect.
            rubberStampArray = collectRubberStampParameter(jsonArrayStr);

            chooseFile = true;

            // The dialog and activity launches are started from the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showSelectFileOption(jsonArrayStr, chooseFileCount, chooseFile);
                }
            });

            // Returning true tells Cordova the action is handled; the real answer arrives through
            // the bound callback.
            return true;
        }

        if ("upload".equals(action)) {
            List<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
            JSONObject jsonObj = args.getJSONObject(0);
            String url = trimPublicLocalResUrl(jsonObj.getString("url"));
            String filePath = getLocalUrlByLocalId(url);
            File file = new File(filePath);

            // When the resolved path has no file, true is returned and the callback receives
            // nothing.
            if (!file.exists()) {
                return true;
            }

            UploadFile uploadFile = new UploadFile(new File(filePath));
            AttachmentItem item = new AttachmentItem(uploadFile);
            attachments.add(item);

            // totalSize is 0, so with the default limit of 0 the Wi-Fi prompt in uploadRes is not
            // shown and the upload starts at once.
            uploadRes(attachments, 0, false, callbackContext);

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);

            return true;
        }
        return false;
    }

    /**
     * The prefix is checked, but String.replace swaps every occurrence of the scheme text, not
     * just the leading one.
     */
    public static String trimPublicLocalResUrl(String url) {
        return url.startsWith(localResSchemPub) ? url.replace(localResSchemPub, localResSchem) : url;
    }

    private String getFileNameByPath(String path) {
        if (path != null && !TextUtils.isEmpty(path)) {
            // Returns the text after the last '/', so "/c/a.jpg" gives "a.jpg" and a path without
            // '/' is returned whole.
            return path.substring(path.lastIndexOf('/') + 1, path.length());
        }
        return null;
    }

    private String getLocalUrlByLocalId(String localId) {
        // An id without the scheme splits into one part and is looked up as an empty key.
        String[] splitStr = localId.split("mxlocalresources://");
        String userId = splitStr.length > 1 ? splitStr[1] : "";
        String localUrl = mediaMap.get(userId);
        // Ids not recorded by this plugin instance are decoded back into a path instead of being
        // read from mediaMap.
        if (TextUtils.isEmpty(localUrl)) {
            try {
                localUrl = UrlDecoder.decode(userId);
                // an id that no pick of this page gave may name no file of the app's private data
                if (MXCommon.isInsideFolder(localUrl, cordova.getActivity().getApplicationInfo().dataDir)) {
                    localUrl = "";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return localUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // resultCode is not checked; a cancelled pick is detected through a null intent, a null
        // extra or an empty count.
        switch (requestCode) {
            case 15:
                try {
                    if (intent == null)
                        return;

                    FilePickerParcelObject object = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());

                    // Nothing selected: the method returns without calling the listener.
                    if (object == null || object.count <= 0) {
                        return;
                    }

                    boolean[] imageflag = object.imageFlags;
                    boolean[] videoFlag = object.videoFlags;
                    List<String> filePaths = object.filePaths;
                    List<String> fileNames = object.fileNames;

                    // urls and names keep the picker's indexes; entries skipped below stay null
                    // and onFileSelect leaves them out.
                    String[] urls = new String[filePaths.size()];
                    String[] names = new String[fileNames.size()];

                    for (int i = 0; i < filePaths.size(); i++) {
                        String path = null;
                        String name = null;
                        // A non-zero result from checkAttachmentSize shows the oversize toast with
                        // the configured MB limit and skips that entry.
                        if (imageflag[i]) {
                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (path != null && KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                        Toast.LENGTH_SHORT, true);
                                continue;
                            }

                        } else if (videoFlag[i]) {
                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (path != null && !"".equals(path)) {

                                if (KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                    int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                    KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                            Toast.LENGTH_SHORT, true);
                                    continue;
                                }

                            }

                            // A video that yields no thumbnail is treated as unreadable and
                            // skipped with a toast.
                            Bitmap videoBitmap = path == null || "".equals(path) ? null : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

                            if (videoBitmap == null) {

                                KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, Toast.LENGTH_SHORT);

                                continue;

                            }
                        } else {
                            // Other files get only the size check.
                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                        Toast.LENGTH_SHORT, true);
                                continue;
                            }

                        }

                        urls[i] = path;
                        names[i] = name;

                    }

                    // type 1 makes onFileSelect derive content types from the names.
                    onImageSelectListener.onFileSelect(urls, names, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case INTENT_KEY_SELECT_VIDEO:

                try {
                    // A null intent makes getStringExtra throw, which the catch turns into onFail.
                    String url = intent.getStringExtra("send_file_path");
                    String name = intent.getStringExtra("send_file_name");

                    String thumbUrl = intent.getStringExtra("thumbail_path");

                    // A recorder result without a path is ignored.
                    if (url == null)
                        return;

                    String[] param = new String[1];
                    param[0] = url;
                    String[] paramName = new String[1];
                    paramName[0] = name;

                    onImageSelectListener.onFileSelect(param, paramName, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case 20:
                try {
                    if (intent == null)
                        return;

                    // Same parcel type as the file picker, plus extraInfo holding the download URL
                    // and totalSize for the whole selection.
                    FilePickerParcelObject panobj = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());

                    if (panobj == null || panobj.count <= 0) {
                        return;
                    }

                    boolean[] imageflag = panobj.imageFlags;
                    boolean[] videoFlag = panobj.videoFlags;
                    String downloadUrl = panobj.extraInfo;
                    long dataSize = panobj.totalSize;

                    List<String> filePaths = panobj.filePaths;
                    List<String> fileNames = panobj.fileNames;

                    String[] urls = new String[filePaths.size()];
                    String[] names = new String[fileNames.size()];

                    for (int i = 0; i < filePaths.size(); i++) {

                        String path = null;
                        String name = null;

                        // The same size and thumbnail checks as code 15 apply to cloud files that
                        // already have local paths.
                        if (imageflag[i]) {
                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (path != null && KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                        Toast.LENGTH_SHORT, true);
                                continue;
                            }

                        } else if (videoFlag[i]) {

                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (path != null && !"".equals(path)) {

                                if (KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                    int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                    KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                            Toast.LENGTH_SHORT, true);
                                    continue;
                                }

                            }

                            Bitmap videoBitmap = path == null || "".equals(path) ? null : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

                            if (videoBitmap == null) {

                                KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, Toast.LENGTH_SHORT);

                                continue;
                            }
                        } else {

                            path = filePaths.get(i);
                            name = fileNames.get(i);

                            if (KitCommonUtils.checkAttachmentSize((cordova.getActivity()), path) != 0) {
                                int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                                KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize),
                                        Toast.LENGTH_SHORT, true);
                                continue;
                            }

                        }

                        urls[i] = path;
                        names[i] = name;

                    }

                    // The shared download URL and total size go with every entry.
                    onImageSelectListener.onCloudDriveSelect(urls, names, downloadUrl, dataSize);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case 3:
                try {
                    if (intent == null)
                        return;

                    // Gallery selection from the single-source dialog; onImageSelect reads the
                    // array's length, so a missing "all_path" extra ends in onFail.
                    String[] allpath = intent.getStringArrayExtra("all_path");
                    onImageSelectListener.onImageSelect(allpath);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case 7:
                try {
                    MXLog.log("web_error", "[MXCommon] [onActivityResult] request code is AUDIO_PIC");

                    // ready may have left targetFile null when storage was not mounted.
                    if (targetFile == null) {
                        MXLog.log("web_error", "[MXCommon] [onActivityResult] targetFile is not exsit!");
                        return;
                    }

                    MXLog.log("web_error", "[MXCommon] [onActivityResult] targetFile path {} ", targetFile.getAbsolutePath());

                    String url = targetFile.getAbsolutePath();

                    // make rubber stamps

                    if (chooseFile) {
                        try {
                            // The photo is decoded and its EXIF angle read before watermarking,
                            // because makeRummberStamps rotates the bitmap and overwrites the
                            // file.
                            Bitmap bitmapTe = BitmapFactory.decodeFile(url);
                            int rotateAngle = ImageUtil.readExifRotation(url);
                            makeRummberStamps(bitmapTe, rotateAngle, url);

                            // Compression runs asynchronously; its completion encrypts the photo
                            // and reports it through onFileSelect.
                            lubanCompressFile(url);

                        } catch (Exception e) {
                            // Failures here are only logged, not reported through onFail, and the
                            // method returns either way.
                            MXLog.log("web_error", "[MXCommon] [onActivityResult] make rummberstamp error {} ", e);
                        }
                        return;
                    }

                    // Returns the path of the compressed copy, or null, in which case nothing is
                    // reported.
                    url = KitCommonUtils.compressImageDefault(url);

                    MXLog.log("web_error", "[MXCommon] [onActivityResult] prepare small file path {} ", url);

                    if (url == null)
                        return;

                    Bitmap bitmap = BitmapFactory.decodeFile(url);

                    int rotateAngle = ImageUtil.readExifRotation(url);

                    // Bakes the EXIF rotation into the compressed copy before it is handed to
                    // JavaScript.
                    bitmap = ImageUtil.rotateBitmap(bitmap, rotateAngle);

                    ImageUtil.saveBitmapAsJpeg(bitmap, url);

                    String[] param = new String[1];
                    param[0] = url;

                    // Reported through onImageSelect, giving localIds and localUrls.
                    onImageSelectListener.onImageSelect(param);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case 16:
                try {

                    if (targetFile == null)
                        return;

                    // Same compress-and-rotate steps as the plain path of code 7, but the result
                    // goes through onFileSelect with a name.
                    String url = KitCommonUtils.compressImageDefault(targetFile.getAbsolutePath());

                    if (url == null)
                        return;

                    Bitmap bitmap = BitmapFactory.decodeFile(url);

                    int rotateAngle = ImageUtil.readExifRotation(url);

                    bitmap = ImageUtil.rotateBitmap(bitmap, rotateAngle);

                    ImageUtil.saveBitmapAsJpeg(bitmap, url);

                    // The name is the last segment of the compressed file's path.
                    onImageSelectListener.onFileSelect(new String[]{url}, new String[]{getFileNameByPath(url)}, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;
            case 17:
                try {
                    //Selector image
                    if (intent == null)
                        return;

                    String[] allpath = intent.getStringArrayExtra("all_path");
                    // Names are taken from the paths, since the gallery returns paths only.
                    String[] names = new String[allpath.length];
                    for (int i = 0; i < allpath.length; i++) {
                        names[i] = getFileNameByPath(allpath[i]);
                    }
                    onImageSelectListener.onFileSelect(allpath, names, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();

                }

                break;

            default:
                break;
        }
    }

    // compress

    private void lubanCompressFile(final String filePath) {

        File file = new File(filePath);

        // A missing photo file ends the flow without a callback.
        if (!file.exists()) {
            return;
        }

        // With no maxSize option the photo is encrypted and reported as it is.
        if (maxSize == 0) {
            doEncryptedResult(filePath);
            return;
        }

        // The KB limit is maxSize / 1024 with integer division, so maxSize 2097152 gives 2048 KB
        // and maxSize below 1024 gives 0.
        ImageCompressor.with(cordova.getActivity(), file)
                // set maximum size of output file in kilobytes;
                .setMaxSizeKb(maxSize / 1024)
                // set maximum image width of output file;
                .setMaxWidth(1920)
                // set maximum image height of output file
                .setMaxHeight(1080)
                // set the compress format of output file
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                // set counts in parallel
                .setThreadCount(4)

                // start the compression
                .launch(new CompressListener() {
                    @Override
                    public void onStart() {
                        // compression started
                    }

                    @Override
                    public void onSuccess(File file) {
                        // compression completes successfully

                        doEncryptedResult(file.getAbsolutePath());

                    }

                    // A failed compression stops here without calling doEncryptedResult or onFail.
                    @Override
                    public void onError(Throwable error) {
                        // compression error occurs

                    }
                });

    }

    /**
     * Encryption must run before deleteOriginalFile, since it reads the file that is deleted next;
     * only the encrypted copy is reported.
     */
    private void doEncryptedResult(String filePath) {
        encryptCameraPhoto(filePath);

        deleteOriginalFile(filePath);

        // The single element holds the output path set by encryptCameraPhoto.
        String[] param = new String[1];
        for (int i = 0; i < param.length; i++) {
            param[i] = encryptImageOutPath;
        }

        String[] paramName = new String[1];
        for (int i = 0; i < paramName.length; i++) {
            paramName[i] = getFileNameByPath(param[i]);
        }

        try {
            // type 0 leaves the content type empty in localResMap.
            onImageSelectListener.onFileSelect(param, paramName, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * encryptCameraPhoto
     *
     * @param filePath
     */
    private void encryptCameraPhoto(String filePath) {

        // File names come from the current millisecond, so two photos encrypted in the same
        // millisecond map to the same file.
        String name = System.currentTimeMillis() + ".jpg";

        // Encrypted photos go to the CameraCache folder under the kit's cache root, which is
        // created if absent.
        File decryptDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot()
                + File.separator + "CameraCache");

        if (!decryptDir.exists()) {
            decryptDir.mkdirs();
        }

        MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] decryptFile path {} ", decryptDir.getAbsolutePath());

        // Stored in the field because doEncryptedResult reads it right after this call returns.
        encryptImageOutPath = decryptDir.getAbsolutePath() + File.separator + name;

        MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] encryptImageOutPath path {} ", encryptImageOutPath);

        FileUtil.encryptFile(filePath, encryptImageOutPath);
    }

    //    delete temp file  delete compress file
    private void deleteOriginalFile(String filePath) {

        // Removes the camera's full-size capture first.
        if (targetFile != null && targetFile.exists()) {
            MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete temp file");
            targetFile.delete();
        }

        // Then removes the file that was encrypted; when compression was skipped this is the same
        // file as targetFile and is already gone.
        File file = new File(filePath);

        if (file.exists()) {
            MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete compress file");
            file.delete();
        }

    }

    /**
     * add watermarks
     *
     * @param bitmap
     * @param rotateAngle
     * @param path
     */
    private void makeRummberStamps(Bitmap bitmap, int rotateAngle, String path) {

        // Rotation comes first so watermarks are laid out on the upright image.
        bitmap = ImageUtil.rotateBitmap(bitmap, rotateAngle);

        // Without watermark definitions the rotated image is saved as it is.
        if (rubberStampArray != null && rubberStampArray.length() > 0) {

            // mediaMap is passed so the renderer can resolve local ids, and a fresh temp file path
            // is supplied for the renderer's own use.
            Bitmap result = new RubberStampRenderer().addWatermarksWithResources(cordova.getActivity(),
                    rubberStampArray, bitmap, mediaMap, encryptedTempFile());

            // Overwrites the captured photo, which lubanCompressFile then reads.
            ImageUtil.saveBitmapAsJpeg(result, path);

        } else {
            ImageUtil.saveBitmapAsJpeg(bitmap, path);

        }
    }

    /**
     * encryptTempFile
     *
     * @return File
     */
    private File encryptedTempFile() {
        // Only builds a timestamped path in the encryptedTempDir folder, creating the folder when
        // needed; the file itself is not created here.
        File decryptDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot()
                + File.separator + "encryptedTempDir");

        if (!decryptDir.exists()) {
            decryptDir.mkdirs();
        }

        String localName = System.currentTimeMillis() + "decrypt_TEMP.jpg";
        File decryptFile = new File(decryptDir.getAbsolutePath() + File.separator + localName);

        return decryptFile;
    }

    public void ready(String format) {
        // For format "jpg" the name is the current millisecond followed by "TEMP.jpg".
        String name = System.currentTimeMillis() + "TEMP." + format;

        // Without mounted external storage targetFile is left untouched.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ", MXKit.getInstance().getKitConfiguration().getImageEnginePath());

        File dir = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath());

        if (!dir.exists())
            dir.mkdirs();

        targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath() + File.separator + name);

        try {
            // A failed create is logged only; the camera still receives a URI for this path.
            targetFile.createNewFile();
        } catch (IOException e) {
            MXLog.log("web_error", "[MXCommon] [ready] create temp file error {} ", e);
        }

        MXLog.log("web_error", "[MXCommon] [ready] create temp file path {} ", targetFile.getAbsolutePath());
    }


    /**
     * Receives picker results from onActivityResult and the camera flow; the async callback is set
     * before any select method runs so results have somewhere to go.
     */
    public interface OnImageSelectListener {
        void onImageSelect(String[] urls) throws JSONException;

        /**
         * type 0 marks images, whose stored content type is left empty; other values take the MIME
         * type from the names.
         */
        void onFileSelect(String[] urls, String[] names, int type) throws JSONException;

        void onCloudDriveSelect(String[] urls, String[] names, String downloadUrl, long dataSize) throws JSONException;

        void onFail();

        void setAsyncCallbackContext(CallbackContext callbackContext);

    }

    private void upload(final List<AttachmentItem> attachments, final boolean mixSourceType, final CallbackContext callbackContext) {
        // Progress, failure and completion all go to the same callback; progress results keep it
        // open.
        VoteService service = new VoteService();
        service.uploadFiles(cordova.getActivity(), attachments, new FileUploader.BatchUploadListener() {

            @Override
            public void onProgress(AttachmentItem item, int progress, String serverId) {

                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "progress");

                    JSONObject data = new JSONObject();
                    data.put("total", item.getUploadFile().getFile().length());
                    // Bytes uploaded are estimated from the percentage: 2000 bytes at 37 gives
                    // 2000 * 37 / 100 = 740.
                    data.put("uploaded", item.getUploadFile().getFile().length() * progress / 100);
                    // The progress id is the encoded path without the scheme prefix, while
                    // completion results add the prefix.
                    data.put("localId", UrlDecoder.encode(item.getUploadFile().getFile().getAbsolutePath()));

                    result.put("data", data);

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);

                    callbackContext.sendPluginResult(pluginResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFail(AttachmentItem item, final MXError error) {

                // The error goes to JavaScript and is also shown as a toast on the UI thread.
                callbackContext.error(error.getMessage());

                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        KitCommonUtils.showToast(cordova.getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onComplete(ArrayList<String> serverIds, List<AttachmentItem> attaches) {

                // In mixed mode uploaded items join those that needed no upload, and one combined
                // array is reported.
                if (mixSourceType) {
                    finalAttachments.addAll(attaches);
                    uploadMixSourceTypeComplete(finalAttachments, callbackContext);
                    return;
                }

                try {
                    // Each uploaded item is reported in its own success call.
                    for (AttachmentItem item : attaches) {
                        JSONObject result = new JSONObject();
                        UploadFile uploadFile = item.getUploadFile();
                        File file = uploadFile.getFile();

                        String localId = UrlDecoder.encode(file.getAbsolutePath());
                        String path = uploadFile.getResUrl();

                        // Strips the "uploaded_file:" prefix, so "uploaded_file:123" becomes
                        // "123".
                        String serverId = item.getServerId().replace("uploaded_file:", "");

                        result.put("serverId", serverId);
                        result.put("localId", localResSchemPub + "://" + localId);
                        result.put("url", localResSchemPub + "://" + localId);

                        if (item.getUploadFile() != null) {
                            result.put("name", item.getUploadFile().getFileName());
                            result.put("size", item.getSize());

                            FilePO filePO = item.getFilePO();

                            if (filePO != null) {
                                String contentType = filePO.getContent_type();
                                // The content type falls back from the server value to the item's
                                // hint, then the file name's MIME type, and finally "image/jpeg".
                                if (TextUtils.isEmpty(contentType)) {
                                    contentType = item.getContentTypeHint();
                                }
                                if (TextUtils.isEmpty(contentType)) {
                                    contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
                                }
                                if (TextUtils.isEmpty(contentType)) {
                                    contentType = "image/jpeg";
                                }
                                result.put("contentType", contentType);
                                result.put("fingerprint", filePO.getFingerprint());
                                result.put("file_pointer", filePO.getFile_pointer());
                            }
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", "success");
                        jsonObject.put("data", result);

                        callbackContext.success(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Items that need no upload go straight into finalAttachments; the others are uploaded in
     * mixed mode and joined on completion.
     */
    private void uploadMixAttachment(List<AttachmentItem> attachments, long totalSize, CallbackContext callbackContext) {
        List<AttachmentItem> needUpload = new ArrayList<AttachmentItem>();

        for (int i = 0; i < attachments.size(); i++) {
            AttachmentItem attachmentItem = attachments.get(i);

            if (attachmentItem.needsUpload()) {
                needUpload.add(attachmentItem);
            } else {
                finalAttachments.add(attachmentItem);
            }
        }

        if (needUpload.size() > 0) {
            uploadRes(needUpload, totalSize, true, callbackContext);
        } else {
            // With nothing to upload, the result is reported right away.
            uploadMixSourceTypeComplete(finalAttachments, callbackContext);
        }
    }

    private void uploadMixSourceTypeComplete(List<AttachmentItem> attachments, CallbackContext callbackContext) {

        JSONArray result = new JSONArray();

        try {
            for (AttachmentItem item : attachments) {
                JSONObject jsonObject = new JSONObject();

                UploadFile uploadFile = item.getUploadFile();
                File file = uploadFile.getFile();

                String localId = UrlDecoder.encode(file.getAbsolutePath());

                if (null != item.getServerId()) {
                    String serverId = item.getServerId().replace("uploaded_file:", "");
                    jsonObject.put("serverId", serverId);
                }

                jsonObject.put("localId", MXFile.localResSchemPub + "://" + localId);
                jsonObject.put("url", MXFile.localResSchemPub + "://" + localId);

                if (item.getUploadFile() != null) {
                    jsonObject.put("name", item.getUploadFile().getFileName());
                    // A size of 0 falls back to the item's fallback size.
                    if (0 != item.getSize()) {
                        jsonObject.put("size", item.getSize());
                    } else {
                        jsonObject.put("size", item.getFallbackSize());
                    }

                    FilePO filePO = item.getFilePO();

                    if (filePO != null) {
                        String contentType = filePO.getContent_type();
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = item.getContentTypeHint();
                        }
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
                        }
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = "image/jpeg";
                        }
                        jsonObject.put("contentType", contentType);
                        jsonObject.put("fingerprint", filePO.getFingerprint());
                        jsonObject.put("file_pointer", filePO.getFile_pointer());
                    }
                }

                // Items with a download URL get their content type from the hint or the file name,
                // overriding the value set above and with no "image/jpeg" default.
                if (!TextUtils.isEmpty(item.getDownloadUrl())) {
                    jsonObject.put("downloadUrl", item.getDownloadUrl());

                    String contentType = item.getContentTypeHint();
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
                    }
                    jsonObject.put("contentType", contentType);
                }

                if (null != item.getFileId()) {
                    jsonObject.put("file_id", item.getFileId());
                }

                result.put(jsonObject);

            }

            callbackContext.success(result.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally lets the next mixed upload start empty even when building the
            // JSON failed.
            finalAttachments.clear();
        }

    }



    /**
     * upload file
     *
     * @param attachments
     * @param totalSize
     */
    private void uploadRes(final List<AttachmentItem> attachments, long totalSize, final boolean mixSourceType, final CallbackContext callbackContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi state decides whether a large upload needs confirmation.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean connected = KitCommonUtils.isNetworkAvailable(cordova.getActivity());
        if (connected) {
            boolean isWifiConn = false;
            if (wifiInfo != null) {
                isWifiConn = wifiInfo.isAvailable() && (wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
            }

            // The limit comes from a string resource; an empty value keeps it at 0.
            String sizeLimit = ResourceUtils.getStringByName(cordova.getActivity(), "mx_down_file_size_limit");
            int limit = 0;

            if (!TextUtils.isEmpty(sizeLimit)) {
                limit = Integer.parseInt(sizeLimit);
            }

            // Only off Wi-Fi and above the limit does the user confirm first; with limit 100,
            // totalSize 150 on mobile data asks first, the same on Wi-Fi uploads directly, and a
            // declined dialog starts no upload.
            if ((!isWifiConn && totalSize > limit)) {
                Resources res = cordova.getActivity().getResources();
                KitCommonUtils.showConfirmDialog(cordova.getActivity(),
                        res.getString(R.string.mx_system_tip),
                        res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upload(attachments, mixSourceType, callbackContext);
                            }

                        },
                        null,
                        true);

            } else {
                upload(attachments, mixSourceType, callbackContext);
            }

        } else {
            // Without a network the user sees a toast and the callback receives the same text as
            // an error.
            KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            callbackContext.error(cordova.getActivity().getString(R.string.mx_error_no_network));
        }


    }

}
