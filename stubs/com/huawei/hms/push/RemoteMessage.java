// Stand-in for Huawei HMS Push (not served by any registry): a pushed message.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String messageId;
    private final String token;

    public RemoteMessage(String messageId, String token) {
        this.messageId = messageId;
        this.token = token;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getToken() {
        return token;
    }
}
