/*
 * Collects the string and int constants that the wider program shares as agreed keys and codes:
 * tab activity names, licensed-module and plugin identifiers, preference and remote-config keys,
 * intent actions and extra names, broadcast actions, plugin types and folders, and start-animation
 * and screen-lock mode codes. There are no methods and no state beyond these fields, so no call
 * order applies. Each static final field with a literal value is a compile-time constant that the
 * compiler copies into the code that uses it, so changing such a value takes effect only where
 * that code is recompiled. Fields declared without final are read when used, and any code can
 * reassign them.
 */
package com.welbefen.kit;

/**
 * Holds no instance state: every member is a static field or a static nested class of fields, and
 * each value is reached as MXConstants.Nested.FIELD. The tab activity array is final only as a
 * reference, so its elements can still be overwritten by any caller that holds it.
 */
public class MXConstants {

    /**
     * 底部tab菜单对应的activity String数组
     */
    public static final String[] tabMenuActivity = new String[]{"MXNewsActivity", "MXChatActivity",
            "MXWorkBenchActivity", "MXCircleActivity", "MXNewAppCenterActivity", "MXContactsActivity",
            "MineActivity"};

    /**
     * 创建群时Share action
     */
    public static final class ShareAction {
        /**
         * Share actions are compared as whole strings, so sender and receiver must use this exact
         * lowercase, underscore-separated text.
         */
        public static final String SYSTEM_SHARE_ACTION_MAIL = "share_action_mail"; // 分享邮件创建的群

    }

    /**
     * 分享系统create常量
     */
    public static final class MXAPP2APP {
        /**
         * Both constants here hold distinct strings, and map or extra lookups match by exact
         * equality, so swapping them reads a different entry rather than failing loudly.
         */
        public static final String SYSTEM_APP2APP_TYPE = "app2app_data_type";
        public static final String SYSTEM_START_TYPE_APP2APP = "start_type_app2app";

    }

    /**
     * Licensed meta 参数常量
     */
    public static final class MXLicensedMeta {
        /**
         * These keys use camelCase, unlike the snake_case module keys below, and key lookups are
         * case-sensitive, so the casing is part of the value.
         */
        public static final String MX_LICENSED_META_PREFIX = "countAlertRoomPrefix"; // count
                                                                                     // alert
                                                                                     // room
                                                                                     // prefix
        public static final String MX_LICENSED_META_THRESHOLD = "countAlertThreshold"; // count
                                                                                       // alert
                                                                                       // threshold
        public static final String MX_LICENSED_META_MESSAGE = "countAlertMessage"; // count
                                                                                   // alert
                                                                                   // message

    }

    /**
     * Licensed modules 功能模块常量
     */
    public static final class MXLicensedModules {
        // 云盘
        public static final String MX_LICENSED_MODULES_CLOUD_DRIVE = "cloud_drive";
        // 日历
        public static final String MX_LICENSED_MODULES_CALENDAR = "calendar_schedule";
        // 邮件
        public static final String MX_LICENSED_MODULES_MAIL = "mail";
        // 新闻
        public static final String MX_LICENSED_MODULES_NEWS = "news";
        // 聊天
        public static final String MX_LICENSED_MODULES_IM = "im";
        // 场信
        public static final String MX_LICENSED_MODULES_TUNNEL = "tunnel";
        // appstore
        public static final String MX_LICENSED_MODULES_APPSTORE = "appstore";
        // 工作圈
        public static final String MX_LICENSED_MODULES_WORK_CIRCLE = "work_circle";
        // security group
        public static final String MX_LICENSED_MODULES_SECURITY_GROUP = "security_group";
        // sticker
        public static final String MX_LICENSED_MODULES_STICKER = "sticker";

        // skin color
        public static final String MX_LICENSED_MODULES_SKIN = "skincolor";

        // 考勤
        public static final String MX_LICENSED_MODULES_ATTENDANCE = "attendance";

        // 云端安全
        public static final String MX_LICENSED_MODULES_MDM = "mdm";

        // mxpp
        public static final String MX_LICENSED_MODULES_MXPP = "mxpp";

        // 云文档
        public static final String MX_LICENSED_MODULES_CLOUD_DOC = "cloud_doc";

        // 小黄狗
        public static final String MX_LICENSED_MODULES_RUNNING_MAN = "running_man";

        // 文件共享
        public static final String MX_LICENSED_MODULES_FILE_SHARE = "file_share";

        // 咖啡
        public static final String MX_LICENSED_MODULES_CAFE = "cafe";

        // 红包
        public static final String MX_LICENSED_MODULES_RED_ENVELOPE = "red_envelope";

