/*
 * A closed table of endpoint descriptors. The class is final and its constructors are private, so
 * the constants below and the copies insertParam returns are the only instances. Each one holds an
 * HTTP method, a path template and the class the reply is parsed into, all final, so a template
 * never changes once built. A request fills a template with insertParam and reads the copy through
 * the getters, which leaves the constant reusable. Placeholders are scanned by hand rather than
 * passed to String.format, so %d and %s only mark slots and accept any value.
 */
package com.welbefen.kit.internal.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The server endpoints the kit calls: the method a caller usually sends with, the path (relative
 * paths are prefixed with the server host by HttpRequestClient) and the class the JSON reply is
 * parsed into. Paths with placeholders are filled by insertParam, which returns a new instance so
 * the shared constants are never changed.
 */
public final class MXInterface {

    /**
     * Constants that share a path, such as this one and QUERY_BACKLOG_LIST, differ only in their
     * method. Every entry built with two arguments parses its reply into Object.
     */
    public static final MXInterface ADD_BACKLOG = new MXInterface(MXMethod.POST, "/api/v1/backlog/tasks");
    public static final MXInterface ADD_DELAY_MESSAGES = new MXInterface(MXMethod.POST, "/api/v1/delay_messages");
    /**
     * The two slots are filled left to right: insertParam("a", "b") gives "/api/v1/analysis/a/b".
     */
    public static final MXInterface ANALYSIS = new MXInterface(MXMethod.GET, "/api/v1/analysis/%s/%s");
    public static final MXInterface APPCENTER_OCU_BANNER = new MXInterface(MXMethod.GET, "/api/v1/ocus/banners");
    public static final MXInterface APPSTORE_ALL_APPS = new MXInterface(MXMethod.GET, "/api/v1/apps");
    /**
     * %d marks a slot, but the value's type is not checked: insertParam("7") and insertParam(7)
     * give the same path.
     */
    public static final MXInterface APPSTORE_APPS_CATEGORY_APPS = new MXInterface(MXMethod.GET, "/api/v1/apps/categories/%d");
    public static final MXInterface APPSTORE_APPS_INFO = new MXInterface(MXMethod.GET, "/api/v1/apps/info/%s");
    public static final MXInterface APPSTORE_APPS_MINE = new MXInterface(MXMethod.GET, "/api/v1/apps/mine");
    /**
     * Same path as APPSTORE_APPS_MINE; POST versus GET is the only difference.
     */
    public static final MXInterface APPSTORE_APPS_MINE_ADD = new MXInterface(MXMethod.POST, "/api/v1/apps/mine");
    /**
     * A value placed before any '?' is written raw, so a '/' inside it adds a path segment.
     */
    public static final MXInterface APPSTORE_APPS_MINE_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/apps/mine/%s");
    public static final MXInterface APPSTORE_APPS_NOT_INSTALLED = new MXInterface(MXMethod.GET, "/api/v1/apps/not_installed");
    /**
     * Same template as APPSTORE_UPDATE_INFO_LIST apart from the noauth segment.
     */
    public static final MXInterface APPSTORE_NOAUTH_UPDATE_INFO_LIST = new MXInterface(MXMethod.GET, "/api/v1/noauth/apps/upgrade_info/%s");
    public static final MXInterface APPSTORE_UPDATE_INFO_LIST = new MXInterface(MXMethod.GET, "/api/v1/apps/upgrade_info/%s");
    /**
     * Has no slots, so the constant can be used directly; insertParam would only return a copy
     * with the same path.
     */
    public static final MXInterface APP_RECENT_USE_OID = new MXInterface(MXMethod.GET, "/api/v1/apps/recent");
    public static final MXInterface APP_SSO_TOKEN = new MXInterface(MXMethod.POST, "/api/v1/apps/sso_token");
    /**
     * Like OAUTH2 and SSO_LOGIN, this path lies outside the /api/v1 prefix.
     */
    public static final MXInterface AUTH_CODE_LOGIN = new MXInterface(MXMethod.POST, "/oauth2/token/sms");
    public static final MXInterface AUTH_CODE_SEND = new MXInterface(MXMethod.POST, "/api/v1/auth_code/sms");
    /**
     * Slots beyond the values given stay as written: insertParam() returns a copy that still reads
     * "/api/v1/conversations/%d/dissolve".
     */
    public static final MXInterface BREAK_UP_CONV = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d/dissolve");
    public static final MXInterface CARD_INTERACT_POST = new MXInterface(MXMethod.POST, "/api/v1/card_messages/interact");
    public static final MXInterface CARD_MESSAGE_CLICK_CALLBACK = new MXInterface(MXMethod.POST, "/api/v1/card_messages/click");
    public static final MXInterface CARD_MESSAGE_HISTORY = new MXInterface(MXMethod.POST, "/api/v1/card_messages/sync");
    public static final MXInterface CARD_MESSAGE_SEND = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/card_messages");
    public static final MXInterface CARD_MESSAGE_UPDATE = new MXInterface(MXMethod.PUT, "/api/v1/card_messages/%d");
    public static final MXInterface CHANGE_SKIN_GET_USED_THEMES = new MXInterface(MXMethod.GET, "/api/v1/themes/used");
    public static final MXInterface CHANGE_START_ANIMATION = new MXInterface(MXMethod.GET, "/api/v1/themes/start_animation");
    public static final MXInterface CHAT_AGENCY_LIST = new MXInterface(MXMethod.GET, "/api/v1/group_agency");
    public static final MXInterface CHAT_CREATE_AGENCY = new MXInterface(MXMethod.POST, "/api/v1/group_agency/create");
    public static final MXInterface CHAT_DELETE_AGENCY = new MXInterface(MXMethod.POST, "/api/v1/group_agency/delete");
    public static final MXInterface CHAT_GROUP_CHANGE_ADMIN = new MXInterface(MXMethod.POST, "/api/v1/group_chat/change_admin");
    public static final MXInterface CHAT_GROUP_ESCALATE = new MXInterface(MXMethod.POST, "/api/v1/group_chat/escalate");
    public static final MXInterface CHAT_REPLY_AGENCY = new MXInterface(MXMethod.POST, "/api/v1/group_agency/reply");
    public static final MXInterface CHAT_REVOKE_AGENCY = new MXInterface(MXMethod.POST, "/api/v1/group_agency/revoke");
    public static final MXInterface COLLECTION_ADD = new MXInterface(MXMethod.POST, "/api/v1/favorites");
    /**
     * COLLECTION_ADD, COLLECTION_DELETE and COLLECTION_LIST share the favorites base, and only the
     * delete form has a slot.
     */
    public static final MXInterface COLLECTION_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/favorites/%d");
    public static final MXInterface COLLECTION_LIST = new MXInterface(MXMethod.GET, "/api/v1/favorites");
    public static final MXInterface COMMON_SEARCH_TEMPLATE_TYPES = new MXInterface(MXMethod.GET, "/api/v1/search/template_types");
    /**
     * Same method and path as APPSTORE_UPDATE_INFO_LIST, but a separate instance. MXInterface
     * defines no equals, so the two compare unequal.
     */
    public static final MXInterface COMMON_SERVER_REQUEST = new MXInterface(MXMethod.GET, "/api/v1/apps/upgrade_info/%s");
    public static final MXInterface COMPLETE_BACKLOG = new MXInterface(MXMethod.PUT, "/api/v1/backlog/tasks/%s/status");
    public static final MXInterface CONVERSATION_ADD_MULTI = new MXInterface(MXMethod.POST, "/api/v1/conversations/saved");
    public static final MXInterface CONVERSATION_ADD_VIP = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/close_friends");
    public static final MXInterface CONVERSATION_ANNOUNCE = new MXInterface(MXMethod.GET, "/api/v1/conversations/%d/notice");
    /**
     * Two numeric slots. Given one value, the second slot stays "%d", and a later insertParam call
     * on the returned copy fills it.
     */
    public static final MXInterface CONVERSATION_API_EVENT = new MXInterface(MXMethod.GET, "/api/v1/conversations/%d/events/%d");
    public static final MXInterface CONVERSATION_BASE_SETTING = new MXInterface(MXMethod.GET, "/api/v1/conversations/settings");
    public static final MXInterface CONVERSATION_CHANGE_NAME = new MXInterface(MXMethod.PUT, "/api/v1/conversations/%d/name");
    public static final MXInterface CONVERSATION_COME_IN_TIME = new MXInterface(MXMethod.GET, "/api/v1/conversations/join_time");
    public static final MXInterface CONVERSATION_CURRENT_STICKY = new MXInterface(MXMethod.GET, "/api/v1/conversations/sticky");
    /**
     * Same path as CONVERSATION_INFO; the stored method is the only difference.
     */
    public static final MXInterface CONVERSATION_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d");
    public static final MXInterface CONVERSATION_DELETE_MULTI = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/saved/%d");
    /**
     * Filling in two steps also works: insertParam(12).insertParam(34) ends with the same path as
     * insertParam(12, 34).
     */
    public static final MXInterface CONVERSATION_DELETE_PEOPLE = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d/users/%d");
    /**
     * The user id list lies after '?', so it is URL-encoded: insertParam(5, "1,2") gives
     * "/api/v1/conversations/5/users?user_ids=1%2C2", while the 5 before the '?' stays raw.
     */
    public static final MXInterface CONVERSATION_DELETE_USERS = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d/users?user_ids=%s");
    /**
     * Shares the close_friends base with CONVERSATION_ADD_VIP; the delete form adds a second
     * numeric slot after it.
     */
    public static final MXInterface CONVERSATION_DELETE_VIP = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d/close_friends/%d");
    public static final MXInterface CONVERSATION_GRAPH_CREATE = new MXInterface(MXMethod.POST, "/api/v1/graphs");
    public static final MXInterface CONVERSATION_GRAPH_MULTI = new MXInterface(MXMethod.GET, "/api/v1/graphs/conversations/%d");
    public static final MXInterface CONVERSATION_INFO = new MXInterface(MXMethod.GET, "/api/v1/conversations/%d");
    public static final MXInterface CONVERSATION_INFO_LIST = new MXInterface(MXMethod.GET, "/api/v1/conversations/list/%s");
    /**
     * The ids value follows the literal '?', so it passes through encode, and a space in it
     * becomes '+'.
     */
    public static final MXInterface CONVERSATION_INIT_STICKY = new MXInterface(MXMethod.POST, "/api/v1/conversations/sticky/init?ids=%s");
    public static final MXInterface CONVERSATION_INVITE = new MXInterface(MXMethod.POST, "/api/v1/conversations/invite/%d");
    /**
     * A slot followed by a literal segment: insertParam(8) gives "/api/v1/conversations/8/read".
     */
    public static final MXInterface CONVERSATION_MARK_READ = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/read");
    public static final MXInterface CONVERSATION_MARK_SEEN = new MXInterface(MXMethod.POST, "/api/v1/conversations/seen");
    public static final MXInterface CONVERSATION_MEMBERS_BY_USER_IDS = new MXInterface(MXMethod.GET, "/api/v1/users/by_ids");
    public static final MXInterface CONVERSATION_MESSAGE_RECEIPT = new MXInterface(MXMethod.GET, "/api/v1/conversations/messages/receipts");
    public static final MXInterface CONVERSATION_MESSAGE_SIGN_DATA = new MXInterface(MXMethod.POST, "/api/v1/conversations/sign_data/%d");
    public static final MXInterface CONVERSATION_MESSAGE_SYNC = new MXInterface(MXMethod.POST, "/api/v1/conversations/messages/sync");
    public static final MXInterface CONVERSATION_NAME_MODIFY = new MXInterface(MXMethod.PUT, "/api/v1/conversations/%d/only_admin_change_name");
    public static final MXInterface CONVERSATION_NEW_MULTI = new MXInterface(MXMethod.POST, "/api/v1/conversations");
    /**
     * The single slot ends the path, so 42 gives "/api/v1/conversations/single/42".
     */
    public static final MXInterface CONVERSATION_NEW_SINGLE = new MXInterface(MXMethod.GET, "/api/v1/conversations/single/%d");
    public static final MXInterface CONVERSATION_PLUGIN_CHANGE_STATUS = new MXInterface(MXMethod.POST, "/api/v1/conversation_plugins/status");
    public static final MXInterface CONVERSATION_PROHIBITED = new MXInterface(MXMethod.PUT, "/api/v1/conversations/%d/prohibited");
    public static final MXInterface CONVERSATION_PROHIBITED_USERS = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/prohibited_users");
    public static final MXInterface CONVERSATION_QUERY_BY_OCU = new MXInterface(MXMethod.GET, "/api/v1/ocus/%d/conversations");
    public static final MXInterface CONVERSATION_REPLY = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/messages");
    /**
     * The message id comes before the '?' and goes in raw. The network id follows it and passes
     * through encode, which leaves digits unchanged.
     */
    public static final MXInterface CONVERSATION_REVOKE_MESSAGE = new MXInterface(MXMethod.DELETE, "/api/v1/messages/%d?network_id=%d");
    public static final MXInterface CONVERSATION_ROBOT_CHANGE_STATUS = new MXInterface(MXMethod.POST, "/api/v1/robots/status");
    public static final MXInterface CONVERSATION_ROBOT_LIST = new MXInterface(MXMethod.GET, "/api/v1/robots");
    /**
     * A %s slot inside the path. The text is not encoded, so it must already be valid as a path
     * segment.
     */
    public static final MXInterface CONVERSATION_ROBOT_SKILL = new MXInterface(MXMethod.GET, "/api/v1/robots/%s/skills");
    public static final MXInterface CONVERSATION_SCENE_CONFIG_LIST = new MXInterface(MXMethod.GET, "/api/v1/scenes/configs");
    public static final MXInterface CONVERSATION_SCENE_MULTI_TPL_CONFIG = new MXInterface(MXMethod.GET, "/api/v1/scenes/templates/multi_config");
    public static final MXInterface CONVERSATION_SCENE_PLUGIN_INFO = new MXInterface(MXMethod.GET, "/api/v1/scenes/plugins");
    public static final MXInterface CONVERSATION_SCENE_PLUGIN_LIST = new MXInterface(MXMethod.GET, "/api/v1/scenes/plugins/by_conversation");
    public static final MXInterface CONVERSATION_SCENE_SINGLE_TPL_CONFIG = new MXInterface(MXMethod.GET, "/api/v1/scenes/templates/single_config");
    public static final MXInterface CONVERSATION_SCENE_TEMPLATE = new MXInterface(MXMethod.GET, "/api/v1/scenes/templates");
    public static final MXInterface CONVERSATION_SECRET_INFO = new MXInterface(MXMethod.GET, "/api/v1/conversations/secret");
    public static final MXInterface CONVERSATION_SECRET_REPLY = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/secret_messages");
    public static final MXInterface CONVERSATION_SET_NEW_ADMIN = new MXInterface(MXMethod.POST, "/api/v1/conversations/%d/owner");
    public static final MXInterface CONVERSATION_SYNC_INVITE = new MXInterface(MXMethod.PUT, "/api/v1/conversations/%d/invite_confirm");
    public static final MXInterface CONVERSATION_SYNC_MULTI = new MXInterface(MXMethod.GET, "/api/v1/conversations/multi");
    public static final MXInterface CONVERSATION_SYNC_NOTIFY = new MXInterface(MXMethod.PUT, "/api/v1/conversations/%d/remind");
    public static final MXInterface CONVERSATION_UPDATE_STICKY = new MXInterface(MXMethod.POST, "/api/v1/conversations/sticky");
    public static final MXInterface CORPORATE_CHAT = new MXInterface(MXMethod.GET, "/api/v1/corporate_chats/%d");
    public static final MXInterface CREATE_CHAT_GRAPH_OBJECT = new MXInterface(MXMethod.PUT, "/api/v1/chat_graphs");
    public static final MXInterface CURRENT_PREFERENCE = new MXInterface(MXMethod.POST, "/api/v1/users/current/preference");
    public static final MXInterface DELAY_MESSAGES = new MXInterface(MXMethod.GET, "/api/v1/delay_messages");
    /**
     * Same method and path as DELAY_MESSAGES_DONE, held in a different instance.
     */
    public static final MXInterface DELAY_MESSAGES_ALL_DONE = new MXInterface(MXMethod.POST, "/api/v1/delay_messages/%d/done");
    public static final MXInterface DELAY_MESSAGES_DONE = new MXInterface(MXMethod.POST, "/api/v1/delay_messages/%d/done");
    /**
     * One %s path carries three stored methods: this DELETE, UPDATE_BACKLOG's PUT and
     * QUERY_BACKLOG_DETAIL's GET.
     */
    public static final MXInterface DELETE_BACKLOG = new MXInterface(MXMethod.DELETE, "/api/v1/backlog/tasks/%s");
    public static final MXInterface DELETE_GROUP_SOLITAIRE_REPLY = new MXInterface(MXMethod.POST, "/api/v1/group_solitaire/reply/delete");
    public static final MXInterface GROUP_SOLITAIRE_CREATE = new MXInterface(MXMethod.POST, "/api/v1/group_solitaire/create");
    public static final MXInterface GROUP_SOLITAIRE_DETAIL = new MXInterface(MXMethod.GET, "/api/v1/group_solitaire/detail");
    public static final MXInterface GROUP_SOLITAIRE_EXPORT = new MXInterface(MXMethod.GET, "/api/v1/group_solitaire/export");
    public static final MXInterface GROUP_SOLITAIRE_REPLY = new MXInterface(MXMethod.POST, "/api/v1/group_solitaire/reply");
    public static final MXInterface DELETE_UPLOAD_FILES = new MXInterface(MXMethod.DELETE, "/api/v1/uploaded_files/%s");
    public static final MXInterface DESKTOP_LOGOUT = new MXInterface(MXMethod.POST, "/api/v1/desktop/logout");
    public static final MXInterface DEVICE_MANAGER = new MXInterface(MXMethod.GET, "/api/v1/devices");
    /**
     * DEVICE_MANAGER_DELETE and DEVICE_MANAGER_UPDATE share this template and differ only in
     * method.
     */
    public static final MXInterface DEVICE_MANAGER_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/devices/%s");
    public static final MXInterface DEVICE_MANAGER_UPDATE = new MXInterface(MXMethod.PUT, "/api/v1/devices/%s");
    /**
     * Same template as DOMAIN_JOIN below; DELETE versus POST is the only difference.
     */
    public static final MXInterface DOMAIN_EXIT = new MXInterface(MXMethod.DELETE, "/api/v1/domains/%s/join");
    public static final MXInterface DOMAIN_JOIN = new MXInterface(MXMethod.POST, "/api/v1/domains/%s/join");
    public static final MXInterface DOMAIN_JOINED = new MXInterface(MXMethod.GET, "/api/v1/domains/joined");
    public static final MXInterface DOMAIN_RECOMMEND = new MXInterface(MXMethod.GET, "/api/v1/domains/recommend");
    public static final MXInterface DOMAIN_SEARCH = new MXInterface(MXMethod.GET, "/api/v1/domains/search");
    public static final MXInterface EVENTS_REPORT_SETTING = new MXInterface(MXMethod.GET, "/api/v1/events/setting");
    public static final MXInterface EXCHANGE_LOGOUT = new MXInterface(MXMethod.POST, "/api/v1/mail/exchange/logout");
    public static final MXInterface EXCHANGE_REGISTER = new MXInterface(MXMethod.POST, "/api/v1/mail/exchange/register");
    public static final MXInterface FOLLOW_FILE = new MXInterface(MXMethod.DELETE, "/api/v1/uploaded_files/%d/follow");
    /**
     * One of the five file lists whose reply is parsed into HashMap rather than Object, through
     * the three-argument constructor.
     */
    public static final MXInterface GET_FOLLOWED_FILE_LIST = new MXInterface(MXMethod.GET, "/api/v1/uploaded_files/followed", HashMap.class);
    public static final MXInterface GET_GROUP_FILE_LIST = new MXInterface(MXMethod.GET, "/api/v1/groups/%d/uploaded_files", HashMap.class);
    public static final MXInterface GET_MINI_APPS = new MXInterface(MXMethod.GET, "/api/v1/mini_apps");
    public static final MXInterface GET_RECOVER_FILE_DOWN_URL = new MXInterface(MXMethod.GET, "/api/v1/message_recovery/files/%s");
    public static final MXInterface GET_RECOVER_MESSAGE_AUTH = new MXInterface(MXMethod.GET, "/api/v1/message_recovery/auth");
    public static final MXInterface GET_TOPIC_FILE_LIST = new MXInterface(MXMethod.GET, "/api/v1/topics/%d/uploaded_files", HashMap.class);
    public static final MXInterface GET_UPLOADED_FILE_LIST = new MXInterface(MXMethod.GET, "/api/v1/uploaded_files/mine", HashMap.class);
    public static final MXInterface GET_USER_FILE_LIST = new MXInterface(MXMethod.GET, "/api/v1/users/%d/uploaded_files", HashMap.class);
    public static final MXInterface GET_USER_IDS_BY_LOGINNAMES = new MXInterface(MXMethod.GET, "/api/v1/users/ids");
    public static final MXInterface GLOBAL_SEARCH = new MXInterface(MXMethod.GET, "/api/v1/search");
    public static final MXInterface GRAPHIC_CODE = new MXInterface(MXMethod.GET, "/api/v1/captcha");
    public static final MXInterface GROUP_CHAT_ADMINS = new MXInterface(MXMethod.DELETE, "/api/v1/conversations/%d/admins");
    /**
     * The running_man paths sit under /api/app rather than /api/v1.
     */
    public static final MXInterface HEALTH_GET_PRAISE_ME = new MXInterface(MXMethod.GET, "/api/app/running_man/praise_me/%s");
    /**
     * No slash comes before the slot, so the value is joined straight onto "ranking", and any
     * separator has to come with the value.
     */
    public static final MXInterface HEALTH_GET_RANKING_POLY = new MXInterface(MXMethod.GET, "/api/app/running_man/ranking%s");
    public static final MXInterface HEALTH_GET_SETTING_INFO = new MXInterface(MXMethod.GET, "/api/app/running_man/setting");
    public static final MXInterface HEALTH_JOIN_RANKING = new MXInterface(MXMethod.POST, "/api/app/running_man/join_ranking/%s");
    public static final MXInterface HEALTH_MAIN_PAGE = new MXInterface(MXMethod.GET, "/api/app/running_man/main/%s");
    public static final MXInterface HEALTH_MAIN_PAGE_AVATAR = new MXInterface(MXMethod.POST, "/api/app/running_man/image");
    /**
     * Two %s slots, both before any '?', so both values go in raw and in argument order.
     */
    public static final MXInterface HEALTH_POST_PRAISE = new MXInterface(MXMethod.POST, "/api/app/running_man/praise/%s/%s");
    public static final MXInterface HEALTH_REV_LIKE = new MXInterface(MXMethod.POST, "/api/app/running_man/rev_like/%s");
    public static final MXInterface HEALTH_REV_RANKING = new MXInterface(MXMethod.POST, "/api/app/running_man/rev_ranking/%s");
    public static final MXInterface INTEGRAL_ADD_TASK = new MXInterface(MXMethod.POST, "/api/v1/integral/tasks");
    public static final MXInterface LOCAL_CHAT_FILE_TRANS_CLOUD = new MXInterface(MXMethod.POST, "/api/v1/cloud_doc/from_chat_file");
    public static final MXInterface MAIL_SERVER_CONFIG = new MXInterface(MXMethod.GET, "/api/v1/mail/servers/%s");
    public static final MXInterface MESSAGES_FAVORITE_MULTI = new MXInterface(MXMethod.POST, "/api/v1/favorites/messages");
    public static final MXInterface MESSAGE_RECEIPT = new MXInterface(MXMethod.GET, "/api/v1/messages/receipts");
    public static final MXInterface MESSAGE_RECOVER_POST = new MXInterface(MXMethod.POST, "/api/v1/message_recovery/%s");
    public static final MXInterface MOBILE_LOG_REPORT = new MXInterface(MXMethod.POST, "/api/v1/mobile/report");
    public static final MXInterface MOBILE_LOG_UPLOAD_DONE = new MXInterface(MXMethod.POST, "/api/v1/mobile/report/done");
    public static final MXInterface MODIFY_GROUP_CHAT_SETTING = new MXInterface(MXMethod.POST, "/api/v1/group_chat/settings");
    public static final MXInterface MX_MAIL_DEAL_ACOUNT = new MXInterface(MXMethod.POST, "/api/v1/mail/records");
    public static final MXInterface MX_MAIL_RECORD = new MXInterface(MXMethod.GET, "/api/v1/mail/records/%s");
    public static final MXInterface MX_ONLINEDOC_PREVIEW = new MXInterface(MXMethod.POST, "/api/v1/online_doc/preview");
    public static final MXInterface OAUTH2 = new MXInterface(MXMethod.POST, "/oauth2/token");
    public static final MXInterface OCUS_DETAIL_BY_OCU_ID = new MXInterface(MXMethod.GET, "/api/v1/ocus/%s");
    /**
     * Shares the /ocus/ prefix with OCUS_DETAIL_BY_OCU_ID, which takes %s; the extra by_user
     * segment keeps the two paths apart.
     */
    public static final MXInterface OCUS_DETAIL_BY_OCU_USER_ID = new MXInterface(MXMethod.GET, "/api/v1/ocus/by_user/%d");
    public static final MXInterface OCUS_SUBSCRIBED = new MXInterface(MXMethod.GET, "/api/v1/ocus/subscribed");
    public static final MXInterface OCUS_SUBSCRIBED_SYNC = new MXInterface(MXMethod.DELETE, "/api/v1/ocus/%d/subscription");
    public static final MXInterface OCUS_UNSUBSCRIBED = new MXInterface(MXMethod.GET, "/api/v1/ocus/unsubscribed");
    public static final MXInterface OCU_SSO_TOKEN = new MXInterface(MXMethod.GET, "/api/v1/ocus/%s/sso_token");
    public static final MXInterface PAN_CREATE_DIR = new MXInterface(MXMethod.POST, "/api/v1/pan/dirs");
    public static final MXInterface PAN_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/pan/files/%s");
    public static final MXInterface PAN_FORWARD_TO_MUTIL_CHAT = new MXInterface(MXMethod.POST, "/api/v1/pan/forward/conversation");
    public static final MXInterface PAN_FORWARD_TO_SINGLE_CHAT = new MXInterface(MXMethod.POST, "/api/v1/pan/forward/user");
    public static final MXInterface PAN_GET_DOWNLOAD_URL = new MXInterface(MXMethod.GET, "/api/v1/pan/files/download_url");
    public static final MXInterface PAN_GROUP = new MXInterface(MXMethod.GET, "/api/v1/pan/groups");
    public static final MXInterface PAN_MOVE = new MXInterface(MXMethod.PUT, "/api/v1/pan/files/move");
    public static final MXInterface PAN_MX_UPLOAD = new MXInterface(MXMethod.POST, "/api/v1/pan/files/from_chat");
    public static final MXInterface PAN_PREVIEW = new MXInterface(MXMethod.GET, "/api/v1/pan/files/preview");
    public static final MXInterface PAN_RENAME = new MXInterface(MXMethod.PUT, "/api/v1/pan/files/rename");
    /**
     * The since value follows '?' and is URL-encoded, so a ':' comes out as %3A and a space as
     * '+'.
     */
    public static final MXInterface PAN_SYNC = new MXInterface(MXMethod.GET, "/api/v1/pan/sync?since=%s");
    public static final MXInterface PAN_UPLOAD = new MXInterface(MXMethod.POST, "/api/v1/pan/files");
    public static final MXInterface PING = new MXInterface(MXMethod.GET, "/api/v1/ping");
    public static final MXInterface QUERY_ANA_DATA = new MXInterface(MXMethod.GET, "/api/v1/analysis/data");
    public static final MXInterface QUERY_BACKLOG_BADGE = new MXInterface(MXMethod.GET, "/api/v1/backlog/badges");
    public static final MXInterface QUERY_BACKLOG_CATEGORY = new MXInterface(MXMethod.GET, "/api/v1/backlog/categories");
    /**
     * Both values lie in the query string and are encoded. An '&' inside a value becomes %26, so
     * it can't add a parameter.
     */
    public static final MXInterface QUERY_BACKLOG_DATES = new MXInterface(MXMethod.GET, "/api/v1/backlog/dates?start=%s&end=%s");
    public static final MXInterface QUERY_BACKLOG_DETAIL = new MXInterface(MXMethod.GET, "/api/v1/backlog/tasks/%s");
    public static final MXInterface QUERY_BACKLOG_LIST = new MXInterface(MXMethod.GET, "/api/v1/backlog/tasks");
    /**
     * Two query values, both encoded. Given one value, the categoryId slot stays as "%s".
     */
    public static final MXInterface QUERY_DATE_STATUS = new MXInterface(MXMethod.GET, "/api/v1/backlog/date_status?month=%s&categoryId=%s");
    public static final MXInterface QUICK_REPLY = new MXInterface(MXMethod.POST, "/api/v1/messages/quick_reply");
    public static final MXInterface REFRESH_THIRD_TOKEN = new MXInterface(MXMethod.POST, "/api/v1/third_tokens/refresh");
    public static final MXInterface REMOTE_THEME = new MXInterface(MXMethod.GET, "/api/v1/themes/remote");
    public static final MXInterface REQUEST_CHAT_GRAPH_OBJECT = new MXInterface(MXMethod.GET, "/api/v1/chat_graphs");
    public static final MXInterface REQUEST_LOCAL_FILE_PREVIEW_URL = new MXInterface(MXMethod.GET, "/api/v1/uploaded_files/%s/preview_url");
    public static final MXInterface REQUEST_MESSAGES_BY_ID = new MXInterface(MXMethod.GET, "/api/v1/messages/%d/related");
    public static final MXInterface REQUEST_TEMPLATE_CHAT_LIST = new MXInterface(MXMethod.GET, "/api/v1/scenes/template_chats");
    /**
     * Starts with a slot instead of '/'. The first value is written raw because no '?' precedes
     * it, and the token after "?token=" is encoded.
     */
    public static final MXInterface REQUEST_YOZO_FILE_PREVIEW_URL = new MXInterface(MXMethod.POST, "%s/api/preview?token=%s");
    public static final MXInterface RESET_PASSWORD = new MXInterface(MXMethod.POST, "/api/v1/users/current/password");
    public static final MXInterface SAVE_ACCOUNT_INFO = new MXInterface(MXMethod.PUT, "/api/v1/users/%s");
    public static final MXInterface SAVE_CLOUD_FILE_TO_MINE_SPACE = new MXInterface(MXMethod.POST, "/api/v1/cloud_storage/save_to_mine");
    public static final MXInterface SEARCH_GTASKS_MOBILE = new MXInterface(MXMethod.GET, "/api/v1/gtasks/%d");
    /**
     * The query after "?q=" is form-encoded: insertParam("a b") gives
     * "/api/v1/ocus/unsubscribed/search?q=a+b".
     */
    public static final MXInterface SEARCH_OCUS_UNSUBSCRIBED = new MXInterface(MXMethod.GET, "/api/v1/ocus/unsubscribed/search?q=%s");
    /**
     * A null argument is written as the text "null", because every value goes through
     * String.valueOf.
     */
    public static final MXInterface SIGNOUT = new MXInterface(MXMethod.DELETE, "/api/v1/sessions/%s");
    public static final MXInterface SMS_REQUEST = new MXInterface(MXMethod.GET, "/api/v1/sms/%s");
    public static final MXInterface SSO_LOGIN = new MXInterface(MXMethod.GET, "/sso/login");
    public static final MXInterface SSO_REFRESH = new MXInterface(MXMethod.GET, "/api/v1/sso/refresh");
    public static final MXInterface STORE_FILE_TO_CLOUD_STORAGE = new MXInterface(MXMethod.POST, "/api/v1/cloud_storage/store");
    public static final MXInterface SYNC_ALL_DATA_FROM_SERVER = new MXInterface(MXMethod.GET, "/api/v1/subscriptions");
    public static final MXInterface SYNC_TUNNEL_WHITE_LIST = new MXInterface(MXMethod.GET, "/api/v1/tunnel/white_list");
    public static final MXInterface TAB_BAR_INDEX = new MXInterface(MXMethod.GET, "/api/v1/tab_bar");
    public static final MXInterface UPDATE_BACKLOG = new MXInterface(MXMethod.PUT, "/api/v1/backlog/tasks/%s");
    public static final MXInterface UPDATE_CHAT_GRAPH_AUTH = new MXInterface(MXMethod.PUT, "/api/v1/chat_graphs/%s/auth");
    public static final MXInterface UPLOAD_CIRCLE_BG = new MXInterface(MXMethod.POST, "/api/v1/users/current/workcircle_background");
    public static final MXInterface UPLOAD_EVENTS = new MXInterface(MXMethod.POST, "/api/v1/events");
    public static final MXInterface UPLOAD_FILE = new MXInterface(MXMethod.POST, "/api/v1/uploaded_files");
    public static final MXInterface UPLOAD_FILE_BREAK_POINT_CONVERSATION = new MXInterface(MXMethod.POST, "/api/v1/uploaded_files/resumable");
    public static final MXInterface UPLOAD_FILE_TUS = new MXInterface(MXMethod.POST, "/api/v1/tus/files");
    public static final MXInterface UPLOAD_HEADER = new MXInterface(MXMethod.POST, "/api/v1/users/current/avatar");
    public static final MXInterface UPLOAD_YOZO_FILE_BY_CONVERSATION = new MXInterface(MXMethod.POST, "/api/v1/cloud_doc/upload_by_conversation");
    public static final MXInterface UPLOAD_YOZO_FILE_BY_FOLDER = new MXInterface(MXMethod.POST, "/api/v1/cloud_doc/upload_by_folder");
    public static final MXInterface USER_IDENTIFY = new MXInterface(MXMethod.GET, "/api/v1/users/current");
    public static final MXInterface WORKING_STATE_ALL = new MXInterface(MXMethod.GET, "/api/v1/user_states");
    public static final MXInterface WORKING_STATE_CURRENT = new MXInterface(MXMethod.GET, "/api/v1/user_states/current");
    /**
     * Same path as WORKING_STATE_CURRENT, sent with POST instead of GET.
     */
    public static final MXInterface WORKING_STATE_MODIFY = new MXInterface(MXMethod.POST, "/api/v1/user_states/current");
    public static final MXInterface YOZO_FILE_COPY = new MXInterface(MXMethod.POST, "/api/v1/cloud_doc/copy");

