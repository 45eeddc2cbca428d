/*
 * Holds a poll as plain values: its options as a list of WBVoteOptionPO and flags for what the
 * current user may see or do. Nothing here counts votes or checks the choice limits or the dates.
 * Any such rule is applied by whoever reads these values.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.ArrayList;
import java.util.List;

/**
 * The poll of a post: its options, period, choice limits and what the current user chose; votes go to api_url.
 */
public class WBVoteAttachmentPO extends AbstractPO {
    private int id;
    private String title;
    /**
     * api_url is only stored; nothing in this class calls it.
     */
    private String api_url;
    private String start_date;
    private String end_date;
    /**
     * users_voted is its own stored total and is not summed from the options' users_count.
     */
    private int users_voted;
    /**
     * May be null until set; no option is added or removed here.
     */
    private ArrayList<WBVoteOptionPO> options;
    /**
     * see_result, can_modify and has_voted are independent flags; setting one never changes
     * another.
     */
    private boolean see_result;
    private boolean can_modify;
    private boolean has_voted;
    /**
     * The minimum and maximum choice counts are strings. They must be parsed before they can be
     * compared with the number of chosen options.
     */
    private String min_option_quantity;
    private String max_option_quantity;
    /**
     * select_index is also a string; its format is not parsed here.
     */
    private String select_index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getUsers_voted() {
        return users_voted;
    }

    public void setUsers_voted(int users_voted) {
        this.users_voted = users_voted;
    }

    public ArrayList<WBVoteOptionPO> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<WBVoteOptionPO> options) {
        this.options = options;
    }

    public boolean isSee_result() {
        return see_result;
    }

    public void setSee_result(boolean see_result) {
        this.see_result = see_result;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public boolean isHas_voted() {
        return has_voted;
    }

    public void setHas_voted(boolean has_voted) {
        this.has_voted = has_voted;
    }

    public String getMin_option_quantity() {
        return min_option_quantity;
    }

    public void setMin_option_quantity(String min_option_quantity) {
        this.min_option_quantity = min_option_quantity;
    }

    public String getMax_option_quantity() {
        return max_option_quantity;
    }

    public void setMax_option_quantity(String max_option_quantity) {
        this.max_option_quantity = max_option_quantity;
    }

    public String getSelect_index() {
        return select_index;
    }

    public void setSelect_index(String select_index) {
        this.select_index = select_index;
    }
}