        /**
         * Module keys are matched by exact text. Two fields below, MX_LICENSED_FILE_PREVIEW and
         * MX_LICENSED_MODULES_FILE_PREVIEW, both hold "file_preview", so either name checks the
         * same module. MX_LICENSED_MODULES_CLOUD_DOC also holds the same "cloud_doc" text as the
         * chat plugin key of that name.
         */
        public static final String MX_LICENSED_MODULES_GROUP_AGENT = "group_agent";

        // 视频会议
        public static final String MX_LICENSED_MODULES_VIDEO_CHAT = "video_chat";

        // 文件预览
        public static final String MX_LICENSED_FILE_PREVIEW = "file_preview";

        // gtasks
        public static final String MX_LICENSED_MODULES_GTASKS = "gtasks";

        // 场景群
        public static final String MX_LICENSED_MODULES_SCENE_GROUP = "scene_group";
        // 保密柜
        public static final String MX_LICENSED_MODULES_STRONGBOX = "strongbox";
        // 电子围栏/考勤轨迹
        public static final String MX_LICENSED_MODULES_FENCE = "fence";
        // 文件预览
        public static final String MX_LICENSED_MODULES_FILE_PREVIEW = "file_preview";
        // APP应用满意度
        public static final String MX_LICENSED_MODULES_FEEDBACK = "feedback";
        // 待办
        public static final String MX_LICENSED_TODO_LIST = "todolist";
        // 群接龙
        public static final String MX_LICENSED_MODULES_GROUP_SOLITAIRE = "group_solitaire";

    }

    /**
     *
     * 从线上动态获取数据时用到的key
     */
    public static final class MXNetworkCustomKey {
        /**
         * 邮件转发时文件无需下载的开关
         */
        public static final String MX_KEY_MAIL_FORWARD_WITHOUT_DOWNLOAD = "product_cfg_mail_file_forward_without_download";
        /**
         * 群聊天没有关联场景
         */
        public static final String MX_KEY_CHAT_SCENE_WITHOUT_SCENE = "product_cfg_client_conversation_without_scene";

        /**
         * 我的应用中应用的推荐数量（首页推荐和常用）
         */
        public static final String MX_KEY_APP_LIMIT = "product_cfg_frequent_app_limit";
    }

    /**
     * 项目中用到的SharePreferenceKey
     *
     */
    public static final class MXSharePreferenceKey {
        /**
         * Name of the shared preferences file that the keys below are stored in; a value written
         * under one file name is not visible when read from another, so every reader and writer
         * must use this name.
         */
        public static final String MXKIT_SHARE_PREFERENCE_NAME = "MX_SHARE_PREFERENCE_COMMON";
        /**
         * Key for a stored unique identifier, paired with the default on the next line, which a
         * read can supply as its fallback.
         */
        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_KEY = "UNIQUE_IDENTIFIER";
        /**
         * The fallback is a non-empty literal, so a test for an empty or null identifier will not
         * detect the unset case; compare against this constant instead.
         */
        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_DEFAULT = "NO_UNIQUE_IDENTIFIER";

        /**
         * 本地和服务器之间的时间差
         */
        public static final String MXKIT_SYNC_SERVER_TIME = "SYNC_SERVER_TIME";
    }

    /**
     * 项目中chatPlugin用到的key
     *
     *
     */
    public static final class MXChatPluginKey {
        /**
         * Plugin keys are matched as exact strings and mix styles (an mx_ prefix, plain words,
         * capitals in XY_Video), so each value must be copied verbatim rather than derived from
         * the field name.
         */
        public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_DOCS = "mx_doc_view";
        public static final String MXKIT_CHAT_PLUGIN_KEY_APP_SHAKE = "app_shake";
        public static final String MXKIT_CHAT_PLUGIN_KEY_TRANSFER = "mx_finance_transfer";
        public static final String MXKIT_CHAT_PLUGIN_KEY_LOCATION = "mx_location";
        public static final String MXKIT_CHAT_PLUGIN_KEY_CREATE_A_TOPIC = "create_a_topic";
        public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_CUSTOM_MESSAGE = "share_custom_message";
        public static final String MXKIT_CHAT_PLUGIN_KEY_RICH_MSG = "rich_message";
        /**
         * The only plugin key with uppercase letters; a comparison against a lowercased key would
         * miss it unless equalsIgnoreCase is used.
         */
        public static final String MXKIT_CHAT_PLUGIN_KEY_XY_VIDEO = "XY_Video";
        /**
         * Holds the same text as MX_LICENSED_MODULES_CLOUD_DOC, so a plain string compare cannot
         * tell this plugin key apart from that module key.
         */
        public static final String MXKIT_CHAT_PLUGIN_KEY_CLOUD_DOC = "cloud_doc";
        public static final String MXKIT_CHAT_PLUGIN_KEY_RED_PACKET = "red_packet";
        public static final String MXKIT_CHAT_PLUGIN_KEY_HEALTH_WALK = "walking";
        /**
         * The key text is "meeting"; code matching by value sees that word, not the field name.
         */
        public static final String MXKIT_CHAT_PLUGIN_KEY_VIDEO_STATUS = "meeting";
        public static final String MXKIT_CHAT_PLUGIN_KEY_CONTACT_CARD = "contact_card";
        public static final String MXKIT_CHAT_PLUGIN_KEY_OCU_CARD = "ocu_card";

