/*
 * Manages skin themes, start-page animations and the eight theme group colors. Theme state lives
 * in preferences (the manager theme id, the store theme id and the group colors) and on disk as
 * "<themeId>.zip" in the configured skin folder. Server replies from RequestExecutor decide which
 * theme applies, DownloaderManager fills the skin folder, and SkinManager loads a package or
 * restores the default. initManagementThemeColor falls back to resetLocalTheme on any mismatch,
 * while initCheckUsedTheme, throttled by an interval, records the used theme and downloads its
 * package. Start animations are fetched at most once per interval, cached per account, stored one
 * file per animation directory and limited by a per-user "date:count" daily counter.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.SkinMessageBean;
import com.welbefen.kit.internal.common.bean.StartAnimationBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;
import com.welbefen.kit.ui.widget.skin.bean.RemoteTheme;
import com.welbefen.kit.ui.widget.skin.bean.RemoteThemeGroup;
import com.welbefen.kit.ui.widget.skin.bean.RemoteThemeInfo;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Lazily created singleton with no mutable instance fields besides the shared instance; every
 * piece of state it reads or writes lives in preferences, the key-value store, the object cache,
 * CacheEngine or the skin and animation folders, so calls from different places see the same data.
 */
public class ThemeSkinHelper {
    /**
     * Key for the millisecond timestamp of the last start animation reply that carried a
     * startPage; it is not suffixed by user, so one throttle window covers every account on the
     * device.
     */
    private static final String KEY_CHECK_LAST_START_ANIMATION_TIME = "key_check_last_start_animation_time";
    /**
     * Prefix of the object-cache key for the cached animation; getAccountId is appended, so each
     * account keeps its own entry and "no current user" shares the "_-1" entry.
     */
    private static final String KEY_USING_ANIMATION_ID = "key_using_animation_id";

    /**
     * Prefix of the key-value entry holding "date:count"; getUserId is appended, so counts are
     * kept per identity, with -1 used when there is none.
     */
    private static final String KEY_ANIMATION_DAILY_FREQUENCY = "key_animation_daily_frequency";


    /**
     * Set once by getInstance and then returned to every caller; the constructor is private, so
     * this is the only instance.
     */
    private static ThemeSkinHelper uniqueInstance;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms (one hour), used only as the fallback when the resource
     * "mx_start_animation_interval_time" is not defined.
     */
    private final int CHECK_START_ANIMATION_TIME_INTERVAL = 60 * 60 * 1000;

    /**
     * Name of the entry that setFlavorThemeGroups reads from the config file; its text must be
     * JSON with a "colorgroups" array for parseColorJson to yield colors.
     */
    private static final String COLOR_GROUPS_FILE_NAME = "mx_config.png";

    /**
     * Sentinel theme id meaning the built-in theme: no zip is expected for it, and every check
     * compares against it before looking for "<id>.zip".
     */
    public static final String DEFAULT_THEME_ID = "defaultThemes";
    /**
     * 上一次检查主题皮肤的时间
     */
    private String SKIN_THEMES_CACHE_TIME = "skin_themes_cache_time";
    /**
     * 默认检查时间间隔
     */
    public final int DEFAULT_CHECK_STORE_TIME_INTERVAL = 60 * 1000;

    public static final int PADDING_LEFT = 70;
    public static final int PADDING_TOP = 4;
    public static final int PADDING_RIGHT = 49;
    public static final int PADDING_BOTTOM = 4;


    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private ThemeSkinHelper() {

    }

    /**
     * Counts one more showing of the start animation today. Example with today formatted as D: a
     * stored "D:2" becomes "D:3", while a stored value for another date, an empty value or one
     * that does not split into two parts is replaced by "D:1". A non-numeric count makes
     * Integer.valueOf throw NumberFormatException out of this method.
     */
    public static void addAnimationDailyFrequency(Context context) {
        String currentDate = DateUtils.formatDate(System.currentTimeMillis());
        String frequencyValue = getAnimationDailyFrequency(context);
        if (!TextUtils.isEmpty(frequencyValue)) {
            String[] frequencyArray = frequencyValue.split(":");
            // Only an exact "date:count" pair is treated as an existing record; anything else
            // falls through to the reset at the end.
            if (frequencyArray != null && frequencyArray.length == 2) {
                String savedDate = frequencyArray[0];
                if (TextUtils.equals(currentDate, savedDate)) {
                    int frequency = Integer.valueOf(frequencyArray[1]);
                    frequency++;
                    // Returns at once so the reset write below does not overwrite the incremented
                    // count.
                    MXAPI.getInstance(context).saveKeyValue(context, KEY_ANIMATION_DAILY_FREQUENCY + "_" + getUserId(), currentDate + ":" + frequency);
                    return;
                }
            }
        }
        // Reached on the first showing of a day, after a date change or when the stored value is
        // unusable.
        MXAPI.getInstance(context).saveKeyValue(context, KEY_ANIMATION_DAILY_FREQUENCY + "_" + getUserId(), currentDate + ":1");

    }

    /**
     * Per-animation folder, so files of different animations never mix: animation id 12 gives
     * "<animationSrc>12/". The configured source path must end with a separator for the result to
     * be a subfolder.
     */
    private String animationLocalDirectory(StartAnimationBean startAnimationBean) {
        return MXKit.getInstance().getKitConfiguration().getAnimationSrc() + startAnimationBean.getAnimationId() + "/";
    }

