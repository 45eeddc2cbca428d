/*
 * Shared constants for the meeting call flow: broadcast actions, intent extra keys, the integer
 * push-type codes carried in the pushType field of call pushes, a Glide avatar setup and timeout
 * values. XyCallReceiver handles only intents whose action equals MXCLIENT_MODE_VIDEO_ACCEPT,
 * reads their JSON payload from the CALL_RECEIVE_DATA extra, and rebroadcasts VIDEO_MODE_RING_OFF.
 */
package com.welbefen.kit.meetkit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;

public class PushConfig {

    public static final String                    MXCLIENT_MODE_VIDEO_ACCEPT                  = "com.welbefen.client.push.video";
    //直播的主动停止个人视频相关的全局广播
    public static final String                    VIDEO_MODE_VIDEO_BUSY                       = "video_mode_busy";
    //接听回执
    public static final String                    VIDEO_MODE_ACCEPT_RECEIPT                   = "video_mode_accept_receipt";
    //停止铃声
    public static final String                    VIDEO_MODE_RING_OFF                         = "video_mode_ring_off";

    /**
     * Extra key whose value is the push as a JSON string; an empty or absent value makes
     * XyCallReceiver ignore the intent.
     */
    public static final String                    CALL_RECEIVE_DATA                           = "call_receive_data";
    //推送的type，直播的4个类型
    /**
     * video live call
     */
    public static final int                       PUSH_TYPE_VIDEO                             = 0;
    /**
     * Codes 0 and 1 are incoming calls that ring after XyCallReceiver's checks, 2 opens the call
     * directly as answered, and 3 stops ringing and is rebroadcast.
     */
    public static final int                       PUSH_TYPE_VOICE                             = 1;
    public static final int                       PUSH_TYPE_ANSWER_RECEIPT                    = 2;
    public static final int                       PUSH_TYPE_RING_OFF                          = 3;
    public static final String                    CONTACT_AUTOCOMPLETE                        = "/api/v1/autocomplete";
    /**
     * Glide options for avatars: memory cache on, every image cached on disk, and the same default
     * avatar shown while loading and on failure.
     */
    public static RequestOptions                  USER_AVATAR_OPTIONS                         = new RequestOptions().skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.mx_default_icon_avatar)
            .error(R.drawable.mx_default_icon_avatar);
    public static final  String                   DISCONNECTED_ERROR_SIG_424                  = "SIG:424";
    public static final  String                   DISCONNECTED_ERROR_SIG_420                  = "SIG:420";

    //视频会议选中的用户列表传递Extra
    public static final String                    FLAG_TARGET_USER_IDS                        = "flag_target_user_ids";
    //视频邀请的用户列表传递Extra
    public static final String                    USER_INVITE_IDS                             = "user_invite_ids";

    //超时时间: 秒
    public static final int                       TIMEOUT                                     = 60;
    public static final int                       REQUEST_CODE_MSG_CHECK_TIME_OUT             = 1002;
}