        // 密聊
        public static final String MXKIT_CHAT_SECRET = "mx_chat_secret";

    }

    /**
     * Share
     */
    public static final class Share {
        /**
         * Action strings (SHARE, share.CHAT, share.CIRCLE) and the data.share extra names that
         * follow share one dotted prefix. Each is matched as a whole, so a shortened or
         * differently cased form is a different key.
         */
        public static final String MXKIT_INTENT_ACTION_SHARE = "com.welbefen.intent.action.SHARE";
        public static final String MXKIT_INTENT_ACTION_SHARE_CHAT = "com.welbefen.intent.action.share.CHAT";
        public static final String MXKIT_INTENT_ACTION_SHARE_CIRCLE = "com.welbefen.intent.action.share.CIRCLE";
        /**
         * The URL, title, description and thumbnail names form one group under data.share; each
         * ends in an uppercase label that is part of the key.
         */
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_URL = "com.welbefen.intent.action.data.share.URL";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_TITLE = "com.welbefen.intent.action.data.share.TITLE";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_DESCRIPTION = "com.welbefen.intent.action.data.share.DESCRIPTION";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_THUMBNAIL_URL = "com.welbefen.intent.action.data.share.THUMBNAIL_URL";
        /**
         * File, app, app-name and conversation extras drop the "action" segment used above; the
         * full dotted string is the key.
         */
        public static final String MXKIT_INTENT_SHARE_FILE_ID = "com.welbefen.intent.share.FILE_ID";
        public static final String MXKIT_INTENT_SHARE_APP_ID = "com.welbefen.intent.share.APP_ID";
        public static final String MXKIT_INTENT_SHARE_APP_NAME = "com.welbefen.intent.share.APP_NAME";
        public static final String MXKIT_INTENT_SHARE_CONVERSATION_ID = "com.welbefen.intent.share.CONVERSATION_ID";
    }

    /**
     * ChatType
     */
    public static final class ChatType {
        /**
         * Chat type values are lowercase words compared by exact text; the group value is the
         * string "multi".
         */
        public static final String MXKIT_CHAT_TYPE_APP = "app";
        public static final String MXKIT_CHAT_TYPE_SINGLE = "single";
        public static final String MXKIT_CHAT_TYPE_MUTI = "multi";
        public static final String MXKIT_CHAT_TYPE_NOTIFICATION = "notification";
        public static final String MXKIT_CHAT_TYPE_OCU = "ocu";
        /**
         * Holds the same "email" text as FileOrigin.MXKIT_FILE_ORIGIN_EMAIL, so a single field
         * that stored both kinds of value could not tell them apart.
         */
        public static final String MXKIT_CHAT_TYPE_EMAIL = "email";// 邮件
        public static final String MXKIT_CHAT_TYPE_CUSTOM = "custom";// 自己开发的

    }

    /**
     * 文件来源
     */
    public static final class FileOrigin {
        /**
         * Origins are plain lowercase words; conversation, circle and email are the three listed
         * here.
         */
        public static final String MXKIT_FILE_ORIGIN_CONVERSATION = "conversation";
        public static final String MXKIT_FILE_ORIGIN_CIRCLE = "circle";
        public static final String MXKIT_FILE_ORIGIN_EMAIL = "email";
    }

    /**
     * AppStore 启动的app 类型
     */
    public static final class APPType {
        /**
         * Types are numbered from 1, so an int left at its default of 0 matches none of the three
         * and reads as no known type.
         */
        public static final int MXKIT_APP_TYPE_ANDROID = 1; // 原生app
        public static final int MXKIT_APP_TYPE_REMOTE_WEB = 2; // remote_web
        public static final int MXKIT_APP_TYPE_PLUGIN = 3; // 企信插件
    }

    /**
     * APP
     */
    public static final class APP {
        public static final String MXKIT_LAUNCH_APP_HEADER = "launchApp://";
        public static final String MXKIT_APP_ID_XYMEETING = "video";
        // 积分商店id
        public static final String MXKIT_APP_ID_INTEGRAL = "points_Store";

        /**
         * These are bare folder names with no separators; a path is built by joining them, e.g.
         * appstore, plugin and tmp joined with "/" give "appstore/plugin/tmp".
         */
        public final static String MXKIT_APPCENTER_FOLDER_NAME = "appstore";
        public final static String MXKIT_APPCENTER_PLUGIN_FOLDER_NAME = "plugin";
        public final static String MXKIT_APPCENTER_DOWNLOAD_TEMP_FOLDER_NAME = "tmp";

    }

