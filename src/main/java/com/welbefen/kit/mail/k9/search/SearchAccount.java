/*
 * Pairs a LocalSearch with a description that can change, so a search can be listed wherever
 * Describable items are shown. The search itself is fixed when the object is built.
 */
package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.Describable;

/**
 * A search shown like an account (e.g. the messages of all accounts).
 */
public class SearchAccount implements Describable {

    private final LocalSearch search;
    private String description;

    public SearchAccount(LocalSearch search, String description) {
        this.search = search;
        this.description = description;
    }

    public LocalSearch getSearch() {
        return search;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }
}
