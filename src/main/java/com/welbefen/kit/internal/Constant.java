/*
 * Holds process-wide values shared across the kit: page and cache sizes, request and result codes,
 * intent extra and sync key strings, action strings, Glide RequestOptions presets, and nested
 * groups for menu ids, connection states, sizes, view modes and web view options. Fields declared
 * static final with a primitive or literal String value are compile-time constants, so their
 * values are copied into the classes that use them, and changing one needs those classes rebuilt.
 * Fields without final can be reassigned at runtime, and each change is seen by every reader in
 * the process until it restarts. All other initializers, including buildInfo and each
 * RequestOptions preset, run once, the first time Constant is used.
 */
package com.welbefen.kit.internal;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;

public class Constant {

    /**
     * Not final, so code may change it at runtime; the 100 comes back only when the process
     * restarts.
     */
    public static int defaultPageSize = 100;

    /**
     * A compile-time constant, unlike defaultPageSize, so callers hold a copy of the 20.
     */
    public static final int listPageSize = 20;

    /**
     * 2097152 equals 2 × 1024 × 1024. It is not final, so it can be changed at runtime.
     */
    public static int maxCacheSize = 2097152;

    public static int defaultAvatarLimit = 5;

    public static final int requestForward = 20;

    public static final String help_html_path = "/html/help.html";


    /**
     * The numbers do not follow the order of the names: MENU_ITEM_SECOND is 9 and MENU_ITEM_THIRD
     * is 2. None of these fields is final, so none can be used as a switch case label.
     */
    public static final class MenuIds {
        public static int MENU_ITEM_FIRST = 1;
        public static int MENU_ITEM_SECOND = 9;
        public static int MENU_ITEM_THIRD = 2;
        public static int MENU_ITEM_FOURTH = 5;
        public static int MENU_ITEM_FIFTH = 6;
        public static int MENU_ITEM_SIXTH = 7;
        public static int MENU_ITEM_SEVENTH = 8;
        public static int MENU_ITEM_EIGHTH = 10;

        // The same identifiers as MQTT connection states (MXPreferenceEngine.saveMqttConnectStatus).
        public static int menu_item_first = MENU_ITEM_FIRST;   // transport connected
        /**
         * Like the other aliases in this class, this one is set once from MENU_ITEM_SECOND, so it
         * holds 9.
         */
        public static int menu_item_second = MENU_ITEM_SECOND; // connect failed
        public static int menu_item_third = MENU_ITEM_THIRD;   // connection lost
        public static int menu_item_fourth = MENU_ITEM_FOURTH; // subscribe failed
        public static int menu_item_fifth = MENU_ITEM_FIFTH;   // subscribed
        /**
         * Each alias copies its source value when the class initializes. If MENU_ITEM_FIRST is
         * later set to 3, menu_item_first and INITIALIZE both stay 1.
         */
        public static int INITIALIZE = MENU_ITEM_FIRST;
        public static int LOST_SUCCESS = MENU_ITEM_SECOND;
        public static int LOST_FAILURE = MENU_ITEM_FOURTH;
        public static int LOST = MENU_ITEM_FIFTH;
        /**
         * BLANK, INITIALIZING and CONNECTING hold 7, 8 and 10. The first two equal
         * MqttConnectStatus DISCONNECTED and FAILED_TO_DISCONNECTED.
         */
        public static int BLANK = MENU_ITEM_SIXTH;             // disconnected
        public static int INITIALIZING = MENU_ITEM_SEVENTH;    // failed to disconnect
        public static int CONNECTING = MENU_ITEM_EIGHTH;
    }

    /** MQTT connection states under the names the push service uses (see MenuIds). */
    public static final class MqttConnectStatus {
        /**
         * Unlike MenuIds, these fields are final, so they can be case labels. DEFAULT_STATUS and
         * STOPPED both equal 7, so only one of the three names for 7 can label a case in any
         * single switch.
         */
        public static final int MQTT_CONNECT_STATUS_CONNECTED = 1;
        public static final int MQTT_CONNECT_STATUS_DISCONNECTED = 7;
        public static final int DEFAULT_STATUS = MQTT_CONNECT_STATUS_DISCONNECTED;
        public static final int STOPPED = MQTT_CONNECT_STATUS_DISCONNECTED;
        public static final int MQTT_CONNECT_STATUS_FAILED_TO_DISCONNECTED = 8;
        /**
         * 3 matches no value in MenuIds, while 1, 7 and 8 do.
         */
        public static final int MQTT_CONNECT_STATUS_WAIT_NETWORK = 3;
    }

