/*
 * Describes an owner record: ids, a display name, a role code, an avatar path, a signature,
 * ordering values, and follow and notification flags. The avatar is stored as a path relative to
 * the server. getAvatar_url prefixes the server host from the MXKit configuration, while
 * getAvatar_urlForDB returns the value exactly as stored. Clones are independent copies, because
 * every field is a primitive or an immutable String.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

public class ConversationOCUOwner implements Serializable, Cloneable {

    private static final long serialVersionUID = -8578771957672718652L;

    private int id;

    private int current_user_id;

    private int public_person_id;

    private String person_name;

    private int role_code;

    private String avatar_url;

    private String signature;

    private String ocuID;

    private String displayOrder;

    private String ocuType;

    private int top_display_order;

    private int catalog_id;

    private boolean catalog_notify;

    private boolean following;

    private boolean placeHolder;

    private boolean followed_by_current;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAvatar_url() {
        // A null or empty path returns null rather than a bare host.
        if (null != avatar_url && !"".equals(avatar_url)) {
            // A separator is added only when the stored path lacks a leading one. For example,
            // "a/b.png" and "/a/b.png" both give host + "/a/b.png" when the separator is "/".
            if (!avatar_url.startsWith(File.separator)) {
                // This reads the host from MXKit.getInstance() on every call, so the kit's
                // configuration must be available whenever the avatar URL is read.
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
            } else {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
            }
        } else return null;
    }

    // return avatar_url without serverhost
    public String getAvatar_urlForDB() {
        // This is the same value that setAvatar_url stored, so it round-trips with the setter.
        // getAvatar_url would add the host again if its result were stored back.
        return avatar_url;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public int getId() {
        return id;
    }

    public String getOcuID() {
        return ocuID;
    }

    public String getOcuType() {
        return ocuType;
    }

    public String getPerson_name() {
        return person_name;
    }

    public int getPublic_person_id() {
        return public_person_id;
    }

    public int getRole_code() {
        return role_code;
    }

    public String getSignature() {
        return signature;
    }

    public int getTop_display_order() {
        return top_display_order;
    }

    public boolean isCatalog_notify() {
        return catalog_notify;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public void setCatalog_notify(boolean catalog_notify) {
        this.catalog_notify = catalog_notify;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public void setOcuType(String ocuType) {
        this.ocuType = ocuType;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setPublic_person_id(int public_person_id) {
        this.public_person_id = public_person_id;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTop_display_order(int top_display_order) {
        this.top_display_order = top_display_order;
    }

    @Override
    public String toString() {
        // Prints the raw avatar_url field, not the host-prefixed value from getAvatar_url.
        return "ConversationOCUOwner{" +
                "id=" + id +
                ", current_user_id=" + current_user_id +
                ", public_person_id=" + public_person_id +
                ", person_name='" + person_name + '\'' +
                ", role_code=" + role_code +
                ", avatar_url='" + avatar_url + '\'' +
                ", signature='" + signature + '\'' +
                ", ocuID='" + ocuID + '\'' +
                ", displayOrder='" + displayOrder + '\'' +
                ", ocuType='" + ocuType + '\'' +
                ", top_display_order=" + top_display_order +
                ", catalog_id=" + catalog_id +
                ", catalog_notify=" + catalog_notify +
                ", following=" + following +
                ", placeHolder=" + placeHolder +
                ", followed_by_current=" + followed_by_current +
                '}';
    }
}