    /**
     * AppStore 中的插件类型
     */
    public static final class PluginType {
        /**
         * Type values differ in casing ("APICloud" is mixed, the rest lowercase). Each type shares
         * its field suffix with a folder in PluginFolder: native with android, APICloud with
         * widget, html5 with www, weex with bundlejs.
         */
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_NATIVE = "native";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_APICLOUD = "APICloud";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_LOCAL_WEB = "html5";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_WEEX = "weex";
    }

    /**
     * AppStore 中的插件文件夹
     */
    public static final class PluginFolder {
        /**
         * Folder names are lowercase words without separators; the field suffixes match those in
         * PluginType one for one.
         */
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_NATIVE = "android";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_APICLOUD = "widget";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_LOCAL_WEB = "www";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_WEEX = "bundlejs";
    }

    /**
     * 广播信号Action
     */
    public static final class BroadcastAction {
        /**
         * Broadcast actions are matched whole against a receiver's filter. The four app center
         * actions differ only after a shared prefix, so a receiver registered for one does not
         * receive the others.
         */
        public static final String MXKIT_COMMON_APPS_SERVER_REFRESH = "com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH";
        public static final String MXKIT_COMMON_APPS_FINISHED_EDITING = "com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING";
        public static final String MXKIT_TAB_APPS_SERVER_REFRESH = "com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH";
        /**
         * Local and server refresh of common apps are separate actions; a component that needs
         * both must listen for both strings.
         */
        public static final String MXKIT_COMMON_APPS_LOCAL_REFRESH = "com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH";

        /**
         * This action sits under the conversation namespace rather than the action namespace used
         * above; its full text is what must match.
         */
        public static final String MXKIT_AUTO_ENTER_CHAT = "com.welbefen.conversation.autoenter";

        /**
         * Opened and closed are two separate actions with a shared prefix, so a listener
         * interested in both drawer states registers both.
         */
        public static final String MXCLIENT_DRAWER_OPENED = "com.welbefen.conversation.drawer.opened";
        public static final String MXCLIENT_DRAWER_CLOSED = "com.welbefen.conversation.drawer.closed";

        /**
         * IntentKey holds MXKIT_OUTSIDE_PUSH_MESSAGE_KEY and MXKIT_OUTSIDE_PUSH_MESSAGE_BODY_KEY
         * with matching names, as extra names distinct from this action string.
         */
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE = "com.welbefen.kit.outside.push.message";

        /**
         * IntentKey holds MXKIT_PUBLISH_CHANNEL_NOTIFICATION_ID and _DATA with matching names.
         */
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION = "com.welbefen.common.publishChannelNotification";
        /**
         * The field name mentions revoke while the string ends in dispatch.unread; matching uses
         * the string only.
         */
        public final static String MXKIT_REVOKE_DISPATCH_UNSEEN = "com.welbefen.kit.dispatch.unread";

        /**
         * The spelling "forground" is part of the action text and must be matched exactly as
         * written.
         */
        public static final String MXKIT_MOVE_TASK_FORGROUND = "com.welbefen.task.forground";

        public static final String MXCLIENT_ALLOWED_SCREENSHOT = "com.welbefen.conversation.allowed.screenshot";
        /**
         * The next action begins with this same text plus a suffix; exact matching keeps the two
         * apart, so a receiver for the plain refresh does not get the reload variant.
         */
        public static final String MXKIT_APPSTORE_REFRESH = "com.welbefen.appstore.refresh";
        public static final String MXKIT_APPSTORE_REFRESH_ISNEED_RELOAD = "com.welbefen.appstore.refresh.isNeedReoload";
        public static final String MXKIT_ACTION_FINISH_AUTH_ACTIVITY = "com.welbefen.action.FINISH_AUTH_ACTIVITY";
        /**
         * Unlike most actions here, this one is a bare snake_case word with no dotted prefix; the
         * contact refresh action below uses the same style.
         */
        public static final String MXKIT_ACTION_MAIL_DISMISS_DIALOG = "mxkit_action_mail_dismiss_dialog";
        public static final String MXKIT_ACTION_EMOJI_SYNC = "com.welbefen.action.emoji.sync";
        public static final String MXKIT_ACTION_CHAT_TOOLBAR_STATUS = "com.welbefen.action.chat.toolbar.status";
        /**
         * The meeting push action sits under its own meeting namespace, separate from the action
         * segment used by its neighbours.
         */
        public final static String MXKIT_ACTION_MEETING = "com.welbefen.meeting.push";
        public final static String MXKIT_CONTACT_ME_REFRESH_STATE = "mxkit_contact_me_refresh_sate";

        /**
         * The circle refresh action follows the action-namespace form with an uppercase suffix,
         * like the app center actions above.
         */
        public static final String MXKIT_CIRCLE_PART_REFRESH = "com.welbefen.action.CIRCLE_PART_REFRESH";

