/*
 * Carries the presentation of a red-packet plugin message as seven strings: an icon URL,
 * background URLs for the normal and selected states, a title, a description, a trademark line and
 * a launch URL. No field is validated and any may be null, so a view must fall back when one is
 * missing.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * Body of a red-packet plugin message.
 */
public class RedPacketMessage implements Serializable {

    /**
     * Fixed serialization version; keep it unless earlier stored forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String red_packet_icon_url;
    /**
     * Two independent backgrounds, one for the normal state and one for the selected state;
     * setting one does not supply the other.
     */
    private String red_packet_bg_normal_url;
    private String red_packet_bg_selected_url;
    private String red_packet_title;
    private String red_packet_description;
    private String red_packet_trademark;
    /**
     * The target to open for this packet, kept as a raw string with no parsing or URL check here.
     */
    private String launch_url;

    public String getRed_packet_icon_url() {
        return red_packet_icon_url;
    }

    public void setRed_packet_icon_url(String red_packet_icon_url) {
        this.red_packet_icon_url = red_packet_icon_url;
    }

    public String getRed_packet_bg_normal_url() {
        return red_packet_bg_normal_url;
    }

    public void setRed_packet_bg_normal_url(String red_packet_bg_normal_url) {
        this.red_packet_bg_normal_url = red_packet_bg_normal_url;
    }

    public String getRed_packet_bg_selected_url() {
        return red_packet_bg_selected_url;
    }

    public void setRed_packet_bg_selected_url(String red_packet_bg_selected_url) {
        this.red_packet_bg_selected_url = red_packet_bg_selected_url;
    }

    public String getRed_packet_title() {
        return red_packet_title;
    }

    public void setRed_packet_title(String red_packet_title) {
        this.red_packet_title = red_packet_title;
    }

    public String getRed_packet_description() {
        return red_packet_description;
    }

    public void setRed_packet_description(String red_packet_description) {
        this.red_packet_description = red_packet_description;
    }

    public String getRed_packet_trademark() {
        return red_packet_trademark;
    }

    public void setRed_packet_trademark(String red_packet_trademark) {
        this.red_packet_trademark = red_packet_trademark;
    }

    public String getLaunch_url() {
        return launch_url;
    }

    public void setLaunch_url(String launch_url) {
        this.launch_url = launch_url;
    }
}
