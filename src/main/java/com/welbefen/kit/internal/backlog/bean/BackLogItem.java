/*
 * Plain mutable record for one backlog entry: title, count, link, summary and a done flag, exposed
 * through getters and setters with no checks.
 */
package com.welbefen.kit.internal.backlog.bean;

public class BackLogItem {
    private String title;
    private int count;
    private String url;
    private String summary;
    /**
     * Defaults to false until setDone is called.
     */
    private boolean done;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isDone() {
        return done;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
