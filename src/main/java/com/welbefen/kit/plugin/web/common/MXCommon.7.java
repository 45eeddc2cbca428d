package com.welbefen.kit.plugin.web.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

/**
 * Cordova plugin that starts camera, gallery, file and cloud drive pickers and sets URL request
 * policy. Each picker result returns to this plugin under a fixed request code.
 */
public class MXCommon extends CordovaPlugin {
    /**
     * Shared camera output target. Every capture reads it when building the intent, so only one
     * capture should be in flight at a time.
     */
    File targetFile = null;

    /**
     * Shows a chooser for the picture or file sources given in {@code type}, or opens the camera directly.
     */
    public void selectPhoto(final String[] type,final int count, final Boolean useCompressFlag) {
        // One PermissionRequest, bound to the current activity, is shared by every listener built
        // below.
        final PermissionRequest permissionRequest = new PermissionRequest(this.cordova.getActivity());
        // The menu depends only on how many entries type holds: two gives camera and library,
        // three adds file, four adds cloud drive. Entry values are only read, through
        // useFrontCamera, for the camera. Any other length falls through to matching type[0], so
        // an empty array throws at type[0], and an unknown single value shows nothing.
        if (type.length == 2) {
            // useCompressFlag is unboxed only when type has two entries, so a null flag throws
            // there and is ignored for every other length.
            if (!useCompressFlag) {
                MXDialog.Builder choosePhtoDialog = new MXDialog.Builder(this.cordova.getActivity());
                choosePhtoDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            // The init timestamp is refreshed before the camera is
                                            // launched on every camera path.
                                            MXKit.getInstance().refreshInitTimestamp();
                                            ready("jpg");
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (useFrontCamera(type)) {
                                                // 1 is the front-facing value of CAMERA_FACING, as
                                                // in Camera.CameraInfo.CAMERA_FACING_FRONT.
                                                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                            }
                                            // ready("jpg") has already run on this path before
                                            // targetFile is read for the camera output; keep that
                                            // order.
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                                            cordova.startActivityForResult(MXCommon.this, intent, 7);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            // Only the rationale case gets a dialog; onDenied
                                            // above does nothing, so the caller receives no
                                            // callback.
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });

                                } else if (which == 1) {
                                    // The library needs storage permission rather than camera
                                    // permission. The gallery opens only from onGranted.
                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                            // count is passed to the gallery under its max-size
                                            // key, together with the flags that enable that limit
                                            // and hide the original-image button.
                                            intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                            intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                            intent.putExtra("no_origin_image_btn", true);
                                            // Library results in the uncompressed two-entry menu
                                            // come back under 3, the same code used by the
                                            // single-entry album menu.
                                            cordova.startActivityForResult(MXCommon.this, intent, 3);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });
                                }
                            }
                        })
                        .show();
            } else {
                MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
                chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The compressed branch returns camera results under 16
                                        // and library results under 17. The uncompressed branch
                                        // above uses 7 and 3, so the result handler can tell the
                                        // two modes apart by code alone.
                                        if (which == 0) {
                                            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                                @Override
                                                public void onGranted() {
                                                    MXKit.getInstance().refreshInitTimestamp();
                                                    ready("jpg");
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    if (useFrontCamera(type)) {
                                                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                    }
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                                                    cordova.startActivityForResult(MXCommon.this, intent, 16);
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedPermissions) {

                                                }

                                                @Override
                                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                                }
                                            });


                                        } else if (which == 1) {

                                            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                                @Override
                                                public void onGranted() {
                                                    Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                    intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                    intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                    intent.putExtra("no_origin_image_btn", true);
                                                    cordova.startActivityForResult(MXCommon.this, intent, 17);
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedPermissions) {

                                                }

                                                @Override
                                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                                }
                                            });
                                        } else {
                                            // File picker results come back under request code 15
                                            // in every menu and in openFile.
                                            FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                    count, 15);
                                        }
                                    }
                                }

                        )
                        .show();
            }


        } else if (type.length == 3) {
            // The three-entry menu uses the same codes as the compressed two-entry menu: 16 for
            // camera, 17 for library, 15 for files.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                MXKit.getInstance().refreshInitTimestamp();
                                                ready("jpg");
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                if (useFrontCamera(type)) {
                                                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                }
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                                                cordova.startActivityForResult(MXCommon.this, intent, 16);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });

                                    } else if (which == 1) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                intent.putExtra("no_origin_image_btn", true);
                                                cordova.startActivityForResult(MXCommon.this, intent, 17);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });
                                    } else {
                                        FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                count, 15);
                                    }
                                }
                            }
                    )
                    .show();
        } else if (type.length == 4) {
            // The four-entry menu adds the cloud drive as index 3 and keeps codes 16, 17 and 15
            // for the other options.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library),
                                    this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file),
                                    this.cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                MXKit.getInstance().refreshInitTimestamp();
                                                ready("jpg");
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                if (useFrontCamera(type)) {
                                                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                }
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                                                cordova.startActivityForResult(MXCommon.this, intent, 16);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });

                                    } else if (which == 1) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                intent.putExtra("no_origin_image_btn", true);
                                                cordova.startActivityForResult(MXCommon.this, intent, 17);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });
                                    } else if (which == 2) {
                                        // Index 2 is the file option. Every other index, which in
                                        // this four-item menu is only 3, goes to the cloud drive.
                                        FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                count, 15);
                                    } else {
                                        // Without a cloud drive only a toast is shown. The return
                                        // leaves just this click handler, and no result is
                                        // delivered for code 20.
                                        if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                            KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                                    MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                                    Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // Cloud drive results come back under request code 20,
                                        // shared with the single-entry cloudDrive menu.
                                        PanMainActivity.launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(),
                                                MXCommon.this.cordova, 20);
                                    }
                                }
                            }
                    )
                    .show();
        } else if ("album".equalsIgnoreCase(type[0])) {
            // The album menu shows a single library item, so any click leads to the storage
            // permission request.
            MXDialog.Builder choosePhtoDialog = new MXDialog.Builder(this.cordova.getActivity());
            choosePhtoDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                            intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                            intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                            intent.putExtra("no_origin_image_btn", true);
                                            cordova.startActivityForResult(MXCommon.this, intent, 3);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });
                                }
                            }
                    )
                    .show();
        } else if ("camera".equalsIgnoreCase(type[0]) || "front_camera".equalsIgnoreCase(type[0])) {
            // The value is copied into a final local so the permission listener below can read it.
            final String cameraType = type[0];
            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                @Override
                public void onGranted() {
                    MXKit.getInstance().refreshInitTimestamp();
                    ready("jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // In the single-entry case, the front camera is picked by comparing type[0]
                    // directly rather than through useFrontCamera.
                    if ("front_camera".equalsIgnoreCase(cameraType)) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                    // Single-entry camera requests return under 7, the same code as the
                    // uncompressed two-entry camera path.
                    cordova.startActivityForResult(MXCommon.this, intent, 7);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {

                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }
            });
        } else if ("file".equalsIgnoreCase(type[0])) {
            // The file menu shows a single item, and any click opens the picker with no permission
            // request first.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // count is passed through to the file picker unchanged, and
                                    // results return under 15.
                                    FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                            count, 15);
                                }
                            }
                    )
                    .show();
        } else if ("cloudDrive".equalsIgnoreCase(type[0])) {
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This uses the same cloud drive check and toast as the
                                    // four-entry menu, so both entry points behave alike when the
                                    // drive is absent.
                                    if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                        KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                                MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                                Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    PanMainActivity.launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(),
                                            MXCommon.this.cordova, 20);
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Allows requests to mxlocalresources URLs; other URLs are left to the default policy.
     *
     * @param url
     * @return
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null leaves the decision to other plugins and the default policy; it is not a
            // refusal. Empty and null URLs are treated the same way.
            return null;
        }
        if (url.toLowerCase().startsWith("mxlocalresources")) {
            return true;
        }
        return null;
    }

    /**
     * External URLs are never opened.
     */
    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        // Returning false rather than null makes this a decision instead of an abstention.
        return false;
    }

    /**
     * Plain holder for picking options. chooseFileFlag starts false; the numbers start at 0 and
     * quality at null until set. As an inner class it keeps a reference to the enclosing plugin.
     */
    class FileAttributeBean {
        private String quality;
        private int maxFileSize;
        private int count;
        private int fileType;
        private boolean chooseFileFlag = false;
        private int limitedTime;

        public int getLimitedTime() {
            return limitedTime;
        }

        public void setLimitedTime(int limitedTime) {
            this.limitedTime = limitedTime;
        }

        public boolean isChooseFileFlag() {
            return chooseFileFlag;
        }

        public void setChooseFileFlag(boolean chooseFileFlag) {
            this.chooseFileFlag = chooseFileFlag;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public int getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }
    }

    /**
     * 直接调用照相机，返回指定requestCode的onActivityResult方法
     * @param isFront 是否是前置摄像头
     * @param requestCode requestCode
     */
    public void takePhotoWithRequestCode(boolean isFront, int requestCode){
        Intent intent = null;
        if (isFront) {
            // A front-camera request sets three different facing extras. Camera apps differ in
            // which key they read, and none of them is guaranteed to be honored.
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // targetFile must already be set by the caller. Unlike the selectPhoto camera paths, this
        // method does not call ready before reading it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
        cordova.startActivityForResult(this, intent, requestCode);

    }

    /**
     * Downloads a file, asking for confirmation first when not on WIFI and the file is larger than the configured limit.
     *
     * @param downloadUrl
     * @param fileSize
     * @param callbackContext
     */
    private void downloadFile(final String downloadUrl, final long fileSize, final CallbackContext callbackContext) {
        MXLog.e("FileViewTool", "[downloadFile]");
        ConnectivityManager connMgr = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The WIFI info is fetched up front but only read once a network is known to be available.
        NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetConn = KitCommonUtils.isNetworkAvailable(this.cordova.getActivity());
        boolean isWifiConnected = false; // 返回WIFI是否被成功连接
        long fileLimatSize = 0;
        if (isNetConn) {
            // WIFI counts as connected only when it is available and in the CONNECTED state. The
            // check runs only after the general network test passes.
            isWifiConnected = (wifiNetInfo.isAvailable() && wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
            // The size limit is read by name from string resources. If it is missing or empty the
            // limit stays 0, so any positive fileSize off WIFI asks for confirmation. A value that
            // is not an integer makes parseInt throw NumberFormatException.
            String fileLimatStringSize = ResourceUtils.getStringByName(this.cordova.getActivity(), "mx_down_file_size_limit");
            if (!TextUtils.isEmpty(fileLimatStringSize)) {
                // The value is parsed as an int and widened to long, so the limit can be no larger
                // than Integer.MAX_VALUE.
                fileLimatSize = Integer.parseInt(fileLimatStringSize);
            }

            // The comparison is strictly greater and uses the same unit as fileSize. With a limit
            // of 100 on mobile data, a fileSize of 150 asks first and a fileSize of 100 downloads
            // at once. On WIFI the size is never checked.
            if (!isWifiConnected && fileSize > fileLimatSize) {
                Resources resources = this.cordova.getActivity().getResources();
                KitCommonUtils.showConfirmDialog(this.cordova.getActivity(), resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(downloadUrl, null, callbackContext);
                    }
                }, null, true);
                // The download then starts only from the confirm dialog's click listener. No
                // listener is given for the other choice, so declining reports nothing to
                // callbackContext.
                return;
            }
            downloadFile(downloadUrl, null, callbackContext);
        } else {
            // With no network the caller gets an error callback and the user also sees a toast.
            // Both happen, not one or the other.
            callbackContext.mxError(KitCommonUtils.getNoNetworkMessage(this.cordova.getActivity()));
            KitCommonUtils.showToastResId(this.cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the file picker.
     *
     * @param count
     */
    private void openFile(int count) {
        FilePickerActivity.startFromPlugin(this, this.cordova.getActivity(), this.cordova,
                count, 15);
    }
}