    // Contacts: the org tree, people and the current user's own contact lists (PersonInfoService).
    public static final MXInterface CONTACT_DEPARTMENTS = new MXInterface(MXMethod.GET, "/api/v1/departments");
    public static final MXInterface CONTACT_DEPARTMENT_MEMBERS = new MXInterface(MXMethod.GET, "/api/v1/departments/%d/members");
    public static final MXInterface CONTACT_DEPARTMENT_USERS = new MXInterface(MXMethod.GET, "/api/v1/departments/%d/users");
    public static final MXInterface CONTACT_USERS = new MXInterface(MXMethod.GET, "/api/v1/users");
    /**
     * Same base as CONTACT_USERS plus one id slot. Both use GET, so only the filled path tells
     * them apart.
     */
    public static final MXInterface CONTACT_USER_DETAIL = new MXInterface(MXMethod.GET, "/api/v1/users/%d");
    public static final MXInterface CONTACT_COMMON = new MXInterface(MXMethod.GET, "/api/v1/users/current/common_contacts");
    /**
     * Pairs with CONTACT_COMMON: the same base path plus an id slot, with DELETE as the method.
     */
    public static final MXInterface CONTACT_COMMON_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/users/current/common_contacts/%d");
    public static final MXInterface CONTACT_VIP = new MXInterface(MXMethod.GET, "/api/v1/users/current/close_friends");
    /**
     * Like CONTACT_COMMON_DELETE but with a %s slot. insertParam treats both markers alike, so
     * either kind of value fits either slot.
     */
    public static final MXInterface CONTACT_VIP_DELETE = new MXInterface(MXMethod.DELETE, "/api/v1/users/current/close_friends/%s");
    public static final MXInterface CONTACT_CHECK_UPDATE = new MXInterface(MXMethod.POST, "/api/v1/contacts/check_update");
    public static final MXInterface CONTACT_FRIEND_REQUEST = new MXInterface(MXMethod.POST, "/api/v1/friend_requests");
    public static final MXInterface CONTACT_INTEGRAL = new MXInterface(MXMethod.GET, "/api/v1/users/current/integral");
    public static final MXInterface CONTACT_CALLBACK_CALL = new MXInterface(MXMethod.POST, "/api/v1/calls/callback");

