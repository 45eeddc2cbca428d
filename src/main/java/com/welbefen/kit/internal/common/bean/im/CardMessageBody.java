/*
 * Holds one card message's fields, with nested beans for the card's content body and its buttons,
 * and fastjson maps the snake_case JSON keys onto them. Equality, hashing and ordering all use
 * only id, so two cards with the same id count as the same card whatever their other fields hold.
 * getButton, getContent and the nested list getters return a new empty object instead of null, so
 * callers can chain calls without null checks. That new object is not stored, so changes made to
 * it are lost unless it is passed back through the matching setter.
 */
package com.welbefen.kit.internal.common.bean.im;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardMessageBody implements Serializable,Comparable<CardMessageBody>,Cloneable {
    private static final long serialVersionUID = 1251535075940142689L;
    private int id;
    /**
     * A card that is never given a sequence reads -1, not 0, so a real sequence of 0 can be told
     * apart from no sequence.
     */
    private int seq = -1;
    private String title;
    private int version;
    private String url;
    private String callback_url;
    private String card_type;
    private String contentJson;

    /**
     * The JSON keys client_id, task_id and app_url map onto these camelCase fields. Fields without
     * an annotation, such as callback_url, are named to match their keys directly.
     */
    @JSONField(name = "client_id")
    private String clientId;
    @JSONField(name = "task_id")
    private String taskId;
    @JSONField(name = "app_url")
    private String appUrl;

    private String status;
    private JsonContentBean jsonContent;
    private ContentBean content;
    private ButtonBean button;

    private int account_user_id;
    private int sender_id;
    private String clicked_button_id;
    private String card_id;
    private String buttonJson;


    @Override
    public boolean equals(Object o) {
        // Only id is compared, so a card compares equal to an older copy of itself whose status or
        // buttons differ. instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof CardMessageBody)) return false;
        return id == ((CardMessageBody) o).getId();
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, because both depend only on id.
        return id;
    }

    public int getAccount_user_id() {
        return account_user_id;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public ButtonBean getButton() {
        // When no button was set, this builds a new ButtonBean on each call and does not keep it,
        // so a setSelectedBtn on the result does not change this card.
        return button == null ? new ButtonBean() : button;
    }

    public String getButtonJson() {
        return buttonJson;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getClicked_button_id() {
        return clicked_button_id;
    }

    public String getClientId() {
        return clientId;
    }

    public ContentBean getContent() {
        // Like getButton, a missing content gives a new ContentBean each call that is not stored
        // back.
        return content == null ? new ContentBean() : content;
    }

    public String getContentJson() {
        return contentJson;
    }

    public int getId() {
        return id;
    }

    public JsonContentBean getJsonContent() {
        return jsonContent;
    }

    public int getSeq() {
        return seq;
    }

    public String getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setAccount_user_id(int account_user_id) {
        this.account_user_id = account_user_id;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setButton(ButtonBean button) {
        this.button = button;
    }

    public void setButtonJson(String buttonJson) {
        this.buttonJson = buttonJson;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setClicked_button_id(String clicked_button_id) {
        this.clicked_button_id = clicked_button_id;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonContent(JsonContentBean jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public CardMessageBody clone() {
        CardMessageBody o = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw here. If it ever did,
            // the stack trace is printed and null is returned.
            o = (CardMessageBody) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    @Override
    public int compareTo(@NonNull CardMessageBody cardMessageBody) {
        // A null argument compares as equal (0) instead of throwing.
        if (cardMessageBody == null) return 0;
        // Integer.compare avoids the overflow that subtracting ids could give, so sorting is
        // ascending by id. For example, ids 3 and 7 give a negative result, which puts 3 first.
        return Integer.compare(getId(), cardMessageBody.getId());
    }

    /**
     * Pairs a raw JSON content string with a type string; neither field has a JSONField
     * annotation.
     */
    public static class JsonContentBean implements Serializable {
        private String JsonContent;
        private String type;

        public String getJsonContent() {
            return JsonContent;
        }

        public String getType() {
            return type;
        }

        public void setJsonContent(String JsonContent) {
            this.JsonContent = JsonContent;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class ButtonBean implements Serializable {

        /**
         * The JSON key btn_items fills this list of buttons.
         */
        @JSONField(name = "btn_items")
        private List<BtnItemsBean> btnItems;
        /**
         * Starts null and has no JSON mapping, so it is only set through setSelectedBtn.
         */
        private BtnItemsBean selectedBtn = null;


        public List<BtnItemsBean> getBtnItems() {
            // A missing list gives a new empty ArrayList that is not stored, so adding to it does
            // not add buttons to this bean.
            return btnItems == null ? new ArrayList<>() : btnItems;
        }

        public BtnItemsBean getSelectedBtn() {
            return selectedBtn;
        }

        public void setBtnItems(List<BtnItemsBean> btnItems) {
            this.btnItems = btnItems;
        }

        public void setSelectedBtn(BtnItemsBean selectedBtn) {
            this.selectedBtn = selectedBtn;
        }

        public static class BtnItemsBean implements Serializable {
            /**
             * Filled from expire_at and held as a long; it stays 0 when the key is absent.
             */
            @JSONField(name = "expire_at")
            private long expireAt;
            private int id;
            private String key;
            private String name;
            @JSONField(name = "action_url")
            private String actionUrl;
            private String color;
            private String url;
            @JSONField(name = "app_url")
            private String appUrl;
            @JSONField(name = "replace_name")
            private String replaceName;
            /**
             * The key is is_body. The accessors are isBody and setBody, and setBody writes this
             * field.
             */
            @JSONField(name = "is_body")
            private boolean isBody;
            /**
             * clicked, hidden and disable carry no annotation and default to false until set.
             */
            private boolean clicked;
            private boolean hidden ;
            private boolean disable;

            public String getActionUrl() {
                return actionUrl;
            }

            public String getAppUrl() {
                return appUrl;
            }

            public String getColor() {
                return color;
            }

            public long getExpireAt() {
                return expireAt;
            }

            public int getId() {
                return id;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getReplaceName() {
                return replaceName;
            }

            public String getUrl() {
                return url;
            }

            public boolean isBody() {
                return isBody;
            }

            public boolean isClicked() {
                return clicked;
            }

            public boolean isDisable() {
                return disable;
            }

            public boolean isHidden() {
                return hidden;
            }

            public void setActionUrl(String actionUrl) {
                this.actionUrl = actionUrl;
            }

            public void setAppUrl(String appUrl) {
                this.appUrl = appUrl;
            }

            public void setBody(boolean body) {
                isBody = body;
            }

            public void setClicked(boolean clicked) {
                this.clicked = clicked;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public void setDisable(boolean disable) {
                this.disable = disable;
            }

            public void setExpireAt(long expireAt) {
                this.expireAt = expireAt;
            }

            public void setHidden(boolean hidden) {
                this.hidden = hidden;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setReplaceName(String replaceName) {
                this.replaceName = replaceName;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * Holds the card body in three forms, filled from the keys plain_body, rich_body and
     * list_body, together with a type string.
     */
    public static class ContentBean implements Serializable{

        private String type;
        @JSONField(name = "plain_body")
        private String plainBody;
        @JSONField(name = "rich_body")
        private String richBody;
        @JSONField(name = "list_body")
        private List<ListBodyBean> listBodys;

        public List<ListBodyBean> getListBodys() {
            // A missing list_body gives a new empty list each call that is not stored, so
            // iterating over it is safe but adding to it has no lasting effect.
            return listBodys == null ? new ArrayList<>() : listBodys;
        }

        public String getPlainBody() {
            return plainBody;
        }

        public String getRichBody() {
            return richBody;
        }

        public String getType() {
            return type;
        }

        public void setListBodys(List<ListBodyBean> listBodys) {
            this.listBodys = listBodys;
        }

        public void setPlainBody(String plainBody) {
            this.plainBody = plainBody;
        }

        public void setRichBody(String richBody) {
            this.richBody = richBody;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * One row of a list body: a title with its value.
         */
        public static class ListBodyBean implements Serializable{

            private String title;
            private String value;

            public String getTitle() {
                return title;
            }

            public String getValue() {
                return value;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

}