    /**
     * Writes a null value under the current identity's key; it runs after a new animation download
     * so the new animation starts with a fresh daily count.
     */
    public static void clearAnimationDailyFrequecy(Context context) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_ANIMATION_DAILY_FREQUENCY + "_" + getUserId(), null);
    }

    /**
     * Downloads the theme package named by the server message into the skin folder as
     * "<themesId>.zip". The observer only logs, so no preference or cache entry changes when it
     * finishes; later code finds the package purely by the file existing.
     */
    private void downloadSkinThemes(final Context context, CacheEngine cacheEngine, SkinMessageBean messageUsedThemes) {
        String path = MXKit.getInstance().getKitConfiguration().getSkinFolder();
        File parentSkinFolder = new File(path);
        // The downloader is given this folder as its target, so it is created first when absent.
        if (!parentSkinFolder.exists()) {
            parentSkinFolder.mkdirs();
        }
        String downloadUrl = messageUsedThemes.getSourcePkgAndroid();
        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] path:{} and downloadUrl:{}", path, downloadUrl);
        DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
        FilePO down_file = new FilePO();
        down_file.setDownload_url(downloadUrl);

        down_file.setLocal_file_path(path);

        // This name must match the "<skinFolder><themeId>.zip" path that useTheme, isThemeExist,
        // isUseStoreTheme and isUseRemoteDefaultTheme build.
        down_file.setName(messageUsedThemes.getThemesId() + ".zip");
        down_file.setListener(new DownloadObserver() {
            @Override
            public void start() {

                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.start()");
            }


            @Override
            public void progress(long total, long process) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.progress total:{} and size:{}", total, process);
            }

            @Override
            public void error(String msg) {

                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.error()");
            }

            @Override
            public void completed() {

                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.completed()");
            }
        });
        downloaderManager.downloadWithForce(down_file, path, false);
    }

    /**
     * Replaces whatever is in the animation's folder with a fresh download of its content URL. The
     * folder is emptied first so only the new "data.<ext>" file remains, and the daily counter is
     * cleared when the download finishes.
     */
    private void downloadStartAnimation(final Context context, StartAnimationBean startAnimationBean) {
        String localDirectory = animationLocalDirectory(startAnimationBean);
        try {
            File direcFile = new File(localDirectory);
            // A missing folder is created and an existing one is emptied of its plain files; any
            // exception here is only logged and the download still goes ahead.
            if (!direcFile.exists()) {
                direcFile.mkdirs();
            } else if (direcFile.isDirectory()) {
                File[] files = direcFile.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] Exception:{}", e);
        }

        String source = startAnimationBean.getContent();
        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] source:{}", source);
        DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
        FilePO down_file = new FilePO();
        down_file.setDownload_url(source);

        down_file.setLocal_file_path(localDirectory);

        // The stored file name is "data" plus the URL's extension, the same name
        // animationLocalPath later looks for.
        down_file.setName(getAnimationName(startAnimationBean));
        down_file.setListener(new DownloadObserver() {
            @Override
            public void start() {

                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.start()");
            }


            @Override
            public void progress(long total, long process) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.progress total:{} and size:{}", total, process);
            }

            @Override
            public void error(String msg) {

                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.error()");
            }

            @Override
            public void completed() {
                // A fully downloaded new animation starts its daily quota over for the current
                // identity.
                clearAnimationDailyFrequecy(context);
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.completed()");
            }
        });

        downloaderManager.downloadWithForce(down_file, localDirectory, false);
    }

    /**
     * Account id used in the animation cache key, or -1 when no user is cached, which makes all
     * user-less lookups share one entry.
     */
    private static int getAccountId() {
        UserAccount mxCurrentUser = CacheManager.getInstance().getCurrentUser();
        if (mxCurrentUser == null)
            return -1;
        return mxCurrentUser.getAccount_id();
    }

    /**
     * Returns the raw "date:count" string for the current identity; parsing is left to
     * addAnimationDailyFrequency and mayShowAnimation.
     */
    public static String getAnimationDailyFrequency(Context context) {
        return MXAPI.getInstance(context).getValue(context, KEY_ANIMATION_DAILY_FREQUENCY + "_" + getUserId());
    }

    /**
     * Double-checked locking: the synchronized block is only entered while no instance exists, and
     * the second null check stops two threads that both got past the first one from each creating
     * an instance.
     */
    public static ThemeSkinHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (ThemeSkinHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ThemeSkinHelper();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Sends a GET to the used-themes interface with no params, files or form params. The anonymous
     * ResponseCallback relays success and failure to its mCallBack field only when that field is
     * non-null, and the caller's callback is handed over through setViewCallBack before the
     * request runs.
     */
    private void getUsedThemes(ServiceCallback callback) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.applyInterface(MXInterface.CHANGE_SKIN_GET_USED_THEMES);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object responseObject) {
                if (null != mCallBack) {
                    mCallBack.success(responseObject);
                }
            }

            @Override
            public void failure(MXError error) {
                if (null != mCallBack) {
                    mCallBack.failure(error);
                }
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * Id of the current identity, or -1 when there is no user or no identity; insertTheme and
     * queryThemeSkin treat a negative id as "do nothing".
     */
    private static int getUserId() {
        UserAccount mxCurrentUser = CacheManager.getInstance().getCurrentUser();
        if (mxCurrentUser == null || mxCurrentUser.getCurrentIdentity() == null) {
            return -1;
        }
        return mxCurrentUser.getCurrentIdentity().getId();
    }

    /**
     * Decides whether the management theme can stay active. The callback gets success(null) only
     * when the server's used theme is the default, or when it equals the locally recorded manager
     * theme, the cached record has the same package URL, the cached timestamp is not older and the
     * zip exists. Every other path, including request failure, goes through resetLocalTheme, which
     * reports failure(null).
     */
    private void initManagementTheme(final Context context, final RemoteTheme remoteTheme, final ServiceCallback callback) {
        getUsedThemes(new ServiceCallback(context) {
            @Override
            public void success(Object data) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] success obj:{}", data);
                if (data != null && data instanceof JSONObject) {
                    SkinMessageBean messageIsUsed = ((JSONObject) data).getObject("message", SkinMessageBean.class);
                    // A reply without a "message" object or with an unused theme drops back to the
                    // user's local colors.
                    if (messageIsUsed == null) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] SkinMessage is NULL!");
                        resetLocalTheme(mContext, callback);
                        return;
                    }
                    if (!messageIsUsed.isUsed()) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] message is unavailable!");
                        resetLocalTheme(mContext, callback);
                        return;
                    }
                    String themeId = messageIsUsed.getThemesId();
                    String managerThemeSkinId = MXSharePreferenceUtils.getManagerThemeSkin(context);
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] themeId is:{}, managerThemeSkinId is:{}", themeId, managerThemeSkinId);

                    // The default theme needs no package, so it is recorded and the remote group
                    // colors are applied directly.
                    if (TextUtils.equals(themeId, DEFAULT_THEME_ID)) {
                        MXSharePreferenceUtils.saveManagerThemeSkin(context, DEFAULT_THEME_ID);
                        saveManagementThemeColor(mContext, remoteTheme);
                        callback.success(null);
                        return;
                    } else {
                        // The server chose a different theme than the one recorded locally;
                        // initCheckUsedTheme is what records the new id and downloads its zip,
                        // after which this check can pass.
                        if (!TextUtils.equals(themeId, managerThemeSkinId)) {
                            resetLocalTheme(mContext, callback);
                            return;
                        } else {
                            SkinMessageBean cacheUsedThemes = CacheEngine.getInstance(context).getSkinTheme(themeId);
                            String currentPkgUrl = messageIsUsed.getSourcePkgAndroid();

                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] messageIsUsed:{},cacheUsedThemes:{}", messageIsUsed.isUsed(), cacheUsedThemes);
                            // No cached record or a changed package URL means the local zip may
                            // not match what the server expects.
                            if (cacheUsedThemes == null || !TextUtils.equals(currentPkgUrl, cacheUsedThemes.getSourcePkgAndroid())) {
                                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] local theme changed!");
                                resetLocalTheme(mContext, callback);
                                return;
                            } else if (TextUtils.equals(themeId, cacheUsedThemes.getThemesId())) {
                                String cacheUrl = cacheUsedThemes.getSourcePkgAndroid();
                                // The timestamps come from the package URLs and are parsed as
                                // longs; a non-numeric result makes Long.parseLong throw
                                // NumberFormatException. Example: current 1700 and cached 1600
                                // give cacheTime < currentTime, so the theme is reset.
                                String currentTimeStr = FileUtil.extractTimestamp(currentPkgUrl);
                                String cacheTimeStr = FileUtil.extractTimestamp(cacheUrl);
                                long currentTime = Long.parseLong(currentTimeStr);
                                long cacheTime = Long.parseLong(cacheTimeStr);
                                if (cacheTime < currentTime) {
                                    resetLocalTheme(mContext, callback);
                                    return;
                                } else {
                                    // Even with matching metadata the zip itself must still be
                                    // present, since useTheme can delete a package that fails to
                                    // load.
                                    String fileName = MXKit.getInstance().getKitConfiguration().getSkinFolder() + cacheUsedThemes.getThemesId() + ".zip";
                                    File file = new File(fileName);
                                    if (!file.exists()) {
                                        resetLocalTheme(mContext, callback);
                                        return;
                                    }
                                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] start theme!");
                                    saveManagementThemeColor(mContext, remoteTheme);
                                    callback.success(null);
                                    return;
                                }
                            } else {
                                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] local themeId not equal!");
                                resetLocalTheme(mContext, callback);
                                return;
                            }
                        }
                    }
                } else {
                    // A reply that is not a JSONObject is treated like an unusable theme.
                    resetLocalTheme(mContext, callback);
                }

            }

            @Override
            public void failure(MXError error) {
                if (error != null) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] errorMsg:{} and errorCode:{}", error.getMessage(), error.getErrorCode());
                } else {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] failed!");
                }

                // Network or server errors also reset, so a failed check never leaves a remote
                // skin applied.
                resetLocalTheme(mContext, callback);
            }
        });
    }

    /**
     * True only for a non-empty id whose "<skinFolder><id>.zip" exists; an empty id returns false
     * without touching the disk.
     */
    private boolean isThemeExist(String themeId) {
        if (TextUtils.isEmpty(themeId)) {
            return false;
        } else {
            String path = MXKit.getInstance().getKitConfiguration().getSkinFolder() + themeId + ".zip";
            File skin = new File(path);
            if (skin.exists()) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [isThemeExist] theme exists!");
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts the "color" strings in order. Example:
     * {"colorgroups":[{"color":"#FFFFFF"},{"color":"#000000"}]} gives ["#FFFFFF", "#000000"].
     * Empty input, a missing or empty array, or a JSONException all give an empty array, and an
     * element without "color" gives a null entry.
     */
    private String[] parseColorJson(String colorGroupsJson) {
        if (!TextUtils.isEmpty(colorGroupsJson)) {
            try {
                JSONArray colorGroups = JSON.parseObject(colorGroupsJson)
                        .getJSONArray("colorgroups");
                if (colorGroups != null && !colorGroups.isEmpty()) {
                    String[] colorArr = new String[colorGroups.size()];
                    for (int i = 0; i < colorGroups.size(); i++) {
                        JSONObject data = (JSONObject) colorGroups.get(i);
                        colorArr[i] = data.getString("color");
                    }

                    return colorArr;
                }

            } catch (JSONException e) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [parseColorJson] JSONException:{}", e);
            }
        }
        return new String[]{};
    }

    /**
     * Drops back to the user's own theme: the manager id becomes the default, SkinManager restores
     * its default skin, the stored title bar style and chosen color are re-applied through
     * saveLocalThemeColor, and failure(null) tells the caller that no remote theme was applied.
     */
    private void resetLocalTheme(Context context, ServiceCallback callback) {
        MXSharePreferenceUtils.saveManagerThemeSkin(context, DEFAULT_THEME_ID);
        SkinManager.getInstance().restoreDefaultTheme();
        saveLocalThemeColor(context, MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context), MXThemeSkinPreferenceUtil.getLocalThemeChooseColor(context));
        callback.failure(null);
    }

    /**
     * True only when the management skin switch is off, the stored title bar style is 0 and the id
     * is the default theme.
     */
    private boolean restoreTheme(Context context, String themeId) {
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(context)) {
            return false;
        } else if (!MXThemeSkinPreferenceUtil.getManagerChangeSkin(context) && MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) != 0) {
            return false;
        } else {
            return TextUtils.equals(themeId, DEFAULT_THEME_ID);
        }
    }

    /**
     * Copies the first RemoteThemeInfo's group into the eight group keys in a fixed order: header
     * word, menu word, header background, theme color, chat bubble, address list, mine and other
     * map to group-1 through group-8. With no info entries the flavor colors from the
     * mx_theme_groups resource are used instead.
     */
    private void saveManagementThemeColor(Context context, RemoteTheme remoteTheme) {
        RemoteThemeInfo[] remoteThemeInfoArray = remoteTheme.getRemoteThemeInfoArray();
        if (remoteThemeInfoArray != null && remoteThemeInfoArray.length > 0) {
            RemoteThemeInfo remoteThemeInfo = remoteThemeInfoArray[0];
            RemoteThemeGroup themeGroup = remoteThemeInfo.getThemeGroup();
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", themeGroup.getHeaderWord());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", themeGroup.getMenuWord());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", themeGroup.getHeaderBackground());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", themeGroup.getThemeColor());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", themeGroup.getChatBubble());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", themeGroup.getAddressList());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", themeGroup.getMine());
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", themeGroup.getOther());
        } else {
            String[] themeGroups = context.getResources().getStringArray(R.array.mx_theme_groups);
            getInstance().setFlavorThemeGroups(context, themeGroups);
        }
    }

    /**
     * A null bean changes nothing. An id of 0 or less clears the cached animation; otherwise the
     * bean is cached and its file is downloaded only when the expected local path is empty or
     * missing, so an animation already on disk is reused.
     */
    private void updateAnimation(Context context, StartAnimationBean currentStartAnimation) {
        if (currentStartAnimation == null)
            return;
        if (currentStartAnimation.getAnimationId() <= 0) {
            saveUsingAnimation(null);
        } else {
            saveUsingAnimation(currentStartAnimation);

            String usedAnimationPath = animationLocalPath(currentStartAnimation);
            // An empty path comes from missing content or an extension that getAnimationName does
            // not support.
            if (TextUtils.isEmpty(usedAnimationPath) || !new File(usedAnimationPath).exists()) {
                downloadStartAnimation(context, currentStartAnimation);
            }
        }
    }

    /**
     * Applies a theme package through SkinManager. An empty id does nothing, not even a restore.
     * When the management switch is off or the zip is missing, the default skin is restored
     * instead.
     */
    private void useTheme(Context mContext, String themesId) {
        if (TextUtils.isEmpty(themesId))
            return;
        // With the management switch off the default skin is used even when a package exists on
        // disk.
        if (!MXThemeSkinPreferenceUtil.getManagerChangeSkin(mContext)) {
            SkinManager.getInstance().restoreDefaultTheme();
            return;
        }
        final File skinFile = new File(MXKit.getInstance().getKitConfiguration().getSkinFolder() + themesId + ".zip");
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skinFolder:{}", MXKit.getInstance().getKitConfiguration().getSkinFolder());
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skin:{} and exist:{}", skinFile, skinFile.exists());
        if (!skinFile.exists()) {
            SkinManager.getInstance().restoreDefaultTheme();
            return;
        }
        SkinManager.getInstance().load(skinFile.getAbsolutePath(), new ILoaderListener() {
            @Override
            public void onStart() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onStart()");
            }

            @Override
            public void onSuccess() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onSuccess()");
            }

            // Deleting the package that failed to load makes later existence checks report it
            // missing, which lets initCheckUsedTheme download it again even inside its throttle
            // window.
            @Override
            public void onFailed() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onFailed()");
                try {
                    skinFile.delete();
                } catch (Exception e) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skin delete exception:{}", e);
                }
            }
        });
    }

    /**
     * Builds the file path for an animation. Example: id 12 with content ending ".png" gives
     * "<animationSrc>12/data.png". Returns null when the content is empty or its extension is not
     * supported.
     */
    public String animationLocalPath(StartAnimationBean currentStartAnimation) {

        if (TextUtils.isEmpty(currentStartAnimation.getContent()))
            return null;

        String fileName = getAnimationName(currentStartAnimation);
        if (TextUtils.isEmpty(fileName))
            return null;
        String usedAnimationPath = animationLocalDirectory(currentStartAnimation) + fileName;

        return usedAnimationPath;
    }

    public void clickAnimation(Context context, StartAnimationBean currentStartAnimation) {
        if (TextUtils.isEmpty(currentStartAnimation.getLink())) {
            return;
        } else {
            String link = currentStartAnimation.getLink();
            if (link.startsWith("launchApp://")) {
                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, link);
            } else {
                Intent intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
                context.startActivity(intent);
            }
        }
    }


    /**
     * Chooses the local file name from the content URL's suffix: ".json", ".jpg", ".jpeg" and
     * ".png" map to "data" plus that suffix. The check is case-sensitive, so ".PNG" or any other
     * suffix gives null.
     */
    public String getAnimationName(StartAnimationBean currentStartAnimation) {
        if (TextUtils.isEmpty(currentStartAnimation.getContent()))
            return null;

        String startAnimationUrl = currentStartAnimation.getContent();
        String animationName = null;
        if (startAnimationUrl.endsWith(".json")) {
            animationName = "data" + ".json";
        } else if (startAnimationUrl.endsWith(".jpg")) {
            animationName = "data" + ".jpg";
        } else if (startAnimationUrl.endsWith(".jpeg")) {
            animationName = "data" + ".jpeg";
        } else if (startAnimationUrl.endsWith(".png")) {
            animationName = "data" + ".png";
        }
        return animationName;
    }

    /**
     * A non-empty store theme id takes priority over the manager theme id; the manager id is
     * returned otherwise, even when it is empty.
     */
    public String getCurrentUseThemeSkin(Context context) {
        String storeThemesId = MXSharePreferenceUtils.getStoreThemeSkin(context);
        if (!TextUtils.isEmpty(storeThemesId)) {
            return storeThemesId;
        }
        String themesId = MXSharePreferenceUtils.getManagerThemeSkin(context);
        return themesId;
    }

    /**
     * Opens the cached animation only when its id is positive, its file exists and the path ends
     * with ".json"; image animations and missing files give null. The caller owns the returned
     * stream and must close it.
     */
    public FileInputStream getLocalAnimationJson(
            StartAnimationBean currentStartAnimation) {

        if (currentStartAnimation.getAnimationId() <= 0)
            return null;

        String usedAnimationPath = animationLocalPath(currentStartAnimation);
        if (TextUtils.isEmpty(usedAnimationPath))
            return null;
        File animationFile = new File(usedAnimationPath);
        if (!animationFile.exists()) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [getLocalAnimationJson] direcFile not exist ！");
            return null;
        }
        if (usedAnimationPath.endsWith(".json")) {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(animationFile);
                return inputStream;
            } catch (FileNotFoundException e) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [getLocalAnimationJson] FileNotFoundException:{}", e);
            }
        }
        return null;
    }

    /**
     * Maps "group-N" to index N-1 and a color resource, then prefers a non-empty entry at that
     * index of the mx_theme_groups array. Example: "group-5" gives index 4 and mx_bubbles_color,
     * which is replaced by themeGroups[4] when that entry is set. groupName must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public String getThemeGroupDefaultColor(Context context, @ThemeGroup.Group String groupName) {
        String defaultColor;
        int colorId = R.color.mx_white;
        int groupIndex = -1;
        switch (groupName) {
            case "group-1":
                groupIndex = 0;
                break;
            case "group-2":
                groupIndex = 1;
                break;
            case "group-3":
                groupIndex = 2;
                break;
            case "group-4":
                groupIndex = 3;
                break;
            case "group-5":
                groupIndex = 4;
                break;
            case "group-6":
                groupIndex = 5;
                break;
            case "group-7":
                groupIndex = 6;
                break;
            case "group-8":
                groupIndex = 7;
                break;
        }
        // Picks the resource for each index; groups 7 and 8 share one resource, and the groupIndex
        // assignments here keep the same values.
        switch (groupIndex) {
            case 0:
                colorId = R.color.mx_header_text_color;
                groupIndex = 0;
                break;
            case 1:
                colorId = R.color.mx_menu_content_color;
                groupIndex = 1;
                break;
            case 2:
                colorId = R.color.mx_title_bar_color;
                groupIndex = 2;
                break;
            case 3:
                colorId = R.color.mx_default_theme_color;
                groupIndex = 3;
                break;
            case 4:
                colorId = R.color.mx_bubbles_color;
                groupIndex = 4;
                break;
            case 5:
                colorId = R.color.mx_addressList_color;
                groupIndex = 5;
                break;
            case 6:
                colorId = R.color.mx_conversation_other_text_color;
                groupIndex = 6;
                break;
            case 7:
                colorId = R.color.mx_conversation_other_text_color;
                groupIndex = 7;
                break;
            default:
                // unknown group: white, falling back to the first configured color
                groupIndex = 0;
                break;
        }
        // The resource color is resolved first so it stays the result whenever the array has no
        // usable entry.
        defaultColor = ThemeUtils.getColorString(context, colorId);
        String[] themeGroups = context.getResources().getStringArray(R.array.mx_theme_groups);
        if (themeGroups != null && themeGroups.length >= 1) {
            // An array too short for the index, or an empty entry there, keeps the resource color.
            if (themeGroups.length > groupIndex && !TextUtils.isEmpty(themeGroups[groupIndex])) {
                defaultColor = themeGroups[groupIndex];
            }
        }
        return defaultColor;
    }

    /**
     * Sends a GET to the start animation interface with an empty form-param list; like
     * getUsedThemes, the reply reaches the caller's callback only through the mCallBack relay set
     * by setViewCallBack.
     */
    public void getUsedStartAnimation(ServiceCallback callback) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(new ArrayList<>());
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.applyInterface(MXInterface.CHANGE_START_ANIMATION);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object responseObject) {
                if (null != mCallBack) {
                    mCallBack.success(responseObject);
                }
            }

            @Override
            public void failure(MXError error) {
                if (null != mCallBack) {
                    mCallBack.failure(error);
                }
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * Reads the cached animation for the current account; the cached object is cast to
     * StartAnimationBean, and a missing entry gives null.
     */
    public StartAnimationBean getUsingAnimation() {
        Serializable animationSer = KitCommonUtils.readObjectFromCache(KEY_USING_ANIMATION_ID + "_" + getAccountId());
        if (animationSer == null)
            return null;
        StartAnimationBean animation = (StartAnimationBean) animationSer;
        return animation;
    }

    /**
     * Fetches the start animation at most once per interval. Example: with the default 3,600,000
     * ms, a last fetch at T and a call at T + 1,800,000 returns without a request. The timestamp
     * is only saved after a reply with a startPage, so error codes or a missing startPage clear
     * the cached animation and leave the next call free to request again, while a failed request
     * only logs and keeps the cached animation.
     */
    public void initCheckStartAnimation(final Context context) {

        String lastConfigTimeStr = MXAPI.getInstance(context).getValue(context, KEY_CHECK_LAST_START_ANIMATION_TIME);
        // A stored value that is not numeric makes Long.valueOf throw NumberFormatException here.
        long lastConfigTime = TextUtils.isEmpty(lastConfigTimeStr) ? 0 : Long.valueOf(lastConfigTimeStr);

        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastConfigTime < ResourceUtils.getLongByNameOrDefault(context, "mx_start_animation_interval_time", CHECK_START_ANIMATION_TIME_INTERVAL)) {
            return;
        }
        getUsedStartAnimation(new ServiceCallback(context) {

            @Override
            public void success(Object data) {
                MXLog.log("mxtheme", "[initCheckStartAnimation] success obj:{}", data);
                if (data != null && data instanceof JSONObject) {
                    JSONObject result = (JSONObject) data;
                    String errorCode = result.getString("responseCode");
                    // Any responseCode other than this literal clears the cached animation.
                    if (!TextUtils.equals("80000", errorCode)) {
                        saveUsingAnimation(null);
                        return;
                    }
                    JSONObject dataJson = result.getJSONObject("data");
                    if (dataJson == null || dataJson.getJSONObject("startPage") == null) {
                        saveUsingAnimation(null);
                        return;
                    }
                    // The throttle timestamp is written before the bean is parsed, so the interval
                    // starts even if later processing throws.
                    MXAPI.getInstance(mContext).saveKeyValue(mContext, KEY_CHECK_LAST_START_ANIMATION_TIME, String.valueOf(currentTime));
                    StartAnimationBean currentStartAnimation = JSON.toJavaObject(dataJson.getJSONObject("startPage"), StartAnimationBean.class);

                    // getIntValue gives 0 when "frequency" is missing, which mayShowAnimation
                    // treats as no daily limit.
                    int frequency = dataJson.getIntValue("frequency");
                    currentStartAnimation.setFrequency(frequency);
                    updateAnimation(mContext, currentStartAnimation);
                } else {
                    saveUsingAnimation(null);
                }
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckStartAnimation] error:{}", error);
            }
        });
    }

    /**
     * Returns at once while a store theme's zip exists. Otherwise it installs a BackgroundDetector
     * listener, and all work happens in onBackground. There the check returns when the skin-color
     * feature is off, honors the interval and needs a current user before it records the used
     * theme and downloads its package when needed.
     */
    public void initCheckUsedTheme(final Context context) {
        MXLog.log("mxtheme", "[ThemeSkinHepler] [initCheckUsedTheme] ThemeSkinHelper.getInstance().isUseStoreTheme(context):{}", ThemeSkinHelper.getInstance().isUseStoreTheme(context));
        if (ThemeSkinHelper.getInstance().isUseStoreTheme(context))
            return;
        BackgroundDetector.getInstance().setCheckUsedThemesListener(new BackgroundDetector.CheckUsedThemesListener() {
            @Override
            public void onBackground() {
                FeatureChecker featureChecker = FeatureChecker.getInstance(context);
                if (!featureChecker.isSkinColorEnabled())
                    return;

                MXSharePreferenceUtils mxSharePreferenceUtils = new MXSharePreferenceUtils(context);
                long cacheLongTime = mxSharePreferenceUtils.getLong(SKIN_THEMES_CACHE_TIME);
                long currentTime = System.currentTimeMillis();
                int intervalTime = ResourceUtils.getIntByNameOrDefault(context, "mx_skin_request_interval_time", DEFAULT_CHECK_STORE_TIME_INTERVAL);
                boolean debugLogEnable = MXSharePreferenceEngine.isDebugEnable(context);
                // Inside the interval and outside debug mode the request is skipped only if the
                // current theme id is empty or its zip already exists. Example: interval 60,000
                // ms, last request 30,000 ms ago and the zip missing, so the check goes ahead.
                if (currentTime - cacheLongTime < intervalTime && !debugLogEnable) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] currentTime:{},cacheLongTime:{}, intervalTime:{}", currentTime, cacheLongTime, intervalTime);
                    String themeId = ThemeSkinHelper.getInstance().getCurrentUseThemeSkin(context);
                    if (TextUtils.isEmpty(themeId))
                        return;
                    if (ThemeSkinHelper.getInstance().isThemeExist(themeId)) {
                        return;
                    }
                }


                MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] debugLogEnable:{}, intervalTime:{}", debugLogEnable, intervalTime);

                // Returns before the timestamp is saved, so the next background event tries again.
                if (MXAPI.getInstance(context).currentUser() == null) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] mxCurrentUser is NULL!");
                    return;
                }

                // Saved before the request so that a failing server still limits requests to one
                // per interval.
                mxSharePreferenceUtils.saveLong(SKIN_THEMES_CACHE_TIME, currentTime);
                getUsedThemes(new ServiceCallback(context) {
                    @Override
                    public void success(Object data) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] success obj:{}", data);
                        super.success(data);
                        if (data instanceof JSONObject) {
                            CacheEngine cacheEngine = CacheEngine.getInstance(context);
                            SkinMessageBean messageIsUsed = ((JSONObject) data).getObject("message", SkinMessageBean.class);

                            if (messageIsUsed == null) {
                                MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] SkinMessage is NULL!");
                                return;
                            }
                            String themeId = messageIsUsed.getThemesId();
                            // The manager id is saved before any download, so initManagementTheme
                            // will see matching ids once the zip arrives.
                            MXSharePreferenceUtils.saveManagerThemeSkin(context, themeId);
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] success themeId:{}", themeId);

                            // The default theme has no package, so nothing is cached or
                            // downloaded.
                            if (TextUtils.equals(themeId, DEFAULT_THEME_ID)) {
                                return;
                            }
                            String currentPkgUrl = messageIsUsed.getSourcePkgAndroid();
                            SkinMessageBean cacheUsedThemes = cacheEngine.getSkinTheme(themeId);
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] messageIsUsed:{},cacheUsedThemes:{}", messageIsUsed.isUsed(), cacheUsedThemes);
                            // Updates the cached record when it is new or its URL changed;
                            // insertTheme skips this when there is no current identity.
                            // cacheUsedThemes still holds the older record read above, so the
                            // comparisons below use the previous URL.
                            if (cacheUsedThemes == null || !TextUtils.equals(currentPkgUrl, cacheUsedThemes.getSourcePkgAndroid())) {
                                ThemeSkinHelper.getInstance().insertTheme(context, messageIsUsed);
                            }
                            // A theme that is not marked as used is recorded but never downloaded.
                            if (messageIsUsed.isUsed()) {
                                if (cacheUsedThemes == null) {
                                    downloadSkinThemes(context, cacheEngine, messageIsUsed);
                                } else if (TextUtils.equals(themeId, cacheUsedThemes.getThemesId())) {
                                    String cacheUrl = cacheUsedThemes.getSourcePkgAndroid();
                                    String currentTimeStr = FileUtil.extractTimestamp(currentPkgUrl);
                                    String cacheTimeStr = FileUtil.extractTimestamp(cacheUrl);
                                    long currentTime = Long.parseLong(currentTimeStr);
                                    long cacheTime = Long.parseLong(cacheTimeStr);
                                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] currentTime:{} and cacheTime:{}", currentTime, cacheTime);
                                    if (currentTime > cacheTime) {
                                        String fileName = MXKit.getInstance().getKitConfiguration().getSkinFolder() + cacheUsedThemes.getThemesId() + ".zip";
                                        File file = new File(fileName);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        downloadSkinThemes(context, cacheEngine, messageIsUsed);
                                    } else if (currentTime == cacheTime) {
                                        String fileName = MXKit.getInstance().getKitConfiguration().getSkinFolder() + cacheUsedThemes.getThemesId() + ".zip";
                                        File file = new File(fileName);
                                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] filePath:{} and exists:{}", file, file.exists());
                                        if (!file.exists()) {
                                            MXLog.log("mxtheme", ">>>>>>>--ThemeSkinHelper App is in Background 自定义主题包被删除了，重新下载主题包--<<<<<<<");
                                            downloadSkinThemes(context, cacheEngine, messageIsUsed);
                                        }
                                    }
                                } else {
                                    // A cached record under a different theme id is treated as
                                    // stale, so the package is downloaded.
                                    downloadSkinThemes(context, cacheEngine, messageIsUsed);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        if (error != null) {
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] errorMsg:{} and errorCode:{}", error.getMessage(), error.getErrorCode());
                        } else {
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] failed!");
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry point for management theme colors. When the skin-color feature is off it reports
     * failure(null) at once. Otherwise it requests the remote theme silently, stores its enabled
     * flag, resets to local colors when the flag is off or the reply is unusable, and continues
     * with initManagementTheme when it is on. A failed request reports failure(null) without
     * resetting, so the current skin and colors stay.
     */
    public void initManagementThemeColor(final Context context, final ServiceCallback callback) {
        FeatureChecker featureChecker = FeatureChecker.getInstance(context);
        if (!featureChecker.isSkinColorEnabled()) {
            callback.failure(null);
            return;
        }

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.REMOTE_THEME);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object respObj) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] success:{}", respObj);
                if (respObj != null && respObj instanceof JSONObject) {
                    RemoteTheme remoteTheme = JSON.parseObject(((JSONObject) respObj).toJSONString(), RemoteTheme.class);
                    boolean isRemoteThemeEnabled = remoteTheme.getIsRemoteThemeEnabled();
                    // The flag is stored before branching so that useTheme, localSystemSkinEnable
                    // and isIgnoreChangeViewBackground already see the new value.
                    MXThemeSkinPreferenceUtil.saveManagerChangeSkin(mContext, isRemoteThemeEnabled);
                    if (!isRemoteThemeEnabled) {
                        resetLocalTheme(mContext, callback);
                        return;
                    }
                    initManagementTheme(mContext, remoteTheme, callback);
                } else {
                    resetLocalTheme(mContext, callback);
                }
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] failure:{}", error);
                callback.failure(null);
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * Caches the theme record under the current identity; without an identity (id below 0) nothing
     * is saved.
     */
    public void insertTheme(Context context, SkinMessageBean theme) {
        int userId = getUserId();
        if (userId < 0)
            return;
        CacheEngine cacheEngine = CacheEngine.getInstance(context);
        cacheEngine.saveSkinTheme(theme, userId);
    }

    /**
     * Decides from the fifth mx_theme_groups entry (index 4) whether view backgrounds are left
     * unchanged. With management skins active and the feature on, this applies only while the
     * remote default theme is in use, and any other remote theme returns false. In every other
     * case it returns true when the array is empty or that entry is empty.
     */
    public boolean isIgnoreChangeViewBackground(Context context) {

        boolean managerChangeSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
        String[] themeGroups = context.getResources().getStringArray(R.array.mx_theme_groups);
        if (managerChangeSkin && FeatureChecker.getInstance(context).isSkinColorEnabled()) {
            if (getInstance().isUseRemoteDefaultTheme(context)) {
                return themeGroups.length == 0 || TextUtils.isEmpty(themeGroups[4]);
            } else {
                return false;
            }
        } else {
            return themeGroups.length == 0 || TextUtils.isEmpty(themeGroups[4]);
        }

    }

    /**
     * True for an empty id, the default id, or a non-default id whose zip is missing. Example: id
     * "t1" without "<skinFolder>t1.zip" gives true, and with the file present gives false.
     */
    public boolean isUseRemoteDefaultTheme(Context context) {
        String themeId = MXSharePreferenceUtils.getManagerThemeSkin(context);
        if (TextUtils.isEmpty(themeId)) {
            return true;
        }
        if (!DEFAULT_THEME_ID.equals(themeId)) {
            String path = MXKit.getInstance().getKitConfiguration().getSkinFolder() + themeId + ".zip";
            File skin = new File(path);
            if (!skin.exists()) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [isUseRemoteDefaultTheme] theme not exists!");
                return true;
            }
        }
        return DEFAULT_THEME_ID.equals(themeId);
    }

    /**
     * True only when a store theme id is set and its "<skinFolder><id>.zip" exists.
     */
    public boolean isUseStoreTheme(Context context) {
        String storeTheme = MXSharePreferenceUtils.getStoreThemeSkin(context);
        if (TextUtils.isEmpty(storeTheme)) {
            return false;
        }
        boolean skinExists = false;
        String path = MXKit.getInstance().getKitConfiguration().getSkinFolder() + storeTheme + ".zip";
        File skin = new File(path);
        if (skin.exists()) {
            skinExists = true;
        }

        return skinExists;
    }

    /**
     * The user's local skin choice applies only when the feature is on and the management skin
     * switch is off.
     */
    public boolean localSystemSkinEnable(Context context) {
        return FeatureChecker.getInstance(context).isSkinColorEnabled() && !MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
    }

    /**
     * Checks the daily limit. With a limit of 3 and today's record "D:2" the result is true, "D:3"
     * gives false, and a record from another day gives true. A limit of 0 or less, or no record,
     * always allows the animation, but a record that does not split into two parts blocks it.
     */
    public boolean mayShowAnimation(Context context, StartAnimationBean currentStartAnimation) {
        int frequency = currentStartAnimation.getFrequency();
        if (frequency <= 0) {
            return true;
        }
        String frequencyValue = getAnimationDailyFrequency(context);
        if (TextUtils.isEmpty(frequencyValue)) {
            return true;
        }

        String[] frequencies = frequencyValue.split(":");
        if (frequencies == null || frequencies.length != 2) {
            return false;
        }
        String savedDate = frequencies[0];
        String currentDate = DateUtils.formatDate(System.currentTimeMillis());
        if (TextUtils.equals(currentDate, savedDate)) {
            int savedFrequency = Integer.valueOf(frequencies[1]);
            if (savedFrequency >= frequency) {
                return false;
            }
        }

        return true;
    }

    /**
     * The identity check only gates the lookup, since the cache is queried by theme id alone; with
     * no identity the result is null.
     */
    public SkinMessageBean queryThemeSkin(Context context, String themeId) {
        int userId = getUserId();
        if (userId < 0)
            return null;
        CacheEngine cacheEngine = CacheEngine.getInstance(context);
        SkinMessageBean cacheUsedThemes = cacheEngine.getSkinTheme(themeId);
        return cacheUsedThemes;
    }

    /**
     * Clears the store theme, then either re-applies a non-default manager theme through useTheme
     * or writes the flavor colors from mx_theme_groups when the manager theme is empty or the
     * default.
     */
    public void restoreDefaultTheme(Context mContext) {
        MXLog.log("mxtheme", "[ThemeSkinHelper] [restoreDefaultTheme]");
        MXSharePreferenceUtils.saveStoreThemeSkin(mContext, "");
        String themesId = MXSharePreferenceUtils.getManagerThemeSkin(mContext);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [restoreDefaultTheme] themesId:{}", themesId);
        if (!TextUtils.isEmpty(themesId) && !DEFAULT_THEME_ID.equals(themesId)) {
            if (!TextUtils.isEmpty(themesId))
                useTheme(mContext, themesId);
            else
                SkinManager.getInstance().restoreDefaultTheme();
        } else {
            String[] themeGroups = mContext.getResources().getStringArray(R.array.mx_theme_groups);
            getInstance().setFlavorThemeGroups(mContext, themeGroups);
        }
    }

    /**
     * Stores the chosen color and style, then fills the eight groups. Style 0 uses the flavor
     * colors; style 1 gives white header and menu text with the chosen color on header background
     * through address list; style 2 gives black header and menu text on a white header background.
     * Groups 7 and 8 are black for styles 1 and 2, and other style values only update the two
     * preferences.
     */
    public void saveLocalThemeColor(Context context, int titlebarSttle, String color) {

        MXThemeSkinPreferenceUtil.saveLocalThemeChooseColor(context, color);

        MXThemeSkinPreferenceUtil.saveThemeTitlebarStyle(context, titlebarSttle);

        // Both colors are resolved before branching; style 0 does not use them.
        String whiteColor = ThemeUtils.colorToHexStringValue(context, R.color.mx_white);
        String blackColor = ThemeUtils.colorToHexStringValue(context, R.color.mx_black);
        if (titlebarSttle == 0) {
            String[] themeGroups = context.getResources().getStringArray(R.array.mx_theme_groups);
            getInstance().setFlavorThemeGroups(context, themeGroups);
        } else if (titlebarSttle == 1) {
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", whiteColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", whiteColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", blackColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", blackColor);
        } else if (titlebarSttle == 2) {
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", blackColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", blackColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", whiteColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", color);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", blackColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", blackColor);
        }
    }

    /**
     * Writes the bean, or null to clear it, under the current account's key, the same key
     * getUsingAnimation reads.
     */
    public void saveUsingAnimation(StartAnimationBean startAnimationBean) {

        KitCommonUtils.writeObjectToCache(KEY_USING_ANIMATION_ID + "_" + getAccountId(), startAnimationBean);
    }

    /**
     * A null file is ignored. Otherwise the COLOR_GROUPS_FILE_NAME entry is read, parsed by
     * parseColorJson and applied, and unreadable or invalid content yields an empty array that the
     * overload below ignores.
     */
    public void setFlavorThemeGroups(Context context, File mxConfigFile) {
        if (mxConfigFile == null) {
            return;
        }
        String colorGroups = FileUtil.readFileContent(mxConfigFile, COLOR_GROUPS_FILE_NAME);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups] colorGroups:{}" + colorGroups);
        String[] themeGroups = parseColorJson(colorGroups);
        setFlavorThemeGroups(context, themeGroups);
    }

    /**
     * Applies the store theme if one is set, else the manager theme; an empty id makes useTheme do
     * nothing.
     */
    public void useCurrentTheme(Context mContext) {
        String themesId = ThemeSkinHelper.getInstance().getCurrentUseThemeSkin(mContext);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useCurrentTheme] themeSkin:{}", themesId);
        useTheme(mContext, themesId);
    }

    /**
     * Saves each non-empty entry into its group, so empty entries keep the previous color. Indexes
     * 0 to 5 are read without a length check: an array shorter than six throws
     * ArrayIndexOutOfBoundsException, which the catch logs after the earlier entries are saved.
     * Example: ["#A", "", "#C"] saves group-1 and group-3, then index 3 throws. Entries 6 and 7
     * are used only when present.
     */
    public void setFlavorThemeGroups(Context context, String[] themeGroups) {
        MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups]");
        if (themeGroups != null && themeGroups.length > 0) {
            try {

                if (!TextUtils.isEmpty(themeGroups[0])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", themeGroups[0]);
                }
                if (!TextUtils.isEmpty(themeGroups[1])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", themeGroups[1]);
                }


                if (!TextUtils.isEmpty(themeGroups[2])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", themeGroups[2]);
                }


                if (!TextUtils.isEmpty(themeGroups[3])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", themeGroups[3]);
                }

                if (!TextUtils.isEmpty(themeGroups[4])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", themeGroups[4]);
                }


                if (!TextUtils.isEmpty(themeGroups[5])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", themeGroups[5]);
                }

                if (themeGroups.length > 6 && !TextUtils.isEmpty(themeGroups[6])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", themeGroups[6]);
                }

                if (themeGroups.length > 7 && !TextUtils.isEmpty(themeGroups[7])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", themeGroups[7]);
                }

            } catch (Exception e) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups] JSONException:{}", e);
            }
        }

    }
}