    /**
     * Width and height pairs with the width larger in each, for example 57 by 38. They are not
     * final and can be reassigned at runtime.
     */
    public static final class Dimensions {
        public static int widthSmall = 57;
        public static int heightSmall = 38;
        public static int widthMedium = 62;
        public static int heightMedium = 48;
        public static int widthLarge = 67;
        public static int heightLarge = 52;
    }

    /**
     * The sizes rise from 80 to 150 in the order of their names. They are not final.
     */
    public static final class IconSizes {
        public static int ICON_SIZE_SMALL = 80;
        public static int ICON_SIZE_MEDIUM = 100;
        public static int ICON_SIZE_LARGE = 130;
        public static int ICON_SIZE_X_LARGE = 150;
    }

    /**
     * The result codes run from 1 through 14 with no gaps, in the order declared.
     */
    public static final int resultCodeOne = 1;
    public static final int resultCodeTwo = 2;
    public static final int resultCodeThree = 3;
    public static final int resultPickImage = 4;
    public static final int resultPickContact = 5;
    public static final int resultPickFile = 6;
    public static final int resultCamera = 7;
    public static final int resultEditImage = 8;
    public static final int resultLocation = 9;
    public static final int resultSelectVideo = 10;
    public static final int resultPrivateMessage = 11;
    public static final int resultForward = 12;
    public static final int resultVideo = 13;
    public static final int resultMultiSelect = 14;
    public static final int requestScan = 6;
    /**
     * requestPickImage through requestEditImage run from 16 through 20.
     */
    public static final int requestPickImage = 16;
    public static final int requestPickContact = 17;
    public static final int requestPickFile = 18;
    public static final int requestCamera = 19;
    public static final int requestEditImage = 20;
    public static final int valueNine = 9;
    /**
     * Extra keys are matched by exact string, so the sender and the reader of an extra must use
     * the same constant.
     */
    public final static String app2AppDataTypeKey = "app2app_data_type";

    public final static String app2AppConfirmAfterShareKey = "app2app_confirm_after_share";

    public final static String isShareToastKey = "isShareToast";

    public final static String isStartTypeApp2AppKey = "is_start_type_app2app";

    public final static String selectPassExtraKey = "select_pass_extra";

    public static final String isMultiSelectKey = "is_multi_select";

    public static final String selectVideoItemIdKey = "select_video_item_id";

    public static final String contactPeoplesKey = "contact_peoples";

    public static final String recentImageKey = "recent_image";

    public static final String imageEditKey = "image_edit";

    public static final String photoEditPathKey = "photoedit_path";

    public static final String photoAddTextItemKey = "photo_addtext_item";

    public static final String imageEditIdKey = "image_edit_id";

    public static final String syncKey = "sync";

    public static final String conversationKey = "conversation";

    public static final String conversationIdKey = "conversation_id";

    public static final String randomCodeKey = "randomcode";

    public static final String checkKey = "chk_key";

    public static final String privateMessageKey = "private_message";

    public static final String ocuSyncSignalKey = "ocu_sync_signal";

    public static final String appSyncSignalKey = "app_sync_signal";

    public static final String addFriendSignalKey = "add_friend_signal";

    public static final String networkSyncSignalKey = "network_sync_signal";

    public static final String tunnelWhiteListSyncSignalKey = "tunnel_white_list_sync_signal";

    public static final String currentUserKey = "current_user";

    public static final String userKey = "user";

    public static final String deviceKey = "device";

    public static final String appStoreKey = "app_store";

    public static final String notificationKey = "notification";

    public static final String meetingKey = "meeting";

    public static final String groupKey = "group";

    public static final String messageKey = "message";

    public static final String mcMessageKey = "mc_message";

    public static final String cloudFileKey = "cloud_file";

    public static final String editTempKey = "edittemp";

