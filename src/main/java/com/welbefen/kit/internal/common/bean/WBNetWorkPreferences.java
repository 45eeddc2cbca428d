/*
 * Holds a network's chat preferences. Three flags are kept as the server's text and turned into
 * booleans on read, by a case-insensitive compare with "true". The revoke setting is an int, and
 * four more flags are real booleans. Setters store the raw values, and only the is-methods for the
 * text flags convert.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A network's chat preferences (network_preferences of the login reply). The flags that the
 * server sends as text are "true" when on.
 */
public class WBNetWorkPreferences implements Serializable {

    private static final long serialVersionUID = 1L;

    private String network_id;
    /**
     * Kept as a String. Null, or any text other than "true" in any case (such as "1" or "yes"),
     * reads as false, while "TRUE" reads as true.
     */
    private String secret_chat_enabled;
    private String message_receipt_enable;
    private String not_del_secret_msg_by_local;
    /**
     * Passed through as an int that defaults to 0; nothing here interprets its values.
     */
    private int revoke_setting;
    /**
     * These four arrive as booleans and default to false when never set.
     */
    private boolean water_mark_enabled;
    private boolean water_mark_exist;
    private boolean mc_receipt_enabled;
    private boolean mc_receipt_to_conv_creator;

    public String getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }

    public boolean isSecretChatEnabled() {
        // Putting the literal first makes a null field give false instead of throwing; the same
        // holds for the other two text flags.
        return "true".equalsIgnoreCase(secret_chat_enabled);
    }

    public void setSecret_chat_enabled(String secret_chat_enabled) {
        this.secret_chat_enabled = secret_chat_enabled;
    }

    public boolean isMessageReceiptEnable() {
        return "true".equalsIgnoreCase(message_receipt_enable);
    }

    public void setMessage_receipt_enable(String message_receipt_enable) {
        this.message_receipt_enable = message_receipt_enable;
    }

    public boolean isNotDelSecretMsgByLocal() {
        return "true".equalsIgnoreCase(not_del_secret_msg_by_local);
    }

    public void setNot_del_secret_msg_by_local(String not_del_secret_msg_by_local) {
        this.not_del_secret_msg_by_local = not_del_secret_msg_by_local;
    }

    public int getRevoke_setting() {
        return revoke_setting;
    }

    public void setRevoke_setting(int revoke_setting) {
        this.revoke_setting = revoke_setting;
    }

    public boolean isWater_mark_enabled() {
        return water_mark_enabled;
    }

    public void setWater_mark_enabled(boolean water_mark_enabled) {
        this.water_mark_enabled = water_mark_enabled;
    }

    public boolean isWater_mark_exist() {
        return water_mark_exist;
    }

    public void setWater_mark_exist(boolean water_mark_exist) {
        this.water_mark_exist = water_mark_exist;
    }

    public boolean isMc_receipt_enabled() {
        return mc_receipt_enabled;
    }

    public void setMc_receipt_enabled(boolean mc_receipt_enabled) {
        this.mc_receipt_enabled = mc_receipt_enabled;
    }

    public boolean isMc_receipt_to_conv_creator() {
        return mc_receipt_to_conv_creator;
    }

    public void setMc_receipt_to_conv_creator(boolean mc_receipt_to_conv_creator) {
        this.mc_receipt_to_conv_creator = mc_receipt_to_conv_creator;
    }
}