    // Work circle: posts ("feeds"), replies, marks, topics and groups (VoteService, GroupService).
    public static final MXInterface CIRCLE_FEEDS = new MXInterface(MXMethod.GET, "/api/v1/feeds");
    /**
     * CIRCLE_FEED and CIRCLE_FEEDS are both GET; the id slot is the only difference.
     */
    public static final MXInterface CIRCLE_FEED = new MXInterface(MXMethod.GET, "/api/v1/feeds/%d");
    public static final MXInterface CIRCLE_FEED_REPLIES = new MXInterface(MXMethod.GET, "/api/v1/feeds/%d/replies");
    /**
     * The second slot is a whole path segment written raw, so its text becomes the final segment:
     * insertParam(3, "x") gives "/api/v1/feeds/3/x".
     */
    public static final MXInterface CIRCLE_FEED_MARK = new MXInterface(MXMethod.POST, "/api/v1/feeds/%d/%s");
    public static final MXInterface CIRCLE_FEED_REPORT = new MXInterface(MXMethod.POST, "/api/v1/feeds/%d/report");
    public static final MXInterface CIRCLE_FEED_TOPICS = new MXInterface(MXMethod.PUT, "/api/v1/feeds/%d/topics");
    public static final MXInterface CIRCLE_TASK = new MXInterface(MXMethod.PUT, "/api/v1/tasks/%d");
    public static final MXInterface CIRCLE_ERROR_REASONS = new MXInterface(MXMethod.GET, "/api/v1/feeds/error_reasons");
    public static final MXInterface CIRCLE_TOPICS = new MXInterface(MXMethod.GET, "/api/v1/topics");
    public static final MXInterface CIRCLE_GROUPS = new MXInterface(MXMethod.GET, "/api/v1/groups");
    /**
     * A PUT on the same base as CIRCLE_GROUPS, with one numeric slot appended.
     */
    public static final MXInterface CIRCLE_GROUP = new MXInterface(MXMethod.PUT, "/api/v1/groups/%d");
    public static final MXInterface CIRCLE_GROUP_MEMBERS = new MXInterface(MXMethod.GET, "/api/v1/groups/%d/members");
    /**
     * Two numeric slots, filled in argument order: the first follows "groups", the second follows
     * "members".
     */
    public static final MXInterface CIRCLE_GROUP_MEMBER = new MXInterface(MXMethod.DELETE, "/api/v1/groups/%d/members/%d");

