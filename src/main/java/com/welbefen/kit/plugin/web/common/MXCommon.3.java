package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampRenderer;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageCompressor;
import unnamed.CompressListener;
import unnamed.AudioRecordHelper;

/**
 * Cordova plugin that picks, captures, records and previews media for web pages. The activity
 * request codes used here are 3, 7, 15, 16, 17, 20, 202, 203 and 624, and each result returns to
 * this plugin under its code.
 */
public class MXCommon extends CordovaPlugin {

    /**
     * Passed to the watermark renderer together with the stamp configuration.
     */
    HashMap<String, String> mediaMap = new HashMap<String, String>();
    private AudioRecordHelper mRecordHelper = new AudioRecordHelper();
    private String audioParentPath = ConversationImageUtil.getAudioCacheDir() + File.separator;
    /**
     * Null until a recording has started. It is set from the helper right after each start.
     */
    private String currentRecordPath = null;
    /**
     * Holds the callback from playVideoWithCallback until result 624 arrives. A second call
     * replaces it.
     */
    private CallbackContext mCallbackHolder;
    /**
     * 0 disables compression, and the picked file is reported as is.
     */
    private int maxSize;
    /**
     * Null or empty means images are saved without watermarks.
     */
    private JSONArray rubberStampArray = null;

    // 压缩图片后再返回结果；maxSize 为 0 时不压缩
    private void lubanCompressFile(String filePath) {
        File mediaTemp = new File(filePath);

        // A missing file produces no result at all.
        if (!mediaTemp.exists()) return;


        // With no size limit the original path goes straight to doEncryptedResult.
        if (maxSize == 0){
            doEncryptedResult(filePath);
            return;
        }
        // maxSize is divided by 1024 before being passed, so 2097152 becomes 2048. Any value from
        // 1 to 1023 becomes 0. Output is JPEG and is bounded to 1080 wide by 1920 high.
        ImageCompressor.compress(cordova.getActivity(),mediaTemp).setMaxSize(this.maxSize / 1024).setMaxHeight(1920).setMaxWidth(1080).setCompressFormat(
            Bitmap.CompressFormat.JPEG).setCompressLevel(4).launch(new CompressListener() {
                @Override public void onStart() {

                }

                @Override public void onSuccess(File file) {
                    doEncryptedResult(file.getAbsolutePath());
                }

                @Override public void onError(Throwable e) {

                }
            });
    }


    /**
     * 旋转图片，有水印配置时加上水印，保存到 filePath
     */
    private void makeRummberStamps(Bitmap bitmap, int degree, String filePath){
        // The watermarks are drawn on the rotated bitmap, so they line up with the upright image.
        // The file is always saved as JPEG.
        Bitmap bitmapRotate = ImageUtil.rotateBitmap(bitmap, degree);
        if (this.rubberStampArray != null && this.rubberStampArray.length() > 0){
            RubberStampRenderer renderer = new RubberStampRenderer();
            final Bitmap bitmapWithWS = renderer.addWatermarksWithResources(this.cordova.getActivity(), this.rubberStampArray, bitmapRotate, this.mediaMap, this.encryptedTempFile());
            ImageUtil.saveBitmapAsJpeg(bitmapWithWS, filePath);
        }else {
            ImageUtil.saveBitmapAsJpeg(bitmapRotate, filePath);
        }
    }

