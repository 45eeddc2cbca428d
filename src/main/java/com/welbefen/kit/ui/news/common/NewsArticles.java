/*
 * A serializable bean for one article, read by NewsArticlesAdapter: title, author, created,
 * reading, picUrl or pic_urls, and url.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * One news article of a category's list.
 */
public class NewsArticles implements Serializable {
    private String id;
    private String title;
    private String content;
    private String url;
    private String picUrl;
    /**
     * Only used when picUrl is empty; the adapter then takes the first entry.
     */
    private List<String> pic_urls;
    /**
     * Boxed, so it may be null, and the adapter then leaves the date out.
     */
    private Long created;
    /**
     * A primitive that defaults to 0 and is always printed by the adapter.
     */
    private int reading;
    private String author;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean displayTop;
    private String article_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<String> getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(List<String> pic_urls) {
        this.pic_urls = pic_urls;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Boolean getDisplayTop() {
        return displayTop;
    }

    public void setDisplayTop(Boolean displayTop) {
        this.displayTop = displayTop;
    }

    public String getArticle_type() {
        return article_type;
    }

    public void setArticle_type(String article_type) {
        this.article_type = article_type;
    }
}