    private final MXMethod method;
    /**
     * Holds a template with %d/%s slots, or the filled path on copies made by insertParam. For
     * REQUEST_YOZO_FILE_PREVIEW_URL it is a text that starts with a slot.
     */
    private final String formatFace;
    /**
     * Passed unchanged to every copy insertParam makes.
     */
    private final Class<?> clazz;

    private MXInterface(MXMethod method, String formatFace) {
        // Object.class lets fastjson return a JSONObject or a JSONArray, whichever the body holds.
        this(method, formatFace, Object.class);
    }

    /** The reply is parsed into clazz (the file lists: a HashMap, as FileService reads them). */
    private MXInterface(MXMethod method, String formatFace, Class<?> clazz) {
        this.method = method;
        this.formatFace = formatFace;
        this.clazz = clazz;
    }

    /**
     * Fills the path's placeholders (%d or %s) in order with the given values.
     * Example: CONVERSATION_DELETE_PEOPLE.insertParam(12, 34) gives "/api/v1/conversations/12/users/34".
     */
    public MXInterface insertParam(Object... args) {
        // The output buffer; the '?' test below also reads its content.
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int i = 0;
        while (i < formatFace.length()) {
            char c = formatFace.charAt(i);
            // A '%' not followed by d or s, a trailing '%', or a slot with no value left is copied
            // as it is. Extra values are ignored, and a null array fills nothing.
            if (c == '%' && i + 1 < formatFace.length()
                    && (formatFace.charAt(i + 1) == 'd' || formatFace.charAt(i + 1) == 's')
                    && args != null && argIndex < args.length) {
                // The index advances only when a slot is actually filled.
                String value = String.valueOf(args[argIndex++]);
                // A value that lands in the query string is URL-encoded (e.g. a search key).
                sb.append(sb.indexOf("?") >= 0 ? encode(value) : value);
                // Skips both the '%' and the letter.
                i += 2;
            } else {
                sb.append(c);
                i++;
            }
        }
        // The receiver is left untouched, so a constant can be filled again for the next request.
        return new MXInterface(method, sb.toString(), clazz);
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding: a space becomes '+'; letters, digits and . - * _ stay
            // as they are; everything else becomes %XX of its UTF-8 bytes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not reached
            // in practice.
            return value;
        }
    }

    public String getFormatFace() {
        return formatFace;
    }

    /**
     * Object.class for every entry except the HashMap file lists.
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * The method stored with the constant; every copy insertParam makes carries the same one.
     */
    public MXMethod getMethod() {
        return method;
    }
}
