/*
 * Groups what one notification carries: its NotificationType, an ActivityPO of actor ids and
 * targets, and lists of MessagePO and WBRequestPO. The activity and both lists are created with
 * the object and have no setters. Callers fill them by adding to what the getters return, and only
 * the type is ever replaced.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBRequestPO;
import com.welbefen.kit.internal.common.bean.circle.WBTargetPO;
import com.welbefen.kit.internal.common.util.NotificationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work-circle notification: its kind, who acted on what, and the messages or requests it is
 * about.
 */
public class WBNotificationPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No default, so getNotificationType returns null until it is set.
     */
    private NotificationType notificationType;
    /**
     * Created once and never replaced, so getActivityPO never returns null.
     */
    private ActivityPO activityPO = new ActivityPO();
    private List<MessagePO> messagePOList = new ArrayList<>();
    private List<WBRequestPO> requestPOList = new ArrayList<>();

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public ActivityPO getActivityPO() {
        return activityPO;
    }

    public List<MessagePO> getMessagePOList() {
        return messagePOList;
    }

    public List<WBRequestPO> getRequestPOList() {
        return requestPOList;
    }

    /** Who acted (actor ids) and on what (targets). */
    public static class ActivityPO implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A fastjson array, so ids are kept as whatever values are added, with no type check.
         */
        private JSONArray actor_ids = new JSONArray();
        private List<WBTargetPO> targetList = new ArrayList<>();

        public JSONArray getActor_ids() {
            return actor_ids;
        }

        public List<WBTargetPO> getTargetList() {
            return targetList;
        }

        /** The targets as JSON objects ({id, type}). */
        public JSONArray getTargets() {
            // JSON.toJSON turns a List into a JSONArray, which the cast relies on. Each WBTargetPO
            // becomes a JSON object built from its properties.
            return (JSONArray) JSON.toJSON(targetList);
        }
    }
}