        /**
         * The ornament update action is all lowercase after the prefix, unlike the circle refresh
         * action above it.
         */
        public static final String MXKIT_ACTION_CURRENT_USER_ORNAMENT_UPDATE = "com.welbefen.action.current.user.ornament.update";

    }

    /**
     * 资源文件的类型
     */
    public static final class FileType {
        /**
         * The values include the leading dot, so appending one to a base name needs no separator
         * ("skin" plus SKIN_SOURCE_TYPE gives "skin.zip"), and an endsWith check must include the
         * dot.
         */
        public static final String SKIN_SOURCE_TYPE = ".zip";
        public static final String ANIMATION_SOURCE_TYPE = ".json";

    }

    /**
     * 企信内部用于aes加密的Key值
     */
    public static final class AES {

        /**
         *
         * COMMON_ENCRYPT_JS_KEY、COMMON_ENCRYPT_IV、COMMON_IV AES加密的key和iv
         */
        public static final String COMMON_ENCRYPT_JS_KEY = "PLACEHOLDER_KEY0";
        /**
         * AES needs a 16-byte IV and a 16-, 24- or 32-byte key, so whatever these strings hold
         * must convert to one of those byte lengths in the charset used to turn them into bytes.
         */
        public static final String COMMON_ENCRYPT_IV = "PLACEHOLDER_IV00";
        public static final String COMMON_IV = "PLACEHOLDER_IV01";
    }

    /**
     * 传递Json参数
     */
    public static class IntentKey {

        /**
         * 爱填写的地址
         */
        public static final String MXKIT_WEB_APP_LAUNCH_NAME = "MXKIT_WEB_APP_LAUNCH_NAME";

        /**
         * 构建爱填写的homepath
         */
        public static final String MXKIT_WEB_APP_LAUNCH_HOME_PATH = "MXKIT_WEB_APP_LAUNCH_HOME_PATH";

        /**
         * webview预览
         */
        public static final String MXKIT_WEB_PREVIEW = "MXKIT_WEB_PREVIEW";

        /**
         * 启动url
         */
        public static final String MXKIT_WEB_LAUNCH_APP_URL = "MXKIT_WEB_LAUNCH_APP_URL";

        /**
         * web启动参数,待续加
         */
        public static final String MXKIT_WEB_LAUNCH_URL = "MXKIT_WEB_LAUNCH_URL";
        /**
         * 企信插件的title
         */
        public static final String MXKIT_WEB_LAUNCH_TITLE = "MXKIT_WEB_LAUNCH_TITLE";

        /**
         * 企信插件的参数
         */
        public static final String MXKIT_WEB_LAUNCH_PLUGIN_CONFIG = "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG";
        /**
         * 企信插件的名字，用于特殊处理业务
         */
        public static final String MXKIT_WEB_LAUNCH_PLUGIN_NAME = "MXKIT_WEB_LAUNCH_PLUGIN_NAME";

        /**
         *
         * 启动web type
         */
        public static final String MXKIT_WEB_LAUNCH_TYPE = "MXKIT_WEB_LAUNCH_TYPE";
        /**
         * web share文档开关
         */
        public static final String MXKIT_SHARE_GRAPH = "MXKIT_WEB_SHARE_GRAPH";

        /**
         * 云文档图文消息
         */
        public static final String MXKIT_CLOUD_DOC_GRAPH_MESSAGE = "MXKIT_CLOUD_DOC_GRAPH_MESSAGE";
        /**
         * 插件启动服务器表和插件id
         */
        public static final String MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS = "MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS";

        // 启动web地址
        public static final String MXKIT_WEB_LAUNCH_OWA_FLAG = "/mx_owa_url";
        /**
         * Extension parameters travel under a key whose text equals the field name, like most
         * MXKIT_WEB keys here.
         */
        public static final String MXKIT_WEB_LAUNCH_EXT_PARAMS = "MXKIT_WEB_LAUNCH_EXT_PARAMS";

        /**
         * Key text equals the field name; a sender and a reader must both use this constant to
         * agree on it.
         */
        public static final String MXKIT_PLUGIN_MESSAGE = "MXKIT_PLUGIN_MESSAGE";

        /**
         * 是否显示扫描二维码图标
         */
        public static String MXKIT_WEB_HAS_EXTRA_OPERATE = "has_extra_operate";
        /**
         * web启动提供webview标题栏自定义接口
         */
        public static final String MXKIT_WEB_VIEW_CUSTOM_TITLE_FLAG = "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG";

        /**
         * webview是否以弹出方式显示
         */
        public static final String MXKIT_WEB_IS_POPUP = "MXKIT_WEB_IS_POPUP";

        /**
         * webview是否显示缓存功能标志 当网络不稳定，加载失败的时候 获取本地的缓存
         */
        public static final String MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR = "MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR";