    public static final String onlineStatusKey = "online_status";

    /**
     * It holds the same string as conversationKey, so the two are equal by value and a check
     * against either one matches both.
     */
    public static final String conversationTypeKey = "conversation";

    public static final String mailType = "mail";

    public static final String syncObjectKey = "sync_object";

    public static final String receiptKey = "receipt";

    public static final String onlineKey = "online";

    public static final String offlineKey = "offline";

    public static final String revokeMessageKey = "revoke_message";

    public static final String isOriginKey = "isorigin";

    public static final String action = "action";

    public static final String conversationSceneTemplateKey = "conversation_scene_template";

    public static final String conversationSceneInstanceKey = "conversation_scene_instance";

    public static final String conversationScenePluginKey = "conversation_scene_plugin";

    public static final String pushKey = "push";

    public static final String response = "response";

    public static final String masterClearKey = "master_clear";

    public static final String resetTokenKey = "reset_token";

    public static final String stickyConversationKey = "sticky_conversation";

    /**
     * Six named integers from 0 through 5. Each is final, so each can serve as a case label.
     */
    public static final int flagZero = 0;

    public static final int flagOne = 1;

    public static final int flagTwo = 2;

    public static final int flagThree = 3;

    public static final int flagFour = 4;

    public static final int flagFive = 5;

    /**
     * This is not a compile-time constant: the call runs once, when Constant first initializes,
     * and its result is kept for the life of the process. If the call throws, the class fails to
     * initialize, and every later use of Constant fails as well.
     */
    public static final String buildInfo = ConversationImageUtil.getImageCacheDir();

    public static final String cameraCacheDir = "CameraCache";

    public static final String firstOpenCircleKey = "is_first_open_circle";

    /**
     * Ends in an underscore so that a suffix can be appended; for example, adding "42" gives
     * "is_first_open_vip_contact_42".
     */
    public static final String firstOpenVipContactPrefix = "is_first_open_vip_contact_";

    /**
     * Action strings are compared exactly, so the code that sends an action and the code that
     * listens for it must use the same constant.
     */
    public static final String messageUpdateAction = "com.welbefen.action.message.update";

    public static final String messageTplConfigAction = "com.welbefen.action.message.tpl.config";

    public static final String messagePluginAppAction = "com.welbefen.action.message.plugin.app";

    public static final String messageReceiptAction = "com.welbefen.action.message.receipt";

    public static final String messageGraphRefreshAction = "com.welbefen.action.message.graph_refresh";

    public static final String messageRefreshAction = "com.welbefen.action.message.refresh";

    public static final String conversationUpdateAction = "com.welbefen.action.conversation.update";

    public static final String mailThreadListRefreshAction = "com.welbefen.action.mailthread.list.refresh";

    public static final String mailThreadRefreshAction = "com.welbefen.action.mailthread.refresh";

    public static final String networkStatusAction = "com.welbefen.action.network.status";

    public static final String conversationMessageRefreshAction = "com.welbefen.action.create.conversation.message.refresh";

    public static final String noticeMessageRefreshAction = "com.welbefen.action.notice.message.refresh";

    public static final String conversationFinishAction = "com.welbefen.action.conversation.finish";

    public static final String pushServiceLaunchAction = "com.welbefen.kit.push.c.service.launch";

    public static final String wakeupAlarmAction = "com.welbefen.kit.weakup.alarm";

    public static final String contactRefreshAction = "com.welbefen.refresh.contact";

    public static final String ocuInfosRefreshAction = "com.welbefen.refresh.ocuinfos";

    public static final String appInfosRefreshAction = "com.welbefen.refresh.appinfos";

    public static final String pushLaunchAlarmAction = "com.welbefen.kit.push.service.launch.alarm";

    public static final String hideSoftInputAction = "com.welbefen.hide.soft.input";

    /**
     * Unlike the dotted action names above, this one is a bare word.
     */
    public static final String callRingOffAction = "call_ring_off";

    public static final String sdkSecretKey = "YOUR_16_CHAR_KEY";

    public static final String analyticsTrackingId = "UA-XXXXXXXX-X";

    public static final int bufferSize = 4096;

