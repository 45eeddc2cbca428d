package com.welbefen.kit.internal.common.search.bean;

/**
 * One hit of a search, as a result row shows it: an avatar, a title and a line of content.
 */
public class BaseSearchResult {
    private String avatarUrl;
    private String title;
    private String content;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