        /**
         * 选人的标题
         */
        public static final String SELECT_USER_TITLE = "select_user_title";
        /**
         * 显示当前群id
         */
        public static final String SHOW_CURRENT_CHAT_ID = "chat_id";

        /**
         * 显示其所在群
         */
        public static final String SHOW_CURRENT_GROUP_WORK_CIRCLE = "group_id";

        /**
         * 显示当前消息
         */
        public static final String SHOW_CURRENT_MESSAGE_ID = "message_id";

        /**
         * 当前登录用户
         */
        public static final String MXKIT_CURRENT_USER = "intent_current_user";

        /**
         * 中心页面传递参数id
         */
        public static final String MXKIT_CONTACT_DEPART_ID = "mxkit_contact_depart_id";

        /**
         * 中心页面传递参数，是否展示禁用部门
         */
        public static final String MXKIT_CONTACT_DEPART_SELECTABLE = "mxkit_contact_depart_selectable";
        /**
         * 中心页面传递参数，已选择人员id
         */
        public static final String MXKIT_CONTACT_HAD_SELECTED = "mxkit_contact_had_selected";
        /**
         * 中心页面选择人员之后需要的参数包含多个参数
         */
        public static final String MXKIT_CONTACT_PARAMS = "mxkit_contact_params";
        /**
         * 会话消息附加的正文
         */
        public static final String MX_CONVERSATION_MESSAGE_ADD_BODYTEXT = "conversation_message_add_body_text";
        /**
         * 消息添加附件
         */
        public static final String MX_MESSAGE_ADD_ATTACHMENT = "message_add_attachment";

        /**
         * 邮件启动界面的发件人-name
         */
        public static final String USER_NAME = "user_name";

        /**
         * 邮件启动界面的发件人-avatar
         */
        public static final String USER_AVATAR_URL = "user_avatar";

        /**
         * 邮件启动模式
         */
        public static final String EXTRA_SEND_MESSAGE_FROM_CONVERSATION = "extra_send_mail_from_conversation";
        /**
         * 提示标题
         */
        public static final String MX_COMMON_TIP_TITLE_KEY = "tip_title";

        /**
         * 提示内容
         */
        public static final String MX_COMMON_TIP_CONTENT_KEY = "tip_content";

        /**
         * 带出当前群成员个数
         */
        public static final String MXKIT_CONVERSATION_MEMBERS_COUNT = "mxkit_conversation_members_count";

        /**
         * 邮件启动场景
         */
        public static final String EXTRA_NEW_MESSAGE_ADDRESS_FROM = "extra_new_message_from";

        /**
         * 跳转到会话，带出左侧标志未读消息的数量
         */
        public static final String MX_CONVERSAION_SHOW_LEFT_UNREAD_COUNT = "conversation_show_left_unread_count";

        /**
         * 跳转会话 id
         */
        public static final String MX_CONVERSATION_ID = "conversation_id";

        /**
         * 移动文件 的启会话
         */
        public static final String MX_CONVERSATION_ID_START_PAN = "conversation_id_to_start_pan";

        /**
         * 从docView 去移动文件
         */
        public static final String MX_CONVERSATION_FROM_DOCVIEW = "from_docview";

        /**
         * 保存文件id 在op跳转用
         */
        public static final String MX_PAN_CONVERSATION_FILE_ID = "pan_file_id";

        /**
         * The meeting keys that follow are lowercase snake_case, unlike the uppercase MXKIT_WEB
         * keys above.
         */
        public static final String MXKIT_INTENT_MEETING_EXTRA_PARAM = "mxkit_intent_meeting_extra_param";
        public static final String MXKIT_INTENT_DATA_MEETING = "mxkit_intent_data_meeting";
        /**
         * Distinct from the picture-in-picture notification click key further down; each names its
         * own extra.
         */
        public static final String MXKIT_INTENT_DATA_MEETING_NOTIFICATION_CLICK = "mxkit_intent_data_meeting_notification_click";
        /**
         * Key for the desktop login status; the string is all lowercase.
         */
        public static final String MXKIT_PC_LOGIN_STATUS = "mxkit_pc_login_status";
        /**
         * Key and body key differ only by the body segment; using one where the other is meant
         * reads the wrong extra.
         */
        public final static String MXKIT_OUTSIDE_PUSH_MESSAGE_KEY = "outside_push_message_key";
        public final static String MXKIT_OUTSIDE_PUSH_MESSAGE_BODY_KEY = "outside_push_message_body_key";

        /**
         * Id and data for a published channel notification go under two separate keys.
         */
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION_ID = "mxkit_publish_channel_notification_id";
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION_DATA = "mxkit_publish_channel_notification_data";