    /**
     * 0x9999 is 39321 in decimal.
     */
    public static final int requestCodeScan = 0x9999;

    public static final String delayMessageJobsKey = "delay_message_jobs";

    /**
     * defaultMode, modeSecond and modeThird hold 1, 2 and 3.
     */
    public static final int modeThird = 3;

    public static final int modeSecond = 2;

    public final static int defaultMode = 1;

    public final static int imageRequestCode = 998876;

    /**
     * These two fields live only in memory and are not final. Each process starts them at false
     * and 0.
     */
    public static boolean firstRunFlag = false;

    /**
     * These flags are strings, not booleans, so a test must compare text, for example
     * "1".equals(value).
     */
    public static final String trueValue = "1";

    public static final String falseValue = "0";

    public static int sessionCount = 0;

    /**
     * 1, 2 and 4 are distinct powers of two, so they can be combined with | and tested with &. For
     * example, 1 | 4 = 5, and 5 & 4 != 0.
     */
    public static final int noneType = 0;

    public static final int typeCodeOne = 1;

    public static final int typeCodeTwo = 2;

    public static final int typeCodeFour = 4;

    /**
     * requestCodeOne through requestCodeSeven run from 18881 through 18887.
     */
    public static final int requestCodeOne = 18881;

    public static final int requestCodeTwo = 18882;

    public static final int requestCodeThree = 18883;

    public static final int requestCodeFour = 18884;

    public static final int requestCodeFive = 18885;

    public static final int requestCodeSix = 18886;

    public static final int requestCodeSeven = 18887;

    /**
     * This code is negative, so it cannot collide with the positive codes in this class.
     */
    public static final int errorCodeSync = -9991;

    public static final String amapLocationTitleKey = "amap_location_title";

    public static final String amapLocationSmallTitleKey = "amap_location_small_title";

    public static final String amapLocationImageKey = "amap_location_image";

    public static final String amapLocationLatitudeKey = "amap_location_latitude";

    public static final String amapLocationLongitudeKey = "amap_location_longitude";

    public static final int cacheFlagOne = 1;

    public static final int defaultDuration = 30000;

    public static final String closeForwardEditStatusKey = "INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS";

    /**
     * The source type codes run from 2 through 15; no constant here holds 1.
     */
    public static final int sourceTypeTwo = 2;

    public static final int sourceTypeThree = 3;

    public static final int sourceTypeFour = 4;

    public static final int sourceTypeFive = 5;

    public static final int sourceTypeSix = 6;

    public static final int sourceTypeSeven = 7;

    public static final int sourceTypeEight = 8;

    public static final int sourceTypeNine = 9;

    public static final int sourceTypeTen = 10;

    public static final int sourceTypeEleven = 11;

    public static final int sourceTypeTwelve = 12;

    public static final int sourceTypeThirteen = 13;

    public static final int sourceTypeFourteen = 14;

    public static final int sourceTypeFifteen = 15;