    /**
     * 从相册中选择照片
     */
    private void openAlbum(final int count, final int requestCode) {
        // Gallery access waits for storage permission. A denial leaves the page with no result.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                // count caps how many images the gallery lets the user pick.
                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                intent.putExtra("no_origin_image_btn", true);
                MXCommon.this.cordova.startActivityForResult(MXCommon.this, intent, requestCode);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });
    }


    /**
     * The branches are separate ifs, but the type strings are distinct, so at most one runs.
     * Album, file and record_video read fileAttributeBean, so it must be non-null for those types.
     */
    private void openByChooseType(String[] types, String chooseType, FileAttributeBean fileAttributeBean) {
        if (TextUtils.isEmpty(chooseType)) {
            return;
        }

        // "front_camera" shares this path. useFrontCamera decides the lens from types.
        if ("camera".equalsIgnoreCase(chooseType) || "front_camera".equalsIgnoreCase(chooseType)) { // 拍照
            //直接拍照功能，调用手机相机进行拍照
            openCamera(types, 16);
        }

        if ("record_video".equalsIgnoreCase(chooseType)) {
            startRecordVideo(fileAttributeBean);
        }


        if ("album".equalsIgnoreCase(chooseType)) { // 从相册选择
            openAlbum(fileAttributeBean.getCount(), 17);
        }

        if ("file".equalsIgnoreCase(chooseType)) { // 从文件选择
            openFile(fileAttributeBean.getCount());
        }

        if ("cloudDrive".equalsIgnoreCase(chooseType)) {
            openCloudDrive();
        }

        if ("album_video".equalsIgnoreCase(chooseType)) { // 从相册选择视频
            Intent i = new Intent(cordova.getActivity(), VideoActivity.class);
            cordova.startActivityForResult(this, i, 202);
        }
    }

    /**
     * ready("jpg") runs before the capture is launched, and only once the camera permission is
     * granted.
     */
    private void openCamera(final String[] types, final int requestCode) {
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                MXKit.getInstance().refreshInitTimestamp();
                MXCommon.this.ready("jpg");
                MXCommon.this.takePhotoWithRequestCode(MXCommon.this.useFrontCamera(types), requestCode);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });
    }

    private void openCloudDrive() {
        // Without a cloud drive app only a toast is shown, and no result is returned.
        if (!KitCommonUtils.hasCloudDrive(cordova.getActivity())) {
            KitCommonUtils.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                Toast.LENGTH_SHORT);
            return;
        }
        PanMainActivity.launchFromCordova(this, cordova.getActivity(), cordova, 20);
    }

    private void openFile(final String downloadUrl, final File file) {
        try {
            String fileName = file.getAbsolutePath();
            String mimeType = FileUtil.getMimeType(fileName);
            String catalog = FileUtil.getCatalog(mimeType);
            MXLog.e("FileViewTool", "[openFile]fileName:" + fileName);
            MXLog.e("FileViewTool", "[openFile]mimeType:" + mimeType);
            MXLog.e("FileViewTool", "[openFile]catalog:" + catalog);

            // Audio opens only if the local file exists. It passes no mime type or download URL,
            // unlike the other catalogs.
            if ("audio".equals(catalog)) {
                if (file.exists()) {
                    FileOpener fileOpener = new FileOpener(cordova.getActivity());
                    fileOpener.open(file.getAbsolutePath(), "audio", null, -1, null, cordova.getActivity());
                }
                return;
            }

            FileOpener fileOpener = new FileOpener(cordova.getActivity());
            fileOpener.open(file.getAbsolutePath(), catalog, mimeType, 0, downloadUrl, cordova.getActivity());
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
    }

    /**
     * 查看从相册视频的视频
     */
    private void openVideo(JSONArray args) {
        String localPath = null;
        String filepath = null;
        try {
            filepath = args.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure leaves filepath null, which falls through to the early return.
        filepath = this.trimPublicLocalResUrl(filepath);
        //如果传过来的是SN 要转换成本地路径
        if (!TextUtils.isEmpty(filepath) && filepath.startsWith("mxlocalresources")) {
            localPath = getLocalUrlByLocalId(filepath);
        }
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("previewFilePath", localPath);
        intent.putExtra("INTENT_KEY_CANCELABLE", true);
        cordova.getActivity().startActivity(intent);
    }

    private void playVideoWithCallback(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null callback means there is nowhere to report, so the method just returns.
        if (args == null || callbackContext == null) {
            if (callbackContext != null) {
                callbackContext.error("playVideo error: args is null.");
            }
            return;
        }
        mCallbackHolder = callbackContext;
        String url = args.getJSONObject(0).optString("url");
        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("video_donwload_url", url);
        intent.putExtra("fileName", FileUtil.getFileName(url));
        // This registers the plugin for the result, because the activity's own
        // startActivityForResult is used rather than cordova.startActivityForResult. The result
        // comes back with code 624 and reaches mCallbackHolder.
        cordova.setActivityResultCallback(this);
        cordova.getActivity().startActivityForResult(intent, 624);

    }

    private void previewVideo(JSONArray args) {
        String localFileId=null;
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [previewVideo] preview video exception");
        }
        if (arg == null) {
            return;
        }

        try {
            localFileId = arg.getString("localFileId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The prefix is lower-cased first, so both spellings of the local resource id resolve.
        localFileId = this.trimPublicLocalResUrl(localFileId);
        String filepath =null;
        //如果传过来的是SN 要转换成本地路径
        if (!TextUtils.isEmpty(localFileId) && localFileId.startsWith("mxlocalresources")) {
            filepath = getLocalUrlByLocalId(localFileId);
        }

        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("previewFilePath", filepath);
        intent.putExtra("INTENT_KEY_CANCELABLE", true);
        cordova.getActivity().startActivity(intent);

    }

    /**
     * 文件已下载过时，提示打开或重新下载
     */
    private void showDownloadWarigDialog(final DownloadHelper downloadHelper, final FilePO dupFile, final File file) {
        MXDialog.Builder dialogBuilder = new MXDialog.Builder(this.cordova.getActivity());
        dialogBuilder.setTitle(this.cordova.getActivity().getBaseContext().getResources().getString(R.string.mx_system_tip));
        dialogBuilder.setMessage(this.cordova.getActivity().getString(R.string.mx_error_js_api_download_before_open_alert));
        dialogBuilder.setPositiveButton(R.string.mx_open, new DialogInterface.OnClickListener() {//open
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MXCommon.this.openFile(dupFile.getDownload_url(), file);
            }
        });
        // The stored record is deleted before the redownload starts.
        dialogBuilder.setNegativeButton(R.string.mx_redownload, new DialogInterface.OnClickListener() {//redownload
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileDbService fileDbService = FileDbService.getInstance(MXCommon.this.cordova.getActivity());
                fileDbService.deleteDownloadedFile(dupFile);
                downloadHelper.redownload();
            }
        });
        MXDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Cancel finishes the host activity, and
     * the other button opens the system settings screen.
     */
    private void showPermissionDialog(String msg) {
        Activity attachActivity = this.cordova.getActivity();
        AlertDialog dailog = new AlertDialog.Builder(attachActivity)
            .setTitle(attachActivity.getString(R.string.mx_run_permission_request))
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(attachActivity.getString(R.string.mx_run_permission_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.SETTINGS");
                    attachActivity.startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    attachActivity.finish();
                }
            }).create();

        dailog.show();
        // getButton returns null until the dialog is shown, so the colours are set after show().
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        dailog.getButton(-1).setTextColor(attachActivity.getResources().getColor(R.color.news_text_selected));
        dailog.getButton(-2).setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));
        ((TextView) dailog.findViewById(android.R.id.message)).setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));
    }

    private void showSelectFileOption(String[] types, int count, Boolean chooseFileFlag) {
        // A single type may be a plain string or a JSON object. Only record_video reads the extra
        // quality and length fields.
        if (types.length == 1) { // if only one type, just do it.
            String type;
            int length = 0;
            String quality = "";
            try {
                JSONObject object = new JSONObject(types[0]);
                type = object.getString("type");
                if (type.equalsIgnoreCase("record_video")) {
                    quality = object.optString("quality");
                    length = object.optInt("length");
                }
            } catch (JSONException e) {
                // A plain string such as "album" is taken as the type itself. JSON without a
                // "type" key also lands here, and the whole JSON text then matches no branch, so
                // nothing opens.
                type = types[0];
            }

            // The camera opens directly. The other single types still show a one-item chooser
            // first.
            if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
                openCamera(types, 7);
            } else if ("album".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MXCommon.this.openAlbum(count, 3);
                            }
                        }).show();
            } else if ("file".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, count,
                                        15);
                            }
                        }).show();
            } else if ("cloudDrive".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                    KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                        MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                        Toast.LENGTH_SHORT);
                                    return;
                                }
                                PanMainActivity
                                    .launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, 20);
                            }
                        }).show();
            } else if ("record_video".equalsIgnoreCase(type)) {
                // length and quality are assigned more than once, so they are not effectively
                // final. These final copies are what the click listener captures.
                final int finalLength = length;
                final String finalQuality = quality;
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_record)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileAttributeBean fileAttributeBean = new FileAttributeBean();
                                fileAttributeBean.setLimitedTime(finalLength);
                                fileAttributeBean.setQuality(finalQuality);
                                startRecordVideo(fileAttributeBean);
                            }
                        })
                    .show();
            }
        } else {
            // Several types go to a combined chooser carrying the count and chooseFileFlag.
            FileAttributeBean fileAttributeBean = new FileAttributeBean();
            fileAttributeBean.setCount(count);
            fileAttributeBean.setChooseFileFlag(chooseFileFlag);
            new MXDialog.Builder(cordova.getActivity())
                .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                .setItems(createShowChooseFileDialogItem(types), new ShowChooseFileOptionClickListener(types, fileAttributeBean))
                .show();
        }
    }

    //开始录音
    private void startRecord(final String format, final CallbackContext callbackContext) {

        // Both a rationale and a denial show the settings dialog.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                showPermissionDialog(PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                showPermissionDialog(PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onGranted() {
                // Success is reported to the page before the recorder starts. The recording path
                // is read only after start().
                callbackContext.success();
                mRecordHelper.start(format, audioParentPath);
                currentRecordPath = mRecordHelper.getRecordPath();

            }
        });


    }

    private void startRecordVideo(FileAttributeBean fileAttributeBean) {

        // Video capture needs both camera and microphone. The result returns under code 203.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                ConversationMessageCameraActivity.launchForResult(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, fileAttributeBean.getLimitedTime(), fileAttributeBean.getMaxFileSize(), fileAttributeBean.getQuality(), 203);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });

    }

    private void takeVideo(final JSONArray args) {
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [takeVideo] take video exception");
        }
        if (arg == null) {
            return;
        }

        // Missing limitedTime or maxFileSize fields stay 0.
        int limitedTime = 0;
        try {
            limitedTime = arg.getInt("limitedTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int maxFileSize = 0;
        try {
            maxFileSize = arg.getInt("maxFileSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray chooseTypes = null;
        try {
            chooseTypes = arg.getJSONArray("types");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final FileAttributeBean fileAttributeBean = new FileAttributeBean();
        // A video capture always yields exactly one file.
        fileAttributeBean.setCount(1);
        fileAttributeBean.setFileType(1);
        fileAttributeBean.setLimitedTime(limitedTime);
        fileAttributeBean.setMaxFileSize(maxFileSize);

        // With no chooser types, recording starts immediately without a dialog.
        if (chooseTypes == null || chooseTypes.length() < 1) {
            startRecordVideo(fileAttributeBean);
        } else {
            try {
                String[] types = new String[chooseTypes.length()];
                for (int i = 0; i < chooseTypes.length(); i++) {
                    types[i] = chooseTypes.getString(i);
                }
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(createShowChooseFileDialogItem(types), new ShowChooseFileOptionClickListener(types, fileAttributeBean))
                    .show();
            } catch (JSONException ignored) {
            }

        }
    }

    private void takeVoiceRecord(final JSONArray args) {
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [takeVideo] take video exception");
        }
        if (arg == null) {
            return;
        }
        int limitedTime = 0;
        try {
            limitedTime = arg.getInt("limitedTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int maxFileSize = 0;
        try {
            maxFileSize = arg.getInt("maxFileSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = "";
        try {
            type = arg.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the permission is already held, recording starts at once with the given type, time
        // limit and size limit.
        if (this.cordova.getActivity().checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            this.mRecordHelper.startWithLimit(type, this.audioParentPath, limitedTime, maxFileSize);
            this.currentRecordPath = this.mRecordHelper.getRecordPath();
        } else {
            new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
                @Override
                public void onShouldShowRationale(List<String> permissions) {
                    showPermissionDialog(PermissionRequest.deniedPermissionToMsg(permissions));
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    showPermissionDialog(PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }

                @Override
                public void onGranted() {

                }
            });

        }

    }

    private String trimPublicLocalResUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        if (url.startsWith("mxLocalResources")) {
            result = url.replace("mxLocalResources", "mxlocalresources");
        }
        return result;
    }
}