        /**
         * Person selection and forwarding for meetings use two separate keys with a shared prefix.
         */
        public static final String MXKIT_INTENT_MEETING_PERSON_SELECT = "mxkit_intent_meeting_person_select";
        public static final String MXKIT_INTENT_MEETING_FORWARD = "mxkit_intent_meeting_forward";

        /**
         * The stored text ("cotain") differs from the field name; both ends must go through this
         * constant to agree.
         */
        public static final String MXKIT_CONTACT_CUSTOM_CONTAIN_COMMON = "mxkit_contact_custom_cotain_common";

        /**
         * Holds "mxkit_contact_custom_depart_id"; the key MXKIT_CONTACT_CUSTOM_DEPAET further down
         * holds the same text without "_id", so the two are separate keys.
         */
        public static final String MXKIT_CONTACT_CUSTOM_DEPART_ID = "mxkit_contact_custom_depart_id";

        /**
         * Key text matches the lowercased field name.
         */
        public static final String MXKIT_CONTACT_NEED_SEARCH = "mxkit_contact_need_search";

        /**
         * Holds "js_record_quality"; the next key starts with the same text and adds a suffix, so
         * a prefix match would confuse them.
         */
        public static final String MXKIT_JS_RECOARD_QUALIY = "js_record_quality";

        /**
         * A separate key from the one above, despite the shared prefix.
         */
        public static final String MXKIT_JS_RECOARD_USE_SAME_NAME = "js_record_quality_user_same_name";

        /**
         * JS-originated location and pan keys use a "js" segment in different positions; copy the
         * text exactly.
         */
        public static final String MX_JS_START_LOCATION = "start_location_from_js";

        public static final String MX_JS_OPEN_PAN = "js_open_pan";

        /**
         * Event scenario id key, lowercase like the contact keys.
         */
        public static final String MXKIT_EVENT_SCENARIO_ID = "mxkit_event_scenario_id";

        /**
         * Key text equals the field name in uppercase.
         */
        public static final String INTENT_TAB_MENU_INFO = "INTENT_TAB_MENU_INFO";

        /**
         * Holds "mxkit_contact_custom_depart", a prefix of MXKIT_CONTACT_CUSTOM_DEPART_ID's text;
         * exact-match lookups still keep them apart.
         */
        public static final String MXKIT_CONTACT_CUSTOM_DEPAET = "mxkit_contact_custom_depart";

        /**
         * An action-like name, but it is held among the extra names and used as a key string.
         */
        public static final String MX_INTENT_ACTION_SAVE_TO_PAN = "save_to_pan";

        /**
         * Emoji usage key under the conversation prefix.
         */
        public static final String MX_CONVERSATION_USE_EMOJI = "conversation_use_emoji";

        /**
         * The person info, permission check and model keys share the mxkit_contact prefix.
         */
        public static final String MXKIT_CONTACT_PERSON_INFO = "mxkit_contact_person_info";

        /**
         * Permission check key; its text matches the lowercased field name.
         */
        public static final String MXKIT_CONTACT_JUDGE_PERMISSION = "mxkit_contact_judge_permission";

        /**
         * The string lacks the mxkit_ prefix used by neighbouring keys.
         */
        public static final String MXKIT_LAUNCH_REMOTE_WEB_APP = "launch_remote_web_app";

        /**
         * Separate from the meeting notification click key above; a reader checking one does not
         * see the other.
         */
        public static final String MXKIT_INTENT_DATA_PIP_MODE_NOTIFICATION_CLICK = "mxkit_intent_data_pip_mode_notification_click";

        /**
         * Show-detail key; like several others it repeats the field name in lowercase.
         */
        public static final String MX_CONVERSAION_SHOW_DETAIL_MSG = "mx_conversation_show_detail_msg";
        /**
         * Contact model key in the same mxkit_contact family.
         */
        public static final String MXKIT_CONTACT_MODEL = "mxkit_contact_model";
        /**
         * Secret-chat origin key.
         */
        public static final String MXKIT_FROM_SECRET_CHAT = "mxkit_from_secret_chat";
        /**
         * The open-message and open-with-message keys differ only by "with_"; exact matching keeps
         * them apart.
         */
        public static final String MX_OPEN_CONVERSATION_MESSAGE = "mx_open_conversation_message";
        public static final String MX_OPEN_CONVERSATION_WITH_MESSAGE = "mx_open_conversation_with_message"; // 点击推送携带消息id打开聊天
        /**
         * Floating app id and icon use two keys with a shared prefix.
         */
        public static final String MXKIT_WEB_FLOATING_APP_ID = "mxkit_web_floating_app_id";
        public static final String MXKIT_WEB_FLOATING_APP_ICON = "mxkit_web_floating_app_icon";
        /**
         * Contains mixed case ("isAllDept") inside a lowercase key, and lookups are
         * case-sensitive.
         */
        public static final String MXKIT_CONTACT_ISALLDEPT = "mxkit_contact_isAllDept";
        /**
         * Uses an "mx_web" prefix rather than the uppercase MXKIT_WEB_ form of the other web keys.
         */
        public static final String MXKIT_WEB_LAUNCH_HEADER_BG_COLOR = "mx_web_launch_header_bg_color";