    /**
     * The placeholder and the error image are the same drawable, so a failed load looks the same
     * as one still in progress. RESOURCE caches the decoded, transformed image on disk, and
     * skipMemoryCache(false) keeps the memory cache in use.
     */
    public static RequestOptions defaultAvatarOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar);

    /**
     * Same caching as defaultAvatarOptions, with the link avatar drawable for both the placeholder
     * and the error image.
     */
    public static RequestOptions linkAvatarOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.mx_bg_link_avatar).placeholder(R.drawable.mx_bg_link_avatar);

    /**
     * Memory cache plus a disk cache of the decoded resource, with no placeholder. This preset is
     * a separate instance from resourceCacheOptionsPlain, though the two have the same settings.
     */
    public static RequestOptions resourceCacheOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public static RequestOptions resourceCacheOptionsPlain =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /** Thumbnails of files in the file picker; the attachment icon until the image is there. */
    public static RequestOptions FILE_THUMBNAIL_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.mx_file_attach_90x90).error(R.drawable.mx_file_attach_90x90);

    /** Thumbnails of mail attachments; the attachment icon until the image is there. */
    public static RequestOptions ATTACHMENT_DISPLAY_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.mx_file_attach_90x90).error(R.drawable.mx_file_attach_90x90);

    /**
     * skipMemoryCache(true) means each load reads from the disk cache or the source, never from
     * memory, while the decoded result is still written to disk.
     */
    public static RequestOptions noMemoryCacheOptions =
            new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public static RequestOptions noMemoryCacheOptionsPlain =
            new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * DATA caches the unmodified source bytes on disk rather than the decoded result.
     * PREFER_RGB_565 asks for 2 bytes per pixel with no alpha, instead of the 4 bytes of
     * ARGB_8888. The decoder may still fall back to ARGB_8888. No error drawable is set here.
     */
    public static RequestOptions imagePlaceholderRgbOptions =
            new RequestOptions().placeholder(R.drawable.mx_image_placeholder).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565);

    /**
     * Same settings as imagePlaceholderRgbOptions, held in its own field.
     */
    public static RequestOptions imagePlaceholderRgbDataOptions =
            new RequestOptions().placeholder(R.drawable.mx_image_placeholder).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565);


    /**
     * Differs from imagePlaceholderRgbOptions in two ways: it caches the decoded resource rather
     * than the source data, and it sets the placeholder as the error image too.
     */
    public static RequestOptions imageRgbOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .format(DecodeFormat.PREFER_RGB_565).error(R.drawable.mx_image_placeholder)
                    .placeholder(R.drawable.mx_image_placeholder);

    public static RequestOptions imagePlaceholderOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.mx_image_placeholder).placeholder(R.drawable.mx_image_placeholder);


    /**
     * Combines DATA disk caching and RGB_565 decoding with the attachment icon as both the
     * placeholder and the error image.
     */
    public static RequestOptions attachOptions =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .format(DecodeFormat.PREFER_RGB_565).error(R.drawable.mx_default_icon_attach)
                    .placeholder(R.drawable.mx_default_icon_attach);

    /**
     * This field is read from ImageLoader once, while Constant initializes.
     */
    public static RequestOptions noCacheOptions = ImageLoader.CACHE_NONE;

    /**
     * ordinal() follows the order declared here, so inserting or reordering a constant changes the
     * ordinal of each constant after it.
     */
    public enum ShareAppInfo_Type {
        SHARETO_FRIENDS,
        SHARETO_CIRCLE,
        SHARETO_WX,
        SHARETO_WXCIRCLE,
        SHARETO_WB,
        SHARETO_QQ,
        SHARETO_QQZONE,
        COPY_LINK,
        COLLECTION_LINK,
        OPEN_IN_BROWSER,
        ADJUST_FONTSIZE,
        CUSTOM_TYPE,
        ADDCOMMON,
        REMOVECOMMON,
        RELOADAPP
    }

    /**
     * VIEW_MODE_NONE and VIEW_MODE_DEFAULT are both 0, so they compare equal, and they cannot both
     * label a case in one switch.
     */
    public static final class ViewModes {
        public static final int VIEW_MODE_NONE = 0;
        public static final int VIEW_MODE_DEFAULT = 0;
        public static final int VIEW_MODE_ONE = 1;
    }

    public static final class WebViewOptions {

        /**
         * These keys are matched by exact, case-sensitive string.
         */
        public static final String autoOrientationKey = "autoScreenOrientation";

        public static final String enableZoomKey = "enableZoom";

        public static final String watermarkKey = "watermark";

        public static final String backCloseKey = "mxBackClose";

        public static final String layoutKey = "mxLayout";

        public static final String controlKey = "mxControl";

        public static final String navBarColorKey = "navBarColor";

        public static final String injectedKey = "mxInjected";

        /**
         * injectedValue is the value that pairs with injectedKey.
         */
        public static final String injectedValue = "injected";

        /**
         * 1, 2 and 4 are separate bits, so they can be combined. For example, webFlagOne |
         * webFlagFour = 5, and 5 & webFlagTwo == 0.
         */
        public static final int webFlagOne = 1;

        public static final int webFlagTwo = 2;

        public static final int webFlagFour = 4;

        public static final int controlFlagOne = 1;

        /**
         * Two ratios as doubles, with the small one at half the large one: 0.4 against 0.8.
         */
        public static final double zoomRatioSmall = 0.4;

        public static final double zoomRatioLarge = 0.8;
    }


}
