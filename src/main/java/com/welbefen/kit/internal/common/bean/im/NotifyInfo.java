/*
 * Describes a circle notice as a flat bean: the member who acted (id, name, department, photo),
 * the group, the notice text and kind, and a reply kind. Details of the post the notice refers to
 * appear twice: as the flat mainMessageContent and thumbnailUrl fields, and inside the nested
 * MainMessageInfo, which also carries the post's type. The two copies are independent fields with
 * separate setters, so filling one does not fill the other. Readers must use whichever copy the
 * producer set.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The notice behind a circle notification article: who acted, in which group, on what.
 */
public class NotifyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity of the member who acted; the four actor fields are free-form strings and are not
     * checked against each other.
     */
    private String actorId;
    private String actorName;
    private String actorDeptName;
    private String actorPhotoUrl;
    /**
     * The group the notice belongs to, by id and display name.
     */
    private String groupId;
    private String groupName;
    private String messageContent;
    /**
     * Kind of notice as a plain string; no set of allowed values is enforced here.
     */
    private String type;
    /**
     * Flat copies of the referred post's text and thumbnail; setting them leaves mainMessageInfo
     * untouched, and the reverse.
     */
    private String mainMessageContent;
    /**
     * Kind of reply as a plain string, kept apart from type.
     */
    private String replyType;
    private String thumbnailUrl;
    /**
     * Nested details of the referred post; it is null until set, so readers must check it before
     * use.
     */
    private MainMessageInfo mainMessageInfo;

    public String getActorId() {
        return actorId;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getActorDeptName() {
        return actorDeptName;
    }

    public void setActorDeptName(String actorDeptName) {
        this.actorDeptName = actorDeptName;
    }

    public String getActorPhotoUrl() {
        return actorPhotoUrl;
    }

    public void setActorPhotoUrl(String actorPhotoUrl) {
        this.actorPhotoUrl = actorPhotoUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMainMessageContent() {
        return mainMessageContent;
    }

    public void setMainMessageContent(String mainMessageContent) {
        this.mainMessageContent = mainMessageContent;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public MainMessageInfo getMainMessageInfo() {
        return mainMessageInfo;
    }

    public void setMainMessageInfo(MainMessageInfo mainMessageInfo) {
        this.mainMessageInfo = mainMessageInfo;
    }

    /**
     * The circle post that the notice refers to.
     */
    public static class MainMessageInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Same meaning as the outer fields of these names, but stored separately from them.
         */
        private String mainMessageContent;
        private String thumbnailUrl;
        /** What the main message is ("video", "link", ...). */
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMainMessageContent() {
            return mainMessageContent;
        }

        public void setMainMessageContent(String mainMessageContent) {
            this.mainMessageContent = mainMessageContent;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }
}