        /**
         * 启动activity动画方式
         */
        public static final String MX_ACTIVITY_START_ANIM = "activity_start_anim";
    }

    /**
     * app动画方式
     */
    public static final class MXActivityStartAnim {
        /**
         * Codes run from 100 to 103, one per start animation, with 100 the default. Starting at
         * 100 means an int that falls back to 0 matches none of them. These fields are not final,
         * so they are read at use and any code can change them.
         */
        public static int ACTIVITY_START_DEFAULT = 100;
        public static int ACTIVITY_START_BOTTOM_TO_TOP = 101; // 底部进入
        public static int ACTIVITY_START_ALPHA = 102; // 透明进入
        public static int ACTIVITY_START_NONE = 103; // 无动画
    }

    /**
     * activity 堆栈管理
     *
     *
     */
    public static final class MXActivityStackFlag {

        /**
         * 切换账号的activity
         */
        public static final String SWITCH_ACCOUNT_STACK_FLAG = "CUSTOM_STACK_FLAG";

        /**
         * 忘记密码
         */
        public static final String FORGET_PASSWORD_STACK_FLAG = "FORGET_PASSWORD_STACK_FLAG";

        /**
         * 重置密码
         */
        public static final String RESET_PASSWORD_STACK_FLAG = "RESET_PASSWORD_STACK_FLAG";

    }

    /**
     * 设置锁屏
     *
     */
    public static final class MXScreenlock {
        /**
         * Modes run from 0 to 3, and 0 is the free mode, so an int read that falls back to 0 lands
         * on the free mode. Not final, so they can be reassigned at runtime.
         */
        public static int PWD_SCREEN_MODE_FREE = 0;
        public static int PWD_SCREEN_MODE_FORCE = 1;
        public static int PWD_SCREEN_MODE_BACKGROUND = 2;
        public static int PWD_SCREEN_MODE_CANCEL_ONLY = 3;
        /**
         * The preference or extra key under which one of the modes above is stored.
         */
        public static String PWD_SCREEN_MODE_KEY = "PWD_SCREEN_MODE_KEY";
        /**
         * Keys for a chat id and an app URL to open automatically; like the mode codes they are
         * not final.
         */
        public static String AUTO_ENTER_CHAT_ID = "auto_chat_id";
        /**
         * Key for an app URL, distinct from the chat id key above.
         */
        public static String AUTO_OPEN_APP_URL = "auto_open_app_url";
        public static String SHOW_CHAT_LIST_FLAG = "show_chat_list"; // 锁屏时，是否自动跳转到指定会话
    }

    /**
     * 云文档筛选锚点
     */

    public static final class CLOUD_DOC_ANCHOR_PATH {
        /**
         * 选择文件列表
         */
        public static final String CLOUD_DOC_SELECT_FILE_LIST = "/#/file_list";

        /**
         * 群聊升级
         */
        public static final String CLOUD_DOC_ESCALATE_GROUP_CHAT = "/#/scene";

        /**
         * 组建群文件系统
         */
        public static final String CLOUD_DOC_CHAT_GROUP_FOLDER = "/#/main/classify";

        /**
         * 移动文件
         */
        public static final String CLOUD_DOC_MOVE_FILE = "/#/main/directory_list";

        /**
         * 申请权限
         */
        public static final String CLOUD_DOC_APPLY_PERMISSION = "/#/apply-for-permission";

    }

    /**
     * 企信代办消息类型
     */
    public static final class CHAT_AGENCY_MSG_TYPE {
        // 企信notice 的类型
        public static final String CHAT_AGENCY_MSG_TYPE_NOTICE = "agency_notice";// 通知代办
    }

    /**
     * 企信消息类型
     */
    public static final class CHAT_SYS_MSG_SOURCE {
        // 企信notice 的类型
        public static final String CHAT_SYS_MSG_SOURCE_AGENCY = "agency";// 审批
        /**
         * Holds "solitaire", which differs from the licensed module key "group_solitaire", so the
         * two sets of values cannot be compared directly.
         */
        public static final String CHAT_SYS_MSG_SOURCE_SOLITAIRE = "solitaire";// 接龙
        /**
         * Notice source text is "notice_message", not the "agency_notice" value of
         * CHAT_AGENCY_MSG_TYPE.
         */
        public static final String CHAT_SYS_MSG_SOURCE_NOTICE = "notice_message";// 通知
        /**
         * Lowercase snake_case like the other sources, and matched by exact text.
         */
        public static final String CHAT_SYS_MSG_SOURCE_HISTORY_MESSAGE = "history_message"; // 增量拉取消息

    }
}
